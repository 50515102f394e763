package com.dynatrace.diagnostics.sdk.dashboard.requests;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceDetails;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.security.PermissionDeniedException;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

/**
 * The answer to a dashlet's request, of the request's type and id.
 */
public interface PortletResponseInterface {

	RequestResponseType getResponseType();

	int getResponseId();

	/** The number of the request this answers. */
	long getInternalRequestCounter();

	void setInternalRequestCounter(long internalRequestCounter);

	/** The timeframe the server chose for an automatic timeframe; null if none. */
	LocationIndependentTimeframe getAutoTimeframe();

	void setAutoTimeframe(LocationIndependentTimeframe autoTimeframe);

	/** The session reference as the server knows it after the request; null if unchanged. */
	SessionReference getUpdatedSessionReference();

	void setUpdatedSessionReference(SessionReference updatedSessionReference);

	/** Whether the request failed because of its session. */
	boolean isSessionError();

	void setSessionError(boolean sessionError);

	RequestResponseState getResponseState();

	void setResponseState(RequestResponseState responseState);

	/** Marks the request as refused for missing permissions. */
	void deny(PermissionDeniedException permissionDeniedException);

	/** Why the request was refused; null if it was not. */
	PermissionDeniedException getPermissionDeniedException();

	/** Where the answer came from. */
	AbstractSourceDetails getSourceDetails();

	/**
	 * The provider that makes the objects the answer is read into, when reading them is watched
	 * for memory; null when it is not.
	 */
	ResponseObjectProvider<?> isMemoryUsageControlled();
}
