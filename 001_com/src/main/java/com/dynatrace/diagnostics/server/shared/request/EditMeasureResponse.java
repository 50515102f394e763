/*
 * Portlet response that returns one measure plus an int request identifier to the caller. The
 * response identifier comes from the constructor's caller, and both fields keep their defaults of
 * 0 and null until set.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractivePortletResponse;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveRequestResponseIdentifier;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;

import java.util.UUID;

public class EditMeasureResponse extends InteractivePortletResponse {
	/*
	 * the request identifier
	 */
	private int requestIdentifier;
	
	/*
	 * the specific measure
	 */
	private MeasureInterface<?> measure;

	public EditMeasureResponse(UUID requestID, InteractiveRequestResponseIdentifier identifier) {
		super(requestID, identifier);
	}

	/**
	 * sets the identifier
	 */
	public void setRequestIdentifier(int requestIdentifier) {
		// This int is kept apart from the UUID given to the constructor and holds whatever value
		// the caller assigns.
		this.requestIdentifier = requestIdentifier;
	}
	
	/**
	 * returns the identifier
	 */
	public int getRequestIdentifier() {
		return requestIdentifier;
	}

	public MeasureInterface<?> getMeasure() {
		return measure;
	}

	/**
	 * sets the specific measure
	 */
	public void setMeasure(MeasureInterface<?> measure) {
		this.measure = measure;
	}

}
