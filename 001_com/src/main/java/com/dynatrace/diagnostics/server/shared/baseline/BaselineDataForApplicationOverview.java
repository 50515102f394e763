/*
 * Builds per-application baseline summaries of error rate, response time and load from baseline
 * charting measurements read through a session reader. The main method first collects the
 * identifiers of baselining measures and fetches their measurements grouped by statistical test
 * type. Binomial-test results become weighted error-rate sums, 50% KS-test results become
 * response-time sums, and Poisson-test results become load series summed per aggregation interval.
 * The three are then joined by application name. UEM applications with no data are added with NaN
 * records so callers can tell inactive applications from active ones. The offline variant runs the
 * same computation inside a session job and falls back to an empty map.
 */
package com.dynatrace.diagnostics.server.shared.baseline;

import com.dynatrace.diagnostics.core.aggregators.BaselineChartingMeasurement;
import com.dynatrace.diagnostics.core.aggregators.BaselineChartingMeasurementAggregator;
import com.dynatrace.diagnostics.core.aggregators.BaselineChartingMeasurementFactory;
import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionInterface;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionJobWithResult;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionReaderInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingStats;
import com.dynatrace.diagnostics.core.threshold.StatisticsUtils.TestResultType;
import com.dynatrace.diagnostics.global.Application;
import com.dynatrace.diagnostics.global.CoreMeasureInterface;
import com.dynatrace.diagnostics.global.UEMConfig;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.Timeframes;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.interfaces.MeasureProvider;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.util.MeasureConfigurationUtils;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.util.collections.New;
import com.dynatrace.diagnostics.util.modern.Predicate;
import com.dynatrace.diagnostics.util.modern.timeline.TimestampProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.SortedMap;
import java.util.TreeMap;

public final class BaselineDataForApplicationOverview {
	
	/**
	 * Runs the main calculation inside a session job with no current-time provider and
	 * considerLastInterval set to false. As a result, every latest measurement counts, and the
	 * load cut-off uses the timeframe's plain end time. A null session, a null job result or any
	 * exception each yield an empty immutable map.
	 */
	public static Map<String, ApplicationBaseline> getBaselineDataForApplicationOverviewOffline(final PurePathSessionInterface ppsi, final LocationIndependentTimeframe timeframe) {
		if (ppsi == null) {
			return Collections.emptyMap();
		}
		
		try {
			final PurePathSessionJobWithResult<Map<String, ApplicationBaseline>> job = new PurePathSessionJobWithResult<Map<String, ApplicationBaseline>>() {

				@Override
				public void run(PurePathSessionReaderInterface ppsri) throws IOException {
					setResult(getBaselineDataForApplicationOverview(ppsri, ppsri.getMeasureProvider(), timeframe, null, false));
				}
				
			};
			
			ppsi.executeSessionJob(job, SessionReadingStats.nonAnalyzerReadingsStats());
			
			Map<String, ApplicationBaseline> result = job.getResult();
			return result != null ? result : Collections.<String, ApplicationBaseline>emptyMap();
		} catch (Exception e) {
			// ignore
		}
			
		return Collections.<String, ApplicationBaseline> emptyMap();
	}

