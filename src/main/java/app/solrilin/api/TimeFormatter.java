/*
 * Turns a millisecond span from elapsedMillis into two-digit clock fields: 3,723,000 ms gives
 * hours "01", minutes "02" and seconds "03".
 */
package app.solrilin.api;

import java.util.Date;

public class TimeFormatter {

    public static long elapsedMillis(Date endDate, Date startDate) {
        long diff = endDate.getTime() - startDate.getTime();
        return diff;
    }

    public static String formatSeconds(long diff) {
        String secondsDiff = "" + diff / 1000 % 60;
        // A negative span gives values such as "-5", which are already two characters long and so
        // are not padded.
        return (secondsDiff.length() < 2 ? "0" + secondsDiff : secondsDiff);
    }

    public static String formatMinutes(long diff) {
        String minutesDiff = "" + diff / (60 * 1000) % 60;
        return (minutesDiff.length() < 2 ? "0" + minutesDiff : minutesDiff);
    }

    public static String formatHours(long diff) {
        // Hours wrap at 24, so whole days are dropped: 90,000,000 ms gives "01".
        String hoursDiff = "" + diff / (60 * 60 * 1000) % 24;
        return (hoursDiff.length() < 2 ? "0" + hoursDiff : hoursDiff);
    }
}
