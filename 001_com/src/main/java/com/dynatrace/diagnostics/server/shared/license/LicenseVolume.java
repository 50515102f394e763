/*
 * Holds one license's identity (number, UUID, activation key, state) together with its UEM volume
 * tracker and consumption record, both created with the object and never replaced. Equality and
 * hashing rest on the UUID alone.
 */
package com.dynatrace.diagnostics.server.shared.license;

import com.dynatrace.diagnostics.server.shared.LicenseState;

import java.util.UUID;

public class LicenseVolume {
    /**
     * Licence number.
     */
    private String licenseNumber;

    /**
     * License UUID.
     */
    private UUID uuid;

    /**
     * Unique activation key.
     */
    private String activationKey;

    /**
     * Final state of the license. Can be one from : <enum>LicenseState</enum>.
     */
    private LicenseState state;

    /**
     * UEM volume statistics
     */
    private final LicenseUemVolumes uemVolumes = new LicenseUemVolumes();

    private final LicenseConsumption consumption = new LicenseConsumption();

    public String getLicenseNumber() {
        return licenseNumber;
    }

    public void setLicenseNumber(String licenseNumber) {
        this.licenseNumber = licenseNumber;
    }

    public UUID getUuid() {
        return uuid;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public String getActivationKey() {
        return activationKey;
    }

    public void setActivationKey(String activationKey) {
        this.activationKey = activationKey;
    }

    /**
     * A missing state is reported as UNKNOWN, so this never returns null.
     */
    public LicenseState getState() {
        return state == null ? LicenseState.UNKNOWN : state;
    }

    public void setState(LicenseState state) {
        this.state = state;
    }

    /**
     * Only the UUID takes part: two volumes with null UUIDs are equal, and number, key, state and
     * the nested trackers are ignored.
     */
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

    public LicenseConsumption getConsumption() {
        return consumption;
    }

    public LicenseUemVolumes getUemVolumes() {
        return uemVolumes;
    }

    /**
     * Delegates to the consumption record, whose renewal date is a long rather than a Date.
     */
    public long getNextConsumptionRenewalDate() {
        return consumption.getRenewalDate();
    }
}
