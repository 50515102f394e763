/*
 * Builds preset chart configurations for a session. A dispatcher picks a builder for each chart
 * kind, and each builder starts from a shared base configuration and adds source configurations to
 * it. The Database and Web Requests builders take their measures from the application's measure
 * subscription, filtered by a matcher on metric group and metric key. The system performance and
 * classes builders instead create fixed measure identifiers from a metric group. Every source gets
 * the same default settings from one helper, and the subscription-driven builders recolor their
 * sources at the end when there are at least two.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.core.common.LightweightUniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.utils.ColorUtils;
import com.dynatrace.diagnostics.sdk.units.AggregationTypes;
import com.dynatrace.diagnostics.sdk.units.DisplayRates;
import com.dynatrace.diagnostics.sdk.units.DisplayableUnits;
import com.dynatrace.diagnostics.sdk.units.Scales;
import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.server.shared.LegendComposition.LegendComponent;
import com.dynatrace.diagnostics.server.shared.LegendComposition.LegendLocation;
import com.dynatrace.diagnostics.server.shared.SplitConfig.SplitMode;
import com.dynatrace.diagnostics.server.shared.chartprocessing.UmiChartSource;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.ProcessibleMeasureSubscription;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;
import com.dynatrace.diagnostics.util.modern.Predicate;
import com.dynatrace.diagnostics.util.ui.RgbColor;
import com.dynatrace.diagnostics.util.ui.RgbColors;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

/**
 * Every builder creates a new ChartConfiguration and new source objects, so a caller can edit the
 * result without affecting other calls.
 */
public class ChartConfigurationUtils {

	/**
	 * Of these eleven constants, six have a builder in createChartConfiguration.
	 */
	public enum PredefinedChartingType {
		Custom, VMMemoryUsage, CLRMemoryUsage, CPUUsage, Classes, SystemPerformance, Threads, WebPerformanceTime, WebPerformanceCount, DatabaseTime, DatabaseCount,
	}

	/**
	 * Custom, VMMemoryUsage, CLRMemoryUsage, CPUUsage and Threads have no case, so they return a bare ChartConfiguration without the base defaults and
	 * with no sources. A null chartingType throws NullPointerException at the switch.
	 */
	public static ChartConfiguration createChartConfiguration(PredefinedChartingType chartingType, SessionReference sessionRef,
			ApplicationConfig applicationConfig) {

		ChartConfiguration result = new ChartConfiguration();
		switch (chartingType) {
			case Classes:
				// Classes and SystemPerformance never read applicationConfig, so it may be null
				// for them. The four Web and Database kinds call getMeasureSubscription on it.
				result = createClassesChart(sessionRef);
				break;
			case SystemPerformance:
				result = createSystemPerformanceChart(sessionRef);
				break;
			case WebPerformanceTime:
				result = createWebRequestTimeChart(sessionRef, applicationConfig);
				break;
			case WebPerformanceCount:
				result = createWebRequestCountChart(sessionRef, applicationConfig);
				break;
			case DatabaseTime:
				result = createDatabaseTimeChart(sessionRef, applicationConfig);
				break;
			case DatabaseCount:
				result = createDatabaseCountChart(sessionRef, applicationConfig);
				break;
		}

		return result;
	}

	/**
	 * Selects measure references by exact metric group key and metric key. Both keys must be
	 * non-null because equals is called on them.
	 */
	private static class MeasureMatcher implements Predicate<MeasureReferenceInterface<?>> {

		private final String metricGroupKey;
		private final String metricKey;

		public MeasureMatcher(String metricGroupKey, String metricKey) {
			this.metricGroupKey = metricGroupKey;
			this.metricKey = metricKey;
		}

		@Override
		public boolean eval(MeasureReferenceInterface<?> mri) {
			// The chartable check runs first and tests getMeasure for null, so references without
			// a measure are rejected before any key is compared.
			if (!isChartable(mri)) {
				return false;
			}

			// Calling equals on the fixed key means a null key on the reference gives false
			// instead of throwing.
			boolean matchedMetricGroup = metricGroupKey.equals(mri.getMetricGroupKeyId());
			boolean matchedMetric = metricKey.equals(mri.getMetricKeyId());

			return matchedMetric && matchedMetricGroup;
		}

		private static boolean isChartable(MeasureReferenceInterface<?> mri) {
			return mri.getMeasure() != null && mri.getMeasure().isChartable();
		}
	}

