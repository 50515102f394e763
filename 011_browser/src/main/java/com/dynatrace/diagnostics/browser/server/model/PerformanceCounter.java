/*
 * Records periodic process samples (tick time, kernel and user CPU, private and working-set
 * memory) in parallel arrays that grow together by doubling. Getters turn consecutive samples into
 * per-interval series: CPU deltas divided by the tick delta, scaled to a percentage. Memory series
 * report the raw value at each sample after the first.
 */
package com.dynatrace.diagnostics.browser.server.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PerformanceCounter {

	public static class DataPoint {
		public final long time;
		public final long value;
		
		public DataPoint(long time, long value) {
			this.time = time;
			this.value = value;
		}

	}
	
	private int timesCnt;
	private long[] tickTimes = new long[1];
	private long[] kernelTimes = new long[1];
	private long[] userTimes = new long[1];
    private long[] memoryPrivate = new long[1];
    private long[] memoryWorkingSet = new long[1];
	
	public void add(long time, long cpuKernel, long cpuUser, long memPrivate, long memWorkingSet) {
		// Grows when only one free slot is left, so one slot is always unused. Arrays start at
		// length 1, so the first add grows them to 2.
		if (timesCnt + 1 == tickTimes.length) {
			tickTimes = doubleSize(tickTimes);
			kernelTimes = doubleSize(kernelTimes);
			userTimes = doubleSize(userTimes);
			memoryPrivate = doubleSize(memoryPrivate);
			memoryWorkingSet = doubleSize(memoryWorkingSet);
		}
		tickTimes[timesCnt] = time;
		// CPU values are divided by 1000 on entry, and all later deltas use these reduced values.
		kernelTimes[timesCnt] = cpuKernel / 1000;
		userTimes[timesCnt] = cpuUser / 1000;
		memoryPrivate[timesCnt] = memPrivate;
		memoryWorkingSet[timesCnt] = memWorkingSet;
		timesCnt++;
	}
	
	private static long[] doubleSize(long[] data) {
		long[] res = new long[data.length * 2];
		System.arraycopy(data, 0, res, 0, data.length);
		return res;
	}
	
	public List<DataPoint> getCpuTimes() {
		if (timesCnt == 0)
			return Collections.emptyList();
		List<DataPoint> res = new ArrayList<DataPoint>();
		res.add(new DataPoint(tickTimes[0], 0));
		for (int i = 1; i < timesCnt; i++) {
			// Combined kernel and user delta as a share of elapsed ticks, capped at 100. Example:
			// kernel +30, user +20 over 200 ticks gives 50*100/200 = 25. The first point has no
			// predecessor and is given 0.
			long pct = Math.min(100, ((kernelTimes[i] - kernelTimes[i - 1]) + (userTimes[i] - userTimes[i - 1])) * 100 / (tickTimes[i] - tickTimes[i - 1]));
			res.add(new DataPoint(tickTimes[i], pct));
		}	
		return res;
	}
	
	public List<DataPoint> getKernelTimes() {
		return getTimes(kernelTimes);
	}
	
	public List<DataPoint> getUserTimes() {
		return getTimes(userTimes);
	}

	private List<DataPoint> getTimes(long[] times) {
		if (timesCnt == 0)
			return Collections.emptyList();

		List<DataPoint> res = new ArrayList<DataPoint>();
		res.add(new DataPoint(tickTimes[0], 0));		
		for (int i = 1; i < timesCnt; i++) {
			// Same per-interval percentage for one CPU array, without the cap at 100.
			long pct = ((times[i] - times[i - 1])) * 100 / (tickTimes[i] - tickTimes[i - 1]);
			res.add(new DataPoint(tickTimes[i], pct));
		}	
		return res;
	}
	
	public List<DataPoint> getMemoryPrivate() {
		List<DataPoint> res = new ArrayList<DataPoint>();
		// Starts at the second sample, so the first sample's memory is left out.
		for (int i = 1; i < timesCnt; i++) {
			res.add(new DataPoint(tickTimes[i], memoryPrivate[i]));
		}	
		return res;		
	}
	
	public List<DataPoint> getMemoryWorkingSet() {
		List<DataPoint> res = new ArrayList<DataPoint>();
		for (int i = 1; i < timesCnt; i++) {
			res.add(new DataPoint(tickTimes[i], memoryWorkingSet[i]));
		}	
		return res;		
	}

}
