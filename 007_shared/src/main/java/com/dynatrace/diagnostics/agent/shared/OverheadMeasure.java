/*
 * Plain mutable holder pairing a method name with numeric counters in public fields.
 */
package com.dynatrace.diagnostics.agent.shared;

public class OverheadMeasure {
	public String methodName;
	public long execTicks;
	public long cpuTime;
	public long callCount;
	/**
	 * Explicit zero matches the default the other numeric fields already get.
	 */
	public int samplingCounter = 0;
}
