/*
 * Static factories that build the installation change commands, so callers get the interface type
 * and never name the concrete command classes.
 */
package com.dynatrace.diagnostics.core.fixpack;

import com.dynatrace.diagnostics.bootstrap.UpdateType;
import com.dynatrace.diagnostics.global.UpdateFileCopyDescriptor;

/**
 * Creates the {@link InstallationChangeCommand commands} of a {@link FixpackChangeRequest}.
 */
public final class InstallationChangeCommands {

	private InstallationChangeCommands() {
	}

	public static InstallationChangeCommand createDeleteCommand(UpdateType updateType, String updateVersion) {
		// The delete command takes the version before the type, the reverse of this method's
		// parameters.
		return new DeleteUpdateCommand(updateVersion, updateType);
	}

	public static InstallationChangeCommand createActivateFixpackCommand(String fixpackId) {
		return createChangeStateFixpackCommand(fixpackId, true);
	}

	public static InstallationChangeCommand createChangeStateFixpackCommand(String fixpackId, boolean active) {
		return new ChangeFixpackStateCommand(fixpackId, active);
	}

	public static InstallUpdateCommand<UpdateFileCopyDescriptor> createFixpackInstallCommand(String fixpackVersion, Iterable<UpdateFileCopyDescriptor> files) {
		// The update type is fixed to FIXPACK; the file descriptors are handed over as given.
		return new InstallUpdateCommand<UpdateFileCopyDescriptor>(fixpackVersion, UpdateType.FIXPACK, files);
	}
}
