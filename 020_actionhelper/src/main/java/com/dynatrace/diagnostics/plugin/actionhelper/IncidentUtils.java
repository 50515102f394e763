package com.dynatrace.diagnostics.plugin.actionhelper;

import com.dynatrace.diagnostics.pdk.Incident;

/**
 * Texts of an incident for the action helpers.
 */
public class IncidentUtils {

	/** "Informational", "Warning" or "Severe"; "-" for a null incident or severity. */
	public static String getSeverityString(Incident incident) {
		if (incident == null || incident.getSeverity() == null) {
			return "-";
		}
		switch (incident.getSeverity()) {
			case Informational:
				return "Informational";
			case Warning:
				return "Warning";
			default:
				return "Severe";
		}
	}
}
