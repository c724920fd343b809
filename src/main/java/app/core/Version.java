/*
 * Holds a major.minor.patch version and packs the three parts into one int code, which drives
 * ordering, equality and hashing. Each part is checked against the range 0 to 0xFF, and a part
 * outside it makes construction throw IllegalArgumentException, so each part fits in one byte of
 * the code. DEFAULT is built at class load from VersionDefaults.
 */
package app.core;

import app.internal.Checks;
import app.internal.ConstructorMarker;
import app.ranges.IntRange;

public final class Version implements Comparable<Version> {
    public static final Companion Companion = new Companion(null);

    public static final Version DEFAULT;

    static {
        Version version = VersionDefaults.create();
        DEFAULT = version;
    }

    private final int major;

    private final int minor;

    private final int patch;

    private final int code;

    public static final class Companion {
        private Companion() {}

        public Companion(
                ConstructorMarker marker) {
            this();
        }
    }

    public Version(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;

        this.code = encode(major, minor, patch);
    }

    private int encode(int major, int minor, int patch) {
        // Each part is checked against SMALLEST_VALUE and HIGHEST_VALUE, that is, 0 and 0xFF.
        boolean isMajorInLimit = new IntRange(SMALLEST_VALUE, HIGHEST_VALUE).contains(major);
        boolean isMinorInLimit = new IntRange(SMALLEST_VALUE, HIGHEST_VALUE).contains(minor);
        boolean isPatchInLimit = new IntRange(SMALLEST_VALUE, HIGHEST_VALUE).contains(patch);
        boolean isVersionInLimit = isMajorInLimit && isMinorInLimit && isPatchInLimit;
        if (!isVersionInLimit) {
            String errorMessage = "Version components are out of range: "
                    + major + "." + minor + "." + patch;
            throw new IllegalArgumentException(errorMessage);
        }
        // Packs the parts one per byte. For example, 1.8.22 gives 65536 + 2048 + 22 = 67606.
        return (major << 16) + (minor << 8) + patch;
    }

    @Override
    public int compareTo(Version other) {
        Checks.checkNotNullParameter(other, "other");
        // Codes lie between 0 and 0xFFFFFF, so the subtraction cannot overflow and its sign gives
        // the order.
        return code - other.code;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        Version version = other instanceof Version ? (Version) other : null;
        // Equality uses the code alone, which matches part-by-part equality because the packing is
        // one-to-one within the allowed range.
        return version != null && code == version.code;
    }

    @Override
    public int hashCode() {
        return code;
    }

    @Override
    public String toString() {
        return major + "." + minor + "." + patch;
    }

    private static final int SMALLEST_VALUE = 0;
    private static final int HIGHEST_VALUE = 0xFF;
}
