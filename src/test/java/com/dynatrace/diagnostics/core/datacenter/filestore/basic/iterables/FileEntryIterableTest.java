/*
 * Writes short strings to a string pool file and walks them with a FileEntryIterable that fetches
 * two entries per call through a supplied reader. The first test checks the matcher, the per-entry
 * read listener, the null matcher and the refusal of backward reading; the second makes the reader
 * fail after the first fetch and checks that the failure goes to the error handler and ends the
 * iteration.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.basic.iterables;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileReader;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileWriter;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingStats;
import com.dynatrace.diagnostics.core.datacenter.filestore.string.StringPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A pool file of entries of different sizes is read forward bucket by bucket.
 */
class FileEntryIterableTest {

	@TempDir
	File sessionDir;

	@Test
	void entriesOfDifferentSizesAreReadInBucketsAndFiltered() throws IOException {
		File file = new File(sessionDir, StringPoolEntryFactory.getInstance().defaultFileName());
		PoolFileWriter<String, Long> writer = new PoolFileWriter<String, Long>(StringPoolEntryFactory.getInstance(), file, null,
				EnumSet.of(PoolFileWriter.WriterFlags.FLUSH_ON_OVERFLOW), 64, false);
		for (String value : Arrays.asList("alpha", "b", "gamma ray burst", "delta", "e", "zeta")) {
			writer.emit(value);
		}
		writer.close();
		final PoolFileReader<String, Long> reader = new PoolFileReader<String, Long>(StringPoolEntryFactory.getInstance(), file, null, Long.class, false,
				null, PoolFileReader.Direction.FORWARD, new SessionReadingStats());
		try {
			final List<String> read = new ArrayList<String>();
			// The supplier hands out one shared reader, which later iterables reuse too, so the
			// test closes it once in finally. The matcher keeps values containing "a".
			FileEntryIterable<String, Long> iterable = new FileEntryIterable<String, Long>(() -> reader, value -> value.contains("a"),
					PoolFileReader.Direction.FORWARD, null, 2, Long.class);
			// The listener sees each entry read, whether or not the matcher keeps it.
			iterable.setElementReadListener((index, value) -> read.add(value));

			List<String> matching = new ArrayList<String>();
			for (String value : iterable) {
				matching.add(value);
			}

			// b and e hold no "a" and are left out; the order follows the file.
			assertEquals(Arrays.asList("alpha", "gamma ray burst", "delta", "zeta"), matching);
			// every entry is read once, the ones the matcher refuses too
			assertEquals(6, read.size());
			// without a matcher every entry is returned
			Iterator<String> all = new FileEntryIterable<String, Long>(() -> reader, null, PoolFileReader.Direction.FORWARD, null, 2, Long.class).iterator();
			// With a null matcher nothing is filtered, so the first entry is already available.
			assertTrue(all.hasNext());
			// Only forward reading is accepted; asking for a backward iterator throws.
			assertThrows(IllegalArgumentException.class,
					() -> new FileEntryIterable<String, Long>(() -> reader, null, PoolFileReader.Direction.BACKWARD, null, 2, Long.class).iterator());
		} finally {
			reader.close();
		}
	}

	/** An entry that cannot be read goes to the error handler; the entries before it are kept. */
	@Test
	void unreadableEntryGoesToTheErrorHandler() throws IOException {
		File file = new File(sessionDir, StringPoolEntryFactory.getInstance().defaultFileName());
		PoolFileWriter<String, Long> writer = new PoolFileWriter<String, Long>(StringPoolEntryFactory.getInstance(), file, null,
				EnumSet.of(PoolFileWriter.WriterFlags.FLUSH_ON_OVERFLOW), 64, false);
		for (String value : Arrays.asList("alpha", "b", "gamma", "delta")) {
			writer.emit(value);
		}
		writer.close();
		final PoolFileReader<String, Long> reader = new PoolFileReader<String, Long>(StringPoolEntryFactory.getInstance(), file, null, Long.class, false,
				null, PoolFileReader.Direction.FORWARD, new SessionReadingStats()) {
			// Fails any fetch that starts past offset 1. The first fetch starts at 1 and returns
			// alpha and b; the next starts after them and throws.
			@Override
			public synchronized Result<String, Long> resolveMultiple(Long start, List<String> buffer, int maxCount, Direction readDirection) throws IOException {
				if (start.longValue() > 1) {
					throw new SerializationException("unreadable entry at " + start);
				}
				return super.resolveMultiple(start, buffer, maxCount, readDirection);
			}
		};
		try {
			FileEntryIterable<String, Long> iterable = new FileEntryIterable<String, Long>(() -> reader, null, PoolFileReader.Direction.FORWARD, null, 2, Long.class);
			final List<SerializationException> errors = new ArrayList<SerializationException>();
			// Errors are collected here instead of being thrown out of the iterator.
			iterable.setSessionReadingErrorHandler(errors::add);

			List<String> read = new ArrayList<String>();
			Iterator<String> iterator = iterable.iterator();
			// The loop ends because hasNext turns false after the failed fetch, not because the
			// entries ran out.
			while (iterator.hasNext()) {
				read.add(iterator.next());
			}

			assertEquals(Arrays.asList("alpha", "b"), read);
			// Asking again neither retries the fetch nor reports a second error, as the single
			// collected error shows.
			assertFalse(iterator.hasNext());
			assertEquals(1, errors.size());
		} finally {
			reader.close();
		}
	}
}
