package com.dynatrace.diagnostics.core.datacenter.shared;

/**
 * Statistics over a set of PurePaths (see {@link MultiplePurePathsStatistics}).
 */
public interface PurePathStatisticsInterface {
}
