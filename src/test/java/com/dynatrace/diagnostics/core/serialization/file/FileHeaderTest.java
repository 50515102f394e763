/*
 * Checks that a file header carrying a version and a file signature survives a write to disk and a
 * read through the buffered file reader. It also checks that a header whose signature differs from
 * the expected one is refused with an IOException. The first test writes one int after the header,
 * then checks the file length, the version read back, that reading goes on right after the header,
 * and the reader's byte count.
 */
package com.dynatrace.diagnostics.core.serialization.file;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingStats;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractRandomAccessByteBufferManager;
import com.dynatrace.diagnostics.core.serialization.buffer.wrapper.ByteBufferWrapper;
import com.dynatrace.diagnostics.core.serialization.buffer.wrapper.DataOutputStreamWrapper;
import com.dynatrace.diagnostics.core.serialization.buffer.read.RandomAccessReadFileBufferManager;
import com.dynatrace.diagnostics.util.modern.Version;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class FileHeaderTest {

	@Test
	void headerWrittenToAFileIsReadBackWithItsVersion(@TempDir Path dir) throws IOException {
		Path file = dir.resolve("main.dump");
		// The try-with-resources closes the wrapper, so every byte has reached the file before its
		// size is checked below.
		try (DataOutputStreamWrapper out = new DataOutputStreamWrapper(new DataOutputStream(Files.newOutputStream(file)))) {
			new FileHeader(new Version(6, 5, 2, 1017), FileHeader.FileSignature.MemoryDump_Main).writeHeader(out);
			out.writeInt(42);
		}
		// A header followed by one 4-byte int, so the header takes exactly getSize() bytes on
		// disk.
		assertEquals(FileHeader.getSize() + 4, Files.size(file));

		// read as the dump readers do: fill the buffer with the header, parse it, read on
		try (FileChannel channel = FileChannel.open(file, StandardOpenOption.READ)) {
			RandomAccessReadFileBufferManager reader = new RandomAccessReadFileBufferManager(channel,
					AbstractRandomAccessByteBufferManager.BufferCachingType.forward, 16, new SessionReadingStats());
			// The header bytes must be in the buffer before readHeader parses them, so this call
			// comes first.
			reader.ensureBuffer(FileHeader.getSize());
			FileHeader header = FileHeader.readHeader(reader, FileHeader.FileSignature.MemoryDump_Main);
			assertEquals(new Version(6, 5, 2, 1017), header.getVersion());
			// Reading 42 right after the header shows that readHeader consumed exactly the
			// header's size.
			assertEquals(42, reader.readInt());
			// The reading stats count both the header and the int, getSize() + 4 bytes in all.
			assertEquals(FileHeader.getSize() + 4, reader.getReadingStats().getBytesRead());
		}
	}

	@Test
	void headerOfAnotherKindOfFileIsRejected() throws IOException {
		ByteBuffer bytes = ByteBuffer.allocate(FileHeader.getSize());
		// The header is laid out by hand as the signature's ordinal followed by four version ints;
		// flip sets the limit to the bytes put and the position to 0 so the read starts at the
		// front.
		bytes.putInt(FileHeader.FileSignature.ThreadDump_Main.ordinal()).putInt(6).putInt(5).putInt(2).putInt(1017).flip();
		// The bytes carry ThreadDump_Main while MemoryDump_Main is expected.
		assertThrows(IOException.class,
				() -> FileHeader.readHeader(new ByteBufferWrapper(bytes), FileHeader.FileSignature.MemoryDump_Main));
	}
}