	/**
	 * Error rate and response time use only the latest measurement of each measure, while load
	 * keeps the whole series. An application missing from some of the three sources gets zero sums
	 * and counts there, plus an empty load list, so its means read 0 rather than NaN. Only
	 * applications with no data at all receive the NaN record from
	 * addInactiveExistingApplicationsToMap.
	 */
	public static Map<String, ApplicationBaseline> getBaselineDataForApplicationOverview(PurePathSessionReaderInterface ppsri, MeasureProvider measureProvider, LocationIndependentTimeframe timeframe,	TimestampProvider currentTimeProvider, boolean considerLastInterval) throws IOException {
		// initialize
		List<UniqueMeasureIdentifierInterface> baseliningUmis = New.ArrayList();
		// The measure set is resolved against the fixed last-72-hours reference, whatever
		// timeframe was requested. The requested timeframe is used only when reading the
		// measurements.
		fillAllBaseliningUmis(ppsri, measureProvider, Timeframes.LAST_72_H, baseliningUmis);

		// retrieve baseline data
		Map<TestResultType, Map<UniqueMeasureIdentifierInterface, List<BaselineChartingMeasurement>>> testTypes =
				ppsri.getBaselinesChartProvider().getBaselineChartingMeasurementsByTestType(baseliningUmis, timeframe);

		// extract baseline data
		Map<String, RateHolder> errorRates = aggregateRateHolders(testTypes.get(TestResultType.BinomTest), timeframe, considerLastInterval);
		// A test type with no entry makes get return null here; both helpers treat a null map as
		// empty.
		Map<String, RateHolder> responseTimes = aggregateRateHolders(testTypes.get(TestResultType.KSTest50), timeframe, considerLastInterval);
		Map<String, List<BaselineChartingMeasurement>> loads = groupMeasurementsByApplication(testTypes.get(TestResultType.PoissonTest), timeframe, currentTimeProvider);
		
		// calculate baseline data
		HashSet<String> applications = new HashSet<String>(errorRates.keySet());
		// Takes the union of application names from all three sources, so an application present
		// in any one of them gets a record.
		applications.addAll(responseTimes.keySet());
		applications.addAll(loads.keySet());
		
		Map<String, ApplicationBaseline> result = New.HashMap();
		for (String app : applications) {
			RateHolder errorRate = errorRates.get(app);
			RateHolder responseTime = responseTimes.get(app);
			List<BaselineChartingMeasurement> load = loads.get(app);
			
			if (load == null) {
				load = Collections.emptyList();
			}
			
			// Using zero instead of NaN for a missing source means getErrorRate and
			// getResponseTime report 0 for such an application.
			double errorRateValue = errorRate != null ? errorRate.getValue() : 0.0;
			double errorRateCount = errorRate != null ? errorRate.getObservations() : 0.0;
			double responseTimeValue = responseTime != null ? responseTime.getValue() : 0.0;
			double responseTimeCount = responseTime != null ? responseTime.getObservations() : 0.0;
			
			result.put(app, new ApplicationBaselineRecord(
					errorRateValue, errorRateCount,
					responseTimeValue, responseTimeCount,
					load));
		}
		
		// fill result map with all existing Applications in order to distinguish between active applications and
		// applications that are not active in this time interval
		return addInactiveExistingApplicationsToMap(result, ppsri.getApplicationConfig());
	}
	
	/**
	 * Puts one shared NaN record, with a null load list, under each non-default UEM application
	 * name not already in the map; existing entries stay untouched. A null input map is replaced
	 * by a new one, so callers must use the returned map. With a null config or UEM config, the
	 * map comes back unchanged.
	 */
	public static Map<String, ApplicationBaseline> addInactiveExistingApplicationsToMap(Map<String, ApplicationBaseline> result, ApplicationConfig ac) throws IOException {
		ApplicationBaselineRecord emptyRecord = new ApplicationBaselineRecord(Double.NaN, Double.NaN, Double.NaN, Double.NaN, null);
		
		if (result == null) {
			result = New.HashMap();
		}
		
		if (ac != null) {
			UEMConfig uemConfig = ac.getUEMConfig();
			
			if (uemConfig != null) {
				for (Application a : uemConfig.getApplications()) {
					if (!a.isDefault() && !result.containsKey(a.getName())) {
						result.put(a.getName(), emptyRecord);
					}
				}
			}
		}
		
		return result;
	}

	/**
	 * Appends to the caller's collection every dynamic measure identifier that passes
	 * isBaseliningUmi. These are looked up, relative to endReference, for each subscribed measure
	 * that has baseline calculation enabled. Nothing is added when the session has no reference.
	 */
	public static void fillAllBaseliningUmis(PurePathSessionReaderInterface ppsri, MeasureProvider measureProvider, LocationIndependentTimeframe endReference, Collection<UniqueMeasureIdentifierInterface> baseliningUmis) throws IOException {		
		// initialize
		ApplicationConfig ac = ppsri.getApplicationConfig();
		Collection<MeasureReferenceInterface<?>> measures = ac.getMeasureSubscription().getMatchingMeasureReferences(new Predicate<MeasureReferenceInterface<?>>() {
			
			@Override
			public boolean eval(MeasureReferenceInterface<?> mr) {
				// Null references are excluded; any other reference's read-only data object is
				// cast to CoreMeasureInterface to read its baseline flag.
				return mr != null ? ((CoreMeasureInterface) mr.getDataObjectReadOnly()).isCalculateBaselines() : false;
			}

		});
		
		SessionReference sessionReference = ppsri.getSessionReference();
		
		// The subscription has already been scanned at this point, but nothing has been added to
		// the target collection yet.
		if (sessionReference == null) {
			return;
		}
		
		String uniqueSessionId = sessionReference.getUniqueSessionId();

		// prepare umis for lookup
		List<UniqueMeasureIdentifierInterface> umis = new ArrayList<UniqueMeasureIdentifierInterface>();
		for (MeasureReferenceInterface<?> m : measures) {
			umis.add(new UniqueMeasureIdentifier(uniqueSessionId, m));
		}
		
		// and lookup
		Map<UniqueMeasureIdentifierInterface, Collection<UniqueMeasureIdentifierInterface>> lookup = 
			measureProvider.getDynamicMeasuresForMeasure(umis, endReference);
		
		// Null result sets are skipped. Whether an identifier returned for several measures is
		// kept more than once depends on the collection the caller passes in.
		for(Collection<UniqueMeasureIdentifierInterface> baseliningUmisFor: lookup.values()) {
			if (baseliningUmisFor != null) {
				for (UniqueMeasureIdentifierInterface baseliningUmi : baseliningUmisFor) {
					if(MeasureConfigurationUtils.isBaseliningUmi(baseliningUmi)) {
						baseliningUmis.add(baseliningUmi);
					}
				}
			}
		}
	}
	
