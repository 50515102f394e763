/*
 * Pairs a value with a percentage and renders them as the value followed by the formatted
 * percentage in parentheses.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.sdk.resources.BaseConstants;

public class Difference {
	private Object value;
	private double percentage;

	public Difference(Object value, double percentage) {
		this.percentage = percentage;
		this.value = value;
	}

	public Object getValue() {
		return this.value;
	}

	public double getPercentage() {
		return this.percentage;
	}
	
	/**
	 * 
	 * @return e.g. 421 (69.37%)
	 */
	@Override
	public String toString() {
		// With a null value the default Object.toString is returned and no percentage appears.
		if(this.value != null) {
			String percentageString = BaseConstants.FORMAT_PERCENTAGE.format(this.percentage, true);
			String valueString;
			// A NaN Double or Float prints as a dash instead of NaN.
			if((this.value instanceof Double && ((Double)this.value).isNaN()) ||
				(this.value instanceof Float && ((Float)this.value).isNaN())) {
				valueString = "-";
			}
			else {
				valueString = this.value.toString();
			}
			
			return valueString + " (" + percentageString + ")";
		}
		else {
			return super.toString();
		}
	}
}
