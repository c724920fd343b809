package util;

/**
 * Argument checks on text.
 */
public final class TextChecks {
    private TextChecks() {
    }

    /**
     * Returns text when it holds at least one character, else throws with the given message.
     */
    public static String checkNotEmpty(String text, String message) {
        if (text == null || text.isEmpty()) {
            throw new IllegalArgumentException(message);
        }
        return text;
    }
}
