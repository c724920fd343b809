/*
 * Formats prices, thousands and Indonesian phone numbers as strings, sharing one helper that
 * inserts a separator after every fixed-size group.
 */
package app.solrilin.api;

import java.util.Locale;

public class NumberFormatter {
    public static String formatPrice(double val) {
        // Two decimals in the device locale, so 1234.5 gives "1234.50" or "1234,50" depending on
        // the decimal mark.
        return String.format(Locale.getDefault(), "%.2f", val);
    }

    public static String toIndonesianPhone(String phoneNumber) {
        StringBuilder intlPhoneNumber = new StringBuilder(phoneNumber);
        // "0812" becomes "62812"; an empty string throws StringIndexOutOfBoundsException.
        if (intlPhoneNumber.substring(0, 1).equals("0")) {
            intlPhoneNumber.replace(0, 1, "62");
        }
        return intlPhoneNumber.toString();
    }

    public static String toLocalPhone(String phoneNumber) {
        StringBuilder localPhoneNumber = new StringBuilder(phoneNumber);
        if (localPhoneNumber.substring(0, 2).equals("62")) {
            localPhoneNumber.replace(0, 2, "0");
        }
        // "628123456789" becomes "08123456789" and then "0812-3456-789".
        insertSeparators("-", 4, localPhoneNumber, localPhoneNumber.toString());
        return localPhoneNumber.toString();
    }

    public static String formatThousands(String amount) {
        StringBuilder thousandAmount = new StringBuilder(amount);
        boolean isMinus = false;
        if (thousandAmount.indexOf("-") != -1) {
            int index = thousandAmount.indexOf("-");
            thousandAmount.replace(index, index + 1, "");
            isMinus = true;
        }
        // Grouping runs on the reversed digits so groups count from the right. "-1234567" becomes
        // "7654321", then "765,432,1", and after reversing and restoring the sign, "-1,234,567".
        thousandAmount.reverse();
        insertSeparators(",", 3, thousandAmount, thousandAmount.toString());
        thousandAmount.reverse();
        if (isMinus) thousandAmount.insert(0, "-");
        return thousandAmount.toString();
    }

    // Inserts the separator after every group of multiplier characters, without a trailing one.
    private static void insertSeparators(String separator, int multiplier, StringBuilder builder, String builderString) {
        int insertionCount = builderString.length() / multiplier;
        for (int i = 0; i < insertionCount; i++) {
            if (!((builderString.length() % multiplier == 0) && (i == insertionCount - 1))) {
                // Each earlier insertion shifts later positions by one, hence the added i. For
                // "654321" with size 3, only the first comma is placed, giving "654,321".
                builder.insert(((i + 1) * multiplier) + i, separator);
            }
        }
    }
}
