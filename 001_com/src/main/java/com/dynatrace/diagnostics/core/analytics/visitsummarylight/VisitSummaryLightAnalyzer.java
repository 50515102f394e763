/*
 * Counts end-user visits per location, channel and experience zone. initialize reads an optional
 * geo detail level from the application's measure subscription. Each visit passed to analyzeVisit
 * is then turned by getKey into a VisitSummaryLightRecordKey, whose geographic part is trimmed by
 * that level. recordVisit adds the visit to the record held for that key in the records map.
 * getRecords and getCurrentNumberOfResultRecords expose that map, and getMergeStrategy supplies
 * the strategy that combines such record collections.
 */
package com.dynatrace.diagnostics.core.analytics.visitsummarylight;

import com.dynatrace.diagnostics.core.analytics.AbstractVisitBasedAnalyzer;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.SessionConfigProvider;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultDescriptionInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultRecordInterface;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.GeoDetailLevel;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.GeoDetailLevelEnum;
import com.dynatrace.diagnostics.core.realtime.measures.EndUserVisitMeasure;
import com.dynatrace.diagnostics.geoinfo.AbstractLookupService;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.uem.Zone;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.ProcessibleMeasureSubscription;
import com.dynatrace.diagnostics.types.purepath.ClientLocationInterface;
import com.dynatrace.diagnostics.server.shared.MeasureSubscriptionFilter;
import com.dynatrace.diagnostics.types.visit.VisitInterface;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class VisitSummaryLightAnalyzer extends AbstractVisitBasedAnalyzer {

	public static final String ANALYZER_ID = "visitsummarylight";

	/**
	 * One record per distinct key. Keys compare by value, so visits with equal trimmed location,
	 * channel, zone and location type share one set of counters.
	 */
	private Map<VisitSummaryLightRecordKey, VisitSummaryLightRecord> records = new HashMap<VisitSummaryLightRecordKey, VisitSummaryLightRecord>();

	/**
	 * Stays null until initialize finds a matching measure. While it is null, getKey drops the
	 * region for every visit but keeps continent and country.
	 */
	protected GeoDetailLevel geoDetailLevel;

	public VisitSummaryLightAnalyzer(AnalyzerParameters parameters) {
		super(parameters);
	}

	@Override
	protected void initialize(SessionConfigProvider sessionConfigProvider) throws IOException {
		super.initialize(sessionConfigProvider);

		ApplicationConfig applicationConfig = sessionConfigProvider.getApplicationConfig();

		if (applicationConfig != null) {
			// Selects the measure whose key id and metric group identify the country-of-visits
			// grouping; only the first match is used.
			ProcessibleMeasureSubscription enduserMeasures = applicationConfig.getMeasureSubscription().filter(
					new MeasureSubscriptionFilter() {

						@Override
						public boolean eval(MeasureReferenceInterface<?> measure) {
							return "Country of Visits".equals(measure.getKeyId()) && "Business Transaction Evaluation/Filter/Grouping Values".equals(measure.getMetricGroupKeyId());
						}
					});

			if (enduserMeasures != null && enduserMeasures.size() > 0) {
				MeasureReferenceInterface<?> countOfVisits = (MeasureReferenceInterface<?>) enduserMeasures.get(0);

				// The cast assumes the matched measure is an EndUserVisitMeasure; any other
				// measure type throws ClassCastException here.
				EndUserVisitMeasure endUserVisitMeasure = (EndUserVisitMeasure) countOfVisits.getMeasure();
				if (endUserVisitMeasure != null) {
					this.geoDetailLevel = endUserVisitMeasure.getGeoDetailLevel().clone();
				}
			}
		}
	}

	@Override
	protected void analyzeVisit(VisitInterface visit, AnalyzerParameters analyzerParameters) {
		recordVisit(visit);
	}

	private void recordVisit(VisitInterface visit) {
		VisitSummaryLightRecordKey visitRecordKey = getKey(visit, visit.getExperienceZone());

		VisitSummaryLightRecord visitSummaryRecord = records.get(visitRecordKey);
		// The first visit for a key creates a record with all counters at zero, and inc then
		// raises them, so a new record starts at count 1.
		if (visitSummaryRecord == null) {
			visitSummaryRecord = new VisitSummaryLightRecord(visitRecordKey);
			records.put(visitRecordKey, visitSummaryRecord);
		}
		visitSummaryRecord.inc(visit.isBounce(), visit.isConverted(), visit.isCrashed());
	}

	/**
	 * Tells whether the geo detail level has a custom rule for the given name. Continent names are
	 * looked up as they are; any other name is treated as a country and mapped to its country code
	 * first. Returns false when no detail level is set or the name is null.
	 */
	private boolean hasCustomRule(String countryOrContinent) {
		if (this.geoDetailLevel != null && countryOrContinent != null) {
			String countryCode = countryOrContinent; // if it is a continent no country code matches
			if (!AbstractLookupService.isContinentName(countryCode)) {
				countryCode = AbstractLookupService.getCountryCodeForCountry(countryOrContinent);
			}
			return this.geoDetailLevel.getCustomRules().containsKey(countryCode);
		}
		return false;
	}

	protected VisitSummaryLightRecordKey getKey(VisitInterface visit, Zone visitExperienceZone) {
		ClientLocationInterface location = visit.getLocation();
		// Channel stays null when the visit has no meta info; the key accepts a null channel.
		ClientLocationInterface.Channel channel = visit.getMetaInfo() != null ? visit.getMetaInfo().getChannel() : null;

		ClientLocationInterface.LocationType locationType = ClientLocationInterface.LocationType.UNKNOWN_LOCATION;
		String continent = null;
		String country = null;
		String region = null;
		// Without a location the key gets UNKNOWN_LOCATION and a null continent and country.
		// Region then always becomes empty by the rules below, because hasCustomRule(null) is
		// false.
		if (location != null) {
			locationType = location.getType();
			continent = location.getContinent();
			country = location.getCountry();
			region = location.getRegion();
		}

		// At continent level drop country and region; otherwise keep the region only where a custom rule applies
		if (geoDetailLevel != null && geoDetailLevel.getDetailLevel() == GeoDetailLevelEnum.Continent) {
			// Example: at Continent level, visits from any country of one continent get empty
			// country and region, so they share one record per continent, channel, zone and
			// location type.
			country = "";
			region = "";
		} else if (geoDetailLevel == null || (!hasCustomRule(continent) && !hasCustomRule(country))) {
			// Example: at a finer level with a custom rule for the visit's country or continent,
			// the region is kept. With no rule, or no detail level at all, region becomes empty
			// and visits are grouped per country.
			region = "";
		}

		return new VisitSummaryLightRecordKey(continent, country, region, channel, visitExperienceZone, locationType);
	}

	@Override
	public AnalyzerResultDescriptionInterface getResultDescription() {
		return super.getResultDescription();
	}

	@Override
	public Collection<? extends AnalyzerResultRecordInterface> getRecords() {
		// Returns the map's live values view, not a copy, so records added later appear in it.
		return records.values();
	}

	@Override
	public int getCurrentNumberOfResultRecords() {
		// Number of distinct keys recorded so far.
		return records.size();
	}

	@Override
	public VisitSummaryLightMergeStrategy getMergeStrategy() {
		// Returns a new strategy on each call; the strategy holds no fields.
		return new VisitSummaryLightMergeStrategy();
	}
}
