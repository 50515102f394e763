/*
 * Collects measure changes in a size-bounded InfrastructureMeasureChangeQueue and hands them out
 * to callers that ask for specific measures. The subscribe and unsubscribe callbacks record UPDATE
 * or REMOVE only for dynamic measures, while subscriptionChanged records a REMOVE for each
 * non-dynamic measure that was updated or removed in a system profile. Each recorded change takes
 * the next number from the SequenceNumberProvider. Callers read changes with getChangedMeasures
 * and later call clearChangesUpToSequence with a sequence number to flush the queue up to it.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.core.cache.CacheFilters;
import com.dynatrace.diagnostics.core.cache.CacheOperation;
import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.datacenter.SubscriptionChangedListener;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionReaderInterface;
import com.dynatrace.diagnostics.infrastructure.InfrastructureSystemProfileProvider;
import com.dynatrace.diagnostics.sdk.logging.DebugLogger;
import com.dynatrace.diagnostics.server.interfaces.MeasureCenterListener;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Records changes of dynamic measure subscriptions and removals of parent
 * measures, so that the frontend measure cache can be updated.
 */
public class MeasureChangeBookkeeper implements SubscriptionChangedListener, MeasureCenterListener {

	private static final Logger LOG = Logger.getLogger(MeasureChangeBookkeeper.class.getName());
	
	private static final DebugLogger debugLogger = DebugLogger.useLoggerOfThisClass()
			.addDebugPrefixToAllLogOutput()
			.logIfAnyDebugFlagIsActive("com.dynatrace.diagnostics.frontend.debugMeasures");
	
	/**
	 * Read once at class load from a system property through Integer.getInteger; the default is
	 * 200 * 1024 = 204800 changes.
	 */
	private static final int maxQueueSize = Integer.getInteger(
			"com.dynatrace.diagnostics.core.realtime.measures.maxMeasureChangeQueueSize", 200 * 1024);

	private final InfrastructureMeasureChangeQueue changeQueue;
	private final SequenceNumberProvider sequenceProvider;

	public MeasureChangeBookkeeper(SequenceNumberProvider sequenceProvider, InfrastructureSystemProfileProvider systemProfileProvider) {
		// A null provider fails at once with NullPointerException.
		this.sequenceProvider = Objects.requireNonNull(sequenceProvider);

		changeQueue = new InfrastructureMeasureChangeQueue(maxQueueSize, systemProfileProvider);
	}

	//
	// MeasureCenterListener callbacks
	//

	@Override
	public void notifyMeasureSubscribed(UniqueMeasureIdentifierInterface measure) {
		recordChange(measure, CacheOperation.OperationType.UPDATE);
	}

	@Override
	public void notifyMeasureUnsubscribed(UniqueMeasureIdentifierInterface measure) {
		recordChange(measure, CacheOperation.OperationType.REMOVE);
	}

	private void recordChange(UniqueMeasureIdentifierInterface measure, CacheOperation.OperationType op) {
		// Null measures, measures without a reference and non-dynamic measures are ignored here;
		// non-dynamic ones are recorded through recordParentChange instead.
		if(measure == null || measure.getMeasureReference() == null || !measure.getMeasureReference().isDynamic())
			return;

		// The sequence number is taken only after the checks pass, so skipped measures use up no
		// numbers.
		MeasureChange change = new MeasureChange(op, measure, sequenceProvider.nextUniqueSequenceNumber());
		changeQueue.add(change);

		if(debugLogger.isLoggable(Level.INFO)) {
			debugLogger.debugLogFormat(Level.INFO,
					"Added dynamic measure change '%s' as potential change for Frontend measure cache", change);
		}
	}
	
