/*
 * Holds one editable configuration: a log level string, boolean tracing and capture flags, an
 * ordered set of excluded script URLs and an ordered set of included MIME types. Values arrive
 * through initDefaults, the setters, update (a copy from another instance) or
 * restoreValidatedState, which reads a memento. saveState writes the same values back under the
 * same keys. serialize writes a subset as a fixed-order binary record. restoreValidatedState
 * starts with initDefaults, so any key missing from the memento keeps its default, and the
 * serialize byte order must match whatever reads that record.
 */
package com.dynatrace.diagnostics.browser.server;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Until initDefaults or restoreValidatedState runs, the log level is null and every flag is false;
 * only the two sets are created at construction.
 */
public class AgentConfiguration extends AbstractEditableConfig {
	// element / attribute names
	private static final String LOG_LEVEL = "logLevel";
	/**
	 * These strings are the memento keys for both saveState and restoreValidatedState, so renaming
	 * one means stored mementos no longer restore that flag and it falls back to its default.
	 */
	private static final String IS_TRACING_ENABLED = "isTracingEnabled";
	private static final String IS_MEMORY_TRACING_ENABLED = "isMemoryTracingEnabled";
	private static final String IS_CAPTURE_PAGE_VIEWS = "isCapturePageViews";
	private static final String IS_CAPTURE_PERFORMANCE_METRICS = "isCapturePerformanceMetrics";
	private static final String IS_CAPTURE_NETWORK_REQUESTS = "isCaptureNetworkRequests";
	private static final String IS_CAPTURE_NETWORK_REQUEST_HEADER = "isCaptureNetworkRequestHeader";
	private static final String IS_CAPTURE_NETWORK_REQUEST_BODY = "isCaptureNetworkRequestBody";
	private static final String IS_CAPTURE_NETWORK_RESPONSE_HEADER = "isCaptureNetworkResponseHeader";
	private static final String IS_CAPTURE_NETWORK_RESPONSE_BODY = "isCaptureNetworkResponseBody";
	private static final String IS_SEND_DT_HEADER = "isSendDtHeader";
	private static final String IS_CAPTURE_SCRIPT_ACTIVITY = "isCaptureJavaScriptActivity";
	private static final String IS_CAPTURE_SCRIPT_CALLS = "isCaptureJavaScriptCalls";
	private static final String IS_CAPTURE_DYNAMIC_SCRIPT_CALLS = "isCaptureDynamicJavaScriptCalls";
	private static final String IS_CAPTURE_SCRIPT_INSTRUMENTATION = "isCaptureJavaScriptInstrumentation";
	private static final String IS_CAPTURE_SCRIPT_URLS = "isCaptureJavaScriptUrls";

	/**
	 * Excluded URLs are stored as one semicolon-joined string, while MIME types are stored as an
	 * includedMimeTypes child holding one includedMimeType child per type, each with a value
	 * attribute.
	 */
	private static final String EXCLUDED_URLS = "excludedURLs";
	private static final String INCLUDED_MIME_TYPES = "includedMimeTypes";
	private static final String INCLUDED_MIME_TYPE = "includedMimeType";
	private static final String VALUE = "value";

	private static final String IS_CAPTURE_SCRIPT_ARGS = "isCaptureJavaScriptArgs";
	private static final String IS_CAPTURE_SCRIPT_DOM = "isCaptureJavaScriptDOM";
	/**
	 * The stored key is the literal string as written, which differs in form from the constant
	 * name; saved data depends on the literal and not on the constant.
	 */
	private static final String IS_TAG_TIMERS = "setTagJavaScriptTimers";
	private static final String IS_TAG_HTTPREQUEST = "setTagJavaScriptHttpRequests";
	/**
	 * This key backs the isCaptureRenderingTimes field, although the names differ.
	 */
	private static final String IS_CAPTURE_RENDERING = "isCaptureRendering";
	private static final String IS_DISABLE_AGENT_HEADER = "isDisableAgentHeader";

