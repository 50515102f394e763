/*
 * Assigns global indices to API strings and writes each newly seen string once to a string pool
 * file, with its pool location going to an offset file. emit looks a string up in the shared
 * ApiStringMap and, for an index higher than any this writer has written, appends the string to
 * both files and tells the session's simple data cache that the map changed. convertBit and
 * convertBitSet turn bit sets indexed by a per-method ApiStringMap into bit sets of global
 * indices, going through emit. They cache each method map's translations in an int array where -1
 * means unresolved. The dirty flag records that emit wrote a new string; callers reset it through
 * setDirty.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.apistring;

import com.dynatrace.diagnostics.core.datacenter.PurePathSessionSimpleDataCache;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileWriter;
import com.dynatrace.diagnostics.core.datacenter.filestore.manager.ProcessingSessionCacheEntry;
import com.dynatrace.diagnostics.core.datacenter.serapi.Disposable;
import com.dynatrace.diagnostics.global.apimapping.ApiStringMap;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.util.ExceptionHelper;
import com.dynatrace.diagnostics.util.LogUtil;
import com.dynatrace.diagnostics.util.compatible.OpenBitSet;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class APIStringIndexWriter implements Disposable {
	private static Logger logger = Logger.getLogger(APIStringIndexWriter.class.getName());
	private PoolFileWriter<String, Long> stringWriter;
	private PoolFileWriter<Long, Integer> offsetWriter;
	private final ApiStringMap apiMap;
	/**
	 * Highest index this writer has written; emit writes to the files only when addApi returns an
	 * index above it, so a given index is written at most once here.
	 */
	private int lastApiIndex = -1;
	/**
	 * Volatile so a thread other than the emitting one sees the flag that emit sets.
	 */
	private volatile boolean dirty = false;
	private AtomicLong warningCounter = new AtomicLong(0);
	/**
	 * Shared result for null or empty input, so every caller in that case gets the same instance.
	 */
	private static final OpenBitSet emptySet = new OpenBitSet();
	private ProcessingSessionCacheEntry<?> sessionCacheEntry;
	/**
	 * Per source map translation table: slot b holds the global index of that map's bit b, or -1
	 * if not yet resolved.
	 */
	private Map<ApiStringMap, int[]> convertedArrays = new HashMap<ApiStringMap, int[]>();
	/**
	 * One-entry cache compared by identity, so repeated calls with the same method map skip the
	 * hash lookup.
	 */
	private ApiStringMap lastApiMap;
	private int[] lastConvertedArray;

	public APIStringIndexWriter(PoolFileWriter<String, Long> stringWriter, PoolFileWriter<Long, Integer> offsetWriter, ApiStringMap apiMap, final ProcessingSessionCacheEntry<PurePathSessionInfo> sessionCacheEntry) {
		this.stringWriter = stringWriter;
		this.offsetWriter = offsetWriter;
		this.apiMap = apiMap;
		this.sessionCacheEntry = sessionCacheEntry;
	}

	public synchronized void setPurePathSessionSimpleDataCache(final ProcessingSessionCacheEntry<?> sessionCacheEntry) {
		this.sessionCacheEntry = sessionCacheEntry;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public boolean isDirty() {
		return dirty;
	}

	/**
	 * A string already in apiMap returns its index with no I/O. Otherwise addApi assigns one, and
	 * only an index beyond lastApiIndex leads to the file writes. methodId is not read.
	 */
	public final int emit(String api, int methodId) {
		int result = apiMap.getIndex(api);
		if (result >= 0) {
			return result;
		}
		result = this.apiMap.addApi(api);
		if (result > lastApiIndex) {
			lastApiIndex = result;
			// The string goes into the string pool first, because its location is the value stored
			// in the offset file.
			try {
				Long stringLocation = stringWriter.emit(api);
				Integer idx = offsetWriter.emit(stringLocation);
				if (sessionCacheEntry != null) {
					final PurePathSessionSimpleDataCache purePathSessionSimpleDataCache = sessionCacheEntry.getSimpleDataCache();
					if (purePathSessionSimpleDataCache != null) {
						purePathSessionSimpleDataCache.apiStringMapChanged();
					}
				}
				// The offset file is read by index, so its entry number must equal the map index;
				// with assertions off a mismatch passes silently.
				assert idx == result;
			} catch (IOException ex) {
				logger.log(Level.WARNING, "IO exception, adding string " + api, ex);
			}

			dirty = true;
		}
		return result;
	}

	/**
	 * Each key is run through emit, with its value passed as methodId, and the bit at the returned
	 * global index is set.
	 */
	public OpenBitSet convertBitSet(Map<String, Integer> apiBitSet) {
		if (apiBitSet == null || apiBitSet.isEmpty()) {
			return emptySet;
		}
		OpenBitSet newSet = new OpenBitSet();
		for (Map.Entry<String, Integer> e : apiBitSet.entrySet()) {
			int methodId = this.emit(e.getKey(), e.getValue());
			newSet.set(methodId);
		}
		return newSet;
	}

	/**
	 * Converts a bit representing the method map to a bit representing the global map. In addition to that, ensures that the method is available.
	 */
	public final int convertBit(int bit, ApiStringMap methodMap, int sourceIdx) {
		// A negative bit has no entry and maps straight to -1.
		if (bit < 0) {
			return -1;
		}

		int[] convertedArray = getConvertedArray(methodMap);

		// The table grows to twice the requested bit and is stored back because growing makes a
		// new array. Example: with length 64, bit 100 gives a 200-slot array whose slots 64 to 199
		// are -1.
		if (convertedArray.length <= bit) {
			convertedArray = growArray(convertedArray, 2 * bit);
			storeConvertedArray(methodMap, convertedArray);
		}

		int converted = convertedArray[bit];
		if (converted < 0) {
			// Only a missing string yields -1, and it is not cached, so the same bit is looked up
			// again on the next call.
			String methodString = methodMap.get(bit);
			if (methodString == null) {
				return -1;
			}
			converted = emit(methodString, sourceIdx);
			convertedArray[bit] = converted;
		}
		return converted;
	}

	private void storeConvertedArray(ApiStringMap methodMap, int[] myConvertedArray) {
		convertedArrays.put(methodMap, myConvertedArray);
	}

	private int[] getConvertedArray(ApiStringMap methodMap) {
		if (methodMap == lastApiMap) {
			return lastConvertedArray;
		}
		int[] myConvertedArray = convertedArrays.get(methodMap);
		if (myConvertedArray == null) {
			// New tables start with 64 slots, all set to -1, the "unresolved" marker that
			// convertBit checks.
			myConvertedArray = new int[64];
			Arrays.fill(myConvertedArray, -1);
			convertedArrays.put(methodMap, myConvertedArray);
		}
		lastApiMap = methodMap;
		lastConvertedArray = myConvertedArray;
		return myConvertedArray;
	}

	private int[] growArray(int[] oldArr, int newSize) {
		// An array that is already large enough is returned as is, so no copy is made.
		if (oldArr.length >= newSize) {
			return oldArr;
		}

		int[] newArr = new int[newSize];
		Arrays.fill(newArr, -1);
		System.arraycopy(oldArr, 0, newArr, 0, oldArr.length);

		return newArr;
	}

	/**
	 * Walks the set bits with nextSetBit until it returns -1. Bits that resolve to -1 are left out
	 * of the result.
	 */
	public final OpenBitSet convertBitSet(OpenBitSet apiBitSet, ApiStringMap methodMap, int sourceIdx) {
		if (apiBitSet == null || apiBitSet.isEmpty()) {
			return emptySet;
		}

		OpenBitSet converted = new OpenBitSet();

		int bit = apiBitSet.nextSetBit(0);
		boolean error = false;

		while (bit != -1) {

			int resolved = convertBit(bit, methodMap, sourceIdx);

			if (resolved < 0) {
				error = true;
			} else {
				converted.set(resolved);
			}
			bit = apiBitSet.nextSetBit(bit + 1);
		}

		// With assertions enabled an unresolved bit throws here. Otherwise the code below logs a
		// throttled warning that lists the map's strings and a stack trace of the current call.
		assert !error : "Detected null " + "api" + " in api array " + Arrays.toString(methodMap.getApis(apiBitSet));

		if (error) {
			LogUtil.logThrottledErrorMessage(logger, Level.WARNING, warningCounter, "Detected null " + "api" + " in api array " + Arrays.toString(methodMap.getApis(apiBitSet))
				+ ": " + ExceptionHelper.stackTraceToString(new Exception()));
		}
		return converted;
	}

	/**
	 * Releases nothing, and the two pool file writers passed to the constructor are not closed
	 * here.
	 */
	@Override
	public void dispose() throws Exception {
	}
}
