/*
 * Converts a raw measure value into the unit the measure is displayed in.
 */
package com.dynatrace.diagnostics.core.ci.util;

import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.sdk.units.UnitConverter;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;

/**
 * Contains helper function for test measure records.
 * 
 *
 */
public final class TestMeasureRecordUtil {

	private TestMeasureRecordUtil() {
	}

	public static double calculateDisplayValue(MeasureInterface measure, double value) {
    Unit displayUnit = measure.getDisplayUnit();
    // No display unit or the "none" unit returns the value unchanged; otherwise UnitConverter
    // converts it from the metric's unit into the display unit.
    if (displayUnit == null || Unit.none.equals(displayUnit)) {
      return value;
    }
	  return UnitConverter.convert(measure.getMetric().getUnit(), displayUnit, value);
  }

}
