/*
 * Base for command-line commands. The static executeCommand picks exactly one subclass from the
 * parsed arguments, builds it and runs its logic at once.
 */
package com.dynatrace.diagnostics.cmd.migration.entity;

import com.dynatrace.diagnostics.cmd.migration.Constants;
import com.dynatrace.diagnostics.cmd.migration.MigrationTool;
import com.dynatrace.diagnostics.cmd.migration.args.ArgumentParsingException;
import com.dynatrace.diagnostics.cmd.migration.args.Parameter;

public abstract class AbstractCmdEntity {

	protected final MigrationTool cmd;

	public AbstractCmdEntity(MigrationTool cmd) {
		if (cmd == null) {
			throw new IllegalArgumentException("cmd cannot be null!");
		}
		this.cmd = cmd;
	}

	public static AbstractCmdEntity executeCommand(MigrationTool cmd) throws Exception {
		AbstractCmdEntity cmdExecutor = null;
		// Checked in a fixed order (migration, undo, release notes, version), and the first
		// matching flag wins, so an earlier flag hides later ones.
		if (MigrationEntity.doUnderstandCommand(cmd.getArgumentParser())) {
			cmdExecutor = new MigrationEntity(cmd);
		} else if (UndoMigrationEntity.doUnderstandCommand(cmd.getArgumentParser())) {
			cmdExecutor = new UndoMigrationEntity(cmd);
		} else if (ReleaseNotesEntity.doUnderstandCommand(cmd.getArgumentParser())) {
			cmdExecutor = new ReleaseNotesEntity(cmd);
		} else if (VersionEntity.doUnderstandCommand(cmd.getArgumentParser())) {
			cmdExecutor = new VersionEntity(cmd);
		} else {
			throw new ArgumentParsingException("Invalid syntax: " + cmd.getStringArguments() + Constants.NEW_LINE
					+ "Please use either option " + Parameter.MIGRATION.getCmdForm() + " or "
					+ Parameter.UNDOMIGRATION.getCmdForm() + ".");
		}
		cmdExecutor.executeCommand();
		return cmdExecutor;
	}

	/**
	 * Logic of the command is implemented here.
	 * 
	 * @throws Exception
	 */
	protected abstract void executeCommand() throws Exception;
}
