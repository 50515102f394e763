/*
 * A measure table row with no measure data behind it, whose only state is a settable name. Every
 * other accessor returns a fixed neutral value: null for most strings, NaN for every number,
 * average aggregation, auto unit and scale, a ten-second rate, and new empty configuration, series
 * and source objects. Only fetchMeasureColor, isAutoUnit, isDynamicallyAdded and isDynamicMeasure
 * report true. Equality and hashing add the name to the superclass result, so rows with different
 * names count as different rows.
 */
package com.dynatrace.diagnostics.portlets.chart.measuretable;

import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.portlets.chart.core.ThresholdStateAware;
import com.dynatrace.diagnostics.portlets.chart.dataset.generic.GenericSeries;
import com.dynatrace.diagnostics.sdk.units.AggregationType;
import com.dynatrace.diagnostics.sdk.units.AggregationTypes;
import com.dynatrace.diagnostics.sdk.units.DisplayRate;
import com.dynatrace.diagnostics.sdk.units.DisplayRates;
import com.dynatrace.diagnostics.sdk.units.DisplayableUnit;
import com.dynatrace.diagnostics.sdk.units.DisplayableUnits;
import com.dynatrace.diagnostics.sdk.units.Scale;
import com.dynatrace.diagnostics.sdk.units.Scales;
import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSeries;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSource;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DefaultChartSeries;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DisplaySourceInfo;
import com.dynatrace.diagnostics.server.shared.chartprocessing.MeasureChartSource;
import com.dynatrace.diagnostics.util.ui.RgbColor;
import com.dynatrace.diagnostics.util.ui.RgbColors;

import java.util.UUID;

public class CustomMeasureTableRow extends MeasureTableRow {

	/**
	 * Null until setName is called; getName shows it as "-".
	 */
	private String name;

	@Override
	public boolean fetchMeasureColor() {
		return true;
	}

	@Override
	public String getAgent() {
		return null;
	}

	@Override
	public String getAgentGroup() {
		return null;
	}

	@Override
	public AggregationType getAggregationType() {
		return AggregationTypes.AVG;
	}

	@Override
	public ChartSourceConfiguration getChartSourceConfiguration() {
		return new ChartSourceConfiguration();
	}

	@Override
	public ChartSource.ChartSourceState getChartSourceState() {
		return ChartSource.ChartSourceState.ok;
	}

	/**
	 * A null color makes MeasureTableCellPaintListener skip filling the color cell, so this row's
	 * color column stays unpainted.
	 */
	@Override
	public RgbColor getColor() {
		return null;
	}

	@Override
	public DisplaySourceInfo getDisplaySourceInfo() {
		return new DisplaySourceInfo();
	}

	@Override
	public String getHost() {
		return null;
	}

	@Override
	public double getLastValue() {
		return Double.NaN;
	}

	@Override
	public double getLowerSevere() {
		return Double.NaN;
	}

	@Override
	public double getLowerWarning() {
		return Double.NaN;
	}

	@Override
	public double getMaxValue() {
		return Double.NaN;
	}

	/**
	 * A new chart source is built on each call, not cached, so two calls never return the same
	 * instance.
	 */
	@Override
	public MeasureChartSource getMeasureSource() {
		return new GenericSeries.GenericChartSource("", RgbColors.BLACK, Unit.auto, new UUID(0, 0));
	}

	@Override
	public MeasureType getMeasureType() {
		return MeasureType.Measure;
	}

	@Override
	public Unit getMeasureUnit() {
		return Unit.auto;
	}

	@Override
	public double getMinValue() {
		return Double.NaN;
	}

	@Override
	public String getMonitorDetails() {
		return null;
	}

	@Override
	public String getMonitorHost() {
		return null;
	}

	/**
	 * A null name is displayed as "-", the same text getUnitString returns, so an unnamed row
	 * shows "-" in both columns.
	 */
	@Override
	public String getName() {
		if (name == null) {
			return "-";
		} else {
			return name;
		}
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public UUID getParentConfigurationId() {
		return new UUID(0, 0);
	}

	/**
	 * The percentile argument is ignored; any pct gives NaN.
	 */
	@Override
	public double getPercentile(int pct) {
		return Double.NaN;
	}

	@Override
	public DisplayRate getRate() {
		return DisplayRates.RATE_10S;
	}

	@Override
	public String getRateString() {
		return null;
	}

	@Override
	public Scale getScale() {
		return Scales.SCALE_AUTO;
	}

	@Override
	public String getScaleString() {
		return null;
	}

	@Override
	public ChartSeries<Double> getSeries() {
		return new DefaultChartSeries();
	}

	@Override
	public double getSumValue() {
		return Double.NaN;
	}

	@Override
	public String getSystemProfileName() {
		return null;
	}

	@Override
	public ThresholdStateAware.ThresholdState getThresholdState() {
		return ThresholdStateAware.ThresholdState.none;
	}

	@Override
	public DisplayableUnit getUnit() {
		return DisplayableUnits.DISPLAYABLE_UNIT_AUTO;
	}

	@Override
	public String getUnitString() {
		return "-";
	}

	@Override
	public double getUpperSevere() {
		return Double.NaN;
	}

	@Override
	public double getUpperWarning() {
		return Double.NaN;
	}

	@Override
	public double getValue() {
		return Double.NaN;
	}

	@Override
	public boolean hasValue() {
		return false;
	}

	@Override
	public boolean isAutoUnit() {
		return true;
	}

	/**
	 * Together with isDynamicMeasure also returning true, this makes MeasureTableCellPaintListener
	 * return early for the threshold column, so no checkbox image is drawn for this row.
	 */
	@Override
	public boolean isDynamicallyAdded() {
		return true;
	}

	@Override
	public boolean isDynamicMeasure() {
		return true;
	}

	@Override
	public boolean isMonitorMeasure() {
		return false;
	}

	@Override
	public boolean isOverrideSource() {
		return false;
	}

	@Override
	public boolean isRateSupported() {
		return false;
	}

	@Override
	public boolean isSeriesVisible() {
		return false;
	}

	@Override
	public boolean isThresholdFetchingEnabled() {
		return false;
	}

	@Override
	public boolean isThresholdSet() {
		return false;
	}

	@Override
	public boolean showThreshold() {
		return false;
	}

	@Override
	public String getAgentAndHost() {
		return null;
	}

	@Override
	public String getAgentgroupAndMonitorInfo() {
		return null;
	}

	@Override
	public String getAggregationTypeString() {
		return null;
	}

	/**
	 * Builds on super.hashCode so that rows equal under equals, which also requires super.equals,
	 * get equal hashes. For example, a null name adds 0, giving 31 * super.hashCode().
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result
				+ ((name == null) ? 0 : name.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		// The exact class check keeps a CustomMeasureTableRow from equalling another
		// MeasureTableRow subclass that happens to pass the superclass comparison.
		if (getClass() != obj.getClass()) {
			return false;
		}
		CustomMeasureTableRow other = (CustomMeasureTableRow) obj;
		// Compares the raw field, not getName, so a row with a null name and one named "-" are
		// unequal even though both display "-". Two rows with null names are equal here.
		if (name == null) {
			if (other.name != null) {
				return false;
			}
		} else if (!name.equals(other.name)) {
			return false;
		}
		return true;
	}
}
