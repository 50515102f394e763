/*
 * Keeps the measure references that realtime analyzers work on in step with the subscription that
 * arrives from locks. syncSubscription compares each new subscription with the one kept from the
 * call before it. It sorts references into added, removed and updated field sets, passes those
 * sets to every attached analyzer, removes identifiers from the baselines center and notifies the
 * subscription listeners. Those sets are fields that each sync, and
 * finalizeRenameInSubscriptionManager, clears and refills, and the methods that touch them are
 * synchronized on the instance. Renames go through separate calls that mute analyzer state, rename
 * dynamic measures, unmute, and finally rename the stored reference and report it. Host and
 * database performance measures take a separate path through syncMeasureGroup, which subscribes
 * and unsubscribes them in a measure center and caches the ones with an active threshold in
 * volatile lists.
 */
package com.dynatrace.diagnostics.core.datacenter;

import com.dynatrace.diagnostics.core.aggregators.BaselinesCenterInterface;
import com.dynatrace.diagnostics.core.ci.CIFacadeInterface;
import com.dynatrace.diagnostics.core.common.Clearable;
import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionReaderInterface;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.CIFacadeAware;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.RealtimeMetricAnalyzerInterface;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.TransactionMeasure;
import com.dynatrace.diagnostics.core.threshold.ThresholdCenterInterface;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.server.interfaces.MeasureCenterInterface;
import com.dynatrace.diagnostics.server.shared.util.TransactionConfigurationUtils;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.ProcessibleMeasureSubscription;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.core.common.SystemIdAware;
import com.google.common.collect.LinkedHashMultimap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Creates and manages measure subscriptions for realtime analysis. To verify
 * the stored subscription, pass a list of measures that should be
 * synchronized.
 *
 */
