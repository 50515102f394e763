package com.dynatrace.diagnostics.portlets.chart.dataset;

import com.dynatrace.diagnostics.core.common.LightweightUniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.core.realtime.measures.Thresholds;
import com.dynatrace.diagnostics.portlets.chart.core.SelectionAware;
import com.dynatrace.diagnostics.portlets.chart.core.ThresholdStateAware;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.Timeframes;
import com.dynatrace.diagnostics.sdk.resources.ClientConstants;
import com.dynatrace.diagnostics.sdk.units.Aggregation;
import com.dynatrace.diagnostics.sdk.units.AggregationType;
import com.dynatrace.diagnostics.sdk.units.AggregationTypes;
import com.dynatrace.diagnostics.sdk.units.ChartResolution;
import com.dynatrace.diagnostics.sdk.units.DisplayRate;
import com.dynatrace.diagnostics.sdk.units.DisplayRates;
import com.dynatrace.diagnostics.sdk.units.DisplayableUnit;
import com.dynatrace.diagnostics.sdk.units.DisplayableUnits;
import com.dynatrace.diagnostics.sdk.units.Scale;
import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.sdk.units.UnitConverter;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartType;
import com.dynatrace.diagnostics.server.shared.ChartTypes;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartRecord;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartRecordSequence;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartResolutions;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSeries;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSource;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSourceType;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DefaultChartRecord;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DefaultChartRecordSequence;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DefaultChartSeries;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DisplaySourceInfo;
import com.dynatrace.diagnostics.server.shared.chartprocessing.MeasureChartSource;
import com.dynatrace.diagnostics.server.shared.chartprocessing.StatisticalChartRecord;
import com.dynatrace.diagnostics.server.shared.chartprocessing.UmiChartSource;
import com.dynatrace.diagnostics.util.TimeProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jfree.data.Range;
import org.jfree.data.xy.TableXYDataset;

/**
 * Utility methods for various data synchronization tasks. This class contains utility methods,
 * that are involved with synchronizing and creating {@link ChartSeries} data and corresponding {@link ChartSourceConfiguration}
 * objects.<br/>
 * 
 */
public final class DatasetUtils {
	private static final Logger log = Logger.getLogger(DatasetUtils.class.getName());

	private DatasetUtils() {
		super();
	}

	public static boolean sourceConfigurationsHaveSameUnit(ChartConfiguration config) {
		List<ChartSourceConfiguration> sourceConfigurations = config.getChartSourceConfigurations().getOrderedByPosition();
		// Zero or one configuration always counts as the same unit.
		if (sourceConfigurations.size() > 1) {
			// The first configuration is always the reference, even when it is invisible; only the
			// others are skipped when hidden.
			Iterator<ChartSourceConfiguration> it = config.getChartSourceConfigurations().iterator();
			ChartSourceConfiguration first = it.next();
			DisplayableUnit firstUnit = first.getUnit();
			while (it.hasNext()) {
				ChartSourceConfiguration next = it.next();
				if (!next.isVisible()) {
					// we exclude invisible series from integrity check
					continue;
				}
				DisplayableUnit unit = next.getUnit();
				if (!(unit.equals(firstUnit))) {
					return false;
				}
			}
		}
		return true;
	}

	public static boolean chartSeriesHaveSameUnit(List<ChartSeries<Double>> series, ChartConfiguration config) {
		List<ChartSourceConfiguration> chartable = new ArrayList<ChartSourceConfiguration>();
		for (@SuppressWarnings("rawtypes")
		ChartSeries tmp : series) {
			// Series without a matching configuration are left out of the comparison.
			UUID pcid = tmp.getSource().getParentConfigurationId();
			ChartSourceConfiguration sourceConfiguration = getChartSourceConfiguration(config, pcid);
			if (sourceConfiguration != null) {
				chartable.add(sourceConfiguration);
			}
		}

		if (!chartable.isEmpty()) {
			ChartSourceConfiguration firstSourceConfiguration = chartable.get(0);
			DisplayableUnit firstUnit = firstSourceConfiguration.getUnit();

			for (ChartSourceConfiguration chartSourceConfiguration : chartable) {
				DisplayableUnit unit = chartSourceConfiguration.getUnit();

				if (!unit.equals(firstUnit)) {
					return false;
				}
			}
		}

		return true;
	}