	/**
	 * Adds one summed count source for each chartable reference in the Database group with the
	 * Execution Count metric.
	 */
	private static ChartConfiguration createDatabaseCountChart(SessionReference sessionRef, ApplicationConfig applicationConfig) {

		ProcessibleMeasureSubscription measureSubscription = applicationConfig.getMeasureSubscription();

		ChartConfiguration chartConfig = createBaseChartConfiguration();

		MeasureMatcher executionCountPredicate = new MeasureMatcher("Database", "Execution Count");

		// If nothing matches, the chart has no sources and the recoloring step returns at once.
		Collection<MeasureReferenceInterface<?>> matchingMeasureReferences = measureSubscription.getMatchingMeasureReferences(executionCountPredicate);
		for (MeasureReferenceInterface<?> mri : matchingMeasureReferences) {
			LightweightUniqueMeasureIdentifier mid = createMeasureIdentifier(mri, sessionRef);

			// A new random UUID is made for each source and passed into the UmiChartSource, so the
			// source and its configuration carry the same id.
			ChartSourceConfiguration sourceConfig = new ChartSourceConfiguration(UUID.randomUUID());

			// The fixed blue is only the starting color. assignRandomColors replaces it whenever
			// two or more sources are added.
			UmiChartSource source = new UmiChartSource(mid, mid.getKeyId(), RgbColor.createInstance(0, 0, 250), Unit.count, DisplayRates.AUTO_RATE, false, AggregationTypes.SUM,
					sourceConfig.getUuid(), sessionRef, MeasureType.JdbcMeasure);
			applyDefaultSourceSettings(sourceConfig, source);

			chartConfig.getChartSourceConfigurations().add(sourceConfig);
		}

		// For example, three matching references give three source configurations, each with its
		// own UUID, and three random colors replace the blue.
		assignRandomColors(chartConfig);

		return chartConfig;
	}

	private static ChartConfiguration createDatabaseTimeChart(SessionReference sessionRef, ApplicationConfig applicationConfig) {

		ProcessibleMeasureSubscription measureSubscription = applicationConfig.getMeasureSubscription();

		ChartConfiguration chartConfig = createBaseChartConfiguration();

		// Matches the Database group's Time metric, charted in milliseconds and summed.
		MeasureMatcher executionCountPredicate = new MeasureMatcher("Database", "Time");

		Collection<MeasureReferenceInterface<?>> matchingMeasureReferences = measureSubscription.getMatchingMeasureReferences(executionCountPredicate);
		for (MeasureReferenceInterface<?> mri : matchingMeasureReferences) {
			LightweightUniqueMeasureIdentifier mid = createMeasureIdentifier(mri, sessionRef);

			ChartSourceConfiguration sourceConfig = new ChartSourceConfiguration(UUID.randomUUID());

			UmiChartSource source = new UmiChartSource(mid, mid.getKeyId(), RgbColor.createInstance(0, 0, 250), Unit.ms, DisplayRates.AUTO_RATE, false, AggregationTypes.SUM,
					sourceConfig.getUuid(), sessionRef, MeasureType.JdbcMeasure);
			applyDefaultSourceSettings(sourceConfig, source);

			chartConfig.getChartSourceConfigurations().add(sourceConfig);
		}

		assignRandomColors(chartConfig);

		return chartConfig;
	}

	/**
	 * Uses the same matcher as the web request time chart. It differs in using COUNT aggregation
	 * and red as the starting color, and in setting the displayable unit on each source
	 * configuration.
	 */
	private static ChartConfiguration createWebRequestCountChart(SessionReference sessionRef, ApplicationConfig applicationConfig) {

		ProcessibleMeasureSubscription measureSubscription = applicationConfig.getMeasureSubscription();

		ChartConfiguration chartConfig = createBaseChartConfiguration();

		MeasureMatcher webReqeustTimePredicate = new MeasureMatcher("Web Requests", "Time");

		Collection<MeasureReferenceInterface<?>> matchingMeasureReferences = measureSubscription.getMatchingMeasureReferences(webReqeustTimePredicate);
		for (MeasureReferenceInterface<?> mri : matchingMeasureReferences) {
			LightweightUniqueMeasureIdentifier mid = createMeasureIdentifier(mri, sessionRef);

			ChartSourceConfiguration sourceConfig = new ChartSourceConfiguration(UUID.randomUUID());

			UmiChartSource source = new UmiChartSource(mid, mid.getKeyId(), RgbColor.createInstance(250, 0, 0), Unit.ms, DisplayRates.AUTO_RATE, false, AggregationTypes.COUNT,
					sourceConfig.getUuid(), sessionRef, MeasureType.ServletMeasure);

			applyDefaultSourceSettings(sourceConfig, source);

			// The displayable unit is set on the source configuration, not on the source. Of the
			// four subscription-driven builders, only this one sets it.
			sourceConfig.setUnit(DisplayableUnits.DISPLAYABLE_UNIT_MS);

			chartConfig.getChartSourceConfigurations().add(sourceConfig);
		}

		assignRandomColors(chartConfig);

		return chartConfig;
	}

