package com.dynatrace.diagnostics.portlets.chart.measuretable;

import com.dynatrace.diagnostics.core.realtime.measures.Thresholds;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.portlets.chart.core.ThresholdStateAware;
import com.dynatrace.diagnostics.portlets.chart.dataset.DatasetUtils;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.units.Aggregation;
import com.dynatrace.diagnostics.sdk.units.AggregationType;
import com.dynatrace.diagnostics.sdk.units.AggregationTypes;
import com.dynatrace.diagnostics.sdk.units.ChartResolution;
import com.dynatrace.diagnostics.sdk.units.DisplayRate;
import com.dynatrace.diagnostics.sdk.units.DisplayableUnit;
import com.dynatrace.diagnostics.sdk.units.DisplayableUnits;
import com.dynatrace.diagnostics.sdk.units.Scale;
import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartRecord;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartRecordSequence;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSeries;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSource;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DisplaySourceInfo;
import com.dynatrace.diagnostics.server.shared.chartprocessing.MeasureChartSource;
import com.dynatrace.diagnostics.server.shared.chartprocessing.UmiChartSource;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.util.List;
import java.util.UUID;

/**
 * A row of a measure table. Each row corresponds to a
 * {@link ChartSeries} - and thus to a {@link ChartSource}. The row
 * values are read from the provided series.<br>
 * 
 */
public class MeasureTableRow {

	/**
	 * Filled from the series source by a cast, so the series source must be a MeasureChartSource,
	 * or construction fails with a ClassCastException.
	 */
	private MeasureChartSource measureSource;
	/**
	 * Stay NaN when the series has no records, and countValue then stays 0.
	 */
	private double value = Double.NaN, minValue = Double.NaN, maxValue = Double.NaN, lastValue = Double.NaN, sumValue = Double.NaN;
	private int countValue;
	private ChartSourceConfiguration chartSourceConfiguration;
	private ChartSeries<Double> series;
	private Thresholds threshold;
	private ChartConfiguration config;
	private ChartResolution resolution;

	/**
	 * Leaves every field null; equals and hashCode accept a null configuration, but most getters
	 * dereference the source or series.
	 */
	protected MeasureTableRow() { }
	
	public MeasureTableRow(final ChartConfiguration config, final ChartSeries<Double> series,
			final ChartSourceConfiguration chartSourceConfiguration, final LocationIndependentTimeframe timeframe,
			final long timestamp, final boolean absolute) {

		if (series == null) {
			throw new IllegalArgumentException("'series' is null");
		}
		if (chartSourceConfiguration == null) {
			throw new IllegalArgumentException("'chartsourceconfiguration' is null");
		}
		if (timeframe == null) {
			throw new IllegalArgumentException("'timeframe' is null");
		}
		if (config == null) {
			throw new IllegalArgumentException("'config' is null.");
		}
		this.series = series;
		this.config = config;
		this.chartSourceConfiguration = chartSourceConfiguration;
		// The source comes from the series, while getColor, getUnit and getAggregationType read
		// the configuration's chart source instead.
		this.measureSource = (MeasureChartSource) series.getSource();
		ChartRecordSequence<Double> records = series.getRecords();
		int size = records.size();
		// With no records, resolution stays null and the statistics keep their NaN and 0 defaults.
		if (size > 0) {
			
			// Absolute mode applies only to non-Count aggregations; a Count source is always
			// evaluated non-absolute here.
			boolean abs = Aggregation.Count != measureSource.getAggregationType().getAggregation() && absolute;
			// Only the average is converted to the display rate, and only for a measure that supports
			// a rate or counts, as in the chart; min, max, sum and last keep the unconverted values.
			double preRate = DatasetUtils.getValueForAggregationType(AggregationTypes.AVG, series, timeframe, timestamp, abs);
			
			this.resolution = DatasetUtils.getResolution(config, timeframe);
			this.value = isRateSupported() ? chartSourceConfiguration.getDisplayRate().convert(preRate, resolution) : preRate;
			
			this.minValue = DatasetUtils.getValueForAggregationType(AggregationTypes.MIN, series, timeframe, timestamp, abs);
			this.maxValue = DatasetUtils.getValueForAggregationType(AggregationTypes.MAX, series, timeframe, timestamp, abs);
			this.sumValue = DatasetUtils.getValueForAggregationType(AggregationTypes.SUM, series, timeframe, timestamp, abs);
			
			// Last is calculated from all records in the timeframe, not through the aggregation
			// helper.
			this.lastValue = DatasetUtils.calcLast(series.getRecords().getAll(), timeframe, timestamp);
			// Count is always requested in absolute mode, whatever the flag, and the double result
			// is truncated to int.
			this.countValue = (int) DatasetUtils.getValueForAggregationType(AggregationTypes.COUNT, series, timeframe, timestamp, true);
		}

		// Only the last thresholds record is kept; with none, threshold stays null and the four
		// threshold getters must not be called.
		ChartRecordSequence<Thresholds> thresholds = series.getThresholds();
		if (!thresholds.isEmpty()) {
			ChartRecord<Thresholds> last = thresholds.getLast();
			this.threshold = last.getY();
		}
	}
	
