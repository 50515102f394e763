/*
 * Merges selected JVM settings from a source ini-file into an existing target ini-file. migrate
 * parses both files with IniParser and returns false if either parse fails; otherwise it backs up
 * the file at the source's relative path, copies debug flags, listed or X-prefixed key=value
 * entries, X flags, memory and sizing into the parsed target, and rewrites the target file from
 * it. A false return leaves the target file unchanged so the caller can fall back to manual
 * migration.
 */
package com.dynatrace.diagnostics.cmd.migration.ini;

import com.dynatrace.diagnostics.cmd.migration.backup.BackupContext;
import com.dynatrace.diagnostics.cmd.migration.contentsinks.InstallTarget;
import com.dynatrace.diagnostics.cmd.migration.ds.MigrationEntry;
import com.dynatrace.diagnostics.cmd.migration.ini.entries.FlagEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AutoIniMigrator {

	private static final Logger log = Logger.getLogger(AutoIniMigrator.class.getSimpleName());

	// "key=value" entries that are carried over from the source ini-file
	private static final Set<String> keyEqualsEntriesToMigrate = new HashSet<String>();
	static {
		// Lookup is exact and case-sensitive, so these keys must match the keys from
		// getKeyEqualsValueEntries character for character, including the leading D.
		keyEqualsEntriesToMigrate.add("Dhttp.proxyHost");
		keyEqualsEntriesToMigrate.add("Dhttp.proxyPort");
		keyEqualsEntriesToMigrate.add("Dhttp.nonProxyHosts");
		keyEqualsEntriesToMigrate.add("Dhttp.proxyUser");
		keyEqualsEntriesToMigrate.add("Dhttp.proxyPassword");
		keyEqualsEntriesToMigrate.add("Dhttps.proxyHost");
		keyEqualsEntriesToMigrate.add("Dhttps.proxyPort");
		keyEqualsEntriesToMigrate.add("Dhttps.nonProxyHosts");
		keyEqualsEntriesToMigrate.add("Dhttps.proxyUser");
		keyEqualsEntriesToMigrate.add("Dhttps.proxyPassword");
	}

	/**
	 * Throws IllegalArgumentException for a null entry, a null target file or a target that is not
	 * an existing writable file; I/O and backup exceptions propagate to the caller.
	 */
	public boolean migrate(MigrationEntry migrationEntry, File targetIniFile, InstallTarget target) throws Exception {
		if (migrationEntry == null) {
			throw new IllegalArgumentException("migrationEntry cannot be null!");
		}
		InputStream is = null;
		try {
			if (targetIniFile == null) {
				throw new IllegalArgumentException("Target ini-file cannot be null!");
			}
			if (!targetIniFile.exists() || !targetIniFile.isFile() || !targetIniFile.canWrite()) {
				throw new IllegalArgumentException("Cannot migrate to target ini-file: " + targetIniFile + " Exists: "
						+ targetIniFile.exists() + " IsFile: " + targetIniFile.isFile() + " CanWrite: "
						+ targetIniFile.canWrite());
			}

			// Parse the source ini-file which needs migration
			IniParser sourceParser = new IniParser();
			IniFile sourceIni = null;
			String sourceRelPath = migrationEntry.getRelativePath();
			is = migrationEntry.getInputStream();
			try {
				sourceIni = sourceParser.parse(is, sourceRelPath);
				// Returning here happens before any backup or write, so nothing has been changed
				// yet.
				if (sourceIni.hasParsingError()) {
					log.warning("Failed to parse (unambiguously) source ini-file, fall back to manual migration for: "
							+ sourceRelPath);
					return false;
				}
			} catch (Exception e) {
				log.log(Level.WARNING, "Failed to parse source ini-file: " + sourceRelPath, e);
				return false;
			}

			// parsing successful, backup the file at the source path
			target.getBackup().backupCopyIfExists(sourceRelPath, BackupContext.DEFAULT);

			// Parse the target ini-file
			IniParser targetParser = new IniParser();
			IniFile targetIni = null;
			FileInputStream targetFis = new FileInputStream(targetIniFile);
			try {
				targetIni = targetParser.parse(targetFis, targetIniFile.toString());
				// At this point the backup copy has been requested, but the target file itself is
				// still unchanged.
				if (targetIni.hasParsingError()) {
					log.warning("Failed to parse (unambiguously) target ini-file, fall back to manual migration for: "
							+ targetIniFile);
					return false;
				}
			} catch (Exception e) {
				log.log(Level.WARNING, "Failed to parse target ini-file: " + targetIniFile, e);
				return false;
			} finally {
				// Closed here so the target file can be reopened for writing below.
				targetFis.close();
			}

			// Overwritten with migrated target ini-content
			FileOutputStream fos = new FileOutputStream(targetIniFile);
			// Opening fos truncated the target file, so from here its content exists only in
			// targetIni and is written back whole at the end.
			try {

				// Add all debug flags (-Dxxx=yyy) to the target ini-file
				for (Map.Entry<String, String> entry : sourceIni.getDebugFlagLines().entrySet()) {
					// Debug flags are added without checking whether the target already holds the
					// same value.
					targetIni.addVmargsKeyValueEntry(entry.getKey(), entry.getValue());
				}

				// Add selected "key=value" entries (known keys and those starting with "X") to the target ini-file
				for (Map.Entry<String, String> entry : sourceIni.getKeyEqualsValueEntries().entrySet()) {
					String sourceKey = entry.getKey();
					String sourceValue = entry.getValue();
					// For example Dhttp.proxyPort and any key starting with X qualify, while an
					// unlisted key such as Dfoo is dropped.
					if (keyEqualsEntriesToMigrate.contains(sourceKey) || sourceKey.startsWith("X")) {
						String targetValue = targetIni.getKeyEqualsValueEntries().get(sourceKey);
						// If both sides hold the same value, say 8080, the entry is skipped; a
						// different or absent target value leads to an add.
						if (targetValue == null || !targetValue.equals(sourceValue)) { // avoid duplicates
							targetIni.addVmargsKeyValueEntry(sourceKey, sourceValue);
						}
					}
				}

				// Add "X" flags to the target ini-file
				for (FlagEntry entry : sourceIni.getFlags()) {
					// Flags that do not start with X are not migrated.
					if (entry.getFlag().startsWith("X")) {
						targetIni.addVmargsFlagEntry(entry.getFlag());
					}
				}

				// Migrate memory setting from source to target ini-file
				String memory = sourceIni.getMemory();
				// A null memory or sizing value means the source has none, so the target keeps its
				// own setting.
				if (memory != null) {
					targetIni.setMemory(memory);
				}

				// Migrate sizing setting from source to target ini-file
				String sizing = sourceIni.getSizing();
				if (sizing != null) {
					targetIni.setSizing(sizing);
				}

				// The full serialized target replaces the file content, encoded as UTF-8.
				fos.write(targetIni.getIniFormat().getBytes("UTF-8"));
			} finally {
				fos.close();
			}

			return true;
		} finally {
			// Once opened, the source stream is closed on every exit, including the early false
			// returns.
			if (is != null) {
				is.close();
			}
		}
	}
}