	/**
	 * Adds a millisecond source with SUM aggregation for each chartable reference in the Web
	 * Requests group with the Time metric.
	 */
	private static ChartConfiguration createWebRequestTimeChart(SessionReference sessionRef, ApplicationConfig applicationConfig) {

		ProcessibleMeasureSubscription measureSubscription = applicationConfig.getMeasureSubscription();

		ChartConfiguration chartConfig = createBaseChartConfiguration();

		MeasureMatcher webReqeustTimePredicate = new MeasureMatcher("Web Requests", "Time");

		Collection<MeasureReferenceInterface<?>> matchingMeasureReferences = measureSubscription.getMatchingMeasureReferences(webReqeustTimePredicate);
		for (MeasureReferenceInterface<?> mri : matchingMeasureReferences) {
			LightweightUniqueMeasureIdentifier mid = createMeasureIdentifier(mri, sessionRef);

			ChartSourceConfiguration sourceConfig = new ChartSourceConfiguration(UUID.randomUUID());

			UmiChartSource source = new UmiChartSource(mid, mid.getKeyId(), RgbColor.createInstance(0, 0, 250), Unit.ms, DisplayRates.AUTO_RATE, false, AggregationTypes.SUM,
					sourceConfig.getUuid(), sessionRef, MeasureType.ServletMeasure);
			applyDefaultSourceSettings(sourceConfig, source);

			chartConfig.getChartSourceConfigurations().add(sourceConfig);
		}

		assignRandomColors(chartConfig);

		return chartConfig;
	}

	/**
	 * Builds an area chart with two fixed sources from the PurePath metric group. The legend also
	 * shows the last value. No recoloring happens here, so the total duration stays blue and the
	 * CPU duration stays red.
	 */
	private static ChartConfiguration createSystemPerformanceChart(SessionReference sessionRef) {

		MetricGroupReferenceInterface mgri = MetricGroupFactory.instance().createPurePathMetricGroup();

		ChartConfiguration chartConfig = createBaseChartConfiguration();
		chartConfig.setChartType(ChartTypes.AREA_CHART);
		chartConfig.getLegendComposition().setLegendComponent(LegendLocation.Legend, LegendComponent.LAST, true);

		ChartSourceConfiguration durationSourceConfig = new ChartSourceConfiguration(UUID.randomUUID());
		{
			// The identifier uses the display name as both key and metric key and empty strings
			// for the agent fields. It does not come from the subscription, so the chart is built
			// whatever the application subscribes to.
			LightweightUniqueMeasureIdentifier mid = new LightweightUniqueMeasureIdentifier(sessionRef.getUniqueSessionId(), "PurePath Duration", "", "", "PurePath Duration", null,
					mgri.getKeyId(), "PurePath Duration", "", "", MeasureType.Measure, null);

			// MAX aggregation keeps the largest duration in each interval rather than a sum.
			UmiChartSource source = new UmiChartSource(mid, "PurePath Duration", RgbColor.createInstance(0, 0, 250), Unit.ms, DisplayRates.AUTO_RATE, false, AggregationTypes.MAX,
					durationSourceConfig.getUuid(), sessionRef, MeasureType.Measure);
			applyDefaultSourceSettings(durationSourceConfig, source);

			durationSourceConfig.setUnit(DisplayableUnits.DISPLAYABLE_UNIT_MS);

			chartConfig.getChartSourceConfigurations().add(durationSourceConfig);
		}

		ChartSourceConfiguration cpuDurationSourceConfig = new ChartSourceConfiguration(UUID.randomUUID());
		{
			LightweightUniqueMeasureIdentifier mid = new LightweightUniqueMeasureIdentifier(sessionRef.getUniqueSessionId(), "PurePath CPU Duration", "", "", "PurePath CPU Duration", null,
					mgri.getKeyId(), "PurePath CPU Duration", "", "", MeasureType.Measure, null);

			UmiChartSource source = new UmiChartSource(mid, "PurePath CPU Duration", RgbColor.createInstance(250, 0, 0), Unit.ms, DisplayRates.AUTO_RATE, false, AggregationTypes.MAX,
					cpuDurationSourceConfig.getUuid(), sessionRef, MeasureType.Measure);
			applyDefaultSourceSettings(cpuDurationSourceConfig, source);

			cpuDurationSourceConfig.setUnit(DisplayableUnits.DISPLAYABLE_UNIT_MS);

			chartConfig.getChartSourceConfigurations().add(cpuDurationSourceConfig);
		}

		// the CPU duration is placed before the total duration
		cpuDurationSourceConfig.setPosition(1);
		durationSourceConfig.setPosition(2);

		return chartConfig;
	}

