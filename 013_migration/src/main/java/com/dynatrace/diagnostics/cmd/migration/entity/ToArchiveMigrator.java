package com.dynatrace.diagnostics.cmd.migration.entity;

import com.dynatrace.diagnostics.cmd.migration.CommandExecutionException;
import com.dynatrace.diagnostics.cmd.migration.UI;
import com.dynatrace.diagnostics.cmd.migration.UIImpl;
import com.dynatrace.diagnostics.cmd.migration.args.Arguments;
import com.dynatrace.diagnostics.cmd.migration.args.Parameter;
import com.dynatrace.diagnostics.cmd.migration.contentsinks.MigrationArchiveSink;
import com.dynatrace.diagnostics.cmd.migration.ds.MigrationDataSource;
import com.dynatrace.diagnostics.cmd.migration.ds.MigrationEntry;
import com.dynatrace.diagnostics.cmd.migration.io.IOUtil;
import com.dynatrace.diagnostics.cmd.migration.log.LogCentral;
import com.dynatrace.diagnostics.cmd.migration.util.DTVersion;
import com.dynatrace.diagnostics.cmd.migration.util.DTVersionHelper;
import com.dynatrace.diagnostics.cmd.migration.util.StopWatch;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Migrates data to an archive, e.g. from file system to archive.
 */
public class ToArchiveMigrator extends AbstractMigrator {

	private final static Logger log = Logger.getLogger(ToArchiveMigrator.class.getSimpleName());

	/**
	 * Compared with equals against the whole version string, so only an exact "1.6" turns on the
	 * size check in verifyFileSizes.
	 */
	private static final String ZIP_PROBLEM_JVMVERSION = "1.6";

	private final String jvmVersion;

	/**
	 * @param jvmVersion Must explicitly pass JVM version in order to enable test for zip format issue to be executed.
	 * The migration tool cannot handle zip archives >= 4GB when run on Java 1.6.
	 */
	public ToArchiveMigrator(final Arguments args, final MigrationDataSource source, final UI ui, final String jvmVersion) {
		super(args, source, ui);
		// Rejected here because verifyFileSizes calls equals on it without a null check.
		if(jvmVersion == null) {
			throw new IllegalArgumentException("jvmVersion cannot be null!");
		}
		this.jvmVersion = jvmVersion;
	}

