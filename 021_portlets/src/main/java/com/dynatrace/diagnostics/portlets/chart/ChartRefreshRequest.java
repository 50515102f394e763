package com.dynatrace.diagnostics.portlets.chart;

import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.requests.CustomPortletRequest;
import com.dynatrace.diagnostics.sdk.units.ChartResolution;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSource;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.List;
import java.util.UUID;

/**
 * This class represents a request to refresh the data of a chart portlet.
 */
@SerializedBy(value = "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class ChartRefreshRequest extends CustomPortletRequest {
	
	private static final long serialVersionUID = 1L;
	/**
	 * chartSources, timeframe and chartResolution stay null until their setters are called.
	 */
	private List<ChartSource> chartSources;
	private LocationIndependentTimeframe timeframe;
	private ChartResolution chartResolution;
	/**
	 * Defaults to true. It changes only through setExpandTimeframe.
	 */
	private boolean expandTimeframe = true;
	
	/**
	 * Create a new chart refresh request.
	 * 
	 * @param owningPortletId The id of the owning portlet to identify.
	 * @param requestId The id of this request.
	 */
	public ChartRefreshRequest(UUID owningPortletId, int requestId) {
		// Identifies the owning portlet and this request for matching the response.
		super(owningPortletId, requestId);
	}
	
	public void setExpandTimeframe(boolean b){
		expandTimeframe = b;
	}
	
	public boolean isExpandTimeframe() {
		return expandTimeframe;
	}

	/**
	 * Set the list of sources that have to get their measure data refreshed.
	 * 
	 * @param chartSources The list of sources.
	 */
	public void setChartSources(List<ChartSource> chartSources) {
		// The list is stored as given, and getChartSources returns that same reference.
		this.chartSources = chartSources;
	}
	
	/**
	 * Set the timeframe for which the data is being refreshed.
	 */
	public void setTimeframe(LocationIndependentTimeframe timeframe) {
		this.timeframe = timeframe;
	}
	
	public void setChartResolution(ChartResolution chartResolution) {
		this.chartResolution = chartResolution;
	}
	
	/**
	 * Get the list of chart sources that are to be refreshed.
	 * 
	 * @return The list of chart sources to be refreshed.
	 */
	public List<ChartSource> getChartSources() {
		return chartSources;
	}

	/**
	 * Get the timeframe of this request.
	 */
	public LocationIndependentTimeframe getTimeframe() {
		return timeframe;
	}
	
	/**
	 * Get the resolution.
	 */
	public ChartResolution getChartResolution() {
		return chartResolution;
	}
}
