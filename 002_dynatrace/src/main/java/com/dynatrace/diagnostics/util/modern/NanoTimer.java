package com.dynatrace.diagnostics.util.modern;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;

/**
 * Accumulates wall-clock time, and optionally CPU time, over any number of start/stop pairs until
 * reset.
 */
public class NanoTimer {
	
	private final static ThreadMXBean bean = ManagementFactory.getThreadMXBean();

	private long time = 0;
	private long cpuTime;
	private final boolean measureCpuTime;

	public NanoTimer() {
		this(false);
	}
	
	public NanoTimer(boolean measureCpuTime) {
		this.measureCpuTime = measureCpuTime;
	}

	public NanoTimer start() {
		// start subtracts the current reading and stop adds it, so each pair adds its own
		// interval. Getters read a meaningful total only after stop.
		time -= System.nanoTime();
		if(measureCpuTime) {
			// Measures the calling thread's CPU time, so start and stop must run on the same
			// thread.
			cpuTime -= bean.getCurrentThreadCpuTime();
		}
		return this;
	}

	public NanoTimer stop() {
		time += System.nanoTime();
		if(measureCpuTime) {
			cpuTime += bean.getCurrentThreadCpuTime();
		}
		return this;
	}

	/**
	 * Subtracts the time of the specified NanoTimer.
	 * @param o
	 */
	public void subtract(NanoTimer o) {
		// Only wall-clock time is reduced; cpuTime is left unchanged.
		time -= o.time;
		//does this make sense for cpuTime?
	}

	/**
	 * Resets the timer. It can be used again after calling this method.
	 */
	public void reset() {
		time = 0;
		cpuTime = 0;
	}

	/**
	 * Milli seconds.
	 */
	public long getTime() {
		return time / 1000000;
	}
	
	/**
	 * CPU time in milli seconds;
	 * @return cpu time in milliseconds.
	 */
	public long getCpuTime() {
		return cpuTime / 1000000;
	}

	@Override
	public String toString() {
		long sec = time / 1000000000;
		// Example: 2,345,678,901 ns prints as "2.345 s".
		long ms = time / 1000000 % 1000;
		if(measureCpuTime) {
			long cpuSec = cpuTime / 1000000000;
			long cpuMs = cpuTime / 1000000 % 1000;
			return String.format("%d.%03d s (%d.%03d s CPU)", sec, ms, cpuSec, cpuMs);
		} else {
			return String.format("%d.%03d s", sec, ms);
		}
	}
	
	/**
	 * Uses a {@link NanoTimer} to time the execution of the runnable.
	 * Will run the runnable immediately and print it's execution time
	 * to stderr.
	 * @param name label printed in front of the time
	 * @param run
	 */
	public static void time(String name, Runnable run) {
		// Also measures CPU time, printed after the wall-clock time.
		NanoTimer timer = new NanoTimer(true).start();
		try {
			run.run();
		} finally {
			System.err.println(name + ": " + timer.stop());
		}
	}

}
