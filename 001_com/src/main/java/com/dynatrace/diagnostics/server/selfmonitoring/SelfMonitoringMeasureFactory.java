/*
 * Builds MetricReference objects for self-monitoring metrics through a fluent builder obtained
 * from builder(), which checks that the instance, key and display name are non-null. Each setter
 * stores one option and returns the same builder, so calls can be chained in any order before
 * build(). build() turns the options into a Metric and attaches it to the shared metric group that
 * getGroup picks for the instance. Only Server and FrontendServer have a group.
 */
package com.dynatrace.diagnostics.server.selfmonitoring;

import com.dynatrace.diagnostics.core.realtime.MetricGroupDisplayNames;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.Metric;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricReference;
import com.dynatrace.diagnostics.sdk.core.DataObjectInterface;
import com.dynatrace.diagnostics.sdk.units.AggrType;
import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.core.realtime.measures.BaselineTestMethod;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroup;
import com.dynatrace.diagnostics.types.purepath.MetricInterface;
import com.dynatrace.diagnostics.types.purepath.RateSupport;
import com.dynatrace.diagnostics.core.realtime.measures.Thresholds;

public class SelfMonitoringMeasureFactory {
	
	/**
	 * Each supported instance has one group reference, created when the class loads and shared by
	 * every MetricReference built for that instance.
	 */
	private static final MetricGroupReference serverGroupReference = new MetricGroupReference("dynaTrace Server Statistics", MetricGroupDisplayNames.METRICGROUP_DTD_SERVER, new MetricGroup());
	private static final MetricGroupReference frontendGroupReference = new MetricGroupReference("dynaTrace Frontend Process Statistics", MetricGroupDisplayNames.METRICGROUP_DTD_FRONTEND_SERVER, new MetricGroup());
	
	/**
	 * Holds mutable state with no synchronization, so a builder should not be shared between
	 * threads while it is being filled.
	 */
	public static class MetricBuilder {
		private final String keyId, displayName;
		private SelfMonitoringInstance instance;
		
		private Unit unit = Unit.auto;
		private AggrType aggregation = AggrType.avg;
		private String description = null;
		private MetricInterface.Type type = MetricInterface.Type.runtime;
		private boolean isSum = false;
		private Class<? extends DataObjectInterface> measureClass = Measure.class;
		private boolean agentSplitDefault = false;
		private boolean applicationSplitDefault = false;
		private boolean allowAgentSplit = false;
		private boolean allowApplicationSplit = false;
		/**
		 * When true, build() switches all four split flags on, overriding whatever the individual
		 * split setters stored. When false, the individual flags are used as they are.
		 */
		private boolean allSplits;		
		private BaselineTestMethod baselineTestMethod = BaselineTestMethod.NONE;
		/**
		 * The default is the five lowest bits set, 1 + 2 + 4 + 8 + 16 = 31. displayAggregations()
		 * replaces the whole mask rather than adding bits to it.
		 */
		private int displayAggregations = 1 | 2 | 4 | 8 | 16;
		private RateSupport rateSupport = RateSupport.none;		
		/**
		 * Stays null unless thresholds() is called, in which case build() leaves the metric's
		 * thresholds untouched.
		 */
		private Thresholds thresholds;
		private boolean calculateDelta = false;		
		
		private MetricBuilder(SelfMonitoringInstance instance, String keyId, String displayName) {
			this.instance = instance;
			this.keyId = keyId;
			this.displayName = displayName;
		}
		
		public MetricBuilder unit(Unit unit) {
			this.unit = unit;
			return this;
		}
		
		public MetricBuilder aggregation(AggrType aggregation) {
			this.aggregation = aggregation;
			return this;
		}
		
		public MetricBuilder description(String description) {
			this.description = description;
			return this;
		}
		
		public MetricBuilder type(MetricInterface.Type type) {
			this.type = type;
			return this;
		}
		
		public MetricBuilder isSum(boolean isSum) {
			this.isSum = isSum;
			return this;
		}
		
