/*
 * Transaction attachment that collects storage locations, each built from a PathIdentifier, a
 * session reference and a start path ID. FACTORY supplies fresh instances, and createConsumer
 * drains attachments into a caller's collection. FileBasedSessionWriter uses that consumer after
 * storing a linked custom-tagged path, so it can pass the gathered locations to a
 * PathIdentifierStorageLocationUpdater.
 */
package com.dynatrace.diagnostics.core.datacenter.access;

import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.types.purepath.AbstractTransactionAttachment;
import com.dynatrace.diagnostics.core.datacenter.filestore.pathidentifier.PathIdentifierStorageLocation;
import com.google.common.base.Function;
import com.google.common.base.Supplier;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Attached to a transaction or page action data to collect the storage locations of paths
 * identified by a PathIdentifier.
 *
 */
public class IncompletePathIdentifierStorageLocation extends AbstractTransactionAttachment {

	public static final Supplier<IncompletePathIdentifierStorageLocation> FACTORY = new Supplier<IncompletePathIdentifierStorageLocation>() {
		public IncompletePathIdentifierStorageLocation get() {
			return new IncompletePathIdentifierStorageLocation();
		}
	};
	
	/**
	 * The returned function adds every location of each attachment it is applied to into the given
	 * collection, and always returns null.
	 */
	public static Function<IncompletePathIdentifierStorageLocation, Void> createConsumer( final Collection<PathIdentifierStorageLocation> collection ) {
		return new Function<IncompletePathIdentifierStorageLocation, Void>() {

			@Override
			public Void apply(IncompletePathIdentifierStorageLocation input) {
				collection.addAll( input.getAll() );
				return null;
			}
			
		};
	}
	
	/**
	 * Used as a concurrent set: keys are the locations and the value is always true, so locations
	 * equal by their equals method are kept once.
	 */
	private final ConcurrentMap<PathIdentifierStorageLocation, Boolean> locations = new ConcurrentHashMap<PathIdentifierStorageLocation, Boolean>();
	
	public void addIncompletePathIdentifierStorageLocation( StoredSessionReference sessionReference, int startPathID, PathIdentifier pathIdentifier ) {
		synchronized (this) {
			PathIdentifierStorageLocation psl = new PathIdentifierStorageLocation(pathIdentifier, sessionReference, startPathID);
			locations.put( psl, true );
		}
	}
	
	public Set<PathIdentifierStorageLocation> getAll() {
		// Returns the map's live key-set view, so locations added later also appear in a set
		// already handed out.
		return locations.keySet();
	}

}
