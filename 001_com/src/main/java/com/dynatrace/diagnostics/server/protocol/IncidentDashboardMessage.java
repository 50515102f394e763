/*
 * Carries the outcome of a dashboard lookup for an incident: a MessageType status, the dashboard
 * config when one was found, and a name. The constructor copies the name from the config, or
 * stores null without one. getDashboardDisplayName prefers the current config's name and falls
 * back to the stored name.
 */
package com.dynatrace.diagnostics.server.protocol;

import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;

public class IncidentDashboardMessage {
	
	private DashboardConfig dashboardConfig;
	private MessageType messageType;
	private String dashboardName;
	
	public static enum MessageType {
		
		OK,
		IncidentNotFound,
		SystemProfileNotFound,
		StoredSessionNotFound,
		OfflineSessionNotFound,
		DashboardNotFound,
		ServerSideError,
		NoReadDashboardPermission;
	}

	public String getDashboardName() {
		return dashboardName;
	}

	public void setDashboardName(String dashboardName) {
		this.dashboardName = dashboardName;
	}

	public String getDashboardDisplayName() {
		if(dashboardConfig == null){
			return dashboardName;
		}else{
			return dashboardConfig.getName();
		}
	}

	public IncidentDashboardMessage(DashboardConfig dashboardConfig, MessageType messageType) {
		this.dashboardConfig = dashboardConfig;
		if(dashboardConfig != null) {
			this.dashboardName = dashboardConfig.getName();
		} else {
			this.dashboardName = null;
		}
		
		this.messageType = messageType;
	}

	public DashboardConfig getDashboardConfig() {
		return dashboardConfig;
	}

	/**
	 * dashboardName is not refreshed here, so afterwards getDashboardName and
	 * getDashboardDisplayName can differ.
	 */
	public void setDashboardConfig(DashboardConfig dashboardConfig) {
		this.dashboardConfig = dashboardConfig;
	}

	public MessageType getMessageType() {
		return messageType;
	}

	public void setMessageType(MessageType messageType) {
		this.messageType = messageType;
	}
	
}
