/*
 * Exercises pool files: writers that append records after a file header and hand out
 * FileReferences, readers that resolve those references, an accessor that writes, reads and fixes
 * up records, and ID list pool files addressed by byte position. Every writer and reader here is
 * built on the one local factory, which registers two serializers from version 3.1 on and hands
 * out a Streams handler per version. The tests cover how references are numbered for records of
 * varying and of one length, rewriting at a reference, reopening a pool and appending, caching of
 * equal objects, reading into a given object and the refusal of wrong files and versions.
 */
package com.dynatrace.diagnostics.core.serialization.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingStats;
import com.dynatrace.diagnostics.core.datacenter.filestore.manager.SessionManagerStatistics;
import com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonCachedSerializers;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpFileBasedLinkedListEntry;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpFileIndexRecord;
import com.dynatrace.diagnostics.server.interfaces.memory.io.serializer.MemoryDumpFileBasedLinkedListEntrySerializer30;
import com.dynatrace.diagnostics.server.serialization.serializer.ClientServerSessionManagerStatisticsSerializer31;
import com.dynatrace.diagnostics.util.modern.FileReference;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PoolFileTest {

	/**
	 * Gives the factory a concrete handler type to return from getCachedSerializerHandler.
	 */
	static class Streams extends CommonCachedSerializers<CommonCachedSerializers<?, ?>, CommonCachedSerializers<?, ?>> {
		Streams(Factory factory, Version version) {
			super(factory, version);
		}
	}

	/**
	 * Registers the serializers of session manager statistics (records of varying length) and of
	 * linked list entries (records of one length, with a fixup) from version 3.1 on.
	 */
	static class Factory extends CommonSerializationFactory<CommonCachedSerializers<?, ?>, CommonCachedSerializers<?, ?>> {
		Factory() {
			registerSerializer(new ClientServerSessionManagerStatisticsSerializer31<CommonCachedSerializers<?, ?>, CommonCachedSerializers<?, ?>>(null),
					SessionManagerStatistics.class, SessionManagerStatistics.class, Version.version_3_1_0_release);
			registerSerializer(new MemoryDumpFileBasedLinkedListEntrySerializer30<CommonCachedSerializers<?, ?>, CommonCachedSerializers<?, ?>>(null),
					MemoryDumpFileBasedLinkedListEntry.class, MemoryDumpFileBasedLinkedListEntry.class, Version.version_3_1_0_release);
		}

		/**
		 * Builds a new Streams bound to the version asked for on each call.
		 */
		@Override
		public Streams getCachedSerializerHandler(Version version) {
			return new Streams(this, version);
		}
	}

	private final Factory factory = new Factory();

	@TempDir
	File dir;

	/**
	 * Builds statistics whose size is the count times 1000 and whose disk space is 4711;
	 * statistics(1) gives size 1000, which the first test reads back.
	 */
	private static SessionManagerStatistics statistics(int finished) {
		SessionManagerStatistics statistics = new SessionManagerStatistics();
		statistics.setFinishedSessionCount(finished);
		statistics.setFinishedSessionSize(finished * 1000L);
		statistics.updateDiskSpace(4711L);
		return statistics;
	}

	/**
	 * The final false turns off the caching of equal objects that
	 * aCachedPoolWritesEqualObjectsOnce turns on with true.
	 */
	private PoolFileWriterSimple<SessionManagerStatistics> writer(File file, Version version) {
		return new PoolFileWriterSimple<SessionManagerStatistics>(version, factory, SessionManagerStatistics.class, file,
				FileHeader.FileSignature.Sampling_Main, null, false);
	}

	/**
	 * Each reader gets fresh reading stats.
	 */
	private PoolFileReader<SessionManagerStatistics> reader(File file) {
		return new PoolFileReader<SessionManagerStatistics>(factory, SessionManagerStatistics.class, SessionManagerStatistics.class, file,
				FileHeader.FileSignature.Sampling_Main, null, false, new SessionReadingStats());
	}

	@Test
	void recordsAreReadBackByTheReferencesTheWriterHandedOutInTheVersionOfTheFile() throws IOException {
		File file = new File(dir, "main.pool");
		PoolFileWriterSimple<SessionManagerStatistics> writer = writer(file, Version.version_3_5_0_release);
		FileReference first = writer.emit(statistics(1));
		// The file length right after the first emit, less the header, is one record's size, used
		// to predict the later references.
		long recordSize = file.length() - FileHeader.getSize();
		FileReference second = writer.emit(statistics(2));
		// Null is emitted as reference 0, and the reader resolves 0 back to null, so real
		// references start at 1.
		assertEquals(0, writer.emit(null).asInt());
		writer.close();
		// records of varying length: a reference is the record's position after the header plus 1
		assertEquals(1, first.asInt());
		// With a record of, say, 40 bytes, the first reference is 1 and the second is 41.
		assertEquals(1 + recordSize, second.asLong());

		PoolFileReader<SessionManagerStatistics> reader = reader(file);
		// The reader takes the version from the file's header.
		assertEquals(Version.version_3_5_0_release, reader.getVersion());
		assertEquals(2, reader.resolve(second).getFinishedSessionCount());
		assertEquals(1000L, reader.resolve(first).getFinishedSessionSize());
		assertEquals(4711L, reader.resolve(first).getFreeDiskSpace());
		assertNull(reader.resolve(new FileReference(0)));
		// A reference one record past the last one fails with an IOException instead of resolving
		// to null.
		assertThrows(IOException.class, () -> reader.resolve(new FileReference(1 + 2 * recordSize)));
		reader.close();
	}

	@Test
	void aRecordWrittenAgainUnderItsReferenceReplacesItAndAReopenedPoolContinuesTheNumbering() throws IOException {
		File file = new File(dir, "main.pool");
		PoolFileWriterSimple<SessionManagerStatistics> writer = writer(file, Version.version_3_5_0_release);
		FileReference first = writer.emit(statistics(1));
		FileReference second = writer.emit(statistics(2));
		// emitAt overwrites the record at the first reference in place; the read-back count of 10
		// instead of 1 shows it.
		writer.emitAt(statistics(10), first);
		writer.close();

		// the file keeps its own version, whatever the new writer is given
		PoolFileWriterSimple<SessionManagerStatistics> again = writer(file, Version.version_4_0_0_release);
		assertEquals(Version.version_3_5_0_release, again.getVersion());
		FileReference third = again.emit(statistics(3));
		// The reopened writer appends at the end: with first at 1 and second at 41, third is 41 +
		// 40 = 81.
		assertEquals(second.asLong() + (second.asLong() - first.asLong()), third.asLong());
		again.close();

		List<Long> references = new ArrayList<Long>();
		List<Integer> counts = new ArrayList<Integer>();
		PoolFileReader<SessionManagerStatistics> reader = reader(file);
		// resolveAllEntries yields the records in file order, each with its reference as offset.
		for (FileEntry<SessionManagerStatistics> entry : reader.resolveAllEntries()) {
			references.add(entry.getOffset().asLong());
			counts.add(entry.getEntry().getFinishedSessionCount());
		}
		reader.close();
		assertEquals(List.of(first.asLong(), second.asLong(), third.asLong()), references);
		assertEquals(List.of(10, 2, 3), counts);
	}

	@Test
	void aCachedPoolWritesEqualObjectsOnce() throws IOException {
		File cachedFile = new File(dir, "cached.pool");
		// The final true makes the writer hand back the earlier reference for an equal object
		// instead of writing it again.
		PoolFileWriterSimple<String> cached = new PoolFileWriterSimple<String>(Version.version_4_0_0_release, factory, String.class, cachedFile,
				FileHeader.FileSignature.Sampling_String, null, true);
		assertEquals(1, cached.emit("a").asInt());
		long stringSize = cachedFile.length() - FileHeader.getSize();
		assertEquals(1 + stringSize, cached.emit("b").asLong());
		// The second "a" gets the reference of the first.
		assertEquals(1, cached.emit("a").asInt());
		cached.close();
		// Only "a" and "b" are in the file, two strings of equal size after the header.
		assertEquals(FileHeader.getSize() + 2 * stringSize, cachedFile.length());
		File uncachedFile = new File(dir, "uncached.pool");
		PoolFileWriterSimple<String> uncached = new PoolFileWriterSimple<String>(Version.version_4_0_0_release, factory, String.class, uncachedFile,
				FileHeader.FileSignature.Sampling_String, null, false);
		uncached.emit("a");
		uncached.emit("b");
		// Without caching, the second "a" is written again as a third record, at 1 plus two string
		// sizes.
		assertEquals(1 + 2 * stringSize, uncached.emit("a").asLong());
		uncached.close();

		PoolFileReader<String> reader = new PoolFileReader<String>(factory, String.class, String.class, cachedFile,
				FileHeader.FileSignature.Sampling_String, null, true, null);
		assertEquals(List.of("a", "b"), reader.resolveAll());
		reader.close();
	}

	@Test
	void anAccessorReadsARecordFixedUpAfterItsWriting() throws IOException {
		// The accessor writes and reads the same file through one object, here for fixed-length
		// linked list entries.
		PoolFileAccessor<MemoryDumpFileBasedLinkedListEntry> accessor = new PoolFileAccessor<MemoryDumpFileBasedLinkedListEntry>(Version.version_3_5_0_release,
				factory, null, null, MemoryDumpFileBasedLinkedListEntry.class, new File(dir, "list.pool"), FileHeader.FileSignature.MemoryDump_LinkedList,
				new SessionReadingStats());
		MemoryDumpFileIndexRecord.ElementType object = MemoryDumpFileIndexRecord.ElementType.Object;
		// Entry of type Object at offset 11 whose next element is 0.
		FileReference first = accessor.emit(new MemoryDumpFileBasedLinkedListEntry(object, 11, 0));
		assertEquals(0, accessor.resolve(first).getNextListElement());
		// records of one length are numbered by their slot
		FileReference second = accessor.emit(new MemoryDumpFileBasedLinkedListEntry(object, 22, 0));
		// With fixed-length records the reference is the slot number, 2 for the second record, not
		// a byte position.
		assertEquals(2, second.asInt());
		// the fixup rewrites the link to the next element alone
		accessor.performFixup(new MemoryDumpFileBasedLinkedListEntry(MemoryDumpFileIndexRecord.ElementType.Class, 99, second.asInt()), first);
		MemoryDumpFileBasedLinkedListEntry fixedUp = accessor.resolve(first);
		assertEquals(2, fixedUp.getNextListElement());
		assertEquals(11, fixedUp.getOffset());
		assertEquals(object, fixedUp.getElementType());
		// The fixup leaves the other record as written.
		assertEquals(22, accessor.resolve(second).getOffset());
		accessor.close();
	}

	@Test
	void aFreshReaderReadsARecordIntoAGivenObject() throws IOException {
		File file = new File(dir, "list.pool");
		PoolFileWriterSimple<MemoryDumpFileBasedLinkedListEntry> writer = new PoolFileWriterSimple<MemoryDumpFileBasedLinkedListEntry>(
				Version.version_3_5_0_release, factory, MemoryDumpFileBasedLinkedListEntry.class, file, FileHeader.FileSignature.MemoryDump_LinkedList, null, false);
		FileReference reference = writer.emit(new MemoryDumpFileBasedLinkedListEntry(MemoryDumpFileIndexRecord.ElementType.Object, 11, 7));
		writer.close();

		PoolFileReader<MemoryDumpFileBasedLinkedListEntry> reader = new PoolFileReader<MemoryDumpFileBasedLinkedListEntry>(factory,
				MemoryDumpFileBasedLinkedListEntry.class, MemoryDumpFileBasedLinkedListEntry.class, file, FileHeader.FileSignature.MemoryDump_LinkedList,
				null, false, null);
		// The target is prefilled with other values so that the check shows resolve overwrote them
		// in place.
		MemoryDumpFileBasedLinkedListEntry target = new MemoryDumpFileBasedLinkedListEntry(MemoryDumpFileIndexRecord.ElementType.Class, 0, 0);
		reader.resolve(reference, target);
		reader.close();
		assertEquals(11, target.getOffset());
		assertEquals(7, target.getNextListElement());
	}

	@Test
	void idListsAreReadBackByThePositionsTheWriterHandedOut() throws IOException {
		File file = new File(dir, "ids.pool");
		// The ID list writer takes Void as its types and hands out plain byte positions as longs.
		IDListPoolFileWriter writer = new IDListPoolFileWriter(Version.version_4_0_0_release, factory, Void.class, Void.class, file,
				FileHeader.FileSignature.MemoryDump_LinkedList, null, false);
		// The first int is at position 0, unlike the record pools' 1-based references.
		assertEquals(0L, writer.emitInt(0));
		long id = writer.emitInt(4711);
		// After two 4-byte ints at 0 and 4, the pointer's byte 3 goes to position 8 and the int -4
		// follows at 9, whose position is returned.
		long pointer = writer.emitPointer(-4, (byte) 3);
		writer.close();
		assertEquals(4L, id);
		assertEquals(9L, pointer);

		IDListPoolFileReader reader = new IDListPoolFileReader(factory, Void.class, Void.class, file, FileHeader.FileSignature.MemoryDump_LinkedList,
				null, null);
		assertEquals(4711, reader.resolveInt(new FileReference(id)));
		assertEquals(-4, reader.resolveInt(new FileReference(pointer)));
		// read back from the pointer, the int before it ends in the pointer's high byte
		assertEquals(3, (byte) reader.resolveInt(new FileReference(pointer - 4)));
		assertEquals(3, reader.resolveByte(new FileReference(pointer - 1)));
		reader.close();
	}

	@Test
	void aFileOfAnotherKindOrAVersionWithoutSerializerIsRefused() throws IOException {
		File file = new File(dir, "main.pool");
		// Leaves a 3.5 pool with the Sampling_Main signature and no records.
		writer(file, Version.version_3_5_0_release).close();
		// Opening it as ThreadDump_Main fails here with IllegalStateException, while
		// FileHeader.readHeader alone throws IOException for the same mismatch.
		assertThrows(IllegalStateException.class, () -> new PoolFileReader<SessionManagerStatistics>(factory, SessionManagerStatistics.class,
				SessionManagerStatistics.class, file, FileHeader.FileSignature.ThreadDump_Main, null, false, null));
		// Both serializers are registered from 3.1 on, so a 3.0 writer has none and its
		// constructor throws IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> writer(new File(dir, "old.pool"), Version.version_3_0_0_release));
	}
}
