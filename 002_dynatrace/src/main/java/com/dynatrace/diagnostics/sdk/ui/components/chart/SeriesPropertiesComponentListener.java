package com.dynatrace.diagnostics.sdk.ui.components.chart;

import com.dynatrace.diagnostics.sdk.units.AggregationType;
import com.dynatrace.diagnostics.sdk.units.DisplayRate;
import com.dynatrace.diagnostics.sdk.units.DisplayableUnit;
import com.dynatrace.diagnostics.sdk.units.Scale;
import org.eclipse.swt.graphics.Color;

/**
 * Told when a property of the series is changed in a {@link SeriesPropertiesComponent}.
 */
public interface SeriesPropertiesComponentListener {

	void notifyAggregationTypeChanged(AggregationType aggregationType);

	/** @param color the chosen color; null to use the measure's own color */
	void notifyColorChanged(Color color);

	void notifyDisplayRateChanged(DisplayRate displayRate);

	void notifyScaleChanged(Scale scale);

	void notifyUnitChanged(DisplayableUnit displayableUnit);

	/** @param override whether the series settings override those of the measure */
	void notifyOverrideChanged(boolean override);
}
