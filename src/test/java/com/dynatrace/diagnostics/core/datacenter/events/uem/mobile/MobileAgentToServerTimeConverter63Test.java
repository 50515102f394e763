package com.dynatrace.diagnostics.core.datacenter.events.uem.mobile;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MobileAgentToServerTimeConverter63Test {

	@Test
	void agentLatencyIsSubtractedOnce() {
		// sent at agent time 9000, received at server time 10000, agent latency 100
		MobileAgentToServerTimeConverter63 converter = new MobileAgentToServerTimeConverter63(9000, 10000, 0, 100);

		assertEquals(9400.0, converter.convert(8500));
	}
}