	/**
	 * Builds a step chart of loaded and unloaded class counts as JMX measures of the JVM metric
	 * group. Both sources keep their fixed colors, blue and red, because this builder does not
	 * recolor.
	 */
	private static ChartConfiguration createClassesChart(SessionReference sessionRef) {

		MetricGroupReferenceInterface mgri = MetricGroupFactory.instance().createJvmMetricGroup();

		ChartConfiguration chartConfig = createBaseChartConfiguration();
		chartConfig.setChartType(ChartTypes.STEP_CHART);
		chartConfig.getLegendComposition().setLegendComponent(LegendLocation.Legend, LegendComponent.LAST, true);

		ChartSourceConfiguration loadedClassesSourceConfig = new ChartSourceConfiguration(UUID.randomUUID());
		{
			// The identifier is built by hand in the same way as the PurePath ones, with the
			// display name used as key and metric key.
			LightweightUniqueMeasureIdentifier loadedClassesMid = new LightweightUniqueMeasureIdentifier(sessionRef.getUniqueSessionId(), "Loaded Classes", "", "", "Loaded Classes", null,
					mgri.getKeyId(), "Loaded Classes", "", "", MeasureType.JmxMeasure, null);

			UmiChartSource source = new UmiChartSource(loadedClassesMid, "Loaded Classes", RgbColor.createInstance(0, 0, 250), Unit.count, DisplayRates.AUTO_RATE, false,
					AggregationTypes.MAX,
					loadedClassesSourceConfig.getUuid(), sessionRef, MeasureType.JmxMeasure);
			applyDefaultSourceSettings(loadedClassesSourceConfig, source);
		}

		ChartSourceConfiguration unloadedClassesSourceConfig = new ChartSourceConfiguration(UUID.randomUUID());
		{
			LightweightUniqueMeasureIdentifier unloadedClassesMid = new LightweightUniqueMeasureIdentifier(sessionRef.getUniqueSessionId(), "Unloaded Classes", "", "", "Unloaded Classes",
					null, mgri.getKeyId(), "Unloaded Classes", "", "", MeasureType.JmxMeasure, null);

			UmiChartSource source = new UmiChartSource(unloadedClassesMid, "Unloaded Classes", RgbColors.RED, Unit.count, DisplayRates.AUTO_RATE, false, AggregationTypes.MAX,
					unloadedClassesSourceConfig.getUuid(), sessionRef, MeasureType.JmxMeasure);
			applyDefaultSourceSettings(unloadedClassesSourceConfig, source);
		}

		// unloaded classes are added first
		chartConfig.getChartSourceConfigurations().add(unloadedClassesSourceConfig);
		chartConfig.getChartSourceConfigurations().add(loadedClassesSourceConfig);

		return chartConfig;
	}

	/**
	 * Has five rows of lengths six, five, four, six and six, and rows zero, three and four are
	 * identical. A caller must keep the column index within the chosen row's length.
	 */
	public final static int[][] MEMORY_POOL_DEFAULT_CHART_POSITIONS = { { 1, 4, 3, 2, 0, 1 },
			{ 4, 3, 1, 1, 2 },
			{ 1, 2, 1, 1 },
			{ 1, 4, 3, 2, 0, 1 },
			{ 1, 4, 3, 2, 0, 1 } };

	/**
	 * These color fields must stay declared above the color table. Static initializers run in
	 * textual order, so a later declaration would leave null entries in the table.
	 */
	private static RgbColor colorLightPink = RgbColor.createInstance(255, 205, 205);
	public static RgbColor color_brightGreen = RgbColor.createInstance(155, 255, 155);
	private static RgbColor colorDarkRed = RgbColor.createInstance(150, 0, 0);
	private static RgbColor colorOrange = RgbColor.createInstance(255, 100, 0);
	private static RgbColor colorDarkOrange = RgbColor.createInstance(200, 105, 0);
	/**
	 * Has the same row lengths as the position table, so any index pair valid in one is valid in
	 * the other.
	 */
	public final static RgbColor[][] MEMORY_POOL_DEFAULT_CHART_COLORS = {
			{ colorDarkRed, colorLightPink, colorOrange, colorDarkOrange, colorOrange, colorDarkRed },
			{ colorDarkRed, colorOrange, colorLightPink, colorDarkOrange, colorDarkOrange },
			{ colorLightPink, colorLightPink, colorDarkRed, colorDarkRed },
			{ colorDarkRed, colorLightPink, colorOrange, colorDarkOrange, colorOrange, colorDarkRed },
			{ colorDarkRed, colorLightPink, colorOrange, colorDarkOrange, colorOrange, colorDarkRed }
	};

