package com.dynatrace.diagnostics.infrastructure;

import com.dynatrace.diagnostics.util.validation.Nullable;

import java.util.Objects;

public final class InfrastructureUtil {

	/**
	 * @param name
	 * @return adaptedName
	 */
	@Nullable
	public static String toDisplayName(@Nullable final String name) {
		// The match is literal, not a regular expression. Only the exact ".*Infrastructure" is
		// renamed, and null is returned unchanged.
		if(Objects.equals(name, ".*Infrastructure")) {
			return "Infrastructure";
		}
		return name;
	}

	/**
	 * @param className
	 * @return supportsInfrastructureProfile
	 */
	public static boolean supportsInfrastructureProfile(final String className) {
		// Only these three exact class names qualify, and a null className throws
		// NullPointerException.
		return (className.equals("com.dynatrace.diagnostics.portlets.chart.Chart") /* TODO: Change to Chart.class.getName()! */
				|| className.equals("com.dynatrace.diagnostics.portlets.incident.IncidentManagement") /* TODO: IncidentManagement.class.getName() */
				|| className.equals("com.dynatrace.diagnostics.portlets.chart.DualAxisChart")); /* TODO: Change to DualAxisChart.class.getName()! */
	}

	private InfrastructureUtil() {
		// nop
	}
}