	public ChartConfiguration getConfig() {
		return this.config;
	}

	public ThresholdStateAware.ThresholdState getThresholdState() {
		// The state is taken over the whole series, from 0 to Long.MAX_VALUE, not over the row's
		// timeframe.
		return DatasetUtils.getThresholdStateForSequence(this.series, 0, Long.MAX_VALUE);
	}

	/**
	 * Reads the series at call time, so it can disagree with the statistics calculated in the
	 * constructor if the series changes.
	 */
	public boolean hasValue(){
		return !series.getRecords().isEmpty();
	}

	public ChartSource.ChartSourceState getChartSourceState() {
		return this.measureSource.getState();
	}


	public DisplaySourceInfo getDisplaySourceInfo() {
		return this.measureSource.getDisplayAgentInfo();
	}

	public boolean isMonitorMeasure() {
		return MeasureType.MonitorMeasure == this.measureSource.getMeasureType();
	}

	public MeasureType getMeasureType() {
		return this.measureSource.getMeasureType();
	}
	
	public boolean isOverrideSource() {
		return this.chartSourceConfiguration.isOverrideSource();
	}
	
	
	public boolean isDynamicallyAdded() {
		return this.getChartSourceConfiguration().isDynamic();
	}
	
	/**
	 * Returns true if thresholds will be fetched for this row.
	 * 
	 * @return the fetchThreshold flag set in the ChartSource
	 */
	public boolean isThresholdFetchingEnabled() {
		// Requires the configured chart source to be a UmiChartSource, otherwise a
		// ClassCastException is thrown.
		UmiChartSource chartSource = (UmiChartSource) this.getChartSourceConfiguration().getChartSource();
		return chartSource.fetchThreshold();
	}

	/**
	 * Returns true if the measure color is fetched for this row.
	 * 
	 * @return the fetchMeasureColor flag set in the Chart Source
	 */
	public boolean fetchMeasureColor() {
		UmiChartSource chartSource = (UmiChartSource) this.getChartSourceConfiguration().getChartSource();
		return chartSource.fetchMeasureColor();
	}
	
	
	public boolean isDynamicMeasure() {
		UmiChartSource chartSource = (UmiChartSource) this.getChartSourceConfiguration().getChartSource();
		return chartSource.getLightweightUniqueMeasureIdentifier().isDynamicMeasure();
	}

	public boolean isThresholdSet() {
		return this.threshold != null;
	}

	public boolean isAutoUnit() {
		return this.getChartSourceConfiguration().isAutoUnit();
	}

	/**
	 * Call only when isThresholdSet() returns true; threshold is null otherwise.
	 */
	public double getLowerSevere() {
		return this.threshold.getLowerSevere();
	}

