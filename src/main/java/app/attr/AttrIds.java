package app.attr;

// Attribute resource ids and the index of each entry in the array
public final class AttrIds {

    public static final int INDEX_FIRST = 0x0;
    public static final int INDEX_SECOND = 0x1;
    public static final int INDEX_THIRD = 0x2;
    public static final int INDEX_FOURTH = 0x3;

    /**
     * Order matters: each INDEX_ constant above is a position in this array.
     */
    public static final int[] ATTR_IDS = {
            2130968739,
            2130968740,
            2130968741,
            2130968742};
}
