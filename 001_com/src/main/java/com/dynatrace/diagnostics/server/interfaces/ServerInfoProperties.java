/*
 * String keys for CPU count and clock-speed entries; the private constructor blocks instantiation,
 * so the constants are only used statically.
 */
package com.dynatrace.diagnostics.server.interfaces;

public final class ServerInfoProperties {

	public static final String PHYSICAL_CPU_COUNT = "physicalCpuCount";
	public static final String LOGICAL_CPU_COUNT = "logicalCpuCount";

	public static final String CPU_CLOCK_SPEED_MAX = "cpuFrequencyMax";
	public static final String CPU_CLOCK_SPEED_NOM = "cpuFrequencyNom";
	public static final String CPU_CLOCK_SPEED_CUR = "cpuFrequencyCur";

	private ServerInfoProperties() {}
}
