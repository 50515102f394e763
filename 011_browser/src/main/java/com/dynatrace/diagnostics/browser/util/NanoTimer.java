/*
 * Sums elapsed nanoseconds: start subtracts the current nanoTime and stop adds it, so each
 * start/stop pair adds its interval. Calls must alternate start then stop, because in between time
 * holds a large negative number.
 */
package com.dynatrace.diagnostics.browser.util;

public class NanoTimer {

    private long time = 0;

    public NanoTimer() {
    }

    public NanoTimer start() {
        time -= System.nanoTime();
        return this;
    }

    public NanoTimer stop() {
        time += System.nanoTime();
        return this;
    }

    public void subtract(NanoTimer o) {
        time -= o.time;
    }

    public void add(NanoTimer o) {
        time += o.time;
    }

    public void reset() {
        time = 0;
    }

    public long getTime() {
        return time;
    }
    
    @Override
    public String toString() {
        // 1,234,567,890 ns prints as "1.234 s", and the milliseconds are truncated.
        long sec = time / 1000000000;
        long ms = (time / 1000000) % 1000;
        return String.format("%d.%03d s", sec, ms);
    }

}
