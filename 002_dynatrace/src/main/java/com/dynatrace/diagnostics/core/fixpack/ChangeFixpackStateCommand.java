package com.dynatrace.diagnostics.core.fixpack;

import com.dynatrace.diagnostics.bootstrap.FixpackCenter;
import com.dynatrace.diagnostics.bootstrap.UpdateResult;
import com.dynatrace.diagnostics.bootstrap.UpdateType;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Activates or deactivates the local fixpack of this command's version. A fixpack that is already
 * in the wanted state counts as success.
 */
class ChangeFixpackStateCommand extends AbstractInstallationChangeCommand {

	private final boolean active;

	ChangeFixpackStateCommand(final String fixpackId, final boolean active) {
		super(fixpackId, ChangeType.CHANGE_STATE, UpdateType.FIXPACK);
		this.active = active;
	}

	boolean isActive() {
		return active;
	}

	@Override
	public UpdateResult executeCommand(final String executorId, final FixpackCenter fpCtr) {
		fpCtr.changeFixpackState(getUpdateVersion(), active, executorId);
		return createSuccessfulUpdateResult(executorId);
	}

	/**
	 * Fixpack bundles are chosen at start-up, so a changed state takes effect after a restart.
	 */
	@Override
	public boolean isRestartRequired() {
		return true;
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this).append("updateType", getUpdateType()).append("changeType", getChangeType())
				.append("updateVersion", getUpdateVersion()).append("active", active).build();
	}
}
