package com.dynatrace.diagnostics.sdk.core;

import com.dynatrace.diagnostics.sdk.dashboard.copypaste.PasteUtils;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * A named reference to a data object. The data object is read through
 * {@link #getDataObjectReadOnly()}; to change it, a copy is taken with
 * {@link #getNewDataObjectForModification()}, changed and committed, which gives the reference a
 * new revision.
 *
 * @param <T> the type of the data object
 */
public interface ReferenceObjectInterface<T> extends StatefulObjectInterface {

	/**
	 * The kinds of reference objects, written by their ordinal.
	 */
	enum ReferenceObjectType {
		transaction, incidentRule, incidentDowntime, masterMonitor, measure, schedule, task, agentGroup, agentMapping;

		/**
		 * @return the type with the given ordinal
		 * @throws IllegalArgumentException if no type has it
		 */
		public static ReferenceObjectType fromOrd(int ordinal) {
			ReferenceObjectType[] values = values();
			if (ordinal < 0 || ordinal >= values.length) {
				throw new IllegalArgumentException("no reference object type with ordinal " + ordinal);
			}
			return values[ordinal];
		}
	}

	String getKeyId();

	void setKeyId(String keyId);

	/**
	 * @return the id under which a reference manager holds this reference, 0 if none
	 */
	int getRuntimeId();

	void setRuntimeId(int runtimeId);

	/**
	 * @return <code>true</code> if a reference manager holds this reference (a positive runtime id)
	 */
	default boolean isRegistered() {
		return getRuntimeId() > 0;
	}

	/**
	 * Gives this reference a copy name ("Copy of NAME", see
	 * {@link PasteUtils#findUniqueCopyNameForReferenceObject}) if another of the given references
	 * has its key id.
	 */
	default void renameIfNecessary(Iterable<? extends ReferenceObjectInterface<?>> existing) {
		List<ReferenceObjectInterface<?>> others = new ArrayList<ReferenceObjectInterface<?>>();
		boolean clash = false;
		for (ReferenceObjectInterface<?> reference : existing) {
			if (reference != null && reference != this) {
				others.add(reference);
				clash |= Objects.equals(reference.getKeyId(), getKeyId());
			}
		}
		if (clash) {
			setKeyId(PasteUtils.findUniqueCopyNameForReferenceObject(getKeyId(), others));
		}
	}

	UUID getRevision();

	void setRevision(UUID revision);

	/**
	 * Gives the reference a new revision.
	 */
	void changeRevision();

	/**
	 * @return <code>true</code> if the data object was committed since the reference was last
	 *         saved or received
	 */
	boolean isDirty();

	void setDirty(boolean dirty);

	/**
	 * @return the committed data object, which must not be changed; <code>null</code> if none
	 */
	T getDataObjectReadOnly();

	/**
	 * @return a copy of the data object to change and then commit
	 */
	T getNewDataObjectForModification();

	/**
	 * Makes the given object the data object, with a new revision.
	 */
	void commitNewDataObject(T newObject);

	/**
	 * Same as {@link #commitNewDataObject(Object)} for callers that do not know the type.
	 *
	 * @throws ClassCastException if the object is not of the data object's type
	 */
	void commitNewDataObjectUntyped(Object newObject);

	ReferenceObjectType getReferenceObjectType();

	ReferenceObjectInterface<T> clone();
}
