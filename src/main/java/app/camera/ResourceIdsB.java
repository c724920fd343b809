/*
 * Groups two fixed integer constants under readable names, with no other state.
 */
package app.camera;

public final class ResourceIdsB {
	public static final int firstResourceId = 2131361819;
    public static final int secondResourceId = 2131361820;
}
