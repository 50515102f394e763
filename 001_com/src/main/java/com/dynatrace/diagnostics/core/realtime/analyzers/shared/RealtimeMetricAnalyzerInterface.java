package com.dynatrace.diagnostics.core.realtime.analyzers.shared;

import com.dynatrace.diagnostics.core.realtime.analyzers.AbstractMultiGroupAnalyzer;
import com.dynatrace.diagnostics.core.timeseries.MeasureTimeOutListener;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This interface defines the methods which are needed by the measurecenter for realtime analysis functionality.
 */
public interface RealtimeMetricAnalyzerInterface extends MetricGroupReferenceResolver, MeasureTimeOutListener {

	/**
	 * Analysis mode bits, combined with OR: AGGREGATOR 1, INCIDENTS 2, TRANSACTION_SPLITTING 4,
	 * RTA_MAPPING 8, INCIDENT_PUREPATH_DRILLDOWN 16, EXPORT 32. Each constant is a separate bit,
	 * so new ones need an unused shift.
	 */
	public static final int AGGREGATOR = 1;

	@Deprecated
	public static final int INCIDENTS = 1 << 1; // further usages shall use INCIDENT_PUREPATH_DRILLDOWN
	public static final int TRANSACTION_SPLITTING = 1 << 2;
	public static final int RTA_MAPPING = 1 << 3;
	/**
	 * 1 | 2 | 4 | 8 = 15. This excludes INCIDENT_PUREPATH_DRILLDOWN and EXPORT, so callers that
	 * want those must add them explicitly.
	 */
	public static final int ALL = AGGREGATOR | INCIDENTS | TRANSACTION_SPLITTING | RTA_MAPPING;
	/**
	 * 16 is neither in ALL nor in ALL_WITH_EXPORT.
	 */
	public static final int INCIDENT_PUREPATH_DRILLDOWN = 1 << 4; // special analysis mode for incident drill down to purepaths
	public static final int EXPORT = 1 << 5;
	/**
	 * 15 | 32 = 47, which is still without the drilldown bit.
	 */
	public static final int ALL_WITH_EXPORT = ALL | EXPORT;

	/**
	 * The whole collection is subscribed in one call. forDrilldown is passed along with it.
	 */
	public void subscribeMeasures(Collection<MeasureReferenceInterface<?>> measureReferences, boolean forDrilldown);

	/**
	 * The counterpart of subscribeMeasures for a whole collection of references.
	 */
	public void unsubscribeMeasures(Collection<MeasureReferenceInterface<?>> measureReferences);

	public void clear();

	public Collection<MetricGroupReferenceInterface> getSupportedMetrics();

	/**
	 * Sets the current applicationConfig of an application.
	 *
	 * This method can be used to inform the analyzer about the currently
	 * existing measures and analyzers.
	 *
	 * @param applicationConfig current applicationConfig
	 */
	public void setApplicationProfileData(ApplicationConfig applicationConfig, Iterable<AgentGroupReference> agentGroups);

	/**
	 * Takes a single identifier even though the parameter name is plural.
	 */
	public void unsubscribeOutdatedDynamicMeasures(UniqueMeasureIdentifierInterface validUniqueMeasureIdentifiers);

	/**
	 * Renames all subscribed dynamic measure names referencing the given old
	 * instance name to the given new instance name and to the given dynamic
	 * prefix.
	 *
	 * @param oldInstanceName
	 * @param measureReference
	 * @param newInstanceName
	 * @param newDynamicPrefix
	 *            dynamic prefix which shall be applied
	 */
	public void renameDynamicMeasuresForMeasure(String oldInstanceName, MeasureReferenceInterface<?> measureReference, String newInstanceName, String newDynamicPrefix);

	/**
	 * Mutes the signaling to the incident engine for all measures which have
	 * the same {@link UniqueMeasureIdentifier.equalsIgnoreNumbers} as the given
	 * measure. If a measure is unsubscribed meanwhile, the muting will still be
	 * associated to the measure.
	 *
	 * @param measureReference
	 */
	public void muteMeasureBeforeRename(MeasureReferenceInterface<?> measureReference);

	/**
	 * All measures from the given measure which are muted, are unmuted. The
	 * measure does not necassarily need to exist, it is found by means of the
	 * getInstanceName method of MeasureReferenceInterface
	 *
	 * @param measureReference
	 */
	public void unmuteMeasureAfterRename(MeasureReferenceInterface<?> measureReference);

	/**
	 * @return the plugin aware metric event analyzers
	 */
	public List<AbstractMultiGroupAnalyzer<?, ?>> getPluginAwareMetricEventAnalyzers();

	/**
	 * Deletes all analyzers whose classes are not in the given list
	 *
	 * @param subscribedAnalyzerClasses
	 */
	public void keepSubscribedAnalyzersByClasses(List<Class<?>> subscribedAnalyzerClasses);

	/**
	 * Deletes all analyzers whose ids are not in the given list
	 *
	 * @param analyzerIdsToKeep
	 */
	public void keepSubscribedAnalyzersByAnalyzerIds(Set<String> analyzerIdsToKeep);

	/**
	 * Do not use this method outside of tests!
	 * @return a List of RealtimeAnalyzerInterfaces
	 */
	public List<RealtimeAnalyzerInterface> getAvailableAnalyzers();

	/**
	 * Receives a map from one measure reference to another, and is also declared on
	 * RealtimeAnalyzerInterface.
	 */
	public void handleUpdatedMeasureReferences(Map<MeasureReferenceInterface<?>, MeasureReferenceInterface<?>> updatedMeasureReferences);
}
