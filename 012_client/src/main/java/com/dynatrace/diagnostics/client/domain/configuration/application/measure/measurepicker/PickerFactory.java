/*
 * Static entry points that open the measure picker and series configurator dialogs. A measure
 * picker opens only when the listener has a communication manager. Incidents-only mode gets an
 * IncidentPicker, other modes a plain MeasurePicker, and the listener is handed to open.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application.measure.measurepicker;

import com.dynatrace.diagnostics.sdk.ui.components.MeasurePickerMode;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class PickerFactory {
	/**
	 * The class holds only static methods and is not meant to be instantiated.
	 */
	private PickerFactory() {
	}

	public static void createAndOpenMeasurePicker(MeasurePickerState state, Shell parent, final MeasurePickerListener measurePickerListener, MeasurePickerMode measurePickerMode) {

		if (measurePickerListener.getCommunicationManager() == null) {
			// The user is warned and no picker is created.
			MessageDialog.openWarning(parent, "Wrong Dashboard/Dashlet source",
				"The source of the dashboard/dashlet is not existing. Please open the properties of the dashboard/dashlet to change the source of the dashboard/dashlet.");
		} else {
			MeasurePicker measurePicker = null;
			if (measurePickerMode.equals(MeasurePickerMode.INCIDENTS_ONLY)) {
				measurePicker = new IncidentPicker(parent, measurePickerMode, state);
			} else {
				measurePicker = new MeasurePicker(parent, measurePickerMode, state);
			}
			measurePicker.open(measurePickerListener);
		}
	}

	public static void createAndOpenSeriesConfigurator(Shell parent, SeriesConfiguratorState seriesConfiguratorState, final SeriesConfiguratorListener seriesConfiguratorListener) {
		// Without a listener nothing opens; otherwise the listener is registered before open is
		// called.
		if (seriesConfiguratorListener != null) {
			SeriesConfigurator seriesConfigurator = new SeriesConfigurator(parent, seriesConfiguratorState);
			seriesConfigurator.addSeriesConfigurationListener(seriesConfiguratorListener);
			seriesConfigurator.open();
		}
	}
}
