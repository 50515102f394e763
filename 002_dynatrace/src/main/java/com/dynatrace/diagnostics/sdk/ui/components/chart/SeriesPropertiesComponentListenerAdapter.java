/*
 * Gives every method of SeriesPropertiesComponentListener an empty body, so a listener registered
 * with SeriesPropertiesComponent can extend it and override only the notifications it needs; the
 * others are dropped without effect.
 */
package com.dynatrace.diagnostics.sdk.ui.components.chart;

import com.dynatrace.diagnostics.sdk.units.AggregationType;
import com.dynatrace.diagnostics.sdk.units.DisplayRate;
import com.dynatrace.diagnostics.sdk.units.DisplayableUnit;
import com.dynatrace.diagnostics.sdk.units.Scale;
import org.eclipse.swt.graphics.Color;

/**
 * A {@link SeriesPropertiesComponentListener} that ignores every change; subclasses override
 * the changes they need.
 */
public class SeriesPropertiesComponentListenerAdapter implements SeriesPropertiesComponentListener {

	@Override
	public void notifyAggregationTypeChanged(AggregationType aggregationType) {
	}

	/**
	 * Left empty, so a color change, including null for the measure's own color, is ignored unless
	 * overridden.
	 */
	@Override
	public void notifyColorChanged(Color color) {
	}

	@Override
	public void notifyDisplayRateChanged(DisplayRate displayRate) {
	}

	@Override
	public void notifyScaleChanged(Scale scale) {
	}

	@Override
	public void notifyUnitChanged(DisplayableUnit displayableUnit) {
	}

	@Override
	public void notifyOverrideChanged(boolean override) {
	}
}
