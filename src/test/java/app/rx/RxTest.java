/*
 * Checks on which thread the project's schedulers run work, and how TimedValue defines equality
 * and its hash.
 */
package app.rx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class RxTest {

    @Test
    public void schedulersRunWorkWhereTheirNamesSay() {
        // blockingFirst makes the test thread wait until the map has run on the scheduler's thread
        // and returned that thread's name.
        String ioThread = Observable.just(1).subscribeOn(Schedulers.getIoScheduler())
                .map(i -> Thread.currentThread().getName()).blockingFirst();
        assertTrue(ioThread, ioThread.startsWith("RxCachedThreadScheduler"));

        // A one-element array lets the lambda record the thread; the trampoline runs the task on
        // the calling thread before scheduleDirect returns, so ran[0] is already set.
        Thread[] ran = new Thread[1];
        Schedulers.getTrampolineScheduler().scheduleDirect(() -> ran[0] = Thread.currentThread());
        assertSame(Thread.currentThread(), ran[0]);
    }

    @Test
    public void timedValuesCompareValueTimeAndUnit() {
        TimedValue a = new TimedValue("x", 5, TimeUnit.SECONDS);
        assertEquals(a, new TimedValue("x", 5, TimeUnit.SECONDS));
        assertEquals(a.hashCode(), new TimedValue("x", 5, TimeUnit.SECONDS).hashCode());
        // Equality covers value, time and unit: changing only the unit, or only making the value
        // null, breaks it.
        assertNotEquals(a, new TimedValue("x", 5, TimeUnit.MILLISECONDS));
        assertNotEquals(a, new TimedValue(null, 5, TimeUnit.SECONDS));
    }

    @Test(expected = NullPointerException.class)
    public void timedValueNeedsAUnit() {
        new TimedValue("x", 5, null);
    }
}