	/**
	 * Gives every preset source the same settings. The source takes its color from the builder
	 * rather than the measure, includes attached dynamic measures, and is grouped by agent or
	 * monitor and then by agent group. The configuration starts hidden, overrides the source,
	 * keeps autoscale off and uses auto display rate.
	 */
	private static void applyDefaultSourceSettings(ChartSourceConfiguration sourceConfig, UmiChartSource source) {
		source.setFetchMeasureColor(false);
		source.setFetchAllAttachedDynamicMeasures(true);
		source.setGroupingCriterion1("AgentOrMonitor");
		source.setGroupingCriterion2("AgentGroup");
		sourceConfig.setVisible(false);
		sourceConfig.setOverrideSource(true);
		// The configuration holds this same source object, so a later setColor on it changes what
		// the chart uses.
		sourceConfig.setChartSource(source);
		sourceConfig.setAutoscale(false);
		sourceConfig.setDisplayRate(DisplayRates.AUTO_RATE);
		sourceConfig.setScale(Scales.getScaleForPower(0));
	}

	/**
	 * Returns a line chart with the legend hidden, its position at the bottom and both axis titles
	 * on. The legend and pie compositions include host and agent, and the chart is split per agent
	 * group. Builders change the chart type afterwards where needed.
	 */
	private static ChartConfiguration createBaseChartConfiguration() {
		ChartConfiguration chartConfig = new ChartConfiguration();
		chartConfig.setShowLegend(false);
		chartConfig.setLegendPosition(LegendPosition.Bottom);
		chartConfig.setChartType(ChartTypes.LINE_CHART);
		chartConfig.setShowYAxisTitle(true);
		chartConfig.setShowXAxisTitle(true);

		LegendComposition legendComposition = chartConfig.getLegendComposition();
		legendComposition.setLegendComponent(LegendLocation.Legend, LegendComponent.HOST, true);
		legendComposition.setLegendComponent(LegendLocation.Legend, LegendComponent.AGENT, true);
		legendComposition.setLegendComponent(LegendLocation.Pie, LegendComponent.HOST, true);
		legendComposition.setLegendComponent(LegendLocation.Pie, LegendComponent.AGENT, true);

		SplitConfig splitConfig = chartConfig.getSplitConfig();
		// The split mode only takes effect together with setSplitCharts(true) on the next line.
		splitConfig.setSplitMode(SplitMode.AgentGroup);
		chartConfig.setSplitCharts(true);

		return chartConfig;
	}

	/**
	 * Copies the reference's key, agent, host, metric, group, parent, collector, application and
	 * tags into an identifier for the given session.
	 */
	private static LightweightUniqueMeasureIdentifier createMeasureIdentifier(MeasureReferenceInterface<?> mri, SessionReference sessionRef) {
		return new LightweightUniqueMeasureIdentifier(sessionRef.getUniqueSessionId(), mri.getKeyId(), mri.getAgentName(), mri.getAgentHost(), mri.getMetricKeyId(),
				mri.getMetricSimpleDisplayName(), mri.getMetricGroupKeyId(), mri.getParentKeyId(), mri.getCollectorId(), mri.getApplication(), mri.getMeasure() == null ? null : mri
						.getMeasure().getMeasureType(), mri.getTags());
	}

	/**
	 * Gives each source a distinct random color, pairing color i with the source at position i in
	 * the configuration's list.
	 */
	private static void assignRandomColors(ChartConfiguration chartConfig) {
		int count = chartConfig.getChartSourceConfigurations().size();
		// With zero or one source, the builder's fixed starting color is kept.
		if (count < 2) {
			return;
		}

		List<RgbColor> colors = ColorUtils.getRandomColors(count);
		for (int i = 0; i < colors.size(); i++) {
			RgbColor color = colors.get(i);
			// The cast holds because every source added by these builders is an UmiChartSource.
			UmiChartSource source = (UmiChartSource) chartConfig.getChartSourceConfigurations().getReadonlyList().get(i).getChartSource();
			source.setColor(color);
		}
	}

}
