/*
 * Keeps a path's correlation state in memory for several threads at once. The two link flags are
 * volatile, and the object's own lock guards the two measurement maps. The business transaction
 * list and the attachment map are each guarded by locking the collection itself. Each measurement
 * map can be handed out once through its getAndReset method, and the attachments are held one per
 * key type.
 */
package com.dynatrace.diagnostics.types.purepath.uem;

import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.BusinessTransactionData;
import com.dynatrace.diagnostics.types.purepath.TransactionAttachment;
import com.google.common.base.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Correlation state kept in memory. It is made when a user action may be linked to the path, so a
 * new state may be linked until told otherwise.
 */
public class DefaultTransactionStateForUemCorrelation implements TransactionStateForUemCorrelation {

	/**
	 * Volatile makes a flag set on one thread visible to others without a lock, but reading a flag
	 * and then setting it are two separate steps that are not atomic.
	 */
	private volatile boolean mayBeLinkedToEndUserPath = true;
	private volatile boolean linkedToEndUserPath;

	/**
	 * Both maps stay null until set and become null again after getAndReset; the map object is
	 * stored and returned as given, not copied.
	 */
	private Map<UniqueMeasureIdentifierInterface, StatCounter> measurements;
	private Map<UniqueMeasureIdentifierInterface, StatCounter> measurementsCI;

	/**
	 * This list is guarded by locking the list itself rather than this object, so its calls never
	 * wait on a measurement call.
	 */
	private final List<BusinessTransactionData> serverSidePathBts = new ArrayList<BusinessTransactionData>();

	private final Map<Class<? extends TransactionAttachment>, TransactionAttachment> transactionAttachments =
		new HashMap<Class<? extends TransactionAttachment>, TransactionAttachment>();

	@Override
	public boolean isMayBeLinkedToEndUserPath() {
		return mayBeLinkedToEndUserPath;
	}

	@Override
	public void setMayBeLinkedToEndUserPath(boolean mayBeLinkedToEndUserPath) {
		this.mayBeLinkedToEndUserPath = mayBeLinkedToEndUserPath;
	}

	@Override
	public boolean isLinkedToEndUserPath() {
		return linkedToEndUserPath;
	}

	@Override
	public void setLinkedToEndUserPath(boolean linkedToEndUserPath) {
		this.linkedToEndUserPath = linkedToEndUserPath;
	}

	@Override
	public synchronized void setMeasurement(Map<UniqueMeasureIdentifierInterface, StatCounter> measurements) {
		this.measurements = measurements;
	}

	@Override
	public synchronized Map<UniqueMeasureIdentifierInterface, StatCounter> getMeasurements() {
		return measurements;
	}

	@Override
	public synchronized Map<UniqueMeasureIdentifierInterface, StatCounter> getAndResetMeasurements() {
		// Reading and clearing under one lock means that of two concurrent callers only one gets
		// the map and the other gets null.
		Map<UniqueMeasureIdentifierInterface, StatCounter> result = measurements;
		measurements = null;
		return result;
	}

	@Override
	public synchronized void setMeasurementCI(Map<UniqueMeasureIdentifierInterface, StatCounter> measurements) {
		this.measurementsCI = measurements;
	}

	@Override
	public synchronized Map<UniqueMeasureIdentifierInterface, StatCounter> getAndResetMeasurementsCI() {
		Map<UniqueMeasureIdentifierInterface, StatCounter> result = measurementsCI;
		measurementsCI = null;
		return result;
	}

	@Override
	public void addServerSidePathBts(List<BusinessTransactionData> bts) {
		// A null list is ignored and an empty one adds nothing.
		if (bts == null) {
			return;
		}
		synchronized (serverSidePathBts) {
			serverSidePathBts.addAll(bts);
		}
	}

	@Override
	public List<BusinessTransactionData> getServerSidePathBts() {
		synchronized (serverSidePathBts) {
			// The copy is made under the lock, so the caller can iterate it while other threads
			// keep adding.
			return new ArrayList<BusinessTransactionData>(serverSidePathBts);
		}
	}

	@Override
	public void addTransactionAttachment(TransactionAttachment attachment) throws IllegalStateException {
		// The key comes from getKeyType(), not the runtime class, so two attachments with the same
		// key type collide; a null attachment throws NullPointerException here.
		Class<? extends TransactionAttachment> keyType = attachment.getKeyType();
		synchronized (transactionAttachments) {
			TransactionAttachment previous = transactionAttachments.get(keyType);
			// Both checks throw and leave the stored attachment in place; the first only gives a
			// clearer message when the same instance is added again.
			if (previous == attachment) {
				throw new IllegalStateException("The same attachment instance of type " + keyType.getName() + ", is already added");
			}
			if (previous != null) {
				throw new IllegalStateException("A TransactionAttachment of type " + keyType.getName() + " already exists");
			}
			transactionAttachments.put(keyType, attachment);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends TransactionAttachment> void removeTransactionAttachments(Class<T> keyType, Function<T, Void> function) {
		synchronized (transactionAttachments) {
			Iterator<Map.Entry<Class<? extends TransactionAttachment>, TransactionAttachment>> iterator = transactionAttachments.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<Class<? extends TransactionAttachment>, TransactionAttachment> entry = iterator.next();
				// This matches the given type and every subtype, so a key of
				// TransactionAttachment.class empties the map; entries are removed through the
				// iterator to avoid ConcurrentModificationException.
				if (keyType.isAssignableFrom(entry.getKey())) {
					iterator.remove();
					if (function != null) {
						// The function runs after the entry has been removed, while the map's lock
						// is still held.
						function.apply((T) entry.getValue());
					}
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends TransactionAttachment> T getTransactionAttachment(Class<T> keyType) {
		synchronized (transactionAttachments) {
			// Unlike removal, this lookup needs the exact key, so a supertype key does not find an
			// attachment stored under a subtype.
			return (T) transactionAttachments.get(keyType);
		}
	}
}
