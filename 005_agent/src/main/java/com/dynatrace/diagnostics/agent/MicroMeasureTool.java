/*
 * Keeps static, process-wide statistics for microbenchmarks: the minimum, maximum and mean CPU and
 * elapsed time per call. The usual order is begin(), the code under test, end(runs), then log() or
 * getMicroMeasure(); end() hands the per-run averages to handle(), which folds them into the
 * shared min, max, total and call counters. handle() can also be called directly to add several
 * samples after one reset().
 */
package com.dynatrace.diagnostics.agent;

/**
 * utility class to hold the results for tests
 *
 */
public class MicroMeasureTool {
	
	/**
	 * Starts at Long.MAX_VALUE so that the first sample passed to handle always replaces it.
	 */
	static long minCpu = Long.MAX_VALUE;

	public static long getMinCpu() {
		return minCpu;
	}

	public static long getMinExec() {
		return minExec;
	}

	public static long getMaxCpu() {
		return maxCpu;
	}

	public static long getMaxExec() {
		return maxExec;
	}

	public static long getMeanCpu() {
		// Integer division: totals of 250 over 2 calls give 125. With calls at 0, as right after
		// reset, this throws ArithmeticException.
		return totalCpu / calls;
	}

	public static long getMeanExec() {
		return totalExec / calls;
	}

	static long minExec = Long.MAX_VALUE;
	/**
	 * Starts at Long.MIN_VALUE so that the first sample always becomes the maximum.
	 */
	static long maxCpu = Long.MIN_VALUE;
	static long maxExec = Long.MIN_VALUE;
	static long totalCpu = 0;
	static long totalExec = 0;
	static long calls = 0;
	/**
	 * Only changes the unit label that log prints for elapsed times.
	 */
	static boolean unitNanos = false;
	/**
	 * Set by reset and never cleared, so log only warns if reset has never run.
	 */
	static boolean reseted = false;
	
	/**
	 * get microbenchmark values
	 * @return an array containing (in this order!) the minCpu, minExec, meanCpu, meanExec, maxCpu, maxExec.
	 */
	public static long[] getMicroMeasure() {
		long[] rv = new long[6];
		rv[0] = getMinCpu();
		rv[1] = getMinExec();
		rv[2] = getMeanCpu();
		rv[3] = getMeanExec();
		rv[4] = getMaxCpu();
		rv[5] = getMaxExec();
		return rv;
	}
	
	public static void reset() {
		MicroMeasureTool.reseted = true;
		MicroMeasureTool.minCpu = Long.MAX_VALUE;
		MicroMeasureTool.minExec = Long.MAX_VALUE;
		MicroMeasureTool.maxCpu = Long.MIN_VALUE;
		MicroMeasureTool.maxExec = Long.MIN_VALUE;
		MicroMeasureTool.totalCpu = 0;
		MicroMeasureTool.totalExec = 0;
		MicroMeasureTool.calls = 0;
		MicroMeasureTool.unitNanos = false;
		// A value of -1 marks a reading that was not taken; end checks for it.
		cpuBefore = -1;
		cpuAfter = -1;
		execBefore = -1;
		execAfter = -1;
	}
	/**
	 * sets the units for the logged (exec) times.
	 * can be either "ticks" (default) or "nanoseconds"
	 * @param unitIsNanos
	 */
	public static void setUnitNanos(boolean unitIsNanos) {
		MicroMeasureTool.unitNanos = unitIsNanos;
	}
	
	public static long getNowExec() {
		return AgentNative.getInstance().tickCount();
	}
	
	public static long getNowCpu() {
		return AgentNative.getInstance().getCurrentThreadCpuTime();
	}

	public static long getCpuBefore() {
		return cpuBefore;
	}

	public static long getCpuAfter() {
		return cpuAfter;
	}

	private static long cpuBefore = -1;
	private static long cpuAfter  = -1;
	private static long execBefore = -1;
	private static long execAfter  = -1;
	
	/**
	 * resets the values and takes the start times
	 */
	public static void begin() {
		// Resetting first puts the sentinels back before the start readings are taken.
		MicroMeasureTool.reset();
		cpuBefore = getNowCpu();
		execBefore = getNowExec();
	}
	
	/**
	 * takes the end times and records the result
	 * @param runs
	 */
	public static void end(int runs) {
		MicroMeasureTool.cpuAfter = getNowCpu();
		MicroMeasureTool.execAfter = getNowExec();
		// If any reading is -1, for example when begin was not called after a reset, every result
		// is set to -1 with calls 1, so each mean also comes out as -1 rather than dividing by
		// zero.
		if (cpuBefore != -1 && execBefore != -1 && cpuAfter != -1 && execAfter != -1) {
			// Passes the whole span of the loop; handle turns it into a per-run value.
			handle(cpuAfter - cpuBefore, execAfter - execBefore, runs);
		} else {
			MicroMeasureTool.minExec = -1;
			MicroMeasureTool.minCpu = -1;
			MicroMeasureTool.maxExec = -1;
			MicroMeasureTool.maxCpu = -1;
			MicroMeasureTool.totalCpu = -1;
			MicroMeasureTool.totalExec = -1;
			MicroMeasureTool.calls = 1;
		}
	}
	
