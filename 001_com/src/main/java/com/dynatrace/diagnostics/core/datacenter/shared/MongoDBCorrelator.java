package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.global.ConnectionPoolData;
import com.dynatrace.diagnostics.core.datacenter.shared.ConnectionPoolNodeAttachment;
import com.dynatrace.diagnostics.util.modern.IntHashMap;

/**
 * Class handles situations which arise from correlation of connection pool information and that of mongo db
 * 
 */
public class MongoDBCorrelator {

	private static final String mongoDbUrlPrefix = "mongodb://";

	/**
	 * Special fixup for mongodb connection pool data. Constructs a usable url
	 * field and fixes the db host field.
	 * @param cpd
	 */
	public static void fixConnectionPoolData(ConnectionPoolData cpd) {
		// A non-null URL leaves the whole object untouched, including the host.
		if (cpd.getUrl() != null) {
			// already initialized
			return;
		}
		String host = cpd.getDbHost();
		if (host == null) {
			return;
		}
		String dbName = cpd.getDbName();
		if (dbName != null) {
			cpd.setUrl(new StringBuffer(mongoDbUrlPrefix).append(host)
					.append("/").append(dbName).toString());
		} else {
			cpd.setUrl(new StringBuffer(mongoDbUrlPrefix).append(host)
					.toString());
		}
		// fix db host, remove port
		int pos = host.indexOf((int) ':');
		if (pos != -1) {
			cpd.setDbHost(host.substring(0, pos));
		}
	}

	private static class FixupEntry {
		final MongoDBNodeAttachment mongoAttachment;
		final ConnectionPoolNodeAttachment connectionPoolAttachment;
		/**
		 * Null until the first successful merge in resolveFixup.
		 */
		ConnectionPoolData mergedData;

		FixupEntry(MongoDBNodeAttachment mongoOutAttachment,
				ConnectionPoolNodeAttachment poolOutAttachment) {
			this.connectionPoolAttachment = poolOutAttachment;
			this.mongoAttachment = mongoOutAttachment;
		}

	}

	// This class is not synchronized!
	private final IntHashMap<FixupEntry> fixups = new IntHashMap<FixupEntry>(
			16, 1.0F);

	/**
	 * Creates a fixup. Actual fixup is performed during resolveFixup(...)
	 * @param uniqueInfoID
	 * @param mongoAttachment
	 * @param poolAttachment
	 */
	public void registerFixup(int uniqueInfoID, MongoDBNodeAttachment mongoAttachment,
			ConnectionPoolNodeAttachment poolAttachment) {
		FixupEntry entry = new FixupEntry(mongoAttachment, poolAttachment);
		fixups.put(uniqueInfoID, entry);
	}

	/**
	 * Resolve a fixup and backpropagate the results
	 * @param uniqueInfoId
	 * @param mongoAttachment
	 * @param poolAttachment
	 */
	public void resolveFixup(int uniqueInfoId,
			MongoDBNodeAttachment mongoAttachment,
			ConnectionPoolNodeAttachment poolAttachment) {
		FixupEntry entry = fixups.get(uniqueInfoId);
		if (entry == null) {
			// Ids that were never registered are ignored.
			return; // noop
		}
		// merge mongo attachment
		if (entry.mongoAttachment != null && mongoAttachment != null) {
			// -1 means not set yet. An existing value is never overwritten.
			if (entry.mongoAttachment.getReadWriteOrdinal() == -1) {
				// registered attachment does not have the value yet
				entry.mongoAttachment.setReadWriteOrdinal(mongoAttachment
						.getReadWriteOrdinal());
			}
		}
		// merge pool attachment
		if (entry.connectionPoolAttachment != null
				&& poolAttachment != null) {
			ConnectionPoolData cpdParent = entry.connectionPoolAttachment.getData();
			ConnectionPoolData cpdChild = poolAttachment.getData();
			if (cpdParent != null && cpdChild != null) {
				// merge here...
				if (entry.mergedData == null) {
					ConnectionPoolData merged = mergeConnectionPoolData(
							cpdParent, cpdChild);
					entry.mergedData = merged;
					// use merged data
					entry.connectionPoolAttachment.setData(merged);
					poolAttachment.setData(merged);
				} else {
					// else: we have already merged data, use this result.
					if (objectsEqual(entry.mergedData.getUrl(), cpdChild.getUrl())){
						poolAttachment.setData(entry.mergedData);
					} else {
						ConnectionPoolData merged = mergeConnectionPoolData(
								entry.mergedData, cpdChild);
						entry.mergedData = merged;
						poolAttachment.setData(merged);
					}
				}
			}
		}
	}

	private static boolean objectsEqual(Object x, Object y) {
		return x == null ? y == null : x.equals(y);
	}

	/**
	 * Takes best of two connection pool data.
	 * @return merged CPD
	 */
	private static ConnectionPoolData mergeConnectionPoolData(ConnectionPoolData nodeInfo,
			ConnectionPoolData nodeAttachment) {
		ConnectionPoolData merged = new ConnectionPoolData();
		// use fields from child, because they contain more detail
		merged.setDbHost(nodeAttachment.getDbHost());
		merged.setDbType(nodeAttachment.getDbType());
		merged.setPath(nodeAttachment.getPath());
		merged.setPoolName(nodeAttachment.getPoolName());
		merged.setPoolSize(nodeAttachment.getPoolSize());
		merged.setType(nodeAttachment.getType());
		merged.setUrl(nodeAttachment.getUrl());
		// only take these values from parent
		merged.setDbName(nodeInfo.getDbName());
		merged.setUsername(nodeInfo.getUsername());
		// perform fix again in case the url is still missing
		fixConnectionPoolData(merged);
		return merged;
	}

	/**
	 * Remove all entries from the fixup list
	 */
	public void clear() {
		// resolveFixup keeps entries, so this is the only way they are removed.
		fixups.clear();
	}

}
