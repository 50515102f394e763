package com.dynatrace.diagnostics.common.debugflag;

public final class IntegerDebugProperty extends NumericDebugProperty {
	private final int defaultValue;
	private volatile int value;
	private final int minValue;
	private final int maxValue;


	IntegerDebugProperty(String key, int defaultValue, int minValue, int maxValue, int multiplicator) {
		super(key, multiplicator);
		this.defaultValue = defaultValue;
		this.minValue = minValue;
		this.maxValue = maxValue;
		updateFromValue(System.getProperty(key));
	}

	@Override
	protected void restoreDefault() {
		int oldValue = value;
		value = defaultValue;
		notifyChangeListeners(oldValue, defaultValue);
	}

	/**
	 * Checks whether the current value equals the default value.
	 * 
	 * @return {@code true} if the current value is equal to the default value.
	 */
	public boolean isDefaultValue() {
		// This compares the stored, unscaled value, not getValue().
		return value == defaultValue;
	}

	@Override
	protected void updateFromValue(String newValue) {

		if (newValue == null) {
			restoreDefault();
		} else {
			try {
				int oldValue = value;
				// The parsed value is clamped into [minValue, maxValue]. With min 1 and max
				// 100, "250" gives 100 and "-5" gives 1. Empty, non-numeric or
				// out-of-range-for-int text throws NumberFormatException and restores the
				// default. The default itself is never clamped.
				value = Math.min(maxValue, Math.max(minValue, Integer.parseInt(newValue)));
				notifyChangeListeners(oldValue, value);
			} catch (NumberFormatException e) {
				restoreDefault();
			}
		}
	}

	public int getValue() {
		// Scaling happens after clamping, so the bounds limit the raw value, not the product.
		// A stored 5 with multiplicator 1000 gives 5000. The int multiplication wraps on
		// overflow.
		return value * multiplicator;
	}
}
