package com.dynatrace.diagnostics.core.serialization.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingStats;
import com.dynatrace.diagnostics.core.datacenter.filestore.manager.SessionManagerStatistics;
import com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonCachedSerializers;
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

	static class Streams extends CommonCachedSerializers<CommonCachedSerializers<?, ?>, CommonCachedSerializers<?, ?>> {
		Streams(Factory factory, Version version) {
			super(factory, version);
		}
	}

	/** Registers the serializer of session manager statistics from version 3.1 on. */
	static class Factory extends CommonSerializationFactory<CommonCachedSerializers<?, ?>, CommonCachedSerializers<?, ?>> {
		Factory() {
			registerSerializer(new ClientServerSessionManagerStatisticsSerializer31<CommonCachedSerializers<?, ?>, CommonCachedSerializers<?, ?>>(null),
					SessionManagerStatistics.class, SessionManagerStatistics.class, Version.version_3_1_0_release);
		}

		@Override
		public Streams getCachedSerializerHandler(Version version) {
			return new Streams(this, version);
		}
	}

	private final Factory factory = new Factory();

	@TempDir
	File dir;

	private static SessionManagerStatistics statistics(int finished) {
		SessionManagerStatistics statistics = new SessionManagerStatistics();
		statistics.setFinishedSessionCount(finished);
		statistics.setFinishedSessionSize(finished * 1000L);
		statistics.updateDiskSpace(4711L);
		return statistics;
	}

	private PoolFileWriterSimple<SessionManagerStatistics> writer(File file, Version version) {
		return new PoolFileWriterSimple<SessionManagerStatistics>(version, factory, SessionManagerStatistics.class, file,
				FileHeader.FileSignature.Sampling_Main, null, false);
	}

	private PoolFileReader<SessionManagerStatistics> reader(File file) {
		return new PoolFileReader<SessionManagerStatistics>(factory, SessionManagerStatistics.class, SessionManagerStatistics.class, file,
				FileHeader.FileSignature.Sampling_Main, null, false, new SessionReadingStats());
	}

	@Test
	void recordsAreReadBackByTheReferencesTheWriterHandedOutInTheVersionOfTheFile() throws IOException {
		File file = new File(dir, "main.pool");
		PoolFileWriterSimple<SessionManagerStatistics> writer = writer(file, Version.version_3_5_0_release);
		FileReference first = writer.emit(statistics(1));
		FileReference second = writer.emit(statistics(2));
		assertEquals(0, writer.emit(null).asInt());
		writer.close();
		assertEquals(1, first.asInt());
		assertEquals(2, second.asInt());

		PoolFileReader<SessionManagerStatistics> reader = reader(file);
		assertEquals(Version.version_3_5_0_release, reader.getVersion());
		assertEquals(2, reader.resolve(second).getFinishedSessionCount());
		assertEquals(1000L, reader.resolve(first).getFinishedSessionSize());
		assertEquals(4711L, reader.resolve(first).getFreeDiskSpace());
		assertNull(reader.resolve(new FileReference(0)));
		assertThrows(IOException.class, () -> reader.resolve(new FileReference(3)));
		reader.close();
	}

	@Test
	void aRecordWrittenAgainUnderItsReferenceReplacesItAndAReopenedPoolContinuesTheNumbering() throws IOException {
		File file = new File(dir, "main.pool");
		PoolFileWriterSimple<SessionManagerStatistics> writer = writer(file, Version.version_3_5_0_release);
		writer.emit(statistics(1));
		writer.emit(statistics(2));
		writer.emitAt(statistics(10), new FileReference(1));
		writer.close();

		// the file keeps its own version, whatever the new writer is given
		PoolFileWriterSimple<SessionManagerStatistics> again = writer(file, Version.version_4_0_0_release);
		assertEquals(Version.version_3_5_0_release, again.getVersion());
		assertEquals(3, again.emit(statistics(3)).asInt());
		again.close();

		List<Integer> counts = new ArrayList<Integer>();
		PoolFileReader<SessionManagerStatistics> reader = reader(file);
		for (FileEntry<SessionManagerStatistics> entry : reader.resolveAllEntries()) {
			counts.add(entry.getOffset().asInt() * 100 + entry.getEntry().getFinishedSessionCount());
		}
		reader.close();
		assertEquals(List.of(110, 202, 303), counts);
	}

	@Test
	void aCachedPoolWritesEqualObjectsOnce() throws IOException {
		File cachedFile = new File(dir, "cached.pool");
		PoolFileWriterSimple<String> cached = new PoolFileWriterSimple<String>(Version.version_4_0_0_release, factory, String.class, cachedFile,
				FileHeader.FileSignature.Sampling_String, null, true);
		assertEquals(1, cached.emit("a").asInt());
		assertEquals(2, cached.emit("b").asInt());
		assertEquals(1, cached.emit("a").asInt());
		cached.close();
		File uncachedFile = new File(dir, "uncached.pool");
		PoolFileWriterSimple<String> uncached = new PoolFileWriterSimple<String>(Version.version_4_0_0_release, factory, String.class, uncachedFile,
				FileHeader.FileSignature.Sampling_String, null, false);
		uncached.emit("a");
		uncached.emit("b");
		assertEquals(3, uncached.emit("a").asInt());
		uncached.close();

		PoolFileReader<String> reader = new PoolFileReader<String>(factory, String.class, String.class, cachedFile,
				FileHeader.FileSignature.Sampling_String, null, true, null);
		assertEquals(List.of("a", "b"), reader.resolveAll());
		reader.close();
	}

	@Test
	void anAccessorReadsARecordFixedUpAfterItsWriting() throws IOException {
		PoolFileAccessor<SessionManagerStatistics> accessor = new PoolFileAccessor<SessionManagerStatistics>(Version.version_3_5_0_release, factory,
				null, null, SessionManagerStatistics.class, new File(dir, "objects.pool"), FileHeader.FileSignature.MemoryDump_Object, new SessionReadingStats());
		FileReference first = accessor.emit(statistics(1));
		assertEquals(1, accessor.resolve(first).getFinishedSessionCount());
		FileReference second = accessor.emit(statistics(2));
		accessor.performFixup(statistics(5), first);
		assertEquals(5, accessor.resolve(first).getFinishedSessionCount());
		assertEquals(2000L, accessor.resolve(second).getFinishedSessionSize());
		accessor.close();
	}

	@Test
	void idListsAreReadBackByThePositionsTheWriterHandedOut() throws IOException {
		File file = new File(dir, "ids.pool");
		IDListPoolFileWriter writer = new IDListPoolFileWriter(Version.version_4_0_0_release, factory, Void.class, Void.class, file,
				FileHeader.FileSignature.MemoryDump_LinkedList, null, false);
		assertEquals(0L, writer.emitInt(0));
		long id = writer.emitInt(4711);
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
		writer(file, Version.version_3_5_0_release).close();
		assertThrows(IllegalStateException.class, () -> new PoolFileReader<SessionManagerStatistics>(factory, SessionManagerStatistics.class,
				SessionManagerStatistics.class, file, FileHeader.FileSignature.ThreadDump_Main, null, false, null));
		assertThrows(IllegalArgumentException.class, () -> writer(new File(dir, "old.pool"), Version.version_3_0_0_release));
	}
}
