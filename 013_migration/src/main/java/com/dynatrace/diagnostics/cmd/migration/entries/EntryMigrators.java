/*
 * Turns a migration strategy into an EntryMigrator. For the MANUAL strategy it decides between
 * replacing and manual handling by comparing versions. The source and the target each give their
 * active server version, or their collector version if there is no server version. When both
 * versions are known and share major and minor numbers, a replace is done; otherwise the manual
 * migrator is used.
 */
package com.dynatrace.diagnostics.cmd.migration.entries;

import com.dynatrace.diagnostics.cmd.migration.config.MigrationStrategy;
import com.dynatrace.diagnostics.cmd.migration.contentsinks.InstallTarget;
import com.dynatrace.diagnostics.cmd.migration.ds.MigrationDataSource;
import com.dynatrace.diagnostics.cmd.migration.user.UserInstructions;
import com.dynatrace.diagnostics.cmd.migration.util.DTFileHelper;
import com.dynatrace.diagnostics.cmd.migration.util.DTVersion;
import com.dynatrace.diagnostics.cmd.migration.util.DTVersionHelper;

import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

public class EntryMigrators {

	private static final Logger log = Logger.getLogger(EntryMigrators.class.getSimpleName());
	
	public static EntryMigrator create(MigrationDataSource source, MigrationStrategy strat, InstallTarget target,
			UserInstructions instructions) throws IOException {
		
		// A null strategy makes the switch throw NullPointerException before any case is reached.
		switch (strat) {
		case COLLECT:
		case IGNORE:
			return new NullMigrator();
		case REPLACE:
			return new ReplaceMigrator(source, target, instructions);
		case ADD:
			return new AddMigrator(source, target, instructions);
		case MANUAL:
			// Same major and minor version means files can be replaced directly instead of
			// following the manual rules.
			if (isSourceAndTargetVersionCompatible(source, target)) {
				log.info("Source and target are compatible, doing replace instead of all manual rules!");
				return new ReplaceMigrator(source, target, instructions);
			} else {
				return new ManualMigrator(source, target, instructions);
			}
		default:
			throw new IllegalArgumentException("Invalid strategy: " + strat);
		}
	}

	public static boolean isSourceAndTargetVersionCompatible(MigrationDataSource source, InstallTarget target)
			throws IOException {
		// get source version
		DTVersion sourceVersion = source.getServerActiveVersion();
		// The server version is preferred. The collector version is only a fallback, and if
		// neither is known the versions count as incompatible.
		if (sourceVersion == null) {
			DTVersion sourceCollectorVersion = source.getCollectorActiveVersion();
			if (sourceCollectorVersion == null)
				return false;
			sourceVersion = sourceCollectorVersion;
		}
		
		// get target version
		File targetDir = target.getDirectory();
		DTVersion targetVersion = null;
		
		if (DTFileHelper.isServerHome(targetDir)) {
			// If parsing yields null, the collector check below is still tried.
			targetVersion = DTVersion.parse(DTVersionHelper.getActiveServerVersion(targetDir).getSecond());
		}
		
		if (targetVersion == null) {
			DTVersion targetCollectorVersion = null;
			if (DTFileHelper.isCollectorHome(targetDir))
				targetCollectorVersion = DTVersion.parse(DTVersionHelper.getActiveCollectorVersion(targetDir).getSecond());
			if (targetCollectorVersion == null) {
				log.warning("Could not determine any target version, neither server nor collector!  Will prompt user to perform manual migrations!");
				return false;
			}
			targetVersion = targetCollectorVersion;
		}
		
		// The patch level is ignored. For example, 6.5.2 against 6.5.0 is compatible, but 6.5
		// against 7.0 is not.
		if (sourceVersion.getMajor() != targetVersion.getMajor() || sourceVersion.getMinor() != targetVersion.getMinor()) {
			return false;
		}
		return true;
	}

}
