package com.dynatrace.diagnostics.common.debugflag;

public final class LongDebugProperty extends NumericDebugProperty {
	private final long defaultValue;
	private volatile long value;
	private final long minValue;
	private final long maxValue;

	LongDebugProperty(String key, long defaultValue, long minValue, long maxValue, int multiplicator) {
		super(key, multiplicator);
		this.defaultValue = defaultValue;
		this.minValue = minValue;
		this.maxValue = maxValue;
		updateFromValue(System.getProperty(key));
	}

	@Override
	protected void restoreDefault() {
		long oldValue = value;
		value = defaultValue;
		notifyChangeListeners(oldValue, defaultValue);
	}

	@Override
	protected void updateFromValue(String newValue) {

		if (newValue == null) {
			restoreDefault();
		} else {
			try {
				long oldValue = value;
				// This clamps the same way as the integer variant, but with long bounds.
				value = Math.min(maxValue, Math.max(minValue, Long.parseLong(newValue)));
				notifyChangeListeners(oldValue, value);
			} catch (NumberFormatException e) {
				restoreDefault();
			}
		}
	}

	public long getValue() {
		// The product is computed in long arithmetic and wraps on overflow.
		return value * multiplicator;
	}
}
