/*
 * Mutable holder for UEM transaction license figures: current, maximum and free counts, issue and
 * renewal dates, and the grace-period and free-activation flags. The fields are volatile and
 * package-visible, so LicenseVolume in the same package reads and writes them directly, besides
 * the setters. equals and hashCode compare all seven fields by value, so the instance's identity
 * in hash-based collections changes with every setter call.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.Date;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public final class LicenseUemTransactions {

	/**
	 * volatile makes each single read or write visible across threads, but updates to several
	 * fields are not atomic as a group. Readers may see a new current count together with an old
	 * maximum.
	 */
	volatile long	curTransactions;
	volatile long	maxTransactions;
	volatile long	freeTransactions;
	/**
	 * Dates are stored and returned as the same Date objects, with no copies made.
	 */
	volatile Date	uemIssueDate;
	volatile Date	nextRenewalDate;
	volatile boolean	gracePeriod;
	volatile boolean	freeActivated;

	/**
	 * Stores every value as given with no range checks, so nothing forces the current count to
	 * stay at or below the maximum.
	 */
	public LicenseUemTransactions(long curTransactions, long maxTransactions, long freeTransactions, Date uemIssueDate, Date nextRenewalDate, boolean gracePeriod,
			boolean freeActivated) {
		this.curTransactions = curTransactions;
		this.maxTransactions = maxTransactions;
		this.freeTransactions = freeTransactions;
		this.uemIssueDate = uemIssueDate;
		this.nextRenewalDate = nextRenewalDate;
		this.gracePeriod = gracePeriod;
		this.freeActivated = freeActivated;
	}

	/**
	 * @return the curTransactions
	 */
	public long getCurTransactions() {
		return curTransactions;
	}

	/**
	 * @return the maxTransactions
	 */
	public long getMaxTransactions() {
		return maxTransactions;
	}

	/**
	 * @param curTransactions
	 *            the curTransactions to set
	 */
	public void setCurTransactions(long curTransactions) {
		this.curTransactions = curTransactions;
	}

	/**
	 * @param maxTransactions
	 *            the maxTransactions to set
	 */
	public void setMaxTransactions(long maxTransactions) {
		this.maxTransactions = maxTransactions;
	}

	/**
	 * @return the freeTransactions
	 */
	public long getFreeTransactions() {
		return freeTransactions;
	}

	/**
	 * @param freeTransactions
	 *            the freeTransactions to set
	 */
	public void setFreeTransactions(long freeTransactions) {
		this.freeTransactions = freeTransactions;
	}

	/**
	 * @return the uemIssueDate
	 */
	public Date getUemIssueDate() {
		return uemIssueDate;
	}

	/**
	 * @param uemIssueDate
	 *            the uemIssueDate to set
	 */
	public void setUemIssueDate(Date uemIssueDate) {
		this.uemIssueDate = uemIssueDate;
	}

	/**
	 * @return the nextRenewalDate
	 */
	public Date getNextRenewalDate() {
		return nextRenewalDate;
	}

	/**
	 * @param nextRenewalDate
	 *            the nextRenewalDate to set
	 */
	public void setNextRenewalDate(Date nextRenewalDate) {
		this.nextRenewalDate = nextRenewalDate;
	}

	/**
	 * @return the gracePeriod
	 */
	public boolean isGracePeriod() {
		return gracePeriod;
	}

	/**
	 * @param gracePeriod
	 *            the gracePeriod to set
	 */
	public void setGracePeriod(boolean gracePeriod) {
		this.gracePeriod = gracePeriod;
	}

	/**
	 * @return the freeActivated
	 */
	public boolean isFreeActivated() {
		return freeActivated;
	}

	/**
	 * @param freeActivated
	 *            the freeActivated to set
	 */
	public void setFreeActivated(boolean freeActivated) {
		this.freeActivated = freeActivated;
	}

	/**
	 * Uses the usual 31-based combination. Each long is folded as (int)(v ^ (v >>> 32)), booleans
	 * contribute 1231 or 1237 as in Boolean.hashCode, and a null date contributes 0. Example: with
	 * curTransactions=5, the first step gives 31*1+5=36.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (curTransactions ^ (curTransactions >>> 32));
		result = prime * result + (int) (freeTransactions ^ (freeTransactions >>> 32));
		result = prime * result + (freeActivated ? 1231 : 1237);
		result = prime * result + (gracePeriod ? 1231 : 1237);
		result = prime * result + (int) (maxTransactions ^ (maxTransactions >>> 32));
		result = prime * result + ((nextRenewalDate == null) ? 0 : nextRenewalDate.hashCode());
		result = prime * result + ((uemIssueDate == null) ? 0 : uemIssueDate.hashCode());
		return result;
	}

	/**
	 * Every field that feeds hashCode is compared here, which keeps the two consistent. The
	 * getClass test means only exactly this class can be equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		LicenseUemTransactions other = (LicenseUemTransactions) obj;
		if (curTransactions != other.curTransactions) {
			return false;
		}
		if (freeTransactions != other.freeTransactions) {
			return false;
		}
		if (freeActivated != other.freeActivated) {
			return false;
		}
		if (gracePeriod != other.gracePeriod) {
			return false;
		}
		if (maxTransactions != other.maxTransactions) {
			return false;
		}
		// Two null dates are equal, while null against non-null is not; non-null dates compare by
		// Date.equals.
		if (nextRenewalDate == null) {
			if (other.nextRenewalDate != null) {
				return false;
			}
		} else if (!nextRenewalDate.equals(other.nextRenewalDate)) {
			return false;
		}
		if (uemIssueDate == null) {
			if (other.uemIssueDate != null) {
				return false;
			}
		} else if (!uemIssueDate.equals(other.uemIssueDate)) {
			return false;
		}
		return true;
	}
}
