package com.dynatrace.diagnostics.core.fixpack;

import com.dynatrace.diagnostics.bootstrap.FixpackCenter;
import com.dynatrace.diagnostics.bootstrap.UpdateResult;
import com.dynatrace.diagnostics.bootstrap.UpdateType;

/**
 * A command for changing the installation.
 * 
 */
public interface InstallationChangeCommand extends Comparable<InstallationChangeCommand> {

	/**
	 * Executes this command
	 * @return the result of the execution
	 */
	public UpdateResult executeCommand(String executorId, FixpackCenter fixpackcenter);

	/**
	 * The kind of change this command makes, as opposed to getUpdateType, which names what is
	 * being updated.
	 */
	public ChangeType getChangeType();

	/**
	 * The type of update
	 */
	public UpdateType getUpdateType();

	/**
	 * The described version of the update
	 * @return either the id of a fixpack or the version of an update (core, diagnostics or full)
	 */
	public String getUpdateVersion();
	
	/**
	 * Whether the change requires a restart; available without knowing if the command was executed already.
	 */
	public boolean isRestartRequired();
	
	/**
	 * Kinds of installation change a command can represent.
	 */
	public enum ChangeType {

		INSTALL,
		DELETE,
		/**
		 * Agentrollout configuration has changed
		 */
		CHANGE_AGENTROLLOUT_CFG,
		/**
		 * Active state of some fixpack has changed
		 */
		CHANGE_STATE;
	}
	
}
