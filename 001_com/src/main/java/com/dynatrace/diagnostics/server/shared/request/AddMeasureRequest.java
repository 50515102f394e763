package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractivePortletRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveRequestResponseIdentifier;
import com.dynatrace.diagnostics.sdk.ui.components.MeasurePickerConfiguration;

import java.util.UUID;

/**
 * Carries a measure picker configuration, which stays null until set.
 */
public class AddMeasureRequest extends InteractivePortletRequest {

	private MeasurePickerConfiguration measurePickerConfiguration;
	/**
	 * Separate from the enum identifier passed to the constructor. It stays 0 unless set, and
	 * AddMeasureResponse has a field of the same name.
	 */
	private int requestIdentifier;

	public AddMeasureRequest(UUID portletId, InteractiveRequestResponseIdentifier requestIdentifier) {
		super(portletId, requestIdentifier);
	}

	public MeasurePickerConfiguration getMeasurePickerConfiguration() {
		return measurePickerConfiguration;
	}

	public void setMeasurePickerConfiguration(MeasurePickerConfiguration measurePickerConfiguration) {
		this.measurePickerConfiguration = measurePickerConfiguration;
	}

	public void setRequestIdentifier(int requestIdentifier) {
		this.requestIdentifier = requestIdentifier;
	}

	public int getRequestIdentifier() {
		return requestIdentifier;
	}
}
