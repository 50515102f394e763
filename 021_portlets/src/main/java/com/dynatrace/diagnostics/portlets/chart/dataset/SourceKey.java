/*
 * Builds the legend key for one chart series from its measure source, its display agent info and
 * the chart's source configuration. The constructor fills the agent, host, agent group,
 * aggregation, unit and rate strings first, then composes the description from them according to
 * the chart's LegendComposition. The scaling constructor runs that constructor, replaces the scale
 * string and rebuilds the description so the legend shows the new scale. Equality, hashing and
 * ordering use only idx, so keys follow their position in the overall sources list.
 */
package com.dynatrace.diagnostics.portlets.chart.dataset;

import com.dynatrace.diagnostics.core.common.LightweightUniqueMeasureIdentifier;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.portlets.chart.dataset.generic.GenericSeries.GenericChartSource;
import com.dynatrace.diagnostics.portlets.chart.dataset.scaling.ChartSeriesScalingStrategy;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.Timeframes;
import com.dynatrace.diagnostics.sdk.resources.ClientConstants;
import com.dynatrace.diagnostics.sdk.units.Aggregation;
import com.dynatrace.diagnostics.sdk.units.AggregationType;
import com.dynatrace.diagnostics.sdk.units.AggregationTypes;
import com.dynatrace.diagnostics.sdk.units.ChartResolution;
import com.dynatrace.diagnostics.sdk.units.DisplayRate;
import com.dynatrace.diagnostics.sdk.units.Scales;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;
import com.dynatrace.diagnostics.server.shared.LegendComposition;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSeries;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSource;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSourceType;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DisplaySourceInfo;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DisplaySourceInfo.SourceInfo;
import com.dynatrace.diagnostics.server.shared.chartprocessing.MeasureChartSource;
import com.dynatrace.diagnostics.server.shared.chartprocessing.UmiChartSource;

import java.text.DecimalFormat;
import java.text.Format;

/**
 * {@link SourceKey} is an extension to an key solution to easier 
 * hold the data for ChartSeries and it's describing data like 
 * ChartSource information, ChartConfiguration information, and 
 * prepared textstrings. 
 */
public class SourceKey implements Comparable<SourceKey> {
	
	//PATTERNS FOR STRING OPERATIONS
	private static final DecimalFormat FORMAT = new DecimalFormat("#.############");

	/**
	 * Appended after the scale number, so a scale of 1000 reads "1000x".
	 */
	private static final String SCALE_PREFIX = "x";

	/**
	 * The constructor casts the given ChartSource to this type without a check, so callers must
	 * pass a MeasureChartSource.
	 */
	private MeasureChartSource chartSource;
	/**
	 * Position in the overall sources list; equals, hashCode and compareTo depend on it alone, so
	 * two keys with the same idx are equal even if their series differ.
	 */
	private int idx;

	private String description;
	private String agentInfoString;
	private ChartSourceConfiguration sourceConfig;

	private String agent = "";
	private String host = "";
	private String agentGroup = "";

	/**
	 * Kept as "1x" when the six-argument constructor is used; only the scaling constructor
	 * replaces it.
	 */
	private String scaleString = "1" + SCALE_PREFIX;
	private String aggregationString = "";
	private String unitString = "";
	private String rateString = "";
	private String aggregationLongString = "";
	private ChartSeries<Double> series;
	
