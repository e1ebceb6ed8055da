/*
 * An accessibility service that acts on window-state events from the system settings package while
 * the "auxiliaryIsrunnig" preference is true. It first clicks a button whose text exactly matches
 * an entry of R.array.force_stops. On a later event it clicks one that matches
 * R.array.force_stop_oks, then broadcasts END_APP_SUCCESS_RECEIVER_ACTION. Progress is held in the
 * static flags forceStopClicked and cleanFinished, which this class only ever sets to true. A
 * 30-second timer clears the preference once matched events stop arriving. Separately, while
 * ReadTopProcessService runs, each event's package name is stored as "top_package".
 */
package com.vellelix.cleanmyphone.activity;

import android.accessibilityservice.AccessibilityService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.vellelix.cleanmyphone.R;
import com.vellelix.cleanmyphone.service.ReadTopProcessService;
import com.vellelix.cleanmyphone.utils.DebugLog;
import com.vellelix.cleanmyphone.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import com.vellelix.cleanmyphone.utils.AppConstants;

public class MyAccessibility extends AccessibilityService {

    public static final String TAG = "MyAccessibility";

    /**
     * Set once a force-stop click has been attempted. It decides whether the confirm button may be
     * clicked, and whether a disabled force-stop button counts as an app that was already stopped.
     */
    public static boolean forceStopClicked = false;
    /**
     * Once true, matching stops, and each later settings window event only presses back.
     */
    public static boolean cleanFinished = false;

    /**
     * Time in epoch milliseconds of the last matched settings event. 0 means none yet, which the
     * watchdog treats as not timed out.
     */
    public static long lastEventTime = 0;

    private String[] forceStopTexts = null;
    private String[] forceStopOkTexts = null;
    private String[] forceStopExcludedTexts = new String[0];
    private String[] forceStopOkExcludedTexts = new String[0];

    private TimerTask checkTask;
    private Timer checkTimer;

    /**
     * Creates the watchdog only once, because checkTask stays set after the first call. After a 30
     * s delay and then every 30 s, it clears "auxiliaryIsrunnig" when the last matched event is
     * more than 30 whole seconds old. With integer division, a gap of 30,999 ms gives 30 and does
     * not clear, while 31,000 ms gives 31 and does. So the flag drops between about 31 and 61 s
     * after the last event.
     */
    private void startTimer() {
        if (checkTask == null) {
            checkTask = new TimerTask() {
                @Override
                public void run() {
                    if (PreferenceUtils.getBooleanOrFalse(getApplicationContext(), "auxiliaryIsrunnig")) {
                        long now = System.currentTimeMillis();
                        if (lastEventTime != 0 && (now - lastEventTime) / 1000 > 30) {
                            PreferenceUtils.putBoolean(getApplicationContext(), "auxiliaryIsrunnig", false);
                        }
                    }
                }
            };

            checkTimer = new Timer();
            checkTimer.scheduleAtFixedRate(checkTask, 30 * 1000, 30 * 1000);
        }

    }

    private void handleEvent(AccessibilityEvent event) {
        // Events with no source node are dropped here, which lets handleSettingsWindow use
        // event.getSource() without a null check.
        if (event.getSource() == null) {
            return;
        }
        if (ReadTopProcessService.isRunning && !TextUtils.isEmpty(event.getPackageName())) {
            PreferenceUtils.putString(this, "top_package", event.getPackageName().toString());
        }

        handleSettingsWindow(event);
    }

