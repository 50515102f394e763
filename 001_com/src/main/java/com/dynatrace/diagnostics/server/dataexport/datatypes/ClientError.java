/*
 * Base record for an exported client error. fillWithUserAction copies the visit id, application
 * and version, location, client details, tag and agent ids and tags from a user action, while the
 * error type and start time are set separately. ERROR_TYPE lists the JavaScript and mobile error
 * kinds a record can carry.
 */
package com.dynatrace.diagnostics.server.dataexport.datatypes;

import java.util.Map;

public class ClientError {
	public enum ERROR_TYPE {
		Javascript_Error, Javascript_Warning, Javascript_Info, Mobile_Error_Code, Mobile_Exception, Mobile_Crash, Mobile_Web_Request
	}
	/**
	 * This field must be set before getType is called, because getType calls toString on it and a
	 * null value throws NullPointerException.
	 */
	protected ERROR_TYPE type;
	private long visitId;
	private long startTime;
	private long tagId;
	private long agentId;
	private String visitTag;
	private Map<String, String> additionalTags;
	private String application;
	private String appVersion;
	private ClientLocation location;
	private ExportClientDetails clientDetails;

	/**
	 * Copies references, not contents: location, client details and the tag map stay the very
	 * objects held by ua. A later change through either record therefore shows in both.
	 */
	public void fillWithUserAction(ExportUserAction ua) {
		visitId = ua.getVisitId();
		application = ua.getApplication();
		appVersion = ua.getAppVersion();
		location = ua.getLocation();
		clientDetails = ua.getClientDetails();
		tagId = ua.getTagId();
		agentId = ua.getAgentId();
		visitTag = ua.getVisitTag();
		additionalTags = ua.getAdditionalTags();
	}
	
	/**
	 * The cast truncates toward zero, so 1234.9 becomes 1234, and NaN becomes 0.
	 */
	public void setStartTime(double startTime) {
		this.startTime = (long) startTime;
	}

	public final long getStartTime() {
		return startTime;
	}
	public final long getVisitId() {
		return visitId;
	}
	public final String getType() {
		return type.toString();
	}

	public final String getApplication() {
		return application;
	}

	public final String getAppVersion() {
		return appVersion;
	}

	public final ClientLocation getLocation() {
		return location;
	}

	public final ExportClientDetails getClientDetails() {
		return clientDetails;
	}

	public final long getTagId() {
		return tagId;
	}

	public final long getAgentId() {
		return agentId;
	}

	public final String getVisitTag() {
		return visitTag;
	}

	public final Map<String, String> getAdditionalTags() {
		return additionalTags;
	}

}
