package com.dynatrace.diagnostics.core.fixpack;

import com.dynatrace.diagnostics.bootstrap.FixpackInfo;
import com.dynatrace.diagnostics.bootstrap.LocalFixpackInfo;
import com.dynatrace.diagnostics.bootstrap.UpdateInfo;
import com.dynatrace.diagnostics.discovery.BundleDesc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Holds a snapshot of the installation state regarding
 * the installed bundles and fixpacks, together with the
 * remote bundles, fixpacks and upgrade information.
 *
 */
public class UpdateBundleState {
	/**
	 * The collections are stored as passed, without copying. The getters return read-only views,
	 * so changes made through the caller's references stay visible.
	 */
	private final Collection<BundleDesc> localBundles;
	private final Collection<LocalFixpackInfo> localFixpacks;
	private final Collection<BundleDesc> remoteBundles;
	private final Collection<FixpackInfo> remoteFixpacks;
	private final UpdateInfo remoteUpgrade;

	/**
	 * Constructs the UpdateBundleState, holding all the provided Collections.
	 *
	 * @param localBundles the collection of bundles installed on the Java server
	 * @param localFixpacks collection of installed fixpacks
	 * @param remoteBundles collection of bundles available from the update service
	 * @param remoteFixpacks the fixpacks available from the update service
	 * @param remoteUpgrade the remote update available from the update service
	 */
	public UpdateBundleState(Collection<BundleDesc> localBundles, Collection<LocalFixpackInfo> localFixpacks, Collection<BundleDesc> remoteBundles, Collection<FixpackInfo> remoteFixpacks
			, UpdateInfo remoteUpgrade) {
		this.localBundles = localBundles;
		this.localFixpacks = localFixpacks;
		this.remoteBundles = remoteBundles;
		this.remoteFixpacks = remoteFixpacks;
		this.remoteUpgrade = remoteUpgrade;
	}

	/**
	 * @return Immutable collection of bundles installed on the Java server
	 */
	public Collection<BundleDesc> getLocalBundles() {
		return Collections.unmodifiableCollection(localBundles);
	}

	/**
	 * @return Immutable collection of fixpack infos for the local bundles on the Java server
	 */
	public Collection<LocalFixpackInfo> getLocalFixpacks() {
		return Collections.unmodifiableCollection(localFixpacks);
	}

	/**
	 * @return Immutable collection of bundles is available from the update service
	 */
	public Collection<BundleDesc> getRemoteBundles() {
		return Collections.unmodifiableCollection(remoteBundles);
	}

	/**
	 * @return Immutable collection of fixpacks available from the update service
	 */
	public Collection<FixpackInfo> getRemoteFixpacks() {
		return Collections.unmodifiableCollection(remoteFixpacks);
	}

	/**
	 * @return Remote update info available from the update service
	 */
	public UpdateInfo getRemoteUpgrade() {
		return remoteUpgrade;
	}
	
	/**
	 * @return Collection of remote bundles, excluding those contained in a remote fixpack or the remote upgrade.
	 */
	public Collection<BundleDesc> getRemoteRootInstallationBundles() {
		// Builds a new mutable list on each call.
		List<BundleDesc> bundles = new ArrayList<>();
		for (BundleDesc b : remoteBundles) {
			if (isInRemoteUpdates(b)) {
				continue;
			}
			bundles.add(b);
		}
		return bundles;
	}
	
	private boolean isInRemoteUpdates(BundleDesc bundleInfo) {
		// Bundles are matched by symbolic name and version. remoteFixpacks must not be null, while
		// a null remoteUpgrade just means no upgrade is available.
		for (UpdateInfo upi : remoteFixpacks) {
			if (upi.hasBundle(bundleInfo.getSymbolicName(), bundleInfo.getVersion())) {
				return true;
			}
		}
		if (remoteUpgrade == null) {
			return false;
		}
		return remoteUpgrade.hasBundle(bundleInfo.getSymbolicName(), bundleInfo.getVersion());
	}
}