    public static boolean isServiceEnabled(Context context) {
        ContentResolver contentResolver = context.getApplicationContext().getContentResolver();

        // Builds "package/fully.qualified.ClassName", the form compared against the entries of
        // ENABLED_ACCESSIBILITY_SERVICES.
        String namespace = context.getPackageName() + "/" + MyAccessibility.class.getCanonicalName();

        int enabled = 0;
        try {
            // If the setting is missing, enabled stays 0 and the method returns false.
            enabled = Settings.Secure.getInt(
                    contentResolver,
                    Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
        }

        TextUtils.SimpleStringSplitter simpleStringSplitter =
                new TextUtils.SimpleStringSplitter(':');

        if (enabled == 1) {
            String enabledServicesString = Settings.Secure.getString(
                    contentResolver,
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);

            if (enabledServicesString != null) {
                // The setting is a colon-separated list. Matching ignores case, and the first
                // match returns true.
                simpleStringSplitter.setString(enabledServicesString);
                while (simpleStringSplitter.hasNext()) {
                    String componentNamestring = simpleStringSplitter.next();
                    if (componentNamestring.equalsIgnoreCase(namespace)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        DebugLog.logDebug(TAG, "onServiceConnected");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Any positive "key" extra is passed to performGlobalAction, so a caller can trigger
            // an action such as back. A missing extra reads -1 and does nothing.
            int gloabAction = intent.getIntExtra("key", -1);
            if (gloabAction > 0) {
                performGlobalAction(gloabAction);
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * In the settings app, clicks the force stop button and then its confirm button,
     * and goes back afterwards.
     *
     * @param event
     */
    private void handleSettingsWindow(AccessibilityEvent event) {
        if (!PreferenceUtils.getBooleanOrFalse(getApplicationContext(),
                "auxiliaryIsrunnig")) {
            return;
        }

        // The arrays are normally loaded in onCreate; this loads them again if either is still
        // null.
        if (forceStopTexts == null || forceStopOkTexts == null) {
            forceStopTexts = getResources().getStringArray(R.array.force_stops);
            forceStopOkTexts = getResources().getStringArray(R.array.force_stop_oks);
        }

        // Only window-state changes from the settings package are acted on; every other event is
        // ignored in this mode.
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
                && event.getPackageName().equals("com.android.settings")) {
            AccessibilityNodeInfo parentNodeInfo = event.getSource();// 获取最近的父组件结点

            if (!cleanFinished) {
                List<AccessibilityNodeInfo> forceStopNodes = findNodesByText(parentNodeInfo,
                        forceStopTexts, forceStopExcludedTexts); // 查找与给定字符串匹配的按钮结点

                for (AccessibilityNodeInfo forceStopNode : forceStopNodes) {
                    if (forceStopNode.isEnabled()) {
                        lastEventTime = System.currentTimeMillis();

                        startTimer();

                        // forceStopClicked is set before the click, so a failed click is not
                        // retried on later events. Because there is no return then, the method
                        // goes on to the confirm-button search.
                        if (!forceStopClicked) {
                            forceStopClicked = true;
                            if (forceStopNode.performAction(AccessibilityNodeInfo.ACTION_CLICK)) {
                                DebugLog.logDebug("force", "11111111111111");
                                return;
                            }
                        }
                    } else {
                        lastEventTime = System.currentTimeMillis();

                        startTimer();
                        // A disabled force-stop button seen before any click means the app was
                        // already stopped. The run ends here: it is marked finished, the broadcast
                        // is sent and back is pressed.
                        if (!forceStopClicked) {
                            DebugLog.logDebug("ok", "33333333333");
                            cleanFinished = true;
                            Intent intent = new Intent();
                            intent.setAction(AppConstants.END_APP_SUCCESS_RECEIVER_ACTION);
                            getApplicationContext().sendBroadcast(intent);
                            performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
                            return;
                        }
                    }
                }

                List<AccessibilityNodeInfo> uninstallNodes = findNodesByText(parentNodeInfo,
                        forceStopOkTexts, forceStopOkExcludedTexts);

                // The confirm button is clicked only after a force-stop click, and a successful
                // click ends the run. Without forceStopClicked, a matching node only refreshes the
                // watchdog time.
                for (AccessibilityNodeInfo uninstallNode : uninstallNodes) {

                    lastEventTime = System.currentTimeMillis();

                    startTimer();

                    if (forceStopClicked) {
                        if (uninstallNode.performAction(AccessibilityNodeInfo.ACTION_CLICK)) {
                            cleanFinished = true;
                            DebugLog.logDebug("ok", "22222222222222222");
                            Intent intent = new Intent();
                            intent.setAction(AppConstants.END_APP_SUCCESS_RECEIVER_ACTION);
                            getApplicationContext().sendBroadcast(intent);
                            return;
                        }

                    }
                }
            }

            // Reached whenever no step above returned, including when the run had already
            // finished, so the settings screen is closed with back.
            performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);

        }
    }

    // 根据Text查找结点,建议使用resourceID查找
    public List<AccessibilityNodeInfo> findNodesByText(AccessibilityNodeInfo parentNodeInfo,
                                                       String[] stringArray, String[] excludeStringArray) {
        List<AccessibilityNodeInfo> nodes = new ArrayList<AccessibilityNodeInfo>();
        DebugLog.logDebug("MMMMMMMMMMMMMMMMMMM", stringArray.length + "  " + excludeStringArray.length);
        if (nodes.size() == 0 && stringArray != null && stringArray.length > 0) {
            for (String str : stringArray) {
                DebugLog.logInfo((Object) "debug", (Object) ("想要找name: " + str));

                List<AccessibilityNodeInfo> tempNodes = parentNodeInfo.findAccessibilityNodeInfosByText(str);
                DebugLog.logInfo((Object) "debug", (Object) ("找到name size: " + tempNodes.size()));

                for (AccessibilityNodeInfo node : tempNodes) {
                    CharSequence text = node.getText();

                    // findAccessibilityNodeInfosByText matches nodes whose text contains str, so
                    // each hit is narrowed to an exact match that ignores case. For example,
                    // "Stop" accepts a node reading "STOP" but not one reading "Force stop". The
                    // first exact match returns at once, so the list holds at most one node.
                    if (!TextUtils.isEmpty(text) && text.toString().toUpperCase().equals(str.toUpperCase())) {
                        DebugLog.logInfo((Object) "debug", (Object) ("符合name: " + text));
                        if (!nodes.contains(node)) {
                            nodes.add(node);
                            return nodes;
                        }
                    }

                }
            }
        }

        DebugLog.logInfo((Object) "debug", (Object) ("一共找到: " + nodes.size()));

        return nodes;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        handleEvent(event);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (forceStopTexts == null || forceStopOkTexts == null) {
            forceStopTexts = getResources().getStringArray(R.array.force_stops);
            forceStopOkTexts = getResources().getStringArray(R.array.force_stop_oks);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the watchdog task and its timer thread along with the service.
        if (checkTask != null) {
            try {
                checkTask.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (checkTimer != null) {
            try {
                checkTimer.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onInterrupt() {

    }

    @Override
    public boolean onUnbind(Intent intent) {
        DebugLog.logDebug(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

}
