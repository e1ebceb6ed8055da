/*
 * Reads the Android connectivity, Wi-Fi and telephony services to describe the current connection
 * and to open HTTP connections. getNetworkClass and getNetworkLevel both combine
 * getNetworkTypeName, which reports "wi" for Wi-Fi, with getCellNetworkType. A Wi-Fi connection
 * therefore wins over any cellular type, and otherwise the cellular type decides. openConnection
 * relies on getNetworkName to choose between a direct connection and the system HTTP proxy. Most
 * lookups swallow exceptions and fall back to null, 0 or a default label instead of throwing.
 */
package com.vellelix.cleanmyphone.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Enumeration;

public class NetworkUtil {
	private static String LOCALHOST = "127.0.0.1";


	/**
	 * Returns the active network's type name when it equals "wifi" ignoring case, and otherwise
	 * its extra info, which may itself be null. Returns null when there is no connected active
	 * network or when any step throws.
	 */
	public static String getNetworkName(Context context) {
        String extraInfo = null;
		try {
			NetworkInfo networkInfo = ((ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE))
					.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnected()) {
                extraInfo = networkInfo.getTypeName();
                if (extraInfo.equalsIgnoreCase("wifi")) {
                    return extraInfo;
                }
                extraInfo = networkInfo.getExtraInfo();
                return extraInfo;
            }
			return extraInfo;
		} catch (Exception e) {
			return extraInfo;
		}
	}

	/**
	 * Only creates the connection object; no request is sent here. A malformed URL raises the
	 * IOException, and a URL whose scheme does not yield an HttpURLConnection makes the cast throw
	 * ClassCastException.
	 */
	public static HttpURLConnection openConnection(String url, Context context)
			throws IOException {
		HttpURLConnection httpConnection = null;
        String network = getNetworkName(context);
        if (Proxy.getHost(context) != null) {
            // The proxy is built from the system host and port before the network check, even
            // though the Wi-Fi branch then does not use it.
            java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(Proxy
                    .getHost(context), Proxy.getPort(context)));
            // The system proxy is bypassed on Wi-Fi
            if ("wifi".equalsIgnoreCase(network)) {
                httpConnection = (HttpURLConnection) new URL(url).openConnection();
            } else {
                httpConnection = (HttpURLConnection) new URL(url)
                        .openConnection(proxy);
            }
        } else {
            httpConnection = (HttpURLConnection) new URL(url).openConnection();
        }

		return httpConnection;
	}
	
	/**
	 * Walks every interface in enumeration order and returns the first non-loopback address, which
	 * may be IPv4 or IPv6. Returns null when there is no connected active network, when no such
	 * address exists, or when the enumeration throws SocketException.
	 */
	public static String getLocalIpAddress(Context context) {
		String localIpAddress = null;
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			try {
				for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
					NetworkInterface intf = en.nextElement();
					for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
						InetAddress inetAddress = enumIpAddr.nextElement();
						if (!inetAddress.isLoopbackAddress()) {
							String ipAddress = inetAddress.getHostAddress()
									.toString();
							if (ipAddress != null) {
								return ipAddress;
							}
						}
					}
				}
			} catch (SocketException ex) {
			}
		}
		return localIpAddress;
	}
	
	public static String getWifiIpAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		return wifiInfo != null ? intToIp(wifiInfo.getIpAddress()) : "";
	}
	
    private static String intToIp(int i) {
        return (i & 0xFF)+"."+((i >> 8) & 0xFF)+"."+((i >> 16) & 0xFF)+"."+(i >> 24 & 0xFF);
    }
	
	public static boolean isConnected(Context context) {
		boolean connected = false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(cm != null) {
			NetworkInfo info = cm.getActiveNetworkInfo();
			// All three checks must pass; the result is also false when the connectivity service
			// is null.
			if (info != null && info.isConnected() && info.getState() == NetworkInfo.State.CONNECTED) {
				connected = true;
			}
		}
		return connected;
	}
	
	/**
	 * Checks only the type of the active network, not whether it is actually connected.
	 */
	public static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Maps the connection to "wf", "2g", "3g" or "4g". Example: with no active network typeName is
	 * null, so a telephony type of LTE still yields "4g".
	 */
	public static String getNetworkClass(Context context) {
		String networkClass = null;
		String typeName = null;
		int networkType = 0;
		typeName = getNetworkTypeName(context);
		try {
			networkType = getCellNetworkType(context);
		} catch (NumberFormatException e) {
		}
		if (typeName != null && typeName.equals("wi")) {
			networkClass = "wf";
		} else {
			switch (networkType) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE: {
				networkClass = "2g";
				break;
			}
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_IDEN:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_EHRPD: {
				networkClass = "3g";
				break;
			}
			case TelephonyManager.NETWORK_TYPE_LTE:
			case TelephonyManager.NETWORK_TYPE_HSPAP: {
				networkClass = "4g";
				break;
			}
			// Covers NETWORK_TYPE_UNKNOWN (0), which is the fallback from getCellNetworkType, and
			// every type not listed above.
			default:
				networkClass = "wf";
			}
		}
		return networkClass;
	}
	
	/**
	 * Makes the same decision as getNetworkClass but returns a number: 2, 3 or 4 for the cellular
	 * classes. Wi-Fi and any cellular type not listed give 100, because the switch has no default
	 * and the start value stays.
	 */
	public static int getNetworkLevel(Context context) {
		int networkLevel = 100;
		String typeName = null;
		int networkType = 0;
		typeName = getNetworkTypeName(context);
		try {
			networkType = getCellNetworkType(context);
		} catch (NumberFormatException e) {
		}
		if (typeName != null && typeName.equals("wi")) {
			networkLevel = 100;
		} else {
			switch (networkType) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE: {
				networkLevel = 2;
				break;
			}
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_IDEN:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_EHRPD: {
				networkLevel = 3;
				break;
			}
			case TelephonyManager.NETWORK_TYPE_LTE:
			case TelephonyManager.NETWORK_TYPE_HSPAP: {
				networkLevel = 4;
				break;
			}
			}
		}
		return networkLevel;
	}
	
	/**
	 * Returns 0, which equals TelephonyManager.NETWORK_TYPE_UNKNOWN, when the service lookup or
	 * the query throws.
	 */
	public static int getCellNetworkType(Context context) {
		int networkType = 0;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			networkType = telephonyManager.getNetworkType();
		} catch (Exception e) {
		}
		return networkType;
	}
	
	/**
	 * Returns "wi" for Wi-Fi, "ed" for mobile and "unknow" for any other type, or null when there
	 * is no active network or the lookup throws. Callers compare against these exact strings.
	 */
	public static String getNetworkTypeName(Context context) {
		String networkTypeName = null;
		NetworkInfo ni = null;
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			ni = cm.getActiveNetworkInfo();
		} catch (Exception e) {
		}

		if (ni != null) {
			int networkType = ni.getType();
			switch (networkType) {
			case ConnectivityManager.TYPE_WIFI:
				networkTypeName = "wi";
				break;
			case ConnectivityManager.TYPE_MOBILE:
				networkTypeName = "ed";
				break;
			default:
				networkTypeName = "unknow";
			}
		}
		return networkTypeName;
	}

}
