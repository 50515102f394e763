package com.dynatrace.diagnostics.portlets.chart.core;

public final class ScaleUtil {

	private static final double BASE = 10d;
	private static final double DEFAULT_SCALE = 1d;

	/**
	 * Calculates a power-of-ten scale factor which moves the given value
	 * towards the given maximum. Values less than or equal to zero are
	 * returned unchanged.
	 * 
	 * @param value
	 *            the value to scale
	 * @param max
	 *            the border the scaled value is aligned to
	 * @param below
	 *            whether the scaled value should end up at or below the border
	 * @return the scale factor
	 */
	public static double calculateScale(double value, double max, boolean below) {

		int exp = 0;

		// Non-positive input returns the value itself, not a scale factor; for example, -5 returns
		// -5.
		if (value <= 0) {
			return value;
		}

		// Shifts value by powers of ten into [max/10, max]. Example: 2500 with max 100 becomes 25,
		// so exp is 2 and the scale is 0.01.
		if (below) {
			if (value > max) {
				while (value > max) {
					value = value / BASE;
					exp++;
				}
			} else if (value * BASE < max) {
				while (value * BASE < max) {
					value = value * BASE;
					exp--;
				}
			}
		} else {
			// Shifts value into [max, 10*max]. Example: 3 with max 100 becomes 300, so exp is -2
			// and the scale is 100.
			if (value < max) {
				while (value < max) {
					value = value * BASE;
					exp--;
				}
			} else if (value > max) {
				while (value / BASE > max) {
					value = value / BASE;
					exp++;
				}
			}
		}

		double scale = 0d;
		if (exp == 0) {
			scale = DEFAULT_SCALE;
		} else {
			scale = DEFAULT_SCALE / Math.pow(BASE, exp);
		}

		return scale;
	}

	public enum Step {
		step_log_tenth(0.1), step_log_quarter(0.25), step_log_half(0.5), step_log_full(
				1);

		double stepVal = 1;

		Step(double stepVal) {
			this.stepVal = stepVal;
		}

		public double getStepValue() {
			return stepVal;
		}
	}

	/**
	 * The int cast truncates toward zero and values above 1 get one added: 42 gives 2, 1 gives 0
	 * and 0.5 gives 0.
	 */
	private static int getNextExp(double d) {
		double abs = Math.abs(d);
		int ceil = (int) Math.log10(abs);
		if (abs > 1)
			ceil++;
		return ceil;
	}

	public static double getNextExpValue(double value) {
		return getNextExpValue(value, Step.step_log_full);
	}

	/**
	 * Returns the first step multiple of the next power of ten that exceeds the value's magnitude,
	 * with the value's sign. Example: 42 with step_log_quarter gives 100, then steps 25 and 50, so
	 * the result is 50; -42 gives -50.
	 */
	public static double getNextExpValue(double value, Step step) {

		int nexExp = getNextExp(value);
		double nextExpVal = Math.pow(BASE, nexExp);

		// Number of steps per decade, e.g. 4 for step_log_quarter and 10 for step_log_tenth.
		int s = (int) (1 / step.getStepValue());
		double maxVal = nextExpVal;

		for (int i = 1; i <= s; i++) {
			double stepVal = nextExpVal * step.getStepValue() * i;

			if (stepVal > Math.abs(value)) {
				maxVal = stepVal;
				break;
			}
		}

		if (value < 0)
			maxVal *= -1;

		return maxVal;

	}

}