	/**
	 * Mutable pair holding a weighted sum (rate times observations) and the total observation
	 * count for one application. The record built from it later divides the sum by the count to
	 * get the mean.
	 */
	private static class RateHolder {
		private double value;
		private double observations;
		
		public RateHolder(double value, double observations) {
			this.value = value;
			this.observations = observations;
		}

		public double getValue() {
			return value;
		}

		public void setValue(double value) {
			this.value = value;
		}

		public double getObservations() {
			return observations;
		}

		public void setObservations(double observations) {
			this.observations = observations;
		}
	}
	
	/**
	 * Per application, adds actual times observations, and observations alone, over the latest
	 * measurement of each measure. Example: two measures of application A whose latest points are
	 * 0.1 over 50 and 0.3 over 150 give a sum of 5 + 45 = 50 and a count of 200, i.e. a weighted
	 * mean of 0.25. A null data map yields an empty immutable map.
	 */
	private static Map<String, RateHolder> aggregateRateHolders(Map<UniqueMeasureIdentifierInterface, List<BaselineChartingMeasurement>> data, LocationIndependentTimeframe timeframe, boolean considerLastInterval) {
		if (data == null) {
			return Collections.<String, RateHolder>emptyMap();
		}
		
		// aggregate rates per application
		Map<String, RateHolder> mapping = new HashMap<String, BaselineDataForApplicationOverview.RateHolder>();
		
		// we have to de-last-minute-dize the end time stamp
		long minimalEndTimeStamp = (timeframe.getEndTime() - 60000);
		// Steps back one minute from the timeframe end, then floors to a whole minute. An end of
		// 10:05:30 gives 10:04:00, so with considerLastInterval set, a latest point stamped
		// 10:04:00 or later is kept.
		minimalEndTimeStamp = (minimalEndTimeStamp/60000) * 60000;
		
		for (Entry<UniqueMeasureIdentifierInterface, List<BaselineChartingMeasurement>> rateEntry : data.entrySet()) {
			// Null or empty series are skipped, so an application whose measures have only such
			// series gets no holder.
			if (rateEntry == null || rateEntry.getValue() == null || rateEntry.getValue().isEmpty()) {
				continue;
			}
			
			// as we only are interested in the latest values, we evaluate the last measurement only
			BaselineChartingMeasurement latestMeasurement = rateEntry.getValue().get(rateEntry.getValue().size() - 1);
			
			// the last measurement is only of interest if it has a time stamp greater-equals the last time scale interval
			if (considerLastInterval && latestMeasurement.getTimeStamp() < minimalEndTimeStamp) {
				continue;
			}
			
			// A null application name is kept here as a null key, whereas
			// groupMeasurementsByApplication drops entries with no application.
			String app = rateEntry.getKey().getMeasureReference().getApplication();
			RateHolder otherErrorRate = mapping.get(app);
			
			if (otherErrorRate == null) {
				otherErrorRate = new RateHolder(latestMeasurement.getActual() * latestMeasurement.getObservations(), latestMeasurement.getObservations());
			} else {
				otherErrorRate.setValue(latestMeasurement.getActual() * latestMeasurement.getObservations() + otherErrorRate.getValue());
				otherErrorRate.setObservations(latestMeasurement.getObservations() + otherErrorRate.getObservations());
			}
			
			// For an existing holder this put stores the same object again; it matters only for a
			// newly created one.
			mapping.put(app, otherErrorRate);
		}
		
		return mapping;
	}
	
