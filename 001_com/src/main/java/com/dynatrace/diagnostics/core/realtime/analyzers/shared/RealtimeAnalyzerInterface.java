package com.dynatrace.diagnostics.core.realtime.analyzers.shared;

import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * An analyzer over one or more metric groups. It holds measure subscriptions, collects path
 * measurements and can mute measures around renames.
 */
public interface RealtimeAnalyzerInterface {

	public MetricGroupReferenceInterface getSupportedMetrics();

	/**
	 * Subscribes to a measure. If already subscribed and previously unsubscribed it will be reactivated.
	 *
	 * @param measureReferenceInterface
	 * @param dynamicMeasure
	 * @return the affected Uniquemeasureidentifier
	 */
	public UniqueMeasureIdentifierInterface subscribeMeasure(MeasureReferenceInterface<?> measureReferenceInterface, boolean dynamicMeasure);

	/**
	 * After this call, a later subscribeMeasure for the same measure reactivates it instead of
	 * creating a new one.
	 */
	public void unsubscribeMeasure(MeasureReferenceInterface<?> measureReferenceInterface);

	public void unsubscribeMeasures(boolean removeDynamic);

	public String getAnalyzerId();

	/**
	 * Removes dynamic measures that are out of date compared with the given identifier.
	 */
	public void unsubscribeOutdatedDynamicMeasures(UniqueMeasureIdentifierInterface validUniqueMeasureIdentifier);
	
	/**
	 * Tells cyclic analyzers apart from those driven by paths or events.
	 */
	public boolean isAbstractCyclicAnalyzer();

	/**
	 * Renames all subscribed dynamic measure names referencing the given old
	 * instance name to the given new instance name and to the given new dynamic
	 * prefix.
	 *
	 * @param oldInstanceName
	 * @param measureReferenceInterface
	 * @param newInstanceName
	 * @param newDynamicPrefix
	 *            dynamic prefix which shall be applied
	 */
	public void renameDynamicMeasureForMeasure(String oldInstanceName, MeasureReferenceInterface<?> measureReferenceInterface, String newInstanceName, String newDynamicPrefix);

	/**
	 * Mutes the signaling to the incident engine for all measures which have
	 * the same {@link UniqueMeasureIdentifier.equalsIgnoreNumbers} as the given
	 * measure. If a measure is unsubscribed meanwhile, the muting will still be
	 * associated to the measure.
	 *
	 * @param measureReferenceInterface
	 */
	public void muteMeasureBeforeRename(MeasureReferenceInterface<?> measureReferenceInterface);

	/**
	 * All measures from the given measure which are muted, are unmuted. The
	 * measure does not necassarily need to exist, it is found by means of the
	 * getInstanceName method of MeasureReferenceInterface
	 *
	 * @param measureReferenceInterface
	 */
	public void unmuteMeasureAfterRename(MeasureReferenceInterface<?> measureReferenceInterface);
	
	/**
	 * @return true in case of a class analyzing more than one metric group
	 */
	public boolean isMultiMetricGroupAnalyzer();
	
	/**
	 * 
	 * @return the metric groups supported by this analyzer
	 */
	public List<MetricGroupReferenceInterface> getSupportedMetricGroups();
	
	/**
	 * Get the relevant measures for the given node info. NULL in case of any exception.
	 * 
	 * @param nodeInfoInterface
	 * @return
	 */
	public Collection<MeasureReferenceInterface<?>> getDefaultMeasuresForNodeInfo(NodeInfoInterface nodeInfoInterface, boolean shouldLogException);
	
	/**
	 * @param nodeInfoInterface
	 * @return True if at least one metric group supporting the given node info.
	 */
	public boolean canAnalyzeNodeInfo(NodeInfoInterface nodeInfoInterface);

	/**
	 * Processes the collected path measurements for the given end time.
	 */
	public void processPathMeasurements(long endTime);
	
	/**
	 * Pairs with processPathMeasurements and getPathMeasurements: the map returned by
	 * getPathMeasurements holds what has been collected until this call.
	 */
	public void clearPathMeasurements();

	/**
	 * As its name says, this is meant for tests.
	 */
	public Collection<UniqueMeasureIdentifierInterface> getUmisForTest();
	
	public Map<UniqueMeasureIdentifierInterface, StatCounter> getPathMeasurements();
	
	public void handleUpdatedMeasureReferences(Map<MeasureReferenceInterface<?>, MeasureReferenceInterface<?>> updatedMeasureReferences);
	
}
