package com.dynatrace.diagnostics.sdk.dashboard.requests;

import java.util.EnumSet;
import java.util.UUID;

import com.dynatrace.diagnostics.sdk.security.PermissionExpecter;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

/**
 * A request a dashlet sends for its data, known by its type and the id within the type (for
 * internal and interactive requests the ordinal of their identifier). It names the permissions
 * the user needs for it.
 */
public interface PortletRequestInterface extends PermissionExpecter {

	RequestResponseType getRequestType();

	int getRequestId();

	/** The id of the dashlet that sends the request. */
	UUID getPortletId();

	/** The number the sender gave the request; its response carries the same number. */
	long getInternalRequestCounter();

	void setInternalRequestCounter(long internalRequestCounter);

	/** Counts the request once more, each time it is queued to be sent. */
	void incrementCounter();

	/** Whether the job that sends the request shows in a dialog. */
	boolean showInDialog();

	/** Whether the job that sends the request may show minimized. */
	boolean showAsMinimized();

	void setShowAsMinimized(boolean showAsMinimized);

	/** The flags written in the request's header. */
	EnumSet<PortletRequestFlag> getRequestFlags();

	/** The session the request reads from. */
	void setSessionReference(SessionReference sessionReference);

	/** Whether the other request asks for the same data, so one answer serves both. */
	boolean isEqualRequest(PortletRequestInterface other);

	/** The request's data in words, for messages. */
	String getStringOfData();

	/** Marks whether the request has been answered, so it needs not go to the server. */
	void setProcessed(boolean processed);
}
