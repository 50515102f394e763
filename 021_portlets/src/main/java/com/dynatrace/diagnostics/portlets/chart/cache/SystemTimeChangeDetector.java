package com.dynatrace.diagnostics.portlets.chart.cache;

import com.dynatrace.diagnostics.util.modern.timeline.TimestampProvider;

/**
 * This class detects system clock changes by using two timers
 * One depends on the system clock and the other doesn't.
 * If the system clock changes, the timers will not be same.
 *
 */
public class SystemTimeChangeDetector {

    /**
     * Max difference between timers in milliseconds
     */
    private static final long CHANGE_THRESHOLD = 10000;

    /**
     * Baseline from the last call: wall-clock milliseconds and the nanoTime counter.
     */
    private long timeInMillis;
    private long countInNanos;
    private TimestampProvider timestampProvider;

    public SystemTimeChangeDetector(TimestampProvider timestampProvider) {
        if (timestampProvider == null) {
            throw new IllegalArgumentException("'timestampProvider is null.'");
        }
        this.timestampProvider = timestampProvider;
        // make sure that the values are initialized
        timeChanged();
    }

    /**
     * True when elapsed wall-clock time and elapsed nanoTime since the last call differ by more
     * than 10 s. For example, a clock set 60 s forward gives about 60000. Every call resets the
     * baseline, so a jump is reported once.
     */
    public boolean timeChanged() {
        long delta = calcTDelta();
        this.timeInMillis = timestampProvider.getCurrentTimestamp();
        this.countInNanos = System.nanoTime();
        return delta > CHANGE_THRESHOLD;
    }

    private long calcTDelta() {
        long timeDiff = Math.abs(this.timestampProvider.getCurrentTimestamp() - this.timeInMillis);
        // nanoTime is converted to ms. It does not follow system clock changes.
        long countDiff = Math.abs((System.nanoTime() - this.countInNanos)/1000/1000);
        return Math.abs(timeDiff - countDiff);
    }
}
