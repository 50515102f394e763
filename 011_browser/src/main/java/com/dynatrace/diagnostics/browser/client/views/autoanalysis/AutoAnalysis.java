/*
 * Holds a compile-time switch for performance logging, set to false.
 */
package com.dynatrace.diagnostics.browser.client.views.autoanalysis;

public class AutoAnalysis {
	
	public static final boolean LOG_PERFORMANCE = false;
	
}
