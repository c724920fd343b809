package app.core;

/**
 * Supplies the fixed version 1.8.22 that becomes Version.DEFAULT.
 */
final class VersionDefaults {
    private VersionDefaults() {
    }

    public static final VersionDefaults INSTANCE = new VersionDefaults();

    public static Version create() {
        return new Version(1, 8, 22);
    }
}
