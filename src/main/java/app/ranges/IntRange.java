/*
 * An iterable run of ints from first to last, inclusive. contains checks the bounds directly.
 * iterator counts upward and ends after last, and for last below first it yields nothing.
 */
package app.ranges;

import java.util.NoSuchElementException;

/**
 * The ints from first to last, both included; empty when last is below first.
 */
public final class IntRange implements Iterable<Integer> {
    private final int first;
    private final int last;

    public IntRange(int first, int last) {
        this.first = first;
        this.last = last;
    }

    public boolean contains(int value) {
        return first <= value && value <= last;
    }

    @Override
    public IntIterator iterator() {
        return new IntIterator() {
            // The counter is a long so that a range ending at Integer.MAX_VALUE still terminates.
            // After the last value the counter becomes MAX_VALUE + 1, which fails next <= last
            // instead of wrapping around to a negative int.
            private long next = first;

            @Override
            public boolean hasNext() {
                return next <= last;
            }

            @Override
            public int nextInt() {
                if (next > last) {
                    throw new NoSuchElementException();
                }
                // The cast is exact because next is at most last here, and last is an int.
                return (int) next++;
            }
        };
    }
}
