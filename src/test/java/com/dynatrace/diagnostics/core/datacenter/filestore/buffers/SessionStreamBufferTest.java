/*
 * Writes a session file through the appending session buffer manager with small buffers and reads
 * it back through a memory-mapped random access manager. The first test records the soft position
 * before each record and later seeks back to each in reverse order, so soft positions must match
 * real file offsets; the second checks that mapped blocks smaller than the data still yield every
 * int in order and after a seek.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.buffers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserManagementInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileReader;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractRandomAccessByteBufferManager;
import com.dynatrace.diagnostics.core.serialization.buffer.read.MemoryMappedBufferManager;
import com.dynatrace.diagnostics.core.serialization.buffer.wrapper.BufferDispenserManagerWrapper;
import com.dynatrace.diagnostics.core.serialization.buffer.wrapper.DataInputReadableBufferWrapper;
import com.dynatrace.diagnostics.core.serialization.buffer.wrapper.DataOutputWriteableBufferWrapper;
import com.dynatrace.diagnostics.core.serialization.file.FileHeader;
import com.dynatrace.diagnostics.core.serialization.interfaces.BufferManagerFactory;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The session stream as the session writer and reader join it: header and records written
 * through the appending buffer manager, read back through a random access manager.
 */
class SessionStreamBufferTest {

	@TempDir
	File sessionDir;

	@Test
	void aStreamWrittenThroughSmallBuffersIsReadBackFromItsRecordedPositions() throws IOException {
		File file = new File(sessionDir, "session.dtsf");
		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		// 32-byte buffers, so the records and the 100-byte part spill over several buffer writes.
		BufferDispenserManagementInterface<ByteBuffer> stream = FilestoreBufferManagerFactory.getInstance().createSessionFileWriterBufferManager(raf, 32);
		WriteableBufferManager writer = new WriteableBufferManager(stream, true);
		new FileHeader(Version.version_4_0_0_release, FileHeader.FileSignature.FileSesssion_Session)
				.writeHeader(new DataOutputWriteableBufferWrapper(writer.nextBuffer(FileHeader.getSize())));
		// Writes the header out, after which the soft position stands right past it.
		stream.writeBuffer();
		assertEquals(FileHeader.getSize(), stream.getSoftPosition());

		long[] positions = new long[20];
		for (int i = 0; i < positions.length; i++) {
			// Taken before nextBuffer, so it is where this record starts in the file.
			positions[i] = stream.getSoftPosition();
			WriteableBufferInterface record = writer.nextBuffer(17);
			record.putInt(i);
			record.putFileReference(1000L * i);
			record.putLong(-i);
		}
		// a part larger than the buffer
		long largePosition = stream.getSoftPosition();
		writer.nextBuffer(100).put(new byte[100]);
		// Forced before closing so the mapped reader below sees every byte.
		stream.force();
		raf.close();

		AbstractRandomAccessByteBufferManager input = BufferManagerFactory.createRandomAccessBufferManager(file, 64, 1,
				MemoryMappedBufferManager.BufferMode.read, PoolFileReader.Direction.FORWARD, null);
		// Compression is on as in the writer, so file references decode the same way.
		ReadableBufferManager reader = new ReadableBufferManager(new BufferDispenserManagerWrapper(input), true);
		FileHeader header = FileHeader.readHeader(new DataInputReadableBufferWrapper(reader.nextBuffer(FileHeader.getSize())),
				FileHeader.FileSignature.FileSesssion_Session);
		assertEquals(Version.version_4_0_0_release, header.getVersion());
		// Reverse order makes each read depend on moveTo rather than on the sequential position.
		for (int i = positions.length - 1; i >= 0; i--) {
			input.moveTo(positions[i], 0);
			ReadableBufferInterface record = reader.nextBuffer(17);
			assertEquals(i, record.getInt());
			assertEquals(1000L * i, record.getFileReference());
			assertEquals(-i, record.getLong());
		}
		// Soft positions count the same bytes that reached the file: the large part ends the file.
		assertEquals(largePosition + 100, file.length());
		input.close();
	}

	@Test
	void aMappedFileReadsTheSameBytesAcrossBlocks() throws IOException {
		File file = new File(sessionDir, "blocks");
		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		BufferDispenserManagementInterface<ByteBuffer> stream = FilestoreBufferManagerFactory.getInstance().createSessionFileWriterBufferManager(raf, 64);
		for (int i = 0; i < 100; i++) {
			// 100 ints make 400 bytes over 64-byte buffers.
			stream.nextBuffer(4).putInt(i);
		}
		// 400 is not a multiple of 64, so the final buffer is only partly filled and is written
		// out here.
		stream.writeBuffer();
		raf.close();

		// windows of 16 bytes over blocks of 16 bytes, at most 2 mapped at once
		AbstractRandomAccessByteBufferManager input = BufferManagerFactory.createRandomAccessBufferManager(file, 16, 2,
				MemoryMappedBufferManager.BufferMode.read, PoolFileReader.Direction.FORWARD, null);
		for (int i = 0; i < 100; i++) {
			// Each 16-byte block holds four whole ints, so reading 100 ints passes 25 blocks with
			// at most two mapped at once.
			assertEquals(i, input.readInt());
		}
		// Byte 148 is the start of int 37.
		input.moveTo(4 * 37, 4);
		assertEquals(37, input.readInt());
		input.close();
	}
}
