package com.dynatrace.diagnostics.server.dataexport;

import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionInterface;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;

/**
 * Interface for on-demand exporters. On-demand exporters export the data of a single session (data center) within a specific timeframe.
 */
public interface OnDemandExporter {

	/**
	 * Executes the export.
	 * 
	 * @param session
	 *            Session for which the export should be performed
	 * @param timeframe
	 *            Timeframe restricting the export
	 * @param progressInfo
	 *            Progress information object
	 */
	public void export(PurePathSessionInterface session, final LocationIndependentTimeframe timeframe, final ProgressInfoInterface progressInfo);

}