	public static boolean sourceConfigurationsHaveSameRate(ChartConfiguration config) {
		List<ChartSourceConfiguration> sourceConfigurations = config.getChartSourceConfigurations().getOrderedByPosition();
		if (!sourceConfigurations.isEmpty()) {
			ChartSourceConfiguration firstSourceConfiguration = config.getChartSourceConfigurations().getOrderedByPosition().get(0);
			long firstRateFactor = firstSourceConfiguration.getDisplayRate().getFactor();
			// Every configuration's source is cast to MeasureChartSource, so a non-measure source
			// throws ClassCastException. Invisible configurations are compared as well.
			MeasureChartSource measureSource = (MeasureChartSource) firstSourceConfiguration.getChartSource();
			boolean firstRateSupported = measureSource.isRateSupported();
			for (ChartSourceConfiguration chartSourceConfiguration : sourceConfigurations) {
				long rateFactor = chartSourceConfiguration.getDisplayRate().getFactor();
				MeasureChartSource source = (MeasureChartSource) chartSourceConfiguration.getChartSource();
				boolean rateSupported = source.isRateSupported();
				if (firstRateSupported != rateSupported || rateFactor != firstRateFactor) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Updates chart sources and parent links of the source configurations from the given series.
	 * @param config
	 * @param chartSeries
	 */
	@SuppressWarnings("rawtypes")
	public static void syncChartConfiguration(ChartConfiguration config, List<ChartSeries<?>> chartSeries) {
		if (chartSeries == null)
			throw new IllegalArgumentException("'chartSeries' is null.");

		if (config == null)
			throw new IllegalArgumentException("'config' is null.");

		List<ChartSourceConfiguration> chartSourceConfigurations = config.getChartSourceConfigurations().getOrderedByPosition();
		// Duplicate configuration UUIDs keep the last configuration in the list.
		Map<UUID, ChartSourceConfiguration> map = new HashMap<UUID, ChartSourceConfiguration>(chartSourceConfigurations.size());
		for (ChartSourceConfiguration chartSourceConfiguration : chartSourceConfigurations) {
			map.put(chartSourceConfiguration.getUuid(), chartSourceConfiguration);
		}

		// series are matched to configurations by parent configuration id
		for (ChartSeries<?> series : chartSeries) {
			ChartSource source = series.getSource();
			// Lookup is by the configuration's own UUID, not by the parent id of its chart source
			// as getChartSourceConfiguration uses. Series only attach where the two ids agree.
			ChartSourceConfiguration chartSourceConfiguration = map.get(source.getParentConfigurationId());
			if (chartSourceConfiguration != null) {
				chartSourceConfiguration.setChartSource(source);

				if (series.hasParent()) {
					ChartSeries<?> parent = series.getParent();
					ChartSourceConfiguration parentSourceConfig = map.get(parent.getSource().getParentConfigurationId());
					// A parent without a matching configuration clears the link to null.
					chartSourceConfiguration.setParent(parentSourceConfig);
				}
			}
		}
	}

	public static Unit getSourceUnit(ChartSource chartSource) {
		Unit sourceConfigUnit = Unit.none;
		// Non-measure sources report Unit.none; count aggregation always reports occurrences,
		// whatever the measure's unit.
		if (ChartSourceType.MEASURE == chartSource.getChartSourceType()) {
			MeasureChartSource measureSource = (MeasureChartSource) chartSource;
			Aggregation aggregation = measureSource.getAggregationType().getAggregation();
			if (Aggregation.Count == aggregation) {
				sourceConfigUnit = Unit.occurrences;
			} else {
				sourceConfigUnit = measureSource.getDisplayUnit();
			}
		}
		return sourceConfigUnit;
	}

	public static int getMaxItemCount(List<ChartSeries<Double>> chartSeries) {
		int count = 0;
		if (!chartSeries.isEmpty()) {
			for (ChartSeries<Double> series : chartSeries) {
				// An empty list gives 0.
				count = Math.max(count, series.getRecords().size());
			}
		}
		return count;
	}

	public static int getMaxItemCountSeries(List<ChartSeries<Double>> chartSeries) {
		int count = 0;
		int idx = -1;
		if (!chartSeries.isEmpty()) {
			int tmp = 0;
			int i = 0;
			for (ChartSeries<Double> series : chartSeries) {
				if (series.getRecords().size() > count) {
					count = series.getRecords().size();
					tmp = i;
				}
				i++;
			}
			idx = tmp;
		}
		return idx;
	}

	public static double getMaxValue(ChartSeries<Double> chartSeries) {
		// Starts at 0, so an empty series or one with only negative values gives 0.
		double maxValue = 0;
		for (ChartRecord<Double> record : chartSeries.getRecords().getAll()) {
			maxValue = Math.max(maxValue, record.getY());
		}
		return maxValue;
	}

	public static double getMaxValue(ChartSeries<Double> chartSeries, LocationIndependentTimeframe timeframe, long timestamp) {
		double maxValue = 0;
		long startTime = timeframe.getStartTime(timestamp);
		long endTime = timeframe.getEndTime(timestamp);

		for (ChartRecord<Double> record : chartSeries.getRecords().getAll()) {
			// Both window ends are inclusive.
			if (record.getX() >= startTime && record.getX() <= endTime) {
				maxValue = Math.max(maxValue, record.getY());
			}
		}
		return maxValue;
	}

	public static double getMinValue(ChartSeries<Double> chartSeries) {
		// An empty series returns Integer.MAX_VALUE.
		double minValue = Integer.MAX_VALUE;
		for (ChartRecord<Double> record : chartSeries.getRecords().getAll()) {
			minValue = Math.min(minValue, record.getY());
		}
		return minValue;
	}

	public static double getMinValue(ChartSeries<Double> chartSeries, LocationIndependentTimeframe timeframe, long timestamp) {
		double minValue = Integer.MAX_VALUE;
		long startTime = timeframe.getStartTime(timestamp);
		long endTime = timeframe.getEndTime(timestamp);

		for (ChartRecord<Double> record : chartSeries.getRecords().getAll()) {
			if (record.getX() >= startTime && record.getX() <= endTime) {
				minValue = Math.min(minValue, record.getY());
			}
		}
		return minValue;
	}

	public static double getMaxValue(List<ChartSeries<Double>> chartSeries) {
		double maxValue = 0;
		for (ChartSeries<Double> series : chartSeries) {
			maxValue = Math.max(getMaxValue(series), maxValue);
		}
		return maxValue;
	}

	public static double getMaxValue(List<ChartSeries<Double>> chartSeries, LocationIndependentTimeframe timeframe, long timestamp) {
		double maxValue = 0;
		for (ChartSeries<Double> series : chartSeries) {
			maxValue = Math.max(getMaxValue(series, timeframe, timestamp), maxValue);
		}
		return maxValue;
	}

	public static double getMinValue(List<ChartSeries<Double>> chartSeries) {
		// Starts at 0, so the result is never above 0, and an empty list gives 0.
		double minValue = 0;
		for (ChartSeries<Double> series : chartSeries) {
			minValue = Math.min(getMinValue(series), minValue);
		}
		return minValue;
	}

	public static double getMinValue(List<ChartSeries<Double>> chartSeries, LocationIndependentTimeframe timeframe, long timestamp) {
		double minValue = 0;
		for (ChartSeries<Double> series : chartSeries) {
			minValue = Math.min(getMinValue(series, timeframe, timestamp), minValue);
		}
		return minValue;
	}

	public static double getMaxUnscaledValue(ChartConfiguration config, List<ChartSeries<Double>> chartSeries, long startTime, long endTime) {
		double maxValue = 0;
		LocationIndependentTimeframe timeframe = Timeframes.createCustom(startTime, endTime);
		for (ChartSeries<Double> series : chartSeries) {
			ChartSource source = series.getSource();
			UUID configurationId = source.getParentConfigurationId();
			ChartSourceConfiguration sourceConfiguration = getChartSourceConfiguration(config, configurationId);
			// Series without a configuration or with autoscale enabled are ignored.
			if (sourceConfiguration != null && !sourceConfiguration.isAutoscale()) {
				maxValue = Math.max(getMaxValue(series, timeframe, 0), maxValue);
			}

		}
		return maxValue;
	}

	public static double getMaxManualScaledValue(ChartConfiguration config, List<ChartSeries<Double>> chartSeries, LocationIndependentTimeframe timeframe, long timestamp) {
		double maxValue = 0;
		for (ChartSeries<Double> series : chartSeries) {
			ChartSource source = series.getSource();
			UUID configurationId = source.getParentConfigurationId();
			ChartSourceConfiguration sourceConfiguration = getChartSourceConfiguration(config, configurationId);
			if (sourceConfiguration != null && !sourceConfiguration.isAutoscale()) {
				Scale scale = sourceConfiguration.getScale();
				maxValue = Math.max(getMaxValue(series, timeframe, timestamp) * scale.getFactor(), maxValue);
			}

		}
		return maxValue;
	}

	public static String formatPct(double value) {
		return ClientConstants.FORMAT_INTERNAL_PERCENTAGE.format(value);
	}

	public static double getRelativeStackedValue(ChartSeriesDataset dataset, int series, int item) {
		int seriesCount = dataset.getSeriesCount();
		if (seriesCount > series) {
			double stackedValue = 0;
			for (int i = 0; i < seriesCount; i++) {
				// Negative values of other series reduce the stack.
				stackedValue += dataset.getYValue(i, item);
			}
			double itemValue = dataset.getYValue(series, item);
			if (stackedValue > 0 && itemValue > 0) {
				// This equals itemValue / stackedValue. For example, values 2, 3 and 5 give 0.3
				// for the second series. If the item or the stack is not positive, the result is
				// 0, and so is an index at or beyond the series count.
				return 1 / (stackedValue / itemValue);
			}
		}
		return 0;
	}

	public static String format(double value, DisplayableUnit unit, Aggregation aggregation, DisplayRate rate) {
		DisplayableUnit formatUnit = unit;
		// Count aggregation always formats as a count, whatever unit is passed in.
		if (Aggregation.Count == aggregation) {
			formatUnit = DisplayableUnits.DISPLAYABLE_UNIT_COUNT;
		}

		if (formatUnit != null) {
			if (rate != null) {
				return formatUnit.formatValue(value, rate);
			}
			return formatUnit.formatValue(value);
		}

		// Without a unit, the plain internal decimal format is used and the rate is ignored.
		return ClientConstants.FORMAT_INTERNAL_DECIMAL.format(value);
	}

	public static ThresholdStateAware.ThresholdState getThresholdStateForSequence(ChartSeries<Double> series, long startTime, long endTime) {
		List<ChartRecord<Thresholds>> thresholds = series.getThresholds().getAll();
		NavigableMap<Long, ChartRecord<Thresholds>> map = new TreeMap<Long, ChartRecord<Thresholds>>();
		for (ChartRecord<Thresholds> threshold : thresholds) {
			// Thresholds sharing a timestamp collapse to the last one in the list.
			map.put(threshold.getX(), threshold);
		}

		ThresholdStateAware.ThresholdState state;
		List<ChartRecord<Double>> records = series.getRecords().getAll();
		if (records.isEmpty()) {
			state = ThresholdStateAware.ThresholdState.empty;
		} else {
			state = ThresholdStateAware.ThresholdState.none;
		}

		for (ChartRecord<Double> chartRecord : records) {
			long timestamp = chartRecord.getX();

			if (timestamp >= startTime && timestamp <= endTime) {
				// lowerEntry is strict, so a record is judged against the thresholds set before
				// its timestamp; a threshold set at the same timestamp is ignored. Records before
				// the first threshold are skipped.
				Map.Entry<Long, ChartRecord<Thresholds>> lowerEntry = map.lowerEntry(timestamp);
				if (lowerEntry == null) {
					// no thresholds configured
					continue;
				}

				Thresholds prevThreshold = lowerEntry.getValue().getY();
				if (prevThreshold.isSet()) {
					double value = chartRecord.getY();
					double lowerSevere = prevThreshold.getLowerSevere();
					double upperSevere = prevThreshold.getUpperSevere();
					double lowerWarning = prevThreshold.getLowerWarning();
					double upperWarning = prevThreshold.getUpperWarning();

					// A severe breach ends the scan at once. A warning is only remembered, because
					// a later record may still be severe.
					if (!Thresholds.isThresholdUndef(lowerSevere) && value <= lowerSevere || !Thresholds.isThresholdUndef(upperSevere) && value >= upperSevere) {
						return ThresholdStateAware.ThresholdState.severe;
					} else if (!Thresholds.isThresholdUndef(lowerWarning) && value <= lowerWarning || !Thresholds.isThresholdUndef(upperWarning) && value >= upperWarning) {
						// but we're in a loop anyway so we can just indicate this but not end our calc
						state = ThresholdStateAware.ThresholdState.warning;
					}
				}
			}
		}
		// Any non-empty series without a warning ends as ok, even when no record lies inside the
		// window. An empty series stays empty.
		if (!records.isEmpty()) {
			if (state != ThresholdStateAware.ThresholdState.warning) {
				state = ThresholdStateAware.ThresholdState.ok;
			}
		}
		return state;
	}

	public static double getMinDifference(ChartConfiguration config, List<ChartSeries<Double>> chartSeries) {
		int idx = 0;
		double minDiff = Double.MAX_VALUE;
		for (ChartSeries<Double> series : chartSeries) {
			try {
				ChartSourceConfiguration sourceConfiguration = DatasetUtils.getChartSourceConfiguration(config, series.getSource().getParentConfigurationId());

				if (sourceConfiguration != null) {
					// Only autoscaled series with a configuration count. For example, max 10 and
					// min 4 give 0.6.
					if (sourceConfiguration.isAutoscale()) {
						double seriesMaxValue = DatasetUtils.getMaxValue(series);
						double seriesMinValue = DatasetUtils.getMinValue(series);
						double seriesDiff = (seriesMaxValue - seriesMinValue) / seriesMaxValue;
						minDiff = Math.min(minDiff, seriesDiff);
					}
				}
			} catch (Exception e) {
				if (log.isLoggable(Level.WARNING))
					log.log(Level.WARNING, e.toString(), e);
			}
			idx++;
		}
		return minDiff;
	}

	@SuppressWarnings("deprecation")
	public static ChartSeriesDataset reinitDataset(ChartSeriesDataset dataset) {
		@SuppressWarnings("rawtypes")
		List<ChartSeries> chartSeries = dataset.getChartSeries();
		ChartConfiguration config = dataset.getConfig();
		long timeStamp = dataset.getServerTimeStamp();
		LocationIndependentTimeframe timeframe = dataset.getTimeframe();
		ChartSeriesDataset newDataset = null;
		// The measure branch converts units in place on the existing series before building the
		// new dataset.
		if (dataset.isMeasureBased()) {
			newDataset = DatasetUtils.convertUnit(dataset);
		} else {
			List<ChartSeries<IncidentRecord>> incidentSeries = new ArrayList<ChartSeries<IncidentRecord>>(chartSeries.size());
			for (@SuppressWarnings("rawtypes")
			ChartSeries untyped : chartSeries) {
				// The raw type lets the untyped series enter the incident list without a cast.
				incidentSeries.add(untyped);
			}
			newDataset = new IncidentChartDataset(incidentSeries, config, timeframe, timeStamp);
		}
		return newDataset;
	}

	/**
	 * Converts the values of chart series according to configured display unit as defined in {@link ChartConfiguration#getChartSourceConfigurations()}.
	 * Chart values are accessed by {@link ChartSeries#getRecords()} and modified. The same is true for thresholds lines.
	 * 
	 * <p>Semantics:
	 * <ul>
	 * <li>Display unit ({@link ChartSourceConfiguration#getUnit()}) defined in configuration is the target unit, unless the source
	 * provides a measure unit and the configuration does not override the source.</li>
	 * <li>With auto-unit ({@link ChartSourceConfiguration#isAutoUnit()}) the target unit is proposed from the series values.</li>
	 * <li>Conversion should copy parameters from statistical chart records.</li>
	 * <li>Counts are not converted, they just stay the same.</li>
	 * <li>Conversion should also be applied to thresholds.</li>
	 * </ul>
	 * </p>
	 */
	public static List<ChartSeries<Double>> convertUnit(List<ChartSeries<Double>> chartSeries, ChartConfiguration config) {

		if (config == null)
			throw new IllegalArgumentException("'config' is null.");

		if (chartSeries == null)
			throw new IllegalArgumentException("'chartSeries' is null.");

		List<ChartSeries<Double>> doubleChartSeries = new ArrayList<ChartSeries<Double>>();

		for (int i = 0; i < chartSeries.size(); i++) {
			// ChartSeries.setUnit(unit) not available because we only have baseUnit
			// do conversion and set in ChartSource
			ChartSeries<Double> series = chartSeries.get(i);
			ChartSource source = series.getSource();

			if (source != null && ChartSourceType.MEASURE == source.getChartSourceType()) {

				ChartSeries<Double> measureSeries = series; // it is a MeasureSeries!

				MeasureChartSource measureSource = (MeasureChartSource) source;

				Unit baseUnit = measureSource.getDisplayUnit();

				boolean convertible = Aggregation.Count != measureSource.getAggregationType().getAggregation();
				// count is not convertible. this matches to scaling (which does not apply!):
				// duration scaling does not apply on count
				// no autounit in case of count

				ChartSourceConfiguration chartSourceConfiguration = getChartSourceConfiguration(config, source.getParentConfigurationId());

				if (convertible && chartSourceConfiguration != null) {
					DisplayableUnit displayableUnit = chartSourceConfiguration.getUnit();
					Unit targetUnit = displayableUnit.getDisplayUnit();

					// Target unit precedence: the configured unit first, then a measure unit
					// supplied by the source (unless the configuration overrides the source), then
					// the auto-unit proposal. Each later step also writes its unit back into the
					// configuration.
					if (!chartSourceConfiguration.isOverrideSource() && measureSource.getDisplayAgentInfo() != null && measureSource.getDisplayAgentInfo().hasSourceInfo(DisplaySourceInfo.SourceInfo.MeasureUnit)) {
						String measureUnitString = measureSource.getDisplayAgentInfo().getSourceInfo(DisplaySourceInfo.SourceInfo.MeasureUnit);
						targetUnit = Unit.valueOf(measureUnitString);
						chartSourceConfiguration.setUnit(DisplayableUnits.getDisplayableUnit(targetUnit));
					}

					// this weird stuff is needed because of unit, display unit and target unit handling.
					if (chartSourceConfiguration.isAutoUnit()) {
						targetUnit = getProposedUnitForSeries(series);
						DisplayableUnit autoUnit = DisplayableUnits.getDisplayableUnit(targetUnit);
						chartSourceConfiguration.setUnit(autoUnit);
					}

					// Units are compared by identity. The configuration's unit may already have
					// been rewritten above even when no conversion follows.
					if (baseUnit != targetUnit) {

						// record values conversion
						ChartRecordSequence<Double> records = measureSeries.getRecords();
						if (records != null) {
							List<ChartRecord<Double>> recordList = records.getAll();
							List<ChartRecord<Double>> convertedRecordList = new ArrayList<ChartRecord<Double>>();
							for (ChartRecord<Double> chartRecord : recordList) {
								ChartRecord<Double> o;
								if (ChartRecord.ChartRecordType.statisticalRecord == chartRecord.getChartRecordType()) {
									StatisticalChartRecord aggrRecord = (StatisticalChartRecord) chartRecord;
									// Avg, min, max and sum are converted. Count and default index
									// are copied, since they do not carry the unit.
									o = new StatisticalChartRecord(aggrRecord.getX(), UnitConverter.convert(baseUnit, targetUnit, aggrRecord.getAvg()), UnitConverter.convert(baseUnit, targetUnit,
											aggrRecord.getMin()), UnitConverter.convert(baseUnit, targetUnit, aggrRecord.getMax()), UnitConverter.convert(baseUnit, targetUnit, aggrRecord.getSum()),
											aggrRecord.getCount(), aggrRecord.getDefaultIdx());
								} else {
									o = new DefaultChartRecord(chartRecord.getX(), UnitConverter.convert(baseUnit, targetUnit, chartRecord.getY()));
								}
								convertedRecordList.add(o);
							}
							ChartRecordSequence<Double> convertedRecordSequence = new DefaultChartRecordSequence(convertedRecordList.size());
							convertedRecordSequence.addChartRecords(convertedRecordList, false);
							measureSeries.setChartRecordSequence(convertedRecordSequence);
						}

						// thresholds values conversion
						ChartRecordSequence<Thresholds> thresholds = measureSeries.getThresholds();
						if (thresholds != null) {
							List<ChartRecord<Thresholds>> thresholdList = thresholds.getAll();
							List<ChartRecord<Thresholds>> convertedThresholdList = new ArrayList<ChartRecord<Thresholds>>();
							for (ChartRecord<Thresholds> chartRecord : thresholdList) {
								Thresholds threshold = chartRecord.getY();
								// Thresholds are scaled by the factor for converting 1, so they
								// follow the records only for units that differ by a plain factor.
								double factor = UnitConverter.convert(baseUnit, targetUnit, 1);
								ChartRecord<Thresholds> convertedRecord = new DefaultChartRecord(chartRecord.getX(), new Thresholds(threshold.getUpperSevere() * factor,
										threshold.getLowerSevere() * factor, threshold.getLowerWarning() * factor, threshold.getUpperWarning() * factor));
								convertedThresholdList.add(convertedRecord);
							}
							ChartRecordSequence<Thresholds> convertedThresholdSequence = new DefaultChartRecordSequence();
							convertedThresholdSequence.addChartRecords(convertedThresholdList, false);
							measureSeries.setThresholds(convertedThresholdSequence);
						}

						((UmiChartSource) measureSource).setDisplayUnit(targetUnit);
					}
				}
			}
			// Every input series is returned, converted or not, as the same object. Records and
			// thresholds are replaced in place on that object.
			doubleChartSeries.add(series);
		}
		return doubleChartSeries;
	}

	public static Unit getProposedUnitForValue(double value, Unit initialUnit) {

		// Zero fits no unit better than another, so the initial unit is kept.
		if (value == 0)
			return initialUnit;

		List<DisplayableUnit> compatibleUnits = DisplayableUnits.getCompatibleUnits(DisplayableUnits.getDisplayableUnit(initialUnit));

		Unit proposedUnit = initialUnit;

		for (DisplayableUnit unit : compatibleUnits) {
			Unit testUnit = unit.getDisplayUnit();
			double testValue = UnitConverter.convert(initialUnit, testUnit, Math.abs(value));
			// The first compatible unit, in list order, that puts the absolute value strictly
			// between 1 and 1000 wins. For example, a value that converts to 2500 in one unit and
			// 2.5 in another picks the latter. If no unit reaches that range, every non-NaN value
			// meets one of the two checks below, so the last compatible unit is kept.
			if (testValue > 1 && testValue < 1000) {
				proposedUnit = testUnit;
				break;
			}

			if (testValue > 1) {
				proposedUnit = testUnit;
			}

			if (testValue < 1000) {
				proposedUnit = testUnit;
			}
		}

		return proposedUnit;
	}

	private static Unit getProposedUnitForSeries(ChartSeries<Double> series) {

		ChartSource source = series.getSource();
		MeasureChartSource measureSource = (MeasureChartSource) source;
		Unit dataUnit = measureSource.getDisplayUnit();

		List<DisplayableUnit> compatibleUnits = DisplayableUnits.getCompatibleUnits(DisplayableUnits.getDisplayableUnit(dataUnit));

		// With no alternative unit there is nothing to propose.
		if (compatibleUnits.size() <= 1)
			return dataUnit;

		// The proposal is based on the mean of the per-record averages over the whole series.
		double valueForAggregationType = getValueForAggregationType(AggregationTypes.AVG, series);

		double calcValue = valueForAggregationType;


		return getProposedUnitForValue(calcValue, measureSource.getDisplayUnit());
	}

	/**
	 * Creates a new dataset from existing one. This might be useful for unit conversion.
	 *
	 * @param dataset base dataset
	 * @return new dataset with converted values
	 */
	public static ChartSeriesDataset convertUnit(ChartSeriesDataset dataset) {
		// A dataset that is not measure based is returned as the same instance.
		if (dataset.isMeasureBased()) {

			List<ChartSeries<Double>> chartSeries = dataset.getDoubleChartSeries();
			ChartConfiguration config = dataset.getConfig();
			long timeStamp = dataset.getServerTimeStamp();
			LocationIndependentTimeframe timeframe = dataset.getTimeframe();

			// The series list is converted in place and then reused by the new dataset. The
			// selection is copied over afterwards because the constructor does not take it.
			convertUnit(chartSeries, config); // basic conversion and sync
			SelectionAware selectionAware = dataset.getSelectionAware();

			dataset = new ChartSeriesDataset(chartSeries, config, timeframe, timeStamp);
			dataset.setSelectionAware(selectionAware); // TODO: integrate in constructor
		}
		return dataset;
	}

	public static ChartSourceConfiguration getChartSourceConfiguration(ChartConfiguration config, UUID sourceId) {
		List<ChartSourceConfiguration> sourceConfigurations = config.getChartSourceConfigurations().getOrderedByPosition();
		for (ChartSourceConfiguration chartSourceConfiguration : sourceConfigurations) {
			ChartSource chartSource = chartSourceConfiguration.getChartSource();
			// The first configuration whose chart source has this parent id wins. Null is returned
			// when none matches.
			if (chartSource.getParentConfigurationId().equals(sourceId)) {
				return chartSourceConfiguration;
			}
		}
		return null;
	}

	/**
	 * search for idx of ChartSource with given parentConfigurationId
	 *
	 * @param chartSeries
	 * @param sourceId
	 * @return index if found, otherwise -1
	 */
	public static int getChartSourceIdx(List<ChartSeries<Double>> chartSeries, UUID sourceId) {
		for (int i = 0; i < chartSeries.size(); i++) {
			ChartSeries<Double> series = chartSeries.get(i);
			ChartSource source = series.getSource();
			if (source.getParentConfigurationId().equals(sourceId)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * search for idx of ChartSource with given parentConfigurationId
	 *
	 * @param config
	 * @param sourceId
	 * @return index if found, otherwise -1
	 */
	public static int getChartSourceIdx(ChartConfiguration config, UUID sourceId) {
		List<ChartSourceConfiguration> sourceConfigurations = config.getChartSourceConfigurations().getOrderedByPosition();
		for (int i = 0; i < sourceConfigurations.size(); i++) {
			ChartSourceConfiguration configuration = sourceConfigurations.get(i);
			ChartSource source = configuration.getChartSource();
			if (source.getParentConfigurationId().equals(sourceId)) {
				return i;
			}
		}
		return -1;
	}

	public static boolean selectionHasCompatibleUnits(SelectionAware selectionAware, ChartConfiguration config) {
		// No selection counts as compatible.
		if (selectionAware.hasSelection()) {
			List<ChartSourceConfiguration> chartSourceConfigurations = config.getChartSourceConfigurations().getOrderedByPosition();
			UUID selectedFirst = selectionAware.getSelectedFirst();
			// get first measure and its compatible units
			ChartSourceConfiguration sourceConfiguration = getChartSourceConfiguration(config, selectedFirst);

			// A first selection without a configuration, or one that is not a measure, fails the
			// check.
			if (sourceConfiguration == null) {
				return false;
			}

			ChartSource source = sourceConfiguration.getChartSource();
			if (ChartSourceType.MEASURE != source.getChartSourceType()) {
				return false;
			}

			UmiChartSource umiChartSource = (UmiChartSource) source;
			Unit unit = umiChartSource.getDisplayUnit(); //TODO: use displayUnit or unit here??
			DisplayableUnit firstUnit = DisplayableUnits.getDisplayableUnit(unit);
			List<DisplayableUnit> compatibleUnits = DisplayableUnits.getCompatibleUnits(firstUnit);

			for (ChartSourceConfiguration chartSourceConfiguration : chartSourceConfigurations) {
				ChartSource chartSource = chartSourceConfiguration.getChartSource();
				UUID chartSourceId = chartSource.getParentConfigurationId();
				if (!selectionAware.contains(chartSourceId)) {
					// only selected are of interest
					continue;
				}

				// only measures are of interest
				if (ChartSourceType.MEASURE != chartSource.getChartSourceType()) {
					continue;
				}

				UmiChartSource umiSource = (UmiChartSource) chartSource;
				Unit displayUnit = umiSource.getDisplayUnit();
				DisplayableUnit displayableUnit = DisplayableUnits.getDisplayableUnit(displayUnit);
				List<DisplayableUnit> localCompatibleUnits = DisplayableUnits.getCompatibleUnits(displayableUnit);

				// Compared with List.equals, so the compatible units must also come in the same
				// order.
				if (!compatibleUnits.equals(localCompatibleUnits)) {
					return false;
				}
			}
		}
		return true;
	}

	public static String printChartConfiguration(ChartConfiguration config) {
		StringBuilder sb = new StringBuilder();
		List<ChartSourceConfiguration> sourceConfigurations = config.getChartSourceConfigurations().getOrderedByPosition();
		sb.append("ChartConfiguration");
		sb.append("\n");
		sb.append("------------------------------------------------");
		sb.append("\n");
		int idx = 0;
		for (ChartSourceConfiguration chartSourceConfiguration : sourceConfigurations) {
			// Every source is cast to MeasureChartSource.
			MeasureChartSource chartSource = (MeasureChartSource) chartSourceConfiguration.getChartSource();
			DisplaySourceInfo displayAgentInfo = chartSource.getDisplayAgentInfo();
			sb.append(idx + ": id: " + chartSource.getParentConfigurationId() + ", isDynamicConfig: " + chartSourceConfiguration.isDynamic() + ", name: " + chartSource.getName() + ", color: "
					+ chartSource.getRgbColor().asString() + ", unit: " + chartSourceConfiguration.getUnit().getName() + " autounit: " + chartSourceConfiguration.isAutoUnit());
			sb.append("\n");
			idx++;
		}
		return sb.toString();
	}

	public static String printChartSeries(List<ChartSeries<?>> chartSeries) {
		StringBuilder sb = new StringBuilder();
		sb.append("ChartSeriesDataset");
		sb.append("\n");
		sb.append("------------------------------------------------");
		sb.append("\n");
		int idx = 0;
		for (@SuppressWarnings("rawtypes")
		ChartSeries series : chartSeries) {
			@SuppressWarnings("unchecked")
			ChartSource source = series.getSource();
			@SuppressWarnings("unchecked")
			ChartRecordSequence<Double> records = series.getRecords();

			sb.append(idx + ": id: " + source.getParentConfigurationId() + ", name: " + source.getName() + ", length: " + records.size() + ", color: " + source.getRgbColor().asString());
			sb.append("\n");
			idx++;
		}
		return sb.toString();
	}

	public static String printDataset(ChartSeriesDataset dataset) {
		return "";
	}

	public static boolean checkIntegrity(ChartSeriesDataset dataset) {
		@SuppressWarnings("rawtypes")
		List<ChartSeries> chartSeries = dataset.getChartSeries();
		ChartConfiguration config = dataset.getConfig();
		for (@SuppressWarnings("rawtypes")
		ChartSeries series : chartSeries) {
			ChartSource source = series.getSource();
			UUID pcid = source.getParentConfigurationId();
			ChartSourceConfiguration sourceConfiguration = getChartSourceConfiguration(config, pcid);

			// Every series must resolve to a configuration. An empty dataset passes.
			if (sourceConfiguration == null)
				return false;
		}

		return true;
	}

	public static double getValueForAggregationType(AggregationType aggregationType, ChartSeries<Double> data) {
		// Defaults to abs, so statistical records contribute their own statistics.
		return getValueForAggregationType(aggregationType, data, true);
	}

	public static double getValueForAggregationType(AggregationType aggregationType, ChartSeries<Double> data, boolean abs) {
		// Covers every timestamp from 0 up to Long.MAX_VALUE.
		return getValueForAggregationType(aggregationType, data, Timeframes.createCustom(0, Long.MAX_VALUE), 0, abs);
	}

	/**
	 *
	 * @param aggregationType
	 * @param data
	 * @param timeframe
	 * @param timestamp
	 * @param abs if true, statistical records contribute their own avg, min, max, sum or count instead of their plain value
	 * @return the aggregated value of the records within <code>timeframe</code>
	 */
	public static double getValueForAggregationType(AggregationType aggregationType, ChartSeries<Double> data, LocationIndependentTimeframe timeframe, long timestamp, boolean abs) {
		List<ChartRecord<Double>> all = data.getRecords().getAll();
		double val = 0;
		Aggregation aggregation = aggregationType.getAggregation();

		switch (aggregation) {
			// Pct is computed like Avg. Aggregations not listed give 0.
			case Avg:
			case Pct:
				val = calcAvg(all, timeframe, timestamp, abs);
				break;
			case Max:
				val = calcMax(all, timeframe, timestamp, abs);
				break;
			case Min:
				val = calcMin(all, timeframe, timestamp, abs);
				break;
			case Count:
				val = calcCount(all, timeframe, timestamp, abs);
				break;
			case Sum:
				val = calcSum(all, timeframe, timestamp, abs);
				break;
			default:
				break;
		}
		return val;
	}

	public static double getValueForAggregationType(AggregationType aggregationType, ChartSeries<Double> data, LocationIndependentTimeframe timeframe, long timestamp) {
		// Defaults to plain record values, not record statistics.
		return getValueForAggregationType(aggregationType, data, timeframe, timestamp, false);
	}

	/**
	 * Calculates the last value within <code>timeframe</code>
	 *
	 * @param all an array containing the elements
	 * @param timeframe The timeframe for which to calculate the value
	 * @param timestamp the timestamp used as reference time
	 * @return the last double value or NaN if there is no value within <code>timeframe</code>
	 */
	public static double calcLast(List<ChartRecord<Double>> all, LocationIndependentTimeframe timeframe, long timestamp) {
		double tmp = Double.NaN;
		long start = timeframe.getStartTime(timestamp);
		long end = timeframe.getEndTime(timestamp);

		// Scans from the end and takes the first record in the window. This is the latest in time
		// only if the records are ordered by ascending x.
		for (ListIterator<ChartRecord<Double>> lit = all.listIterator(all.size()); lit.hasPrevious();) {

			ChartRecord<Double> chartRecord = lit.previous();
			long time = chartRecord.getX();
			if (time >= start && time <= end) {
				tmp = chartRecord.getY();
				break;
			}
		}
		return tmp;
	}

	/**
	 * Calculates the sum of all values within <code>timeframe</code>
	 *
	 * @param all an array containing the elements
	 * @param timeframe The timeframe for which to calculate the value
	 * @param timestamp the timestamp used as reference time
	 * @param abs if true, statistical records contribute their sum
	 * @return the sum or 0 if there is no value within <code>timeframe</code>
	 */
	private static double calcSum(List<ChartRecord<Double>> all, LocationIndependentTimeframe timeframe, long timestamp, boolean abs) {
		double tmp = 0;
		long start = timeframe.getStartTime(timestamp);
		long end = timeframe.getEndTime(timestamp);

		for (ChartRecord<Double> chartRecord : all) {
			long time = chartRecord.getX();
			// Bounds are inclusive on both ends.
			if (time >= start && time <= end) {
				if (abs && ChartRecord.ChartRecordType.statisticalRecord == chartRecord.getChartRecordType()) {
					tmp += ((StatisticalChartRecord) chartRecord).getSum();
				} else {
					tmp += chartRecord.getY();
				}

			}
		}
		return tmp;
	}

	/**
	 * Calculates the count of all values within <code>timeframe</code>
	 *
	 * @param all an array containing the elements
	 * @param timeframe The timeframe for which to calculate the value
	 * @param timestamp the timestamp used as reference time
	 * @param abs if true, statistical records contribute their count
	 * @return the count or 0 if there is no value within <code>timeframe</code>
	 */
	private static double calcCount(List<ChartRecord<Double>> all, LocationIndependentTimeframe timeframe, long timestamp, boolean abs) {
		double tmp = 0;
		long start = timeframe.getStartTime(timestamp);
		long end = timeframe.getEndTime(timestamp);

		for (ChartRecord<Double> chartRecord : all) {
			if (chartRecord.isWithin(start, end)) {			
				if (abs && ChartRecord.ChartRecordType.statisticalRecord == chartRecord.getChartRecordType()) {
					tmp += ((StatisticalChartRecord) chartRecord).getCount();
				} else {
					// Without abs, or for non-statistical records, the Y value is added, not 1.
					tmp += chartRecord.getY();
				}
			}
		}
		return tmp;
	}

	/**
	 * Calculates the min value of all values within <code>timeframe</code>
	 *
	 * @param all an array containing the elements
	 * @param timeframe The timeframe for which to calculate the value
	 * @param timestamp the timestamp used as reference time
	 * @param abs if true, statistical records contribute their min
	 * @return the min double value or NaN if there is no valid value within <code>timeframe</code>
	 */
	private static double calcMin(List<ChartRecord<Double>> all, LocationIndependentTimeframe timeframe, long timestamp, boolean abs) {
		double tmp = Double.POSITIVE_INFINITY;
		long start = timeframe.getStartTime(timestamp);
		long end = timeframe.getEndTime(timestamp);

		for (ChartRecord<Double> chartRecord : all) {
			if (chartRecord.isWithin(start, end)) {	
				if (abs && ChartRecord.ChartRecordType.statisticalRecord == chartRecord.getChartRecordType()) {
					tmp = Math.min(tmp, ((StatisticalChartRecord) chartRecord).getMin());
				} else {
					tmp = Math.min(tmp, chartRecord.getY());
				}
			}
		}
		// An empty window leaves infinity, which is reported as NaN. A record whose own value is
		// infinite is reported as NaN too.
		if (Double.isInfinite(tmp)) {
			tmp = Double.NaN;
		}
		return tmp;
	}

	/**
	 * Calculates the max value of all values within <code>timeframe</code>
	 *
	 * @param all an array containing the elements
	 * @param timeframe The timeframe for which to calculate the value
	 * @param timestamp the timestamp used as reference time
	 * @param abs if true, statistical records contribute their max
	 * @return the max double value or NaN if there is no valid value within <code>timeframe</code>
	 */
	private static double calcMax(List<ChartRecord<Double>> all, LocationIndependentTimeframe timeframe, long timestamp, boolean abs) {
		double tmp = Double.NEGATIVE_INFINITY;
		long start = timeframe.getStartTime(timestamp);
		long end = timeframe.getEndTime(timestamp);

		for (ChartRecord<Double> chartRecord : all) {
			if (chartRecord.isWithin(start, end)) {
				if (abs && ChartRecord.ChartRecordType.statisticalRecord == chartRecord.getChartRecordType()) {
					tmp = Math.max(tmp, ((StatisticalChartRecord) chartRecord).getMax());
				} else {
					tmp = Math.max(tmp, chartRecord.getY());
				}
			}
		}
		// An empty window leaves negative infinity, which is reported as NaN. An infinite record
		// value is reported as NaN too.
		if (Double.isInfinite(tmp)) {
			tmp = Double.NaN;
		}
		return tmp;
	}

	/**
	 * Calculates the average value of all values within <code>timeframe</code>
	 *
	 * @param all an array containing the elements
	 * @param timeframe The timeframe for which to calculate the value
	 * @param timestamp the timestamp used as reference time
	 * @param abs if true, statistical records contribute their avg
	 * @return an average double value or 0 if there is no valid value within <code>timeframe</code>
	 */
	private static double calcAvg(List<ChartRecord<Double>> all, LocationIndependentTimeframe timeframe, long timestamp, boolean abs) {
		double tmp = 0;
		long start = timeframe.getStartTime(timestamp);
		long end = timeframe.getEndTime(timestamp);
		int count = 0;

		for (ChartRecord<Double> chartRecord : all) {
			if (chartRecord.isWithin(start, end)) {
				if (abs && ChartRecord.ChartRecordType.statisticalRecord == chartRecord.getChartRecordType()) {
					tmp += ((StatisticalChartRecord) chartRecord).getAvg();
				} else {
					tmp += chartRecord.getY();
				}
				count++;
			}
		}
		// Averages the per-record values without weighting by their counts. For example, averages
		// 2 and 4 with counts 1 and 3 give 3. No matching record gives 0.
		if (count > 1) {
			tmp = tmp / count;
		}
		return tmp;
	}

	/**
	 * Calculate range of table dataset with stacking applied.
	 *
	 * <p>This method iterates over all columns of the dataset, calculating the stacked
	 * value of each column (sum of negative and positive values, separately) within the timeframe.
	 * It then finds the maximum and minimum values.</p>
	 *
	 * @return The data range.
	 */
	public static Range findStackedRangeBounds(TableXYDataset dataset, double base, LocationIndependentTimeframe timeframe, long timestamp) {
		long startTime = timeframe.getStartTime(timestamp);
		long endTime = timeframe.getEndTime(timestamp);

		double minimum = base;
		double maximum = base;

		for (int itemNo = 0; itemNo < dataset.getItemCount(); itemNo++) {
			double positive = base;
			double negative = base;

			int seriesCount = dataset.getSeriesCount();
			for (int seriesNo = 0; seriesNo < seriesCount; seriesNo++) {
				double y = dataset.getYValue(seriesNo, itemNo);
				double x = dataset.getXValue(seriesNo, itemNo);
				// Each cell is filtered by its own series' x value, so series in one item column
				// may be counted differently.
				if (x < startTime || x > endTime) {
					continue;
				}
				if (!Double.isNaN(y)) {
					// Zero goes to the negative side, which changes nothing. NaN values are
					// skipped. For example, with base 0 and values 3, -2 and 4, the column gives 7
					// and -2.
					if (y > 0.0) {
						positive = positive + y;
					} else {
						negative = negative + y;
					}
				}
			}

			if (positive > maximum) {
				maximum = positive;
			}
			if (negative < minimum) {
				minimum = negative;
			}
		}

		if (minimum <= maximum) {
			return new Range(minimum, maximum);
		} else {
			// there was neither data nor an intercepted base value
			return new Range(0.0, 1.0);
		}
	}

	/**
	 * Creates a dataset from copies of the series, leaving out the series whose configuration is hidden.
	 * 
	 * @param origSeries
	 * @param origChartConfiguration
	 * @param timeframe
	 * @param serverTimeStamp
	 * @return the dataset of visible series
	 */
	public static ChartSeriesDataset filterByVisibility(List<ChartSeries<Double>> origSeries, ChartConfiguration origChartConfiguration, LocationIndependentTimeframe timeframe, long serverTimeStamp) {

		List<ChartSeries<Double>> chartSeriesCopy = new ArrayList<ChartSeries<Double>>(origSeries.size());
		for (ChartSeries<Double> chartSeries : origSeries) {
			chartSeriesCopy.add(chartSeries.clone());
		}

		// series match
		for (Iterator<ChartSeries<Double>> it = chartSeriesCopy.iterator(); it.hasNext();) {
			ChartSeries<Double> curSeries = it.next();
			UUID parentConfigurationId = curSeries.getSource().getParentConfigurationId();
			ChartSourceConfiguration chartSourceConfiguration = origChartConfiguration.getById(parentConfigurationId);

			if (chartSourceConfiguration != null) {
				if (!chartSourceConfiguration.isVisible()) {
					it.remove();
				}
			}
		}

		return new ChartSeriesDataset(chartSeriesCopy, origChartConfiguration, timeframe, serverTimeStamp);
	}

	/**
	 * Vertical alignment of <code>chartSeries</code> in respect to timestamps.
	 *
	 * If all series together have fewer than two distinct timestamps, the input is returned unchanged.
	 *
	 * Otherwise new series are created for the normalization; the series in <code>chartSeries</code> are not touched.
	 * Missing timestamps are filled with placeholder records.
	 *
	 * @param chartSeries
	 * @param resolution
	 * @param timeframe
	 * @param timestamp
	 * @param fill
	 * @return a list containing exactly the same timestamps for each sequence of records
	 */
	public static List<ChartSeries<Double>> createNormalizedChartSeries(List<ChartSeries<Double>> chartSeries, ChartResolution resolution, LocationIndependentTimeframe timeframe, long timestamp,
			boolean fill) {
		List<ChartSeries<Double>> alignedSeriesList = new ArrayList<ChartSeries<Double>>(chartSeries.size());

		// get list of all timestamps
		Set<Long> timestamps = new TreeSet<Long>();
		for (ChartSeries<Double> series : chartSeries) {
			List<ChartRecord<Double>> records = series.getRecords().getAll();
			for (ChartRecord<Double> record : records) {
				timestamps.add(record.getX());
			}
		}

		// Returns the caller's own list, not a copy, when fewer than two distinct timestamps
		// exist.
		if (timestamps.size() < 2) {
			// with one timestamp here, normalization has no sense
			return chartSeries;
		}

		// TreeSet makes the timestamps sorted and distinct. For example, series A at 1 and 3 and
		// series B at 2 and 3 both come out with records at 1, 2 and 3.
		List<Long> timestampList = new ArrayList<Long>(timestamps);

		// records map for quick and dirty timestamp <-> record lookup
		Map<Long, ChartRecord<Double>> lookupMap = new HashMap<Long, ChartRecord<Double>>(timestampList.size());

		// for all records in all series
		for (ChartSeries<Double> series : chartSeries) {
			ChartRecordSequence<Double> records = series.getRecords();
			List<ChartRecord<Double>> all = records.getAll();

			lookupMap.clear();
			for (ChartRecord<Double> record : all) {
				// If a series has two records at one timestamp, only the last one is kept.
				lookupMap.put(record.getX(), record);
			}

			List<ChartRecord<Double>> alignedList = new ArrayList<ChartRecord<Double>>(timestampList.size());

			// create new aligned list for series
			for (long time : timestampList) {
				ChartRecord<Double> lookupRecord = lookupMap.get(time);
				if (lookupRecord == null) {
					if (fill) {
						// Missing timestamps get a record with the fixed value 1.010101e-24.
						ChartRecord<Double> alignedRecord = new DefaultChartRecord(time, 1.010101e-24);
						alignedList.add(alignedRecord);
					} else {
						if (timestampList.contains(time)) {
							ChartRecord<Double> aligned_Record = new DefaultChartRecord(time, 1.010101e-24);
							alignedList.add(aligned_Record);
						}
					}
				} else {
					alignedList.add(lookupRecord);
				}
			}
			ChartRecordSequence<Double> alignedSequence = new DefaultChartRecordSequence(alignedList.size());
			alignedSequence.addChartRecords(alignedList, true);
			//TODO: set parent!
			ChartSeries<Double> alignedSeries = new DefaultChartSeries(series.getSource());
			alignedSeries.setChartRecordSequence(alignedSequence);
			alignedSeries.setThresholds(series.getThresholds());
			alignedSeriesList.add(alignedSeries);
		}
		return alignedSeriesList;
	}

	public static ChartResolution getResolution(ChartConfiguration chartConfiguration, LocationIndependentTimeframe timeframe) {
		ChartResolution resolution = chartConfiguration.getResolution();
		ChartType chartType = chartConfiguration.getChartType();
		// Duration is taken relative to the current time, so the result can change between calls.
		long duration = timeframe.getDuration(TimeProvider.currentTimeMillis());

		if (ChartResolutions.CHART_RESOLUTION_AUTO.equals(resolution)) {
			// The stacked and clustered bar types request a recommendation with the extra argument
			// 30; other types use the default.
			if (ChartTypes.getStackedChartTypes().contains(chartType) || (ChartTypes.CLUSTERED_BAR_CHART.equals(chartType))) {
				resolution = ChartResolutions.getRecommendedChartResolution(duration, 30);
			} else {
				resolution = ChartResolutions.getRecommendedChartResolution(duration);
			}
		} else {
			// take user pref, if allowed
			Collection<ChartResolution> allowed = ChartResolutions.getAllowedChartResolutions(duration);

			// A resolution not allowed for this duration is replaced by the first allowed one. If
			// nothing is allowed, the configured value stays.
			if (!allowed.isEmpty() && !allowed.contains(resolution)) {
				resolution = allowed.iterator().next();
			}
		}
		return resolution;
	}

	public static boolean selectionContainsDynamicallyFetchedMeasure(SelectionAware selectionAware, ChartConfiguration firstConfig) {
		if (selectionAware.hasSelection()) {
			List<UUID> selection = selectionAware.getSelection();
			for (UUID uuid : selection) {
				ChartSourceConfiguration chartSourceConfiguration = getChartSourceConfiguration(firstConfig, uuid);
				if (chartSourceConfiguration != null) {
					// if one of the selected measures is dynamically fetched return true
					MeasureChartSource measureSource = (MeasureChartSource) chartSourceConfiguration.getChartSource();
					LightweightUniqueMeasureIdentifier lumi = measureSource.getLightweightUniqueMeasureIdentifier();
					// Both the measure identifier and the configuration must be dynamic. Ids
					// without a configuration are ignored.
					if (lumi != null && lumi.isDynamicMeasure() && chartSourceConfiguration.isDynamic()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public static boolean selectionSupportsRate(SelectionAware selectionAware, ChartConfiguration firstConfig) {
		if (selectionAware.hasSelection()) {
			List<UUID> selection = selectionAware.getSelection();
			for (UUID uuid : selection) {
				ChartSourceConfiguration chartSourceConfiguration = getChartSourceConfiguration(firstConfig, uuid);
				if (chartSourceConfiguration != null) {
					// if one of the selected measures does not support rate or count return false
					MeasureChartSource measureSource = (MeasureChartSource) chartSourceConfiguration.getChartSource();
					// Count aggregation counts as rate capable. Ids without a configuration are
					// ignored, and no selection returns true.
					if (!measureSource.isRateSupported() && !(AggregationTypes.COUNT.equals(measureSource.getAggregationType()))) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Recursively adds elements to flattened. 
	 * 
	 * <p>
	 * <b>Caution:</b> does not preserve child relationship.
	 * </p>
	 * 
	 * @param hierarchicalSeries
	 * @param flattened
	 */
	private static void toList(List<ChartSeries<?>> hierarchicalSeries, List<ChartSeries<?>> flattened) {
		if (flattened == null) {
			throw new IllegalArgumentException("'flattened' is null.");
		}

		if (hierarchicalSeries == null) {
			throw new IllegalArgumentException("'hierarchicalSeries' is null.");
		}

		for (ChartSeries<?> series : hierarchicalSeries) {
			flattened.add(series);
			if (series.hasChildren()) {
				// Children are copied before the recursion. The result is a depth-first pre-order:
				// each parent comes before its children.
				List<ChartSeries<?>> children = new ArrayList<ChartSeries<?>>(series.getChildren());
				toList(children, flattened);
			}
		}
	}

	/**
	 * Returns a flattened list of hierarchical input.
	 *
	 * @param hierarchicalSeries
	 * @return a flattened list
	 */
	public static List<ChartSeries<?>> toFlattenedList(List<ChartSeries<?>> hierarchicalSeries) {
		if (hierarchicalSeries == null) {
			throw new IllegalArgumentException("'hierarchicalSeries' is null.");
		}

		List<ChartSeries<?>> flattened = new ArrayList<ChartSeries<?>>();
		toList(hierarchicalSeries, flattened);
		return flattened;
	}

	/**
	 * Returns all <code>ChartSourceConfiguration</code>s that match <code>selection</code> selection ids.
	 *
	 * @param selection
	 * @param chartConfig
	 * @return an unsorted vector with all <code>ChartSourceConfiguration</code>s that match <code>selection</code>
	 */
	public static List<ChartSourceConfiguration> getSelectedChartSourceConfigurations(SelectionAware selection, ChartConfiguration chartConfig) {
		List<UUID> selectedIds = selection.getSelection();
		List<ChartSourceConfiguration> sourceConfigurations = chartConfig.getChartSourceConfigurations().getOrderedByPosition();
		List<ChartSourceConfiguration> retVal = new ArrayList<ChartSourceConfiguration>();
		for (ChartSourceConfiguration chartSourceConfiguration : sourceConfigurations) {
			// Matches on the configuration's own UUID and keeps the configuration list's order.
			if (selectedIds.contains(chartSourceConfiguration.getUuid())) {
				retVal.add(chartSourceConfiguration);
			}
		}
		return retVal;
	}

	public static void convertRate(List<ChartSeries<Double>> chartSeries, ChartConfiguration chartConfiguration, ChartResolution resolution) {

		if (chartSeries == null) {
			throw new IllegalArgumentException("'chartSeries' is null.");
		}

		if (chartConfiguration == null) {
			throw new IllegalArgumentException("'chartConfiguration is null.");
		}

		if (resolution == null) {
			throw new IllegalArgumentException("'resolution is null.");
		}

		for (ChartSeries<Double> series : chartSeries) {
			ChartSourceConfiguration chartSourceConfiguration = chartConfiguration.getById(series.getSource().getParentConfigurationId());

			if (chartSourceConfiguration != null) {
				// get display rate and check if aggregation supports rate.
				MeasureChartSource measureSource = (MeasureChartSource) chartSourceConfiguration.getChartSource();

				// When the source supplies its own rate and the configuration does not override
				// the source, the rate is forced to AUTO_RATE. That series then always takes the
				// reset branch below and its values stay unconverted.
				if (!chartSourceConfiguration.isOverrideSource() && measureSource.getDisplayAgentInfo() != null && measureSource.getDisplayAgentInfo().hasSourceInfo(DisplaySourceInfo.SourceInfo.MeasureRate)) {
					chartSourceConfiguration.setDisplayRate(DisplayRates.AUTO_RATE);
				}

				boolean count = (AggregationTypes.COUNT.equals(measureSource.getAggregationType()));
				boolean rateSupported = measureSource.isRateSupported() || count;

				// Equivalent to a measure that neither supports rate nor counts.
				if (!rateSupported && !count) {
					// series does not support rate conversion
					continue;
				}

				DisplayRate displayRate = chartSourceConfiguration.getDisplayRate();

				boolean autorate = DisplayRates.AUTO_RATE.getId().equals(displayRate.getId());
				// A concrete rate whose factor exceeds one interval of the resolution is not
				// applied. Like an automatic rate, it is replaced by the automatic rate made
				// concrete for this resolution.
				boolean rateExceedsInterval = displayRate.getFactor() > resolution.getIntervalDurationInMillis();
				
				if (!autorate && !rateExceedsInterval) {
					List<ChartRecord<Double>> records = series.getRecords().getAll();
					ChartRecordSequence<Double> recordSequence = new DefaultChartRecordSequence(records.size());
					for (ChartRecord<Double> record : records) {
						long x = record.getX();
						ChartRecord<Double> o;
						if (ChartRecord.ChartRecordType.statisticalRecord == record.getChartRecordType()) {
							StatisticalChartRecord aggrRecord = (StatisticalChartRecord) record;
							// Only the average is rate-converted. Min, max, sum, count and default
							// index are carried over unchanged.
							o = new StatisticalChartRecord(aggrRecord.getX(), displayRate.convert(aggrRecord.getAvg(), resolution), aggrRecord.getMin(), aggrRecord.getMax(), aggrRecord.getSum(),
									aggrRecord.getCount(), aggrRecord.getDefaultIdx());
						} else {

							double y = record.getY();
							double convert = displayRate.convert(y, resolution);
							o = new DefaultChartRecord(x, convert);
						}
						recordSequence.addChartRecord(o, false);
					}
					series.setChartRecordSequence(recordSequence);
				} else {// reset rate
					displayRate = DisplayRates.AUTO_RATE.makeConcrete(resolution);
					chartSourceConfiguration.setDisplayRate(displayRate);
				}
			}
		}
	}

}
