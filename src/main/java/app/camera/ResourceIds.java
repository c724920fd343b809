/*
 * Groups three fixed integer constants under readable names, with no other state.
 */
package app.camera;

public final class ResourceIds {
	public static final int firstResourceId = 2131100375;
    public static final int secondResourceId = 2131100376;
    public static final int thirdResourceId = 2131100377;
}
