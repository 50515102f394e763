/*
 * Supplies a fixed in-memory lifetime of 60 minutes, which is 3,600,000 milliseconds.
 */
package com.dynatrace.diagnostics.core.timeseries;

import java.util.concurrent.TimeUnit;

public class DefaultInmemoryLifetimeProvider implements InmemoryLifetimeProvider {
	private static final long defaultLifetimeMillis = TimeUnit.MINUTES.toMillis(60);
	
	@Override
	public long getInmemoryLifetimeInMilliseconds() {
		return defaultLifetimeMillis;
	}

}
