package com.dynatrace.diagnostics.portlets.chart;

import com.dynatrace.diagnostics.sdk.dashboard.requests.CustomPortletResponse;
import com.dynatrace.diagnostics.sdk.units.ChartResolution;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSeries;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.List;

/**
 * The chart portlet's response to a {@link ChartRefreshRequest}.
 */
@SerializedBy(value = "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class ChartRefreshResponse extends CustomPortletResponse {

	private static final long serialVersionUID = 1L;

	/**
	 * chartSeries, key and chartResolution stay null, and serverTimeStamp stays 0, until set.
	 */
	private List<ChartSeries<?>> chartSeries;
	private String key;
	private long serverTimeStamp;
	private ChartResolution chartResolution;	

	/**
	 * Create a new chart refresh response.
	 * 
	 * @param responseId The response id.
	 */
	public ChartRefreshResponse(int responseId) {
		// The response id is passed unchanged to the superclass.
		super(responseId);
	}
	
	/**
	 * Get the refreshed chart series/lines.
	 * 
	 * @return The list of refreshed chart lines.
	 */
	public List<ChartSeries<?>> getChartSeries() {
		return chartSeries;
	}

	/**
	 * Set the new list of refreshed chart series/lines.
	 * 
	 * @param chartSeries The new list of refreshed chart series/lines.
	 */
	public void setChartSeries(List<ChartSeries<?>> chartSeries) {
		// The list is stored as given. getChartSeries returns that same reference.
		this.chartSeries = chartSeries;
	}
	
	/** Set the server time stamp of the included measure data. */
	public void setServerTimeStamp(long serverTimeStamp) {
		this.serverTimeStamp = serverTimeStamp;
	}
	
	/** Get the server time stamp of the included measure data. */
	public long getServerTimeStamp() {
		return serverTimeStamp;
	}

	/**
	 * Get the key.
	 */
	public String getKey() {
		return key;
	}
	
	/**
	 * Set the key.
	 * 
	 * @param key
	 */
	public void setKey(String key) {
		this.key = key;
	}

	public ChartResolution getChartResolution() {
		return chartResolution;
	}

	public void setChartResolution(ChartResolution chartResolution) {
		this.chartResolution = chartResolution;
	}
}
