package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.types.purepath.nodeattachment.AttachmentType;
import com.dynatrace.diagnostics.core.datacenter.ExecPath;
import com.dynatrace.diagnostics.core.datacenter.ExecPathNode;
import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.global.UEMConfig;
import com.dynatrace.diagnostics.sdk.uem.DtHeaderTag;
import com.dynatrace.diagnostics.util.modern.FlagUtils;
import com.dynatrace.diagnostics.util.serializer.Confidential;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Abstract attachment for one web request. Headers and parameters are held as flat key/value
 * String arrays. The flags byte and the parse caches are excluded from serialization, so a
 * deserialized copy has every flag clear and recomputes its caches.
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public abstract class WebRequestNodeAttachment
				extends HTTPCommunicationNodeAttachment {

	public static final AttachmentType<WebRequestNodeAttachment> TYPE = AttachmentType.anyOf(16, 17);

	private static final long			serialVersionUID			= -1771274647987000494L;

	private static final String			FW_TAG_PREFIX				= "FW";

	/**
	 * bit in {@link #flags} set iff this request is empty
	 */
	private static final byte			EMPTY_FLAG_BIT				= 0;

	/**
	 * bit in {@link #flags} set iff this request is an entry point
	 */
	private static final byte			ENTRY_POINT_FLAG_BIT		= 1;

	/**
	 * {@link #flags} bit set iff {@link #cachedReferer} was computed from the request headers
	 */
	private static final byte			REFERRER_CACHED_FLAG_BIT	= 2;

	/**
	 * bit set of the empty, entry point and referrer cached flags
	 */
	@ExcludeFromSerializer("ANY")
	private byte						flags						= EMPTY_FLAG_BIT;

	/**
	 * Client IP address
	 */
	@Confidential(Confidential.Kind.String)
	private String						clientIP;

	/**
	 * The value of the HTTPTag that was parsed from the HTTPHeader (the prefix FW marks web pages tagged by FW)
	 */
	private String						httpTag;

	/**
	 * Servlet name, if present
	 */
	private String						servletName;

	/**
	 * The application id (used for application autodetection)
	 */
	private String						applicationId;

	/**
	 * The host name of the page (used for application autodetection)
	 */
	private String						hostname;

	/**
	 * -1 marks a size as unknown. The size totals and hasCapturedTransferredBytes compare against
	 * exactly -1.
	 */
	private int							requestHeaderSize			= -1;
	private int							requestBodySize				= -1;
	private int							responseHeaderSize			= -1;
	private int							responseBodySize			= -1;

	/**
	 * {@link StringArrayMap}ped keys and values of header fields of a request
	 */
	@Confidential
	private String[]					requestHeadersArray;

	/**
	 * {@link StringArrayMap}ped keys and values of header fields of a response
	 */
	@Confidential
	private String[]					responseHeadersArray;

	/**
	 * {@link StringArrayMap}ped keys and values of the request parameters
	 */
	@Confidential
	private String[]					requestParametersArray;

	/**
	 * Higher-layer protocol session attributes for the session of the request (e.g., HTTP session)
	 */
	@Confidential(Confidential.Kind.Map)
	private Map<String, String>			sessionAttributes;

	/**
	 * The fields parsed from the HTTPTag
	 */
	@ExcludeFromSerializer("ANY")
	private String[]					taggingInfo;

	/**
	 * The cached value of the "Referer" request header
	 */
	@ExcludeFromSerializer("ANY")
	private String						cachedReferer;

	/**
	 * @return the httpTag
	 */
	public String getHttpTag() {
		return httpTag;
	}

	/**
	 * @param httpTag the httpTag to set
	 */
	public void setHttpTag(String httpTag) {
		this.httpTag = httpTag;
	}

	public String getServletName() {
		return servletName;
	}

	/**
	 * Set Servlet name.
	 * 
	 * @param servletName
	 *            The Servlet name to set.
	 */
	public void setServletName(String servletName) {
		this.servletName = servletName;
	}

	/**
	 * Return the application id (used for application autodetection).
	 */
	public String getApplicationId() {
		return applicationId;
	}

	/**
	 * Set the application id.
	 */
	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	public String getClientIP() {
		return clientIP;
	}

	public void setClientIP(String clientIP) {
		this.clientIP = clientIP;
	}

	public boolean isEntryPoint() {
		return FlagUtils.isFlagSet(flags, ENTRY_POINT_FLAG_BIT);
	}

	public void setEntryPoint(boolean entryPoint) {
		flags = FlagUtils.setFlag(flags, ENTRY_POINT_FLAG_BIT, entryPoint);
	}

	/**
	 * @return the requestHeaderSize
	 */
	public int getRequestHeaderSize() {
		return requestHeaderSize;
	}

	/**
	 * @param requestHeaderSize the requestHeaderSize to set
	 */
	public void setRequestHeaderSize(int requestHeaderSize) {
		this.requestHeaderSize = requestHeaderSize;
	}

	/**
	 * @return the requestBodySize
	 */
	public int getRequestBodySize() {
		return requestBodySize;
	}

	/**
	 * @param requestBodySize the requestBodySize to set
	 */
	public void setRequestBodySize(int requestBodySize) {
		this.requestBodySize = requestBodySize;
	}

	/**
	 * @return the size of the whole request in bytes, or -1 if neither header nor body size is known
	 */
	public int getRequestSize() {
		// Returns -1 only when both parts are unknown. Otherwise any negative part counts as 0:
		// header 200 with body -1 gives 200.
		if (requestHeaderSize == -1 && requestBodySize == -1) {
			return -1;
		}
		return Math.max(0, requestHeaderSize) + Math.max(0, requestBodySize);
	}

	/**
	 * @return the responseHeaderSize
	 */
	public int getResponseHeaderSize() {
		return responseHeaderSize;
	}

	/**
	 * @param responseHeaderSize the responseHeaderSize to set
	 */
	public void setResponseHeaderSize(int responseHeaderSize) {
		this.responseHeaderSize = responseHeaderSize;
	}

	/**
	 * @return the responseBodySize
	 */
	public int getResponseBodySize() {
		return responseBodySize;
	}

	/**
	 * @param responseBodySize the responseBodySize to set
	 */
	public void setResponseBodySize(int responseBodySize) {
		this.responseBodySize = responseBodySize;
	}

	/**
	 * @return the size of the whole response in bytes, or -1 if neither header nor body size is known
	 */
	public int getResponseSize() {
		// Same rule as getRequestSize: header -1 with body 512 gives 512.
		if (responseHeaderSize == -1 && responseBodySize == -1) {
			return -1;
		}
		return Math.max(0, responseHeaderSize) + Math.max(0, responseBodySize);
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append(getUri());
		if (getQueryString() != null) {
			buf.append("?");
			buf.append(getQueryString());
		}
		if (getHttpTag() != null) {
			buf.append(" HttpTag: ");
			buf.append(getHttpTag());
		}
		return buf.toString();
	}

	/**
	 * @return whether this request is empty of any data.
	 */
	public boolean isEmpty() {
		return FlagUtils.isFlagSet(flags, EMPTY_FLAG_BIT);
	}

	/**
	 * @param isEmpty the new value
	 */
	public void setIsEmpty(boolean isEmpty) {
		flags = FlagUtils.setFlag(flags, EMPTY_FLAG_BIT, isEmpty);
	}

	/**
	 * Returns true if the web page is tagged by FW
	 * 
	 * @return whether the http tag starts with FW
	 */
	public boolean isWebpageTaggedByFW() {
		String httpTag = getHttpTag();
		return httpTag != null && httpTag.startsWith(FW_TAG_PREFIX);
	}

	/**
	 * @return whether the http tag contains a non-empty timer name
	 */
	public boolean isTaggedWithTimerName() {
		String timerName = getTimerName();
		return timerName != null && timerName.length() > 0;
	}

	/**
	 * Returns whether the string is neither null nor empty.
	 */
	private static boolean stripSessionId(String str) {
		// Despite its name, this only checks for a non-null, non-empty string. It is used for the
		// load-testing check.
		return (str != null) && (!str.isEmpty());
	}

	/**
	 * @return true when the web request should be tagged as loadtesting.
	 */
	public boolean isTaggedByLoadTesting() {
		// True only if an HTTP tag exists and at least one parsed field is non-empty. The first
		// getter call parses the tag into taggingInfo, and the later calls reuse it.
		return getHttpTag() != null
						&& (stripSessionId(getTimerName()) || stripSessionId(getPageContext()) || stripSessionId(getVirtualUser())
										|| stripSessionId(getID()) || stripSessionId(getSourceID()) || stripSessionId(getGeoRegion())
										|| stripSessionId(getAgentName()) || stripSessionId(getScriptName()) || stripSessionId(getTestName()));
	}

	/**
	 * Gets the value for the HTTP Header "Referer".
	 * 
	 * @return String The value for the HTTP Header "Referer".
	 */
	public String getReferrer() {
		// The lookup runs at most once per instance. The flag is set before the header lookup, so
		// a missing Referer also counts as cached. Later calls then return the null cachedReferer
		// without scanning the headers again.
		String result = cachedReferer;
		if (!FlagUtils.isFlagSet(flags, REFERRER_CACHED_FLAG_BIT)) {
			flags = FlagUtils.setFlag(flags, REFERRER_CACHED_FLAG_BIT);
			// This lookup is case-insensitive, so "Referer" and "referer" both match.
			String[] values = getRequestHeaders("referer");
			if (values != null && values.length > 0) {
				cachedReferer = values[0];
				result = cachedReferer;
			} else {
				result = null;
			}
		}
		return result;
	}

	/**
	 * Gets the value of a field.
	 * 
	 * @param DtTag The tag to read for.
	 * @return String The value of the field or null, if no tag is set.
	 */
	public String getTag(DtHeaderTag DtTag) {
		String httpTag = getHttpTag();
		if (httpTag == null) {
			return null;
		}
		// The parsed fields are cached on first use. Because taggingInfo is not serialized, the
		// tag is parsed again after deserialization.
		String[] fields = taggingInfo;
		if (fields == null) {
			fields = DtHeaderTag.parseTags(httpTag);
			taggingInfo = fields;
		}
		// Requires the array from parseTags to be indexed by DtHeaderTag ordinal and to cover
		// every constant.
		return fields[DtTag.ordinal()];
	}

	/**
	 * Gets the value of the virtual user, if the http request uses any load test framework header, like dynatracetag.
	 * 
	 * @return String The value of the virtual user, could be null when the request is not marked as load test request.
	 */
	public String getVirtualUser() {
		return getTag(DtHeaderTag.VIRTUAL_USER);
	}

	/**
	 * Gets the value of the timer name, if the http request uses any load test framework header, like dynatracetag.
	 * 
	 * @return String The value of the timer name, could be null when the request is not marked as load test request.
	 */
	public String getTimerName() {
		return getTag(DtHeaderTag.TIMER_NAME);
	}

	/**
	 * Gets the value of the page context, if the http request uses any load test framework header, like dynatracetag.
	 * 
	 * @return String The value of the page context, could be null when the request is not marked as load test request.
	 */
	public String getPageContext() {
		return getTag(DtHeaderTag.PAGE_CONTEXT);
	}

	/**
	 * Gets the value of the load test request ID, if the http request uses any load test framework header, like dynatracetag.
	 * 
	 * @return String The value of load test request ID, could be null when the request is not marked as load test request.
	 */
	public String getID() {
		return getTag(DtHeaderTag.ID);
	}

	/**
	 * Gets the value of the source ID, if the http request uses any load test framework header, like dynatracetag.
	 * 
	 * @return String The value of the source ID, could be null when the request is not marked as load test request.
	 */
	public String getSourceID() {
		return getTag(DtHeaderTag.SOURCE_ID);
	}

	/**
	 * Gets the value of the geo region, if the http request uses any load test framework header, like dynatracetag.
	 * 
	 * @return String The value of the geo region, could be null when the request is not marked as load test request.
	 */
	public String getGeoRegion() {
		return getTag(DtHeaderTag.GEO_REGION);
	}

	/**
	 * Gets the value of the agent name, if the http request uses any load test framework header, like dynatracetag.
	 * 
	 * @return String The value of the agent name, could be null when the request is not marked as load test request.
	 */
	public String getAgentName() {
		return getTag(DtHeaderTag.AGENT_NAME);
	}

	/**
	 * Gets the value of the script name, if the http request uses any load test framework header, like dynatracetag.
	 * 
	 * @return String The value of the script name, could be null when the request is not marked as load test request.
	 */
	public String getScriptName() {
		return getTag(DtHeaderTag.SCRIPT_NAME);
	}

	/**
	 * Gets the value of the test name, if the http request uses any load test framework header, like dynatracetag.
	 * 
	 * @return String The value of the test name, could be null when the request is not marked as load test request.
	 */
	public String getTestName() {
		return getTag(DtHeaderTag.TEST_NAME);
	}

	public void setRequestHeaders(Map<String, String[]> requestHeaders) {
		// Flattens the map to key, value, key, value… with one pair per value. A null map leaves
		// the field null.
		this.requestHeadersArray = StringArrayMap.convert(requestHeaders);
	}

	public Map<String, String[]> getRequestHeaders() {
		return StringArrayMap.convert(getRequestHeadersArray());
	}

	public String[] getRequestHeaders(String key) {
		// Header lookups are case-insensitive. Parameter lookups in getParameterValues pass true
		// and are case-sensitive.
		return StringArrayMap.getArray(getRequestHeadersArray(), key, false);
	}

	/**
	 * The request headers, as {@link #getRequestHeaders()}.
	 */
	public Map<String, String[]> getHeaders() {
		return getRequestHeaders();
	}

	/**
	 * The values of one request header, as {@link #getRequestHeaders(String)}.
	 */
	public String[] getHeaders(String key) {
		return getRequestHeaders(key);
	}

	/**
	 * Gets the header values for a certain key.
	 * 
	 * @param key The header key.
	 * @return List&lt;String&gt; The header values for a certain key.
	 */
	public List<String> getRequestHeadersAsList(String key) {
		return StringArrayMap.get(getRequestHeadersArray(), key, false);
	}

	/**
	 * Gets the header value for a certain key.
	 * 
	 * @param key The header key.
	 * @return String The header value for a certain key.
	 */
	public String getFirstRequestHeader(String key) {
		return StringArrayMap.getFirst(getRequestHeadersArray(), key);
	}

	public void setRequestHeaders(String[] requestHeaders) {
		this.requestHeadersArray = requestHeaders;
	}

	public String[] getRequestHeadersArray() {
		return requestHeadersArray;
	}

	public void setResponseHeaders(Map<String, String[]> responseHeaders) {
		this.responseHeadersArray = StringArrayMap.convert(responseHeaders);
	}

	public void setResponseHeaders(String[] responseHeaders) {
		this.responseHeadersArray = responseHeaders;
	}

	public Map<String, String[]> getResponseHeaders() {
		return StringArrayMap.convert(getResponseHeadersArray());
	}

	public String[] getResponseHeaders(String key) {
		return StringArrayMap.getArray(getResponseHeadersArray(), key, false);
	}

	public List<String> getResponseHeadersAsList(String key) {
		return StringArrayMap.get(getResponseHeadersArray(), key, false);
	}

	public String getFirstResponseHeader(String key) {
		return StringArrayMap.getFirst(getResponseHeadersArray(), key);
	}

	/**
	 * @return String The value of the location header, only returned in case of status code = 302
	 */
	public String getResponseHeaderLocation() {
		// Only status 302 yields a Location value. Other redirect codes, such as 301, return null.
		if (getResponseStatus() != 302) {
			return null;
		}
		return getFirstResponseHeader("Location");
	}

	public String[] getResponseHeadersArray() {
		return responseHeadersArray;
	}

	public String[] getParameterValues(String key) {
		return StringArrayMap.getArray(getParametersArray(), key, true);
	}

	public List<String> getParameterValuesAsList(String key) {
		return StringArrayMap.get(getParametersArray(), key, true);
	}

	public void setParameters(Map<String, String[]> parameters) {
		this.requestParametersArray = StringArrayMap.convert(parameters);
	}

	public void setParameters(String[] requestParameters) {
		this.requestParametersArray = requestParameters;
	}

	public Map<String, String[]> getParameters() {
		return StringArrayMap.convert(getParametersArray());
	}

	public String[] getParametersArray() {
		return requestParametersArray;
	}

	/**
	 * Adds a request session attribute
	 */
	public void addSessionAttribute(String key, String value) {
		// Null keys are ignored silently. Null values are stored.
		if (key == null) {
			return;
		}
		if (sessionAttributes == null) {
			sessionAttributes = new HashMap<String, String>();
		}
		sessionAttributes.put(key, value);
	}

	/**
	 * Gets a request session attribute
	 */
	public String getSessionAttribute(String key) {
		Map<String, String> attributes = getSessionAttributes();
		return attributes == null ? null : attributes.get(key);
	}

	/**
	 * Sets request session attributes from a Map
	 */
	public void setSessionAttributes(Map<String, String> sessionAttributes) {
		if (sessionAttributes == null) {
			return;
		}
		// The first non-null map is adopted by reference, not copied. Later calls putAll into that
		// same map, so the caller's map from the first call also changes.
		if (this.sessionAttributes == null) {
			this.sessionAttributes = sessionAttributes;
		} else {
			this.sessionAttributes.putAll(sessionAttributes);
		}
	}

	/**
	 * Gets request session attributes
	 */
	public Map<String, String> getSessionAttributes() {
		return sessionAttributes;
	}

	/** called during a methodentry */
	@Override
	public void applyOnEntry(ExecPathNode execPathNode, AgentRecord record) {
		// Empty requests never touch the exec path. Only the first non-empty request to arrive
		// while the path has no URI sets the URI, query and tag.
		if (!isEmpty()) {
			ExecPath execPath = execPathNode.getExecPath();
			if (execPath.getUri() == null) {
				execPath.setUri(getUri());
				execPath.setQuery(getQueryString());
				execPath.setHttpTag(getHttpTag());
			}
		}
	}

	/**
	 * Do application detection on this node.
	 * 
	 * @param execPathNode
	 *            The actual exec path node.
	 */
	public void doApplicationDetection(ExecPathNode execPathNode, AgentRecord record) {
		// Detection silently does nothing when the record, its system profile or the UEM config is
		// missing.
		if (record == null) {
			return;
		}
		if (record.getSystemProfile() == null) {
			return;
		}

		assert execPathNode != null;

		UEMConfig uemConfig = record.getSystemProfile().getUEMConfig();
		ExecPath execPath = execPathNode.getExecPath();
		assert execPath != null;

		if (uemConfig == null) {
			return;
		}

		// Detection runs only while the path still carries the default application name, so an
		// explicitly named application is never overridden. getApplicationName must not return
		// null here.
		if (!execPath.getApplicationName().equalsIgnoreCase("Default Application")) {
			return;
		}

		switch (uemConfig.getAutodetect_type()) {
		case autodetect_appId:
			String app_id = getApplicationId();
			if (app_id != null) {
				execPath.getRootPath().setApplicationAutoDetectedAppId(app_id);
			}
			break;
		case autodetect_domain:
			String domain = getHostname();
			// A hostname is taken only from the root path. An application id is taken from any
			// path, but both are always stored on the root path.
			if (domain != null && execPath.isRoot()) {
				execPath.getRootPath().setApplicationAutoDetectedHostName(domain);
			}
			break;
		case autodetect_appIdAndDomain:
			String domain_name = getHostname();
			if (domain_name != null && execPath.isRoot()) {
				execPath.getRootPath().setApplicationAutoDetectedHostName(domain_name);
			}

			String app_id_detect = getApplicationId();
			if (app_id_detect != null) {
				execPath.getRootPath().setApplicationAutoDetectedAppId(app_id_detect);
			}
			break;
		default:
			// do nothing
		}
	}

	/**
	 * Helpers for flat arrays of alternating keys and values. Callers must pass an even length,
	 * because an odd length throws ArrayIndexOutOfBoundsException when reading the last value.
	 */
	public static class StringArrayMap {

		/**
		 * Converts an Array (key, value, key, value, …) of Strings to a Map<String, String[]>.
		 */
		public static Map<String, String[]> convert(String[] array) {
			if (array == null) {
				return null;
			}
			Map<String, String[]> result = new HashMap<String, String[]>();
			// Duplicate keys collect their values in array order: {"a","1","b","2","a","3"} gives
			// a→[1,3] and b→[2].
			for (int i = 0; i < array.length; i += 2) {
				String key = array[i];
				String v = array[i + 1];
				String[] values = result.get(key);

				if (values == null) {
					values = new String[] { v };
					result.put(key, values);
				} else {
					// The array grows by one per extra value for the same key, so the order of
					// values is preserved.
					values = Arrays.copyOf(values, values.length + 1);
					values[values.length - 1] = v;
					result.put(key, values);
				}
			}

			return result;
		}

		/**
		 * Converts Map<String, String[]> to Array (key, value, key, value, …) of Strings.
		 */
		public static String[] convert(Map<String, String[]> map) {
			if (map == null) {
				return null;
			}
			List<String> result = new ArrayList<String>();

			// Pair order follows the map's iteration order, which HashMap does not define. Every
			// value array must be non-null.
			for (Map.Entry<String, String[]> entry : map.entrySet()) {
				String k = entry.getKey();
				for (String v : entry.getValue()) {
					result.add(k);
					result.add(v);
				}
			}

			return result.toArray(new String[result.size()]);
		}

		/**
		 * Returns null, not an empty list, when the array or key is null or nothing matches. A
		 * single match returns an immutable singleton list, and each further match copies it into
		 * a new ArrayList.
		 */
		public static List<String> get(String[] array, String key, boolean caseSensitive) {
			if (array == null) {
				return null;
			}
			if (key == null) {
				return null;
			}
			List<String> result = null;

			for (int i = 0; i < array.length; i += 2) {
				String k = array[i];
				String v = array[i + 1];

				boolean equals = caseSensitive ? key.equals(k) : key.equalsIgnoreCase(k);

				if (equals) {
					if (result == null) {
						result = Collections.singletonList(v);
					} else {
						result = new ArrayList<String>(result);
						result.add(v);
					}
				}
			}

			return result;
		}

		public static String[] getArray(String[] array, String key, boolean caseSensitive) {
			List<String> list = get(array, key, caseSensitive);

			if (list == null) {
				return null;
			}

			return list.toArray(new String[list.size()]);
		}

		/**
		 * Always case-insensitive, whatever flag get uses. Returns the value of the first matching
		 * pair in array order.
		 */
		public static String getFirst(String[] array, String key) {
			if (array == null) {
				return null;
			}
			if (key == null) {
				return null;
			}
			for (int i = 0; i < array.length; i += 2) {
				String k = array[i];
				String v = array[i + 1];
				if (key.equalsIgnoreCase(k)) {
					return v;
				}
			}
			return null;
		}
	}

	/**
	 * Answers whether this {@link WebRequestNodeAttachment} has any of the {@link #requestHeaderSize},
	 * {@link #requestBodySize}, {@link #responseHeaderSize}, and {@link #responseBodySize} set to a value other than
	 * -1, which is their default value.
	 * 
	 * @return <code>true</code> if this attachment has any of said request/response transferred bytes set.
	 */
	public boolean hasCapturedTransferredBytes() {
		// True as soon as any one of the four sizes differs from -1. Other negative values also
		// count as captured.
		return requestHeaderSize != -1 || requestBodySize != -1 || responseHeaderSize != -1 || responseBodySize != -1;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public String getHostname() {
		return hostname;
	}

	@Override
	public boolean isCorrupted() {
		// A URI or request method equal to this placeholder literal marks the attachment as
		// corrupted, in addition to the superclass checks.
		return "<unknown string (not found in cache)>".equals(getUri()) || "<unknown string (not found in cache)>".equals(getRequestMethod())
						|| super.isCorrupted();
	}
}
