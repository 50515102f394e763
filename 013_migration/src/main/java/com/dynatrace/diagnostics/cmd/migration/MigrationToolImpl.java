/*
 * Command-line entry point: the constructor configures logging and keeps the trimmed, non-blank
 * arguments, and execute wraps run, which prints the header, logs environment details, applies the
 * arguments to the ArgumentParser and passes this object to AbstractCmdEntity.executeCommand.
 * Through the MigrationTool getters, that call has access to the parser and the argument string.
 * With no usable arguments, run prints the usage text instead of calling any command. run lets
 * every exception propagate, while execute turns each one into console and log output.
 */
package com.dynatrace.diagnostics.cmd.migration;

import com.dynatrace.diagnostics.cmd.migration.args.ArgumentParser;
import com.dynatrace.diagnostics.cmd.migration.args.ArgumentParsingException;
import com.dynatrace.diagnostics.cmd.migration.entity.AbstractCmdEntity;
import com.dynatrace.diagnostics.cmd.migration.log.LogCentral;
import com.dynatrace.diagnostics.cmd.migration.log.LogConfig;
import com.dynatrace.diagnostics.cmd.migration.util.FormatUtil;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Main class of the command line tool
 */
public class MigrationToolImpl implements MigrationTool, Constants {
	private static final Logger log = Logger.getLogger(MigrationToolImpl.class.getSimpleName());
	
	/**
	 * command line arguments
	 */
	private final ArrayList<String> arguments = new ArrayList<String>();
	/**
	 * arguments as tool
	 */
	private ArgumentParser argumentParser;
	
	public MigrationToolImpl(final String[] args) {
		if (args == null) {
			throw new IllegalArgumentException("Command line arguments cannot be null!");
		}
		// Logging is configured before anything is logged, so the argument line below goes to the
		// configured handlers; if setup fails, the reason can only be printed through the UI
		// before the constructor aborts.
		try {
			LogCentral.get().config(new LogConfig());
		} catch (final Exception e) {
			UIImpl.get().printlnInfo("Failed to setup logging, aborting: " + e);
			throw new CommandExecutionException("Failed to setup logging, aborting.", e);
		}
		
		// Logs the raw arguments quoted and space-separated, before trimming, so stray whitespace
		// or empty arguments stay visible in the log.
		log.info("Arguments: \"" + FormatUtil.join("\" \"", Arrays.asList(args)) + "\"");
		
		this.argumentParser = new ArgumentParser();
		// Whitespace-only arguments are dropped and the rest are trimmed, so {" -silent ", ""}
		// becomes ["-silent"], and the size check in run counts only the kept entries.
		for (final String arg: args) {
			if (!arg.trim().equals("")) {
				arguments.add(arg.trim());
			}
		}
	}
	
	/**
	 * Get a tool containing the parsed command line arguments.
	 * @return ArgumentParser
	 */
	@Override
	public ArgumentParser getArgumentParser() {
		return this.argumentParser;
	}
	
	/**
	 * Get the original string arguments.
	 * @return String
	 */
	@Override
	public String getStringArguments() {
		final StringBuilder sb = new StringBuilder();
		for (final String arg: arguments) {
			sb.append(arg);
			sb.append(" ");
		}
		// Trims the one trailing space; an empty argument list yields "".
		return sb.toString().trim();
	}
	
	/**
	 * This is the actual starting point from command line
	 */
	public static void main(final String[] args) {
		new MigrationToolImpl(args).execute();
	}

	/**
	 * Runs the tool and reports any failure to the user.
	 */
	@Override
	public void execute() {
		// The ArgumentParsingException clause must stay ahead of the generic Exception clause, or
		// it would never be reached; parse errors print only their message, without the logfile
		// hint.
		try {
			this.run();
		} catch (final ArgumentParsingException e) {
			log.log(Level.SEVERE, "", e);
			UIImpl.get().printlnErrorMessage(NEW_LINE + e.getMessage());
		} catch (final FileSystemChangeException e) {
			// FileSystemChangeException is an IOException, so this clause catches only that
			// subtype and prints a permissions checklist ahead of the message.
			UIImpl.get().printlnErrorMessage(NEW_LINE + " " + Text.getFSChangeInfo() + NEW_LINE);
			log.log(Level.SEVERE, "", e);
			UIImpl.get().printlnErrorMessage(e.getMessage());
			UIImpl.get().printlnInfo("See also the logfile: " + LogCentral.get().getLogPath());
		} catch (final Exception e) {
			log.log(Level.SEVERE, "", e);
			UIImpl.get().printlnErrorMessage(e.getMessage());
			UIImpl.get().printlnInfo("See also the logfile: " + LogCentral.get().getLogPath());
		}
	}
	
	/**
	 * Runs the command, passing any exception on to the caller.
	 */
	@Override
	public void run() throws Exception {
		UIImpl.get().printlnInfo(Text.getHeader());
		log.info("Working directory: " + System.getProperty("user.dir"));
		log.info("Platform: " + Constants.PLATFORM_INFO);
		log.info("User name: " + System.getProperty("user.name"));
		log.info("Default charset: " + Charset.defaultCharset().displayName());

		// The parser is applied before the empty check, so it also runs on an empty list.
		this.argumentParser.apply(this.arguments);
		
		// no args, print basic help
		if (this.arguments.size() < 1) {
			UIImpl.get().printlnInfo(NEW_LINE + Text.getUsage());
			return;
		}
		
		// Hands the whole tool to the command dispatch, giving it access to the parser and the
		// arguments.
		AbstractCmdEntity.executeCommand(this);
			
	}
}