	/**
	 * Sums the measurements of all series of one application per timestamp that is an exact
	 * multiple of timeStampInterval, adding observations, actual, expected, lower and upper alike.
	 * Off-grid points later than lastSafeTimestamp are merged into one trailing point, and
	 * off-grid points at or before it are dropped. Example: interval 300000 and lastSafe 600000;
	 * points at 300000 from two series merge, 660000 becomes the trailing point, and 450000 is
	 * discarded.
	 */
	private static List<BaselineChartingMeasurement> summarizeMeasurements(List<List<BaselineChartingMeasurement>> measurements, long timeStampInterval, long lastSafeTimestamp) {
		// use a sorted map to be able to easy iterate over the measurements again after summarization
		SortedMap<Long, SummableBaselineChartingMeasurement> resultMap = new TreeMap<Long, SummableBaselineChartingMeasurement>();
		
		// save trailing interval into own list
		List<BaselineChartingMeasurement> trailing = New.ArrayList();
		
		// summarize measurements grouped by time stamp interval for all measurement
		for (List<BaselineChartingMeasurement> curList : measurements) {
			for (BaselineChartingMeasurement curMeasure : curList) {
				Long timeStamp = curMeasure.getTimeStamp();
				
				// timeStampInterval must be non-zero, or the modulo throws ArithmeticException.
				boolean isOnInterval = timeStamp % timeStampInterval == 0;
				
				// summarize the value
				if (isOnInterval) {
					SummableBaselineChartingMeasurement summable = resultMap.get(timeStamp);
					if (summable == null) {
						// The first point at a timestamp is copied into a mutable accumulator, and
						// later points are added into it. The result type and significance
						// therefore come from the first point only.
						resultMap.put(timeStamp, new SummableBaselineChartingMeasurement(curMeasure));
					} else {
						summable.addObservations(curMeasure.getObservations());
						summable.addActual(curMeasure.getActual());
						summable.addExpected(curMeasure.getExpected());
						summable.addLower(curMeasure.getLower());
						summable.addUpper(curMeasure.getUpper());
					}
				} else if (timeStamp > lastSafeTimestamp) { // trailing interval we just save and summarize to one 
					trailing.add(curMeasure);
				}
			}
		}
		
		// The extra slot leaves room for the trailing point appended after the grid points.
		List<BaselineChartingMeasurement> result = New.ArrayList(resultMap.size() + 1);
		
		// merge trailing into a single measurement
		SummableBaselineChartingMeasurement mergedTrailing = null;
		long trailingTimestamp = Long.MIN_VALUE;
		for (BaselineChartingMeasurement m : trailing) {
			if (mergedTrailing == null) {
				mergedTrailing = new SummableBaselineChartingMeasurement(m);
			} else {
				mergedTrailing.addObservations(m.getObservations());
				mergedTrailing.addActual(m.getActual());
				mergedTrailing.addExpected(m.getExpected());
				mergedTrailing.addLower(m.getLower());
				mergedTrailing.addUpper(m.getUpper());
			}
			
			// use the longest timestamp as the trailing timestamp
			trailingTimestamp = Math.max(trailingTimestamp, m.getTimeStamp());
			// The timestamp is updated on every pass, so after the loop the trailing point carries
			// the latest off-grid timestamp seen.
			mergedTrailing.setTimestamp(trailingTimestamp);
		}
		
		// The TreeMap yields grid points in ascending timestamp order, and the trailing point,
		// being later than the cut-off, is appended last.
		for (SummableBaselineChartingMeasurement m : resultMap.values()) {
			result.add(BaselineChartingMeasurementFactory.create(m.getResultType(), m.getTimeStamp(), m.getObservations(), m.getActual(), m.getExpected(), m.getUpper(), m.getLower()));
		}
		
		if (mergedTrailing != null) {
			result.add(BaselineChartingMeasurementFactory.create(mergedTrailing.getResultType(), mergedTrailing.getTimeStamp(), mergedTrailing.getObservations(), mergedTrailing.getActual(), mergedTrailing.getExpected(), mergedTrailing.getUpper(), mergedTrailing.getLower()));
		}
				
		// Each accumulator is turned back into a factory-created measurement, and the list is
		// returned read-only.
		return Collections.unmodifiableList(result);
	}
	
