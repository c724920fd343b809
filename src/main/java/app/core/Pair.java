/*
 * Immutable, serializable holder of two values with value-based equality. Either component may be
 * null: equals compares the components with Checks.areEqual, hashCode counts a null as 0, and
 * toString prints "(first, second)".
 */
package app.core;

import app.internal.Checks;

import java.io.Serializable;

public final class Pair<A, B> implements Serializable {
    private final A first;
    private final B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Returns first value.
     */
    public final A getFirst() {
        return first;
    }

    /**
     * Returns second value.
     */
    public final B getSecond() {
        return second;
    }

    /**
     * Returns first value.
     */
    public final A component1() {
        return first;
    }

    /**
     * Returns second value.
     */
    public final B component2() {
        return second;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof ignores the type parameters, so pairs with equal contents are equal whatever
        // their declared types.
        if (!(o instanceof Pair)) return false;
        Pair other = (Pair) o;
        if (!Checks.areEqual(first, other.first)) return false;
        if (!Checks.areEqual(second, other.second)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = 0;
        // Starts from 0 and multiplies by 31 before adding each component. For example, component
        // hash codes 1 and 2 give (0*31+1)*31+2 = 33.
        result = (result * 31) + ((first == null) ? 0 : first.hashCode());
        result = (result * 31) + ((second == null) ? 0 : second.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }

}
