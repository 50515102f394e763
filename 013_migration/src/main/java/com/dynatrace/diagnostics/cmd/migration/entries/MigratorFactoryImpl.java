/*
 * Supplies the migrators behind MigratorFactory. Each create call builds a new instance and hands
 * the given source, target and instructions to AddMigrator, ReplaceMigrator or ManualMigrator,
 * while createAutoIni takes no arguments; AutoIniRule's private constructor uses this class.
 */
package com.dynatrace.diagnostics.cmd.migration.entries;

import com.dynatrace.diagnostics.cmd.migration.contentsinks.InstallTarget;
import com.dynatrace.diagnostics.cmd.migration.ds.MigrationDataSource;
import com.dynatrace.diagnostics.cmd.migration.ini.AutoIniMigrator;
import com.dynatrace.diagnostics.cmd.migration.user.UserInstructions;

public class MigratorFactoryImpl implements MigratorFactory {

	@Override
	public EntryMigrator createAdd(MigrationDataSource source, InstallTarget target, UserInstructions instructions) {
		return new AddMigrator(source, target, instructions);
	}

	@Override
	public EntryMigrator createReplace(MigrationDataSource source, InstallTarget target, UserInstructions instructions) {
		return new ReplaceMigrator(source, target, instructions);
	}

	@Override
	public EntryMigrator createManual(MigrationDataSource source, InstallTarget target, UserInstructions instructions) {
		return new ManualMigrator(source, target, instructions);
	}

	@Override
	public AutoIniMigrator createAutoIni() {
		// AutoIniMigrator keeps no instance fields, only a static key set, so a fresh instance per
		// call carries no state over.
		return new AutoIniMigrator();
	}

}
