/*
 * Common base for migrators. It checks that arguments, data source and UI are all non-null and
 * hands them to subclasses.
 */
package com.dynatrace.diagnostics.cmd.migration.entity;

import com.dynatrace.diagnostics.cmd.migration.UI;
import com.dynatrace.diagnostics.cmd.migration.args.Arguments;
import com.dynatrace.diagnostics.cmd.migration.ds.MigrationDataSource;

public abstract class AbstractMigrator implements Migrator {

	private final MigrationDataSource source;

	private final Arguments args;

	private final UI ui;

	public AbstractMigrator(Arguments args, MigrationDataSource source, UI ui) {
		if (source == null) {
			throw new IllegalArgumentException("Source cannot be null!");
		}

		if (args == null) {
			throw new IllegalArgumentException("args cannot be null!");
		}

		if (ui == null) {
			throw new IllegalArgumentException("ui cannot be null!");
		}

		this.ui = ui;
		this.args = args;
		this.source = source;
	}

	public UI getUi() {
		return ui;
	}

	protected MigrationDataSource getSource() {
		return source;
	}

	protected Arguments getArgs() {
		return args;
	}

}
