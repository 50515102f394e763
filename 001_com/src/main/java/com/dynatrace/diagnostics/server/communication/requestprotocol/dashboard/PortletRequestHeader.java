package com.dynatrace.diagnostics.server.communication.requestprotocol.dashboard;

import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;

/**
 * Wrapper object containing the data that was read for the request header of a portlet request.
 *
 */
public class PortletRequestHeader {

	/** the id of the portlet type */
	private final String portletTypeId;
	
	/** the portlet type object */
	private final PortletTypeInterface portletType;
	
	/** whether or not this request is a session-based-request */
	private final boolean sessionBasedRequest;
	
	/** the type of the session that this request refers to */
	private final SessionType sessionType;
	
	/** the unique identifier of the session that this request refers to */
	private final String sessionIdentifier;
	
	/** a bitmask of flags that may be set for the request */
	private final int requestFlags;
	
	/**
	 * Constructor for the request header wrapper object
	 * 
	 * @param portletTypeId the type id of the portlet type
	 * @param portletType the instance of the actual portlet type
	 * @param sessionBasedRequest whether or not this request is a session-based-request
	 * @param sessionType the type of the session that this request refers to
	 * @param sessionIdentifier the unique identifier of the session that this request refers to
	 * @param requestFlags a bitmask of flags that may be set for the request
	 */
	public PortletRequestHeader(String portletTypeId, PortletTypeInterface portletType, boolean sessionBasedRequest,
		SessionType sessionType, String sessionIdentifier, int requestFlags) {
		// Built by PortletRequestProtocol.readRequestHeader. portletType is null when the id is
		// not in the registry; sessionType and sessionIdentifier are null unless
		// sessionBasedRequest is true.
		super();
		this.portletTypeId = portletTypeId;
		this.portletType = portletType;
		this.sessionBasedRequest = sessionBasedRequest;
		this.sessionType = sessionType;
		this.sessionIdentifier = sessionIdentifier;
		this.requestFlags = requestFlags;
	}

	public String getPortletTypeId() {
		return portletTypeId;
	}

	public PortletTypeInterface getPortletType() {
		return portletType;
	}

	public boolean isSessionBasedRequest() {
		return sessionBasedRequest;
	}

	public SessionType getSessionType() {
		return sessionType;
	}

	public String getSessionIdentifier() {
		return sessionIdentifier;
	}

	/**
	 * The raw bitmask as read from the stream, from DataIOUtil.createIntBitmask on the writing
	 * side.
	 */
	public int getRequestFlags() {
		return requestFlags;
	}

}
