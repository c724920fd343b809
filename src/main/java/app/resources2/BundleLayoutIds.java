/*
 * Holds two fixed int constants under layout id names.
 */
package app.resources2;

public final class BundleLayoutIds {

    public static final int bundleLayoutId = 2131493021;

    public static final int bundleItemLayoutId = 2131493022;
}