	/**
	 * overloaded variant of handle with subtractTimeForMeasurement = true
	 */
	public static void handle(long sumCpu, long sumExec, int runs) {
		
		// subtract time needed for one MicroMeasurements.getNowXXX call
		sumExec -= MicroMeasurements.minExecTimeForTickCount;
	
		// This is a per-run average: after the subtraction, 1000 ticks over 4 runs gives 250. A
		// runs value of 0 throws ArithmeticException.
		long exec = sumExec / runs;
		long cpu = sumCpu / runs;
		
		if (exec < MicroMeasureTool.minExec) {
			MicroMeasureTool.minExec = exec;
			
		}
		if (cpu < MicroMeasureTool.minCpu) {
			MicroMeasureTool.minCpu = cpu;
			
		}
		if (exec > MicroMeasureTool.maxExec) {
			MicroMeasureTool.maxExec = exec;
		}
		if (cpu > MicroMeasureTool.maxCpu) {
			MicroMeasureTool.maxCpu = cpu;
		}
	
		// Each handle call counts as one sample, however many runs it covered.
		MicroMeasureTool.totalCpu += cpu;
		MicroMeasureTool.totalExec += exec;
		MicroMeasureTool.calls++;
	}
	
	/**
	 * Behaves the same as the three-argument handle when subtractTimeForMeasurement is true.
	 */
	public static void handle(long sumCpu, long sumExec, int runs, boolean subtractTimeForMeasurement) {
		
		if (subtractTimeForMeasurement) {
			// subtract time needed for one MicroMeasurements.getNowXXX call
			sumExec -= MicroMeasurements.minExecTimeForTickCount;
		}
		
		long exec = sumExec / runs;
		long cpu = sumCpu / runs;
		
		if (exec < MicroMeasureTool.minExec) {
			MicroMeasureTool.minExec = exec;
			
		}
		if (cpu < MicroMeasureTool.minCpu) {
			MicroMeasureTool.minCpu = cpu;
			
		}
		if (exec > MicroMeasureTool.maxExec) {
			MicroMeasureTool.maxExec = exec;
		}
		if (cpu > MicroMeasureTool.maxCpu) {
			MicroMeasureTool.maxCpu = cpu;
		}
	
		MicroMeasureTool.totalCpu += cpu;
		MicroMeasureTool.totalExec += exec;
		MicroMeasureTool.calls++;
	}
	
	/**
	 * writes the logs for the measured values
	 * @param txt
	 */
	public static void log(String txt) {
		
		// Only warns; the values are still formatted and written.
		if (!MicroMeasureTool.reseted) {
			Logger.getInstance().log(6, "MicroMeasureTool.log: not reseted!");
		}
		
 		long meanCpu = MicroMeasureTool.totalCpu / MicroMeasureTool.calls;
		long meanExec = MicroMeasureTool.totalExec / MicroMeasureTool.calls;
		
		// CPU values are always labelled ns; only the label for elapsed time follows unitNanos.
		String unitStr = "ticks";
		if (MicroMeasureTool.unitNanos) {
			unitStr ="ns";
		}
		String s1 = txt + ": min(exec)=" + MicroMeasureTool.minExec + unitStr+ ", min(cpu)="+MicroMeasureTool.minCpu+"ns";
		String s2 = txt + ": mean(exec)=" + meanExec + unitStr+ ", mean(cpu)="+meanCpu+"ns";
		String s3 = txt + ": max(exec)=" + MicroMeasureTool.maxExec + unitStr+ ", max(cpu)="+MicroMeasureTool.maxCpu+"ns";
		
		// The text lines go either to the measurement file or to the logger, never to both.
		if (MicroMeasurements.writeToFile) {
			// just write it to the file
			try {
				MicroMeasurements.outFileWriter.write("[java] MicroMeasurement: " + s1+"\n");
				MicroMeasurements.outFileWriter.write("[java] MicroMeasurement: " + s2+"\n");
				MicroMeasurements.outFileWriter.write("[java] MicroMeasurement: " + s3+"\n");
			} catch (Exception ex) {
				// A failed write skips the remaining text lines and is logged at level 5.
				Logger.getInstance().log(5, "error writing microbenchmark");	
			}
			
			// This block sits inside the file branch, so the CSV row is written only when
			// writeToFile is also set.
			if (MicroMeasurements.writeCSVFile) {
				// Semicolons separate the CSV fields (label;meanExec;meanCpu), so any in the label
				// become commas. For example, "a;b" with means 250 and 120 gives "a,b;250;120".
				txt = txt.replaceAll(";", ",");
				String s = txt + ";"+meanExec +";"+meanCpu+"\n";
				try {
					MicroMeasurements.csvFileWriter.write(s);
				} catch (Exception ex) {
					Logger.getInstance().log(5, "error writing csv-microbenchmark");
				}
			}
			
		} else {
			Logger.getInstance().log(4, s1);
			Logger.getInstance().log(4, s2);
			Logger.getInstance().log(4, s3);
		}
	}

}
