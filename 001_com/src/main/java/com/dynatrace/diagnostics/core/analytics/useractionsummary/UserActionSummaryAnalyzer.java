/*
 * Counts end-user actions and sums their timings per client location, with one
 * UserActionSummaryRecord per distinct key in userActionRecords. initialize reads the geo detail
 * level from the first matching country-of-visits measure, and it must run before any path arrives
 * because getKey consults that level. The data requirement resolves only each path's first node
 * and passes no nodes or subpaths. analyzeExecPathStart therefore sees just that node, takes its
 * EuActionNodeAttachment and adds it to the record for its location key. getRecords exposes the
 * map's values, and UserActionSummaryMergeStrategy combines record sets that share a key.
 */
package com.dynatrace.diagnostics.core.analytics.useractionsummary;

import com.dynatrace.diagnostics.core.analytics.NewAbstractPurePathBasedAnalyzer;
import com.dynatrace.diagnostics.core.analytics.NewDefaultPathAnalyzerDataRequirement;
import com.dynatrace.diagnostics.core.analytics.NewPathAnalyzerDataRequirement;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.SessionConfigProvider;
import com.dynatrace.diagnostics.core.analytics.executor.pathsessioneventsbuilder.ResolvedSessionBasedPurePathDataProviderImpl;
import com.dynatrace.diagnostics.core.datacenter.access.ResolvedSessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedNodeDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionReadingOptions;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultRecordInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.EuActionNodeAttachment;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.ClientLocation;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.GeoDetailLevel;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.GeoDetailLevelEnum;
import com.dynatrace.diagnostics.core.realtime.measures.EndUserVisitMeasure;
import com.dynatrace.diagnostics.geoinfo.AbstractLookupService;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.EndUserPathMetaInfoFilterCriterion;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.ProcessibleMeasureSubscription;
import com.dynatrace.diagnostics.types.purepath.ClientLocationInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.server.shared.MeasureSubscriptionFilter;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;
import com.dynatrace.diagnostics.types.visit.VisitInterface;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class UserActionSummaryAnalyzer extends NewAbstractPurePathBasedAnalyzer {

	public static final String ANALYZER_ID = "useractionsummary";

	/**
	 * Keyed by location; a key is added on the first action seen for it, and its record is then
	 * updated in place. getRecords and getCurrentNumberOfResultRecords both read this map.
	 */
	protected Map<UserActionSummaryRecordKey, UserActionSummaryRecord> userActionRecords = new HashMap<UserActionSummaryRecordKey, UserActionSummaryRecord>();

	/**
	 * Null until initialize finds a matching measure; while null, getKey keeps continent and
	 * country but blanks region, and hasCustomRule returns false.
	 */
	protected GeoDetailLevel geoDetailLevel;

	public UserActionSummaryAnalyzer(AnalyzerParameters parameters) {
		super(parameters);
	}

	@Override
	protected void analyzeExecPathStart(RootExecPathInterface repi,
			ResolvedSessionBasedPurePathDataProvider rsbppdp) {
		assert (repi.isEndUserPath());

		// Without a resolved provider there is no first node to read, so the path is not counted.
		if (rsbppdp == null) {
			return;
		}

		ExecPathNodeInterface epni = rsbppdp.readFirstNode();
		// Paths whose first node is missing or carries no EuActionNodeAttachment are skipped
		// entirely and add nothing to any record.
		EuActionNodeAttachment naa = epni != null ? epni.getFirstNodeAttachment(EuActionNodeAttachment.TYPE) : null;
		if (naa != null) {
			recordAction(repi, epni, naa);
		}
	}

	/**
	 * Returns the action duration, or -1 when the node's entry or exit time is -1
	 * or the action belongs to an end user event of crash type.
	 */
	public double getResponseTime(ExecPathNodeInterface epni, EuActionNodeAttachment naa)
	{
		// Example: entry 100 and exit 350 give 250. A -1 result adds nothing to the record's
		// response time sum, because UserActionSummaryRecord.inc only adds positive values, yet
		// the action is still counted.
		double nodeEntryTime = epni.getEntryTime();
		double nodeExitTime = epni.getExitTime();
		if (nodeEntryTime != -1 && nodeExitTime != -1 && naa.getMobileEventType() != EuActionNodeAttachment.MobileEventType.crash) {
			return nodeExitTime - nodeEntryTime;
		}
		return -1;
	}

	protected UserActionSummaryRecordKey getKey(EuActionNodeAttachment naa, RootExecPathInterface repi) {
		String continent = null;
		String country = null;
		String region = null;
		ClientLocationInterface.LocationType locationType = null;

		// The visit's location is preferred; only when the path has no visit is a location built
		// from the attachment's remote IP.
		VisitInterface visit = repi.getVisit();
		ClientLocationInterface clientLocation = null;
		if (visit != null)
		{
			 clientLocation = visit.getLocation();
		}
		else
		{
			 clientLocation = ClientLocation.createFromIpAddress(naa.getRemoteIp());
		}
		
		locationType = clientLocation.getType();
		continent = clientLocation.getContinent();
		country = clientLocation.getCountry();
		region = clientLocation.getRegion();

		//detail level analysis starts from continent so if it is set to continent only prepare country and region to return as an empty string
		//we're doing this because of UserActionSummaryRecordKey hashcode and combining records in HashMap. 
		//Records with the same continent would be combined another way "" instead of "null" would decrease records to 1 per continent
		if (geoDetailLevel != null && geoDetailLevel.getDetailLevel() == GeoDetailLevelEnum.Continent) {
			// Continent level: every action on one continent with the same location type lands in
			// one record, e.g. continent A, country B, region C becomes (A, "", "").
			country = "";
			region = "";
		} else if (geoDetailLevel != null && (hasCustomRule(clientLocation.getContinent()) || hasCustomRule(country))) {
			// do nothing, we need country and region
		} else {
			// Reached when no level is set, or when neither the continent nor the country has a
			// custom rule. Example: A, B, C at a level other than Continent with no rules gives
			// (A, B, "", type), so all regions of B share one record.
			region = "";
		}

		// Equal fields produce equal keys, so all actions mapping to this key accumulate into one
		// record.
		return new UserActionSummaryRecordKey(continent, country, region, locationType);
	}

	private void recordAction(RootExecPathInterface repi, ExecPathNodeInterface epni, EuActionNodeAttachment naa) {
		UserActionSummaryRecordKey key = getKey(naa, repi);
		UserActionSummaryRecord record = userActionRecords.get(key);
		// The first action for a key creates a zeroed record that inc then fills, so every stored
		// record has a count of at least one.
		if (record == null) {
			record = new UserActionSummaryRecord(key);
			userActionRecords.put(key, record);
		}

		// Passes the error flag, the duration, the third-party and CDN totals and the experience
		// zone's apdex; inc skips non-positive timings and an apdex of -1.
		record.inc(repi.isPurePathErrorFailingUEMActionDetected(),
				getResponseTime(epni, naa),
				naa.getThirdPartyTotalDuration(),
				naa.getCdnTotalDuration(),
				naa.getUserExperienceZone().getApdex());
	}

	@Override
	public NewPathAnalyzerDataRequirement getPathDataRequirement() {
		NewPathAnalyzerDataRequirement rv = new NewDefaultPathAnalyzerDataRequirement() {


			@Override
			public boolean passNodes(ExecPathInterface epi,
					SessionBasedNodeDataProvider sbndp, boolean isRoot)
							throws IOException {
				// No node or subpath data is requested, because analyzeExecPathStart reads only
				// the first node.
				return false;
			}

			@Override
			public boolean passSubPaths(RootExecPathInterface repi,
					SessionBasedPurePathDataProvider sbppdp) throws IOException {
				return false;
			}

			@Override
			public ResolvedSessionBasedPurePathDataProvider
			resolve(RootExecPathInterface rootExecPath,
					SessionBasedPurePathDataProvider purePathDataProvider)
							throws IOException {
				// The resolved provider carries only the product version and the first node; its
				// other inputs are null, so downstream code may rely only on readFirstNode.
				return new ResolvedSessionBasedPurePathDataProviderImpl(
						purePathDataProvider.getProductVersion(),
						purePathDataProvider.readFirstNode(),
						null,
						null,
						null,
						null,
						null);
			}

			@Override
			public SessionReadingOptions getDeserializationOptions() {
				return new SessionReadingOptions(false, false, false, false, false, true);
			}
		};
		return rv;
	}

	@Override
	public Collection<AbstractFilterCriterion> getAnalyzerFilters() {
		final EndUserPathMetaInfoFilterCriterion cfc =
				new EndUserPathMetaInfoFilterCriterion(true, false, false);
		// Returns a single criterion; analyzeExecPathStart asserts that each path it receives is
		// an end-user path.
		return Collections.<AbstractFilterCriterion>singleton(cfc);
	}

	@Override
	public Collection<? extends AnalyzerResultRecordInterface> getRecords() {
		// A view of the map's values rather than a copy, so it reflects records added later.
		return userActionRecords.values();
	}

	@Override
	public int getCurrentNumberOfResultRecords() {
		return userActionRecords.size();
	}

	private boolean hasCustomRule(String geoName) {
		// With no configured level or no name there is no custom rule.
		if (geoDetailLevel == null || geoName == null) {
			return false;
		}

		// Continent names are looked up as they are; any other name is treated as a country and
		// converted to its country code first, since that code is what gets looked up in the
		// custom rules.
		if (!AbstractLookupService.isContinentName(geoName)) {
			geoName = AbstractLookupService.getCountryCodeForCountry(geoName);
		}

		return geoDetailLevel.getCustomRules().containsKey(geoName);

	}

	@Override
	protected void initialize(SessionConfigProvider sessionConfigProvider) throws IOException {
		super.initialize(sessionConfigProvider);

		final ApplicationConfig appConfig = sessionConfigProvider.getApplicationConfig();
		if (appConfig != null) {
			// Keeps only subscribed measures whose key is "Country of Visits" in the grouping
			// values metric group.
			ProcessibleMeasureSubscription processibleMeasureSubscription = appConfig.getMeasureSubscription().filter(new MeasureSubscriptionFilter() {
				@Override
				public boolean eval(MeasureReferenceInterface<?> mri) {
					return "Country of Visits".equals(mri.getKeyId()) &&
							"Business Transaction Evaluation/Filter/Grouping Values".equals(mri.getMetricGroupKeyId());
				}
			});
			if (processibleMeasureSubscription != null && processibleMeasureSubscription.size() > 0) {
				// Only the first matching measure is used, and its geo detail level is cloned so
				// this analyzer holds its own instance.
				EndUserVisitMeasure m = (EndUserVisitMeasure) ((MeasureReferenceInterface) processibleMeasureSubscription.get(0)).getMeasure();
				if (m != null) {
					geoDetailLevel = m.getGeoDetailLevel().clone();
				}
			}
		}
	}

	@Override
	public UserActionSummaryMergeStrategy getMergeStrategy() {
		// Returns a new strategy on each call; it holds no state.
		return new UserActionSummaryMergeStrategy();
	}
}
