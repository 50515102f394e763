package com.dynatrace.diagnostics.types.purepath;

import com.dynatrace.diagnostics.core.realtime.measures.BaselineTestMethod;
import com.dynatrace.diagnostics.core.realtime.measures.Thresholds;
import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.util.ui.RgbColor;
import com.dynatrace.diagnostics.sdk.units.AggrType;

/**
 * Description of a metric: unit, aggregation, splitting and threshold defaults.
 */
public interface MetricInterface {

	/**
	 * The kind of a metric; appserver for the metrics of application servers, metricsGroup for a
	 * group of metrics as a whole (new kinds go last, the ordinal is stored).
	 */
	enum Type {
		metric, runtime, jvm, value, event, appserver, metricsGroup;

		public static Type fromOrd(byte ordinal) {
			return values()[ordinal];
		}
	}

	String getDescription();

	boolean isSum();

	Unit getUnit();

	void setUnit(Unit unit);

	BaselineTestMethod getBaselineTestMethod();

	Type getType();

	boolean isAllowAgentSplit();

	void setAllowAgentSplit(boolean allowAgentSplit);

	boolean isAllowApplicationSplit();

	void setAllowApplicationSplit(boolean allowApplicationSplit);

	boolean isAgentSplitDefault();

	void setAgentSplitDefault(boolean agentSplitDefault);

	boolean isApplicationSplitDefault();

	void setApplicationSplitDefault(boolean applicationSplitDefault);

	Class<?> getMeasureClass();

	double getDefaultLowerSevere();

	double getDefaultLowerWarning();

	double getDefaultUpperSevere();

	double getDefaultUpperWarning();

	boolean isOnlyAverageAllAgent();

	RgbColor getRgbColor();

	Unit getDisplayUnit();

	int getDisplayAggregations();

	void setDisplayAggregations(int displayAggregations);

	String getIconName();

	boolean isCalculateDelta();

	RateSupport getRateSupport();

	void setRateSupport(RateSupport rateSupport);

	Thresholds getThresholds();

	boolean isIncludeFirstDelta();

	AggrType getAggrType();
}