	private void recordParentChange(UniqueMeasureIdentifierInterface measure) {
		// Mirror image of recordChange: only non-dynamic measures are kept, and they are always
		// recorded as REMOVE.
		if(measure == null || measure.getMeasureReference() == null || measure.getMeasureReference().isDynamic())
			return;

		MeasureChange change = new MeasureChange(CacheOperation.OperationType.REMOVE, measure, sequenceProvider.nextUniqueSequenceNumber());
		changeQueue.add(change);
		if(debugLogger.isLoggable(Level.FINE)) {
			debugLogger.debugLogFormat(Level.FINE, 
					"Added parent measure change '%s' as potential change for Frontend measure cache", change);
		}
	}

	/**
	 * 
	 * @param measures
	 *            - a collection of UniqueMeasureIdentifiers for which
	 *            changes are to be provided
	 * @return - the recorded changes for the given measures
	 */
	public MeasureChangeResponse getChangedMeasures(Collection<UniqueMeasureIdentifierInterface> measures) {
		// Logging reads the response's result map and is skipped entirely unless the debug logger
		// accepts INFO.
		MeasureChangeResponse response = changeQueue.getChangesFor(measures);

		logUpdatedMeasures(response.getResultMap());

		return response;
	}
	
	private void logUpdatedMeasures(Map<UniqueMeasureIdentifierInterface, Collection<MeasureChange>> map) {
		if(!debugLogger.isLoggable(Level.INFO)) {
			return;
		}
		
		if(map.isEmpty()) {
			debugLogger.info("No dynamic measure needs to be updated");
		} else {
			debugLogger.debugLogFormat(Level.INFO, "Following %s measure(s) will be updated:%n'%s'", map.size(), map);
		}
	}

	public void clearChangesUpToSequence(long seqNo) {
		// -1 means no sequence number
		if(seqNo == -1L) {
			return;
		}

		debugLogger.debugLogFormat(Level.INFO,
				"Removing all measure changes with a sequence number lower or equal %s", seqNo);
		changeQueue.flush(seqNo);
	}
	
	/**
	 * Unfiltered, sorted view of all queued changes, visible within the package.
	 */
	Collection<CacheOperation<UniqueMeasureIdentifierInterface, Void>> getSortedChanges() {
		return changeQueue.getSortedCacheOperations(CacheFilters.noFilter()).getCacheOperations();
	}
	
	@Override
	public void subscriptionChanged(PurePathSessionReaderInterface dataCenter,
									Collection<MeasureReferenceInterface<?>> added,
									Collection<MeasureReferenceInterface<?>> modified,
									Collection<MeasureReferenceInterface<?>> removed,
									Collection<MeasureReferenceInterface<?>> updated) {
		
		// An IOException while reading the profile name yields null, and the whole notification is
		// dropped.
		String systemProfileName = getSystemProfileName(dataCenter);
		if(systemProfileName == null) {
			// can't map to any configured system profile so don't record changes
			return;
		}
		
		// only care about persistent measures
		for(MeasureReferenceInterface<?> mri : updated) {
			// Null entries trip the assertion when assertions are enabled and are skipped
			// otherwise.
			if(mri == null) {
				assert false : "Given update measure is null"; 
				continue;
			}
			// Updated non-dynamic references are recorded as REMOVE just like removed ones; the
			// added and modified collections are not read.
			if(!mri.isDynamic()) {
				recordParentChange(new UniqueMeasureIdentifier(systemProfileName, mri));
			}
		}
		
		for(MeasureReferenceInterface<?> mri : removed) {
			if(mri == null) {
				assert false : "Given removed measure is null"; 
				continue;
			}
			if(!mri.isDynamic()) {
				recordParentChange(new UniqueMeasureIdentifier(systemProfileName, mri));
			}
		}
	}
	
	/**
	 * The system profile name is the name of the data center's application configuration.
	 */
	private String getSystemProfileName(PurePathSessionReaderInterface dataCenter) {
		try {
			return dataCenter.getApplicationConfig().getName();
		} catch (IOException e) {
			LOG.log(Level.WARNING, "Failed to read system profile configuration", e);
		}
		
		return null;
	}
}
