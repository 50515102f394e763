package com.dynatrace.diagnostics.core.datacenter.filestore.manager;

import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;

import java.util.HashSet;
import java.util.Set;

/**
 * Holds references to deleted and not deleted sessions.
 * 
 */
public class DeletionResult {

	/**
	 * References for sessions that have been deleted successfully.
	 */
	private final Set<StoredSessionReference> deletedReferences = new HashSet<StoredSessionReference>();

	/**
	 * References for sessions that have not been deleted.
	 */
	private final Set<StoredSessionReference> notDeletedReferences = new HashSet<StoredSessionReference>();

	/**
	 * Add a session reference to the set of successfully deleted sessions.
	 */
	public void addDeleted(StoredSessionReference reference) {
		deletedReferences.add(reference);
	}

	/**
	 * Add a session reference to the set of NOT deleted sessions.
	 */
	public void addNotDeleted(StoredSessionReference reference) {
		// Nothing stops one reference from also being in the deleted set. Within each set,
		// duplicates collapse by equals.
		notDeletedReferences.add(reference);
	}

	/**
	 * References for sessions that have been deleted successfully.
	 */
	public Set<StoredSessionReference> getDeleted() {
		// Returns the live mutable set, not a copy, so changes made through it alter this result.
		// Plain HashSets are not synchronized.
		return deletedReferences;
	}

	/**
	 * References for sessions that have not been deleted.
	 */
	public Set<StoredSessionReference> getNotDeleted() {
		return notDeletedReferences;
	}

}