	/**
	 * Groups each measure's non-empty series under its application name, dropping series whose
	 * name is null. Each application's series are then summarized with the highest aggregation
	 * interval for the timeframe's duration. A null data map yields an empty immutable map.
	 */
	private static Map<String, List<BaselineChartingMeasurement>> groupMeasurementsByApplication(Map<UniqueMeasureIdentifierInterface, List<BaselineChartingMeasurement>> data, LocationIndependentTimeframe timeframe, TimestampProvider tsp) {
		if (data == null) {
			return Collections.<String, List<BaselineChartingMeasurement>>emptyMap();
		}
		
		// separate measurements by application
		Map<String, List<List<BaselineChartingMeasurement>>> measurementsByApp = New.HashMap();
		Map<String, List<BaselineChartingMeasurement>> results = New.HashMap();
		
		// for each entry, extract the list
		for (Map.Entry<UniqueMeasureIdentifierInterface, List<BaselineChartingMeasurement>> entry : data.entrySet()) {
			if (entry.getValue() != null && entry.getValue().size() > 0) {
				// find list of measurements associated with application
				String application = entry.getKey().getMeasureReference().getApplication();
				
				if (application == null) {
					// ignore measurements without proper context
				} else {
					List<List<BaselineChartingMeasurement>> appList = measurementsByApp.get(application);
	
					// if not existing, then create
					if (appList == null) {
						appList = New.ArrayList();
						measurementsByApp.put(application, appList);
					}
	
					appList.add(entry.getValue());
				}
			}
		}
		
		// last save timestamp is the last safe timestamp (according to current time) merged with the desired end time
		long aggregationInterval = BaselineChartingMeasurementAggregator.getHighestAggregationInterval(timeframe.getDuration());
		// With a timestamp provider, the end is computed relative to its current time; otherwise
		// the timeframe's own end time is used.
		long currentLastTimestamp = tsp != null ? timeframe.getEndTime(tsp.getCurrentTimestamp()) : timeframe.getEndTime();
		// Floors the end to a whole aggregation interval. Example: an interval of 300000 and an
		// end of 1000000 give 900000, so only off-grid points after 900000 form the trailing
		// point.
		long lastSaveTimestamp = (currentLastTimestamp / aggregationInterval) * aggregationInterval;
		
		// summarize the measurements of each application
		for (Entry<String, List<List<BaselineChartingMeasurement>>> measurements : measurementsByApp.entrySet()) {
			List<BaselineChartingMeasurement> summarizedMeasurements = summarizeMeasurements(measurements.getValue(), aggregationInterval, lastSaveTimestamp);
			results.put(measurements.getKey(), summarizedMeasurements);
		}
		
		return results;
	}
	
	/**
	 * Mutable copy of a measurement used as an accumulator. Its add methods sum counts and float
	 * values in place, and setTimestamp moves the merged trailing point. The result type and
	 * significance keep the values of the source it was built from.
	 */
	private static final class SummableBaselineChartingMeasurement implements BaselineChartingMeasurement {
		private TestResultType resultType;
		private long timeStamp;
		private int observations;
		private float actual;
		private float expected;
		private float upper;
		private float lower;
		private boolean significant;
		
		public SummableBaselineChartingMeasurement(BaselineChartingMeasurement source) {
			this.resultType = source.getResultType();
			this.timeStamp = source.getTimeStamp();
			this.observations = source.getObservations();
			this.actual = source.getActual();
			this.expected = source.getExpected();
			this.upper = source.getUpper();
			this.lower = source.getLower();
			this.significant = source.isSignificant();
		}

		@Override
		public TestResultType getResultType() {
			return this.resultType;
		}

		@Override
		public long getTimeStamp() {
			return this.timeStamp;
		}

		public void setTimestamp(long timestamp) {
			this.timeStamp = timestamp;
		}
		
		@Override
		public int getObservations() {
			return this.observations;
		}
		
		public void addObservations(int observations) {
			this.observations += observations;
		}

		@Override
		public float getActual() {
			return this.actual;
		}
		
		public void addActual(float actual) {
			this.actual += actual;
		}

		@Override
		public float getExpected() {
			return this.expected;
		}
		
		public void addExpected(float expected) {
			this.expected += expected;
		}

		@Override
		public float getUpper() {
			return this.upper;
		}
		
		public void addUpper(float upper) {
			this.upper += upper;
		}

		@Override
		public float getLower() {
			return this.lower;
		}
		
		public void addLower(float lower) {
			this.lower += lower;
		}

		@Override
		public boolean isSignificant() {
			return this.significant;
		}
	}
}
