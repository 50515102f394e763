package com.dynatrace.diagnostics.common.debugflag;

import org.apache.commons.lang3.StringUtils;

public final class DebugFlag extends AbstractDebugProperty {

	private final boolean defaultValue;
	private volatile boolean value;

	DebugFlag(String key, boolean defaultValue) {
		super(key);
		this.defaultValue = defaultValue;
		// The system property is read at creation, so a -D value set before registration takes
		// effect at once. No listener exists yet, so the initial load fires no event.
		updateFromValue(System.getProperty(key));
	}

	@Override
	protected void restoreDefault() {
		boolean oldValue = value;
		value = defaultValue;
		notifyChangeListeners(oldValue, defaultValue);
	}

	@Override
	protected void updateFromValue(String newValue) {
		// Null and empty both restore the default. Any other text except "true" or "yes" (case
		// ignored) gives false, e.g. "1" or "on".
		if (StringUtils.isEmpty(newValue)) {
			restoreDefault();
		} else {
			boolean oldValue = value;
			value = newValue.equalsIgnoreCase("true") || newValue.equalsIgnoreCase("yes");
			notifyChangeListeners(oldValue, value);
		}
	}

	public boolean getValue() {
		return value;
	}
}
