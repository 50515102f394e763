/*
 * Writes agent pool files by hand, a 24-byte header followed by packed agent records of minor
 * versions 0, 1 and 3, and reads them back through a pool file reader built on the agent entry
 * factory. Names resolve through a proxy that turns a string reference n into "agentn", so each
 * name shows which reference value was read. Buffer sizes are chosen so records of versions 0 and
 * 1 straddle buffer ends, while the version 3 file fits in one buffer.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.agentrecord;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileReader;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionConstants;
import com.dynatrace.diagnostics.core.serialization.interfaces.BufferManagerFactory.AccessPattern;
import com.dynatrace.diagnostics.global.ServerAgentRecord;
import com.dynatrace.diagnostics.global.apimapping.ApiStringMap;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AgentPoolFileEntry1Test {

	@TempDir
	File sessionDir;

	/** A minor 3 record: no sync start tick and ticks2ms, no host groups, no properties. */
	private static void putMinor3Record(ByteBuffer bytes, int id, long nameOfs) {
		// Worked size: int id, four longs (two string references of the same value, then 1000 and
		// 2000), two ints with 4711 where getPid reads it, two longs and an int of -1, a short 0;
		// 4 + 32 + 8 + 16 + 4 + 2 = 66 bytes.
		bytes.putInt(id).putLong(nameOfs).putLong(nameOfs).putLong(1000L).putLong(2000L);
		bytes.putInt(1).putInt(4711).putLong(-1L).putLong(-1L).putInt(-1);
		bytes.putShort((short) 0);
	}

	/**
	 * The records buffer must still be in write mode: flip() here turns its written bytes into the
	 * remaining ones copied after the header.
	 */
	private static PoolFileReader<ServerAgentRecord, Long> reader(File file, int minor, ByteBuffer records, int bufferSize) throws Exception {
		ByteBuffer bytes = ByteBuffer.allocate(24 + records.flip().remaining());
		// Header: magic, an int 1, the minor version that decides which record layout is read, and
		// a long 0; 8 + 4 + 4 + 8 = 24 bytes.
		bytes.putLong(SessionConstants.MAGIC_BYTES).putInt(1).putInt(minor).putLong(0L).put(records);
		Files.write(file.toPath(), bytes.array());
		ApplicationConfig profile = new ApplicationConfig();
		// Any method other than the three named ones gets null.
		PrimitiveResolverInterface resolver = (PrimitiveResolverInterface) Proxy.newProxyInstance(AgentPoolFileEntry1Test.class.getClassLoader(),
				new Class<?>[] { PrimitiveResolverInterface.class },
				(proxy, method, args) -> method.getName().equals("resolveString") ? "agent" + args[0]
						: method.getName().equals("resolveApiStringMap") ? new ApiStringMap()
						: method.getName().equals("resolveApplicationConfig") ? profile : null);
		return new PoolFileReader<ServerAgentRecord, Long>(AgentPoolEntryFactory.getInstance(), file, resolver, bufferSize, 1, 0, Long.class, false,
				null, AccessPattern.Sequential, PoolFileReader.Direction.FORWARD, null);
	}

	@Test
	void agentsOfMinorVersion0AreReadAcrossTheReadersBuffers() throws Exception {
		// Minor 0 records are 36 bytes: int, three longs, two ints. After the 24-byte header the
		// second record starts at 60 and crosses the 64-byte buffer end.
		ByteBuffer records = ByteBuffer.allocate(3 * 36);
		for (int id = 1; id <= 3; id++) {
			records.putInt(id).putLong(id * 10L).putLong(id * 10L).putLong(1000L).putInt(1).putInt(4711);
		}
		PoolFileReader<ServerAgentRecord, Long> reader = reader(new File(sessionDir, "agents.dtsf"), 0, records, 64);

		List<ServerAgentRecord> agents = reader.resolveAll();
		reader.close();

		assertEquals(Arrays.asList("agent10", "agent20", "agent30"), Arrays.asList(agents.get(0).getName(), agents.get(1).getName(), agents.get(2).getName()));
	}

	@Test
	void agentsOfMinorVersion1AreReadAcrossTheReadersBuffers() throws Exception {
		// Minor 1 records are 54 bytes: int, four longs, two ints, a long and a short. The second
		// spans bytes 78 to 132, past the 104-byte buffer.
		ByteBuffer records = ByteBuffer.allocate(3 * 54);
		for (int id = 1; id <= 3; id++) {
			records.putInt(id).putLong(id * 10L).putLong(id * 10L).putLong(1000L).putLong(2000L).putInt(1).putInt(4711).putLong(5L).putShort((short) 0);
		}
		PoolFileReader<ServerAgentRecord, Long> reader = reader(new File(sessionDir, "agents.dtsf"), 1, records, 104);

		List<ServerAgentRecord> agents = reader.resolveAll();
		reader.close();

		assertEquals(Arrays.asList("agent10", "agent20", "agent30"), Arrays.asList(agents.get(0).getName(), agents.get(1).getName(), agents.get(2).getName()));
	}

	@Test
	void agentsOfAFileOfMinorVersion3AreReadToItsEnd() throws Exception {
		// Two 66-byte records make a 156-byte file inside one 64 KiB buffer, so the reader must
		// stop at the file end after exactly two.
		ByteBuffer records = ByteBuffer.allocate(2 * 66);
		putMinor3Record(records, 1, 10L);
		putMinor3Record(records, 2, 20L);
		PoolFileReader<ServerAgentRecord, Long> reader = reader(new File(sessionDir, "agents.dtsf"), 3, records, 64 * 1024);

		List<ServerAgentRecord> agents = reader.resolveAll();
		reader.close();

		assertEquals(2, agents.size());
		assertEquals(Arrays.asList("agent10", "agent20"), Arrays.asList(agents.get(0).getName(), agents.get(1).getName()));
		assertEquals(4711, agents.get(1).getPid());
	}
}
