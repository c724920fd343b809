/*
 * Pins down the behaviour of Lazy, Pair, Result and Version: one evaluation of a lazy value,
 * Pair's equality and text, how Result encodes success and failure, and Version's ordering,
 * equality and range check.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class CoreValuesTest {

    @Test
    public void lazyComputesOnceOnFirstUse() {
        AtomicInteger runs = new AtomicInteger();
        Lazy<String> lazy = LazyKt.lazy(() -> "value " + runs.incrementAndGet());

        // Before the first getValue, toString reports the pending state instead of forcing the
        // computation.
        assertEquals("Lazy value not initialized yet.", lazy.toString());
        assertEquals("value 1", lazy.getValue());
        assertEquals("value 1", lazy.getValue());
        // The counter shows the initializer ran once across both reads.
        assertEquals(1, runs.get());
        assertTrue(lazy.isInitialized());
    }

    @Test
    public void pairAndResultGiveTheirValues() {
        Pair<String, Integer> pair = PairKt.to("qty", 3);
        assertEquals("qty", pair.getFirst());
        assertEquals(Integer.valueOf(3), pair.component2());
        assertEquals(new Pair<>("qty", 3), pair);
        assertEquals("(qty, 3)", pair.toString());

        // A successful Result is the value itself, so it equals the plain string.
        assertEquals("ok", Result.wrap("ok"));
        IllegalStateException failure = new IllegalStateException("down");
        Object failed = ResultKt.createFailure(failure);
        Throwable thrown = assertThrows(IllegalStateException.class, () -> ResultKt.throwOnFailure(failed));
        // throwOnFailure rethrows the very exception given to createFailure, not a wrapper around
        // it.
        assertSame(failure, thrown);
    }

    @Test
    public void versionOrdersAndChecksItsParts() {
        assertEquals("1.8.22", Version.DEFAULT.toString());
        assertTrue(new Version(1, 9, 0).compareTo(Version.DEFAULT) > 0);
        assertEquals(new Version(1, 8, 22), Version.DEFAULT);
        assertNotEquals(new Version(1, 8, 21).hashCode(), Version.DEFAULT.hashCode());
        // A part of 256 is refused when the Version is built.
        assertThrows(IllegalArgumentException.class, () -> new Version(1, 256, 0));
    }
}
