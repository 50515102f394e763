/*
 * Adds a list of linked path identifiers to an end-user record, extends its binary form with them
 * and offers de-duplicated views. The list stays null until it is set, added to or read back with
 * a positive count. Serialization appends a count and then each identifier after the parent's
 * fields, and deserialization reads them in that same order.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.sdk.core.MemoryManagerInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.core.analytics.EndUserAndBrowserRecordInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * End user record that carries the identifiers of linked paths.
 */
public abstract class AbstractEndUserRecordWithLinkedPathIdentifiers extends AbstractEndUserRecord implements EndUserAndBrowserRecordInterface {
	/**
	 * Null and empty are treated alike by the getter and by serialize.
	 */
	private List<PathIdentifier> linkedPathIdentifiers = null;

	/**
	 * Stores the given list itself, so later addLinkedPathIdentifiers calls append to that
	 * caller's list.
	 */
	public final void setLinkedPathIdentifiers(List<PathIdentifier> linkedPathIdentifiers) {
		this.linkedPathIdentifiers = linkedPathIdentifiers;
	}

	/**
	 * The first add copies into a new ArrayList; later adds append, keeping duplicates in the
	 * list.
	 */
	public final void addLinkedPathIdentifiers(List<PathIdentifier> pathIdentifiers) {
		if (this.linkedPathIdentifiers == null) {
			this.linkedPathIdentifiers = new ArrayList<>(pathIdentifiers);
		} else {
			this.linkedPathIdentifiers.addAll(pathIdentifiers);
		}
	}
	
	@Override
	public Set<PathIdentifier> getLinkedPathIdentifiers() {
		// Null or empty yields an immutable empty set; otherwise a fresh HashSet, so duplicates
		// collapse and changing the result doesn't touch the record.
		if (this.linkedPathIdentifiers == null || this.linkedPathIdentifiers.isEmpty()) {
			return Collections.emptySet();
		} else {
			return new HashSet<>(this.linkedPathIdentifiers);
		}
	}
	
	@Override
	public void serialize(DataOutputInterface doi, ClientServerEmitterInterface csei) throws IOException {
		super.serialize(doi, csei);
		// Null and empty both write a count of 0, so after a round trip the field stays null.
		if (this.linkedPathIdentifiers == null || this.linkedPathIdentifiers.isEmpty()) {
			doi.writeInt(0);
		} else {
			doi.writeInt(this.linkedPathIdentifiers.size());
			for (PathIdentifier pathIdentifier : this.linkedPathIdentifiers) {
				csei.emitPathIdentifier(doi, pathIdentifier);
			}
		}
	}
	
	@Override
	protected void deserialize(DataInputInterface dii, ClientServerResolverInterface csri, MemoryManagerInterface mmi) throws IOException {
		super.deserialize(dii, csri, mmi);
		final int size = dii.readInt();
		// A count of 0 or less reads no identifiers and leaves the field as it was.
		if (size > 0) {
			this.linkedPathIdentifiers = new ArrayList<>(size);
			for (int i = 0; i < size; i++) {
				this.linkedPathIdentifiers.add(csri.resolvePathIdentifier(dii));
			}
		}
	}
	
	/**
	 * Unions the de-duplicated sets of all records; an empty collection gives an empty, mutable
	 * HashSet.
	 */
	public static Set<PathIdentifier> getLinkedPathIdentifiers(Collection<? extends AbstractEndUserRecordWithLinkedPathIdentifiers> records) {
		final Set<PathIdentifier> result = new HashSet<>();
		for (AbstractEndUserRecordWithLinkedPathIdentifiers record : records) {
			result.addAll(record.getLinkedPathIdentifiers());
		}
		return result;
	}
	
}
