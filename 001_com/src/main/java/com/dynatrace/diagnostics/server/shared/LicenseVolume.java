package com.dynatrace.diagnostics.server.shared;

import java.util.Date;

/**
 * Identity is the uuid alone: equals and hashCode ignore every other field. Two volumes with the
 * same uuid, or both with a null uuid, are equal whatever their other state.
 */
public class LicenseVolume {

	private String licenseNumber;
	private String uuid;
	/**
	 * Each volume owns its own transaction holder, starting with zero counts, null dates and false
	 * flags. The UEM getters and setters below read and write its fields directly.
	 */
	private LicenseUemTransactions uemTransactions = new LicenseUemTransactions(0, 0, 0, null, null, false, false);
	private String activationKey;
	private int state;
	private String description;
	private boolean uemSupport = false;

	/**
	 * timestamp, majorVersion and minorVersion start at -1, not 0, until set.
	 */
	private long timestamp = -1;

	private int majorVersion = -1;
	private int minorVersion = -1;

	private boolean deactivated = false;

	/**
	 * @return the licenseNumber
	 */
	public String getLicenseNumber() {
		return licenseNumber;
	}

	/**
	 * @param licenseNumber
	 *            the licenseNumber to set
	 */
	public void setLicenseNumber(String licenseNumber) {
		this.licenseNumber = licenseNumber;
	}

	/**
	 * @return the uuid
	 */
	public String getUuid() {
		return uuid;
	}

	/**
	 * @param uuid
	 *            the uuid to set
	 */
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	/**
	 * @return the maxTransactions
	 */
	public long getMaxTransactions() {
		return uemTransactions.maxTransactions;
	}

	/**
	 * @param maxTransactions
	 *            the maxTransactions to set
	 */
	public void setMaxTransactions(long maxTransactions) {
		this.uemTransactions.maxTransactions = maxTransactions;
	}

	/**
	 * @return the curTransactions
	 */
	public long getCurTransactions() {
		return uemTransactions.curTransactions;
	}

	/**
	 * @param curTransactions
	 *            the curTransactions to set
	 */
	public void setCurTransactions(long curTransactions) {
		this.uemTransactions.curTransactions = curTransactions;
	}

	/**
	 * @return the activationKey
	 */
	public String getActivationKey() {
		return activationKey;
	}

	/**
	 * @param activationKey
	 *            the activationKey to set
	 */
	public void setActivationKey(String activationKey) {
		this.activationKey = activationKey;
	}

	/**
	 * @return the state
	 */
	public int getState() {
		return state;
	}

	/**
	 * @param state
	 *            the state to set
	 */
	public void setState(int state) {
		this.state = state;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description
	 *            the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the uemSupport
	 */
	public boolean isUemSupport() {
		return uemSupport;
	}

	/**
	 * @param uemSupport
	 *            the uemSupport to set
	 */
	public void setUemSupport(boolean uemSupport) {
		this.uemSupport = uemSupport;
	}

	/**
	 * @return the timestamp
	 */
	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * @param timestamp
	 *            the timestamp to set
	 */
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * @return the majorVersion
	 */
	public int getMajorVersion() {
		return majorVersion;
	}

	/**
	 * @param majorVersion
	 *            the majorVersion to set
	 */
	public void setMajorVersion(int majorVersion) {
		this.majorVersion = majorVersion;
	}

	/**
	 * @return the minorVersion
	 */
	public int getMinorVersion() {
		return minorVersion;
	}

	/**
	 * @param minorVersion
	 *            the minorVersion to set
	 */
	public void setMinorVersion(int minorVersion) {
		this.minorVersion = minorVersion;
	}

	/**
	 * @return the uemIssueDate
	 */
	public Date getUemIssueDate() {
		return uemTransactions.uemIssueDate;
	}

	/**
	 * @param uemIssueDate
	 *            the uemIssueDate to set
	 */
	public void setUemIssueDate(Date uemIssueDate) {
		this.uemTransactions.uemIssueDate = uemIssueDate;
	}

	/**
	 * @return the freeTransactions
	 */
	public long getFreeTransactions() {
		return uemTransactions.freeTransactions;
	}

	/**
	 * @param freeTransactions
	 *            the freeTransactions to set
	 */
	public void setFreeTransactions(long freeTransactions) {
		this.uemTransactions.freeTransactions = freeTransactions;
	}

	/**
	 * @return the nextRenewalDate
	 */
	public Date getNextRenewalDate() {
		return uemTransactions.nextRenewalDate;
	}

	/**
	 * @param nextRenewalDate
	 *            the nextRenewalDate to set
	 */
	public void setNextRenewalDate(Date nextRenewalDate) {
		this.uemTransactions.nextRenewalDate = nextRenewalDate;
	}

	/**
	 * @return the gracePeriod
	 */
	public boolean isGracePeriod() {
		return uemTransactions.gracePeriod;
	}

	/**
	 * @param gracePeriod
	 *            the gracePeriod to set
	 */
	public void setGracePeriod(boolean gracePeriod) {
		this.uemTransactions.gracePeriod = gracePeriod;
	}

	/**
	 * @return the freeActivated
	 */
	public boolean isFreeActivated() {
		return uemTransactions.freeActivated;
	}

	/**
	 * @param freeActivated
	 *            the freeActivated to set
	 */
	public void setFreeActivated(boolean freeActivated) {
		this.uemTransactions.freeActivated = freeActivated;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((uuid == null) ? 0 : uuid.hashCode());
		return result;
	}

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
		LicenseVolume other = (LicenseVolume) obj;
		if (uuid == null) {
			if (other.uuid != null) {
				return false;
			}
		} else if (!uuid.equals(other.uuid)) {
			return false;
		}
		return true;
	}

	/**
	 * @return whether the volume is deactivated
	 */
	public boolean isDeactivated() {
		return deactivated;
	}
	
	public void setDeactivated(boolean deactivated) {
		this.deactivated = deactivated;
	}
	
}
