package com.dynatrace.diagnostics.core.cache;

import java.util.Collection;
import java.util.Objects;

/**
 * Asks for changes after lastAcknowledgedChange, limited to the keys selected by refreshOperation.
 */
public class RefreshCacheRequest<KEY> {

	public interface RefreshOperation {
	};

	/**
	 * Updates all keys.
	 */
	public final static class UpdateAllKeys implements RefreshOperation {
		/**
		 * Private constructor, so instances come only from updateAllKeys().
		 */
		private UpdateAllKeys() {
		};
	}

	/**
	 * This subscribes only to the given keys in the collection. If an update is transmitted which relates to a key not in this set it will not appear in the response.
	 */
	public static final class UpdateSelectedKeys<KEY> implements RefreshOperation {

		private final Collection<KEY> keysToRefresh;

		private UpdateSelectedKeys(Collection<KEY> keys) {
			// The collection is kept as given, not copied. Null is rejected; an empty collection
			// is allowed.
			this.keysToRefresh = Objects.requireNonNull(keys);
		}

		public Collection<KEY> getKeysToRefresh() {
			return keysToRefresh;
		}

	}

	/**
	 * Sequence number used to request all changes. The sequence number defines a strict order.
	 */
	public static final long REQUEST_ALL_CHANGES = Long.MAX_VALUE;
	private final long lastAcknowledgedChange;

	/**
	 * A filter on the Keys which shall be refreshed.
	 */
	private final RefreshOperation refreshOperation;

	/**
	 * Neither argument is checked. A null refreshOperation is stored as is.
	 */
	public RefreshCacheRequest(long lastAcknowledgedChange, RefreshOperation refreshOperation) {
		this.lastAcknowledgedChange = lastAcknowledgedChange;
		this.refreshOperation = refreshOperation;
	}

	/**
	 * The modification number of the last known change.
	 * 
	 * @return a long number which defines the change count.
	 */
	public long getLastAcknowledgedChange() {
		return lastAcknowledgedChange;
	}

	public RefreshOperation getRefreshOperation() {
		return refreshOperation;
	}

	/**
	 * Creates a new object which contains all keys in the collection.
	 * 
	 * @param keyIdentifiers can be empty, but not be null.
	 * @return never a null object.
	 */
	public static <KEY> UpdateSelectedKeys<KEY> updateSelected(Collection<KEY> keyIdentifiers) {
		return new UpdateSelectedKeys<>(keyIdentifiers);
	}

	/**
	 * Cache filters all keys and sends all values which were changed since the highest sequence.
	 */
	public static UpdateAllKeys updateAllKeys() {
		// Returns a new, stateless instance on each call.
		return new UpdateAllKeys();
	}

}
