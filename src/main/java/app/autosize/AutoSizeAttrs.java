package app.autosize;

/**
 * Each index is its attribute's slot in attrs and in the TypedArray read from attrs, so the two
 * must stay aligned.
 */
public final class AutoSizeAttrs {
    public static final int[] attrs;
    public static final int minTextSizeIndex;
    public static final int precisionIndex;
    public static final int enabledIndex;

    static {
        minTextSizeIndex = 0;
        precisionIndex = 1;
        enabledIndex = 2;

        // Raw attribute resource ids for min text size, precision and enabled
        attrs = new int[3];
        attrs[minTextSizeIndex]  = 2130969096;
        attrs[precisionIndex]    = 2130969139;
        attrs[enabledIndex]      = 2130969194;
    }
}
