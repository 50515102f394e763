/*
 * Accumulates elapsed nanoseconds over start/stop pairs, which must alternate; totals combine via
 * add/subtract and print as seconds.
 */
package com.dynatrace.diagnostics.timeline.util;

public class NanoTimer {
	private long time = 0;
	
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
		// 1234567890 ns prints as 1.234 s; any remainder below a millisecond is dropped.
		long sec = time / 1000000000L;
		long ms = (time / 1000000L) % 1000;
		
		return String.format("%d.%03d s", sec, ms);
	}
}
