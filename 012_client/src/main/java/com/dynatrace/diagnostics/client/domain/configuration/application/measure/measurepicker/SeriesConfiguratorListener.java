/*
 * Callback that receives the edited series state when Apply is pressed.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application.measure.measurepicker;

public interface SeriesConfiguratorListener {
	void okPressed(SeriesConfiguratorState seriesConfiguratorState);
}
