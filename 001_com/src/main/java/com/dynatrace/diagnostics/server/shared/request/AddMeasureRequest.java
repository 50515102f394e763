/*
 * Portlet request that carries a measure picker mode and an int requestIdentifier. That int is
 * kept separately from the InteractiveRequestResponseIdentifier given to the superclass.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractivePortletRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveRequestResponseIdentifier;
import com.dynatrace.diagnostics.sdk.ui.components.MeasurePickerMode;

import java.util.UUID;

/**
 * Carries the mode of the measure picker to open, which stays null until set.
 */
public class AddMeasureRequest extends InteractivePortletRequest {

	private MeasurePickerMode measurePickerMode;
	/**
	 * Starts at 0 until setRequestIdentifier is called. AddMeasureResponse has a matching int
	 * field with the same name.
	 */
	private int requestIdentifier;

	public AddMeasureRequest(UUID portletId, InteractiveRequestResponseIdentifier requestIdentifier) {
		super(portletId, requestIdentifier);
	}

	public MeasurePickerMode getMeasurePickerMode() {
		return measurePickerMode;
	}

	public void setMeasurePickerMode(MeasurePickerMode measurePickerMode) {
		this.measurePickerMode = measurePickerMode;
	}

	public void setRequestIdentifier(int requestIdentifier) {
		this.requestIdentifier = requestIdentifier;
	}

	public int getRequestIdentifier() {
		return requestIdentifier;
	}
}
