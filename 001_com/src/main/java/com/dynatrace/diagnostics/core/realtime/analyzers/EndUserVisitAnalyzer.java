/*
 * Books visit-level grouping values once per root path. startPath stores the path's visit,
 * analyzeNode does nothing, and endPath runs bookVisitMeasures when a visit is present. That
 * method takes its UMI set either from the RTA config or from the visit store, depending on the
 * auto-subscription. For each grouping-values UMI it derives a string from the visit according to
 * the metric key and books it through transformAndBook with the measure's matcher and evaluation.
 * The analyzer never claims node infos or nodes and reports no default measures, so it only
 * contributes through these path callbacks.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitMetaInfo;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitStoreQueries;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.AppVersionDetailLevel;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.GeoDetailLevel;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.MeasurementHandlerInterface;
import com.dynatrace.diagnostics.core.realtime.measures.EndUserVisitMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.VersionMatcher;
import com.dynatrace.diagnostics.core.realtime.measures.WebrequestMeasure;
import com.dynatrace.diagnostics.global.StaticMeasureKey;
import com.dynatrace.diagnostics.sdk.uem.VisitZoneReason;
import com.dynatrace.diagnostics.sdk.uem.Zone;
import com.dynatrace.diagnostics.server.interfaces.MeasureCenterInterface;
import com.dynatrace.diagnostics.server.shared.rta.EndUserVisitsRTAConfig;
import com.dynatrace.diagnostics.server.shared.rta.MeasureAutoSubscription;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;
import com.dynatrace.diagnostics.core.common.SystemIdAware;
import com.dynatrace.diagnostics.types.visit.VisitInterface;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Analyzer to book EUM visit measures.
 */
public class EndUserVisitAnalyzer extends MeasureAnalyzer {

	// auto-subscription for the "Visits" -> "Action Count" / "Action Duration" measures; decides whether the visit measures are taken from the RTA config
	public static final MeasureAutoSubscription.AutoSubscriptionRegistration visitActionsSubscription = MeasureAutoSubscription.register("visitactions",
		new MeasureAutoSubscription.AutoSubscriptionRegistration.AutoSubscriptionFilter() {

			@Override
			public boolean isEnabledFor(String metricKeyId, String metricGroupId) {


				// Matches only metric group "Visits" combined with metric key "Action Count" or
				// "Action Duration"; every other pair gives false.
				if ("Visits".equals(metricGroupId) && // metric group: "Visits"
					("Action Count".equals(metricKeyId) || "Action Duration".equals(metricKeyId))) {
					// and metric key is "Action Count" or "Action Duration"
					return true;
				}
				return false;
			}

		},
		true);

	/**
	 * Supplies every visit UMI when the auto-subscription is disabled. It is built once from the
	 * owner, the system id read at construction and the measure center.
	 */
	private final VisitStoreQueries visitStoreQueries;

	private final MeasurementHandlerInterface measurementHandler;

	/**
	 * Overwritten at every startPath, so a path whose visit is null leaves it null and nothing is
	 * booked at endPath.
	 */
	private VisitInterface currentVisit;

	private final EndUserVisitsRTAConfig rtaConfig;

	public EndUserVisitAnalyzer(TransactionGroupingAnalyzer owner, MeasurementHandlerInterface measurementHandler, SystemIdAware systemIdProvider, MeasureCenterInterface measureCenter,
								EndUserVisitsRTAConfig rtaConfig) {
		super(owner);
		this.measurementHandler = measurementHandler;
		this.rtaConfig = rtaConfig;

		this.visitStoreQueries =
			new VisitStoreQueries(owner, systemIdProvider.getSystemId(), measureCenter);
	}

	@Override
	public boolean canAnalyzeNodeInfo(NodeInfoInterface nodeInfo) {
		// Always false, so this analyzer never makes the group's canAnalyzeNodeInfo true; its work
		// happens only at path end.
		return false;
	}

	@Override
	public boolean canAnalyzeNode(ProcessibleExecPathNode node) {
		return false;
	}

