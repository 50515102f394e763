/*
 * Counts visits for each combination of application version, location, channel, connection type,
 * client, operating system and experience zone. initialize reads the geo detail level from the
 * application's "Country of Visits" measure subscription. getKey then uses that level to blank the
 * country and region, or to keep the region. analyzeVisit turns each visit into a key and
 * increments the matching record in recordsByKey. getRecords exposes those records, and
 * VisitSummaryMergeStrategy combines them with other results.
 */
package com.dynatrace.diagnostics.core.analytics.visitsummary;

import com.dynatrace.diagnostics.core.analytics.AbstractVisitBasedAnalyzer;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.SessionConfigProvider;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultDescriptionInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultRecordInterface;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.GeoDetailLevel;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.GeoDetailLevelEnum;
import com.dynatrace.diagnostics.core.realtime.measures.EndUserVisitMeasure;
import com.dynatrace.diagnostics.geoinfo.AbstractLookupService;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.uem.VisitZoneReason;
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

public class VisitSummaryAnalyzer extends AbstractVisitBasedAnalyzer {

	public static final String ANALYZER_ID = "visitsummary";

	/**
	 * Holds one record per distinct key; keys with equal field values share a record because
	 * VisitSummaryRecordKey defines equals and hashCode over all of its fields.
	 */
	private Map<VisitSummaryRecordKey, VisitSummaryRecord> recordsByKey = new HashMap<VisitSummaryRecordKey, VisitSummaryRecord>();
	/**
	 * Stays null when there is no application config or no matching measure. getKey then keeps the
	 * continent and country but blanks the region.
	 */
	protected GeoDetailLevel geoDetailLevel;

	
	public VisitSummaryAnalyzer(AnalyzerParameters analyzerParams) {
		super(analyzerParams);
	}

	@Override
	protected void initialize(SessionConfigProvider provider) throws IOException{
		super.initialize(provider);
		ApplicationConfig appConf = provider.getApplicationConfig();
		if(appConf != null){
			// Selects measures only when both the key id and the metric group id match these
			// strings. Only the first match decides the detail level.
			ProcessibleMeasureSubscription sub = appConf.getMeasureSubscription().filter(new MeasureSubscriptionFilter() {
				@Override
				public boolean eval(MeasureReferenceInterface<?> mr) {
					return ("Country of Visits".equals(mr.getKeyId()) && "Business Transaction Evaluation/Filter/Grouping Values".equals(mr.getMetricGroupKeyId()));
				}
			});
			if(sub != null && sub.size() > 0){
				MeasureReferenceInterface mref = sub.get(0);
				EndUserVisitMeasure meas = (EndUserVisitMeasure)mref.getMeasure();
				if(meas != null){
					// A clone is kept, so the analyzer holds its own level object rather than the
					// measure's.
					this.geoDetailLevel = meas.getGeoDetailLevel().clone();
				}
			}
		}
	}
	
	@Override
	protected void analyzeVisit(VisitInterface vi, AnalyzerParameters ap) {
		recordVisit(vi);
	}

	private void recordVisit(VisitInterface vi) {
	
		// build the key from the visit information
		VisitSummaryRecordKey key = getKey(vi,
				vi.getExperienceZone(),
				vi.getApplicationVersion(),
				vi.getConnectionType(),
				vi.getExperienceZoneReason()
				);
		// retrieve and maintain the record
		VisitSummaryRecord record = recordsByKey.get(key);
		if (record == null) {
			record = new VisitSummaryRecord(key);
			recordsByKey.put(key, record);
		}
		// A new record starts at zero, so after its first visit the count is 1, and each true flag
		// adds one to its own counter.
		record.inc(vi.isBounce(), vi.isConverted(), vi.isCrashed());
	}
	
	/**
	 * Continent names are looked up as they are, and any other name is first mapped to a country
	 * code. The method returns false when no level is set or the name is null.
	 */
	private boolean hasCustomRule(String key){
		if(geoDetailLevel != null && key != null){
			String ruleKey = key;
			if(!AbstractLookupService.isContinentName(key)){
				ruleKey = AbstractLookupService.getCountryCodeForCountry(ruleKey);
			}			
			return geoDetailLevel.getCustomRules().containsKey(ruleKey);
		} else {
			return false;
		}
	}
	
	protected VisitSummaryRecordKey getKey(VisitInterface vi, Zone zone, String appVersion, String conType, 
			                               VisitZoneReason zoneReasom) {

		ClientLocationInterface loc = vi.getLocation();
		// The channel stays null when the visit has no meta info.
		ClientLocationInterface.Channel channel = (vi.getMetaInfo() != null ? vi.getMetaInfo().getChannel() : null);
		String clientFamily = vi.getClientFamily();
		String clientVersion = vi.getClientVersion();
		String osFamily = vi.getOsFamily();
		String osVersion = vi.getOsVersion();
		
		String cont = null, country = null, region = null;
		// Without a location, the continent, country and region stay null and the type stays
		// UNKNOWN_LOCATION.
		ClientLocationInterface.LocationType locType = ClientLocationInterface.LocationType.UNKNOWN_LOCATION;
		if (loc != null) {
			cont = loc.getContinent();
			country = loc.getCountry();
			region = loc.getRegion();
			locType = loc.getType();
		}

		// At Continent level, a visit from Europe, Austria, Vienna is keyed with continent Europe
		// and empty country and region. Visits that differ only in country or region then share a
		// record.
		if(geoDetailLevel != null && geoDetailLevel.getDetailLevel() == GeoDetailLevelEnum.Continent){
			country = "";
			region = "";
		} else if (geoDetailLevel != null && (hasCustomRule(cont) || hasCustomRule(country))){
			// we have a custom rule so we have to keep the region information.
			// this does not apply to rules at country level! so if geoDetailLevel != null and no rule is defined
			// at country or continent level, default is country level -> no region attribute.
		} else {
			// Reached when no level is set or no custom rule matched. Two regions of one country
			// then fall into one record, and a visit without a location gets "" here rather than
			// null.
			region = "";
		}
		
		
		return new VisitSummaryRecordKey(appVersion,
				cont,
				country,
				region,
				channel,
				conType, clientFamily, clientVersion, osFamily, osVersion, zone, zoneReasom, locType);
	}

	@Override
	public AnalyzerResultDescriptionInterface getResultDescription() {
		return super.getResultDescription();
	}

	@Override
	public VisitSummaryMergeStrategy getMergeStrategy() {
		// A new strategy is made on each call, and it keeps no state between merges.
		return new VisitSummaryMergeStrategy();
	}

	@Override
	public Collection<? extends AnalyzerResultRecordInterface> getRecords() {
		// HashMap.values() is a view, so visits analyzed later change the records this collection
		// shows.
		return recordsByKey.values();
	}

	@Override
	public int getCurrentNumberOfResultRecords() {
		return recordsByKey.size();
	}
}
