package com.dynatrace.diagnostics.server.analysiscache;

import java.util.Iterator;

/**
 * Result from reading from the cache.
 * Iterates over record chunks and can be closed once reading is done.
 */
public interface CacheStoreResult extends AutoCloseable, Iterator<RecordChunk> {

}