	// runtime variables
	private String logLevel;
	private boolean isTracingEnabled;
	private boolean isMemoryTracingEnabled;
	private boolean isCapturePageViews;
	private boolean isCapturePerformanceMetrics;
	private boolean isCaptureRenderingTimes;
	
	private boolean isCaptureNetworkRequests;
	private boolean isCaptureNetworkRequestHeader;
	private boolean isCaptureNetworkRequestBody;
	private boolean isCaptureNetworkResponseHeader;
	private boolean isCaptureNetworkResponseBody;
	private boolean isSendDtHeader;
	
	private boolean isCaptureJavaScriptActivity;
	private boolean isCaptureJavaScriptCalls;
	private boolean isCaptureJavaScriptDynamicCalls;
	private boolean isCaptureJavaScriptInstrumentation;
	private boolean isCaptureJavaScriptUrls;
	/**
	 * LinkedHashSet keeps insertion order and drops duplicates, so saveState and serialize emit
	 * entries in the order they were first added.
	 */
	private Set<String> javaScriptUrlBlacklist = new LinkedHashSet<String>();
	private Set<String> mimeTypeWhiteList = new LinkedHashSet<String>();
	private boolean isCaptureJavaScriptArgs;
	private boolean isCaptureJavaScriptDOM;
	private boolean isTagJavaScriptTimers;
	private boolean isTagJavaScriptHttpRequests;
	private boolean isDisableAgentHeader;
	
	// get access to variables
	public Set<String> getExcludedJavaScriptFiles() {
		// Returns the live set, so a caller's changes go straight into this configuration;
		// initDefaults and update swap in new set instances, which detaches any reference handed
		// out earlier.
		return javaScriptUrlBlacklist;
	}
	public Set<String> getCapturedMimeTypes() {
		return mimeTypeWhiteList;
	}
	
	// defaults, getters and setters
	public void initDefaults() {
		// These defaults are also the fallback values restoreValidatedState uses for keys the
		// memento lacks.
		logLevel = "info";
		isTracingEnabled = false;
		isMemoryTracingEnabled = false;
		isCapturePageViews = true;
		isCapturePerformanceMetrics = true;
		isCaptureRenderingTimes = true;
		
		isCaptureNetworkRequests = true;
		isCaptureNetworkRequestHeader = true;
		isCaptureNetworkRequestBody = true;
		isCaptureNetworkResponseHeader = true;
		isCaptureNetworkResponseBody = true;
		isSendDtHeader = false;
		
		isCaptureJavaScriptActivity = true;
		isCaptureJavaScriptCalls = true;
		isCaptureJavaScriptDynamicCalls = false;
		isCaptureJavaScriptInstrumentation = true;
		isCaptureJavaScriptUrls = true;
		isCaptureJavaScriptArgs = true;
		isCaptureJavaScriptDOM = true;
		isTagJavaScriptTimers = true;
		isTagJavaScriptHttpRequests = true;
		
		// New instances are assigned rather than cleared, so sets previously returned by the
		// getters are left untouched.
		javaScriptUrlBlacklist = new LinkedHashSet<String>();
		mimeTypeWhiteList = new LinkedHashSet<String>();
		
		isDisableAgentHeader = false;
	}
	
	public String getLogLevel() {
		return logLevel;
	}
	public void setLogLevel(String logLevel) {
		this.logLevel = logLevel;
	}
	public boolean isTracingEnabled() {
		return isTracingEnabled;
	}
	public void setTracingEnabled(boolean isTracingEnabled) {
		this.isTracingEnabled = isTracingEnabled;
	}
	public boolean isMemoryTracingEnabled() {
		return isMemoryTracingEnabled;
	}
	public void setMemoryTracingEnabled(boolean isMemoryTracingEnabled) {
		this.isMemoryTracingEnabled = isMemoryTracingEnabled;
	}
	
	public boolean isCapturePageViews() {
		return isCapturePageViews;
	}
	public void setCapturePageViews(boolean isCapturePageViews) {
		this.isCapturePageViews = isCapturePageViews;
	}
	public boolean isCapturePerformanceMetrics() {
		return isCapturePerformanceMetrics;
	}
	public void setCapturePerformanceMetrics(boolean isCapturePerformanceMetrics) {
		this.isCapturePerformanceMetrics = isCapturePerformanceMetrics;
	}
	
