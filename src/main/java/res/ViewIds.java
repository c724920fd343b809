/*
 * One int constant that the compiler inlines at every use site.
 */
package res;

public final class ViewIds {

    public static final int viewId = 2131165338;

}
