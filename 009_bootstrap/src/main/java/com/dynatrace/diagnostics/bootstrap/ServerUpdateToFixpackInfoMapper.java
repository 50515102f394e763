/*
 * Checks fixpacks against the server's FixpackContent. validateFixpack skips fixpacks whose
 * installation already failed; others go through verifyContent. A verification error is rethrown
 * for active fixpacks, while for inactive ones it is logged as a warning and the fixpack is
 * returned unchanged.
 */
package com.dynatrace.diagnostics.bootstrap;

import java.util.logging.Level;

class ServerUpdateToFixpackInfoMapper extends UpdateToFixpackInfoMapper {

	private final LogMultiplexer logger = LogMultiplexer.create(ServerUpdateToFixpackInfoMapper.class.getName());

	private final FixpackContent content;

	ServerUpdateToFixpackInfoMapper(FixpackContent content) {
		this.content = content;
	}

	@Override
	LocalFixpackInfo validateFixpack(LocalFixpackInfo upgradeInfo) throws BootstrappingException {
		if (!upgradeInfo.hasInstallationFailed()) {
			applyBundleTargets(upgradeInfo);
		}
		return upgradeInfo;
	}

	private void applyBundleTargets(LocalFixpackInfo upgradeInfo) throws BootstrappingException {
		try {
			this.content.verifyContent(upgradeInfo);
		} catch (Exception e) {
			if (upgradeInfo.isActive()) {
				// Precise rethrow keeps this within the declared BootstrappingException plus
				// unchecked exceptions.
				throw e;
			}
			logger.logWithCause(
					Level.WARNING,
					String.format(
							"No bundle targets can be set for the inactive FixPack '%s'",
							upgradeInfo.getId()), //$NON-NLS-1$
					e);
		}
	}
}
