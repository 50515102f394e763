/*
 * Chooses which bundles the Client should receive when a fixpack update is applied. The resolution
 * version passed to the constructor is wrapped in a VersionAdapter. That adapter is used to find
 * the fixpack's bundles and, in matchesVersion, to decide which version belongs to this fixpack.
 * If no fixpack bundles are found, selection falls back to the bundles of the installed version.
 * Otherwise the inherited selection runs, and the bundle with symbolic name
 * com.dynatrace.diagnostics.bootstrap.hook is dropped from its result.
 */
package com.dynatrace.diagnostics.core.fixpack;

import com.dynatrace.diagnostics.bootstrap.UpdateType;
import com.dynatrace.diagnostics.discovery.BundleDesc;

import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

import org.osgi.framework.Version;

class ClientFixpackUpdateBundleProvider extends ClientUpdateBundleProvider {
	
	private static final Logger logger = Logger.getLogger(ClientFixpackUpdateBundleProvider.class.getName());
	
	private final VersionAdapter versionAdapter;

	ClientFixpackUpdateBundleProvider(final VersionedUpdateBundleProvider installationUpdateBundleProvider, final Version updateBundleResolutionVersion,
			final Version updateBundlesVersion, final Version clientVersion, final UpdateBundleState updateBundleState) {
		super(installationUpdateBundleProvider, updateBundlesVersion, clientVersion, updateBundleState);
		versionAdapter = VersionAdapter.adaptVersion(updateBundleResolutionVersion);
	}

	@Override
	List<BundleDesc> selectUpdateBundles(final UpdateBundleState state) {
		final Iterable<BundleDesc> fixpackBundles = findUpdateBundles(versionAdapter);
		// Both null and an empty iterable count as not found, and the fallback list is returned
		// without the hook bundle being removed.
		if (fixpackBundles == null || !fixpackBundles.iterator().hasNext()) {
			logger.warning(String.format("Did not find update bundles for fixpack '%s', using bundles of installed version '%s' to determine update bundle set for Client", versionAdapter, installedVersion));
			return selectBundlesOfVersion(state, installedVersion);
		}
		return withoutHookBundle(selectBundles(fixpackBundles, state));
	}
	
	private List<BundleDesc> withoutHookBundle(final List<BundleDesc> updateBundles) {
		removeHookBundle(updateBundles);
		return updateBundles;
	}
	
	private void removeHookBundle(final Collection<BundleDesc> bundles) {
		// Only the first bundle with the hook symbolic name is removed, since findHookBundle stops
		// at its first match.
		bundles.remove(findHookBundle(bundles));
	}
	
	private BundleDesc findHookBundle(final Iterable<BundleDesc> bundles) {
		for (BundleDesc bundle : bundles) {
			if ("com.dynatrace.diagnostics.bootstrap.hook".equals(bundle.getSymbolicName())) {
				return bundle;
			}
		}
		return null;
	}
	
	@Override
	boolean matchesVersion(Version version) {
		// This is exact equality with the adapted fixpack version, with no range matching.
		return version.equals(versionAdapter.toOsgiVersion());
	}
	
	@Override
	UpdateType getUpdateType() {
		return UpdateType.FIXPACK;
	}

	@Override
	String getVersionName() {
		return versionAdapter.toString();
	}

}
