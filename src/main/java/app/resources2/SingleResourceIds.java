/*
 * Holds one fixed int constant named resourceId.
 */
package app.resources2;

public final class SingleResourceIds {

    public static final int resourceId = 2131558402;
}
