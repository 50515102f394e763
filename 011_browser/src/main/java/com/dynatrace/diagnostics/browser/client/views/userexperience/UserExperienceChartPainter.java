/*
 * Sets the user experience chart to a pie without legend or printed values, with value style 2,
 * and gives double-clicks on a series no action.
 */
package com.dynatrace.diagnostics.browser.client.views.userexperience;

import com.dynatrace.diagnostics.browser.client.sdk.charts.DynaChartPainter;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartTypes;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSeries;

/**
 * User Experience Chart. 
 *
 */
public class UserExperienceChartPainter extends DynaChartPainter {

	@Override
	protected ChartConfiguration createChartConfiguration() { 
		ChartConfiguration config = new ChartConfiguration();
		config.setChartType(ChartTypes.PIE_CHART);
		config.setShowLegend(false);
		config.setValueStyle(2);
		config.setShowValues(false);
		return config;
	}
	
	/**
	 * Left empty, so double-clicking a slice does nothing.
	 */
	@Override
	public void doubleClicked(ChartSeries selectedSeries) { 
		
	}
}
