/*
 * Turns per-method call statistics into per-API totals and percentage shares, lets a pluggable
 * Algorithm rank each method and decide whether it is included, and then sums what the included
 * methods keep per API. setCallStats must run first, because it computes the CPU, execution and
 * invocation totals that every percentage divides by. recalculate and calculateOptimizationImpact
 * reuse those totals, and setActiveAlgorithm reruns the processing chain with the new algorithm.
 */
package com.dynatrace.diagnostics.core.analytics.autosensor;

import com.dynatrace.diagnostics.global.counter.StatCounter;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AutoSensorAnalytics {
	private static final Logger logger = Logger.getLogger(AutoSensorAnalytics.class.getName());

	private APIStatistics apiStats = new APIStatistics();
	private List<MethodStatRecord> callStats = new ArrayList<MethodStatRecord>();

	private double cpuTotal;
	private double execTotal;
	private long invocationsTotal;
	
	private Algorithm algorithm = new ExtendedAlgorithm();
	
	/**
	 * Totals are zeroed before calculateAPIStats adds to them, so a second call starts fresh; a
	 * null list is treated as empty.
	 */
	public void setCallStats(List<MethodStatRecord> callStats) {

		if (callStats == null)
			this.callStats = new ArrayList<MethodStatRecord>();
		else
			this.callStats = callStats;

		cpuTotal = 0d;
		execTotal = 0d;
		invocationsTotal = 0;
		calculateAPIStats();
		performInitialProcessing();
	}

	public String[] getAvailableAlgorithms() {
		return new String[] { 
				BasicAlgorithm.class.getName(),
				ExtendedAlgorithm.class.getName() 
		};
	}

	public String getActiveAlgorithm() {
		if (algorithm != null) {
			return algorithm.getClass().getName();
		}
		return "";
	}

	/**
	 * Only a different class name swaps the algorithm; it is created reflectively through its
	 * no-argument constructor and processing reruns. On any failure the error is logged and the
	 * previous algorithm stays active.
	 */
	public void setActiveAlgorithm(String className) {
		try {
			if (algorithm == null || !algorithm.getClass().getName().equals(className)) {
				algorithm = (Algorithm) Class.forName(className).newInstance();
				performInitialProcessing();
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error setting algorithm: " + className, e);
		}
	}

	/**
	 * A single pass both accumulates the grand totals and groups each method's sums under its most
	 * significant API.
	 */
	private void calculateAPIStats() {
		apiStats.reset();
		for (MethodStatRecord rec : callStats) {
			cpuTotal += rec.getCounterExeCpuTime().getSum();
			execTotal += rec.getCounterExeTime().getSum();
			invocationsTotal += rec.getCounterExeTime().getCount();
			apiStats.addMethodStat(rec.getMostSignificantApi(), rec.getCounterExeTime().getSum(), rec
					.getCounterExeCpuTime().getSum(), rec.getCounterExeTime().getCount());
		}
	}

	/**
	 * Order matters: percentages are set before ranking, and inclusion decisions are made before
	 * the impact sums that read them.
	 */
	private void performInitialProcessing() {
		prepareAPIStats();
		prepareCallStats();
		decideIncludeExclude();
		calculateOptimizationImpact();
	}

	private void prepareAPIStats() {
		for (APIStatRecord stat : apiStats.getStatistics()) {
			// initial default for percentage API is current code to measured time
			stat.percentCPU = 1E2 * stat.cpuTime / cpuTotal;
			stat.percentExec = 1E2 * stat.execTime / execTotal;
			stat.percentInvocations = 1E2 * stat.invocations / invocationsTotal;
			// Severe is checked after warning, so an efficiency above 1.0 ends as severe and one
			// in (0.5, 1.0] ends as warning.
			if (stat.getRelativeEfficiency() > 0.5) {
				stat.status = APIStatRecord.APIStatus.warning;
			}
			if (stat.getRelativeEfficiency() > 1.0) {
				stat.status = APIStatRecord.APIStatus.severe;
			}

		}
	}

	/**
	 * Sets each method's shares of the grand totals, e.g. 200 ms of a 1000 ms total gives 20,
	 * makes sure the API of every boundary method has a record, then ranks all methods.
	 */
	private void prepareCallStats() {
		StatCounter statExec = new StatCounter();
		StatCounter statPurePathCont = new StatCounter();
		StatCounter statExecAvg = new StatCounter();
		StatCounter statEfficiency = new StatCounter();
		StatCounter statInvocations = new StatCounter();
		for (MethodStatRecord stat : callStats) {
			stat.setPercentTotalCPU((100d * stat.getCounterExeCpuTime().getSum() / cpuTotal));
			stat.setPercentTotalExec((100d * stat.getCounterExeTime().getSum() / execTotal));
			stat.setPercentTotalInvocations((100d * stat.getCounterExeTime().getCount() / invocationsTotal));
			stat.setPercentAPICPU((100d * stat.getApiCPUTime() / cpuTotal));
			stat.setPercentAPIExec((100d * stat.getApiExecTime() / execTotal));
			if (stat.isAPIBoundary()) {
				apiStats.getorCreateAPIStat(stat.getMostSignificantApi());
			}

			// summation for averages
			statExec.add(stat.getpercentTotalExec());
			statPurePathCont.add(stat.getCounterPurePathRelevance().getMax());
			statExecAvg.add(stat.getCounterExeTime().getAvg());
			statEfficiency.add(stat.getRelativeEfficiency());
			statInvocations.add(stat.getCounterExeTime().getCount());
		}
		calculateRanking();
	}

	private void calculateRanking() {
		for (MethodStatRecord stat : callStats) {
			algorithm.calculateRanking(stat);
		}
	}

	/**
	 * Reruns only the decision and impact steps; the percentages and rankings from the last
	 * setCallStats or algorithm change are kept.
	 */
	public void recalculate() {
		decideIncludeExclude();
		calculateOptimizationImpact();
	}

	/**
	 * Each non-entry method is judged by the strategy for its API's detail type; records for APIs
	 * not yet seen are created on demand.
	 */
	private void decideIncludeExclude() {
		for (MethodStatRecord stat : callStats) {
			// entry points are left untouched
			if (!stat.isEntryPoint()) {
				APIStatRecord apiStat = apiStats.getorCreateAPIStat(stat.getMostSignificantApi());
				algorithm.decideIncludeExclude(stat, apiStat.detailType);
			}
		}
	}

	/**
	 * Resets every API's after-values, sums only the methods with getUserInclude set, and
	 * expresses those sums as percentages of the unchanged grand totals.
	 */
	public void calculateOptimizationImpact() {

		for (APIStatRecord apiStat : apiStats.getStatistics()) {
			apiStat.execTimeAfter = 0d;
			apiStat.cpuTimeAfter = 0d;
			apiStat.invocationsAfter = 0;
		}

		for (MethodStatRecord stat : callStats) {
			if (stat.getUserInclude()) {
				APIStatRecord apiStat = apiStats.getorCreateAPIStat(stat.getMostSignificantApi());
				apiStat.execTimeAfter += stat.getCounterExeTime().getSum();
				apiStat.cpuTimeAfter += stat.getCounterExeCpuTime().getSum();
				apiStat.invocationsAfter += stat.getCounterExeTime().getCount();
			}
		}

		for (APIStatRecord stat : apiStats.getStatistics()) {
			stat.percentCpuTimeAfter = (100d * stat.cpuTimeAfter / cpuTotal);
			stat.percentExecTimeAfter = (100d * stat.execTimeAfter / execTotal);
			stat.percentInvocationsAfter = (100d * stat.invocationsAfter / invocationsTotal);
		}
	}

	/**
	 * Returns the live list, so callers see and can alter the same records this class works on.
	 */
	public List<MethodStatRecord> getCallStatistics() {

		return callStats;
	}

	public List<APIStatRecord> getAPIStatistics() {
		return apiStats.getStatistics();
	}

}
