/*
 * Round-trips two pools: variable-size blobs looked up by file offset, and fixed-size longs looked
 * up by entry number.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.blob;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FixedSizePoolFileReader;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileReader;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileWriter;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingStats;
import com.dynatrace.diagnostics.core.datacenter.filestore.primitive.LongPoolEntryFactory;

import java.io.File;
import java.io.IOException;
import java.util.EnumSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BlobAndLongPoolTest {

	@TempDir
	File sessionDir;

	@Test
	void blobsAreReadBackByTheirOffsetsAndLongsByTheirNumbers() throws IOException {
		BlobPoolEntryFactory blobs = BlobPoolEntryFactory.getInstance();
		File blobFile = new File(sessionDir, blobs.defaultFileName());
		PoolFileWriter<byte[], Long> blobWriter = new PoolFileWriter<byte[], Long>(blobs, blobFile, null,
				EnumSet.of(PoolFileWriter.WriterFlags.FLUSH_ON_OVERFLOW), 16, false);
		// The empty blob still gets an offset of its own, since resolving it gives an empty array
		// while offset 0 gives null.
		Long empty = blobWriter.emit(new byte[0]);
		// 20 bytes against a 16-byte buffer, so the blob cannot fit in one buffer.
		Long large = blobWriter.emit(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20 });
		blobWriter.close();

		PoolFileReader<byte[], Long> blobReader = new PoolFileReader<byte[], Long>(blobs, blobFile, null, Long.class, false, null,
				PoolFileReader.Direction.FORWARD, new SessionReadingStats());
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20 }, blobReader.resolve(large));
		assertArrayEquals(new byte[0], blobReader.resolve(empty));
		assertNull(blobReader.resolve(0L));
		blobReader.close();

		LongPoolEntryFactory longs = LongPoolEntryFactory.getInstance();
		File longFile = new File(sessionDir, "apiCache.dtsf");
		PoolFileWriter<Long, Integer> longWriter = new PoolFileWriter<Long, Integer>(longs, longFile, null,
				EnumSet.of(PoolFileWriter.WriterFlags.FLUSH_ON_OVERFLOW), 16, false);
		// Seven values from -3e12 to 3e12, beyond the int range, so the full 64 bits must survive.
		for (long value = -3; value <= 3; value++) {
			longWriter.emit(Long.valueOf(value * 1000000000000L));
		}
		longWriter.close();
		// Keys are Integer entry numbers here, not Long byte offsets as in the blob pool.
		FixedSizePoolFileReader<Long, Integer> longReader = new FixedSizePoolFileReader<Long, Integer>(longs, longFile, null, Integer.class, null,
				PoolFileReader.Direction.FORWARD, null);
		assertEquals(7, longReader.calcEntryCount());
		// Entries are numbered from 1, so 1 is the first value written and 7 the last.
		assertEquals(Long.valueOf(-3000000000000L), longReader.resolve(1));
		assertEquals(Long.valueOf(3000000000000L), longReader.resolve(7));
		longReader.close();
	}
}
