/*
 * Session-based interactive request that carries a measure type and a lightweight measure
 * identifier. Both stay null until their setters run.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.core.common.LightweightUniqueMeasureIdentifier;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveRequestResponseIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveSessionBasedRequest;

import java.util.UUID;

public class EditMeasureRequest extends InteractiveSessionBasedRequest {

	private MeasureType measureType;
	private LightweightUniqueMeasureIdentifier lumi;
	
	public EditMeasureRequest(UUID requestID) {
		// Delegates to the two-argument constructor with EditMeasure as the default identifier.
		// The other constructor lets callers use this same request shape under a different
		// response identifier.
		this(requestID, InteractiveRequestResponseIdentifier.EditMeasure);
	}
	
	public EditMeasureRequest(UUID requestID, InteractiveRequestResponseIdentifier responseID) {
		
		super(requestID, responseID);
		
	}

	public void setMeasureType(MeasureType measureType) {
		this.measureType = measureType;
	}

	public MeasureType getMeasureType() {
		return measureType;
	}

	public void setLumi(LightweightUniqueMeasureIdentifier lumi) {
		this.lumi = lumi;
	}

	public LightweightUniqueMeasureIdentifier getLumi() {
		return lumi;
	}
	
}
