package com.dynatrace.diagnostics.global;

/**
 * Display names of the built-in incident rules. The tree holds no translated texts for them, so a
 * rule shows under its own name: the English name it is identified by.
 */
public final class IncidentRuleDisplayNames {

	public static final String SUD_HIGH_CPU_USAGE = "High CPU Usage for Application Process";

	public static final String SUD_HIGH_MEMORY_USAGE = "High Memory Usage for Application Process";

	private IncidentRuleDisplayNames() {
	}

	/**
	 * @return the display name of the rule with the given key id: the key id itself
	 */
	public static String getLocalizedString(String keyId) {
		return keyId;
	}
}