	/**
	 * Creates an {@link SourceKey} instance with the given resource/source information.
	 * @param series The {@link ChartSeries} instance with the data.
	 * @param sourceConfig The {@link ChartSourceConfiguration} instance for the {@link ChartSeries}.
	 * @param config The {@link ChartConfiguration} of this chart.
	 * @param chartSource The {@link ChartSource} instance for the {@link ChartSeries}.
	 * @param resolution The {@link ChartResolution} of this chart.
	 * @param idx The index in the overall sources list.
	 */
	public SourceKey(
		final ChartSeries<Double> series, 
		final ChartSourceConfiguration sourceConfig, 
		final ChartConfiguration config,
		final ChartSource chartSource,
		final ChartResolution resolution,
		int idx) {
		
		this.chartSource = (MeasureChartSource)chartSource;
		this.idx = idx;
		this.sourceConfig = sourceConfig;
		this.series = series;
		
		if ((chartSource instanceof MeasureChartSource) && (((MeasureChartSource)chartSource).getDisplayAgentInfo() != null)) {
			// Yields "agent@host" only when both name and host are present, otherwise an empty
			// string.
			agentInfoString = constructAgentInfoString(((MeasureChartSource)chartSource).getDisplayAgentInfo());
		} else {
			agentInfoString = "";
		}
		
		// Stays false unless the aggregation is Count; when true, the unit and rate strings are
		// left empty.
		boolean isCount = false;
		//check for generic source: no further values are required (only name is necessary)
		if (!(chartSource instanceof GenericChartSource)) {
			// The identifier gives default agent and host values; the display info below overrides
			// each one it actually contains.
			LightweightUniqueMeasureIdentifier lumi = this.chartSource.getLightweightUniqueMeasureIdentifier();
			if (lumi != null) {
				agent = lumi.getAgentName();
				host = lumi.getAgentHost();
			}
			
			DisplaySourceInfo displayAgentInfo = this.chartSource.getDisplayAgentInfo();
			if (displayAgentInfo != null) {
				if (displayAgentInfo.hasSourceInfo(SourceInfo.AgentGroup)) {
					this.agentGroup = displayAgentInfo.getSourceInfo(SourceInfo.AgentGroup);
				}
				
				// For monitor measures the monitor details and monitor host take the agent and
				// host slots instead of the agent name and host.
				if (MeasureType.MonitorMeasure == this.chartSource.getMeasureType()) {
					// Display monitor instead of agent for monitor measures. As monitor id
					// are assumed to be unique we treat the monitor as agent.
					if (displayAgentInfo.hasSourceInfo(SourceInfo.MonitorDetails)) {
						this.agent = displayAgentInfo.getSourceInfo(SourceInfo.MonitorDetails);
					}
					if (displayAgentInfo.hasSourceInfo(SourceInfo.MonitorHost)) {
						this.host = displayAgentInfo.getSourceInfo(SourceInfo.MonitorHost);
					}
				} else {
					if (displayAgentInfo.hasSourceInfo(SourceInfo.AgentName)) {
						this.agent = displayAgentInfo.getSourceInfo(SourceInfo.AgentName);
					}
					if (displayAgentInfo.hasSourceInfo(SourceInfo.AgentHost)) {
						this.host = displayAgentInfo.getSourceInfo(SourceInfo.AgentHost);
					}
				}
			}
			AggregationType aggregationType = this.chartSource.getAggregationType();
			if (aggregationType != null) {
				Aggregation aggregation = aggregationType.getAggregation();
				if (aggregation != null) {
					int parameter = aggregationType.getParameter();
					// The short name feeds the legend text and the long name is only returned by
					// getAggregationLongString; both receive the aggregation's parameter.
					aggregationString = AggregationTypes.getAggregationTypeShortName(aggregation, parameter);
					aggregationLongString = AggregationTypes.getAggregationTypeName(aggregation, parameter);
					isCount = Aggregation.Count == aggregation;
				}
			}
		}
		// Looked up by parent configuration id in the chart configuration rather than taken from
		// the sourceConfig argument; if none is found, unit and rate stay empty.
		ChartSourceConfiguration sourceConfiguration = DatasetUtils.getChartSourceConfiguration(config, chartSource.getParentConfigurationId());

		if (!isCount && sourceConfiguration != null) {
			String unit = sourceConfiguration.getUnit().getShortName();
			// Brackets are added only for a non-empty unit, so a unitless source contributes
			// nothing rather than "[]".
			if (unit.length() > 0) {
				this.unitString = "[" + unit + "]";
			}

			DisplayRate displayRate = sourceConfiguration.getDisplayRate();
			rateString = displayRate.getRateAsString();
		}

		// Built here from the fields set above; the scaling constructor recomputes it after
		// changing scaleString.
		this.description = getDescriptionForChartSource(chartSource, config.getLegendComposition());
	}
	
