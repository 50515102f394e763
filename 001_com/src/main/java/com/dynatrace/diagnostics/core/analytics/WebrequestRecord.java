/*
 * Collects one group of web requests: the grouping fields, request details kept as maps, and six
 * StatCounters that update feeds once per request. Which counters exist depends on the
 * constructor. The no-argument one creates none, the (side, grouping) one creates all six, and the
 * protected one takes five from the caller, makes only the response time counter itself and leaves
 * grouping null. createObjectKey builds the map key an analyzer finds a group under, and compareTo
 * ranks groups by summed total time.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.analytics.WebrequestAnalyzerParameters.GroupingType;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.util.serializer.Confidential;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.io.Serializable;
import java.util.Map;

/**
 * One web request group as the web request analyzer builds it: the fields of the chosen grouping
 * (URI, query, servlet, application, agent group), the communication side (0 server, 1 client,
 * 2 client and server), the data of the first request and counters of times and sizes.
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class WebrequestRecord extends ErrorAwareBaseRecord implements Serializable {

	/**
	 * Java serialization compares this value when reading; changing it makes instances written
	 * before the change unreadable.
	 */
	private static final long serialVersionUID = 1L;

	@Confidential
	private String uri;
	@Confidential
	private String queryString;
	private String httpTag;
	private String servletName;
	private String applicationId;
	private String application;
	private String agentGroup;
	/**
	 * -1 marks an unknown side until a constructor or setCommunicationSide sets it;
	 * getCommunicationSideName maps it to the unknown label.
	 */
	private byte communicationSide = -1;
	private GroupingType grouping;

	private StatCounter totalTimeCounter;
	private StatCounter execTimeCounter;
	private StatCounter cpuTotalTimeCounter;
	private StatCounter requestByteCounter;
	private StatCounter responseByteCounter;
	private StatCounter webRequestRespTimeCounter;

	@Confidential
	private Map<String, String[]> requestHeaders;
	@Confidential
	private Map<String, String[]> responseHeaders;
	@Confidential
	private Map<String, String[]> parameters;
	@Confidential
	private Map<String, String> requestAttributes;
	@Confidential
	private Map<String, String> sessionAttributes;

	public WebrequestRecord() {
	}

	public WebrequestRecord(byte communicationSide, GroupingType grouping) {
		this.communicationSide = communicationSide;
		this.grouping = grouping;
		this.totalTimeCounter = new StatCounter();
		this.execTimeCounter = new StatCounter();
		this.cpuTotalTimeCounter = new StatCounter();
		this.requestByteCounter = new StatCounter();
		this.responseByteCounter = new StatCounter();
		this.webRequestRespTimeCounter = new StatCounter();
	}

	/**
	 * The counters passed in are stored, not copied, so the caller and this record share them;
	 * webRequestRespTimeCounter is always new, and grouping stays null.
	 */
	protected WebrequestRecord(String uri, String queryString, String httpTag, String servletName, String applicationId,
			String application, String agentGroup, byte communicationSide, StatCounter totalTimeCounter,
			StatCounter execTimeCounter, StatCounter cpuTotalTimeCounter, StatCounter requestByteCounter,
			StatCounter responseByteCounter) {
		this.uri = uri;
		this.queryString = queryString;
		this.httpTag = httpTag;
		this.servletName = servletName;
		this.applicationId = applicationId;
		this.application = application;
		this.agentGroup = agentGroup;
		this.communicationSide = communicationSide;
		this.totalTimeCounter = totalTimeCounter;
		this.execTimeCounter = execTimeCounter;
		this.cpuTotalTimeCounter = cpuTotalTimeCounter;
		this.requestByteCounter = requestByteCounter;
		this.responseByteCounter = responseByteCounter;
		this.webRequestRespTimeCounter = new StatCounter();
	}

	/**
	 * The key the analyzer groups requests by.
	 */
	public static GenericKeyProvider.GenericKey createObjectKey(String uri, String queryString, String servletName,
			String application, String applicationId, String agentGroup, byte communicationSide, GroupingType grouping) {
		// Builds a new key on each call, in the fixed order uri, query, servlet, application,
		// application id, agent group, side, grouping; the side is boxed so the key compares it by
		// value. Two keys match only if every part is equal in that order. httpTag is not a part,
		// so requests that differ only in it share one group.
		return new GenericKeyProvider.GenericKey().with(uri, queryString, servletName, application, applicationId, agentGroup,
				Byte.valueOf(communicationSide), grouping);
	}

	public static String getCommunicationSideName(byte communicationSide) {
		// Example: 2 gives the client and server label, while -1 (the field's default) or any
		// value above 2 falls to the unknown label.
		switch (communicationSide) {
			case 0:
				return Messages.WebrequestRecord_SHORT_SERVER;
			case 1:
				return Messages.WebrequestRecord_SHORT_CLIENT;
			case 2:
				return Messages.WebrequestRecord_SHORT_CLIENT_SERVER;
			default:
				return Messages.WebrequestRecord_UNKNOWN;
		}
	}

	/**
	 * Adds one request; negative sizes (unknown) are not counted.
	 */
	public void update(double totalTime, double execTime, double cpuTime, double requestSize, double responseSize,
			double webRequestResponseTime) {
		// Each value goes to its own counter. All six counters must exist; after the no-argument
		// constructor the setters must supply them first, or a NullPointerException is thrown.
		totalTimeCounter.add(totalTime);
		execTimeCounter.add(execTime);
		cpuTotalTimeCounter.add(cpuTime);
		requestByteCounter.add(requestSize);
		responseByteCounter.add(responseSize);
		webRequestRespTimeCounter.add(webRequestResponseTime);
	}

	@Override
	public int compareTo(Record other) {
		// Ranks by summed total time, lowest first, reading the sum field of both counters
		// directly; other must be a WebrequestRecord.
		return Double.compare(totalTimeCounter.sum, ((WebrequestRecord) other).totalTimeCounter.sum);
	}

	@Override
	public RecordType getRecordType() {
		return RecordType.WebrequestRecord;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getQueryString() {
		return queryString;
	}

	public void setQueryString(String queryString) {
		this.queryString = queryString;
	}

	public String getHttpTag() {
		return httpTag;
	}

	public void setHttpTag(String httpTag) {
		this.httpTag = httpTag;
	}

	public String getServletName() {
		return servletName;
	}

	public void setServletName(String servletName) {
		this.servletName = servletName;
	}

	public String getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	public String getApplication() {
		return application;
	}

	public void setApplication(String application) {
		this.application = application;
	}

	public String getAgentGroup() {
		return agentGroup;
	}

	public void setAgentGroup(String agentGroup) {
		this.agentGroup = agentGroup;
	}

	public byte getCommunicationSide() {
		return communicationSide;
	}

	/**
	 * Changing the side or grouping here does not alter a key already built by createObjectKey,
	 * since that key holds its own copy of the values.
	 */
	public void setCommunicationSide(byte communicationSide) {
		this.communicationSide = communicationSide;
	}

	public GroupingType getGrouping() {
		return grouping;
	}

	public void setGrouping(GroupingType grouping) {
		this.grouping = grouping;
	}

	public StatCounter getTotalTimeCounter() {
		return totalTimeCounter;
	}

	public void setTotalTimeCounter(StatCounter totalTimeCounter) {
		this.totalTimeCounter = totalTimeCounter;
	}

	public StatCounter getExecTimeCounter() {
		return execTimeCounter;
	}

	public void setExecTimeCounter(StatCounter execTimeCounter) {
		this.execTimeCounter = execTimeCounter;
	}

	public StatCounter getCpuTotalTimeCounter() {
		return cpuTotalTimeCounter;
	}

	public void setCpuTotalTimeCounter(StatCounter cpuTotalTimeCounter) {
		this.cpuTotalTimeCounter = cpuTotalTimeCounter;
	}

	public StatCounter getRequestByteCounter() {
		return requestByteCounter;
	}

	public void setRequestByteCounter(StatCounter requestByteCounter) {
		this.requestByteCounter = requestByteCounter;
	}

	public StatCounter getResponseByteCounter() {
		return responseByteCounter;
	}

	public void setResponseByteCounter(StatCounter responseByteCounter) {
		this.responseByteCounter = responseByteCounter;
	}

	/**
	 * Bytes the server sent back (the response bytes), named as the server side sees them.
	 */
	public StatCounter getSentCounter() {
		// Returns the same object as getResponseByteCounter, so changes show through both getters.
		return responseByteCounter;
	}

	/**
	 * Bytes the server received (the request bytes).
	 */
	public StatCounter getReceivedCounter() {
		// Same object as getRequestByteCounter.
		return requestByteCounter;
	}

	public StatCounter getWebRequestRespTimeCounter() {
		return webRequestRespTimeCounter;
	}

	public void setWebRequestRespTimeCounter(StatCounter webRequestRespTimeCounter) {
		this.webRequestRespTimeCounter = webRequestRespTimeCounter;
	}

	public Map<String, String[]> getRequestHeaders() {
		return requestHeaders;
	}

	/**
	 * The header, parameter and attribute maps are stored and returned as given, not copied.
	 */
	public void setRequestHeaders(Map<String, String[]> requestHeaders) {
		this.requestHeaders = requestHeaders;
	}

	public Map<String, String[]> getResponseHeaders() {
		return responseHeaders;
	}

	public void setResponseHeaders(Map<String, String[]> responseHeaders) {
		this.responseHeaders = responseHeaders;
	}

	public Map<String, String[]> getParameters() {
		return parameters;
	}

	public void setParameters(Map<String, String[]> parameters) {
		this.parameters = parameters;
	}

	public Map<String, String> getRequestAttributes() {
		return requestAttributes;
	}

	public void setRequestAttributes(Map<String, String> requestAttributes) {
		this.requestAttributes = requestAttributes;
	}

	public Map<String, String> getSessionAttributes() {
		return sessionAttributes;
	}

	public void setSessionAttributes(Map<String, String> sessionAttributes) {
		this.sessionAttributes = sessionAttributes;
	}
}
