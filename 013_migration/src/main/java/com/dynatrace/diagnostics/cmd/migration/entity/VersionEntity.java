/*
 * Prints the tool's version as one info line. It is chosen when the version flag is present on the
 * command line.
 */
package com.dynatrace.diagnostics.cmd.migration.entity;

import com.dynatrace.diagnostics.cmd.migration.MigrationTool;
import com.dynatrace.diagnostics.cmd.migration.UIImpl;
import com.dynatrace.diagnostics.cmd.migration.Version;
import com.dynatrace.diagnostics.cmd.migration.args.ArgumentParser;
import com.dynatrace.diagnostics.cmd.migration.args.Parameter;

public class VersionEntity extends AbstractCmdEntity {

	public VersionEntity(MigrationTool cmd) {
		super(cmd);
	}

	@Override
	protected void executeCommand() {
		
		UIImpl.get().printlnInfo(Version.get().getVersion());
		
	}

	/**
	 * Only the presence of the version flag is tested; other arguments do not affect the choice.
	 */
	public static boolean doUnderstandCommand(ArgumentParser arguments) {
		return arguments.isFlagSet(Parameter.VERSION);
	}

}
