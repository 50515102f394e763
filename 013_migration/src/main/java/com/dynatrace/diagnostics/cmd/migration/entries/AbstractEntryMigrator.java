/*
 * Base for entry migrators. It holds the data source, install target and user instructions, which
 * subclasses read through protected getters, and offers two static helpers for converters and
 * target paths. The constructor rejects null for each of the three, so the getters never return
 * null.
 */
package com.dynatrace.diagnostics.cmd.migration.entries;

import com.dynatrace.diagnostics.cmd.migration.contentsinks.InstallTarget;
import com.dynatrace.diagnostics.cmd.migration.converters.ContentConverter;
import com.dynatrace.diagnostics.cmd.migration.converters.NullContentConverter;
import com.dynatrace.diagnostics.cmd.migration.ds.MigrationDataSource;
import com.dynatrace.diagnostics.cmd.migration.ds.MigrationEntry;
import com.dynatrace.diagnostics.cmd.migration.user.UserInstructions;
import com.dynatrace.diagnostics.cmd.migration.util.DTFileHelper;

public abstract class AbstractEntryMigrator implements EntryMigrator {

	private final InstallTarget target;
	private final UserInstructions instructions;
	private final MigrationDataSource source;

	protected AbstractEntryMigrator(MigrationDataSource source, InstallTarget target, UserInstructions instructions) {
		if (target == null)
			throw new IllegalArgumentException("target must not be null!");
		if (instructions == null)
			throw new IllegalArgumentException("instructions must not be null!");
		if (source == null)
			throw new IllegalArgumentException("source must not be null!");
		this.target = target;
		this.instructions = instructions;
		this.source = source;
	}
	
	protected InstallTarget getTarget() {
		return target;
	}
	
	protected UserInstructions getInstructions() {
		return instructions;
	}
	
	protected MigrationDataSource getSource() {
		return source;
	}
	
	/**
	 * Replaces a null converter with NullContentConverter, so callers such as AddMigrator can call
	 * convert without a null check.
	 */
	protected static ContentConverter getConverter(ContentConverter converter) {
		if (converter == null)
			return NullContentConverter.get();
		return converter;
	}
	
	/**
	 * Returns a path relative to the install directory. With makeDefault the entry's path is
	 * mapped by DTFileHelper.convertInstanceFileToDefault; otherwise it is used unchanged.
	 */
	protected static String getTargetPath(MigrationEntry entry, boolean makeDefault) {
		String targetPath = entry.getRelativePath();
		if (makeDefault)
			targetPath = DTFileHelper.convertInstanceFileToDefault(entry.getRelativePath());
		return targetPath;
	}
}
