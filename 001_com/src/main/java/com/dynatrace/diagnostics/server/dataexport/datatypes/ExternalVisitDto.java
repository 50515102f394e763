/*
 * Mutable holder for one visit: visitor and visit ids, start and end time, visit type, and lists
 * of geo, OS, browser and device info and of user actions. Each list starts empty, so a fresh
 * object never returns null from its list getters, but any list setter can replace a list with
 * null or with a list the caller keeps.
 */
package com.dynatrace.diagnostics.server.dataexport.datatypes;

import java.util.ArrayList;
import java.util.List;

public class ExternalVisitDto {

	private String visitorId;
	private String visitId;

	/**
	 * Boxed, so unset start and end times are null, not zero.
	 */
	private Long startTime;

	private Long endTime;

	private ExternalVisitType visitType;

	private List<ExternalGeoInfoDto> geoInfos = new ArrayList<>();
	private List<ExternalOsInfoDto> osInfos = new ArrayList<>();
	private List<ExternalBrowserInfoDto> browserInfos = new ArrayList<>();
	private List<ExternalDeviceInfoDto> deviceInfos = new ArrayList<>();
	private List<ExternalUserActionDto> userActions = new ArrayList<>();

	public String getVisitorId() {
		return visitorId;
	}

	public void setVisitorId(String visitorId) {
		this.visitorId = visitorId;
	}

	public String getVisitId() {
		return visitId;
	}

	public void setVisitId(String visitId) {
		this.visitId = visitId;
	}

	public Long getStartTime() {
		return startTime;
	}

	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}

	public Long getEndTime() {
		return endTime;
	}

	public void setEndTime(Long endTime) {
		this.endTime = endTime;
	}

	public ExternalVisitType getVisitType() {
		return visitType;
	}

	public void setVisitType(ExternalVisitType visitType) {
		this.visitType = visitType;
	}

	public List<ExternalGeoInfoDto> getGeoInfos() {
		// Returns the stored list itself, so adding to it changes this visit directly.
		return geoInfos;
	}

	/**
	 * Keeps the given reference, so later changes the caller makes to that list show up here.
	 */
	public void setGeoInfos(List<ExternalGeoInfoDto> geoInfos) {
		this.geoInfos = geoInfos;
	}

	public List<ExternalOsInfoDto> getOsInfos() {
		return osInfos;
	}

	public void setOsInfos(List<ExternalOsInfoDto> osInfos) {
		this.osInfos = osInfos;
	}

	public List<ExternalBrowserInfoDto> getBrowserInfos() {
		return browserInfos;
	}

	public void setBrowserInfos(List<ExternalBrowserInfoDto> browserInfos) {
		this.browserInfos = browserInfos;
	}

	public List<ExternalDeviceInfoDto> getDeviceInfos() {
		return deviceInfos;
	}

	public void setDeviceInfos(List<ExternalDeviceInfoDto> deviceInfos) {
		this.deviceInfos = deviceInfos;
	}

	public List<ExternalUserActionDto> getUserActions() {
		return userActions;
	}

	public void setUserActions(List<ExternalUserActionDto> userActions) {
		this.userActions = userActions;
	}

}
