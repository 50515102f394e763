package com.dynatrace.diagnostics.sdk;

/**
 * Helpers for the properties that agents report. A mainframe agent reports the type of its
 * subsystem as text in "mainframe.type" (for example "CICS", "IMS", "IMS Connect"); the agent name
 * starts with that type, and IMS regions get the special naming that AgentRecord applies.
 */
public class AgentPropertyUtils {

	private static final String IMS = "IMS";
	private static final String IMS_CONNECT = "IMS Connect";

	/** the prefix of the agent name for a subsystem of the given type, e.g. "IMS:" */
	public static String zSubSystemTypeToSubSystemString(String subSystemType) {
		return subSystemType.trim() + ":";
	}

	public static boolean isSubSystemTypeImsConnect(String subSystemType) {
		return IMS_CONNECT.equalsIgnoreCase(subSystemType.trim());
	}

	/** an IMS application (dependent) region */
	public static boolean isSubSystemTypeImsApplication(String subSystemType) {
		return IMS.equalsIgnoreCase(subSystemType.trim());
	}
}
