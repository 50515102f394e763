package com.dynatrace.diagnostics.cmd.migration.entries;

import com.dynatrace.diagnostics.cmd.migration.contentsinks.InstallTarget;
import com.dynatrace.diagnostics.cmd.migration.ds.MigrationDataSource;
import com.dynatrace.diagnostics.cmd.migration.ini.AutoIniMigrator;
import com.dynatrace.diagnostics.cmd.migration.user.UserInstructions;

/**
 * Supplies the migrators a rule works with. AutoIniRule can take a factory other than the default
 * through its constructor.
 */
public interface MigratorFactory {

	/**
	 * Creates an instance of an EntryMigrator that adds entries (no replacements).
	 * 
	 * @param source
	 * @param target
	 * @param instructions
	 * @return EntryMigrator instance
	 */
	EntryMigrator createAdd(MigrationDataSource source, InstallTarget target, UserInstructions instructions);

	/**
	 * Creates an EntryMigrator instance that replaces existing entries.
	 * 
	 * @param source
	 * @param target
	 * @param instructions
	 * @return EntryMigrator instance
	 */
	EntryMigrator createReplace(MigrationDataSource source, InstallTarget target, UserInstructions instructions);

	/**
	 * Creates an EntryMigrator instance that only copies the files and asks the user to merge manually
	 * 
	 * @param source
	 * @param target
	 * @param instructions
	 * @return EntryMigrator instance
	 */
	EntryMigrator createManual(MigrationDataSource source, InstallTarget target, UserInstructions instructions);

	/**
	 * Creates an AutoIniMigrator that tries to automatically migrate ini-file entries to the new ini-file.
	 * 
	 * @return AutoIniMigrator instance
	 */
	AutoIniMigrator createAutoIni();
}