	@Override
	public void startPath(ProcessibleRootExecPath path) {
		currentVisit = path.getVisit();
	}

	@Override
	public void analyzeNode(ProcessibleExecPathNode node) {
		// We have nothing to do here.
	}

	@Override
	public void endPath() {
		// A null visit is skipped here because bookVisitMeasures throws on null.
		if (currentVisit != null) {
			bookVisitMeasures(currentVisit);
		}
	}

	/**
	 * @param umi the UMI to check
	 * @return true if the given UMI is a visit only attributed measure.
	 */
	public static boolean isVisitGroupingMeasure(UniqueMeasureIdentifierInterface umi) {
		String metricGroupId = umi.getMeasureReference().getMetricGroupKeyId();
		String metricKeyId = umi.getMeasureReference().getMetricKeyId();

		// Exactly ten keys are listed. "Conversion Goal", which bookVisitMeasures does handle, is
		// not among them and returns false.
		if ("Business Transaction Evaluation/Filter/Grouping Values".equals(metricGroupId)) {
			if ("Visits - User Experience".equals(metricKeyId)
				|| "Visits - User Experience Reason".equals(metricKeyId)
				|| "Visits - Geo Information".equals(metricKeyId)
				|| "Visits - Browser".equals(metricKeyId)
				|| "Visits - Operating System".equals(metricKeyId)
				|| "Visits - Operating System Type".equals(metricKeyId)
				|| "Visits - Connection Type".equals(metricKeyId)
				|| "Visits - IP Address".equals(metricKeyId)
				|| "Visits - Carrier".equals(metricKeyId)
				|| "Visits - App Version".equals(metricKeyId)) {

				return true;
			}
		}
		return false;
	}

