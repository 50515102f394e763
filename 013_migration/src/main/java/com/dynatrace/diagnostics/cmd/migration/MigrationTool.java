package com.dynatrace.diagnostics.cmd.migration;

import com.dynatrace.diagnostics.cmd.migration.args.ArgumentParser;

/**
 * Main class of the command line tool
 *
 */
public interface MigrationTool {

	/**
	 * Get a tool containing the parsed command line arguments.
	 * @return ArgumentParser
	 */
	ArgumentParser getArgumentParser();

	/**
	 * Get the original string arguments.
	 * @return String
	 */
	String getStringArguments();

	/**
	 * This is the actual starting point from command line
	 */
	void execute();

	/**
	 * Runs the command, passing any exception on to the caller.
	 */
	void run() throws Exception;

}