	public void setCaptureRenderingTimes(boolean isCaptureRenderingTimes) {
		this.isCaptureRenderingTimes = isCaptureRenderingTimes;
	}
	public boolean isCaptureRenderingTimes() {
		return isCaptureRenderingTimes;
	}
	public boolean isCaptureNetworkRequests() {
		return isCaptureNetworkRequests;
	}
	public void setCaptureNetworkRequests(boolean isCaptureNetworkRequests) {
		this.isCaptureNetworkRequests = isCaptureNetworkRequests;
	}
	public boolean isCaptureNetworkRequestHeader() {
		return isCaptureNetworkRequestHeader;
	}
	public void setCaptureNetworkRequestHeader(boolean isCaptureNetworkRequestHeader) {
		this.isCaptureNetworkRequestHeader = isCaptureNetworkRequestHeader;
	}
	public boolean isCaptureNetworkRequestBody() {
		return isCaptureNetworkRequestBody;
	}
	public void setCaptureNetworkRequestBody(boolean isCaptureNetworkRequestBody) {
		this.isCaptureNetworkRequestBody = isCaptureNetworkRequestBody;
	}
	public boolean isCaptureNetworkResponseHeader() {
		return isCaptureNetworkResponseHeader;
	}
	public void setCaptureNetworkResponseHeader(boolean isCaptureNetworkResponseHeader) {
		this.isCaptureNetworkResponseHeader = isCaptureNetworkResponseHeader;
	}
	public boolean isCaptureNetworkResponseBody() {
		return isCaptureNetworkResponseBody;
	}
	public void setCaptureNetworkResponseBody(boolean isCaptureNetworkResponseBody) {
		this.isCaptureNetworkResponseBody = isCaptureNetworkResponseBody;
	}
	public boolean isSendDtHeader() {
		return isSendDtHeader;
	}
	public void setSendDtHeader(boolean isSendDtHeader) {
		this.isSendDtHeader = isSendDtHeader;
	}
	public boolean isCaptureJavaScriptActivity() {
		return isCaptureJavaScriptActivity;
	}
	public void setCaptureJavaScriptActivity(boolean isCaptureJavaScriptActivity) {
		this.isCaptureJavaScriptActivity = isCaptureJavaScriptActivity;
	}
	public boolean isCaptureJavaScriptCalls() {
		return isCaptureJavaScriptCalls;
	}
	public void setCaptureJavaScriptCalls(boolean isCaptureJavaScriptCalls) {
		// Setting this to true does not switch the dependent flags back on; they stay as they
		// were, so a later enable needs separate calls to restore them.
		this.isCaptureJavaScriptCalls = isCaptureJavaScriptCalls;
		// Switch off the dependent options when capturing JavaScript calls is disabled.
		if(isCaptureJavaScriptCalls == false){
			isCaptureJavaScriptInstrumentation = false;
			isCaptureJavaScriptUrls = false;
			isCaptureJavaScriptArgs = false;
		}
	}
	public boolean isCaptureJavaScriptDynamicCalls() {
		return isCaptureJavaScriptDynamicCalls;
	}
	public void setCaptureJavaScriptDynamicCalls(boolean isCaptureJavaScriptDynamicCalls) {
		this.isCaptureJavaScriptDynamicCalls = isCaptureJavaScriptDynamicCalls;
	}
	public boolean isCaptureJavaScriptUrls() {
		return isCaptureJavaScriptUrls;
	}
	public void setCaptureJavaScriptUrls(boolean isCaptureJavaScriptUrls) {
		this.isCaptureJavaScriptUrls = isCaptureJavaScriptUrls;
	}
	public boolean isCaptureJavaScriptArgs() {
		return isCaptureJavaScriptArgs;
	}
	public void setCaptureJavaScriptArgs(boolean isCaptureJavaScriptArgs) {
		this.isCaptureJavaScriptArgs = isCaptureJavaScriptArgs;
	}
	public boolean isCaptureJavaScriptInstrumentation() {
		return isCaptureJavaScriptInstrumentation;
	}
	public void setCaptureJavaScriptInstrumentation(boolean isCaptureJavaScriptInstrumentation) {
		this.isCaptureJavaScriptInstrumentation = isCaptureJavaScriptInstrumentation;
	}
	public boolean isCaptureJavaScriptDOM() {
		return isCaptureJavaScriptDOM;
	}
	public void setCaptureJavaScriptDOM(boolean isCaptureJavaScriptDOM) {
		this.isCaptureJavaScriptDOM = isCaptureJavaScriptDOM;
	}
	public boolean isTagJavaScriptTimers() {
		return isTagJavaScriptTimers;
	}
	public void setTagJavaScriptTimers(boolean isTagJavaScriptTimers) {
		this.isTagJavaScriptTimers = isTagJavaScriptTimers;
	}
	public boolean isTagJavaScriptHttpRequests() {
		return isTagJavaScriptHttpRequests;
	}
	public void setTagJavaScriptHttpRequests(boolean isTagJavaScriptHttpRequests) {
		this.isTagJavaScriptHttpRequests = isTagJavaScriptHttpRequests;
	}
	public void setDisableAgentHeader(boolean isDisableAgentHeader) {
		this.isDisableAgentHeader = isDisableAgentHeader;
	}
	public boolean isDisableAgentHeader() {
		return isDisableAgentHeader;
	}
	