	public double getUpperSevere() {
		return this.threshold.getUpperSevere();
	}

	public double getLowerWarning() {
		return this.threshold.getLowerWarning();
	}

	public double getUpperWarning() {
		return this.threshold.getUpperWarning();
	}

	public ChartSourceConfiguration getChartSourceConfiguration() {
		return this.chartSourceConfiguration;
	}

	public ChartSeries<Double> getSeries() {
		return this.series;
	}

	/**
	 * Returns the measure name.
	 * 
	 * @return Returns the name.
	 */
	public String getName() {
		return this.measureSource.getName();
	}

	/**
	 * Returns the original UMI {@link MeasureChartSource}.
	 * 
	 * @return Returns the measuresource.
	 */
	public MeasureChartSource getMeasureSource() {
		return this.measureSource;
	}

	/**
	 * Returns the monitor host for monitor measures, otherwise "agent@host".
	 * If the result is shorter than two characters, "&lt;all-agents&gt;" is
	 * returned.
	 * 
	 * @return Returns the agent and host.
	 */
	public String getAgentAndHost() {
		final StringBuilder agentHost = new StringBuilder();

		if (this.isMonitorMeasure()) {
			agentHost.append(getMonitorHost());
		} else {
			// Agent and host are appended only when both are non-empty, giving "agent@host".
			if (this.getAgent() != null && this.getAgent().length() > 0) {
				if (this.getHost() != null && this.getHost().length() > 0) {
					agentHost.append(this.getAgent());
					agentHost.append("@");
					agentHost.append(this.getHost());
				}
			}
		}

		// Anything shorter than two characters, such as an empty monitor host, falls back to the
		// all-agents label.
		if (agentHost.length() < 2) {
			return "<all-agents>";
		}

		return agentHost.toString();
	}

	/**
	 * For normal Measures this is just the agent Group. In case of a Monitor
	 * Measure we add the description of the selected monitor.
	 * 
	 * @return the agent group or the monitor details
	 */
	public String getAgentgroupAndMonitorInfo() {
		final StringBuilder groupMonitor = new StringBuilder();

		if (this.isMonitorMeasure()) {
			groupMonitor.append(getMonitorDetails());
		} else {
			groupMonitor.append(this.getAgentGroup());
		}

		// The same fallback applies to an empty or one-character group or monitor description.
		if (groupMonitor.length() < 2) {
			return "<all-agents>";
		}

		return groupMonitor.toString();
	}

	/**
	 * returns "All Agents" if no agent has been specified. The agent name of
	 * the display info takes precedence.
	 * 
	 * @return Returns the agent.
	 */
	public String getAgent() {
		// build default agent name

		String agent = "All Agents"; //$NON-NLS-1$

		// check if the measure itself contains the agent

		final String agentName = this.measureSource.getLightweightUniqueMeasureIdentifier().getAgentName();

		if (agentName != null && agentName.length() > 0) {
			agent = agentName;
		}

		// check the display info, which may overwrite the measure specific
		// agent name
		final DisplaySourceInfo displayAgentInfo = this.measureSource.getDisplayAgentInfo();

		// A display info agent name overrides the name from the measure identifier.
		if ((displayAgentInfo != null) && displayAgentInfo.hasSourceInfo(DisplaySourceInfo.SourceInfo.AgentName)) {
			agent = displayAgentInfo.getSourceInfo(DisplaySourceInfo.SourceInfo.AgentName);
		}
		return agent;
	}

	public boolean isSeriesVisible() {
		return this.chartSourceConfiguration.isVisible();
	}

	public String getAgentGroup() {

		String agentGroup = "";
		// check the display info for the agent group

		final DisplaySourceInfo agentInfo = this.measureSource.getDisplayAgentInfo();

		if (agentInfo != null) {
			if (agentInfo.hasSourceInfo(DisplaySourceInfo.SourceInfo.AgentGroup)) {

				agentGroup = agentInfo.getSourceInfo(DisplaySourceInfo.SourceInfo.AgentGroup);
			}

		}

		return agentGroup;
	}

