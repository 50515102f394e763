/*
 * Flat export record for one visit, extended by the browser and mobile variants. It holds the
 * visit id and times, application and tags, user experience index, rating and reason, connection
 * type and bandwidth, conversion, bounce and crash flags, page view and action counts, landing and
 * exit pages, client type and details, IP address, location, conversion sources and business
 * transactions. The three flags are kept as int 0 or 1 and set from booleans. Every other member
 * stores and returns values or references as given.
 */
package com.dynatrace.diagnostics.server.dataexport.datatypes;

import java.util.List;
import java.util.Map;

public class ExportVisit {
	private long visitId;
	private long startTime;
	private long endTime;
	/**
	 * Duration is set on its own and is not derived from start and end. A caller that changes one
	 * of the three must keep the others consistent.
	 */
	private long duration;
	private String application;
	private String appVersion;
	private String visitTag;
	private Map<String, String> additionalTags;
	/**
	 * A double here, whereas ExportUserAction keeps its apdex as a float.
	 */
	private double userExperienceIndex;
	private String userExperience;
	private String userExperienceReason;
	private String connectionType;
	private long bandwidth;
	/**
	 * Each flag is 0 or 1. setConverted, setBounced and setCrashed set it from a boolean, and the
	 * matching getIsConverted, getIsBounced and getIsCrashed return the int.
	 */
	private int isConverted;
	private int isBounced;
	private int isCrashed;
	private int pageViews;
	private int userActions;
	private int failedActions;
	/**
	 * Typed as the base page view, so either browser page subtype, or another one, can serve as
	 * the landing or exit page.
	 */
	private UserActionPageView landingPage;
	private UserActionPageView exitPage;
	/**
	 * Client type and client details are set separately. Nothing here checks that a browser type
	 * is paired with browser client details.
	 */
	private ClientType clientType;
	private ExportClientDetails clientDetails;
	private String ipAddress;
	private ClientLocation location;
	/**
	 * Stays null until setConvertedBy is called, and keeps the caller's list by reference.
	 */
	private List<String> convertedBy;
	private Map<String, BusinessTransactionData> businessTransactions;

	public final long getVisitId() {
		return visitId;
	}
	public final void setVisitId(long visitId) {
		this.visitId = visitId;
	}
	public final long getStartTime() {
		return startTime;
	}
	public final void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public final long getEndTime() {
		return endTime;
	}
	public final void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	public final String getApplication() {
		return application;
	}
	public final void setApplication(String application) {
		this.application = application;
	}
	public final String getAppVersion() {
		return appVersion;
	}
	public final void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
	public final String getVisitTag() {
		return visitTag;
	}
	public final void setVisitTag(String visitTag) {
		this.visitTag = visitTag;
	}
	public final Map<String, String> getAdditionalTags() {
		return additionalTags;
	}
	public final void setAdditionalTags(Map<String, String> additionalTags) {
		this.additionalTags = additionalTags;
	}
	public final String getUserExperience() {
		return userExperience;
	}
	public final void setUserExperience(String userExperience) {
		this.userExperience = userExperience;
	}
	public final String getUserExperienceReason() {
		return userExperienceReason;
	}
	public final void setUserExperienceReason(String userExperienceReason) {
		this.userExperienceReason = userExperienceReason;
	}
	public final String getConnectionType() {
		return connectionType;
	}
	public final void setConnectionType(String connectionType) {
		this.connectionType = connectionType;
	}
	public final long getBandwidth() {
		return bandwidth;
	}
	public final void setBandwidth(long bandwidth) {
		this.bandwidth = bandwidth;
	}
	public final ClientType getClientType() {
		return clientType;
	}
	public final void setClientType(ClientType clientType) {
		this.clientType = clientType;
	}
	public final ExportClientDetails getClientDetails() {
		return clientDetails;
	}
	public final void setClientDetails(ExportClientDetails clientDetails) {
		this.clientDetails = clientDetails;
	}
	public final ClientLocation getLocation() {
		return location;
	}
	public final void setLocation(ClientLocation location) {
		this.location = location;
	}
	public final List<String> getConvertedBy() {
		return convertedBy;
	}
	public final void setConvertedBy(List<String> convertedBy) {
		this.convertedBy = convertedBy;
	}
	/**
	 * Returns and stores the map by reference, so the same business transaction objects can be
	 * shared with user action records.
	 */
	public final Map<String, BusinessTransactionData> getBusinessTransactions() {
		return businessTransactions;
	}
	public final void setBusinessTransactions(Map<String, BusinessTransactionData> businessTransactions) {
		this.businessTransactions = businessTransactions;
	}
	public final double getUserExperienceIndex() {
		return userExperienceIndex;
	}
	public final void setUserExperienceIndex(double userExperienceIndex) {
		this.userExperienceIndex = userExperienceIndex;
	}
	public final int getIsConverted() {
		return isConverted;
	}
	/**
	 * For example, setConverted(true) makes getIsConverted() return 1, and setConverted(false)
	 * makes it return 0.
	 */
	public final void setConverted(boolean isConverted) {
		this.isConverted = isConverted ? 1 : 0;
	}
	public final int getIsBounced() {
		return isBounced;
	}
	public final void setBounced(boolean isBounced) {
		this.isBounced = isBounced ? 1 : 0;
	}
	public final int getIsCrashed() {
		return isCrashed;
	}
	public final void setCrashed(boolean isCrashed) {
		this.isCrashed = isCrashed ? 1 : 0;
	}
	public final int getPageViews() {
		return pageViews;
	}
	public final void setPageViews(int pageViews) {
		this.pageViews = pageViews;
	}
	public final int getUserActions() {
		return userActions;
	}
	public final void setUserActions(int userActions) {
		this.userActions = userActions;
	}
	public final int getFailedActions() {
		return failedActions;
	}
	public final void setFailedActions(int failedActions) {
		this.failedActions = failedActions;
	}
	public final UserActionPageView getLandingPage() {
		return landingPage;
	}
	public final void setLandingPage(UserActionPageView landingPage) {
		this.landingPage = landingPage;
	}
	public final UserActionPageView getExitPage() {
		return exitPage;
	}
	public final void setExitPage(UserActionPageView exitPage) {
		this.exitPage = exitPage;
	}
	public final String getIpAddress() {
		return ipAddress;
	}
	public final void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}
	public final long getDuration() {
		return duration;
	}
	public final void setDuration(long duration) {
		this.duration = duration;
	}
}