	/**
	 * Copies every field, including the log level and the rendering and agent-header flags,
	 * directly and without going through the setters, so the calls-off cascade does not run; other
	 * must be non-null. Both sets get new LinkedHashSet copies, so this object and other do not
	 * share set instances afterwards.
	 */
	public void update(AgentConfiguration other) {
		// copy values from other to this object
		this.logLevel = other.logLevel;
		this.isTracingEnabled = other.isTracingEnabled;
		this.isMemoryTracingEnabled = other.isMemoryTracingEnabled;
		this.isCapturePageViews = other.isCapturePageViews;
		this.isCapturePerformanceMetrics = other.isCapturePerformanceMetrics;
		this.isCaptureNetworkRequests = other.isCaptureNetworkRequests;
		this.isCaptureNetworkRequestHeader = other.isCaptureNetworkRequestHeader;
		this.isCaptureNetworkRequestBody = other.isCaptureNetworkRequestBody;
		this.isCaptureNetworkResponseHeader = other.isCaptureNetworkResponseHeader;
		this.isCaptureNetworkResponseBody = other.isCaptureNetworkResponseBody;
		this.isSendDtHeader = other.isSendDtHeader;
		this.isCaptureJavaScriptActivity = other.isCaptureJavaScriptActivity;
		this.isCaptureJavaScriptCalls = other.isCaptureJavaScriptCalls;
		this.isCaptureJavaScriptDynamicCalls = other.isCaptureJavaScriptDynamicCalls;
		this.isCaptureJavaScriptInstrumentation = other.isCaptureJavaScriptInstrumentation;
		this.isCaptureJavaScriptUrls = other.isCaptureJavaScriptUrls;
		this.javaScriptUrlBlacklist = new LinkedHashSet<String>(other.javaScriptUrlBlacklist);
		this.mimeTypeWhiteList = new LinkedHashSet<String>(other.mimeTypeWhiteList);
		this.isCaptureJavaScriptArgs = other.isCaptureJavaScriptArgs;
		this.isCaptureJavaScriptDOM = other.isCaptureJavaScriptDOM;
		this.isTagJavaScriptTimers = other.isTagJavaScriptTimers;
		this.isTagJavaScriptHttpRequests = other.isTagJavaScriptHttpRequests;
		this.isCaptureRenderingTimes = other.isCaptureRenderingTimes;
		this.isDisableAgentHeader = other.isDisableAgentHeader;
	}
	
