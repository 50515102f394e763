package com.dynatrace.diagnostics.agent;

import com.dynatrace.diagnostics.agent.introspection.Introspection;

/**
 * Thread used to measure sensor overhead. The per-call duration of
 * Introspection.MethodEnter is measured in two stages; between them the thread
 * waits until allowStage2 is set, and the difference of both stages is stored.
 *
 */
class SamplingMeasureThread  extends Thread {
	
	// prevent optimization
	private static volatile long longVal = 0;
	
	/**
	 * The thread index is currently unused.
	 */
	public SamplingMeasureThread(int threadNum) {
		
	}
	
	/**
	 * These stay -1 until run() sets them; read them only after stage2Finished is true.
	 */
	public long measuredDifferenceExec = -1;
	public long measuredDifferenceCpu= -1;

	public long measuredDurationExecWith = -1;
	public long measuredDurationCpuWith= -1;

	public long measuredDurationExecWithout= -1;
	public long measuredDurationCpuWithout= -1;
	public volatile boolean stage1Finished = false;
	public volatile boolean allowStage2 = false;
	public volatile boolean stage2Finished = false;
	
	public void run() {
		
		TraceTag tag = new TraceTag();
		
		// Both stages make the same call with the same arguments, so their difference reflects
		// only what changes between the stages.
		int runs = 200000;
		long sensorBitMask = 0x2L;
		
		///////////////////////////////////////////////////////////////////
		// measure time for nonactive sensors
		///////////////////////////////////////////////////////////////////
		long cpuBefore = MicroMeasurements.getNowCpu();
		long execBefore = MicroMeasurements.getNowExec();
		for (int t=0;t<runs;t++) {
			// Storing into a volatile field keeps the JIT from removing the call as dead code.
			SamplingMeasureThread.longVal = Introspection.MethodEnter(tag, 1, sensorBitMask, 94902131, (short)2, 1, (short) 1);
		}
		long execAfter = MicroMeasurements.getNowExec();
		long cpuAfter = MicroMeasurements.getNowCpu();
		// Per-call time using integer division, e.g. 400000 ticks over 200000 runs gives 2.
		measuredDurationExecWithout = (execAfter-execBefore) / runs;
		measuredDurationCpuWithout = (cpuAfter-cpuBefore) / runs;
		
		
		// The thread then polls allowStage2 every 100 ms; an interrupt is printed and the wait
		// continues.
		stage1Finished = true;
		
		while (!allowStage2) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		
		
		///////////////////////////////////////////////////////////////////
		// measure time for active sensors
		///////////////////////////////////////////////////////////////////
		cpuBefore = MicroMeasurements.getNowCpu();
		execBefore = MicroMeasurements.getNowExec();
		for (int t=0;t<runs;t++) {
			SamplingMeasureThread.longVal =  Introspection.MethodEnter(tag, 1, sensorBitMask, 94902131, (short)2, 1, (short) 1);
		}
		execAfter = MicroMeasurements.getNowExec();
		cpuAfter = MicroMeasurements.getNowCpu();
		measuredDurationExecWith = (execAfter-execBefore) / runs;
		measuredDurationCpuWith = (cpuAfter-cpuBefore) / runs;
		
		// Can be negative when the second stage ran faster.
		measuredDifferenceExec = measuredDurationExecWith - measuredDurationExecWithout;
		measuredDifferenceCpu = measuredDurationCpuWith - measuredDurationCpuWithout;
		
		stage2Finished = true;
		
		
	}
	
	

}
