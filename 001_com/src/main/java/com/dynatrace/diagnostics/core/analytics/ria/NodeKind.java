/*
 * Classifies browser-side tree nodes through a fixed lookup of twelve display names, keyed by the
 * name of the method's meta class, or by the raw class name when no meta class is attached. get
 * falls back to JAVASCRIPT for unlisted RIA classes, while isStartingJavaScriptNode checks the
 * same lookup for the three kinds that open JavaScript work.
 */
package com.dynatrace.diagnostics.core.analytics.ria;

import com.dynatrace.diagnostics.metadata.MetaMethod;

import java.util.HashMap;
import java.util.Map;

public enum NodeKind {
	
	PAGE_BEFORE_NAVIGATE, PAGE_NAVIGATE_COMPLETE, PAGE_DOCUMENT_COMPLETE,
	
	JAVASCRIPT_PARSING, JAVASCRIPT_INSTRUMENTATION, JAVASCRIPT_EXECUTION, JAVASCRIPT_ERROR,
	JAVASCRIPT,
	
	RENDERING,
	
	NETWORK,
	
	MARK, TIMER, GENERIC_EVENT
	;
	
	private static final Map<String, NodeKind> nameToKind = new HashMap<String, NodeKind>(12);
	static {
		nameToKind.put("Before Navigate", PAGE_BEFORE_NAVIGATE);
		nameToKind.put("Document Complete", PAGE_DOCUMENT_COMPLETE);
		nameToKind.put("Navigate Complete", PAGE_NAVIGATE_COMPLETE);
		nameToKind.put("JavaScript Parsing", JAVASCRIPT_PARSING);
		nameToKind.put("JavaScript Instrumentation", JAVASCRIPT_INSTRUMENTATION);
		nameToKind.put("JavaScript Execution", JAVASCRIPT_EXECUTION);
		nameToKind.put("JavaScript Error", JAVASCRIPT_ERROR);
		nameToKind.put("Rendering", RENDERING);
		nameToKind.put("Network", NETWORK);
		nameToKind.put("Mark", MARK);
		nameToKind.put("Timer", TIMER);
		nameToKind.put("Generic Browser Event", GENERIC_EVENT);
	}

	public static NodeKind get(MetaMethod mm) {
		if (mm == null) return null;

		String className = mm.getMetaClass() == null ? mm.getClassName() : mm.getMetaClass().getName(); 
		NodeKind kind = nameToKind.get(className);
		// A name outside the table on a class flagged as an RIA type counts as plain JavaScript;
		// any other unmatched name, including one from a method with only a class name, returns
		// null.
		if (kind == null && mm.getMetaClass() != null && mm.getMetaClass().isRiaType()) {
			return JAVASCRIPT;
		}
		return kind;
	}
	
	/**
	 * Returns true if node marks the beginning of js code.
	 */
	public static boolean isStartingJavaScriptNode(MetaMethod mm) {
		if (mm == null) return false;

		String className = mm.getMetaClass() == null ? mm.getClassName() : mm.getMetaClass().getName();
		NodeKind kind = nameToKind.get(className);
		
		// JavaScript errors and the JAVASCRIPT fallback do not count as starting nodes, because
		// only hits in the table are checked.
		return kind != null && (kind == JAVASCRIPT_EXECUTION || kind == JAVASCRIPT_INSTRUMENTATION || kind == JAVASCRIPT_PARSING);
	}
}
