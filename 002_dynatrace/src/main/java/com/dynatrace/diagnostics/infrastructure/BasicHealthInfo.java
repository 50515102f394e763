/*
 * Bundles six Health values for one host into an immutable value implementing HealthInfo: the
 * overall state plus CPU, disk, memory, network and process threshold health. The constructor
 * stores each argument as given, and the getters return them unchanged. getProcessThresholdHealth
 * is not part of the HealthInfo contract, so a caller holding only a HealthInfo reference cannot
 * reach it. equals and hashCode both cover all six values.
 */
package com.dynatrace.diagnostics.infrastructure;

import com.dynatrace.diagnostics.core.status.Health;

import java.util.Objects;

public class BasicHealthInfo implements HealthInfo {

	private final Health overallHealth;

	private final Health cpuHealth;

	private final Health diskHealth;

	private final Health memoryHealth;

	private final Health networkHealth;

	private final Health processThresholdHealth;

	/**
	 * @param overallHealth cpuHealth diskHealth memoryHealth networkHealth
	 */
	public BasicHealthInfo(
		final Health overallHealth,
		final Health cpuHealth,
		final Health diskHealth,
		final Health memoryHealth,
		final Health networkHealth,
		final Health processThresholdHealth
	) {
		// No argument is checked, so any of the six may be null; equals then matches a null part
		// only against another null.
		this.overallHealth = overallHealth;
		this.cpuHealth = cpuHealth;
		this.diskHealth = diskHealth;
		this.memoryHealth = memoryHealth;
		this.networkHealth = networkHealth;
		this.processThresholdHealth = processThresholdHealth;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Health getOverallHealth() {
		return overallHealth;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Health getCpuHealth() {
		return cpuHealth;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Health getDiskHealth() {
		return diskHealth;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Health getMemoryHealth() {
		return memoryHealth;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Health getNetworkHealth() {
		return networkHealth;
	}

	/**
	 * @return the health of the host's processes against their thresholds
	 */
	public Health getProcessThresholdHealth() {
		return processThresholdHealth;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		// The fields are listed in a different order from equals, but both use the same six, so
		// equal objects still hash alike.
		return Objects.hash(overallHealth, cpuHealth, networkHealth, memoryHealth, diskHealth, processThresholdHealth);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Requires the exact same class, so a subclass instance is never equal to a
		// BasicHealthInfo.
		if (getClass() != obj.getClass()) {
			return false;
		}
		final BasicHealthInfo other = (BasicHealthInfo) obj;
		// Each part is compared by identity with !=; the order of the checks only decides which
		// mismatch ends the comparison first, not the result.
		if (cpuHealth != other.cpuHealth) {
			return false;
		}
		if (diskHealth != other.diskHealth) {
			return false;
		}
		if (memoryHealth != other.memoryHealth) {
			return false;
		}
		if (networkHealth != other.networkHealth) {
			return false;
		}
		if (overallHealth != other.overallHealth) {
			return false;
		}
		if (processThresholdHealth != other.processThresholdHealth) {
			return false;
		}
		return true;
	}

}
