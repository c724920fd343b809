/*
 * Carries one scan's SCAN_RESULT text, which can be null.
 */
package scanner;

/** What one scan returned. */
public final class ScanResult {
    private final String contents;

    public ScanResult(String contents) {
        this.contents = contents;
    }

    public String getContents() {
        return contents;
    }
}
