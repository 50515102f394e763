package com.dynatrace.diagnostics.sdk.dashboard;

import com.dynatrace.diagnostics.portlets.text.ImageDataConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * What the server tells of one stored dashboard without its configuration: besides name,
 * description and group, who made and last changed it and when, the sessions it refers to, and
 * its icon.
 */
public class DashboardPartInfo extends AbstractDashboardPartInfo {

	private String authorName;
	private String modifiedByName;
	private Date createdDate;
	private Date modifiedDate;
	private final List<SessionIdentificationInfo> sessionIdentificationInfos = new ArrayList<SessionIdentificationInfo>();
	private ImageDataConfig dashboardIcon;

	public String getAuthorName() {
		return authorName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public String getModifiedByName() {
		return modifiedByName;
	}

	public void setModifiedByName(String modifiedByName) {
		this.modifiedByName = modifiedByName;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public Date getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(Date modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	public List<SessionIdentificationInfo> getSessionIdentificationInfos() {
		return sessionIdentificationInfos;
	}

	public void addSessionIdentificationInfo(SessionIdentificationInfo sessionIdentificationInfo) {
		sessionIdentificationInfos.add(sessionIdentificationInfo);
	}

	/** The dashboard's own icon image; null for none. */
	public ImageDataConfig getDashboardIcon() {
		return dashboardIcon;
	}

	public void setDashboardIcon(ImageDataConfig dashboardIcon) {
		this.dashboardIcon = dashboardIcon;
	}
}
