/*
 * Builds a memory dump main record for a test agent in a temporary directory and writes it through
 * the writer from ClientMemoryDumpIOFactory. The reader from the same factory then opens that
 * directory. The first test adds one class and one object of that class and reads them back by
 * class id. The second writes only a main record that carries 200 warnings and checks their count.
 * Writing follows a fixed order: main record, records, flush, close of the main record, close of
 * the writer.
 */
package com.dynatrace.diagnostics.server.interfaces.memory;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dynatrace.diagnostics.core.datacenter.storage.DummyStoredSessionManager;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainRecordWarning;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpClassRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpObjectRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.io.ResourceDumpFileAccess;
import com.dynatrace.diagnostics.server.interfaces.memory.io.ClientMemoryDumpIOFactory;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpReaderInterface;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpWriterInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A memory dump written by the dump writer is read back by the dump reader.
 */
class MemoryDumpWriteReadTest {

	@Test
	void writtenClassesAndObjectsAreReadBack(@TempDir Path dir) throws Exception {
		// JUnit creates the temporary directory and deletes it afterwards, so the dump files never
		// outlive the test.
		File dumpDir = dir.toFile();
		AgentInfo agent = new AgentInfo();
		agent.setName("app");
		agent.setHost("localhost");
		agent.setAgentTechnology(1);
		MemoryDumpMainRecord mainRecord = new MemoryDumpMainRecord((byte) 1, (byte) 1, agent, System.currentTimeMillis(),
				Version.current, Version.current, "vendor", "17");
		// The writer places its files in this directory, and the reader later opens the same
		// directory.
		mainRecord.setDirectory(dumpDir);
		mainRecord.setSystemId("profile");

		ClientMemoryDumpIOFactory factory = new ClientMemoryDumpIOFactory();
		// The writer is initialised from the main record, which is why the directory and system id
		// must be set before this call.
		MemoryDumpWriterInterface writer = factory.getInitializedWriter(mainRecord, new DummyStoredSessionManager());
		writer.writeMainRecord(mainRecord);
		// Class and object records are taken from the writer and filled in, not constructed, and
		// then passed back to be written.
		MemoryDumpClassRecord classRecord = writer.getClassRecordBuffer();
		classRecord.setClassID(3);
		classRecord.setClassloaderID(3);
		classRecord.setClassName("java.lang.String");
		writer.writeClassRecord(classRecord);
		MemoryDumpObjectRecord objectRecord = writer.getObjectRecordBuffer();
		objectRecord.setObjectID(10);
		// Class id 3 ties this object to the class record written above, which is what lets
		// getObjectsOfClass(3) find it.
		objectRecord.setClassID(3);
		objectRecord.setShallowSize(24);
		writer.writeObjectRecord(objectRecord);
		writer.flush();
		// The main record is closed with the complete state after the flush and before the writer
		// itself is closed.
		writer.closeMainRecord(ResourceDumpFileAccess.DUMP_STATE_COMPLETE, (byte) 0, false);
		writer.close();

		// A reader that is neither reused nor cached sees exactly what is on disk in this
		// directory.
		MemoryDumpReaderInterface reader = factory.getNonReusedUncachedReader(dumpDir);
		try {
			assertEquals("app", reader.getMainRecord().getAgentInfo().getName());
			assertEquals("java.lang.String", reader.getClassRecord(3).getClassName());
			List<Long> sizes = new ArrayList<Long>();
			// Only shallow sizes are collected, so a single-element list [24] proves that exactly
			// one object of class 3 was read back.
			for (MemoryDumpObjectRecord read : reader.getObjectsOfClass(3)) {
				sizes.add(read.getShallowSize());
			}
			assertEquals(List.of(24L), sizes);
		} finally {
			reader.close();
		}
	}

	@Test
	void mainRecordWithTwoHundredWarningsIsReadBack(@TempDir Path dir) throws Exception {
		File dumpDir = dir.toFile();
		AgentInfo agent = new AgentInfo();
		agent.setName("app");
		agent.setHost("localhost");
		agent.setAgentTechnology(1);
		MemoryDumpMainRecord mainRecord = new MemoryDumpMainRecord((byte) 1, (byte) 1, agent, System.currentTimeMillis(),
				Version.current, Version.current, "vendor", "17");
		mainRecord.setDirectory(dumpDir);
		mainRecord.setSystemId("profile");
		// 200 warnings are added, each with its index as the number and a null third argument, so
		// the main record has to write and read a long warning list.
		for (int i = 0; i < 200; i++) {
			mainRecord.addWarning(new DumpMainRecordWarning(i, "warning " + i, null));
		}

		ClientMemoryDumpIOFactory factory = new ClientMemoryDumpIOFactory();
		MemoryDumpWriterInterface writer = factory.getInitializedWriter(mainRecord, new DummyStoredSessionManager());
		writer.writeMainRecord(mainRecord);
		// No class or object records are written; the main record alone goes through the full
		// flush and close sequence.
		writer.flush();
		writer.closeMainRecord(ResourceDumpFileAccess.DUMP_STATE_COMPLETE, (byte) 0, false);
		writer.close();

		MemoryDumpReaderInterface reader = factory.getNonReusedUncachedReader(dumpDir);
		try {
			assertEquals(200, reader.getMainRecord().getWarnings().size());
		} finally {
			reader.close();
		}
	}
}
