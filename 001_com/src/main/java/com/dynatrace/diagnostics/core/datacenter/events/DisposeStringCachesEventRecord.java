/*
 * Reads a count-prefixed list of int cache ids from the input.
 */
package com.dynatrace.diagnostics.core.datacenter.events;

import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;

import java.io.IOException;
import java.util.Arrays;

public class DisposeStringCachesEventRecord extends EventRecord {

	private static final int INITIAL_CAPACITY = 1024;

	private int[] cacheIds;

	public void initFromInput(DataInputInterface in) throws IOException {
		int arraySize = in.readInt();
		// A negative count fails with IOException; a zero count yields an empty array.
		if (arraySize < 0) {
			throw new IOException("Invalid cache id count: " + arraySize);
		}
		// Starts with at most 1024 slots and grows by doubling as ids arrive, so a large declared
		// count does not allocate everything up front; e.g. 3000 grows 1024, 2048, 3000.
		int[] ids = new int[Math.min(arraySize, INITIAL_CAPACITY)];
		for (int i = 0; i < arraySize; i++) {
			if (i == ids.length) {
				ids = Arrays.copyOf(ids, (int) Math.min((long) arraySize, 2L * ids.length));
			}
			ids[i] = in.readInt();
		}
		cacheIds = ids;
	}

	public int[] getCacheIds() {
		return cacheIds;
	}

}
