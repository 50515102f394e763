package com.dynatrace.diagnostics.types.purepath;

import com.dynatrace.diagnostics.core.realtime.measures.Thresholds;
import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.util.Set;

/**
 * A measure: a metric measured with a given configuration.
 *
 * @param <T> the type of the measure's configuration
 */
public interface MeasureInterface<T> {


	MetricReferenceInterface getMetricReference();

	MetricInterface getMetric();

	Unit getDisplayUnit();

	double getThresholdLowerSevere();

	double getThresholdLowerWarning();

	double getThresholdUpperSevere();

	double getThresholdUpperWarning();

	boolean isUserdefined();

	String getDescription();

	boolean isThresholdActive();

	T getConfig();

	boolean isChartable();

	boolean isCalculatePercentiles();

	boolean isCalculateBaselines();

	int getDisplayAggregations();

	RgbColor getRgbColor();

	Thresholds getThreshold();

	Set<String> getSourceApplications();

	void setFirstSourceApplicationUnSynced(String application);

	void setUserdefined(boolean isUserdefined);

	Thresholds getThresholds();

	void setThresholdLowerSevere(double value);

	void setThresholdLowerWarning(double value);

	void setThresholdUpperSevere(double value);

	void setThresholdUpperWarning(double value);

	void setDescription(String description);

	void setRgbColor(RgbColor color);

	void setDisplayUnit(Unit unit);

	void setDisplayAggregations(int displayAggregations);

	boolean isRateSupported();

	boolean isCyclic();

	void enforceAggregationDefaults();

	boolean matchesSourceGroup(MeasureInterface<?> measureToMatch);

	boolean matchesSourceGroupOnly(MeasureInterface<?> measureToMatch);

	boolean matchesConfig(MeasureInterface<?> other);
}
