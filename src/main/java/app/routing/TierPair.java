/*
 * Holds two IntPair values, a PatternGroup and a flag, where any of the first three may be null.
 * equals compares first, second and extra, treating null as equal only to null. The hash XORs
 * their hashes, using 0 for null, so the flag takes part in neither. RouteSet's own equality
 * relies on these rules.
 */
package app.routing;

import app.pattern.IntPair;
import app.pattern.PatternGroup;

final class TierPair {

    private final IntPair first;

    private final IntPair second;

    private final PatternGroup extra;
    private final boolean flag;

    TierPair(
        final IntPair first,
        final IntPair second,
        final PatternGroup extra,
        final boolean flag
    ) {
        super();
        this.first = first;
        this.second = second;
        this.extra = extra;
        this.flag = flag;
    }

    /**
     * Null-safe equality: two nulls are equal, and null never equals a non-null value.
     */
    private static boolean equalOrNull(final Object left, final Object right) {
        return left == null ? right == null : left.equals(right);
    }

    private static int hashOrZero(final Object value) {
        return value == null ? 0 : value.hashCode();
    }

    PatternGroup getExtra() {
        return this.extra;
    }

    IntPair getFirst() {
        return this.first;
    }

    IntPair getSecond() {
        return this.second;
    }

    @Override
    public boolean equals(final Object other) {
        if (!(other instanceof TierPair)) {
            return false;
        }
        final TierPair pair = (TierPair) other;
        return equalOrNull(this.first, pair.first)
            && equalOrNull(this.second, pair.second)
            && equalOrNull(this.extra, pair.extra);
    }

    /**
     * True when the pair was built without a second value.
     */
    public boolean hasNoSecond() {
        return this.second == null;
    }

    @Override
    public int hashCode() {
        // XOR does not depend on order, so swapping first and second gives the same hash, while
        // equals still tells the two apart.
        return hashOrZero(this.first) ^ hashOrZero(this.second) ^ hashOrZero(this.extra);
    }

    @Override
    public String toString() {
        // Shows extra by its index, or "null" when absent, for example "[ <first> , <second> : 3
        // ]".
        return "[ " + this.first + " , " + this.second + " : " + (this.extra == null ? "null" : Integer.valueOf(this.extra.getIndex())) + " ]";
    }
}
