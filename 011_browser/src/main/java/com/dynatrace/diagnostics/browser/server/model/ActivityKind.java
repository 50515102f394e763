/*
 * Enumerates the kinds of recorded browser activity and maps each kind to a display name and to
 * the layer it belongs to, such as JavaScript, Network or Rendering.
 */
package com.dynatrace.diagnostics.browser.server.model;

public enum ActivityKind {
	/**
	 * Declaration order matters: Activity.compareTo breaks ties on kind by this enum order, so
	 * reordering constants changes how activities sort.
	 */
	JAVASCRIPT_INSTRUMENTATION,
	JAVASCRIPT_PARSING,
	JAVASCRIPT_EXECUTION,
	JAVASCRIPT_CALL,
	JAVASCRIPT_DOM_CALL,
	JAVASCRIPT_DOM_GET,
	JAVASCRIPT_DOM_SET,
	JAVASCRIPT_ERROR, 
	NETWORK, 
	AGGREGATE, 
	LINK,
	ROOT,
	RENDERING,
	MARK,
	MOZ_AFTER_PAINT;

	/**
	 * AGGREGATE has no case here and falls to the default, so its display name is just its
	 * constant name.
	 */
	public static String getName(ActivityKind kind) {
		switch (kind) {
		case JAVASCRIPT_INSTRUMENTATION:
			return "JavaScript Instrumentation";
		case JAVASCRIPT_PARSING:
			return "JavaScript Parsing";
		case JAVASCRIPT_EXECUTION:
			return "JavaScript Execution";
		case JAVASCRIPT_CALL:
			return "JavaScript Function Call";
		case JAVASCRIPT_DOM_CALL:
			return "DOM Function Call";
		case JAVASCRIPT_DOM_GET:
			return "DOM Property Read";
		case JAVASCRIPT_DOM_SET:
			return "DOM Property Write";
		case JAVASCRIPT_ERROR:
			return "JavaScript Error";
		case NETWORK:
			return "Network Request";
		case LINK:
			return "Asynchronous Link";
		case ROOT:
			return "Page";
		case RENDERING:
			return "Rendering";
		case MARK:
			return "Mark";
		case MOZ_AFTER_PAINT:
			return "MozAfterPaint event";
		default: return kind.name();
		}
	}
	
	/**
	 * True only for the three kinds that touch the DOM: function call, property read and property
	 * write.
	 */
	public boolean isDOM() {
		return this == JAVASCRIPT_DOM_CALL || this == JAVASCRIPT_DOM_GET || this == JAVASCRIPT_DOM_SET;
	}
	
	/**
	 * The eight JavaScript and DOM kinds share one layer; AGGREGATE, LINK and ROOT have no case
	 * and return their constant names, so LINK gives "LINK".
	 */
	public String getLayer() {
		switch (this) {
		case JAVASCRIPT_INSTRUMENTATION:
		case JAVASCRIPT_PARSING:
		case JAVASCRIPT_EXECUTION:
		case JAVASCRIPT_CALL:		
		case JAVASCRIPT_DOM_CALL:
		case JAVASCRIPT_DOM_GET:
		case JAVASCRIPT_DOM_SET:
		case JAVASCRIPT_ERROR: return "JavaScript";
		
		case NETWORK: return "Network";
		case RENDERING: return "Rendering";
		case MARK: return "Mark";
		case MOZ_AFTER_PAINT: return "MozAfterPaint";
		default: return name();
		}
	}
}
