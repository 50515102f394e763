package com.dynatrace.diagnostics.global;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class ConnectionPoolTableTest {

	/** An agent reports its only pool after a node already asked for it. */
	@Test
	void poolReportedMissingIsFoundOnceItArrivesAsTheSinglePool() {
		ConnectionPoolTable table = ConnectionPoolTable.newInstance();
		assertNull(table.getById(5));

		ConnectionPoolData pool = new ConnectionPoolData();
		pool.setId(5);
		table.removeAndPut(new int[] { 5 }, pool);

		assertSame(pool, table.getById(5));
	}
}
