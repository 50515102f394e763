package com.dynatrace.diagnostics.sdk.string;

import com.dynatrace.diagnostics.sdk.concurrent.PeriodicScheduledExecutor;
import com.dynatrace.diagnostics.sdk.concurrent.PeriodicScheduledExecutorInterface;
import com.dynatrace.diagnostics.sdk.string.RegExPerformanceMonitor.RegExPerformanceBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Periodically visits the registered {@link RegExPerformanceMonitorInterface} collectors: each run calls
 * {@link #beforeEvaluation()}, {@link #evaluate(RegExPerformanceMonitorInterface)} per collector and
 * {@link #afterEvaluation()}. It is scheduled while collectors are registered and the subclass' flags allow it.
 */
abstract class AbstractRegExPerformanceDataCollectorResolver extends PeriodicScheduledExecutor.DebugFlagExecutorClient {

	private final List<RegExPerformanceMonitorInterface> collectors = new CopyOnWriteArrayList<RegExPerformanceMonitorInterface>();

	protected AbstractRegExPerformanceDataCollectorResolver(PeriodicScheduledExecutorInterface executor) {
		super(executor);
	}

	public void addCollector(RegExPerformanceMonitorInterface collector) {
		collectors.add(collector);
		doSchedulementAccordingDebugFlags();
	}

	public void removeCollector(RegExPerformanceMonitorInterface collector) {
		collectors.remove(collector);
		if (collectors.isEmpty()) {
			unschedule();
		}
	}

	public abstract void beforeEvaluation();

	public abstract void evaluate(RegExPerformanceMonitorInterface collector);

	public abstract void afterEvaluation();

	/**
	 * Hands a single bean to a receiver; collectors that only evaluate ignore it.
	 */
	void recordBean(RegExPerformanceBean bean) {
	}

	@Override
	public void run() {
		beforeEvaluation();
		for (RegExPerformanceMonitorInterface collector : new ArrayList<RegExPerformanceMonitorInterface>(collectors)) {
			evaluate(collector);
		}
		afterEvaluation();
	}
}
