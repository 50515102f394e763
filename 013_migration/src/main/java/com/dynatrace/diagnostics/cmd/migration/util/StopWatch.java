package com.dynatrace.diagnostics.cmd.migration.util;

public class StopWatch {
	/**
	 * 0 means not started. Calling timeSeconds before start returns seconds since the epoch.
	 */
	private long startTimeMillis= 0;
	
	public void start() {
		if (startTimeMillis!=0)
			throw new IllegalStateException("Can only start once!");
		
		startTimeMillis= System.currentTimeMillis();
	}
	
	/**
	 * @return Rounded down full seconds that passed since calling <code>start()</code>
	 */
	public long timeSeconds() {
		// Integer division truncates: 1999 ms gives 1.
		return (System.currentTimeMillis()-startTimeMillis)/1000;
	}
}
