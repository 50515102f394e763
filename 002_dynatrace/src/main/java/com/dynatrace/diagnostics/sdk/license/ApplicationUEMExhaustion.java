package com.dynatrace.diagnostics.sdk.license;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Per application, per kind of user experience volume, whether the licensed volume is used up.
 */
public class ApplicationUEMExhaustion {

	private final Map<String, Map<String, Boolean>> applications;

	public ApplicationUEMExhaustion(Map<String, Map<String, Boolean>> applications) {
		this.applications = new HashMap<String, Map<String, Boolean>>(applications);
	}

	/** Whether the volume of the kind is used up for the application; false if not known. */
	public boolean isExhausted(String applicationId, String type) {
		Map<String, Boolean> exhaustions = applications.get(applicationId);
		if (exhaustions == null) {
			return false;
		}
		Boolean exhausted = exhaustions.get(type);
		return exhausted != null && exhausted.booleanValue();
	}

	public Set<Map.Entry<String, Map<String, Boolean>>> entrySet() {
		return Collections.unmodifiableMap(applications).entrySet();
	}
}
