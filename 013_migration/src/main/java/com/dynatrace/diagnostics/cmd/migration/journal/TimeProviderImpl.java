/*
 * Lazily creates one shared instance that reads the current system time through Calendar.
 */
package com.dynatrace.diagnostics.cmd.migration.journal;

import java.util.Calendar;
import java.util.Date;

public class TimeProviderImpl implements TimeProvider {

	private static TimeProviderImpl impl;

	private TimeProviderImpl() {
		super();
	}

	/**
	 * Synchronized so that concurrent first calls cannot create two instances.
	 */
	public static synchronized TimeProviderImpl getInstance() {
		if (impl == null) {
			impl = new TimeProviderImpl();
		}
		return impl;
	}

	public Date getDateTime() {
		return Calendar.getInstance().getTime();
	}

}
