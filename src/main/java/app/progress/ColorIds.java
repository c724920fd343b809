package app.progress;

public final class ColorIds
{
    /**
     * Used as theme attribute ids when resolving layer colors.
     */
    public static final int primaryColor = 2130968759;
    public static final int secondaryColor = 2130968760;
    public static final int tertiaryColor = 2130968761;
}
