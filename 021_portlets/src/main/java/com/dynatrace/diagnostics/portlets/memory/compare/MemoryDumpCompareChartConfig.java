/*
 * Holds which measures the dump comparison chart plots and whether it charts automatically. It
 * persists these six flags in a memento under fixed string keys. saveState writes each flag and
 * restoreValidatedState reads each one back, so both must use the same key names.
 */
package com.dynatrace.diagnostics.portlets.memory.compare;

import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

public class MemoryDumpCompareChartConfig extends AbstractStatefulObject {
	
	/**
	 * Defaults before any restore: instances and auto chart on, the other measures off.
	 */
	private boolean chartInstances = true;
	private boolean chartShallowSize = false;
	private boolean chartDynamicSize = false;
	private boolean chartGCSize = false;
	private boolean chartCollectionSize = false;
	private boolean autoChart = true;
	
	public static final String MEMENTO_TYPE_ID = "chartconfig";

	/**
	 * Stored key names. Changing one makes restore miss the value saved under the old name, and
	 * that flag then keeps its current value.
	 */
	private static final String KEY_CHART_INSTANCES = "ChartInstances";
	private static final String KEY_CHART_SHALLOWSIZE = "ChartShallowSize";
	private static final String KEY_CHART_DYNAMICSIZE = "ChartDynSize";
	private static final String KEY_CHART_GCSIZE = "ChartGCSize";
	private static final String KEY_CHART_COLLECTIONS = "ChartCollections";
	private static final String KEY_AUTO_CHART = "ChartAutoChart";
	
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}
	
	public boolean isChartInstances() {
		return chartInstances;
	}
	public void setChartInstances(boolean chartInstances) {
		this.chartInstances = chartInstances;
	}
	public boolean isChartShallowSize() {
		return chartShallowSize;
	}
	public void setChartShallowSize(boolean chartShallowSize) {
		this.chartShallowSize = chartShallowSize;
	}
	public boolean isChartDynamicSize() {
		return chartDynamicSize;
	}
	public void setChartDynamicSize(boolean chartDynamicSize) {
		this.chartDynamicSize = chartDynamicSize;
	}
	public boolean isChartGCSize() {
		return chartGCSize;
	}
	public void setChartGCSize(boolean chartGCSize) {
		this.chartGCSize = chartGCSize;
	}
	public boolean isChartCollectionSize() {
		return chartCollectionSize;
	}
	public void setChartCollectionSize(boolean chartCollectionSize) {
		this.chartCollectionSize = chartCollectionSize;
	}
	
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface statefulObjectCache) {
		// Each current value is the fallback, so a key missing from the memento leaves its flag
		// unchanged. For example, a memento without ChartAutoChart keeps autoChart true on a fresh
		// object.
		setChartInstances(memento.getBoolean(KEY_CHART_INSTANCES, isChartInstances()));
		setChartShallowSize(memento.getBoolean(KEY_CHART_SHALLOWSIZE, isChartShallowSize()));
		setChartDynamicSize(memento.getBoolean(KEY_CHART_DYNAMICSIZE, isChartDynamicSize()));
		setChartGCSize(memento.getBoolean(KEY_CHART_GCSIZE, isChartGCSize()));
		setChartCollectionSize(memento.getBoolean(KEY_CHART_COLLECTIONS, isChartCollectionSize()));
		setAutoChart(memento.getBoolean(KEY_AUTO_CHART, isAutoChart()));
	}
	
	public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {
		// Must write every key that restoreValidatedState reads, or that flag is not carried over.
		memento.putBoolean(KEY_CHART_INSTANCES, isChartInstances());
		memento.putBoolean(KEY_CHART_SHALLOWSIZE, isChartShallowSize());
		memento.putBoolean(KEY_CHART_DYNAMICSIZE, isChartDynamicSize());
		memento.putBoolean(KEY_CHART_GCSIZE, isChartGCSize());
		memento.putBoolean(KEY_CHART_COLLECTIONS, isChartCollectionSize());
		memento.putBoolean(KEY_AUTO_CHART, isAutoChart());
	}


	public boolean isAutoChart() {
		return autoChart;
	}


	public void setAutoChart(boolean autoChart) {
		this.autoChart = autoChart;
	}
}
