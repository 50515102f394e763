/*
 * Checks the agent after it is started with id 42: its id and running status, its property list,
 * how the exec path percentage blocks new paths, and how license flags gate capture. Each test
 * that changes agent settings restores them in a finally block, because all tests share the one
 * agent instance.
 */
package com.dynatrace.diagnostics.agent;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dynatrace.diagnostics.agent.standin.NativeAgentStandIn;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AgentTest {

	@BeforeAll
	static void startAgent() {
		NativeAgentStandIn.start(42);
	}

	@Test
	void initialisesFromBootstrapFields() {
		AgentInterface agent = Agent.getInstance();
		assertTrue(BootstrapAgent.checkStatus(BootstrapAgent.STATUS_AGENT_RUNNING));
		assertEquals(42, agent.getAgentId());
		assertTrue(agent.getEventSender() instanceof EventSender);
		assertNotNull(Agent.dynaTraceThreadGroup);

		BootstrapAgent.setAgentProperty("app.name", "demo");
		String[][] properties = agent.getAgentProperties();
		// getAgentProperties returns key/value pairs, so p[0] is the name and p[1] is the value.
		assertTrue(Arrays.stream(properties).anyMatch(p -> p[0].equals("clock.ishires") && p[1].equals("true")));
		assertTrue(Arrays.stream(properties).anyMatch(p -> p[0].equals("app.name") && p[1].equals("demo")));
	}

	@Test
	void execPathPercentageBlocksThreeOfFourPaths() {
		AgentInterface agent = Agent.getInstance();
		// Against the 100000 restored afterwards, 25000 accepts one path in four: paths 0 and 4 of
		// eight, as the expected modes show.
		agent.setExecPathPercentage(25000);
		try {
			int[] modes = new int[8];
			for (int i = 0; i < modes.length; i++) {
				TraceTag tag = new TraceTag();
				agent.checkBlockNewExecPath(tag);
				modes[i] = tag.pathState.modePathBlocked;
			}
			// 3 = first decision, accepted; 5 = first decision, blocked
			assertArrayEquals(new int[] { 3, 5, 5, 5, 3, 5, 5, 5 }, modes);
		} finally {
			agent.setExecPathPercentage(100000);
		}
	}

	@Test
	void execPathPercentageZeroBlocksEveryPath() {
		AgentInterface agent = Agent.getInstance();
		// At 0, every one of the four new paths is expected to be blocked.
		agent.setExecPathPercentage(0);
		try {
			for (int i = 0; i < 4; i++) {
				TraceTag tag = new TraceTag();
				agent.checkBlockNewExecPath(tag);
				assertEquals(5, tag.pathState.modePathBlocked, "path " + i);
			}
		} finally {
			agent.setExecPathPercentage(100000);
		}
	}

	@Test
	void licenseFlagsGateCapture() {
		AgentInterface agent = Agent.getInstance();
		agent.setCapture(true);
		try {
			agent.setLicense(1);
			assertTrue(agent.isCaptureAndLicenseOk());
			// Adding the 0x80 bit to license 1 turns capture off even though capture is set on.
			// getLicenseText then lists both flags.
			agent.setLicense(1 | 0x80);
			assertFalse(agent.isCaptureAndLicenseOk());
			assertEquals("license ok; remote agents not supported; ", Agent.getLicenseText(1 | 0x80));
		} finally {
			agent.setLicense(1);
		}
	}
}
