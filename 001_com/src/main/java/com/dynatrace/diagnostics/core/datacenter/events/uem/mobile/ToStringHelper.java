/*
 * Builds bracketed, multi-line text for object dumps: call start, then param once per field, then
 * stop.
 */
package com.dynatrace.diagnostics.core.datacenter.events.uem.mobile;

/**
 * Helper for pretty printing the objects.
 */
public final class ToStringHelper {
	private ToStringHelper(){};
	
	public static void start(StringBuilder result) {
		result.append("[");
	}
	
	public static void param(String name, Object value, StringBuilder result) {
		if(value!=null) {
			// Nested output is indented one level deeper: double spaces become four, and nested
			// bracket lines gain two leading spaces. Null values are skipped entirely.
			String result0 = value.toString().replace("  ", "    ").replace("\n[", "\n  [").replace("\n]", "\n  ]");
			result.append("\n  ").append(name).append(" = ").append(result0);
		}
	}

	public static void stop(StringBuilder result) {
		result.append("\n]");
	}
}