	/**
	 * returns "All Agents" if no host has been specified. The agent host of
	 * the display info takes precedence.
	 * 
	 * @return Returns the host.
	 */
	public String getHost() {

		// build default host name
		String host = "All Agents";

		// The default above is overwritten at once; an empty or null identifier host restores "All
		// Agents".
		host = this.measureSource.getLightweightUniqueMeasureIdentifier().getAgentHost();
		if (host == null || host.length() <= 0) {
			host = "All Agents";
		}

		// check the display info, which may overwrite the measure specific
		// agent host
		final DisplaySourceInfo displayAgentInfo = this.measureSource.getDisplayAgentInfo();
		// A display info agent host overrides the identifier host.
		if ((displayAgentInfo != null) && displayAgentInfo.hasSourceInfo(DisplaySourceInfo.SourceInfo.AgentHost)) {
			host = displayAgentInfo.getSourceInfo(DisplaySourceInfo.SourceInfo.AgentHost);
		}

		return host;
	}

	/**
	 * Returns The Host on which the Monitor ran.
	 * 
	 * @return the monitor host, or an empty string without display info
	 */
	public String getMonitorHost() {

		final DisplaySourceInfo displayAgentInfo = this.measureSource.getDisplayAgentInfo();
		if (displayAgentInfo != null) {
			// Unlike getHost, this does not check hasSourceInfo first and returns whatever the
			// display info gives for MonitorHost.
			return displayAgentInfo.getSourceInfo(DisplaySourceInfo.SourceInfo.MonitorHost);
		}
		return "";
	}

	/**
	 * Returns a description of the Monitor.
	 * 
	 * @return the monitor details, or an empty string without display info
	 */
	public String getMonitorDetails() {

		final DisplaySourceInfo displayAgentInfo = this.measureSource.getDisplayAgentInfo();
		if (displayAgentInfo != null) {
			return displayAgentInfo.getSourceInfo(DisplaySourceInfo.SourceInfo.MonitorDetails);
		}
		return "";
	}

	public RgbColor getColor() {
		MeasureChartSource source = (MeasureChartSource) this.chartSourceConfiguration.getChartSource();
		return source.getRgbColor();
	}

	/**
	 * Returns the aggregation type.
	 * 
	 * @return Returns the aggregation.
	 * @see Aggregation
	 */
	public AggregationType getAggregationType() {
		MeasureChartSource source = (MeasureChartSource) this.chartSourceConfiguration.getChartSource();
		return source.getAggregationType();
	}
	
	public String getAggregationTypeString() {
		return getAggregationType().getName();
	}

	/**
	 * Returns the displayable unit.
	 * 
	 * @return Returns the unit.
	 * @see DisplayableUnit
	 */
	public DisplayableUnit getUnit() {

		final MeasureChartSource chartSource = (MeasureChartSource) this.chartSourceConfiguration.getChartSource();

		// A COUNT aggregation ignores the configured unit.
		if (AggregationTypes.COUNT.equals(chartSource.getAggregationType())) {
			// count sources always use the count unit
			return DisplayableUnits.DISPLAYABLE_UNIT_COUNT;
		}

		return this.chartSourceConfiguration.getUnit();
	}

	public String getUnitString() {
		final StringBuilder sb = new StringBuilder();
		final boolean rateSupported = this.isRateSupported();

		// COUNT always counts as rate supported (see isRateSupported), so it always gets the rate
		// signature.
		if (rateSupported) {
			sb.append(this.getUnit().getSignature(this.getRate()));
		} else {
			sb.append(this.getUnit().getShortName());
		}

		// " (Auto)" is appended for auto units except on COUNT, whose unit is fixed.
		if (this.isAutoUnit() && !AggregationTypes.COUNT.equals(this.getAggregationType())) {
			sb.append(" ");
			sb.append("(");
			sb.append("Auto");
			sb.append(")");
		}

		return sb.toString();
	}

