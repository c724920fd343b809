/*
 * Two int constants that the compiler inlines at every use site.
 */
package res;

public final class StringIds {

    public static final int idPrimary = 2131230913;
    public static final int idSecondary = 2131230914;

}
