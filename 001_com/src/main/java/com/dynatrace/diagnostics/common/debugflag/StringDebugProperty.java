package com.dynatrace.diagnostics.common.debugflag;

public final class StringDebugProperty extends AbstractDebugProperty {
	private final String defaultValue;
	private volatile String value;

	StringDebugProperty(String key, String defaultValue) {
		super(key);
		this.defaultValue = defaultValue;
		updateFromValue(System.getProperty(key));
	}

	@Override
	protected void restoreDefault() {
		String oldValue = value;
		value = defaultValue;
		notifyChangeListeners(oldValue, value);
	}

	@Override
	protected void updateFromValue(String newValue) {
		// Unlike DebugFlag, an empty string is kept as a real value here. Only null restores
		// the default.
		if (newValue == null) {
			restoreDefault();
		} else {
			String oldValue = value;
			value = newValue;
			notifyChangeListeners(oldValue, value);
		}
	}

	public String getValue() {
		return value;
	}
}
