/*
 * A StatCounter that also keeps a bounded list of raw sample values, while the inherited aggregate
 * still counts every value.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.IntegerDebugProperty;
import com.dynatrace.diagnostics.global.counter.StatCounter;

import java.util.ArrayList;
import java.util.List;

public class PercentileStatCounter extends StatCounter {
	List<Double> values = new ArrayList<Double>();
	static final int DEFAULT_MAX_VALUES = 100;

	IntegerDebugProperty maxValuesProperty = DebugFlagUtils.getIntegerProperty("com.dynatrace.diagnostics.percentiles.maxvaluesperpath", DEFAULT_MAX_VALUES);

	@Override
	public void add(double data) {
		// The cap is read from the debug property on each add and defaults to 100. With 150
		// values, the 101st and later ones are counted but not stored.
		if (values.size() < maxValuesProperty.getValue()) {
			values.add(data);
		}
		super.add(data);
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<Double> getValues() {
		return values;
	}

	@Override
    public void reset() {
		values.clear();
		super.reset();
    }

}