	/**
	 * Books automatic visit measures with the visit as context.
	 * This includes user experience, the geo measures and the browser category.
	 *
	 * The measures are taken from the RTA config if the visit actions auto-subscription is enabled,
	 * otherwise all visit measures of the visit store are booked.
	 */
	public void bookVisitMeasures(VisitInterface visit) {
		if (visit == null) throw new NullPointerException(); // this should not happen
		Set<? extends UniqueMeasureIdentifierInterface> visitsUmis;

		// An enabled auto-subscription restricts booking to the UMIs configured in the RTA config;
		// otherwise every visit UMI known to the visit store is booked.
		if (MeasureAutoSubscription.isEnabledFor(visitActionsSubscription)) {
			// get the list of configured visit measures from RTA config if the auto-subscription is enabled.
			visitsUmis = rtaConfig.getVisitBTGroupingMeasures();
		} else {
			visitsUmis = visitStoreQueries.getAllVisitUmis();
		}

		// Each UMI matches at most one key branch below, and keys that match none are ignored.
		for (UniqueMeasureIdentifierInterface umi : visitsUmis) {

			String metricGroupId = umi.getMeasureReference().getMetricGroupKeyId();
			String metricKeyId = umi.getMeasureReference().getMetricKeyId();

			if (!"Business Transaction Evaluation/Filter/Grouping Values".equals(metricGroupId)) {
				continue;
			}

			if ("Visits - User Experience".equals(metricKeyId)) {
				EndUserVisitMeasure visitMeasure = (EndUserVisitMeasure) umi.getMeasure();
				Zone visitExperienceZone = visit.getExperienceZone();
				if (visitExperienceZone != null && visitMeasure != null) {
					Zone measureExperienceZone = visitMeasure.getExperienceZone();
					// A null or UNKNOWN zone on the measure accepts any visit zone. A measure set
					// to one specific zone books only visits in that same zone, and then books the
					// zone's ID string.
					if (measureExperienceZone != null && !Zone.UNKNOWN.equals(measureExperienceZone) && !measureExperienceZone.equals(visitExperienceZone)) {
						// the measure is restricted to a known zone other than the zone of the visit
						continue;
					}
					bookVisitValue(umi, visitExperienceZone.getIDString());

				}
			} else if ("Visits - User Experience Reason".equals(metricKeyId)) {
				EndUserVisitMeasure visitMeasure = (EndUserVisitMeasure) umi.getMeasure();
				VisitZoneReason visitExperienceZoneReason = visit.getExperienceZoneReason();
				if (visitExperienceZoneReason != null && visitMeasure != null) {
					VisitZoneReason measureExperienceZoneReason = visitMeasure.getExperienceZoneReason();
					// Same rule as for the zone, with UNKNOWN_UNKNOWN acting as the wildcard; the
					// booked value is the reason's display name, not an ID.
					if (measureExperienceZoneReason != null
							&& !VisitZoneReason.UNKNOWN_UNKNOWN.equals(measureExperienceZoneReason)
							&& !measureExperienceZoneReason.equals(visitExperienceZoneReason)) {
						// the measure is restricted to a known zone reason other than the zone reason of the visit
						continue;
					}
					bookVisitValue(umi, visitExperienceZoneReason.getDisplayName());
				}
			} else if ("Visits - Geo Information".equals(metricKeyId)) {
				EndUserVisitMeasure visitMeasure = (EndUserVisitMeasure) umi.getMeasure();
				if (visit.getLocation() != null && visitMeasure != null) {
					GeoDetailLevel geoDetailLevel = visitMeasure.getGeoDetailLevel();
					// The measure's geo detail level selects which part of the location becomes
					// the value; a null result books nothing.
					String dimensionValue = visit.getLocation().getValueForDetailLevel(geoDetailLevel.getDetailLevel(), geoDetailLevel);

					if (dimensionValue != null) {
						bookVisitValue(umi, dimensionValue);
					}
				}
			} else if ("Visits - Browser".equals(metricKeyId)) {
				EndUserVisitMeasure visitMeasure = (EndUserVisitMeasure) umi.getMeasure();
				if (visitMeasure != null) {
					WebrequestMeasure.UserAgentDetailLevel ualevel = visitMeasure.getUserAgentDetailLevel();
					// The meta info is cast to VisitMetaInfo to reach the user-agent detail
					// lookup, so meta info of any other type throws ClassCastException here.
					String dimensionValue = ((VisitMetaInfo) visit.getMetaInfo()).getDetail(ualevel);
					if (dimensionValue != null) {
						bookVisitValue(umi, dimensionValue);
					}
				}
			} else if ("Visits - Operating System".equals(metricKeyId)) {
				EndUserVisitMeasure visitMeasure = (EndUserVisitMeasure) umi.getMeasure();
				if (visitMeasure != null) {
					WebrequestMeasure.OperatingSystemDetailLevel ualevel = visitMeasure.getOperatingSystemDetailLevel();
					String dimensionValue = visit.getMetaInfo().getDetail(ualevel);
					if (dimensionValue != null) {
						bookVisitValue(umi, dimensionValue);
					}
				}
			} else if ("Visits - Operating System Type".equals(metricKeyId)) {
					// Books the channel enum's name without null checks on the meta info or the
					// channel.
					bookVisitValue(umi, visit.getMetaInfo().getChannel().name());
			} else if ("Visits - Connection Type".equals(metricKeyId)) {
				// Browser visits use the bandwidth's connection type and mobile-native visits use
				// the mobile meta info string; any other visit books nothing.
				if (visit.isBrowser()) {
					bookVisitValue(umi, visit.getBandwidth().getConnectionType().toString());
				} else if (visit.isMobileNative()) {
					bookVisitValue(umi, visit.getMobileVisitMetaInfo().getConnectionType());
				}
			} else if ("Visits - IP Address".equals(metricKeyId)) {
				// The IP address here and the carrier name below are passed on as returned, with
				// no null check.
				bookVisitValue(umi, visit.getClientIP());
			} else if ("Visits - Carrier".equals(metricKeyId)) {
				bookVisitValue(umi, visit.getCarrierName());
			} else if ("Conversion Goal".equals(metricKeyId)) {
				if (visit.isConverted()) {
					// One booking per measure that converted the visit. Each value is the string
					// form of a MeasureReference built from that measure's four key ids.
					for (StaticMeasureKey measure : (List<StaticMeasureKey>) (List) visit.getConvertedByMeasures()) {
						MeasureReference meRef = new MeasureReference(measure.getMeasureKeyId(), measure.getParentKeyId(), measure.getMetricKeyId(),
								measure.getMetricGroupKeyId());
						bookVisitValue(umi, meRef.toString());
					}
				}
			} else if ("Visits - App Version".equals(metricKeyId)) {
				EndUserVisitMeasure visitMeasure = (EndUserVisitMeasure) umi.getMeasureReference().getMeasure();
				// NONE books nothing. APP_VERSION applies to any visit, while APP_BUILD_VERSION
				// applies only to mobile-native visits.
				if (!AppVersionDetailLevel.AppVersionType.NONE.equals(visitMeasure.getAppVersionLevel().getSelectedAppType()) ) {
					if (AppVersionDetailLevel.AppVersionType.APP_VERSION.equals(visitMeasure.getAppVersionLevel().getSelectedAppType())) {
						String appVersion = visit.getMetaInfo().getApplicationVersion();

						// The visit's version is wrapped as a VersionMatcher pattern, and the
						// measure's configured matcher decides whether it is booked.
						VersionMatcher versionMatcher = new VersionMatcher();
						versionMatcher.setVersionPattern(appVersion);

						if (visitMeasure.getAppVersionLevel().getAppVersionMatcher().matches(versionMatcher)) {
							bookVisitValue(umi, appVersion);
						}
					} else if (visit.isMobileNative() && AppVersionDetailLevel.AppVersionType.APP_BUILD_VERSION.equals(visitMeasure.getAppVersionLevel().getSelectedAppType())) {
						String appBuildVersion = visit.getMobileVisitMetaInfo().getApplicationBuildVersion();

						VersionMatcher versionMatcher = new VersionMatcher();
						versionMatcher.setVersionPattern(appBuildVersion);

						if (visitMeasure.getAppVersionLevel().getAppBuildVersionMatcher().matches(versionMatcher)) {
							bookVisitValue(umi, appBuildVersion);
						}
					}
				}
			}
		}
	}

