/*
 * Read-only view of a host's health, split into overall, CPU, disk, memory and network parts.
 */
package com.dynatrace.diagnostics.infrastructure;

import com.dynatrace.diagnostics.core.status.Health;

public interface HealthInfo {

	/**
	 * Shared fallback whose five getters each return Health.unknown, for callers that have no real
	 * health data; it holds no state, so this one instance serves every caller.
	 */
	public static final HealthInfo UNKNOWN_HEALTH = new HealthInfo()  {

		/**
		 * {@inheritDoc}
		 */
		@Override
		public Health getOverallHealth() {
			return Health.unknown;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public Health getCpuHealth() {
			return Health.unknown;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public Health getDiskHealth() {
			return Health.unknown;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public Health getMemoryHealth() {
			return Health.unknown;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public Health getNetworkHealth() {
			return Health.unknown;
		}
	};

	/**
	 * @return overallHealth
	 */
	Health getOverallHealth();

	/**
	 * @return cpuHealth
	 */
	Health getCpuHealth();

	/**
	 * @return diskHealth
	 */
	Health getDiskHealth();

	/**
	 * @return memoryHealth
	 */
	Health getMemoryHealth();

	/**
	 * @return networkHealth
	 */
	Health getNetworkHealth();
}
