package com.dynatrace.diagnostics.client.domain.configuration.application.measure.measurepicker;

import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;

import java.util.List;

/**
 * Callback for MeasurePicker. It supplies the server connection for building content and receives
 * the selection when Add is pressed.
 */
public interface MeasurePickerListener {
	/**
	 * Returns a CommunicationManager for communicating with the server.
	 * @return CommunicationManager
	 */
	CommunicationManagerInterface getCommunicationManager();

	/**
	 * Called when the user confirms the selection in the measure picker.
	 * @param measurePickerSelections one MeasurePickerSelection per selected item
	 */
	void okPressed(List<MeasurePickerSelection> measurePickerSelections);
}
