package com.dynatrace.diagnostics.core.datacenter.shared;

/**
 * An enumeration with action categories supported by the end user monitoring gateway.
 * 
 */
public enum EuActionCategory {
	/** Page or widget loaded action category. */
	PAGELOAD("Page loaded"),
	/** Frame loaded action category.*/
	FRAMELOAD("Frame loaded"),
	/** Timing action category. */
	TIMING("Timing"),
	/** Info action category. */
	INFO("Info"),
	
	/** Custom action category. */
	CUSTOM("custom"),
	/** Default action category for unknown or unsupported action types.*/
	UNKNOWN("unknown"),
	/** Browser error message.*/
	BROWSER_ERROR("Browser Error"),
	/** Browser information message.*/
	BROWSER_INFO("Browser Info"),
	/** Browser warning message.*/
	BROWSER_WARNING("Browser Warning"), 
	/** Video streaming action category. */
	STREAMING_VIDEO("Video Streaming"),
	/** Audio streaming action category. */
	STREAMING_AUDIO("Audio Streaming"),
	/** Custom value action category **/
	CUSTOM_VALUE("Custom Value"),
	/** String value action category **/
	STRING_VALUE("String");
	
	/**
	 * Cached once so lookups do not copy the values array on every call.
	 */
	private static final EuActionCategory[] cachedValues = values();
	
	private final String actionCategoryKey;
	private EuActionCategory(String key){
		this.actionCategoryKey=key;
	}
	
	/**
	 * Exact, case-sensitive match on the key: "Page loaded" gives PAGELOAD, but "page loaded" or
	 * null throws. Unknown names throw rather than mapping to UNKNOWN.
	 */
	public static EuActionCategory fromActionName(final String actionName){
		for (EuActionCategory entry : cachedValues) {
			if (entry.getActionCategoryKey().equals(actionName)) {
				return entry;
			}
		}
		throw new IllegalArgumentException("Action category not found");
	}
	
	/**
	 * Depends on declaration order, so inserting or reordering constants changes what stored
	 * ordinals resolve to.
	 */
	public static EuActionCategory fromOrdinal(final int ordinal){
		if(ordinal >=0 && ordinal<values().length ){
			return cachedValues[ordinal];
		}
		throw new IndexOutOfBoundsException("Invalid ordinal");
	}
	/**
	 * Retrieve the action category key, which is used to identify this category via the {@link #fromActionName(String)} method.
	 * 
	 * @return the action category key
	 */
	public String getActionCategoryKey() {
		return actionCategoryKey;
	}
}
