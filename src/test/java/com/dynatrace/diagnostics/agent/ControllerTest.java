/*
 * Feeds encoded server commands to Controller.handleCommand and checks their effect on the agent
 * and on the servlet and JDBC introspection properties. Each payload is built in the shared byte
 * stream and taken out with payload(), which also empties the stream for the next command. After
 * each test, commands 39 and 40 are sent with a zero count, so the next test starts with no sensor
 * type on either list.
 */
package com.dynatrace.diagnostics.agent;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dynatrace.diagnostics.agent.introspection.JDBCIntrospection;
import com.dynatrace.diagnostics.agent.introspection.ServletIntrospection;
import com.dynatrace.diagnostics.agent.shared.Constants;
import com.dynatrace.diagnostics.agent.standin.NativeAgentStandIn;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ControllerTest {

	/**
	 * JUnit creates a new test instance per test method by default, so these streams start empty
	 * in every test.
	 */
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private final DataOutputStream out = new DataOutputStream(bytes);

	@BeforeAll
	static void startAgent() {
		NativeAgentStandIn.start(42);
	}

	@AfterEach
	void clearSensorLists() throws IOException {
		// no sensor type blacklisted, none an entry point
		Controller.handleCommand(39, 0, ByteBuffer.allocate(4));
		Controller.handleCommand(40, 0, ByteBuffer.allocate(4));
	}

	private ByteBuffer payload() throws IOException {
		out.flush();
		// Flushing before the copy puts all written bytes in the buffer, and the reset lets the
		// next command start from an empty stream.
		ByteBuffer b = ByteBuffer.wrap(bytes.toByteArray());
		bytes.reset();
		return b;
	}

	@Test
	void parsesAndAppliesServerCommands() throws IOException {
		AgentInterface agent = Agent.getInstance();

		// A count followed by that many sensor type ids. Servlet and JDBC capture are then off
		// while Java capture stays on.
		out.writeInt(2);
		out.writeInt(Constants.SENSOR_JAVA_SERVLET);
		out.writeInt(Constants.SENSOR_JAVA_JDBC);
		assertEquals(200, Controller.handleCommand(39, 0, payload()));
		assertFalse(agent.isCaptureServlet());
		assertFalse(agent.isCaptureJdbc());
		assertTrue(agent.isCaptureJava());

		out.writeInt(1);
		out.writeInt(Constants.SENSOR_JAVA_EJB);
		assertEquals(200, Controller.handleCommand(40, 0, payload()));
		assertTrue(agent.isEntryPointEjb());
		assertFalse(agent.isEntryPointServlet());

		out.writeInt(1);
		// Command 38 takes a count followed by short method ids, and only the listed id 7 then
		// matches the whitelist.
		out.writeShort(7);
		assertEquals(200, Controller.handleCommand(38, 0, payload()));
		assertTrue(agent.matchesMethodEntryPointWhiteList(7));
		assertFalse(agent.matchesMethodEntryPointWhiteList(8));

		out.writeBoolean(true);
		out.writeShort(1000);
		// A true flag and a length of 1000 enable bind value capture and set the SQL string
		// capture length.
		assertEquals(200, Controller.handleCommand(25, 0, payload()));
		assertTrue(JDBCIntrospection.properties.enableBindValueCapturing);
		assertEquals(1000, agent.getSqlStringCaptureLength());

		// one URI pattern and one header to capture
		out.writeInt(2);
		out.writeBoolean(true);
		out.writeBoolean(false);
		out.writeByte(0);
		out.writeBoolean(true);
		out.writeUTF("/shop/*");
		out.writeInt(1);
		out.writeUTF("");
		out.writeInt(0);
		out.writeByte(1);
		out.writeInt(3);
		out.writeUTF("User-Agent");
		out.writeUTF("");
		assertEquals(200, Controller.handleCommand(14, 0, payload()));
		assertTrue(ServletIntrospection.properties.isCaptureBytes);
		assertEquals(1, ServletIntrospection.properties.patternCount);
		assertEquals("/shop/*", ServletIntrospection.properties.uriPatterns[0]);
		assertTrue(ServletIntrospection.properties.headerNamesToCapture.contains("User-Agent"));
	}

	@Test
	void rejectsUnknownCommandsAndShortPayloads() {
		// An unknown command returns 400 rather than throwing.
		assertEquals(400, assertDoesNotThrow(() -> Controller.handleCommand(2, 0, ByteBuffer.allocate(0))));
		// A one-byte payload is too short for command 25, so reading it fails with EOFException.
		assertThrows(EOFException.class, () -> Controller.handleCommand(25, 0, ByteBuffer.allocate(1)));
	}
}
