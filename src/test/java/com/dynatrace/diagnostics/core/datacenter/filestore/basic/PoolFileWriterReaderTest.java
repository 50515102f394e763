/*
 * Writes strings through a small-buffered pool file writer and reads them back by their returned
 * offsets, then checks that a file without the session magic is refused on every resolve, and that
 * compressed file references take fewer bytes than plain longs and read back unchanged.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.basic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBuffer;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBuffer;
import com.dynatrace.diagnostics.core.datacenter.filestore.string.StringPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.EnumSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PoolFileWriterReaderTest {

	@TempDir
	File sessionDir;

	@Test
	void stringsWrittenToAPoolFileAreReadBackByTheirOffsets() throws IOException {
		StringPoolEntryFactory factory = StringPoolEntryFactory.getInstance();
		File file = new File(sessionDir, factory.defaultFileName());
		// a small buffer, so the entries go to the file in several writes
		PoolFileWriter<String, Long> writer = new PoolFileWriter<String, Long>(factory, file, null,
				EnumSet.of(PoolFileWriter.WriterFlags.FLUSH_ON_OVERFLOW), 64, false);
		// emit returns the offset the entry is stored at; resolve takes that offset later.
		Long first = writer.emit("first string");
		// Non-ASCII characters check that the encoding survives the round trip.
		Long second = writer.emit("zweite Zeichenkette \u00e4\u00f6\u00fc");
		// Longer than the 64-byte buffer, so it cannot sit whole in one buffer.
		Long third = writer.emit("a third string, longer than the buffer of the writer holds at once");
		// Emitting an equal string again yields the first offset instead of a new entry, which
		// resolveAll below confirms by listing it once.
		assertEquals(first, writer.emit("first string"));
		// null maps to offset 0, and resolve(0) gives null back.
		assertEquals(Long.valueOf(0L), writer.emit(null));
		writer.close();

		PoolFileReader<String, Long> reader = new PoolFileReader<String, Long>(factory, file, null, Long.class, false, null,
				PoolFileReader.Direction.FORWARD, new SessionReadingStats());
		// Resolved out of write order, so each lookup seeks by offset.
		assertEquals("a third string, longer than the buffer of the writer holds at once", reader.resolve(third));
		assertEquals("first string", reader.resolve(first));
		assertEquals("zweite Zeichenkette \u00e4\u00f6\u00fc", reader.resolve(second));
		assertNull(reader.resolve(0L));
		assertEquals(Arrays.asList("first string", "zweite Zeichenkette \u00e4\u00f6\u00fc", "a third string, longer than the buffer of the writer holds at once"),
				reader.resolveAll());
		reader.close();
	}

	@Test
	void aFileWithoutTheSessionMagicIsRejected() throws IOException {
		File file = new File(sessionDir, "strings.dtsf");
		// 64 zero bytes: long enough for a header, but with no magic.
		Files.write(file.toPath(), new byte[64]);
		PoolFileReader<String, Long> reader = new PoolFileReader<String, Long>(StringPoolEntryFactory.getInstance(), file, null, Long.class, false, null,
				PoolFileReader.Direction.FORWARD, null);
		assertThrows(SerializationException.class, () -> reader.resolve(1L));
		reader.close();
	}

	@Test
	void aFileWithoutTheSessionMagicIsRejectedAgainOnTheNextResolve() throws IOException {
		File file = new File(sessionDir, "strings.dtsf");
		Files.write(file.toPath(), new byte[64]);
		PoolFileReader<String, Long> reader = new PoolFileReader<String, Long>(StringPoolEntryFactory.getInstance(), file, null, Long.class, false, null,
				PoolFileReader.Direction.FORWARD, null);
		assertThrows(SerializationException.class, () -> reader.resolve(1L));
		// The second call must throw too, so a failed header check is not remembered as passed.
		assertThrows(SerializationException.class, () -> reader.resolve(1L));
		reader.close();
	}

	@Test
	void compressedFileReferencesTakeLessRoomAndReadBack() throws IOException {
		ByteBuffer bytes = ByteBuffer.allocate(64);
		WriteableBuffer writer = new WriteableBuffer(true);
		writer.setBuffer(bytes);
		writer.putFileReference(5L);
		writer.putFileReference(300L);
		writer.putFileReference(Long.MAX_VALUE);
		// Worked sizes: 5 fits in 1 byte, 300 in 2, Long.MAX_VALUE needs 9, so 12 bytes where
		// three plain longs take 24.
		assertEquals(1 + 2 + 9, bytes.position());
		// flip so the reader sees exactly the 12 written bytes from the start.
		bytes.flip();
		ReadableBuffer reader = new ReadableBuffer(bytes, true);
		assertEquals(5L, reader.getFileReference());
		assertEquals(300L, reader.getFileReference());
		assertEquals(Long.MAX_VALUE, reader.getFileReference());
	}
}
