package com.dynatrace.diagnostics.core.fixpack;

/**
 * Decides whether a change request starts with an upgrade of the Collector, and creates that
 * command.
 */
public interface UpgradeCommandCreator {

	/**
	 * Never upgrades the Collector.
	 */
	UpgradeCommandCreator NO_AUTO_COLLECTOR_UPGRADE = new UpgradeCommandCreator() {
		@Override
		public InstallationChangeCommand createUpgradeCommand(VersionedUpdateBundleProvider remoteFixpacks, UpdateBundleState localState) {
			return null;
		}
	};

	/**
	 * @return the upgrade command, or null when no upgrade is needed
	 */
	InstallationChangeCommand createUpgradeCommand(VersionedUpdateBundleProvider remoteFixpacks, UpdateBundleState localState);
}