	/**
	 * returns the display unit of the measure source, e.g. MB. This value can
	 * differ from the unit configured for the row, which is returned by
	 * {@link #getUnit()}.
	 * 
	 * @return the display unit of the measure source
	 */
	public Unit getMeasureUnit() {
		final MeasureChartSource chartSource = (MeasureChartSource) this.chartSourceConfiguration.getChartSource();
		return chartSource.getDisplayUnit();
	}
	/**
	 * Returns the {@link Unit} Scale.
	 * 
	 * @return Returns the scale.
	 */
	public Scale getScale() {
		return this.chartSourceConfiguration.getScale();
	}

	/**
	 * Returns the {@link DisplayRate}
	 * 
	 * @return Returns the rate.
	 * @see DisplayRate
	 */
	public DisplayRate getRate() {
		return this.chartSourceConfiguration.getDisplayRate();
	}

	/**
	 * Returns the average value, converted to the display rate.
	 * 
	 * @return the average value
	 */
	public double getValue() {
		return this.value;
	}

	public double getMinValue() {
		return this.minValue;
	}

	public double getMaxValue() {
		return this.maxValue;
	}

	public double getSumValue() {
		return this.sumValue;
	}
	
	public double getLastValue() {
		return this.lastValue;
	}

	public int getCountValue() {
		return this.countValue;
	}

	/**
	 * Returns the parent ConfigurationId of the measure's ChartSource.
	 * 
	 * @return ConfigurationId of measure
	 */
	public UUID getParentConfigurationId() {
		return this.measureSource.getParentConfigurationId();
	}

	public boolean showThreshold() {
		// Same flag as isThresholdFetchingEnabled, but reached through a MeasureChartSource cast.
		return ((MeasureChartSource) this.chartSourceConfiguration.getChartSource()).fetchThreshold();
	}

	public String getSystemProfileName() {
		return this.measureSource.getSessionReference().getUniqueSessionId();
	}

	public boolean isRateSupported() {

		final MeasureChartSource chartSource = (MeasureChartSource) this.chartSourceConfiguration.getChartSource();

		return chartSource.isRateSupported() || (AggregationTypes.COUNT.equals(chartSource.getAggregationType()));
	}

	/**
	 * Determines the percentile of this, if the dataset is a percentile source.
	 * if it's not, -1 is returned
	 * 
	 * @return the value of the given percentile, or -1
	 */
	public double getPercentile(int pct) {

		List<ChartRecord<Double>> all = series.getRecords().getAll();

		// a percentile source holds one record for each percentile 0..100
		boolean isPctSource = all.size() == 101;

		if (isPctSource && pct <= 100 && pct >= 0) {
			return all.get(pct).getY();
		}

		return -1;

	}

	/**
	 * returns the name of the display rate of this row, the same as
	 * {@link #getRate()}.getName().
	 * 
	 * @return the rate name
	 */
	public String getRateString() {
		return this.getRate().getName();
	}

	public String getScaleString() {
		return this.getScale().getName();
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes only the configuration UUID, matching equals, so rows with the same configuration
		// UUID are equal even with different series.
		result = prime * result + ((this.chartSourceConfiguration == null) ? 0 : this.chartSourceConfiguration.getUuid().hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact class, so a subclass instance never equals a MeasureTableRow.
		if (this.getClass() != obj.getClass())
			return false;
		MeasureTableRow other = (MeasureTableRow) obj;
		// A null configuration equals only another row with a null configuration.
		if (this.chartSourceConfiguration == null) {
			if (other.chartSourceConfiguration != null)
				return false;
		} else if (!this.chartSourceConfiguration.getUuid().equals(other.chartSourceConfiguration.getUuid()))
			return false;
		return true;
	}

}
