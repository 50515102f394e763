package com.dynatrace.diagnostics.bootstrap;

import com.dynatrace.diagnostics.bootstrap.hook.OSGiBundleUtil;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.Version;

/**
 * Holds an update's version, its in-use flag, its update bundles and its agentres bundles.
 */
abstract public class AbstractUpdate implements UpdateInfo {
    private boolean                 fixpackInUse;
    private final Version           version;

    /* ********************************************************************************************
     * Update bundles for the fixpack...
     ******************************************************************************************** */
    private final Set<UpdateBundle>          updateBundles;

    /* ********************************************************************************************
     * Agentres...
     ******************************************************************************************** */
    private final Collection<AgentResBundle> agentResources;

    AbstractUpdate(final Version version,
                   final boolean inUse) {
        this.version = version;
        fixpackInUse = inUse;
        // A HashSet drops duplicate bundles as judged by UpdateBundle equals/hashCode. Iteration
        // order is unspecified.
        updateBundles = new HashSet<>();
        agentResources = new HashSet<>(2);
    }

    /**
     * Adds another update resource.
     *
     * @param res
     *            the bundle to add, ignored if <code>null</code>
     */
    public void addUpdateBundle(final UpdateBundle res) {
        // Skipping null keeps the update set free of null entries.
        if (res == null) {
            return;
        }
        updateBundles.add(res);
    }

    @Override
    public Version getVersion() {
        return version;
    }

    /**
     * @return the currently installed bundles that are part of this fixpack, an empty Collection
     *         otherwise.
     */
    public Collection<Bundle> getInstalledBundles() {
        // Needs a running OSGi framework. FrameworkUtil.getBundle returns null when this class was
        // not loaded by a bundle, and the call then fails.
        final BundleContext bcontext = FrameworkUtil.getBundle(AbstractUpdate.class).getBundleContext();
        final Set<Bundle> bundles = new HashSet<>();
        for (final UpdateBundle updateBundle : updateBundles) {
            // Only installed bundles matching both symbolic name and version are collected. The
            // result is a new set, empty when nothing matches.
            final Bundle bundleByName = OSGiBundleUtil.getBundleByNameAndVersion(updateBundle.getSymbolicName(), updateBundle.getVersion(),
                    bcontext.getBundles());
            if (bundleByName != null) {
                bundles.add(bundleByName);
            }
        }

        return bundles;
    }

    /**
     * @return the bundles to update
     */
    @Override
    public Collection<UpdateBundle> getUpdates() {
        return Collections.unmodifiableCollection(updateBundles);
    }

    @Override
    public Collection<UpdateBundle> getAllUpdateResources() {
        // A fresh copy that merges update bundles and agentres bundles. Changing it does not
        // affect this update.
        final Collection<UpdateBundle> res = new HashSet<>(updateBundles);
        res.addAll(getAgentResources());
        return res;
    }

    void addUpdateBundles(final Iterable<UpdateBundle> res) {
        // A null iterable throws. Null elements are skipped by addUpdateBundle.
        for (final UpdateBundle updateBundle : res) {
            addUpdateBundle(updateBundle);
        }
    }

    /**
     * Looks for an {@link UpdateBundle} with the given name.
     * <p>
     * This method iterates through all {@link UpdateBundle}s and returns
     * the first one whose symbolic name equals to the given name or this
     * method returns <code>null</code> if it could not find a bundle with
     * the given symbolic name.
     * </p>
     *
     * @param symbolicName
     *            the bundle name to search for (not <code>null</code>)
     *
     * @return the update bundle or <code>null</code> if none could be found
     */
    public UpdateBundle getUpdateByName(final String symbolicName) {
        for (final UpdateBundle updateBundle : updateBundles) {
            // With several bundles sharing a name, which one is returned depends on HashSet order.
            // A null name never matches.
            if (updateBundle.getSymbolicName().equals(symbolicName)) {
                return updateBundle;
            }
        }
        return null;
    }

    /*
     * Agentres
     */
    public final void setAgentResources(final Collection<AgentResBundle> agentResources) {
        // Replaces the contents in place. Passing null throws after the clear, leaving the
        // collection empty.
        this.agentResources.clear();
        this.agentResources.addAll(agentResources);
    }

    public static File getFixpackFolder(final File rolloutDir, final String fixpackVersion) {
        // The folder is rolloutDir/"update_" plus the version, e.g. "update_7.0.0" for version
        // 7.0.0.
        return new File(rolloutDir, "update_" + fixpackVersion);
    }

    @Override
    public Collection<AgentResBundle> getAgentResources() {
        return Collections.unmodifiableCollection(agentResources);
    }

    @Override
    public String getId() {
        // The id is the version's string form and is reused for folder names.
        return version.toString();
    }

    /**
     * Checks if this fixpack affects the {@link UpdateInfo} for which the
     * given {@link FixpackBundleTarget} applies.
     * <p>
     * An {@link UpdateInfo} is said to be affected by the {@link FixpackBundleTarget}
     * if any bundle of this fixpack that is not <code>null</code> returns that given
     * target from its {@link UpdateBundle#getBundleTargets()}.
     * </p>
     *
     * @param target
     *            which server this fixpack is checked for if it affects it
     *            (this parameter can be null, this method will return <code>false</code>
     *            then)
     *
     * @return <code>true</code> if this fixpack affects the given target or <code>false</code>
     *         if the fixpack does not provide a single {@link UpdateInfo} for the given server
     */
    public boolean isBundleTargetAffected(final FixpackBundleTarget target) {
        if (target == null) {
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
            for (final FixpackBundleTarget configuredTarget : bundleTargets) {
                // Identity comparison (==), as in the subclass.
                if (configuredTarget == target) {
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

    void setFixpackInUse(final boolean fixpackInUse) {
        this.fixpackInUse = fixpackInUse;
    }

    @Override
    public UpdateType getUpdateType() {
        return UpdateType.FIXPACK;
    }

    @Override
    public boolean hasBundle(final String bundleName, final Version bundleVersion) {
        for (final UpdateBundle updateBundle : getUpdates()) {
            // bundleName and bundleVersion must not be null.
            if (bundleName.equals(updateBundle.getSymbolicName()) && bundleVersion.equals(updateBundle.getVersion())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isUsed() {
        return fixpackInUse;
    }

}
