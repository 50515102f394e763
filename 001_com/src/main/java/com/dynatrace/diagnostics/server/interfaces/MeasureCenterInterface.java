package com.dynatrace.diagnostics.server.interfaces;

import com.dynatrace.diagnostics.core.aggregators.AggregatorManager;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureSubscriberInterface;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureVolumeRecordProvider;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureConfigCenter;
import com.dynatrace.diagnostics.server.shared.availability.AvailabilityCenterInterface;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

import java.util.List;

/**
 * Registry of subscribed measures that combines subscription callbacks with the measure lookups of
 * MeasureProvider.
 */
public interface MeasureCenterInterface extends MeasureSubscriberInterface, MeasureProvider {

	/**
	 * Subscribes by system profile and measure reference; 309 and 311 are the matching removals by
	 * identifier or by profile and reference.
	 */
	void subscribeMeasure(String aSystemProfile, MeasureReferenceInterface<?> aMeasureReference);

	void unsubscribeMeasure(UniqueMeasureIdentifierInterface uniqueMeasureIdentifier);

	void unsubscribeMeasure(String aSystemProfile, MeasureReferenceInterface<?> aMeasureReference);

	/**
	 * A custom parameter dynamic measurement's combining-function might return the same value as the measurement's own combination-function. If this
	 * is the case, the measurement will not have any real benefit, as the final aggregated value is identical to the original. If a
	 * ConfiguredMeasurement is reconfigured to have redundant dynamic measures, they should be removed. So before measuresubscriptions are updated
	 * while merging ConfiguredMeasurementRecords, any redundancies must be removed with this method.
	 * 
	 */
	void unsubscribeMeasures(List<UniqueMeasureIdentifierInterface> potentiallyRedundantDynamicMeasures);

	/**
	 * Clears the content held for one system profile, identified by name.
	 */
	void clear(String systemProfileName);

	void dumpToLog();

	void shutdown();

	/**
	 * Registered listeners receive MeasureCenterListener callbacks; remove them through
	 * removeMeasureCenterListener.
	 */
	void addMeasureCenterListener(MeasureCenterListener listener);

	void removeMeasureCenterListener(MeasureCenterListener listener);

	List<UniqueMeasureIdentifierInterface> getDynamicMeasures();

	/** determines if the given measure is subscribed, even if the rule is inactive */
	boolean isMeasureSubscribed(UniqueMeasureIdentifierInterface umi);

	/**
	 * Returns an identifier, not a boolean. It takes no business transaction group, so prefer the
	 * two-argument overload below.
	 */
	@Deprecated
	UniqueMeasureIdentifierInterface isDynamicMeasureSubscribed(UniqueMeasureIdentifierInterface aModel);

	/**
	 * Checks and returns if the given measure is subscribed. It requires to be a dynamic measure and it requires to match the
	 * BusinessTransactionGroup, otherwise the value of the measure will not be correct.
	 */
	UniqueMeasureIdentifierInterface isDynamicMeasureSubscribed(UniqueMeasureIdentifierInterface measure,
			UniqueMeasureIdentifierInterface btGroup);

	/**
	 * Checks if the DynamicBt Measure and limit requirements are matched. If observable BusinessTransactions are limited, a new subscriptions may be
	 * prohibited if no grouping applies.
	 */
	Boolean isDynamicBtMeasureSubscribedAndSubscriptionAllowed(UniqueMeasureIdentifierInterface measure,
			UniqueMeasureIdentifierInterface btGroup, Integer maxDynamicMeasuresPerConfiguredMeasure, boolean isObservingBtLimited);

	/**
	 * Checks, if the MeasureCenter is currently grouping the available BusinessTransactions to a limit or not. If no grouping applies, it is not
	 * allowed to subscribe a BT-Measure, if the limit is exceeded.
	 */
	boolean isObserverBtSplittingLimits();

	/** determines if the given configuration-dynamic measure is subscribed */
	boolean isDynamicConfigMeasureSubscribed(UniqueMeasureIdentifierInterface aModel);

	List<UniqueMeasureIdentifierInterface> getDynamicMeasuresForSystemId(String aSystemId);

	List<UniqueMeasureIdentifierInterface> getMeasuresForSystemId(String systemId);

	/**
	 * readableOnly narrows the result for the given profile and metric group.
	 */
	List<UniqueMeasureIdentifierInterface> getMeasuresForMetricGroup(String systemProfile, String metricGroup, boolean readableOnly);

	/**
	 * Returns the subscribed measure that corresponds to the given measure identifier.
	 */
	UniqueMeasureIdentifierInterface getSubscribedMeasure(UniqueMeasureIdentifierInterface umi);

	/**
	 * The count is a long.
	 */
	long getSize();

	/**
	 * Maps a dynamic measure identifier to its concrete counterpart.
	 */
	UniqueMeasureIdentifierInterface convertDynamicToConreteMeasure(UniqueMeasureIdentifierInterface dmi);

	/**
	 * Renames measure in measureCenter and SMEMAggregatorGroups containing this measure.
	 */
	void doRename(UniqueMeasureIdentifierInterface oldMeasure, String oldMeasurementPath, String newPath,
			AggregatorManager aggregators);

	/**
	 * Traverse the chain of MeasureReferences to the root MeasureReference, then return the UmiId of the MeasureReference's parameter
	 * 
	 */
	UniqueMeasureIdentifierInterface getParentMeasure(UniqueMeasureIdentifierInterface dynamicMeasureToSubscribe);

	/**
	 * Collaborators are injected through setters 387 to 391 rather than through a constructor.
	 */
	void setMeasureVolumeRecordProvider(MeasureVolumeRecordProvider measureVolumeRecordProvider);

	void setAvailabilityCenter(AvailabilityCenterInterface availabilityCenter);

	void setInfrastructureConfigCenter(InfrastructureConfigCenter infrastructureConfigCenter);

	/**
	 * Returns the subscribed measure for umi, subscribing it when it is not yet subscribed.
	 */
	UniqueMeasureIdentifierInterface getOrSubscribeMeasure(UniqueMeasureIdentifierInterface umi);

}
