/*
 * A stand-in for the native agent's platform table: the names of the application servers an agent
 * can detect, indexed by the id it reports as agent.environment.detectedAppServer. The table lives
 * with the native agent library, which is not in the code, so it is empty here: metric groups take
 * no platform hints (MetricGroup.addPlatform refuses every name and the plug-in manager logs it).
 */
package com.dynatrace.diagnostics.sdk.agent.shared;

public final class Constants {

	public static final String[] PLATFORM_NAMES = new String[0];

	private Constants() {
	}
}
