package com.dynatrace.diagnostics.agent;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

/**
 * Micro benchmarks of the agent: the cost of the timing calls themselves, which later measures
 * subtract, and the CPU time of the method entry sensor used for the overhead calibration.
 * Results go to the agent log, or to outfileName when writeToFile is set.
 */
public class MicroMeasurements {

	public static boolean writeToFile = false;
	public static String outfileName = "micromeasurements.txt";
	public static FileWriter outFileWriter = null;
	/**
	 * A CSV line per MicroMeasureTool.log is written only with writeToFile and an open csvFileWriter.
	 */
	public static boolean writeCSVFile = false;
	public static FileWriter csvFileWriter = null;

	/**
	 * Fewest ticks seen between two back-to-back tickCount calls.
	 */
	public static long minExecTimeForTickCount = 0;
	/**
	 * Fewest ticks seen around one getCurrentThreadCpuTime call (one tickCount included).
	 */
	public static long minExecTimeForCpuTime = 0;

	/**
	 * Every MicroMeasure by name; printed by MicroMeasureShutdownLogger.
	 */
	public static final Map microMeasure2Entries = new Hashtable();

	private static final int TIMING_RUNS = 10000;

	public static long getNowExec() {
		return AgentNative.getInstance().tickCount();
	}

	public static long getNowCpu() {
		return AgentNative.getInstance().getCurrentThreadCpuTime();
	}

	/**
	 * Opens the output file (appending) when writeToFile is set, and registers the shutdown
	 * logger that prints the MicroMeasures when the JVM ends.
	 */
	public static void init() {
		if (writeToFile) {
			try {
				outFileWriter = new FileWriter(outfileName, true);
			} catch (IOException e) {
				Logger.getInstance().log(5, "error opening microbenchmark file:" + outfileName);
				writeToFile = false;
			}
		}
		Runtime.getRuntime().addShutdownHook(new MicroMeasureShutdownLogger());
	}

	public static void manualLog(String msg) {
		if (writeToFile && outFileWriter != null) {
			try {
				outFileWriter.write("[java] MicroMeasurement: " + msg + "\n");
				return;
			} catch (IOException e) {
				Logger.getInstance().log(5, "error writing microbenchmark");
			}
		}
		Logger.getInstance().log(4, msg);
	}

	/**
	 * Logs the agent properties, then the timing costs and the native call benchmarks.
	 */
	public static void measure(String[][] agentProperties) {
		for (int i = 0; i < agentProperties.length; i++) {
			manualLog(agentProperties[i][0] + "=" + agentProperties[i][1]);
		}
		measureTickCount_CpuTime_FunctionGetTime();
		manualLog("min(exec) of tickCount=" + minExecTimeForTickCount + " ticks, min(exec) of getCurrentThreadCpuTime=" + minExecTimeForCpuTime + " ticks");
		Function.micromeasure();
		if (writeToFile && outFileWriter != null) {
			try {
				outFileWriter.flush();
			} catch (IOException e) {
				Logger.getInstance().log(5, "error flushing microbenchmark file:" + outfileName);
			}
		}
	}

	/**
	 * Measures the fewest ticks one tickCount call and one getCurrentThreadCpuTime call take.
	 */
	public static void measureTickCount_CpuTime_FunctionGetTime() {
		AgentNativeInterface n = AgentNative.getInstance();
		long minTick = Long.MAX_VALUE;
		long minCpu = Long.MAX_VALUE;
		for (int i = 0; i < TIMING_RUNS; i++) {
			long before = n.tickCount();
			long after = n.tickCount();
			minTick = Math.min(minTick, after - before);

			before = n.tickCount();
			n.getCurrentThreadCpuTime();
			after = n.tickCount();
			minCpu = Math.min(minCpu, after - before);
		}
		minExecTimeForTickCount = minTick;
		minExecTimeForCpuTime = minCpu;
	}

	/**
	 * Runs the method entry sensor in a SamplingMeasureThread, first with every sensor off
	 * (overhead calibration state), then with the capture settings in force, and returns the
	 * mean CPU time in ns of one sensor call in the second stage; -1 when no CPU time could be
	 * measured or the thread was interrupted.
	 */
	public static long measureMethodEnterExit(boolean logResults) {
		SamplingMeasureThread thread = new SamplingMeasureThread(0);
		thread.setDaemon(true);
		Agent.prepareForOverheadCalibration();
		try {
			thread.start();
			while (!thread.stage1Finished && thread.isAlive()) {
				Thread.sleep(10);
			}
		} catch (InterruptedException e) {
			Agent.resetAfterOverheadCalibration();
			return -1;
		}
		Agent.resetAfterOverheadCalibration();
		thread.allowStage2 = true;
		try {
			thread.join();
		} catch (InterruptedException e) {
			return -1;
		}
		if (logResults) {
			manualLog("MethodEnter without active sensor: exec=" + thread.measuredDurationExecWithout + " ticks, cpu=" + thread.measuredDurationCpuWithout + "ns");
			manualLog("MethodEnter with active sensor: exec=" + thread.measuredDurationExecWith + " ticks, cpu=" + thread.measuredDurationCpuWith + "ns");
			manualLog("difference: exec=" + thread.measuredDifferenceExec + " ticks, cpu=" + thread.measuredDifferenceCpu + "ns");
		}
		if (!thread.stage2Finished || thread.measuredDurationCpuWith < 0) {
			return -1;
		}
		return thread.measuredDurationCpuWith;
	}
}
