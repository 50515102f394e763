/*
 * Accumulates one method's hotspot figures: how often it was seen as the leaf, active or inactive,
 * and its own and total CPU time in nanoseconds. It starts from one MethodSample, then update adds
 * the figures of further samples of the same method. The millisecond getters convert at read time.
 */
package com.dynatrace.diagnostics.server.interfaces.sampling.data;

import com.dynatrace.diagnostics.core.sampling.HotspotMethodInfo;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SerializedBy({"com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.DumpSerializationFactory",
		"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory"})
public class SimpleMethodSample {
	
	// Public and mutable; update increments this in place.
	public int                                 active;

	public int                                 inactive;

	private long                               cpuTime;
	
	private long                               totalCpuTime;
	
	public final HotspotMethodInfo             method;

	// Takes the leaf counts, not the overall counts, so only samples in which the method was on
	// top of the stack count.
	public SimpleMethodSample(MethodSample sample) {
		this(sample.getActiveAsLeafCount(), sample.getInactiveAsLeafCount(), new HotspotMethodInfo(sample.getMethodInfo()), sample.getCpuTime(), sample.getTotalCpuTime());
	}

	public SimpleMethodSample(int active, int inactive, HotspotMethodInfo mi, long cpuTime, long totalCpuTime) {
		this.active = active;
		this.inactive = inactive;
		this.method = mi;
		this.cpuTime = cpuTime;
		this.totalCpuTime = totalCpuTime;
	}

	// Does not check that the sample refers to the same method; the caller must pass only matching
	// samples.
	public void update(MethodSample sample) {
		this.active += sample.getActiveAsLeafCount();
		this.inactive += sample.getInactiveAsLeafCount();
		this.cpuTime += sample.getCpuTime();
		this.totalCpuTime += sample.getTotalCpuTime();
	}

	/** cpu time in milli seconds
	 */
	public long getCpuTimeInMillis() {
		// Divides by one million and truncates: 2,500,000 ns gives 2 ms.
		return (long)(cpuTime / 1000000d);
	}

	/** cpu time in nano seconds
	 */
	public long getCpuTime() {
		return cpuTime;
	}

	public long getTotalCpuTimeInMillis() {
		return (long)(totalCpuTime / 1000000d);
	}

	/** total cpu time (including from the sub-methods) in nano seconds
	 */
	public long getTotalCpuTime() {
		return totalCpuTime;
	}

	// Keeps every count and time and replaces only the method info with its cloneWithChange
	// result.
	public SimpleMethodSample cloneWithChange(String from, String to) {
		return new SimpleMethodSample(active, inactive, method.cloneWithChange(from, to), cpuTime, totalCpuTime);
	}
	
}
