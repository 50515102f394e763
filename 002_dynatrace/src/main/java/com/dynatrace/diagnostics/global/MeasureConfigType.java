/*
 * Names the kinds of MeasureConfig. Each subclass shown returns the constant spelled like its
 * class name.
 */
package com.dynatrace.diagnostics.global;

/**
 * The kinds of {@link MeasureConfig}.
 */
public enum MeasureConfigType {
	MemoryPoolMeasureConfig,
	GarbageCollectionMeasureConfig,
	JmxMeasureConfig,
	PerfMonMeasureConfig,
	PmiMeasureConfig,
	MonitorMeasureConfig,
	ProcessPerformanceMeasureConfig,
	HadoopMeasureConfig
}