	public SourceKey(
		final ChartSeries<Double> series, 
		final ChartSourceConfiguration sourceConfig, 
		final ChartConfiguration config,
		final ChartSource chartSource,
		final ChartSeriesScalingStrategy scaling,
		final ChartResolution resolution,
		int idx) {
		
		// All shared fields are set by the other constructor first; only the scale string and the
		// description are redone here.
		this(series, sourceConfig, config, chartSource, resolution, idx);
		
		StringBuilder sb = new StringBuilder();
		
		// Without a scaling strategy the scale is 1 and the result is "1x". With power 3, 10^3 =
		// 1000.0 formats as "1000"; with power -2 it formats as "0.01", because the pattern has no
		// grouping and allows up to twelve fraction digits.
		String scaleStr = FORMAT.format(1L);
		if (scaling != null) {
			int power = scaling.getPower(idx);
			double scale = Math.pow(10.0, power);
			scaleStr = FORMAT.format(scale);
		}
		sb.append(scaleStr).append(SCALE_PREFIX);
		
		// An auto-scaled source gets a suffix, giving for example "1000x  (Auto)" with two spaces.
		if (Scales.getAuto() == sourceConfig.getScale()) {
			sb.append(" ");
			sb.append(" (");
			sb.append("Auto");
			sb.append(")");
		}
		scaleString = sb.toString();
		// Rebuilt because the first constructor composed the description with the default "1x"
		// scale.
		this.description = getDescriptionForChartSource(chartSource, config.getLegendComposition());
	}
	
	/**
	 * Leaves every field at its default, so description and toString are null until a subclass
	 * sets them.
	 */
	protected SourceKey() {}
	
	public int getIdx() {
		return this.idx;
	}
	
	public boolean isAutoUnit() {
		return sourceConfig.isAutoUnit();
	}
	
	public MeasureType getMeasureType() {
		return chartSource.getMeasureType();
	}

	public String getUnitString() {
		return unitString;
	}

	public String getScaleString() {
		return scaleString;
	}

	public String getAgent() {
		return agent;
	}

	public String getAgentGroup() {
		return agentGroup;
	}

	public String getHost() {
		return host;
	}

	public String getRateString() {
		return rateString;
	}

	public String getAggregationString() {
		return aggregationString;
	}

	public String getAggregationLongString() {
		return aggregationLongString;
	}
	
	public ChartSource getChartSource() {
		return this.chartSource;
	}
	
	public ChartSourceConfiguration getChartSourceConfiguration() {
		return this.sourceConfig;
	}
	
	/**
	 * Constructs the agent/host string that defines the agent this measure is linked to.
	 * @param sourceInfo The {@link DisplaySourceInfo} of this source.
	 * @return The new string or an empty string if agent and host are not available.
	 */
	private String constructAgentInfoString(DisplaySourceInfo sourceInfo) {
		StringBuilder sb = new StringBuilder();
		if (sourceInfo.hasSourceInfo(SourceInfo.AgentName) && sourceInfo.hasSourceInfo(SourceInfo.AgentHost)) {
			sb.append(sourceInfo.getSourceInfo(SourceInfo.AgentName));
			sb.append("@");
			sb.append(sourceInfo.getSourceInfo(SourceInfo.AgentHost));
		}
		return sb.toString();
	}

