package com.dynatrace.diagnostics.core.datacenter.storage;

import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitPosition;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitReferencePosition;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.types.visit.VisitInterface;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Storage state of one visit: the single storage position, positions per session outside the CSR
 * region, and the visit references still to update.
 */
public class SessionStorageVisitContext {

	/**
	 * Factory that gives each visit a fresh context with no position and no references.
	 */
	public static final VisitInterface.ContextCreator<SessionStorageVisitContext> DEFAULT_CREATOR = new VisitInterface.ContextCreator<SessionStorageVisitContext>() {
		@Override
		public SessionStorageVisitContext createContext() {
			return new SessionStorageVisitContext();
		}
	};

	/**
	 * Volatile so that hasAlreadyBeenStored and hasAlreadyBeenFlushed, which are not synchronized,
	 * see a position once it is set.
	 */
	private volatile VisitPosition storagePosition = null;

	/**
	 * Collection of {@link VisitReferencePosition}s which need to be updated.
	 */
	private Collection<VisitReferencePosition> visitReferencesToUpdate;

	/**
	 * The storage positions if the context is not in the CSR region.
	 */
	private volatile Map<StoredSessionReference, VisitPosition> nonCsrStoragePositions;

	public SessionStorageVisitContext() {
	}

	/**
	 * Returns the {@link VisitPosition} which is associated with this context.
	 */
	public VisitPosition getStoragePosition() {
		return storagePosition;
	}

	/**
	 * True if this context has already been stored.
	 */
	public boolean hasAlreadyBeenStored() {
		return storagePosition != null && storagePosition.isAlreadyStored();
	}

	/**
	 * True if this context has already been flushed.
	 */
	public boolean hasAlreadyBeenFlushed() {
		return storagePosition != null && storagePosition.isAlreadyFlushed();
	}

	/**
	 * Sets the storage position.
	 * Can only be set once during the lifetime of this context.
	 */
	public void setStoragePosition(VisitPosition storagePosition) {
		// Only positions already marked stored are accepted. A null argument fails here with a
		// NullPointerException before requireNonNull is reached.
		if (!storagePosition.isAlreadyStored())
			throw new IllegalArgumentException(storagePosition + " is not a valid storage position.");
		// The set-once rule is checked only when assertions are enabled; without them a second
		// call overwrites the position.
		assert this.storagePosition == null : "storage position already set !";
		this.storagePosition = Objects.requireNonNull(storagePosition);
	}

	/**
	 * Adds the given storage position to the map of non csr storage positions.
	 */
	public synchronized void addNonCSRStoragePosition(VisitPosition position) {
		if (nonCsrStoragePositions == null) {
			// ConcurrentHashMap rejects null keys, so a position whose session reference is null
			// throws on put.
			nonCsrStoragePositions = new ConcurrentHashMap<>(1);
		}
		// One position per session reference; a later position for the same reference replaces the
		// earlier one.
		nonCsrStoragePositions.put(position.getStoredSessionReference(), position);
	}

	/**
	 * Same as {@link #getNonCSRStoragePosition(StoredSessionReference)},
	 * but the given position gets removed from the map.
	 */
	@Nullable
	public VisitPosition removeNonCSRStoragePosition(StoredSessionReference sessionReference) {
		if (nonCsrStoragePositions == null)
			return null;
		return nonCsrStoragePositions.remove(sessionReference);
	}

	/**
	 * Returns the {@link VisitPosition} for the given {@link StoredSessionReference} if available.
	 */
	@Nullable
	public VisitPosition getNonCSRStoragePosition(StoredSessionReference sessionReference) {
		if (nonCsrStoragePositions == null)
			return null;
		return nonCsrStoragePositions.get(sessionReference);
	}

	/**
	 * Returns the collection of existing {@link VisitReferencePosition}s.
	 */
	@Nonnull
	public synchronized Collection<VisitReferencePosition> getVisitReferencesToUpdate() {
		if (visitReferencesToUpdate == null)
			return Collections.emptyList();
		// Returns the internal set itself, not a copy, so later adds and removes show through.
		return visitReferencesToUpdate;
	}

	/**
	 * Returns <code>true</code> if the specified {@link VisitReferencePosition}
	 * is already part of this context.
	 * Returns <code>false</code> otherwise.
	 */
	public synchronized boolean containsVisitReferenceToUpdate(VisitReferencePosition reference) {
		if (visitReferencesToUpdate == null)
			return false;
		return visitReferencesToUpdate.contains(reference);
	}

	/**
	 * Adds a {@link VisitReferencePosition} to the collection.
	 */
	public synchronized boolean addVisitReferenceToUpdate(VisitReferencePosition visitReference) {
		if (visitReferencesToUpdate == null) {
			// A HashSet, so add returns false for a reference already present.
			visitReferencesToUpdate = new HashSet<>();
		}
		return visitReferencesToUpdate.add(visitReference);
	}

	/**
	 * All {@link VisitReferencePosition}s of the specified collection
	 * get removed from this context.
	 */
	public synchronized void removeVisitReferencesToUpdate(Collection<VisitReferencePosition> allRelatedRefs) {
		boolean success = false;
		try {
			if (visitReferencesToUpdate == null)
				return;
			// removeAll is true if at least one element was removed, so the assertion only catches
			// removing none. This includes a null set or an empty argument.
			success = visitReferencesToUpdate.removeAll(allRelatedRefs);
		} finally {
			assert success : "Could not remove all given visit references.";
		}
	}

}
