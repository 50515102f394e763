package com.dynatrace.diagnostics.cmd.migration.config;

import com.dynatrace.diagnostics.cmd.migration.args.Arguments;
import com.dynatrace.diagnostics.cmd.migration.contentsinks.InstallTarget;
import com.dynatrace.diagnostics.cmd.migration.ds.MigrationDataSource;
import com.dynatrace.diagnostics.cmd.migration.ds.MigrationEntry;
import com.dynatrace.diagnostics.cmd.migration.user.UserInstructions;

import java.io.File;
import java.util.Collection;

/**
 * A rule that adds its own entries while collecting and does its own work while migrating, besides
 * path matching. Callers of collect must accept null as well as an empty result.
 */
public interface ActiveRule {

	/**
	 * Adds entries to the migration data source
	 * 
	 * @param a_dthome
	 * @return migration entries, or null if nothing was found / no operation
	 */
	public Collection<MigrationEntry> collect(File a_dthome);

	/**
	 * Migrates the contents of the migration data source into the target
	 * 
	 * @param a_source
	 * @param a_target
	 * @param a_userConsultation
	 * @param a_arguments
	 *            TODO pass options in a separate class and not arguments (as
	 *            now).
	 * @throws Exception
	 */
	public void migrate(MigrationDataSource a_source, InstallTarget a_target,
			UserInstructions a_userConsultation, Arguments a_arguments)
			throws Exception;
}
