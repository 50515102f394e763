/*
 * Models a fixpack update: version, in-use flag and update bundles come from AbstractUpdate, and
 * this class adds a sorted set of fix descriptions. Fixpacks are ordered by version alone. The
 * folder name is built from the same "update_" prefix that getFixpackFolder uses.
 */
package com.dynatrace.diagnostics.bootstrap;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.SortedSet;
import java.util.TreeSet;

import org.osgi.framework.Version;

public abstract class AbstractFixpackInfo extends AbstractUpdate implements FixpackInfo {

    /**
     * TreeSet keeps fixes in natural order and drops any fix that compares equal to one already
     * held.
     */
    private final SortedSet<FixDescription> fixes;

    AbstractFixpackInfo(final Version fixpackVersion, final boolean inUse) {
        super(fixpackVersion, inUse);
        this.fixes = new TreeSet<>();
    }

    @Override
    public boolean isFixpackInUse() {
        return isUsed();
    }

    @Override
    public int compareTo(final FixpackInfo o) {
        // Only the version counts, so two fixpacks with equal versions compare as 0 whatever their
        // fixes or in-use flag.
        return getVersion().compareTo(o.getVersion());
    }

    @Override
    public Collection<FixDescription> getFixes() {
        // Read-only view of the live set, so fixes added later through addAllFixes show through
        // it.
        return Collections.unmodifiableCollection(fixes);
    }

    @Override
    public boolean addAllFixes(final Collection<FixDescription> fixesToAdd) {
        // Null or empty input returns false without touching the set; otherwise true only if at
        // least one fix was new.
        if ((fixesToAdd != null) && !fixesToAdd.isEmpty()) {
            return fixes.addAll(fixesToAdd);
        }
        return false;
    }

    public static File getFixpackFolder(final File fixpackFolder, final String fixpackName) {
        // Example: fixpackName "X" gives the child folder "update_X".
        return new File(fixpackFolder, "update_" + fixpackName);
    }

    @Override
    public String getFolderName() {
        // getId is the version string, so this matches getFixpackFolder(dir, version string).
        return "update_" + getId();
    }

    @Override
    public boolean isBundleTargetAffected(final FixpackBundleTarget bundleTarget) {
        if (bundleTarget == null) {
            return false;
        }

        for (final UpdateBundle updateBundle : getUpdates()) {
            if (updateBundle == null) {
                continue;
            }
            final Iterable<FixpackBundleTarget> bundleTargets = updateBundle.getBundleTargets();
            if (bundleTargets == null) {
                continue;
            }
            for (final FixpackBundleTarget fixpackBundleTarget : bundleTargets) {
                // Targets are matched by reference (==), not equals.
                if (fixpackBundleTarget == bundleTarget) {
                    /*
                     * Affected.
                     */
                    return true;
                }
            }
        }

        /*
         * Not affected...
         */
        return false;
    }

    @Override
    public String toString() {
        return "AbstractFixpackInfo [fixpackInUse=" + isUsed() + ", fixpackVersion=" + getVersion() + ", fixes=" + fixes
                + ", updateBundles=" + getUpdates() + ", agentResources=" + getAgentResources() + "]";
    }

    @Override
    public UpdateType getUpdateType() {
        return UpdateType.FIXPACK;
    }

    @Override
    public boolean hasBundle(final String bundleName, final Version bundleVersion) {
        for (final UpdateBundle updateBundle : getUpdates()) {
            // A null bundleName or bundleVersion throws NullPointerException as soon as there is a
            // bundle to check.
            if (bundleName.equals(updateBundle.getSymbolicName()) && bundleVersion.equals(updateBundle.getVersion())) {
                return true;
            }
        }
        return false;
    }

}