	/**
	 * Transform and book the given visit actions dimension value.
	 *
	 * @param umi the UMI to book the value for
	 * @param value the value to book
	 */
	protected void bookVisitValue(UniqueMeasureIdentifierInterface umi, String value) {
		// The measure is read through the UMI's measure reference and cast to EndUserVisitMeasure.
		// Its matcher and evaluation go to transformAndBook together with the handler and the
		// owner.
		EndUserVisitMeasure visitMeasure = (EndUserVisitMeasure) umi.getMeasureReference().getMeasure();
		RealtimeAbstractAnalyzer.transformAndBook(value, umi, visitMeasure.getMeasureMatcher(), visitMeasure.getMeasureEvaluation(), measurementHandler, owner);
	}

	/**
	 * Book the "Visit Counts" measure for a particular aggregation path.
	 * @param umi the uniquemeasureidentifier containing the "Visit Counts" measure
	 * @param txPath the transaction path to book on
	 */
	public void bookVisitCount(UniqueMeasureIdentifierInterface umi, String txPath) {
		// Books at depth 0 and is not added to bookedMeasures. Because the time is NaN,
		// bookMeasureWithGroups books the value 1.0 itself, with txPath as the text grouping
		// value.
		bookMeasureAtRoot(umi, 1.0d, Double.NaN, txPath, false);
	}

	@Override
	public Collection<? extends MeasureReferenceInterface<?>> getDefaultMeasures(NodeInfoInterface nodeInfo, boolean withTraces, MetricGroupReferenceInterface metricGroupReference) {
		// No defaults are offered, because visit measures come from the RTA config or the visit
		// store instead.
		return Collections.emptySet();
	}

}
