package com.dynatrace.diagnostics.agent;

import java.util.Arrays;

public class MicroMeasure {
	String name;
	long[] execDiffs;
	long[] cpuDiffs;
	int numInvokes = 0;
	int maxStamps = 0;
	
	
	
	/**
	 * Registers itself under name, so a later measure with the same name replaces this one in the
	 * registry.
	 */
	public MicroMeasure(String name, int maxStamps) {
		super();
		this.name = name;
		this.cpuDiffs = new long[maxStamps];
		this.execDiffs = new long[maxStamps];
		this.maxStamps = maxStamps;
		MicroMeasurements.microMeasure2Entries.put(name, this);
	}

	/**
	 * Layout: [0] next write index, [1] stamp count, then one (exec, cpu) pair per stamp; e.g.
	 * maxStamps 3 gives length 8 with pairs at 2, 4, 6.
	 */
	public long[] createVals() {
		// 2 entries for each data in the array (exec,cpu) + first array-index
		// entry 0 contains the pos, we are writing next time
		long[] vals = new long[maxStamps*2 + 2];
		vals[0] = 2;
		// entry 1 contains number of invocations
		vals[1] = 0;
		return(vals);
	}
	public void stamp(long[] vals) {
		long exec = MicroMeasurements.getNowExec();
		long cpu = MicroMeasurements.getNowCpu();
		
		//subtract the calibrated measurement overhead from the execution time
		if (AgentOverhead.subtractMeasureDuration) {
			exec = exec - (MicroMeasurements.minExecTimeForCpuTime -MicroMeasurements.minExecTimeForTickCount);
		}
		
		int idx = (int)vals[0];
		// 2 entries are going to be inserted
		if ((idx + 1) < vals.length) {
			vals[idx] = exec;
			vals[idx+1] = cpu;
		
			//increment numInvokes
			vals[1] += 1;
			// mark the new array-index to write to (2spaces for next, 0 based index)
			vals[0] += 2;
		}
		else {
			//TODO LOG OVERFLOW
			System.out.println(" TODO: Micromeasure: resize stamp-array ");
		}
		
	}
	
	//takes a final stamp and adds the stamp differences to the totals
	public void end(long[] vals) {
		// The closing stamp uses one of the maxStamps slots, so at most maxStamps-1 intervals are
		// summed.
		this.stamp(vals);
		
		int memberIdx = 0;
		//differences are taken between consecutive stamps (2 entries apart)
		 for (int t = 4; t < (int)vals[0]; t+=2) {
			long execDiff = vals[t] - vals[t-2];
			long cpuDiff =  vals[t+1] - vals[t-1];
			
			execDiffs[memberIdx] += execDiff;
			cpuDiffs[memberIdx] += cpuDiff;
			memberIdx++;
		 }
		// each end closes one invocation, so numInvokes counts invocations across all ends.
		numInvokes += 1;
	}
	
	public static void printMeasure(MicroMeasure mm) {
		
		String head = new StringBuffer().append("---MicroMeasure: ").append(mm.name).append(" ---").toString();
		MicroMeasurements.manualLog(head);
		
		long totalDiffExec = 0;
		long totalDiffCpu = 0;
		for (int t = 0; t < mm.execDiffs.length; t++) {
			totalDiffExec += mm.execDiffs[t];
			totalDiffCpu += mm.cpuDiffs[t];
		}
		MicroMeasurements.manualLog(new StringBuffer().append("totalExec:").append(totalDiffExec).append(" ticks").toString());
		MicroMeasurements.manualLog(new StringBuffer().append("totalCpu :").append(totalDiffCpu).append(" ticks").toString());
		MicroMeasurements.manualLog(new StringBuffer().append("nrInvokes:").append(mm.numInvokes).toString());
		
		String msg = null;
		if (mm.numInvokes > 0) {
			// Stops one short because the last totals slot never receives an interval.
			for (int t = 0; t < (mm.execDiffs.length) - 1; t++) {
				long curDiffExec = mm.execDiffs[t] / mm.numInvokes;
				long curDiffCpu = mm.cpuDiffs[t] / mm.numInvokes;
				
				msg = new StringBuffer().append(t).append("-->").append(t+1).append(":execDiff:").append(curDiffExec).append(" ticks").toString();
				//percentage over overall execution
				if (totalDiffExec == 0) totalDiffExec = 1;
				float percent = (mm.execDiffs[t] * 100.0f) / totalDiffExec;
				msg = new StringBuffer().append(msg).append("\t[").append(percent).append("%]").toString();
				msg = new StringBuffer().append(msg).append("\tcpuDiff:").append(curDiffCpu).append(" ticks").toString();
				if (totalDiffCpu == 0) totalDiffCpu = 1;
				percent =  (mm.cpuDiffs[t] * 100.0f) / totalDiffCpu;
				msg = new StringBuffer().append(msg).append("\t[").append(percent).append("%]").toString();
				MicroMeasurements.manualLog(msg);
			}
		}
		// Footer of dashes matches the header length.
		char[] b = new char[head.length()];
		Arrays.fill(b, '-');
				
		MicroMeasurements.manualLog(new String(b));
	}
	
	
}
