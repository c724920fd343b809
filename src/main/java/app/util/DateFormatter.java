/*
 * Converts epoch milliseconds to text using the given SimpleDateFormat pattern, in the default
 * time zone and locale.
 */
package app.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateFormatter {
	
	public static String formatMillis(long milis, String dateFormat) {
		DateFormat df = new SimpleDateFormat(dateFormat);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(milis);
		return df.format(cal.getTime());
	}

}
