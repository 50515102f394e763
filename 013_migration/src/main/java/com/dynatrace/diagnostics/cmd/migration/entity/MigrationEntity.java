/*
 * Runs the migration command in a fixed order. It parses the arguments, loads a custom or default
 * migration config and copies the command-line overrides onto it. It then asks for confirmation
 * unless silent mode is set. Finally it builds the source from an archive or an install directory,
 * and MigratorFactory chooses how to write it out. The args field is set by
 * readAndValidateArguments and read by every later step, including collectMigrationData.
 */
package com.dynatrace.diagnostics.cmd.migration.entity;

import com.dynatrace.diagnostics.cmd.migration.CommandExecutionException;
import com.dynatrace.diagnostics.cmd.migration.Constants;
import com.dynatrace.diagnostics.cmd.migration.MigrationTool;
import com.dynatrace.diagnostics.cmd.migration.UI;
import com.dynatrace.diagnostics.cmd.migration.UIImpl;
import com.dynatrace.diagnostics.cmd.migration.args.ArgumentParser;
import com.dynatrace.diagnostics.cmd.migration.args.ArgumentParsingException;
import com.dynatrace.diagnostics.cmd.migration.args.Arguments;
import com.dynatrace.diagnostics.cmd.migration.args.Parameter;
import com.dynatrace.diagnostics.cmd.migration.config.MigrationConfig;
import com.dynatrace.diagnostics.cmd.migration.config.MigrationConfigSerializer;
import com.dynatrace.diagnostics.cmd.migration.ds.InstallDirectoryDataSource;
import com.dynatrace.diagnostics.cmd.migration.ds.MigrationDataSource;
import com.dynatrace.diagnostics.cmd.migration.ds.MigrationEntry;
import com.dynatrace.diagnostics.cmd.migration.ds.archives.MigrationArchiveDataSource;
import com.dynatrace.diagnostics.cmd.migration.util.PidFileHelper;

import java.io.File;
import java.util.Map;

public class MigrationEntity extends AbstractCmdEntity implements Constants {

	/**
	 * Taken from the UIImpl singleton when the object is created.
	 */
	private final UI ui = UIImpl.get();
	
	private Arguments args;
		
	public MigrationEntity(MigrationTool cmd) {
		super(cmd);
	}

	@Override
	protected void executeCommand() throws Exception {
		readAndValidateArguments();
		
		/* get user options */
		if (args.isCustomConfigured) {
			//load custom migration config
			args.migrationConfig = MigrationConfigSerializer.readMigrationConfig(args.customConfig.getAbsolutePath(), false);
		} else {
			//load default migration config
			args.migrationConfig = MigrationConfigSerializer.readDefaultMigrationConfig();
		}
		
		// The command-line values override the loaded config, so they must be applied after the
		// config is read, whichever config that is.
		args.migrationConfig.setForceClassCacheMigration(args.isClassCache);
		args.migrationConfig.setAgentResModification(args.modifyAgentRes);
		args.migrationConfig.setAgentRes(args.agentres);
		
		args.migrationConfig.setAutoIni(args.autoIni);
		
		if ( ! args.isSilent ) {
			String question = "Start migration from " + args.getSourceName() + " to " + args.getTargetName() + " ?";
			
			// Declining returns quietly without building a source, so nothing is read or written.
			if ( ! ui.askYesNo(NEW_LINE + question ) ) {
				return;
			}
		}
		
		MigrationDataSource migDataSource = null;
		
		// With no source install directory, the source archive is used. Only its info entry is
		// read here, and the entries are loaded lazily on the first getMigrationEntries call.
		if ( args.sourceDTHome == null ) {
			/* read archive */
			ui.printlnInfo("Reading archive " + args.sourceArchive.getAbsolutePath() + NEW_LINE);
			
			migDataSource = MigrationArchiveDataSource.get(args.sourceArchive);
			
		} else {
			/* collect migration entries */
			ui.printlnInfo("Collecting files from source installation directory " + args.sourceDTHome.getCanonicalPath()
					+ NEW_LINE);

			// Logs PID files in the source directory before the files are collected.
			PidFileHelper.logPidFiles(args.sourceDTHome);
			
			migDataSource = collectMigrationData(args.sourceDTHome, args.migrationConfig);
		}
		
		Migrator mig = MigratorFactory.create(args, migDataSource, ui);
		
		mig.run();
	}
	


	/**
	 * Reads and validates all user arguments for the command and initializes
	 * all necessary data objects.
	 * 
	 * @throws Exception
	 */
	private void readAndValidateArguments() throws Exception {
		ArgumentParser parser = cmd.getArgumentParser();
		// This repeats the dispatcher's check, so the command also rejects input when it is
		// constructed and run directly.
		if (!MigrationEntity.doUnderstandCommand(parser)) {
			throw new ArgumentParsingException("Invalid syntax: " + cmd.getStringArguments());
		}
		
		args = new Arguments( parser );
	}
	
	/**
	 * Builds the install-directory source and reads its entries at once, so an empty or unreadable
	 * source stops the command before a migrator is created.
	 */
	private MigrationDataSource collectMigrationData(File sourceDir, MigrationConfig migrationConfigCollection) {
		Map<String, MigrationEntry> migrationEntries = null;

		MigrationDataSource migDataSource = null;
		
		try {
			migDataSource = new InstallDirectoryDataSource(sourceDir, migrationConfigCollection, args.checkReadAccess);
			migrationEntries = migDataSource.getMigrationEntries();
			
		} catch (Exception e) {
			// Every collection failure is printed with its stack trace and then rethrown as a
			// CommandExecutionException that keeps the cause.
			ui.printlnThrowable(e);
			
			String error = "Failed to collect migration data: " + e.getMessage();
			ui.printlnErrorMessage(error);
			
			throw new CommandExecutionException( error, e );
		}

		// An empty source directory counts as a failure rather than a successful migration of
		// nothing.
		if (migrationEntries.isEmpty()) {
			String error = "MIGRATION FILE COLLECTION FAILED: No files found to copy in " + sourceDir.getAbsolutePath();
			ui.printlnErrorMessage(error);
			
			throw new CommandExecutionException( error );
		}

		return migDataSource;
	}

	public static boolean doUnderstandCommand(ArgumentParser arguments) {
		return arguments.isFlagSet(Parameter.MIGRATION);
	}
}