	/**
	 * Each setter receives the memento value, or the current value when the key is absent, and
	 * that current value is the default that initDefaults just set.
	 */
	public void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface statefulObjectCache) {
		//initialize attributes with defaults
		initDefaults();
		
		//override attributes with the values found in the memento
		setLogLevel(memento.getString(LOG_LEVEL, getLogLevel()));
		setTracingEnabled(memento.getBoolean(IS_TRACING_ENABLED, isTracingEnabled()));
		setMemoryTracingEnabled(memento.getBoolean(IS_MEMORY_TRACING_ENABLED, isMemoryTracingEnabled()));
		setCapturePageViews(memento.getBoolean(IS_CAPTURE_PAGE_VIEWS, isCapturePageViews()));
		setCapturePerformanceMetrics(memento.getBoolean(IS_CAPTURE_PERFORMANCE_METRICS, isCapturePerformanceMetrics()));
		// A literal true is passed here, which equals the value initDefaults sets for this flag.
		setCaptureRenderingTimes(memento.getBoolean(IS_CAPTURE_RENDERING, true));
		
		setCaptureNetworkRequests(memento.getBoolean(IS_CAPTURE_NETWORK_REQUESTS, isCaptureNetworkRequests()));
		setCaptureNetworkRequestHeader(memento.getBoolean(IS_CAPTURE_NETWORK_REQUEST_HEADER, isCaptureNetworkRequestHeader()));
		setCaptureNetworkRequestBody(memento.getBoolean(IS_CAPTURE_NETWORK_REQUEST_BODY, isCaptureNetworkRequestBody()));
		setCaptureNetworkResponseHeader(memento.getBoolean(IS_CAPTURE_NETWORK_RESPONSE_HEADER, isCaptureNetworkResponseHeader()));
		setCaptureNetworkResponseBody(memento.getBoolean(IS_CAPTURE_NETWORK_RESPONSE_BODY, isCaptureNetworkResponseBody()));
		setSendDtHeader(memento.getBoolean(IS_SEND_DT_HEADER, isSendDtHeader()));
		
		setCaptureJavaScriptActivity(memento.getBoolean(IS_CAPTURE_SCRIPT_ACTIVITY, isCaptureJavaScriptActivity()));
		setCaptureJavaScriptCalls(memento.getBoolean(IS_CAPTURE_SCRIPT_CALLS, isCaptureJavaScriptCalls()));
		setCaptureJavaScriptDynamicCalls(memento.getBoolean(IS_CAPTURE_DYNAMIC_SCRIPT_CALLS, isCaptureJavaScriptDynamicCalls()));
		setCaptureJavaScriptInstrumentation(memento.getBoolean(IS_CAPTURE_SCRIPT_INSTRUMENTATION, isCaptureJavaScriptInstrumentation()));
		setCaptureJavaScriptUrls(memento.getBoolean(IS_CAPTURE_SCRIPT_URLS, isCaptureJavaScriptUrls()));
		
		// The list is rebuilt entirely from the memento, so the result never mixes old entries
		// with restored ones.
		javaScriptUrlBlacklist.clear();
		String excluded = memento.getString(EXCLUDED_URLS, null);
		if(excluded != null) {
			// A stored value of "a.js;b.js" yields two entries, and repeated URLs collapse into
			// one set entry; a URL that itself contains a semicolon would be split apart here.
			String urls[] = excluded.split(";");
			for (String url : urls) {
				javaScriptUrlBlacklist.add(url);
			}
		}
		
		mimeTypeWhiteList.clear();
		// If the child element is missing the set stays empty, and an includedMimeType child
		// without a value attribute is skipped.
		MementoInterface includedMimeMemento = memento.getChild(INCLUDED_MIME_TYPES);
		if(includedMimeMemento != null) {
			for(MementoInterface includedMime : includedMimeMemento.getChildren(INCLUDED_MIME_TYPE)) {
				String value = includedMime.getString(VALUE, null);
				if(value != null){
					mimeTypeWhiteList.add(value);
				}
			}
		}
		
		// These four flags are restored after the lists, which mirrors the order saveState writes
		// them; args also depends on the calls cascade described above.
		setCaptureJavaScriptArgs(memento.getBoolean(IS_CAPTURE_SCRIPT_ARGS, isCaptureJavaScriptArgs()));
		setCaptureJavaScriptDOM(memento.getBoolean(IS_CAPTURE_SCRIPT_DOM, isCaptureJavaScriptDOM()));
		setTagJavaScriptTimers(memento.getBoolean(IS_TAG_TIMERS, isTagJavaScriptTimers()));
		setTagJavaScriptHttpRequests(memento.getBoolean(IS_TAG_HTTPREQUEST, isTagJavaScriptHttpRequests()));
		setDisableAgentHeader(memento.getBoolean(IS_DISABLE_AGENT_HEADER, isDisableAgentHeader));
	}
	
	/**
	 * Writes every field under the same keys that restoreValidatedState reads, so a save followed
	 * by a restore reproduces the flags and both sets.
	 */
	public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {
		// add all attributes to the memento
		memento.putString(LOG_LEVEL, 									getLogLevel());
		memento.putBoolean(IS_TRACING_ENABLED, 							isTracingEnabled());
		memento.putBoolean(IS_MEMORY_TRACING_ENABLED, 					isMemoryTracingEnabled());
		memento.putBoolean(IS_CAPTURE_PAGE_VIEWS, 						isCapturePageViews());
		memento.putBoolean(IS_CAPTURE_PERFORMANCE_METRICS, 				isCapturePerformanceMetrics());
		memento.putBoolean(IS_CAPTURE_RENDERING, 				isCaptureRenderingTimes());
		
		memento.putBoolean(IS_CAPTURE_NETWORK_REQUESTS, 			isCaptureNetworkRequests());
		memento.putBoolean(IS_CAPTURE_NETWORK_REQUEST_HEADER,		isCaptureNetworkRequestHeader());
		memento.putBoolean(IS_CAPTURE_NETWORK_REQUEST_BODY, 		isCaptureNetworkRequestBody());
		memento.putBoolean(IS_CAPTURE_NETWORK_RESPONSE_HEADER,		isCaptureNetworkResponseHeader());
		memento.putBoolean(IS_CAPTURE_NETWORK_RESPONSE_BODY, 		isCaptureNetworkResponseBody());
		memento.putBoolean(IS_SEND_DT_HEADER, 						isSendDtHeader());
		
		memento.putBoolean(IS_CAPTURE_SCRIPT_ACTIVITY, isCaptureJavaScriptActivity());
		memento.putBoolean(IS_CAPTURE_SCRIPT_CALLS, isCaptureJavaScriptCalls());
		memento.putBoolean(IS_CAPTURE_DYNAMIC_SCRIPT_CALLS, isCaptureJavaScriptDynamicCalls());
		memento.putBoolean(IS_CAPTURE_SCRIPT_INSTRUMENTATION, 		isCaptureJavaScriptInstrumentation());
		memento.putBoolean(IS_CAPTURE_SCRIPT_URLS, 					isCaptureJavaScriptUrls());
		
		// The key is written only when the set is non-empty, so an empty list restores through the
		// null branch and leaves the set empty.
		if(javaScriptUrlBlacklist.size() > 0){
			StringBuilder sb = new StringBuilder();
			// The separator starts empty and becomes ";" after the first item, so there is no
			// leading or trailing separator: {a.js, b.js} gives "a.js;b.js".
			String sep = "";
			for (String url : javaScriptUrlBlacklist) {
				sb.append(sep);
				sep = ";";
				sb.append(url);
			}
			memento.putString(EXCLUDED_URLS, sb.toString());
		}
		
		// The includedMimeTypes child is created even when the set is empty, so a restore finds
		// the child with no entries.
		MementoInterface mimeTypesMemento = memento.createChild(INCLUDED_MIME_TYPES);
		for(String mimeType : mimeTypeWhiteList) {
			MementoInterface childMemento = mimeTypesMemento.createChild(INCLUDED_MIME_TYPE);
			childMemento.putString(VALUE, mimeType);
		}
		
		memento.putBoolean(IS_CAPTURE_SCRIPT_ARGS, 					isCaptureJavaScriptArgs());
		memento.putBoolean(IS_CAPTURE_SCRIPT_DOM, 					isCaptureJavaScriptDOM());
		memento.putBoolean(IS_TAG_TIMERS,							isTagJavaScriptTimers());
		memento.putBoolean(IS_TAG_HTTPREQUEST,						isTagJavaScriptHttpRequests());
		memento.putBoolean(IS_DISABLE_AGENT_HEADER,					isDisableAgentHeader);
	}
	
	/**
	 * Writes only the capture settings, in a fixed order: one byte per flag via writeBoolean, and
	 * four big-endian bytes per int via writeInt. The log level, tracing, memory tracing and
	 * agent-header flags are not written.
	 */
	public void serialize(DataOutputStream out) throws IOException {
		out.writeBoolean(isCapturePageViews());
		out.writeBoolean(isCapturePerformanceMetrics());
		out.writeBoolean(isCaptureRenderingTimes()); 
		
		out.writeBoolean(isCaptureNetworkRequests());
		// Each network sub-flag is ANDed with the network-requests flag, so when requests are off
		// these five bytes are all false whatever their own settings.
		out.writeBoolean(isCaptureNetworkRequests() && isCaptureNetworkRequestHeader());
		out.writeBoolean(isCaptureNetworkRequests() && isCaptureNetworkRequestBody());
		out.writeBoolean(isCaptureNetworkRequests() && isCaptureNetworkResponseHeader());
		out.writeBoolean(isCaptureNetworkRequests() && isCaptureNetworkResponseBody());
		out.writeBoolean(isCaptureNetworkRequests() && isSendDtHeader());
				
		out.writeBoolean(isCaptureJavaScriptActivity());
		// The script sub-flags, including the four written after the lists, are likewise gated by
		// the script-activity flag.
		out.writeBoolean(isCaptureJavaScriptActivity() && isCaptureJavaScriptCalls());
		out.writeBoolean(isCaptureJavaScriptActivity() && isCaptureJavaScriptDynamicCalls());
		out.writeBoolean(isCaptureJavaScriptActivity() && isCaptureJavaScriptInstrumentation());
		out.writeBoolean(isCaptureJavaScriptActivity() && isCaptureJavaScriptUrls());
		
		// Each list is written as an int count, then for each entry an int byte length followed by
		// the bytes, so a reader can skip entries without knowing the encoding.
		out.writeInt(javaScriptUrlBlacklist.size());
		for(String url : javaScriptUrlBlacklist) {
			// UTF-16LE uses two bytes per character for characters in the basic plane, so "a.js"
			// is written as the length 8 followed by 8 bytes; the length counts bytes, not
			// characters.
			byte[] bytes = url.getBytes("UTF-16LE");
			out.writeInt(bytes.length);
			out.write(bytes);
		}
		
		out.writeInt(mimeTypeWhiteList.size());
		for(String mimeType : mimeTypeWhiteList) {
			// String.getBytes replaces characters that US-ASCII cannot encode with the charset's
			// replacement byte, so a non-ASCII MIME type is written altered but keeps a consistent
			// length prefix.
			byte[] bytes = mimeType.getBytes("US-ASCII");
			out.writeInt(bytes.length);
			out.write(bytes);
		}
		
		// These four flags come after both lists, so a reader must consume the lists before it can
		// reach them.
		out.writeBoolean(isCaptureJavaScriptActivity() && isCaptureJavaScriptArgs());
		out.writeBoolean(isCaptureJavaScriptActivity() && isCaptureJavaScriptDOM());
		out.writeBoolean(isCaptureJavaScriptActivity() && isTagJavaScriptTimers());
		out.writeBoolean(isCaptureJavaScriptActivity() && isTagJavaScriptHttpRequests());
		
	}

	/**
	 * Adds to the current set instance in insertion order, and a URL already present is not added
	 * a second time.
	 */
	public void excludeUrl(String url) {
		javaScriptUrlBlacklist.add(url);
	}
}
