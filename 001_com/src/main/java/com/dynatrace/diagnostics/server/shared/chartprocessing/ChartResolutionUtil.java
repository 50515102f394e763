package com.dynatrace.diagnostics.server.shared.chartprocessing;

import com.dynatrace.diagnostics.core.timeseries.DefaultInmemoryLifetimeProvider;
import com.dynatrace.diagnostics.core.timeseries.InmemoryLifetimeProvider;
import com.dynatrace.diagnostics.sdk.units.ChartResolution;
import com.dynatrace.diagnostics.server.shared.frontend.RepositoryConfigProvider;
import com.dynatrace.diagnostics.server.shared.util.RepositoryConfig;

/**
 * Static helper with shared state only in the in-memory lifetime provider.
 */
public class ChartResolutionUtil {

	private static final InmemoryLifetimeProvider inmemoryLifetimeProvider = new DefaultInmemoryLifetimeProvider();

	/**
	 * returns a "readable" chart resolution for the specific time in the past, based on the given end timestamp.
	 * The specified chart resolution is only returned, if it is "readable", otherwise a lower resolution is returned.
	 *
	 * @param time timestamp in the past
	 * @param endTimestamp
	 * @param desiredChartResolution the resolution to be checked
	 * @param repositoryConfigProvider
	 * @return the resolution which should be used for the specified "time"
	 */
	public static ChartResolution getResolutionBasedOnConfiguration(long time,
	                                                                long endTimestamp,
	                                                                ChartResolution desiredChartResolution,
	                                                                RepositoryConfigProvider repositoryConfigProvider) {

		// The steps go from the shortest retention to the longest and the first match returns. For
		// example, a 30s request older than both the in-memory lifetime and the high duration
		// yields 1 minute.
		RepositoryConfig repositoryConfig = repositoryConfigProvider.getRepositoryConfig();

		// if for whatever reason the repository config could not be read
		// return the given desiredChartResolution
		if (repositoryConfig == null) {
			return desiredChartResolution;
		}

		// 1. check if the provided timestamp is before the in memory retention time and if yes
		// check if the desired resolution is 30s or finer and if yes return one minute
		if (time < (endTimestamp - inmemoryLifetimeProvider.getInmemoryLifetimeInMilliseconds())
		    && desiredChartResolution.isHigherOrEqualThan(ChartResolutions.CHART_RESOLUTION_30S)) {
			return ChartResolutions.CHART_RESOLUTION_1MIN;
		}

		// 2. check if the provided timestamp is before the high time duration and if yes
		// check if the desired resolution is 15min or finer and if yes return one hour
		if (time < (endTimestamp - repositoryConfig.getHighTimeDuration())
		    && desiredChartResolution.isHigherOrEqualThan(ChartResolutions.CHART_RESOLUTION_15MIN)) {
			return ChartResolutions.CHART_RESOLUTION_1H;
		}

		// 3. check if the provided timestamp is before the mid time duration and if yes
		// check if the desired resolution is 6h or finer and if yes return one day
		if (time < (endTimestamp - repositoryConfig.getMidTimeDuration())
		    && desiredChartResolution.isHigherOrEqualThan(ChartResolutions.CHART_RESOLUTION_6H)) {
			return ChartResolutions.CHART_RESOLUTION_1D;
		}

		// default... return the desired one
		return desiredChartResolution;
	}
}
