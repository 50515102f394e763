package com.dynatrace.diagnostics.portlets.chart.apichart;

import com.dynatrace.diagnostics.portlets.chart.ChartDataModelConfig;
import com.dynatrace.diagnostics.portlets.chart.measuretable.MeasureTableConfiguration;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.units.AggregationType;
import com.dynatrace.diagnostics.sdk.units.AggregationTypes;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartTypes;
import com.dynatrace.diagnostics.server.shared.chartprocessing.APIMeasureType;

/**
 * The data model config for this portlet 
 * 
 */
public class ApiChartDataModelConfig extends ChartDataModelConfig {
	private static final String ATTRIBUTE_AGGREGATION_TYPE = "aggregationType";
	private static final String ATTRIBUTE_MEASURE_TYPE = "measureType";
	private static final String ATTRIBUTE_AGGREGATION_PARAMETER = "aggregationParam";

	/**
	 * AVG is the default. A refresh switches it to PCT100 for percentile charts, and back to AVG
	 * otherwise.
	 */
	private AggregationType aggregationType = AggregationTypes.AVG;
	private APIMeasureType measureType = APIMeasureType.APIExecutionTime;
	
	/**
	 * When true, the chart source also fetches all dynamic measures attached to each API.
	 */
	private boolean fetchDynamicMeasures = true;
	
	/** The api measure table config is appended to the default chart datamodel config is subconfig */
	private final MeasureTableConfiguration apiTableConfig = new MeasureTableConfiguration();
	
	/**
	 * Creates a new ApiChartDataModelConfig
	 * 
	 */
	public ApiChartDataModelConfig()
	{
		super();
		ChartConfiguration chartConfig = getChartConfiguration();
		chartConfig.setChartType(ChartTypes.STACKED_BAR_CHART);
		chartConfig.setShowYAxisTitle(true);
		// The api table is registered as a subconfig so that it is saved and restored along with
		// the chart data model config.
		addSubConfig(apiTableConfig);
		
		// getMeasureTableConfiguration is overridden below, so these changes apply to
		// apiTableConfig and not to the parent's table.
		MeasureTableConfiguration measureTableConfiguration = getMeasureTableConfiguration();
		measureTableConfiguration.getColumnAt(13).setHidden(true);
		measureTableConfiguration.setDeepDirty(false);
	}
	
	
	/**
	 * @return The the MeasureTableConfiguration
	 */
	@Override
	public MeasureTableConfiguration getMeasureTableConfiguration()
	{
		return apiTableConfig;
	}

	/**
	 * Returns true if dynamic measures should be automatically be fetched  
	 * 
	 * @return flag
	 */
	public boolean isFetchDynamicMeasures()
	{
		return fetchDynamicMeasures;
	}

	/**
	 * Determines if the measure identifier should be fetchs even if not used in the configuration. 
	 * 
	 * @param fetchDynamicMeasures Wether to fetch dynamic measures or not
	 */
	public void setFetchDynamicMeasures(boolean fetchDynamicMeasures)
	{
		this.fetchDynamicMeasures = fetchDynamicMeasures;
	}
	
	/**
	 * Gets the aggregation type
	 * 
	 * @return The aggregation type
	 */
	public AggregationType getAggregationType() {
		return aggregationType;
	}
	
	/**
	 * Sets the aggregation type
	 * 
	 * @param aggregationType the aggregation type to set
	 */
	public void setAggregationType(AggregationType aggregationType) {
		this.aggregationType = aggregationType;
	}
	
	/**
	 * @return The selected measure type
	 */
	public APIMeasureType getMeasureType()
	{
		return measureType;
	}

	/**
	 * sets the measure type
	 * 
	 * @param measureType The measureType to set
	 */
	public void setMeasureType(APIMeasureType measureType)
	{
		this.measureType = measureType;
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.portlets.chart.ChartDataModelConfig#saveState(com.dynatrace.diagnostics.sdk.memento.MementoInterface, com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface)
	 */
	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {
		super.saveState(memento, mementoCache);

		// The aggregation type is stored as its id plus its parameter under separate keys.
		// restoreState reads both keys, so the key names must stay in step.
		memento.putString(ATTRIBUTE_AGGREGATION_TYPE, aggregationType.getId());
		memento.putInteger(ATTRIBUTE_AGGREGATION_PARAMETER, aggregationType.getParameter());
		
		memento.putEnum(ATTRIBUTE_MEASURE_TYPE, measureType);
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.portlets.chart.ChartDataModelConfig#restoreState(com.dynatrace.diagnostics.sdk.memento.MementoInterface, com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface)
	 */
	@Override
	public void restoreState(MementoInterface memento, StatefulObjectCacheInterface statefulObjectCache) throws IllegalArgumentException {
		super.restoreState(memento, statefulObjectCache);

		// A missing attribute keeps the current type's id, so the AVG default survives old
		// mementos.
		aggregationType = AggregationTypes.getAggregationType(memento.getString(ATTRIBUTE_AGGREGATION_TYPE, aggregationType.getId()));
		// When no parameter was saved, -1 is passed on to the restored aggregation type.
		Integer param = memento.getInteger(ATTRIBUTE_AGGREGATION_PARAMETER, -1);
		aggregationType.setParam(param);
		// A missing measure type keeps the current value, APIExecutionTime by default.
		measureType = memento.getEnum(ATTRIBUTE_MEASURE_TYPE, measureType);
	}
}
