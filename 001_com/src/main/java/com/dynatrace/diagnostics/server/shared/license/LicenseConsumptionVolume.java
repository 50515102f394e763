/*
 * One license volume: fixed limits and dates plus a mutable used amount and active flag.
 * getAvailable, isOverage and hasAvailableVolume derive the remaining room from max, maxOverage
 * and used. LicenseConsumption reads these when allocating and then grows used through addUsed.
 */
package com.dynatrace.diagnostics.server.shared.license;

import java.math.BigDecimal;
import java.util.Objects;
import java.util.UUID;

public final class LicenseConsumptionVolume {
	private final long max;
	private final long maxOverage;
	private volatile BigDecimal used;
	private volatile boolean active = false;
	private final long startDate; // this is the time when the volume activates, in millis after UNIX epoch, -1 specifies that it has already activated
	private final long expireDate; // once met, volume will be unusable. -1 specifies no expiration date
	private final long renewalDate; // once met, the volume is renewed. -1 specifies no renewal date
	private final UUID uuid;
	
	/**
	 * Volume without renewal: renewalDate is -1, so its end date is expireDate.
	 */
	public LicenseConsumptionVolume(long max, long maxOverage, BigDecimal used, boolean active, UUID uuid, long startDate, long expireDate) {
		this(max, maxOverage, used, active, uuid, startDate, expireDate, -1);
	}
	
	/** Creates a volume with a renewal date. */
	public LicenseConsumptionVolume(long max, long maxOverage, BigDecimal used, boolean active, UUID uuid, long renewalDate) {
		// Renewal volume: startDate and expireDate are -1, so its end date is renewalDate.
		this(max, maxOverage, used, active, uuid, -1, -1, renewalDate);
	}
	
	public LicenseConsumptionVolume(long max, long maxOverage, BigDecimal used, boolean active, UUID uuid, long startDate, long expireDate, long renewalDate) {
		// used and uuid must be non-null, because equals dereferences both without checks.
		Objects.requireNonNull(used);
		Objects.requireNonNull(uuid);
		this.max = max;
		this.maxOverage = maxOverage;
		this.used = used;
		this.active = active;
		this.uuid = uuid;
		this.startDate = startDate;
		this.expireDate = expireDate;
		this.renewalDate = renewalDate;
	}
	
	public long getMax() {
		return max;
	}

	public long getMaxOverage() {
		return maxOverage;
	}
	
	public BigDecimal getUsed() {
		return used;
	}

	/**
	 * Hashes a subset of the fields that equals compares (active and renewalDate are left out), so
	 * equal volumes still hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (expireDate ^ (expireDate >>> 32));
		result = prime * result + (int) (max ^ (max >>> 32));
		result = prime * result + (int) (maxOverage ^ (maxOverage >>> 32));
		result = prime * result + (int) (startDate ^ (startDate >>> 32));
		result = prime * result + ((used == null) ? 0 : used.hashCode());
		result = prime * result + ((uuid == null) ? 0 : uuid.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (obj == null) {
			return false;
		} else if (getClass() != obj.getClass()) {
			return false;
		} else {
			final LicenseConsumptionVolume other = (LicenseConsumptionVolume) obj;
			// used is compared with BigDecimal.equals, which also compares scale, so 5 and 5.0 are
			// not equal.
			return 
				(active == other.active) &&
				(max == other.max) && 
				(maxOverage == other.maxOverage) && 
				(startDate == other.startDate) && 
				(expireDate == other.expireDate) &&
				(used.equals(other.used)) &&
				(uuid.equals(other.uuid) &&
				(renewalDate == other.renewalDate));
		}
	}
	
	/**
	 * Regular room is max minus used, or zero once used reaches max; overage room is max plus
	 * maxOverage minus used. Example: max 10, maxOverage 5 and used 7 give 3 regular and 8
	 * overage; used 16 gives -1 overage.
	 */
	public BigDecimal getAvailable(boolean allowOverage) {
		if (!allowOverage) {
			if (isOverage()) {
				return BigDecimal.ZERO;
			}
			return new BigDecimal(max).subtract(used);
		}
		return new BigDecimal(max + maxOverage).subtract(used);
	}

	public boolean hasAvailableVolume() {
		return used.longValue() < (max + maxOverage);
	}

	/**
	 * longValue drops the fraction, so used 9.7 counts as 9, which is below max 10 and so not
	 * overage.
	 */
	public boolean isOverage() {
		return used.longValue() >= max;
	}
	
	public void addUsed(final BigDecimal additional) {
		used = used.add(additional);
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isActive() {
		return active;
	}

	public UUID getUuid() {
		return uuid;
	}

	public long getStartDate() {
		return startDate;
	}

	public long getExpireDate() {
		return expireDate;
	}

	public long getRenewalDate() {
		return renewalDate;
	}

	/**
	 * Sort key for LicenseConsumption's volume order.
	 */
	long getEndDate() {
		return renewalDate > 0 ? renewalDate : expireDate;
	}

}
