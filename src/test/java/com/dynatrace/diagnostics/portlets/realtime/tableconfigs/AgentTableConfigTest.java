package com.dynatrace.diagnostics.portlets.realtime.tableconfigs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dynatrace.diagnostics.global.AgentInfo;

import org.junit.jupiter.api.Test;

/**
 * Sorting the agents table by a performance measurement column.
 */
class AgentTableConfigTest {

	/** the "MPS (Nodes per Second)" performance column */
	private static final int COLUMN_MPS = 25;

	@Test
	void twoAgentsWithoutMeasurementCompareEqual() {
		AgentTableConfig config = new AgentTableConfig();

		assertEquals(0, config.compare(new AgentInfo(), new AgentInfo(), COLUMN_MPS));
	}
}
