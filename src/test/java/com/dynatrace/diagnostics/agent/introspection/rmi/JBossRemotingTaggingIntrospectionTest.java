/*
 * Checks that inserting a trace tag into a pooled JBoss Invocation records one hop on the path. It
 * also checks that the payload key dtdTraceTag carries the tag's string form, both with a blocked
 * mode of 0 and of 4.
 */
package com.dynatrace.diagnostics.agent.introspection.rmi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dynatrace.diagnostics.agent.Agent;
import com.dynatrace.diagnostics.agent.AgentInterface;
import com.dynatrace.diagnostics.agent.ThreadLocalTag;
import com.dynatrace.diagnostics.agent.TraceTag;
import com.dynatrace.diagnostics.agent.standin.NativeAgentStandIn;

import org.jboss.invocation.Invocation;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class JBossRemotingTaggingIntrospectionTest {

	@BeforeAll
	static void startAgent() {
		NativeAgentStandIn.start(42);
	}

	@Test
	void pooledInvocationCarriesTheEnteredHop() {
		AgentInterface agent = Agent.getInstance();
		agent.setCapture(true);
		// no sensor type blacklisted
		agent.refreshKnowledgeSensorsCapture();
		try {
			TraceTag tag = ThreadLocalTag.getOrCreateTraceTag();
			for (int blocked : new int[] { 0, 4 }) {
				// a tagged path inside a method entry
				tag.setTag(false);
				// A nonzero entry serial number puts the tag inside a method entry, the state
				// named in the test.
				tag.methodState.entrySerialNo = 5;
				tag.pathState.modePathBlocked = blocked;
				Invocation invocation = new Invocation();
				JBossRemotingTaggingIntrospection.insertTraceTagPooled(invocation);
				assertEquals(1, tag.pathState.tagHopCount, "blocked " + blocked);
				assertEquals(tag.asString(), invocation.getAsIsPayload().get("dtdTraceTag"), "blocked " + blocked);
			}
		} finally {
			// The thread-local tag and the capture switch are shared with other tests, so both are
			// reset even when an assertion fails.
			ThreadLocalTag.getOrCreateTraceTag().clearTag(false);
			agent.setCapture(false);
		}
	}
}
