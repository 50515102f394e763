/*
 * Describes a measure, a metric measured under a configuration of type T. It has getters and
 * setters for its thresholds, display unit, color and aggregations, and for its computation flags
 * (percentiles, baselines, chartable, time series, aggregation). It also covers its source
 * applications and agent groups, error detection type and severity, rate and service context.
 * Source matching comes in overloads that take either another measure or a group reference, and
 * several source getters and setters come in plain and UnSynced pairs.
 */
package com.dynatrace.diagnostics.types.purepath;

import com.dynatrace.diagnostics.core.realtime.measures.Thresholds;
import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.util.ui.RgbColor;
import com.dynatrace.diagnostics.util.ui.RgbColorAware;

import java.util.Set;
import com.dynatrace.diagnostics.core.datacenter.shared.ErrorTransactionType;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.global.ServiceContext;
import com.dynatrace.diagnostics.sdk.units.Rate;
import com.dynatrace.diagnostics.core.datacenter.shared.ErrorEvaluationSeverity;

/**
 * A measure: a metric measured with a given configuration.
 *
 * @param <T> the type of the measure's configuration
 */
public interface MeasureInterface<T> extends RgbColorAware {


	MetricReferenceInterface getMetricReference();

	MetricInterface getMetric();

	Unit getDisplayUnit();

	/**
	 * The four bounds form a lower and an upper band, each with a warning and a severe level.
	 * ThresholdViolationType names the same four cases (upperSevere, lowerSevere, upperWarning,
	 * lowerWarning), which BusinessTransactionData.calcSeverity maps to severe or warning.
	 */
	double getThresholdLowerSevere();

	double getThresholdLowerWarning();

	double getThresholdUpperSevere();

	double getThresholdUpperWarning();

	boolean isUserdefined();

	String getDescription();

	boolean isThresholdActive();

	/**
	 * The configuration comes back as T, the type parameter this interface is declared with, so a
	 * caller that holds a typed measure needs no cast.
	 */
	T getConfig();

	boolean isChartable();

	boolean isCalculatePercentiles();

	boolean isPathAggregatePercentiles();

	void setPathAggregatePercentiles(boolean pathAggregatePercentiles);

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

	boolean matchesSourceGroup(AgentGroupReference value);

	boolean matchesSourceGroupOnly(MeasureInterface<?> measureToMatch);

	boolean matchesConfig(MeasureInterface<?> other);

	MeasureType getMeasureType();

	ErrorTransactionType getErrorType();

	String getFirstSourceApplication();

	String getFirstSourceApplicationUnSynced();

	AgentGroupReference getFirstSourceGroupId();

	AgentGroupReference getFirstSourceGroupIdUnSynced();

	String getKey();

	Rate getRate();

	ServiceContext getServiceContext();

	Set<AgentGroupReference> getSourceGroupReferences();

	boolean isAggregateGroups();

	boolean isAggregated();

	boolean isApplicationAggregated();

	boolean isCompatibleToBTContext(ServiceContext context);

	boolean isErrorDetectMeasure();

	boolean matchesSourceGroupExact(AgentGroupReference agentGroupId);

	void setAggregated(boolean aggregated);

	void setApplicationAggregated(boolean aggregated);

	void setCalculateBaselines(boolean calculateBaselines);

	void setCalculatePercentiles(boolean calculatePercentiles);

	void setChartable(boolean chartable);

	void setErrorDetectType(ErrorTransactionType aErrorDetectType);

	void setFirstSourceGroupIdUnSynced(AgentGroupReference id);

	void setSourceApplications(Set<String> applications);

	void setSourceGroupIds(java.util.Collection<AgentGroupReference> groupIds);

	ErrorEvaluationSeverity getErrorEvaluationSeverity();

	void setErrorEvaluationSeverity(ErrorEvaluationSeverity errorEvaluationSeverity);

	void setRate(Rate rate);

	boolean isTimeSeries();

	void setTimeSeries(boolean timeSeries);

	/**
	 * Overrides Object.clone with a public method returning MeasureInterface<T>, so the copy keeps
	 * its configuration type and callers need no cast.
	 */
	MeasureInterface<T> clone();
}