	private String getDescriptionForChartSource(ChartSource source, LegendComposition legendComposition) {
		StringBuilder sourceName = new StringBuilder();
		// Reads the chartSource field rather than the source parameter. Only MEASURE sources
		// produce text; every other type yields an empty description.
		ChartSourceType chartSourceType = chartSource.getChartSourceType();

		switch (chartSourceType) {
			case MEASURE:
				UmiChartSource umiSource = (UmiChartSource) chartSource;

				if (legendComposition.isMeasure()) {
					sourceName.append(umiSource.getName());
				}

				// The buffer starts as " (" (length 2). comma() relies on that length to tell
				// whether anything has been appended yet.
				StringBuilder info = new StringBuilder();
				info.append(" (");
				DisplaySourceInfo agentInfo = umiSource.getDisplayAgentInfo();
				// Agent and host appear only for dynamic measures that carry display info.
				if (agentInfo != null && umiSource.getLightweightUniqueMeasureIdentifier().isDynamicMeasure()) {
					if (legendComposition.isAgent()) {
						info.append(this.agent);
					}
					if (legendComposition.isHost()) {
						// The "@" separator is written only when both agent and host are enabled,
						// giving "agent@host".
						if (legendComposition.isAgent()) {
							info.append("@");
						}
						info.append(this.host);
					}
				}

				if (legendComposition.isUnit()) {
					comma(info);
					info.append(this.unitString);
				}

				if (legendComposition.isAggregation()) {
					comma(info);
					info.append(this.aggregationString);
				}

				if (legendComposition.isScale()) {
					comma(info);
					info.append(this.scaleString);
				}

				if (legendComposition.isAvg()) {
					addValue(info, AggregationTypes.AVG);
				}
				if (legendComposition.isMin()) {
					addValue(info, AggregationTypes.MIN);
				}
				if (legendComposition.isMax()) {
					addValue(info, AggregationTypes.MAX);
				}
				if (legendComposition.isSum()) {
					addValue(info, AggregationTypes.SUM);
				}

				if (legendComposition.isCount()) {
					addValue(info, AggregationTypes.COUNT);
				}

				if (legendComposition.isLast()) {
					comma(info);

					// The timeframe from 0 to Long.MAX_VALUE covers every record, so this is the
					// last value of the whole series.
					double value = DatasetUtils.calcLast(series.getRecords().getAll(), Timeframes.createCustom(0L, Long.MAX_VALUE), 0L);

					String formattedValue = formatValue(value);
					info.append("Last");
					info.append(": ");
					info.append(formattedValue);
				}

				if (legendComposition.isAggregationFromSeries()) {
					addValue(info, umiSource.getAggregationType());
				}
				info.append(")");
				// Nothing added leaves " ()" of length 3, which is dropped, so a legend with no
				// enabled parts shows just the name or nothing.
				if (info.length() > 3) {
					sourceName.append(info);
				}
				break;
			default:
				break;
		}

		return sourceName.toString();
	}

	private String formatValue(double value) {
		if (Double.isNaN(value)) {
			return "-";
		}

		// NaN has already returned "-". Integral values such as 3.0 use the integer format because
		// ceil(3.0) equals the value; 3.2 has ceil 4 and keeps the decimal format.
		Format formatter = ClientConstants.FORMAT_INTERNAL_DECIMAL;
		double ceil = Math.ceil(value);

		if (ceil <= value) {
			formatter = ClientConstants.FORMAT_INTERNAL_INTEGER;
		}

		return formatter.format(Double.valueOf(value));
	}

	private void addValue(StringBuilder info, AggregationType aggregation) {
		comma(info);
		// Computed over the whole series. The label is the aggregation's short name followed by ":
		// " and the formatted value.
		double value = DatasetUtils.getValueForAggregationType(aggregation, series, false);
		String formattedAvg = formatValue(value);

		String shortName = AggregationTypes.getAggregationTypeShortName(aggregation.getAggregation(), aggregation.getParameter());
		info.append(shortName);
		info.append(": ");
		info.append(formattedAvg);
	}

	private void comma(StringBuilder info) {
		// The threshold 2 matches the " (" prefix, so the first entry gets no leading separator.
		if (info.length() > 2) {
			info.append(", ");
		}
	}

	public String getName() {
		return chartSource.getName();
	}

	public String getShortDescription() {
		// Only agent and host are switched on in a fresh LegendComposition; every other flag keeps
		// that class's default.
		LegendComposition lc = new LegendComposition();
		lc.setAgent(true);
		lc.setHost(true);
		return getDescriptionForChartSource(chartSource, lc);
	}

	public DisplaySourceInfo getDisplaySourceInfo() {
		return chartSource.getDisplayAgentInfo();
	}

	public String getAgentInfo() {
		return agentInfoString;
	}
	
	@Override
	public int hashCode() {
		// Hash depends only on idx, consistent with equals.
		final int prime = 31;
		int result = 1;
		result = prime * result + idx;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The exact class must match, so a subclass instance never equals a plain SourceKey with
		// the same idx.
		if (getClass() != obj.getClass())
			return false;
		SourceKey other = (SourceKey) obj;
		if (idx != other.idx)
			return false;
		return true;
	}

	@Override
	public int compareTo(SourceKey o) {
		// Orders keys by ascending idx, consistent with equals.
		return Integer.valueOf(idx).compareTo(o.idx);
	}

	@Override
	public String toString() {
		// Returns the precomputed description, so the text shown wherever this key is rendered as
		// a string is fixed at construction time.
		return description;
	}
}
