/*
 * Tracks license volumes and spreads counted amounts across them. The list lives in one volatile
 * field and is never edited in place: addVolume, expireVolumes, deleteVolumes, renew and
 * copyStateFrom each build a new list and publish it through replaceVolumes, so readers iterate a
 * stable snapshot. The volume objects themselves are shared, and activateVolumes (active flag) and
 * count (used amount) change them directly. count draws from active volumes in list order, which
 * addVolume and renew sort by end date.
 */
package com.dynatrace.diagnostics.server.shared.license;

import com.dynatrace.diagnostics.server.shared.LicenseUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public final class LicenseConsumption {
	
	/**
	 * Orders by end date (the renewal date when it is positive, otherwise the expire date), then
	 * by start date. For example, end dates 500 and 300 sort as 300, 500, and an end date of -1
	 * sorts before both.
	 */
	private static final Comparator<LicenseConsumptionVolume> VOLUME_ORDER = new Comparator<LicenseConsumptionVolume>() {
		@Override
		public int compare(final LicenseConsumptionVolume a, final LicenseConsumptionVolume b) {
			int compareEndDates = Long.compare(a.getEndDate(), b.getEndDate());
			if (compareEndDates == 0) {
				return Long.compare(a.getStartDate(), b.getStartDate());
			} else {
				return compareEndDates;
			}
		}
	};
	
	private volatile List<LicenseConsumptionVolume> volumes;
	
	public LicenseConsumption() {
		volumes = Collections.emptyList();
	}
	
	/** Returns the set of currently active volumes. */
	public List<LicenseConsumptionVolume> getActiveVolumes() {
		final List<LicenseConsumptionVolume> ret = new ArrayList<LicenseConsumptionVolume>();
		for (final LicenseConsumptionVolume vol : volumes) {
			if (vol.isActive()) {
				ret.add(vol);
			}
		}
		return ret;
	}
	
	/** Returns a new volume aggregated of all currently active volumes. */
	public LicenseConsumptionVolume getActiveVolumeAggregated() {
		// Sums max, overage and used over the active volumes into a new active volume. The result
		// is not stored in the list, so usage added to it changes no tracked volume.
		long max = 0;
		long maxOverage = 0;
		BigDecimal used = BigDecimal.ZERO;
		for (LicenseConsumptionVolume volume : volumes) {
			if (volume.isActive()) {
				max += volume.getMax();
				maxOverage += volume.getMaxOverage();
				used = used.add(volume.getUsed());
			}
		}
		return new LicenseConsumptionVolume(max, maxOverage, used, true, new UUID(0, 0), 0, Long.MAX_VALUE);
	}
	
	/**
	 * Adds a volume to the set of volume that also supports sorting.
	 * Sorting is done by end date and start date
	 */
	public void addVolume(LicenseConsumptionVolume volume) {
		// Works on a copy, so concurrent readers keep seeing the old list until replaceVolumes
		// publishes the new one.
		List<LicenseConsumptionVolume> mutableVolumes = new ArrayList<LicenseConsumptionVolume>(volumes);
		
		// A volume with a renewal date is merged into the first existing renewal volume found. For
		// example, an existing volume with max 100 renewing at 2000, plus a new one with max 50
		// renewing at 1500, gives max 150 renewing at 1500 under the existing uuid.
		if (volume.getRenewalDate() > 0) {
			
			// look for renewal volume entry
			LicenseConsumptionVolume existingRenewalVolume = null;
			Iterator<LicenseConsumptionVolume> iterator = mutableVolumes.iterator();
			while (iterator.hasNext()) {
				LicenseConsumptionVolume existingVolume = iterator.next();
				if (existingVolume.getRenewalDate() > 0) {
					existingRenewalVolume = existingVolume;
					iterator.remove();
					break;
				}
			}
			
			if (existingRenewalVolume == null) {
				// no renewal volume - just add the new one
				mutableVolumes.add(volume);
			} else {
				// merge renewal volumes
				LicenseConsumptionVolume mergedVolume = new LicenseConsumptionVolume(
					existingRenewalVolume.getMax() + volume.getMax(),
					existingRenewalVolume.getMaxOverage() + volume.getMaxOverage(),
					existingRenewalVolume.getUsed().add(volume.getUsed()),
					true,
					existingRenewalVolume.getUuid(),
					Math.min(existingRenewalVolume.getRenewalDate(), volume.getRenewalDate())
				);
				mutableVolumes.add(mergedVolume);
			}
		} else {
			// just add the new volume
			mutableVolumes.add(volume);
		}
		
		// Re-sorts so the added or merged volume takes its end-date position before count draws
		// from the list.
		Collections.sort(mutableVolumes, VOLUME_ORDER);
		replaceVolumes(mutableVolumes);
	}
	
	@Override
	public int hashCode() {
		return volumes.hashCode();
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
			return volumes.equals(((LicenseConsumption) obj).volumes); 
		}
	}
	
	/**
	 * Replaces this list with per-volume copies of the request's volumes, in the same order and
	 * unsorted. Later activation or counting here therefore leaves the request's objects
	 * untouched.
	 */
	public void copyStateFrom(LicenseConsumption request) {
		List<LicenseConsumptionVolume> requestVolumes = new ArrayList<LicenseConsumptionVolume>(request.volumes.size());
		for (final LicenseConsumptionVolume vol : request.volumes) {
			final LicenseConsumptionVolume volCopy = new LicenseConsumptionVolume(
				vol.getMax(), vol.getMaxOverage(), vol.getUsed(), vol.isActive(), vol.getUuid(), 
				vol.getStartDate(), vol.getExpireDate(), vol.getRenewalDate());
			requestVolumes.add(volCopy);
		}
		replaceVolumes(requestVolumes);
	}
	
	
	/** Activate any inactive volumes whose startDate <= dateMs. */
	public List<LicenseConsumptionVolume> activateVolumes(final long dateMs) {
		// Sets the active flag on the shared volume objects without publishing a new list. Volumes
		// that are already active, or that start after dateMs, are left as they are.
		final List<LicenseConsumptionVolume> mutableVolumes = volumes;
		final List<LicenseConsumptionVolume> activated = new ArrayList<LicenseConsumptionVolume>(1);
		for (final LicenseConsumptionVolume vol : mutableVolumes) {
			if (!vol.isActive() && vol.getStartDate() <= dateMs) {
				vol.setActive(true);
				activated.add(vol);
			}
		}
		return activated;
	}
	
	/** Remove any volumes whose expireDate has been met */
	public List<LicenseConsumptionVolume> expireVolumes(final long dateMs) {
		final List<LicenseConsumptionVolume> existingVolumes = volumes;
		final List<LicenseConsumptionVolume> freshVolumes = new ArrayList<LicenseConsumptionVolume>(existingVolumes.size());
		final List<LicenseConsumptionVolume> expired = new ArrayList<LicenseConsumptionVolume>(1);
		for (final LicenseConsumptionVolume vol : existingVolumes) {
			// Renewal volumes are always kept. Any other volume stays only while its expireDate is
			// later than dateMs, so expireDate 1000 is removed at dateMs 1000.
			if (vol.getRenewalDate() > 0 || vol.getExpireDate() > dateMs) {
				freshVolumes.add(vol);
			} else {
				expired.add(vol);
			}
		}
		replaceVolumes(freshVolumes);
		return expired;
	}
	
	/** Updates the used volume and returns the amount regular and overage volume allocated. */
	public LicenseConsumptionInfo count(final BigDecimal numTks) {
		// Works in two passes: first fill active volumes up to their max, then place the rest into
		// overage room. Example: one volume with max 10, overage 5 and used 8; count(5) books 2 as
		// regular (used 10) and 3 as overage (used 13). With no active volumes, both parts are
		// zero.
		final List<LicenseConsumptionVolume> activeVolumes = getActiveVolumes();
		final BigDecimal regularTks = allocate(activeVolumes, numTks, false);
		final BigDecimal allocTks = numTks.subtract(regularTks);
		final BigDecimal overageTks;
		// A zero or negative count skips the overage pass.
		if (numTks.compareTo(BigDecimal.ZERO) > 0) {
			overageTks = allocate(activeVolumes, allocTks, true);
		} else {
			overageTks = BigDecimal.ZERO;
		}
		return new LicenseConsumptionInfo(regularTks, overageTks);
	}
	
	/**
	 * Walks the volumes in order and tops each one up until the remainder fits, then returns how
	 * much was placed. Any part that fits nowhere is left out of the returned amount.
	 */
	private BigDecimal allocate(final List<LicenseConsumptionVolume> activeVolumes, final BigDecimal numTks, final boolean allowOverage) {
		BigDecimal remaining = numTks;
		for (final LicenseConsumptionVolume vol : activeVolumes) {
			final BigDecimal avail = vol.getAvailable(allowOverage);
			if (avail.compareTo(remaining) >= 0) {
				vol.addUsed(remaining);
				return numTks;
			}
			// Only positive room is charged, so a volume already at its limit gains no usage here.
			if (avail.compareTo(BigDecimal.ZERO) > 0) {
				vol.addUsed(avail);
			}
			remaining = remaining.subtract(avail);
		}
		return numTks.subtract(remaining);
	}
	
	public boolean isActiveVolumeAvailable() {
		if (volumes.isEmpty()) {
			return false;
		}
		for (final LicenseConsumptionVolume vol : volumes) {
			if (vol.isActive() && vol.hasAvailableVolume()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The single place that publishes a new list; the unmodifiable wrapper stops callers of
	 * getVolumes from editing the shared list.
	 */
	private void replaceVolumes(final List<LicenseConsumptionVolume> newVolumes) {
		volumes = Collections.unmodifiableList(newVolumes);
	}
	
	/**
	 * Deletes any volume whose uuid is in the given collection.
	 * Returns the deleted volumes.
	 */
	public Collection<LicenseConsumptionVolume> deleteVolumes(Collection<UUID> volumeUuidsToDelete) {
		List<LicenseConsumptionVolume> newVolumes = new ArrayList<LicenseConsumptionVolume>(volumes);
		List<LicenseConsumptionVolume> removedVolumes = new ArrayList<LicenseConsumptionVolume>();
		Iterator<LicenseConsumptionVolume> iterator = newVolumes.iterator();
		while (iterator.hasNext()) {
			LicenseConsumptionVolume v = iterator.next();
			if (volumeUuidsToDelete.contains(v.getUuid())) {
				iterator.remove();
				removedVolumes.add(v);
			}
		}
		replaceVolumes(newVolumes);
		return removedVolumes;
	}

	public boolean hasVolumes() {
		return !volumes.isEmpty();
	}
	
	public List<LicenseConsumptionVolume> getVolumes() {
		return volumes;
	}
	public Collection<UUID> getUuids() {
		List<UUID> uuids = new ArrayList<UUID>();
		for (LicenseConsumptionVolume volume : volumes) {
			uuids.add(volume.getUuid());
		}
		return uuids;
	}
	public List<LicenseConsumptionVolume> getVolumes(Collection<UUID> uuids) {
		List<LicenseConsumptionVolume> volumes = new ArrayList<LicenseConsumptionVolume>();
		for (LicenseConsumptionVolume volume : this.volumes) {
			if (uuids.contains(volume.getUuid())) {
				volumes.add(volume);
			}
		}
		return volumes;
	}

	/** Returns the earliest renewal date.  -1 specifies there are no renewal dates. */
	public long getRenewalDate() {
		// Long.MAX_VALUE marks "none found" and is turned into -1. For example, renewal dates 700
		// and 400 give 400.
		long renewalDate = Long.MAX_VALUE;
		for (LicenseConsumptionVolume volume : volumes) {
			if (volume.getRenewalDate() > 0) {
				renewalDate = Math.min(renewalDate, volume.getRenewalDate());
			}
		}
		return renewalDate == Long.MAX_VALUE ? -1 : renewalDate;
	}

	/** Resets any consumption for volumes whose renewal date is not after the nowTs. */
	public void renew(final long nowTs) {
		List<LicenseConsumptionVolume> mutableVolumes = new ArrayList<LicenseConsumptionVolume>();
		for (LicenseConsumptionVolume volume : volumes) {
			// A due renewal volume is rebuilt with zero usage, active, with the same limits and
			// uuid, and with the next timestamp from LicenseUtils.calcNextRenewalTs. Other volumes
			// are carried over unchanged.
			if (volume.getRenewalDate() > 0 && volume.getRenewalDate() <= nowTs) {
				// renew the volume
				mutableVolumes.add(
					new LicenseConsumptionVolume(
						volume.getMax(), 
						volume.getMaxOverage(), 
						BigDecimal.ZERO, 
						true, 
						volume.getUuid(), 
						LicenseUtils.calcNextRenewalTs(volume.getRenewalDate())
					)
				);
			} else {
				mutableVolumes.add(volume);
			}
		}
		// Sorts again because the rebuilt volumes have new end dates.
		Collections.sort(mutableVolumes, VOLUME_ORDER);
		replaceVolumes(mutableVolumes);
	}
	
}
