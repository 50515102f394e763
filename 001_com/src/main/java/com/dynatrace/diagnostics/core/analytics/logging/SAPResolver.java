/*
 * Resolves SAP logging calls for class names containing lower-case "sap". Severity is named by
 * numeric band rather than exact value, and nodes are tagged with the SAP log identifier.
 */
package com.dynatrace.diagnostics.core.analytics.logging;

import com.dynatrace.diagnostics.core.datacenter.shared.PurePathNodeInfoIdentifier;

public class SAPResolver extends AbstractJavaLoggingResolver {

	private static final String sapPattern = "sap";

	@Override
	public boolean handlesClass(String classname) {
		// The match is case-sensitive, so a name containing only "SAP" is not handled.
		return classname.indexOf(sapPattern) != -1;
	}

	@Override
	public String getLoggingLevelAsString(int severity) {
		// The bands are tested in ascending order, so each severity lands in the first one it
		// fits. A negative severity therefore gives "All", and 750 or 900 give "Unknown".
		if (severity < 100) return "All";				// All      0 - 99
		else if (severity < 200) return "Debug";		// Debug    100 - 199
		else if (severity < 300) return "Path";			// Path     200 - 299
		else if (severity < 400) return "Info";			// Info     300 - 399
		else if (severity < 500) return "Warning";		// Warning  400 - 499
		else if (severity < 600) return "Error";		// Error    500 - 599
		else if (severity <= 700) return "Fatal";		// Fatal    600 - 700
		else if (severity == 701) return "None";		// None     701
		else if (severity == 800) return "Group";		// Group    800
		else return "Unknown";							// Unknown
	}

	@Override
	public PurePathNodeInfoIdentifier getNodeInfoIdentifier() {
		// Replaces the base class's Java-log identifier with the SAP one.
		return PurePathNodeInfoIdentifier.EXECPATHNODE_SAPLOG;
	}
}
