package com.dynatrace.diagnostics.server.shared.license;

import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.Date;
import java.util.UUID;

/**
 * Mutable fields are volatile, so each single read sees the latest write. Updates spanning several
 * fields are not atomic together, and uuid is not volatile.
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public final class LicenseUemVolume {
	private UUID uuid;
	private volatile long curTransactions;
	private volatile long maxTransactions;
	private volatile Date nextRenewalDate;
	private volatile boolean gracePeriod;
	private volatile long graceTransactions;

	/**
	 * The argument order differs from the field order: graceTransactions comes before gracePeriod.
	 * nextRenewalDate may be null.
	 */
	public LicenseUemVolume(long currentTransactions, long maxTransactions, Date nextRenewalDate, long graceTransactions, boolean gracePeriod, UUID uuid) {
		this.curTransactions = currentTransactions;
		this.maxTransactions = maxTransactions;
		this.nextRenewalDate = nextRenewalDate;
		this.graceTransactions = graceTransactions;
		this.gracePeriod = gracePeriod;
		this.uuid = uuid;
	}
	
	/**
	 * Gets the current Transactions
	 * @return the current Transactions
	 */
	public long getCurTransactions() {
		return curTransactions;
	}
	
	/**
	 * Gets the maximum of transactions that can be collected in one maxPeriodInDays
	 * @return the maximum of transactions that can be collected in one maxPeriodInDays
	 */
	public long getMaxTransactions() {
		return maxTransactions;
	}
	
	/**
	 * Gets the number of transactions that were collected unlicensed
	 * @return the number of transactions that were collected unlicensed
	 */
	public long getGraceTransactions() {
		return graceTransactions;
	}
	
	/**
	 * Sets the current Transactions
	 * @param curTransactions
	 */
	public void setCurTransactions(long curTransactions) {
		this.curTransactions = curTransactions;
	}

	/**
	 * Sets the maximum of transactions that can be collected in one maxPeriodInDays
	 * @param maxTransactions
	 */
	public void setMaxTransactions(long maxTransactions) {
		this.maxTransactions = maxTransactions;
	}
	
	/**
	 * Sets the number of transactions that were collected unlicensed
	 * @param transactions
	 */
	public void setGraceTransactions(long transactions) {
		this.graceTransactions = transactions;
	}

	/**
	 * Gets the next valid prolongation date of the TransactionData that were collected lately if they were exactly kept the grace period.
	 * @return Date to renew the volume next or <code>null</code> if no volume was collected yet.
	 */
	public Date getNextRenewalDate() {
		// Returns the stored Date object itself; a caller changing it changes this volume.
		return nextRenewalDate;
	}
	
	/**
	 * Sets the next prolongation of the TransactionData that were collected lately if they were exactly kept the grace period.
	 * @param nextRenewalDate
	 */
	public void setNextRenewalDate(Date nextRenewalDate) {
		// Stores the given Date reference without copying it.
		this.nextRenewalDate = nextRenewalDate;
	}
	
	/**
	 * Get if we are currently in the grace period regarding license handling.
	 * @return <code>true</code> if we are currently in a grace period, else false.
	 */
	public boolean isGracePeriod() {
		return gracePeriod;
	}
	
	/**
	 * Sets if we are currently in the grace period regarding license handling.
	 * @param value
	 */
	public void setGracePeriod(boolean value) {
		this.gracePeriod = value;
	}
	
	public UUID getUuid() {
		return uuid;
	}

	public void setUuid(UUID uuid) {
		this.uuid = uuid;
	}

	/**
	 * Every field takes part, so the hash changes whenever a setter runs. 1231 and 1237 are the
	 * values Boolean.hashCode uses.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (curTransactions ^ (curTransactions >>> 32));
		result = prime * result + (int) (graceTransactions ^ (graceTransactions >>> 32));
		result = prime * result + (gracePeriod ? 1231 : 1237);
		result = prime * result + (int) (maxTransactions ^ (maxTransactions >>> 32));
		result = prime * result + ((nextRenewalDate == null) ? 0 : nextRenewalDate.hashCode());
		result = prime * result + ((uuid == null) ? 0 : uuid.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// Unlike LicenseConsumptionVolume, this equals tolerates a null nextRenewalDate and a null
		// uuid.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		LicenseUemVolume other = (LicenseUemVolume) obj;
		if (curTransactions != other.curTransactions)
			return false;
		if (graceTransactions != other.graceTransactions)
			return false;
		if (gracePeriod != other.gracePeriod)
			return false;
		if (maxTransactions != other.maxTransactions)
			return false;
		if (nextRenewalDate == null) {
			if (other.nextRenewalDate != null)
				return false;
		} else if (!nextRenewalDate.equals(other.nextRenewalDate))
			return false;
		if (uuid == null) {
			if (other.uuid != null)
				return false;
		} else if (!uuid.equals(other.uuid))
			return false;
		return true;
	}

}