	public void run() throws Exception {

		File targetFile = null;
		// A target directory takes precedence over an explicit archive file when both are given.
		if(this.getArgs().targetArchiveDir != null) {
			if(!this.getArgs().targetArchiveDir.exists()) {
				if(!this.getArgs().targetArchiveDir.mkdirs()) {
					throw new IOException("Failed to create target archive directory: "+this.getArgs().targetArchiveDir);
				}
			}
			targetFile = new File(
					this.getArgs().targetArchiveDir, IOUtil.getLocalHost()+"_"+IOUtil.getFilenameTimeStamp()+".dtma");

			// Fallback names drop the timestamp: host_1.dtma, host_2.dtma and so on, until a name
			// is free.
			int i = 1;
			while (targetFile.exists()) {
				targetFile = new File(this.getArgs().targetArchiveDir, IOUtil.getLocalHost()+"_"+i+".dtma");
				i++;
			}
		}
		else if(this.getArgs().targetArchive != null) {
			targetFile = this.getArgs().targetArchive;
		}
		else {
			throw new CommandExecutionException("No target was specified!");
		}

		final DTVersion fullInstallerVersion = DTVersionHelper.getInstallVersion(this.getArgs().sourceDTHome);
		// Entries go under "<host>/<version>", or "<host>/unknownVersion" when the source has no
		// detectable installer version.
		String zipDirPrefix = IOUtil.getLocalHost()+"/";
		if(fullInstallerVersion == null) { // not a full installation
			zipDirPrefix += "unknownVersion";
		}
		else {
			zipDirPrefix += fullInstallerVersion;
		}

		StopWatch sw = new StopWatch();
		sw.start();

		MigrationArchiveSink migrationArchive = new MigrationArchiveSink(targetFile, zipDirPrefix, this.getArgs().compression);

		try {

			this.getUi().printlnInfo("Creating archive: "+migrationArchive.getFile());

			// generate ZIP from sources, write to file
			boolean written = false;
			try {
				writeMigrationArchive(migrationArchive, this.getSource());
				written = true;
			}
			finally {
				// A failure in close is printed. It is passed to the outer catch and its delete
				// when writing itself succeeded, so an error from writing is not hidden.
				try {
					migrationArchive.close();
				}
				catch(Exception e) {
					// close before the archive may be deleted below
					this.getUi().printlnErrorMessage(e.getMessage());
					if(written) {
						throw e;
					}
				}
			}
		}
		catch(Exception e) {

			// A partly written archive is removed so no incomplete file is left behind. The
			// original error is kept as the cause.
			final File archiveFile = migrationArchive.getFile();
			if(archiveFile != null && !archiveFile.delete()) {
				this.getUi().printlnErrorMessage("Failed to delete corrupt migration archive: "+archiveFile);
			}

			throw new CommandExecutionException("Failed to write to migration archive", e);
		}

		// Decimal megabytes, truncated: 2,500,000 bytes prints "~2 MB", and anything under
		// 1,000,000 bytes prints "~0 MB".
		final long fileSize = migrationArchive.getFile().length() / 1000000;

		this.getUi().printlnSuccessMessage("MIGRATION ARCHIVE CREATED SUCCESSFULLY: "+migrationArchive.getFile().getCanonicalPath()+" (~"+fileSize+" MB)");
		this.getUi().printlnInfo("Created migration archive in: "+sw.timeSeconds()+"s");
	}

    private void writeMigrationArchive(MigrationArchiveSink migrationArchive,
                    MigrationDataSource migDataSource) throws Exception {

            if (migrationArchive == null)
                    throw new IllegalArgumentException("Migration archive cannot be null!");

            Map<String, MigrationEntry> migrationEntries = migDataSource.getMigrationEntries();

            // Checked before anything is added, so an oversized entry stops the run before any
            // content is written.
            verifyFileSizes(migrationEntries);

            migrationArchive.addFilesToArchive(migDataSource);

            // copy this (the migration tool's) log file
            final File logCopy = LogCentral.get().getLogfileCopy();
            // A missing log copy is reported but does not fail the archive.
            if (logCopy == null) {
                    getUi().printlnInfo(
                                    "Could not create a logfile copy, will be omitted from migration archive");
            } else {
                    log.info("Now adding logfile to migration archive");
                    migrationArchive.addLogFile(logCopy);
            }

    }

	/**
	 * The migration tool cannot handle zip archives >= 4GB when run on Java 1.6.
	 */
	public void verifyFileSizes(final Map<String, MigrationEntry> migrationEntries) throws CommandExecutionException {

		// Every oversized entry is printed before failing, so one run lists all of them.
		if(jvmVersion.equals(ZIP_PROBLEM_JVMVERSION)) {
			boolean anyFileTooBig = false;
			// log all entries that are too big
			for(final Map.Entry<String, MigrationEntry> entryPair : migrationEntries.entrySet()) {
				final MigrationEntry entry = entryPair.getValue();
				// Length is in bytes. Entries of Integer.MAX_VALUE bytes or more count as too big.
				if(entry.getLength() >= Integer.MAX_VALUE) {
					// use UIImpl as we don't pass the UI instance that is to be used into this class
					UIImpl.get().printlnErrorMessage(entryPair.getKey()+" too big! Size (Bytes): "+entry.getLength());
					anyFileTooBig = true;
				}
			}
			if(anyFileTooBig) {
				final String error = " (JLT-127870) Migration tool does not support >= 4GB files when run with Java 6. Please execute with Java 7 or try using the flag: "+Parameter.NOCLASSCACHE.getName();
				UIImpl.get().printlnErrorMessage(error);
				throw new CommandExecutionException(error);
			}
		}

	}


}
