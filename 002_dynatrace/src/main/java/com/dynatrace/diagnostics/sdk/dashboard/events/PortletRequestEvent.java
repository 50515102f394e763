package com.dynatrace.diagnostics.sdk.dashboard.events;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletRequestInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.RequestResponseCreatorInterface;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

/**
 * One request of a dashlet on its way: the request, the data source it goes to, who makes its
 * response object and who handles the response.
 */
public class PortletRequestEvent extends AbstractDashboardEvent {

	/** The tag of the path that posted the event, set when the event is queued. */
	public byte[] tag;

	private final RequestResponseCreatorInterface requestResponseCreator;
	private final PortletTypeInterface portletType;
	private final String portletName;
	private PortletRequestInterface portletRequest;
	private AbstractSourceReference sourceReference;
	private SessionReference sessionReference;
	private PortletResponseHandlerInterface portletResponseHandler;
	/** By default a response is handled in the display thread: the dashlet's handling of it may touch its widgets. */
	private boolean handleResponseInUiThread = true;
	private volatile boolean processed;

	public PortletRequestEvent(RequestResponseCreatorInterface requestResponseCreator, PortletTypeInterface portletType,
			String portletName, AbstractSourceReference sourceReference, SessionReference sessionReference) {
		this.requestResponseCreator = requestResponseCreator;
		this.portletType = portletType;
		this.portletName = portletName;
		this.sourceReference = sourceReference;
		this.sessionReference = sessionReference;
	}

	public RequestResponseCreatorInterface getRequestResponseCreator() {
		return requestResponseCreator;
	}

	public PortletTypeInterface getPortletType() {
		return portletType;
	}

	public String getPortletName() {
		return portletName;
	}

	public PortletRequestInterface getPortletRequest() {
		return portletRequest;
	}

	/** Sets the request; the event's session goes into it. */
	public void setPortletRequest(PortletRequestInterface portletRequest) {
		this.portletRequest = portletRequest;
		if (portletRequest != null && sessionReference != null) {
			portletRequest.setSessionReference(sessionReference);
		}
	}

	public AbstractSourceReference getSourceReference() {
		return sourceReference;
	}

	public void setSourceReference(AbstractSourceReference sourceReference) {
		this.sourceReference = sourceReference;
	}

	public SessionReference getSessionReference() {
		return sessionReference;
	}

	public void setSessionReference(SessionReference sessionReference) {
		this.sessionReference = sessionReference;
		if (portletRequest != null) {
			portletRequest.setSessionReference(sessionReference);
		}
	}

	public PortletResponseHandlerInterface getPortletResponseHandler() {
		return portletResponseHandler;
	}

	public void setPortletResponseHandler(PortletResponseHandlerInterface portletResponseHandler) {
		this.portletResponseHandler = portletResponseHandler;
	}

	public boolean handleResponseInUiThread() {
		return handleResponseInUiThread;
	}

	public void setHandleResponseInUiThread(boolean handleResponseInUiThread) {
		this.handleResponseInUiThread = handleResponseInUiThread;
	}

	public boolean isProcessed() {
		return processed;
	}

	public void setProcessed(boolean processed) {
		this.processed = processed;
	}

	/** Whether the other event goes from the same dashlet type to the same data source. */
	public boolean isEqualByEvent(PortletRequestEvent other) {
		if (other == null) {
			return false;
		}
		if (portletType == null ? other.portletType != null : !portletType.equals(other.portletType)) {
			return false;
		}
		return sourceReference == null ? other.sourceReference == null : sourceReference.equals(other.sourceReference);
	}

	/** The event in words, for the log. */
	public String print() {
		StringBuilder builder = new StringBuilder();
		builder.append(portletName);
		if (portletRequest != null) {
			builder.append(" - ").append(portletRequest.getStringOfData());
		}
		if (getEventDescription() != null) {
			builder.append(" - ").append(getEventDescription());
		}
		return builder.toString();
	}

	@Override
	public String getSourceName() {
		return portletName;
	}

	@Override
	public ImageReference getSourceIcon() {
		return portletType == null ? null : portletType.getIcon();
	}
}
