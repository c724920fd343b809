package app.util;

/**
 * Builds fixed-width text columns by trimming a value and padding with spaces.
 */
public class TextPadding {
	private static String[] MONTH_NAMES = {"Jan", "Feb", "Mar", "Apr", "May", "Jun",
		                                   "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
	
	/**
	 * Uses the untrimmed length to size the padding. For "ab", pad "x" and col 5, padLeft("x", 3)
	 * gives "  x", so the result is "ab  x".
	 */
	public static String formatColumn(String val, String pad, int col) {

		if (val == null)
			val = "";
		
		if (pad == null)
			pad = "";

		int valLen = val.length();

		return val.trim() + padLeft(pad, col - valLen);

	}
	
	/**
	 * Puts spaces before pad until the total reaches len. If pad is already at least len long, it
	 * is returned unchanged.
	 */
	public static String padLeft(String pad, int len) {

		StringBuffer sbuf = len >= 0 ? new StringBuffer(len) : new StringBuffer();

		int todo = len - pad.length();

		for (int i = 0; i < todo; i++) {
			sbuf.append(" ");
		}
		sbuf.append(pad);
		return sbuf.toString();
	}

}
