/*
 * Holds the state that every answer to a dashlet request shares: which request it answers, a
 * counter, how far the answer has got, and what the server reports about the session, timeframe,
 * data source and refused permission. Subclasses pass the response id to the constructor and
 * supply the response type. The state starts as Unknown and changes through setResponseState or
 * deny. The other fields are set after construction by plain setters and stay null, zero or false
 * until then.
 */
package com.dynatrace.diagnostics.sdk.dashboard.requests;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceDetails;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.security.PermissionDeniedException;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

/**
 * Base of the answers to dashlet requests: the id of the answered request, its counter, the
 * state of the answer and what the server tells of the session and timeframe.
 */
public abstract class AbstractPortletResponse implements PortletResponseInterface {

	/**
	 * Fixed at construction because it has no setter. InteractivePortletResponse passes the
	 * identifier's ordinal here, and CustomPortletResponse passes the dashlet type's own request
	 * id.
	 */
	private int responseId;
	private long internalRequestCounter;
	private LocationIndependentTimeframe autoTimeframe;
	private SessionReference updatedSessionReference;
	private boolean sessionError;
	/**
	 * A response that nobody updates reports Unknown rather than null.
	 */
	private RequestResponseState responseState = RequestResponseState.Unknown;
	private AbstractSourceDetails sourceDetails;
	/**
	 * Stays null unless deny is called.
	 */
	private PermissionDeniedException permissionDeniedException;

	protected AbstractPortletResponse(int responseId) {
		this.responseId = responseId;
	}

	@Override
	public int getResponseId() {
		return responseId;
	}

	@Override
	public long getInternalRequestCounter() {
		return internalRequestCounter;
	}

	@Override
	public void setInternalRequestCounter(long internalRequestCounter) {
		this.internalRequestCounter = internalRequestCounter;
	}

	@Override
	public LocationIndependentTimeframe getAutoTimeframe() {
		return autoTimeframe;
	}

	@Override
	public void setAutoTimeframe(LocationIndependentTimeframe autoTimeframe) {
		this.autoTimeframe = autoTimeframe;
	}

	@Override
	public SessionReference getUpdatedSessionReference() {
		return updatedSessionReference;
	}

	@Override
	public void setUpdatedSessionReference(SessionReference updatedSessionReference) {
		this.updatedSessionReference = updatedSessionReference;
	}

	@Override
	public boolean isSessionError() {
		return sessionError;
	}

	@Override
	public void setSessionError(boolean sessionError) {
		this.sessionError = sessionError;
	}

	@Override
	public RequestResponseState getResponseState() {
		return responseState;
	}

	@Override
	public void setResponseState(RequestResponseState responseState) {
		this.responseState = responseState;
	}

	/** Marks the answer as refused; it is complete then. */
	@Override
	public void deny(PermissionDeniedException permissionDeniedException) {
		// Storing the exception and marking the answer Complete in one call means a refused answer
		// is treated as finished. A null argument still marks it Complete, but then there is no
		// exception to report.
		this.permissionDeniedException = permissionDeniedException;
		this.responseState = RequestResponseState.Complete;
	}

	@Override
	public PermissionDeniedException getPermissionDeniedException() {
		return permissionDeniedException;
	}

	@Override
	public AbstractSourceDetails getSourceDetails() {
		return sourceDetails;
	}

	/**
	 * Unlike the getter, this setter is not part of the interface, so callers need this type to
	 * set it.
	 */
	public void setSourceDetails(AbstractSourceDetails sourceDetails) {
		this.sourceDetails = sourceDetails;
	}

	/** Not watched for memory unless a subclass says so. */
	@Override
	public ResponseObjectProvider<?> isMemoryUsageControlled() {
		// Returning null means no object provider takes part in memory control.
		return null;
	}
}
