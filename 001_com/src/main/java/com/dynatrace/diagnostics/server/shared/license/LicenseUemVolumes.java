/*
 * Tracks a single UEM transaction allowance: one LicenseUemVolume held for the object's lifetime
 * is merged into by addVolume, drawn down by countTransactions, refilled by renewVolumes and
 * cleared by deleteVolumes, next to a separate free-transaction count and flag. Current
 * transactions are spent first, and once they run out the remaining grace moves into the current
 * count and the grace flag is set. Every mutator changes that same volume object, which getVolume
 * also hands out directly.
 */
package com.dynatrace.diagnostics.server.shared.license;

import com.dynatrace.diagnostics.server.shared.LicenseUtils;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public final class LicenseUemVolumes {

    /**
     * Volume for UEM allowance/consumption tracking.
     */
    private final LicenseUemVolume volume = new LicenseUemVolume(0, 0, null, 0, true, null);

    /**
     * Number of set free transactions. Default: 0.
     */
    private volatile long freeTransactions;

    /**
     * Whether free transactions are activated. Default: false.
     */
    private volatile boolean freeActivated;

    /**
     * Adds a volume to the current volume instance.
     * Next renewal date is set to min(mine, volume->added).
     * UUID is taken from volume->added if mine is null.
     *
     * @param added Volume to add to the current instance.
     */
    public void addVolume(LicenseUemVolume added) {
        long maxTransactions = volume.getMaxTransactions();
        long curTransactions = volume.getCurTransactions();
        long graceTransactions = volume.getGraceTransactions();

        // Negative counts from the added volume are clamped to zero, and its grace is dropped when
        // it brings no maximum, e.g. max 0 with grace 40 adds no grace.
        long addedMax = Math.max(0, added.getMaxTransactions());
        long addedCur = Math.max(0, added.getCurTransactions());
        long addedGrace = addedMax > 0 ? Math.max(0, added.getGraceTransactions()) : 0;

        maxTransactions += addedMax;
        boolean gracePeriod = volume.isGracePeriod();
        // Same flag on both sides means the counts simply add, e.g. cur 400 grace 80 plus cur 500
        // grace 40 gives cur 900 grace 120.
        if(gracePeriod == added.isGracePeriod()) {
            curTransactions += addedCur;
            graceTransactions += addedGrace;
        } else if(gracePeriod) {
            graceTransactions = curTransactions + addedGrace;
            curTransactions = addedCur;
            gracePeriod = false;
        } else {
            graceTransactions += addedCur;
            gracePeriod = false;
        }

        // The earliest non-null date wins, and a null date on the added volume never clears an
        // existing one.
        Date nextRenewalDate = volume.getNextRenewalDate();
        if(nextRenewalDate == null || (added.getNextRenewalDate() != null && added.getNextRenewalDate().compareTo(nextRenewalDate) < 0)) {
            nextRenewalDate = added.getNextRenewalDate();
        }

        volume.setCurTransactions(curTransactions);
        volume.setMaxTransactions(maxTransactions);
        volume.setGraceTransactions(graceTransactions);
        volume.setGracePeriod(gracePeriod);
        volume.setNextRenewalDate(nextRenewalDate);

        // The first UUID seen sticks and later adds never overwrite it.
        if(volume.getUuid() == null) {
            volume.setUuid(added.getUuid());
        }
    }

    /**
     * Hash and equality use only the volume, so the free-transaction fields take no part.
     */
    @Override
    public int hashCode() {
        return volume.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        }
        if(o == null) {
            return false;
        }
        if(getClass() != o.getClass()) {
            return false;
        }
        return volume.equals(((LicenseUemVolumes) o).volume);
    }

    /**
     * Copies field by field into the existing volume, so references handed out by getVolume keep
     * seeing the new state.
     */
    public void copyStateFrom(LicenseUemVolumes volumes) {
        volume.setCurTransactions(volumes.volume.getCurTransactions());
        volume.setMaxTransactions(volumes.volume.getMaxTransactions());
        volume.setGraceTransactions(volumes.volume.getGraceTransactions());
        volume.setGracePeriod(volumes.volume.isGracePeriod());
        volume.setNextRenewalDate(volumes.volume.getNextRenewalDate());
        volume.setUuid(volumes.volume.getUuid());
        freeTransactions = volumes.freeTransactions;
        freeActivated = volumes.freeActivated;
    }

    /**
     * Refills when the renewal date is at or before now in milliseconds: current goes back to the
     * maximum and grace to a twelfth of it by integer division, e.g. max 1200 gives 100 and max 11
     * gives 0. One renewal step per call; returns true if it happened.
     */
    public boolean renewVolumes(long now) {
        boolean renewed = false;
        final Date nextRenewalDate = volume.getNextRenewalDate();
        if(nextRenewalDate != null && nextRenewalDate.getTime() <= now) {
            volume.setCurTransactions(volume.getMaxTransactions());
            volume.setGraceTransactions(volume.getMaxTransactions() / 12);
            volume.setGracePeriod(false);
            volume.setNextRenewalDate(new Date(LicenseUtils.calcNextRenewalTs(volume.getNextRenewalDate().getTime())));
            renewed = true;
        }
        return renewed;
    }

    /**
     * Negative counts are ignored. When the request reaches or exceeds the current count, the rest
     * comes out of grace, grace becomes zero and the flag is set, e.g. cur 100 and grace 50 with
     * 130 transactions leaves cur 20, with 160 leaves cur 0.
     */
    public void countTransactions(long transactions) {
        if(transactions < 0) {
            return;
        }
        long curTransactions = volume.getCurTransactions();
        if(curTransactions > transactions) {
            volume.setCurTransactions(curTransactions - transactions);
        } else {
            transactions -= curTransactions;
            long graceTransactions = volume.getGraceTransactions();
            if(graceTransactions > transactions) {
                volume.setCurTransactions(graceTransactions - transactions);
            } else {
                volume.setCurTransactions(0);
            }
            volume.setGraceTransactions(0);
            volume.setGracePeriod(true);
        }
    }

    /**
     * True if any of the maximum, current, grace or free counts is positive.
     */
    public boolean isVolumeAvailable() {
        return volume.getMaxTransactions() > 0 || volume.getCurTransactions() > 0 || volume.getGraceTransactions() > 0 || freeTransactions > 0;
    }

    /**
     * Empties the volume and leaves free mode switched on with zero free transactions.
     */
    public void deleteVolumes() {
        volume.setCurTransactions(0);
        volume.setMaxTransactions(0);
        volume.setGraceTransactions(0);
        volume.setGracePeriod(false);
        volume.setNextRenewalDate(null);
        volume.setUuid(null);
        freeActivated = true;
        freeTransactions = 0;
    }

    public Date getNextRenewalDate() {
        return volume.getNextRenewalDate();
    }

    public long getMaxTransactions() {
        return volume.getMaxTransactions();
    }

    public long getCurTransactions() {
        return volume.getCurTransactions();
    }

    public long getGraceTransactions() {
        return volume.getGraceTransactions();
    }

    public long getFreeTransactions() {
        return freeTransactions;
    }

    public void setFreeTransactions(long freeTransactions) {
        this.freeTransactions = freeTransactions;
    }

    public boolean isFreeActivated() {
        return freeActivated;
    }

    public void setFreeActivated(boolean freeActivated) {
        this.freeActivated = freeActivated;
    }

    public boolean isGracePeriod() {
        return volume.isGracePeriod();
    }

    /**
     * Returns the live volume, so changes to it change this object.
     */
    public LicenseUemVolume getVolume() {
        return volume;
    }

    /**
     * An immutable one-element list around the same live volume.
     */
    public List<LicenseUemVolume> getVolumes() {
        return Collections.singletonList(volume);
    }
}
