/*
 * Groups client-side and backend-side I/O statistics per owner in a map, with one entry per owner.
 */
package com.dynatrace.diagnostics.core.datacenter.events;

import com.dynatrace.diagnostics.sdk.io.IoStatsImpl;

import java.util.HashMap;
import java.util.Map;

public class FrontendIOStats {

	private Map<String, FrontendIOStatsEntry> statsByUser = new HashMap<String, FrontendIOStatsEntry>();

	public void put(String owner, IoStatsImpl clientSideStats, IoStatsImpl backendSideStats) {
		// A second put for the same owner replaces that owner's earlier entry.
		statsByUser.put(owner, new FrontendIOStatsEntry(clientSideStats, backendSideStats));
	}

	public FrontendIOStatsEntry getStatsForUser(String owner) {
		// Returns null for an owner that was never put.
		return statsByUser.get(owner);
	}

	public Map<String, FrontendIOStatsEntry> getStats() {
		// Returns the live backing map, so changes made through it affect this object.
		return statsByUser;
	}

	/**
	 * Inner (non-static) class, so each entry keeps a reference to its enclosing FrontendIOStats.
	 */
	public class FrontendIOStatsEntry {

		private final IoStatsImpl clientSideStats;
		private final IoStatsImpl backendSideStats;

		public FrontendIOStatsEntry(IoStatsImpl clientSideStats, IoStatsImpl backendSideStats) {
			this.clientSideStats = clientSideStats;
			this.backendSideStats = backendSideStats;
		}

		public IoStatsImpl getClienSideStats() {
			return clientSideStats;
		}

		public IoStatsImpl getBackendSideStats() {
			return backendSideStats;
		}
	}
}