public class RealtimeSubscriptionManager implements
		SubscriptionManagerInterface {
	/**
	 * The place to be cleared
	 */
	private final Clearable clearable;
	/**
	 * Baselines center from which removed measures are dropped
	 */
	private final BaselinesCenterInterface baselinesCenter;
	/**
	 * Listeners for subscription change events
	 */
	private Collection<SubscriptionChangedListener> listeners = new HashSet<SubscriptionChangedListener>();
	/**
	 * Measures removed from the subscription
	 */
	private Set<MeasureReferenceInterface<?>> removedMeasures = new HashSet<MeasureReferenceInterface<?>>();
	/**
	 * New measures added
	 */
	private Set<MeasureReferenceInterface<?>> addedMeasures = new HashSet<MeasureReferenceInterface<?>>();
	/**
	 * The current subscription
	 */
	private Collection<MeasureReferenceInterface<?>> subscription = new ArrayList<MeasureReferenceInterface<?>>();
	/**
	 * A copy of the subscription
	 */
	private Collection<MeasureReferenceInterface<?>> previousSubscription = new ArrayList<MeasureReferenceInterface<?>>();
	/**
	 * Keep track of references which objects have been updated by
	 * syncSubscription
	 */
	private Map<MeasureReferenceInterface<?>, MeasureReferenceInterface<?>> updatedReferences = new HashMap<MeasureReferenceInterface<?>, MeasureReferenceInterface<?>>();
	
	/**
	 * Identifiers of measures to be removed from the baselines center
	 */
	private Set<UniqueMeasureIdentifierInterface> identifiersToRemove = new HashSet<UniqueMeasureIdentifierInterface>();

	/**
	 * Used to provide system id in unique measure identifiers
	 */
	private final SystemIdAware systemIdProvider;

	/**
	 * Used to register HOST and DB measure with threshold
	 */
	private ThresholdCenterInterface thresholdCenter;

	/**
	 * All attached realtime analyzers
	 */
	private List<RealtimeMetricAnalyzerInterface> analyzers = new ArrayList<RealtimeMetricAnalyzerInterface>();
	/**
	 * Logger
	 */
	protected Logger log = Logger.getLogger(getClass().getName());
	/**
	 * Cached HOST measures with active threshold
	 */
	private volatile List<UniqueMeasureIdentifierInterface> cachedHostMeasures;
	/**
	 * Cached DB performance measures with active threshold
	 */
	private volatile List<UniqueMeasureIdentifierInterface> cachedDbPerformanceMeasures;
	/**
	 * CI facade
	 */
	private volatile CIFacadeInterface ciFacade;

	/**
	 * Creates a new RealtimeSubscriptionManager
	 * 
	 * @param clearable
	 *            entity to be cleared when the subscription is cleared
	 * @param rmai
	 *            the default RealtimeMetricAnalyzerInterface
	 */
	public RealtimeSubscriptionManager(Clearable clearable,
			RealtimeMetricAnalyzerInterface rmai, BaselinesCenterInterface baselinesCenter, SystemIdAware systemIdProvider) {
		this.clearable = clearable;
		this.baselinesCenter = baselinesCenter;
		this.systemIdProvider = systemIdProvider;
		// A null default analyzer is skipped, so the manager can start with no analyzers and get
		// them later through attachRealtimeMetricAnalyzer.
		if (rmai != null) {
			analyzers.add(rmai);
		}
	}
	
	/**
	 * If no threshold center is set, syncMeasureGroup sends no threshold notifications, and its
	 * assertions fail when assertions are enabled.
	 */
	@Override
	public void setThresholdCenter(ThresholdCenterInterface thresholdCenter) {
		this.thresholdCenter = thresholdCenter;
	}
	
	/**
	 * Returns the list stored by the last syncHostMeasureSubscription, or null before the first
	 * such call; each sync assigns a new list instead of changing the cached one.
	 */
	@Override
	public List<UniqueMeasureIdentifierInterface> getCachedHostMeasuresWithThreshold() {
		return cachedHostMeasures;
	}
	
	/**
	 * Returns the merged Oracle, SQL Server and MySQL list from the last
	 * syncDbPerformanceMeasureSubscription, or null before the first call.
	 */
	@Override
	public List<UniqueMeasureIdentifierInterface> getCachedDbPerfMeasuresWithThreshold() {
		return cachedDbPerformanceMeasures;
	}

	/**
	 * Diffs subscriptionFromLocks against previousSubscription. Invalid references on either side
	 * are removed, runtime ids seen for the first time are added, and a previous reference whose
	 * measure changed is mapped to its new counterpart as updated. With initialSync the analyzers
	 * get the whole new subscription rather than only the additions.
	 */
	@Override
	public synchronized void syncSubscription(
			PurePathSessionReaderInterface ppsri,
			ProcessibleMeasureSubscription subscriptionFromLocks,
			boolean initialSync) {
		if (log.isLoggable(Level.INFO)) {
			log.fine("sync subscription");
		}

		// These sets are handed to analyzers and listeners as they are, so they must start empty
		// for every sync; the next sync or rename clears the same instances again.
		addedMeasures.clear();
		removedMeasures.clear();
		updatedReferences.clear();
		identifiersToRemove.clear();

		// Gives an empty string when no provider or no id is available, so every
		// UniqueMeasureIdentifier built here gets a non-null system id.
		String systemId = getSystemIdOrEmpty();

		// Groups the still-valid previous references by runtime id. A multimap is used because
		// several references can share one runtime id, and its linked form keeps
		// previous-subscription order for the inner loop below.
		LinkedHashMultimap<Object, MeasureReferenceInterface<?>> measureObjectReferences = LinkedHashMultimap
				.create(previousSubscription.size(), 1);
		// An invalid previous reference is removed right away, and its identifier is queued for
		// removal from the baselines center.
		for (MeasureReferenceInterface<?> measureReferenceInterface : previousSubscription) {
			if (!measureReferenceInterface.isValid()) {
				removedMeasures.add(measureReferenceInterface);
				identifiersToRemove.add(
						new UniqueMeasureIdentifier(systemId, measureReferenceInterface));
			} else {
				measureObjectReferences.put(
						measureReferenceInterface.getRuntimeId(),
						measureReferenceInterface);
			}
		}

		List<MeasureReferenceInterface<?>> markedForRemoval = new LinkedList<MeasureReferenceInterface<?>>();
		for (MeasureReferenceInterface<?> reference : subscriptionFromLocks) {
			if (!reference.isValid()) {
				removedMeasures.add(reference);
				identifiersToRemove.add(new UniqueMeasureIdentifier(systemId, reference));
			} else {
				Collection<MeasureReferenceInterface<?>> fromObjectReference = measureObjectReferences
						.get(reference.getRuntimeId());
				// No previous reference has this runtime id, so the incoming reference is new.
				if (fromObjectReference.isEmpty()) {
					addedMeasures.add(reference);
				} else {
					// Goes through the previous references that share the runtime id until one
					// decides the outcome; any whose data object is null is passed over.
					MEASURE_REFERENCE_LOOP: for (MeasureReferenceInterface<?> existentReference : fromObjectReference) {
						Measure existentMeasure = (Measure) existentReference
								.getDataObjectReadOnly();
						if (existentMeasure == null) {
							continue;
						}
						Measure otherMeasure = (Measure) reference
								.getDataObjectReadOnly();
						// An equal reference with equal measure properties is unchanged. It is
						// only marked here and taken out of the multimap after the loop, because
						// removing it from the view being iterated would break the iteration.
						// Example: previous A with props x and incoming A with props x leads to a
						// mark; with props y it leads to an A-to-A update.
						if (reference.equals(existentReference) && otherMeasure != null
								&& otherMeasure.equalsProps(existentMeasure)) {
							markedForRemoval.add(existentReference);
							continue;
						} else if (reference.isValid()) {
							updatedReferences.put(existentReference, reference);
						} else {
							removedMeasures.add(existentReference);
						}
						identifiersToRemove.add(new UniqueMeasureIdentifier(systemId, existentReference));
						break MEASURE_REFERENCE_LOOP;
					}
				}
			}
		}
		// After this step the multimap holds only previous references that were not found
		// unchanged.
		for (MeasureReferenceInterface<?> m : markedForRemoval) {
			measureObjectReferences.remove(m.getRuntimeId(), m);
		}
		// values() is a live view of the multimap, so the two passes below see the state left
		// after the removals above.
		Collection<MeasureReferenceInterface<?>> putReferences = measureObjectReferences
				.values();
		// Any previous reference still in the multimap that the new subscription does not contain
		// is reported as removed, whether or not it was also mapped as updated.
		for (MeasureReferenceInterface<?> mri : putReferences) {
			if (!subscriptionFromLocks.contains(mri)) {
				removedMeasures.add(mri);
			}
		}
		// Any valid incoming reference with no equal among the remaining previous references is
		// added. For example, an incoming reference that equals a previous one but has changed
		// properties finds that previous reference still here, so it is not added and reaches
		// analyzers through updatedReferences instead.
		for (MeasureReferenceInterface<?> mri : subscriptionFromLocks) {
			if (!mri.isValid()) {
				continue;
			}
			if (!putReferences.contains(mri)) {
				addedMeasures.add(mri);
			}
		}

		// Each analyzer gets the updates first, then the removals, then the subscription: the
		// whole new subscription on an initial sync, otherwise only the additions.
		for (RealtimeMetricAnalyzerInterface rmai : analyzers) {
			rmai.handleUpdatedMeasureReferences(updatedReferences);
			rmai.unsubscribeMeasures(removedMeasures);
			if (initialSync) {
				rmai.subscribeMeasures(subscriptionFromLocks, true);
				if (log.isLoggable(Level.FINE)) {
					log.fine("  init rta: [" + rmai.toString() + "] rem: "
							+ removedMeasures.size() + ", subscr: "
							+ subscriptionFromLocks.size());
				}
			} else {
				rmai.subscribeMeasures(addedMeasures, true);
				if (log.isLoggable(Level.FINE)) {
					log.fine("  sync rta: [" + rmai.toString() + "] rem: "
							+ removedMeasures.size() + ", subscr: "
							+ addedMeasures.size());
				}

			}

		}
		// Every incoming measure with baseline calculation turned off also has its identifier
		// removed. Without a baselines center this whole step is skipped, including the
		// identifiers gathered above.
		if (baselinesCenter != null) {
			for (MeasureReferenceInterface<?> mri : subscriptionFromLocks) {
				if (!mri.isCalculateBaselines()) {
					identifiersToRemove.add(new UniqueMeasureIdentifier(systemId, mri));
				}
			}
			baselinesCenter.removeUmis(identifiersToRemove);
		}
		// Listeners receive the live field sets, which the next sync or rename clears; null
		// entries are logged and skipped.
		for (SubscriptionChangedListener scl : listeners) {
			if (scl == null) {
				log.log(Level.WARNING,
						"SubscriptionChangedListener was null and omitted.");
				continue;
			}

			scl.subscriptionChanged(ppsri, subscriptionFromLocks,
					addedMeasures, removedMeasures, updatedReferences.values());
		}
		// subscription is cleared and refilled in place, so the collection returned by
		// getSubscription stays the same object; the clone stored here is what the next call diffs
		// against.
		subscription.clear();
		subscription.addAll(subscriptionFromLocks);
		previousSubscription = subscriptionFromLocks.clone();
	}

	/**
	 * Provides system ID if possible, otherwise returns empty string
	 * @return System ID
	 */
	private String getSystemIdOrEmpty() {
		String systemId = null;
		if (systemIdProvider != null) {
			systemId = systemIdProvider.getSystemId();
		}
		// A provider that returns null is treated the same as a missing provider.
		if (systemId == null) {
			systemId = "";
		}
		return systemId;
	}

	/**
	 * Listeners are kept in a set, so adding one that is already registered returns false; a null
	 * listener can be added and is then skipped with a warning on every notification.
	 */
	@Override
	public boolean addSubscriptionListener(SubscriptionChangedListener listener) {
		return listeners.add(listener);
	}

	/**
	 * Returns the internal collection itself, which syncSubscription clears and refills.
	 */
	@Override
	public synchronized Collection<MeasureReferenceInterface<?>> getSubscription() {
		return subscription;
	}

	@Override
	public boolean removeSubscriptionListener(
			SubscriptionChangedListener listener) {
		return listeners.remove(listener);
	}

	/**
	 * Scans the current subscription in order by getId and returns the first match, or null if
	 * none matches.
	 */
	public MeasureReferenceInterface<?> getMeasureFromId(String id) {
		for (MeasureReferenceInterface<?> measureReferenceInterface : subscription) {
			if (measureReferenceInterface.getId().equals(id)) {
				return measureReferenceInterface;
			}
		}
		return null;
	}

	/**
	 * Clears the clearable with the optional context. Each analyzer then clears its state and
	 * unsubscribes the current subscription; with resubscribeMeasures it subscribes the same
	 * measures again, so it starts fresh on an unchanged subscription.
	 */
	@Override
	public synchronized void clear(String optionalContext, boolean resubscribeMeasures){
		clearable.clear(optionalContext);
		for (RealtimeMetricAnalyzerInterface rmai : analyzers) {
			rmai.clear();
			rmai.unsubscribeMeasures(subscription);
			if (resubscribeMeasures) {
				rmai.subscribeMeasures(subscription, true);
			}
		}
	}

	/**
	 * Every analyzer mutes the measure before it is renamed; finalizeRenameInAnalyzers later
	 * unmutes the target reference.
	 */
	@Override
	public synchronized void prepareRenameInAnalyzers(
			MeasureReferenceInterface<?> mri) {
		for (RealtimeMetricAnalyzerInterface rmai : analyzers) {
			rmai.muteMeasureBeforeRename(mri);
		}
	}

	@Override
	public synchronized void finalizeRenameInAnalyzers(
			MeasureReferenceInterface<?> targetRef) {
		for (RealtimeMetricAnalyzerInterface rmai : analyzers) {
			rmai.unmuteMeasureAfterRename(targetRef);
		}
	}

	/**
	 * Passes the old id, the target reference, the new id and the old key to each analyzer so it
	 * can rename the dynamic measures derived from that measure.
	 */
	@Override
	public synchronized void renameInAnalyzers(String oldId,
			MeasureReferenceInterface<?> targetRef, String newId,
			String oldKey) {
		for (RealtimeMetricAnalyzerInterface rmai : analyzers) {
			rmai.renameDynamicMeasuresForMeasure(oldId, targetRef, newId,
					oldKey);
		}

	}

	/**
	 * Looks in previousSubscription for the stored instance equal to newRef and renames that
	 * instance in place. It then reports the instance to listeners as added and as updated, mapped
	 * to itself, with oldRef as removed. If no equal instance is stored, nothing changes and no
	 * listener is called.
	 */
	@Override
	public synchronized void finalizeRenameInSubscriptionManager(
			PurePathSessionReaderInterface ppsri, String newKeyRequest,
			MeasureReferenceInterface<?> oldRef,
			MeasureReferenceInterface<?> newRef,
			String newTransactionName, String oldKeyRequest) {
		MeasureReferenceInterface<?> referenceInstance = null;
		for (MeasureReferenceInterface<?> measureReferenceInterface : previousSubscription) {
			if (measureReferenceInterface.equals(newRef)) {
				referenceInstance = measureReferenceInterface;
				break;
			}
		}
		if (referenceInstance != null) {
			applyRename(newKeyRequest, newTransactionName, oldKeyRequest, referenceInstance);
			// the original data source for these changes has been
			// applied earlier, so the updated references will be
			// only reported
			addedMeasures.clear();
			removedMeasures.clear();
			updatedReferences.clear();
			addedMeasures.add(referenceInstance);
			removedMeasures.add(oldRef);
			updatedReferences.put(referenceInstance, referenceInstance);
			for (SubscriptionChangedListener scl : listeners) {
				if (scl == null) {
					log.log(Level.WARNING,
							"SubscriptionChangedListener was null and omitted.");
					continue;
				}

				// The renamed instance is also passed as the whole subscription, so for this event
				// listeners see a subscription made of that one reference.
				scl.subscriptionChanged(ppsri, updatedReferences.values(),
						addedMeasures, removedMeasures,
						updatedReferences.values());
			}
		}
	}

	/**
	 * For a transaction measure that has a new transaction name and a loaded measure, only the
	 * starter part of the key id is swapped from oldKeyRequest to newKeyRequest; any other
	 * reference takes newKeyRequest as its key id. The parent key id becomes newKeyRequest in both
	 * cases.
	 */
	private void applyRename(String newKeyRequest, String newTransactionName,
			String oldKeyRequest, MeasureReferenceInterface<?> referenceInstance) {
		boolean isTransaction = newTransactionName != null
				&& referenceInstance.getMeasureType() == MeasureType.TransactionMeasure && referenceInstance.getMeasure() != null;
		referenceInstance.setKeyId(isTransaction ? TransactionConfigurationUtils.replaceStarter(
				referenceInstance.getKeyId(), oldKeyRequest, newKeyRequest)
				: newKeyRequest);
		referenceInstance.setParentKeyId(newKeyRequest);
		// The transaction name is set on the object from getNewDataObjectForModification, which is
		// then committed back to the reference.
		if (isTransaction) {
			TransactionMeasure transactionMeasure = (TransactionMeasure) referenceInstance
					.getNewDataObjectForModification();
			transactionMeasure.setTransactionName(newTransactionName);
			referenceInstance.commitNewDataObjectUntyped(transactionMeasure);
		}
	}

	/**
	 * Null analyzers and analyzers already attached are ignored. The new analyzer is subscribed to
	 * nothing here. A CI facade that has already arrived is handed over at once, since
	 * ciFacadeAvailable only reaches analyzers attached before it ran.
	 */
	@Override
	public synchronized void attachRealtimeMetricAnalyzer(
			RealtimeMetricAnalyzerInterface rmai) {
		if (rmai != null) {
			if (!analyzers.contains(rmai)) {
				analyzers.add(rmai);
				if (this.ciFacade != null) {
					notifyCIFacade(ciFacade, rmai);
				}
			}
		}
	}

	/**
	 * Works like attachRealtimeMetricAnalyzer, but also subscribes the new analyzer to the current
	 * subscription and passes unsubscribePreviousMetrics through.
	 */
	@Override
	public synchronized void syncAndAttachRealtimeMetricAnalyzer(
			RealtimeMetricAnalyzerInterface rmai,
			boolean unsubscribePreviousMetrics) {
		if (rmai != null) {
			if (!analyzers.contains(rmai)) {
				analyzers.add(rmai);
				rmai.subscribeMeasures(subscription, unsubscribePreviousMetrics);
				if (this.ciFacade != null) {
					notifyCIFacade(ciFacade, rmai);
				}
			}
		}
	}

	/**
	 * Removes the analyzer without unsubscribing its measures.
	 */
	@Override
	public synchronized void detachRealtimeMetricAnalyzer(
			RealtimeMetricAnalyzerInterface rmai) {
		if (rmai != null) {
			analyzers.remove(rmai);
		}

	}

	/**
	 * Each analyzer unsubscribes and then resubscribes the given measures; subscription and
	 * previousSubscription are left unchanged.
	 */
	@Override
	public synchronized void resetSubscription(
			Collection<MeasureReferenceInterface<?>> newMeasures) {
		for (RealtimeMetricAnalyzerInterface rmai : analyzers) {
			rmai.unsubscribeMeasures(newMeasures);
			rmai.subscribeMeasures(newMeasures, true);
		}
	}

	@Override
	public void syncHostMeasureSubscription(
			ProcessibleMeasureSubscription subscriptionFromLocks,
			MeasureCenterInterface measureCenterInterface,
			boolean isInitialSync) {
		// The result replaces cachedHostMeasures in a single volatile write, so readers see either
		// the old list or the new one.
		cachedHostMeasures = syncMeasureGroup(subscriptionFromLocks, measureCenterInterface,
				isInitialSync, "Host Performance",
				MeasureType.HostPerformanceMeasure);
	}

	/**
	 * Syncs the three database groups one after another and merges their threshold-active measures
	 * into a new list, skipping null or empty results. For example, 2 Oracle, 0 SQL Server and 1
	 * MySQL measures give a cached list of 3.
	 */
	@Override
	public void syncDbPerformanceMeasureSubscription(
			ProcessibleMeasureSubscription subscriptionFromLocks,
			MeasureCenterInterface measureCenterInterface,
			boolean isInitialSync) {
		List<UniqueMeasureIdentifierInterface> oracleMeasures = syncMeasureGroup(
				subscriptionFromLocks, measureCenterInterface, isInitialSync,
				"Oracle Database performance",
				MeasureType.DbOraclePerformanceMeasure);
		List<UniqueMeasureIdentifierInterface> mssqlMeasures = syncMeasureGroup(
				subscriptionFromLocks, measureCenterInterface, isInitialSync,
				"SQL Server Database performance",
				MeasureType.DbSqlServerPerformanceMeasure);
		List<UniqueMeasureIdentifierInterface> mysqlMeasures = syncMeasureGroup(
				subscriptionFromLocks, measureCenterInterface, isInitialSync,
				"MySQL Database performance",
				MeasureType.DbMySQLPerformanceMeasure);
		
		List<UniqueMeasureIdentifierInterface> dbMeasures = new ArrayList<UniqueMeasureIdentifierInterface>();
		if(CollectionUtils.isNotEmpty(oracleMeasures)) {
			dbMeasures.addAll(oracleMeasures);
		}
		if (CollectionUtils.isNotEmpty(mssqlMeasures)) {
			dbMeasures.addAll(mssqlMeasures);
		}
		if (CollectionUtils.isNotEmpty(mysqlMeasures)) {
			dbMeasures.addAll(mysqlMeasures);
		}
		cachedDbPerformanceMeasures = dbMeasures;
	}

	/**
	 * Synchronizes measure groups
	 * 
	 * @param subscriptionFromLocks
	 *            Measure subscription from locks
	 * @param measureCenterInterface
	 *            Measure center interface
	 * @param isInitialSync
	 *            TRUE if there was no previous subscription
	 * @param groupName
	 *            Name of the group for MeasureCenter
	 * @param measureType
	 *            Type of measures in MeasureReferenceInterface
	 * @return Subscribed measures with threshold
	 */
	private List<UniqueMeasureIdentifierInterface> syncMeasureGroup(
			ProcessibleMeasureSubscription subscriptionFromLocks,
			MeasureCenterInterface measureCenterInterface,
			boolean isInitialSync, String groupName, MeasureType measureType) {
		String systemId = getSystemIdOrEmpty();
		List<UniqueMeasureIdentifierInterface> previousSubscribedMeasuresInGroup = Collections
				.emptyList();
		// On an initial sync the measure center is not asked, so every proposed measure of this
		// type is subscribed and none is unsubscribed.
		if (!isInitialSync) {
			previousSubscribedMeasuresInGroup = measureCenterInterface
					.getMeasuresForMetricGroup(systemId, groupName, false);
		}
		Set<MeasureReferenceInterface<?>> previousSubscribedMeasuresInGroupReferences = new HashSet<MeasureReferenceInterface<?>>(
				previousSubscribedMeasuresInGroup.size());
		for (UniqueMeasureIdentifierInterface previous : previousSubscribedMeasuresInGroup) {
			previousSubscribedMeasuresInGroupReferences.add(previous
					.getMeasureReference());
		}

		Set<MeasureReferenceInterface<?>> subscribedMeasuresInGroup = new HashSet<MeasureReferenceInterface<?>>(
				subscriptionFromLocks.size());
		Set<MeasureReferenceInterface<?>> measuresToSubscribe = new HashSet<MeasureReferenceInterface<?>>();
		// Only references of the given measure type belong to this group; those the measure center
		// does not already list are queued for subscription.
		for (MeasureReferenceInterface<?> proposed : subscriptionFromLocks) {
			if (measureType.equals(proposed.getMeasureType())) {
				subscribedMeasuresInGroup.add(proposed);
				if (!previousSubscribedMeasuresInGroupReferences
						.contains(proposed)) {
					measuresToSubscribe.add(proposed);
				}
			}
		}

		// What remains of the previous set is no longer proposed and gets unsubscribed. Example:
		// previous {A, B} and proposed {B, C} mean C is subscribed and A is unsubscribed.
		previousSubscribedMeasuresInGroupReferences
				.removeAll(subscribedMeasuresInGroup);

		if (!measuresToSubscribe.isEmpty()) {
			for (MeasureReferenceInterface<?> mri : measuresToSubscribe) {
				measureCenterInterface.subscribeMeasure(systemId, mri);
			}
		}
		if (!previousSubscribedMeasuresInGroupReferences.isEmpty()) {
			for (MeasureReferenceInterface<?> old : previousSubscribedMeasuresInGroupReferences) {
				measureCenterInterface.unsubscribeMeasure(systemId, old);
				// The threshold center is told about an unsubscription only when the reference has
				// a loaded measure.
				if (old.getMeasure() != null) {
					if(thresholdCenter != null) {
						thresholdCenter.notifyMeasureUnsubscribed(new UniqueMeasureIdentifier(systemId, old));
					} else {
						assert false : "threshold center not set";
					}
				}
			}
		}

		// Filter for those measures that have an active threshold
		List<UniqueMeasureIdentifierInterface> hostMeasures = measureCenterInterface
				.getMeasuresForMetricGroup(systemId, groupName, false);
		// Asks the measure center again after the changes and keeps only identifiers whose measure
		// has an active threshold, notifying the threshold center of each one kept; the rest are
		// removed from the returned list through the iterator.
		for (Iterator<UniqueMeasureIdentifierInterface> iterator = hostMeasures
				.iterator(); iterator.hasNext();) {
			UniqueMeasureIdentifierInterface umii = iterator.next();
			if (umii.getMeasure() != null && umii.getMeasure().isThresholdActive()) {
				if(thresholdCenter != null) {
					thresholdCenter.notifyMeasureSubscribed(umii);
				}  else {
					assert false : "threshold center not set";
				}
			} else {
				iterator.remove();
			}
		}
		return hostMeasures;
	}

	/**
	 * Stores the facade so that analyzers attached later also get it, and passes it to each
	 * current analyzer.
	 */
	@Override
	public void ciFacadeAvailable(CIFacadeInterface cifi) {
		this.ciFacade = cifi;
		for (RealtimeMetricAnalyzerInterface rmai : analyzers) {
			notifyCIFacade(cifi, rmai);
		}
	}

	/**
	 * Analyzers that do not implement CIFacadeAware are left untouched.
	 */
	private void notifyCIFacade(CIFacadeInterface cifi,
			RealtimeMetricAnalyzerInterface rmai) {
		if (rmai instanceof CIFacadeAware) {
			CIFacadeAware cifa = (CIFacadeAware) rmai;
			cifa.ciFacadeAvailable(cifi);
		}
	}

}
