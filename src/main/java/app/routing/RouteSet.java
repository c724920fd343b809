/*
 * Holds a list of tier pairs, a count and a flag. The constructor copies the list, so later
 * changes to the caller's list do not reach it. equals and hashCode use the items and the flag but
 * not the count, so two sets that differ only in count are equal.
 */
package app.routing;

import java.util.ArrayList;
import java.util.List;

final class RouteSet {

    private final List<TierPair> items;
    private final int count;
    private final boolean flag;

    RouteSet(final List<TierPair> items, final int count, final boolean flag) {
        super();
        this.items = new ArrayList<>(items);
        this.count = count;
        this.flag = flag;
    }

    List<TierPair> getItems() {
        return this.items;
    }

    int getCount() {
        return this.count;
    }

    /**
     * Compares only the item lists, ignoring both the flag and the count.
     */
    boolean matchesItems(final List<TierPair> items) {
        return this.items.equals(items);
    }

    @Override
    public boolean equals(final Object other) {
        if (!(other instanceof RouteSet)) {
            return false;
        }
        final RouteSet set = (RouteSet) other;
        return this.items.equals(set.getItems())
            && this.flag == set.flag;
    }

    @Override
    public int hashCode() {
        return this.items.hashCode()
            ^ Boolean.valueOf(this.flag).hashCode();
    }

    @Override
    public String toString() {
        // Prints only the items.
        return "{ " + this.items + " }";
    }
}
