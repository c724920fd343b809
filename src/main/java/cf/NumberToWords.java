/*
 * Builds the words recursively: each range writes its leading part and recurses on the remainder.
 * A zero remainder adds the empty UNITS[0], and trim removes the space left before it.
 */
package cf;

/** Writes an amount in Indonesian words, in capitals ("SERATUS DUA PULUH RIBU"), for receipts. */
public class NumberToWords {

    private static final String[] UNITS = {"", "SATU", "DUA", "TIGA", "EMPAT", "LIMA", "ENAM",
            "TUJUH", "DELAPAN", "SEMBILAN", "SEPULUH", "SEBELAS"};

    public static String toWords(int number) {
        if (number == 0) {
            return "NOL";
        }
        if (number < 0) {
            // Negated as a long so that Integer.MIN_VALUE does not overflow.
            return "MINUS " + toWords(-(long) number);
        }
        return toWords((long) number);
    }

    private static String toWords(long n) {
        String words;
        if (n < 12) {
            words = UNITS[(int) n];
        } else if (n < 20) {
            words = UNITS[(int) (n - 10)] + " BELAS";
        } else if (n < 100) {
            words = UNITS[(int) (n / 10)] + " PULUH " + toWords(n % 10);
        } else if (n < 200) {
            words = "SERATUS " + toWords(n - 100);
        } else if (n < 1000) {
            words = UNITS[(int) (n / 100)] + " RATUS " + toWords(n % 100);
        } else if (n < 2000) {
            words = "SERIBU " + toWords(n - 1000);
        } else if (n < 1000000) {
            // Example 125000: toWords(125) gives "SERATUS DUA PULUH LIMA", then " RIBU " and
            // toWords(0) = "" follow, and the result trims to "SERATUS DUA PULUH LIMA RIBU".
            words = toWords(n / 1000) + " RIBU " + toWords(n % 1000);
        } else if (n < 1000000000) {
            words = toWords(n / 1000000) + " JUTA " + toWords(n % 1000000);
        } else {
            words = toWords(n / 1000000000) + " MILIAR " + toWords(n % 1000000000);
        }
        return words.trim();
    }
}
