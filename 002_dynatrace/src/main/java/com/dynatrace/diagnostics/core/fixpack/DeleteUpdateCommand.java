/*
 * Removes a locally stored update of the command's type and version through the FixpackCenter. If
 * the update cannot be found, it is treated as already gone: a warning is logged and success is
 * reported. Otherwise the result depends on whether the update's delete call returns true. No
 * restart is requested.
 */
package com.dynatrace.diagnostics.core.fixpack;

import com.dynatrace.diagnostics.bootstrap.FixpackCenter;
import com.dynatrace.diagnostics.bootstrap.LocalUpdateInfo;
import com.dynatrace.diagnostics.bootstrap.UpdateResult;
import com.dynatrace.diagnostics.bootstrap.UpdateType;

import java.util.logging.Logger;

import org.apache.commons.lang3.builder.ToStringBuilder;

class DeleteUpdateCommand extends AbstractInstallationChangeCommand {
	
	private static final Logger logger = Logger.getLogger(DeleteUpdateCommand.class.getName());

	DeleteUpdateCommand(final String updateVersion, final UpdateType updateType) {
		super(updateVersion, ChangeType.DELETE, updateType);
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this).append("updateType", getUpdateType()).append("changeType", getChangeType())
				.append("updateVersion", getUpdateVersion()).build();
	}

	@Override
	public UpdateResult executeCommand(final String sysProfileName, final FixpackCenter fpCtr) {
		final LocalUpdateInfo update = fpCtr.getUpdate(getUpdateType(), VersionAdapter.parseVersion(getUpdateVersion()).toOsgiVersion());
		// Returning success here means running the same delete twice still succeeds the second
		// time.
		if (update == null) {
			logger.warning(String.format(
					"Could not find %s '%s' that should be deleted - deletion not required",
					getUpdateType().toString().toLowerCase(),
					getUpdateVersion()));
			return createSuccessfulUpdateResult(sysProfileName);
		}
		if (update.delete()) {
			return createSuccessfulUpdateResult(sysProfileName);
		}
		// The failure message is filled with the lower-case update type and the version string.
		return GenericUpdateResult.createUpdateFailedResult(sysProfileName, InstallationChangeCommandMessages.DeleteUpdateCommand_FAILED_DELETE_COMMAND_EXECUTION_MESSAGE,
				getUpdateType().toLowerCase(),
				getUpdateVersion()
		);
	}

	@Override
	public boolean isRestartRequired() {
		return false;
	}

}
