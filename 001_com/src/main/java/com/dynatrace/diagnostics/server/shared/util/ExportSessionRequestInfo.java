/*
 * Carries the parameters of a session export request: the sessions to export, an export name, the
 * exec path selector, a session name and description, and the available disk space. Values are set
 * once in the constructor and only read back through getters. The session collection is kept by
 * reference, so later changes by the caller stay visible here.
 */
package com.dynatrace.diagnostics.server.shared.util;

import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;

import java.util.Collection;

public class ExportSessionRequestInfo {

	private DefaultExecPathSelector execPathSelector;

	private Collection<SessionReference> sessionReference;

	private String name;

	private String sessionName;

	private String sessionDescription;

	private long availableDiskspace;


	public ExportSessionRequestInfo(Collection<SessionReference> sessionReference, String name, DefaultExecPathSelector pathSelector, String sessionName, String sessionDescription, long availableDiskspace) {
		super();
		this.sessionReference = sessionReference;
		this.name = name;
		this.execPathSelector = pathSelector;
		this.sessionName = sessionName;
		this.sessionDescription = sessionDescription;
		this.availableDiskspace = availableDiskspace;
	}

	public DefaultExecPathSelector getExecPathSelector() {
		return execPathSelector;
	}

	public Collection<SessionReference> getSessionReference() {
		return sessionReference;
	}

	public String getName() {
		return name;
	}

	public String getSessionName() {
		return sessionName;
	}

	public String getSessionDescription() {
		return sessionDescription;
	}

	public long getAvailableDiskspace() {
		return availableDiskspace;
	}

}