		public MetricBuilder measureClass(Class<? extends DataObjectInterface> measureClass) {
			this.measureClass = measureClass;
			return this;
		}
		
		public MetricBuilder agentSplitDefault(boolean agentSplitDefault) {
			this.agentSplitDefault = agentSplitDefault;
			return this;
		}
		
		public MetricBuilder applicationSplitDefault(boolean applicationSplitDefault) {
			this.applicationSplitDefault = applicationSplitDefault;
			return this;
		}
		
		public MetricBuilder allowAgentSplit(boolean allowAgentSplit) {
			this.allowAgentSplit = allowAgentSplit;
			return this;
		}
		
		public MetricBuilder allowApplicationSplit(boolean allowApplicationSplit) {
			this.allowApplicationSplit = allowApplicationSplit;
			return this;
		}
		
		/**
		 * Passing false does not clear split flags set earlier through the individual setters; it
		 * only stops build() from forcing them on.
		 */
		public MetricBuilder allowSplits(boolean allowed) {
			this.allSplits = allowed;
			return this;
		}
		
		public MetricBuilder baselineTestMethod(BaselineTestMethod baselineTestMethod) {
			this.baselineTestMethod = baselineTestMethod;
			return this;
		}
		
		public MetricBuilder displayAggregations(int displayAggregations) {
			this.displayAggregations = displayAggregations;
			return this;
		}
		
		public MetricBuilder rateSupport(RateSupport rateSupport) {
			this.rateSupport = rateSupport;
			return this;
		}
		
		public MetricBuilder calculateDelta(boolean calculateDelta) {
			this.calculateDelta = calculateDelta;
			return this;
		}
		
		public MetricBuilder thresholds(double lowerWarning, double upperWarning, double lowerSevere, double upperSevere) {
			this.thresholds = new Thresholds(lowerWarning, upperWarning, lowerSevere, upperSevere);
			return this;
		}
		
		/**
		 * When allSplits is set, the forced split flags are written back into the builder fields,
		 * so a second build() gives the same settings. Each call creates a new Metric and
		 * MetricReference. For Collector or AnalysisServer, getGroup throws
		 * UnsupportedOperationException after the Metric has already been made.
		 */
		public MetricReference build() {
			if (allSplits) {
				agentSplitDefault = true;
				allowAgentSplit = true;
				applicationSplitDefault = true;
				allowApplicationSplit = true;
			}
			
			Metric metric = new Metric(unit, type, aggregation, isSum, description, measureClass, agentSplitDefault, applicationSplitDefault, allowAgentSplit, allowApplicationSplit, baselineTestMethod);
			metric.setDisplayAggregations(displayAggregations);
			metric.setRateSupport(rateSupport);
			metric.setCalculateDelta(calculateDelta);
			if (thresholds != null) {
				metric.setThresholds(thresholds);
			}
			return new MetricReference(keyId, displayName, metric, getGroup(instance));
		}
	}
	
	/**
	 * The null checks happen here rather than in build(), so a builder never holds a null key,
	 * display name or instance. An instance without a group passes these checks and fails only at
	 * build().
	 */
	public static MetricBuilder builder(SelfMonitoringInstance instance, String keyId, String displayName) {
		if (keyId == null) {
			throw new IllegalArgumentException("keyId must not be null");
		}
		if (displayName == null) {
			throw new IllegalArgumentException("displayName must not be null");
		}
		if (instance == null) {
			throw new IllegalArgumentException("instance must not be null");
		}
		return new MetricBuilder(instance, keyId, displayName);
	}
	
	/**
	 * Returns the same static reference on every call for a given instance. For example,
	 * builder(Collector, ...).build() reaches the default branch and throws. A null instance makes
	 * the switch itself throw NullPointerException.
	 */
	public static MetricGroupReference getGroup(SelfMonitoringInstance instance) {
		switch (instance) {
		case Server:
			return serverGroupReference;
		case FrontendServer:
			return frontendGroupReference;
		default:
			throw new UnsupportedOperationException("Have no metric group for instance " + instance);
		}
	}
}
