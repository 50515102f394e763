/*
 * Supplies upgrade bundles for a Client. A null Client version, or one below the 5.6.0 release,
 * gets an empty list. Otherwise the bundles for the Server version are returned, and that
 * version's string serves as the descriptor.
 */
package com.dynatrace.diagnostics.core.fixpack;

import com.dynatrace.diagnostics.bootstrap.UpdateType;
import com.dynatrace.diagnostics.discovery.BundleDesc;

import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import org.osgi.framework.Version;

class UpgradeBundleProvider extends ClientUpdateBundleProvider {

	private final static Logger logger = Logger.getLogger(UpgradeBundleProvider.class.getName());

	UpgradeBundleProvider(VersionedUpdateBundleProvider versionedProvider, Version clientVersion, Version serverVersion, UpdateBundleState state) {
		super(versionedProvider, clientVersion, serverVersion, state);
	}

	@Override
	List<BundleDesc> getBundleDescs(UpdateBundleState state) {
		if (isClientVersionUnsupported()) {
			return Collections.emptyList();
		}
		// The bundles are looked up by the Server version, not by the Client's own version.
		return getBundleDescs(state, serverVersion);
	}

	boolean isClientVersionUnsupported() {
		boolean isUnsupported = clientVersion == null || clientVersion.isVersionLess(com.dynatrace.diagnostics.util.modern.Version.version_5_6_0_release);
		// The warning is logged on every call that finds the Client unsupported, not just once.
		if (isUnsupported) {
			logger.warning(String.format(
					"This Server is not compatible to the Client, because the Client has version '%s' - no updates are provided to the Client",
					clientVersion));
		}
		return isUnsupported;
	}

	@Override
	UpdateType getUpdateType() {
		return UpdateType.UPGRADE;
	}

	@Override
	String getDescriptor() {
		return serverVersion.toString();
	}

}
