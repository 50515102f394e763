/*
 * Writes a fixed-size path index of 300 entries and reads it through
 * FixedFileEntryIntOffsetIterable, checking matcher filtering in both directions, the 1-based
 * entry ids handed to the read listener, a range applied in reading order, and a skip handler that
 * drops whole chunks.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.basic.iterables;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FixedSizePoolFileReader;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileReader;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileWriter;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingStats;
import com.dynatrace.diagnostics.core.datacenter.filestore.pathinfo.PathIndexInfo1;
import com.dynatrace.diagnostics.core.datacenter.filestore.pathinfo.PathIndexPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.shared.PathAnalysisSkipHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FixedFileEntryIntOffsetIterableTest {

	@TempDir
	File sessionDir;

	/**
	 * Opened on a freshly written file before each test and shared by every iterable in that test.
	 */
	private FixedSizePoolFileReader<PathIndexInfo1, Integer> reader;

	/** A path index of 300 entries whose offsets are 10, 20, ... 3000. */
	@BeforeEach
	void writeIndex() throws IOException {
		PathIndexPoolEntryFactory factory = PathIndexPoolEntryFactory.getInstance();
		File file = new File(sessionDir, factory.defaultFileName());
		PoolFileWriter<PathIndexInfo1, Integer> writer = new PoolFileWriter<PathIndexInfo1, Integer>(factory, file, null,
				EnumSet.of(PoolFileWriter.WriterFlags.FLUSH_ON_OVERFLOW), 64, false);
		for (int i = 1; i <= 300; i++) {
			// Offset and entry number differ by a factor of 10, which lets the asserts tell ids
			// from offsets.
			writer.emit(new PathIndexInfo1(i * 10L));
		}
		writer.close();
		reader = new FixedSizePoolFileReader<PathIndexInfo1, Integer>(factory, file, null, Integer.class, null, PoolFileReader.Direction.FORWARD,
				new SessionReadingStats());
	}

	private List<Long> offsets(Iterable<PathIndexInfo1> iterable) {
		List<Long> offsets = new ArrayList<Long>();
		for (PathIndexInfo1 info : iterable) {
			offsets.add(Long.valueOf(info.offset));
		}
		return offsets;
	}

	@Test
	void matchingEntriesAreHandedOutForwardOrBackwardWithTheirOffsetsAsIds() {
		// The matcher keeps every hundredth entry: offsets 1000, 2000 and 3000.
		FixedFileEntryIntOffsetIterable<PathIndexInfo1> forward = new FixedFileEntryIntOffsetIterable<PathIndexInfo1>(null, () -> reader,
				info -> info.offset % 1000 == 0, 16, PoolFileReader.Direction.FORWARD);
		final List<Integer> ids = new ArrayList<Integer>();
		// The listener is called for all 300 entries read, not only the three matched, with ids
		// counted from 1.
		forward.setElementReadListener((id, info) -> ids.add(Integer.valueOf(id)));
		assertEquals(List.of(1000L, 2000L, 3000L), offsets(forward));
		assertEquals(300, ids.size());
		assertEquals(Integer.valueOf(1), ids.get(0));
		assertEquals(Integer.valueOf(300), ids.get(299));

		FixedFileEntryIntOffsetIterable<PathIndexInfo1> backward = new FixedFileEntryIntOffsetIterable<PathIndexInfo1>(null, () -> reader,
				info -> info.offset % 1000 == 0, 16, PoolFileReader.Direction.BACKWARD);
		// Backward reading yields the same matches, last first.
		assertEquals(List.of(3000L, 2000L, 1000L), offsets(backward));
	}

	@Test
	void aRangeLimitsTheEntriesCountedFromTheFirstInReadingOrder() {
		FixedFileEntryIntOffsetIterable<PathIndexInfo1> backward = new FixedFileEntryIntOffsetIterable<PathIndexInfo1>(null, () -> reader, null, 16,
				PoolFileReader.Direction.BACKWARD);
		// Backward order starts 3000, 2990, 2980, 2970 at positions 0 to 3; the range 1 to 3 keeps
		// positions 1 and 2, so its end is exclusive.
		backward.setRange(1, 3);
		assertEquals(List.of(2990L, 2980L), offsets(backward));
	}

	@Test
	void aSkipHandlerLeavesOutTheChunksItSkips() {
		// rate 2: the first chunk of 128 paths is read, the next skipped, the third read
		FixedFileEntryIntOffsetIterable<PathIndexInfo1> thinned = new FixedFileEntryIntOffsetIterable<PathIndexInfo1>(null, () -> reader, null, 16,
				new PathAnalysisSkipHandler(2, false), PoolFileReader.Direction.FORWARD);
		// Worked: entries 1 to 128 are read (offsets 10 to 1280), 129 to 256 skipped, and 257 to
		// 300 read, 44 entries from 2570 on.
		List<Long> offsets = offsets(thinned);
		assertEquals(128 + 44, offsets.size());
		assertEquals(Long.valueOf(1280L), offsets.get(127));
		assertEquals(Long.valueOf(2570L), offsets.get(128));
	}
}
