/*
 * Checks that convertTraceTagInfo returns null when a forwarding tag string has the non-numeric
 * field x in its third position.
 */
package com.dynatrace.diagnostics.agent;

import static org.junit.jupiter.api.Assertions.assertNull;

import com.dynatrace.diagnostics.agent.standin.NativeAgentStandIn;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TraceTagTest {

	@BeforeAll
	static void startAgent() {
		NativeAgentStandIn.start(42);
	}

	@Test
	void forwardingTagWithNonNumericFieldGivesNull() {
		assertNull(new TraceTag().convertTraceTagInfo("FW;1;x;3;4;5;6"));
	}
}
