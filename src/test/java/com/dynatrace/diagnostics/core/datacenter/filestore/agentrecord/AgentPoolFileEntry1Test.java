package com.dynatrace.diagnostics.core.datacenter.filestore.agentrecord;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileReader;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionConstants;
import com.dynatrace.diagnostics.global.ServerAgentRecord;
import com.dynatrace.diagnostics.global.apimapping.ApiStringMap;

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
		bytes.putInt(id).putLong(nameOfs).putLong(nameOfs).putLong(1000L).putLong(2000L);
		bytes.putInt(1).putInt(4711).putLong(-1L).putLong(-1L).putInt(-1);
		bytes.putShort((short) 0);
	}

	@Test
	void agentsOfAFileOfMinorVersion3AreReadToItsEnd() throws Exception {
		ByteBuffer bytes = ByteBuffer.allocate(24 + 2 * 66);
		bytes.putLong(SessionConstants.MAGIC_BYTES).putInt(1).putInt(3).putLong(0L);
		putMinor3Record(bytes, 1, 10L);
		putMinor3Record(bytes, 2, 20L);
		File file = new File(sessionDir, "agents.dtsf");
		Files.write(file.toPath(), bytes.array());
		PrimitiveResolverInterface resolver = (PrimitiveResolverInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { PrimitiveResolverInterface.class },
				(proxy, method, args) -> method.getName().equals("resolveString") ? "agent" + args[0]
						: method.getName().equals("resolveApiStringMap") ? new ApiStringMap() : null);
		PoolFileReader<ServerAgentRecord, Long> reader = new PoolFileReader<ServerAgentRecord, Long>(AgentPoolEntryFactory.getInstance(), file,
				resolver, Long.class, false, null, PoolFileReader.Direction.FORWARD, null);

		List<ServerAgentRecord> agents = reader.resolveAll();
		reader.close();

		assertEquals(2, agents.size());
		assertEquals(Arrays.asList("agent10", "agent20"), Arrays.asList(agents.get(0).getName(), agents.get(1).getName()));
		assertEquals(4711, agents.get(1).getPid());
	}
}
