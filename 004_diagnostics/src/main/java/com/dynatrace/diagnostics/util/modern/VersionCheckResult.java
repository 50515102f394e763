/*
 * Bundles the outcome of a version check: a selected version plus the local and remote version
 * ranges it was chosen from. A check counts as successful exactly when a selected version is
 * present; the ranges are not consulted for that. The local range is mandatory, while the remote
 * range and the selected version may both be null. The local and remote version accessors reduce
 * each range to its newest end, and toString prints the ranges on failure but only the selected
 * version on success.
 */
package com.dynatrace.diagnostics.util.modern;

/**
 * Result of a version check: the selected version (null if the check failed) together with the locally and
 * remotely available version ranges.
 */
public class VersionCheckResult {

    private final VersionRange locallyAvailableVersionRange;
    private final VersionRange remotelyAvailableVersionRange;
    private final Version version;

    public VersionCheckResult(Version version, VersionRange locallyAvailableVersionRange, VersionRange remotelyAvailableVersionRange) {
        super();
        // Only the local range is checked; passing a null version is how a failed check is
        // represented.
        if (locallyAvailableVersionRange == null) {
            throw new IllegalArgumentException("locallyAvailableVersions must not be null");
        }
        this.locallyAvailableVersionRange = locallyAvailableVersionRange;
        this.remotelyAvailableVersionRange = remotelyAvailableVersionRange;
        this.version = version;
    }

    public boolean successful() {
        return version != null;
    }

    public boolean failed() {
        return !successful();
    }

    public VersionRange getLocallyAvailableVersionRange() {
        return locallyAvailableVersionRange;
    }

    public VersionRange getRemotelyAvailableVersionRange() {
        return remotelyAvailableVersionRange;
    }

    public Version getSelectedVersion() {
        return version;
    }

    public Version getLocalVersion() {
        if (getLocallyAvailableVersionRange() == null) return null;
        return getLocallyAvailableVersionRange().getNewest();
    }

    /**
     * The remote range may be null, in which case no remote version is reported.
     */
    public Version getRemoteVersion() {
        if (getRemotelyAvailableVersionRange() == null) return null;
        return getRemotelyAvailableVersionRange().getNewest();
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("version check ");
        // A failure with both ranges reads like "version check failed (local=version range (a -
        // b), version range (c - d))"; the remote part is left out when it is null.
        if (failed()) {
            sb.append("failed (local=");
            sb.append(locallyAvailableVersionRange);
            if (remotelyAvailableVersionRange != null) {
                sb.append(", ");
                sb.append(remotelyAvailableVersionRange);
            }
            sb.append(")");
        } else {
            sb.append("successful (");
            sb.append(version);
            sb.append(")");
        }
        return sb.toString();
    }

}
