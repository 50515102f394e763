/*
 * Holds the parameters of a request to store a session: the source reference, name, description,
 * labels, recording option, exec-path selector and two flags. Every value is set once in the
 * constructor and only read through getters, since there are no setters. No argument is checked,
 * so any of them may be null.
 */
package com.dynatrace.diagnostics.server.shared.util;

import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;

import java.util.Set;

public class StoreSessionRequestInfo {
	
	private DefaultExecPathSelector execPathSelector;
	private SessionReference sessionReference;
	private String sessionName;
	private String description;
	private ClientServerConstants.SessionRecordingOption sessionRecordingOption;
	/**
	 * These false initializers are always overwritten, because the constructor assigns both flags.
	 */
	private boolean deletionLock = false;
	private boolean appendTimestamp = false;
	/**
	 * The caller's set is stored and returned by reference, not copied, so later changes to it
	 * show through getLabels.
	 */
	private Set<String> labels;
	
	/**
	 * Argument order differs from field order: labels comes fourth and the exec-path selector
	 * sixth, so positional callers must follow this signature.
	 */
	public StoreSessionRequestInfo(	
			SessionReference sessionReference,
			String sessionName,
			String description,
			Set<String> labels,
			ClientServerConstants.SessionRecordingOption sessionRecordingOption,
			DefaultExecPathSelector execPathSelector,
			boolean deletionLock,
			boolean appendTimestamp) {
		
		this.sessionReference = sessionReference;
		this.sessionName = sessionName;
		this.description = description;
		this.sessionRecordingOption = sessionRecordingOption;
		this.execPathSelector = execPathSelector;
		this.deletionLock = deletionLock;
		this.appendTimestamp = appendTimestamp;
		this.labels = labels;
	}

	public DefaultExecPathSelector getExecPathSelector() {
		return execPathSelector;
	}
	public SessionReference getSessionReference() {
		return sessionReference;
	}
	public String getDescription() {
		return description;
	}
	public ClientServerConstants.SessionRecordingOption getSessionRecordingOption() {
		return sessionRecordingOption;
	}
	public String getSessionName() {
		return sessionName;
	}
	public boolean isDeletionLock() {
		return deletionLock;
	}
	public boolean isAppendTimestamp() {
		return appendTimestamp;
	}
	
	public Set<String> getLabels() {
		return labels;
	}
}
