/*
 * Sorts the reported collectors into local, disconnected remote, restart pending and connected
 * remote ones, then raises at most one finding. A pending restart outranks everything else; having
 * no connected collector at all is a warning under an evaluation license and an error otherwise;
 * disconnected remote collectors only warn outside evaluation.
 */
package com.dynatrace.diagnostics.server.shared.actioncenter.item;

import com.dynatrace.diagnostics.bootstrap.FixpackInfo;
import com.dynatrace.diagnostics.core.fixpack.VersionAdapter;
import com.dynatrace.diagnostics.global.CollectorInfoInterface;
import com.dynatrace.diagnostics.server.shared.LicenseResult;
import com.dynatrace.diagnostics.util.modern.Version;

import java.util.List;

public class CollectorStatusCheckItem extends AbstractCheckItem {

	@Override
	public CheckType getType() {
		return CheckType.COLLECTOR_STATUS;
	}

	@Override
	public void setResponse(DisplayItemData displayItemData) {
		int numDisconnectedCollectors = 0;
		int numRemoteConnectedCollectors = 0;
		boolean isLocalConnected = false;
		int numRestartPendingCollectors = 0;
		List<CollectorInfoInterface> collectors = displayItemData.getCollectorInfos();
		if (null != collectors) {
			for (CollectorInfoInterface collectorInfo : collectors) {
				if (collectorInfo.isLocal()) {
					// Each local entry overwrites the flag, so the last local collector in the
					// list decides it.
					isLocalConnected = collectorInfo.isConnected();
				} else if (!collectorInfo.isConnected()) {
					++numDisconnectedCollectors;
				} else if (collectorInfo.isRestartPending(getActiveVersion(displayItemData))) {
					++numRestartPendingCollectors;
				} else {
					numRemoteConnectedCollectors++;
				}
			}
		}

		LicenseResult license = displayItemData.getLicenseResult();
		// if at least one collector is running but not up to date, warn the admin
		if (numRestartPendingCollectors > 0) {
			warnings++;
			// if there is no connected collector at all, warn only in eval mode or error in prod mode
		} else if (numRemoteConnectedCollectors == 0 && !isLocalConnected) {
			if (license.isEvaluation()) {
				warnings++;
			} else {
				errors++;
			}
		} else if (numDisconnectedCollectors > 0 && !license.isEvaluation()) {
			warnings++;
		}
	}

	/**
	 * Uses the version of the first active fixpack, adapted to a Version; without an active one it
	 * falls back to the server version.
	 */
	private Version getActiveVersion(DisplayItemData displayItemData) {
		for (FixpackInfo fixpack : displayItemData.getFixpacks()) {
			if (fixpack.isActive()) {
				return VersionAdapter.adaptVersion(fixpack.getVersion());
			}
		}
		return displayItemData.getServerVersion();
	}
}
