/*
 * Flat export record for one user action. It holds visit, tag and agent ids, start and end time,
 * naming and group data, apdex and failure data, response time with its network, server and party
 * contributions, application, location, client details, page views, resource and navigation
 * timing, metadata and business transaction data. Most members only store and return values or
 * references as given. The two action-specific maps are the exception: they start empty and grow
 * through setAdkValue and setAdkString, which append to a per-name list instead of replacing it.
 * ClientError.fillWithUserAction reads the ids, tags, application, location and client details
 * from this object.
 */
package com.dynatrace.diagnostics.server.dataexport.datatypes;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ExportUserAction {
	private long visitId;
	private long tagId;
	private long agentId;
	
	/**
	 * Start and end are stored separately. Nothing checks that end is not before start.
	 */
	private long startTime;
	private long endTime;
	
	/**
	 * This tag and the additional tags map are shared with ClientError records through
	 * fillWithUserAction, so the map is passed on by reference.
	 */
	private String visitTag;
	private Map<String, String> additionalTags;

	private String name;
	private String prettyName;
	private String type;
	private String actionGroup;
	private int actionGroupPerformanceBaseline;

	private float apdex;
	private String userExperience;
	/**
	 * Stored as an int that is 1 or 0, not as a boolean. setFailed does the conversion and
	 * getIsFailed returns the int.
	 */
	private int isFailed;
	/**
	 * Stays null until setFailingReasons is called, and keeps the caller's list by reference.
	 */
	private List<String> failingReasons;

	/**
	 * The contribution fields are set one by one. Nothing checks that they add up to the response
	 * time.
	 */
	private float responseTime;
	private float networkContributionTime;
	private float serverContributionTime;
	private float thirdPartyContribution;
	private float cdnContribution;
	private float firstPartyContribution;
	
	private String application;
	private String appVersion;
	private ClientLocation location;
	private ExportClientDetails clientDetails;
	private String xhrUrl;
	private int clientErrors;
	private int serverErrors;
	private int perceivedRenderTime;
	private String perceivedRenderTimeSlowestImageSrc;
	/**
	 * Declared with the base page-view type, so either a browser source page or a target page, or
	 * another subtype, can be stored in either slot.
	 */
	private UserActionPageView source;
	private UserActionPageView target;
	private ResourceSummary resourceSummary;
	private NavTiming navTiming;
	private long onLoad;
	private long domready;
	private Map<String, String> metaData;
	/**
	 * Both maps are created with the object, so their getters never return null. Each name maps to
	 * a LinkedList that holds every value added under that name, in insertion order.
	 */
	private Map<String, List<String>> adkStrings = new HashMap<String, List<String>>();
	private Map<String, List<Float>> adkValues = new HashMap<String, List<Float>>();
	/**
	 * Unlike the two maps above, this one stays null until setBusinessTransactions is called.
	 */
	private Map<String, BusinessTransactionData> businessTransactions;
	
	public final long getVisitId() {
		return visitId;
	}
	public final void setVisitId(long visitId) {
		this.visitId = visitId;
	}
	public final long getTagId() {
		return tagId;
	}
	public final void setTagId(long tagId) {
		this.tagId = tagId;
	}
	public final long getAgentId() {
		return agentId;
	}
	public final void setAgentId(long agentId) {
		this.agentId = agentId;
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
	public final String getName() {
		return name;
	}
	public final void setName(String name) {
		this.name = name;
	}
	public final String getPrettyName() {
		return prettyName;
	}
	public final void setPrettyName(String prettyName) {
		this.prettyName = prettyName;
	}
	public final String getType() {
		return type;
	}
	public final void setType(String type) {
		this.type = type;
	}
	public final String getActionGroup() {
		return actionGroup;
	}
	public final void setActionGroup(String actionGroup) {
		this.actionGroup = actionGroup;
	}
	public final int getActionGroupPerformanceBaseline() {
		return actionGroupPerformanceBaseline;
	}
	public final void setActionGroupPerformanceBaseline(int actionGroupPerformanceBaseline) {
		this.actionGroupPerformanceBaseline = actionGroupPerformanceBaseline;
	}
	public final float getApdex() {
		return apdex;
	}
	public final void setApdex(float apdex) {
		this.apdex = apdex;
	}
	public final String getUserExperience() {
		return userExperience;
	}
	public final void setUserExperience(String userExperience) {
		this.userExperience = userExperience;
	}
	public final int getIsFailed() {
		return isFailed;
	}
	/**
	 * For example, setFailed(true) makes getIsFailed() return 1, and setFailed(false) makes it
	 * return 0.
	 */
	public final void setFailed(boolean isFailed) {
		this.isFailed = isFailed ? 1 : 0;
	}
	public final float getResponseTime() {
		return responseTime;
	}
	public final void setResponseTime(float responseTime) {
		this.responseTime = responseTime;
	}
	public final float getNetworkContributionTime() {
		return networkContributionTime;
	}
	public final void setNetworkContributionTime(float networkContributionTime) {
		this.networkContributionTime = networkContributionTime;
	}
	public final float getServerContributionTime() {
		return serverContributionTime;
	}
	public final void setServerContributionTime(float serverContributionTime) {
		this.serverContributionTime = serverContributionTime;
	}
	public final float getThirdPartyContribution() {
		return thirdPartyContribution;
	}
	public final void setThirdPartyContribution(float thirdPartyContribution) {
		this.thirdPartyContribution = thirdPartyContribution;
	}
	public final float getCdnContribution() {
		return cdnContribution;
	}
	public final void setCdnContribution(float cdnContribution) {
		this.cdnContribution = cdnContribution;
	}
	public final float getFirstPartyContribution() {
		return firstPartyContribution;
	}
	public final void setFirstPartyContribution(float firstPartyContribution) {
		this.firstPartyContribution = firstPartyContribution;
	}
	public final int getClientErrors() {
		return clientErrors;
	}
	public final void setClientErrors(int clientErrors) {
		this.clientErrors = clientErrors;
	}
	public final int getServerErrors() {
		return serverErrors;
	}
	public final void setServerErrors(int serverErrors) {
		this.serverErrors = serverErrors;
	}
	public final UserActionPageView getSource() {
		return source;
	}
	public final void setSource(UserActionPageView source) {
		this.source = source;
	}
	public final UserActionPageView getTarget() {
		return target;
	}
	public final void setTarget(UserActionPageView target) {
		this.target = target;
	}
	public final ResourceSummary getResourceSummary() {
		return resourceSummary;
	}
	public final void setResourceSummary(ResourceSummary resourceSummary) {
		this.resourceSummary = resourceSummary;
	}
	public final NavTiming getNavTiming() {
		return navTiming;
	}
	public final void setNavTiming(NavTiming navTiming) {
		this.navTiming = navTiming;
	}
	public final long getOnLoad() {
		return onLoad;
	}
	public final void setOnLoad(long onLoad) {
		this.onLoad = onLoad;
	}
	public final long getDomready() {
		return domready;
	}
	public final void setDomready(long domready) {
		this.domready = domready;
	}
	public final Map<String, String> getMetaData() {
		return metaData;
	}
	public final void setMetaData(Map<String, String> metaData) {
		this.metaData = metaData;
	}
	/**
	 * Returns the live map, so changes made through the result change this record.
	 */
	public final Map<String, List<Float>> getAdkValues() {
		return adkValues;
	}
	public final Map<String, List<String>> getAdkStrings() {
		return adkStrings;
	}
	/**
	 * A null name is ignored. The first value for a name creates its list, and later values are
	 * appended, duplicates included. For example, calling with ("x", 1.5f) and then ("x", 2f)
	 * leaves x mapped to [1.5, 2.0].
	 */
	public final void setAdkValue(String adkName, float adkValue) {
		if (adkName == null) return;
		List<Float> list = adkValues.get(adkName);
		if (list == null) {
			list = new LinkedList<Float>();
			adkValues.put(adkName, list);
		}
		list.add(adkValue);
	}
	/**
	 * Follows the same append rule as setAdkValue. Only a null name is dropped; a null string
	 * value is still appended to the list.
	 */
	public final void setAdkString(String adkName, String adkString) {
		if (adkName == null) return;
		List<String> list = adkStrings.get(adkName);
		if (list == null) {
			list = new LinkedList<String>();
			adkStrings.put(adkName, list);
		}
		list.add(adkString);
	}
	public final Map<String, BusinessTransactionData> getBusinessTransactions() {
		return businessTransactions;
	}
	/**
	 * Stores the caller's map itself, not a copy.
	 */
	public final void setBusinessTransactions(Map<String, BusinessTransactionData> businessTransactions) {
		this.businessTransactions = businessTransactions;
	}
	public final int getPerceivedRenderTime() {
		return perceivedRenderTime;
	}
	public final void setPerceivedRenderTime(int perceivedRenderTime) {
		this.perceivedRenderTime = perceivedRenderTime;
	}
	public final String getPerceivedRenderTimeSlowestImageSrc() {
		return perceivedRenderTimeSlowestImageSrc;
	}
	public final void setPerceivedRenderTimeSlowestImageSrc(String perceivedRenderTimeSlowestImageSrc) {
		this.perceivedRenderTimeSlowestImageSrc = perceivedRenderTimeSlowestImageSrc;
	}
	public final String getXhrUrl() {
		return xhrUrl;
	}
	public final void setXhrUrl(String xhrUrl) {
		this.xhrUrl = xhrUrl;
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
	public final ClientLocation getLocation() {
		return location;
	}
	public final void setLocation(ClientLocation location) {
		this.location = location;
	}
	public final ExportClientDetails getClientDetails() {
		return clientDetails;
	}
	public final void setClientDetails(ExportClientDetails clientDetails) {
		this.clientDetails = clientDetails;
	}
	public final List<String> getFailingReasons() {
		return failingReasons;
	}
	public final void setFailingReasons(List<String> failingReasons) {
		this.failingReasons = failingReasons;
	}
}
