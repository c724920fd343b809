/*
 * Two int constants that the compiler inlines at every use site.
 */
package res;

public final class DrawableIds {

    public static final int iconPrimary = 2130837507;
    public static final int iconSecondary = 2130837508;

}
