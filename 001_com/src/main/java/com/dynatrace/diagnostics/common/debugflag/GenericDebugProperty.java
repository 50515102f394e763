package com.dynatrace.diagnostics.common.debugflag;

/**
 * A debug property of any type; its text is turned into a value by a {@link DebugFlagUtils.Parser}.
 */
public final class GenericDebugProperty<T> extends AbstractDebugProperty {
	private final T defaultValue;
	private final DebugFlagUtils.Parser<T> parser;
	private volatile T value;

	GenericDebugProperty(String key, T defaultValue, DebugFlagUtils.Parser<T> parser) {
		super(key);
		this.defaultValue = defaultValue;
		this.parser = parser;
		updateFromValue(System.getProperty(key));
	}

	@Override
	protected void restoreDefault() {
		T oldValue = value;
		value = defaultValue;
		notifyChangeListeners(oldValue, defaultValue);
	}

	@Override
	protected void updateFromValue(String newValue) {
		// Null, empty or unparsable text restores the default.
		if (newValue == null || newValue.isEmpty()) {
			restoreDefault();
			return;
		}
		T parsed;
		try {
			parsed = parser.parse(newValue);
		} catch (Exception e) {
			restoreDefault();
			return;
		}
		T oldValue = value;
		value = parsed;
		notifyChangeListeners(oldValue, value);
	}

	public T getValue() {
		return value;
	}
}
