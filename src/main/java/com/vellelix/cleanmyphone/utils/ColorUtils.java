package com.vellelix.cleanmyphone.utils;

import android.graphics.Color;

public class ColorUtils {
	
	/**
	 * @param ratio Value between 0.0f (inclusive) to 1.0f (inclusive). Closer to 1.0f, closer to color2.
	 */
	public static int blendColors(int color1, int color2, float ratio) {
		// Eight digits always, so a low alpha keeps its leading zeros.
		String hex1 = String.format("#%08x", color1);
		String hex2 = String.format("#%08x", color2);
		String blended = blendHexColors(hex1, hex2, ratio);
		return Color.parseColor(blended);
	}

	/**
	 * @param ratio Value between 0.0f (inclusive) to 1.0f (inclusive). Closer to 1.0f, closer to hexColor2.
	 */
	public static String blendHexColors(String hexColor1, String hexColor2,
			float ratio) {
		// Input must be "#AARRGGBB", with the alpha byte first.
		int c1a = Integer.parseInt(hexColor1.substring(1, 3), 16);
		int c1r = Integer.parseInt(hexColor1.substring(3, 5), 16);
		int c1g = Integer.parseInt(hexColor1.substring(5, 7), 16);
		int c1b = Integer.parseInt(hexColor1.substring(7), 16);

		int c2a = Integer.parseInt(hexColor2.substring(1, 3), 16);
		int c2r = Integer.parseInt(hexColor2.substring(3, 5), 16);
		int c2g = Integer.parseInt(hexColor2.substring(5, 7), 16);
		int c2b = Integer.parseInt(hexColor2.substring(7), 16);
		
		// Linear per channel, truncated toward zero. Example: 0x00 to 0xFF at 0.5 gives 127, which
		// is "7f".
		int ca = (int)((c2a - c1a) * ratio + c1a);
		int cr = (int)((c2r - c1r) * ratio + c1r);
		int cg = (int)((c2g - c1g) * ratio + c1g);
		int cb = (int)((c2b - c1b) * ratio + c1b);

		return "#" + toHexByte(ca) + toHexByte(cr) + toHexByte(cg)
				+ toHexByte(cb);
	}
	
	public static String toHexByte(int color) {
		String hexColor = Integer.toHexString(color);

		// Pads one-digit values so each channel takes two characters. Values must stay within
		// 0..255.
		if (hexColor.length() == 1) {
			hexColor = "0" + hexColor;
		}

		return hexColor;
	}
}
