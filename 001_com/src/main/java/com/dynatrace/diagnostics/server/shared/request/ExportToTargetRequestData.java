/*
 * Bundle for an export to a target, made of the session, the timeframe, the export type and the
 * target details, all set once at construction. The constructor rejects null for the first three
 * with IllegalArgumentException.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

public class ExportToTargetRequestData {

	private SessionReference sessionReference;
	private LocationIndependentTimeframe timeFrame;
	private ExportType exportType;
	private ExportTargetDetails targetData;
	
	public ExportToTargetRequestData(SessionReference sessionReference, LocationIndependentTimeframe timeFrame,
			ExportType exportType, ExportTargetDetails targetData) {

		// The checks run in parameter order, so the first null argument decides the message.
		if (sessionReference == null) {
			throw new IllegalArgumentException("Session reference must not be null.");
		}
		
		if (timeFrame == null) {
			throw new IllegalArgumentException("Timeframe must not be null.");
		}

		if (exportType == null) {
			throw new IllegalArgumentException("Export type must not be null.");
		}

		this.sessionReference = sessionReference;
		this.timeFrame = timeFrame;
		this.exportType = exportType;
		// Unlike the other three, targetData is not checked, so getTargetData may return null.
		this.targetData = targetData;
	}
	
	public SessionReference getSessionReference() {
		return sessionReference;
	}
	
	public LocationIndependentTimeframe getTimeFrame() {
		return timeFrame;
	}
	
	public ExportType getExportType() {
		return exportType;
	}
	
	public ExportTargetDetails getTargetData() {
		return targetData;
	}
}
