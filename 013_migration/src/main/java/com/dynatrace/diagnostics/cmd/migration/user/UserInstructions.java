package com.dynatrace.diagnostics.cmd.migration.user;

import com.dynatrace.diagnostics.cmd.migration.UI;

/**
 * This class maintains all infos necessary to display migration information to
 * the user on his console.
 */
public interface UserInstructions {

	/**
	 * Call this method to add the string representation of a file to the
	 * instructions which needs to be migrated manually by the user
	 * 
	 * @param relPathName
	 *            the string representation (path) of a file to migrate. This
	 *            can be of any format, but must lead to the file by value.
	 *            Example to migrate "server.ini", this parameter could be
	 *            "<DTHOME>/server/conf/server.ini"
	 * @throws IllegalArgumentException
	 *             if relPathName is null or empty
	 */
	void addManualMigration(String relPathName);

	/**
	 * Call this method to add the string representation of a file which has
	 * been migrated by the app but should be reviewed by the user. You need to
	 * provide pathnames of files to review:
	 * <ol>
	 * <li>the already migrated file</li>
	 * <li>the old file copy for reference purpose</li>
	 * </ol>
	 * 
	 * @param migratedRelPathName
	 *            the relative path name of a file which has been migrated by
	 *            the app, but should be reviewed by the user. This can be in
	 *            any formt, but must lead to the file by value. Example for a
	 *            server.ini this param could be
	 *            "<DTHOME>/server/conf/server.ini.migrated"
	 * @param oldCopyForReviewRelPath
	 *            the relative path name of a old file for review which is used
	 *            by the app to migrate the other file. This can be in any
	 *            format, but must lead to the file by value. Example for a
	 *            server.ini this param could be
	 *            "<DTHOME>/server/conf/server.ini.toBeMigrated"
	 * @throws IllegalArgumentException
	 *             if migratedRelPathName or oldCopyForReviewRelPath is null or
	 *             empty OR if migratedRelPathName was already added
	 */
	void addReviewMigration(String migratedRelPathName,
			String oldCopyForReviewRelPath);

	/**
	 * Tells the user instructions that an server "instance default" has been
	 * converted. This flag being set will result in special instruction text
	 * for the user.
	 */
	void serverInstanceDefConverted(String instanceName);

	/**
	 * Tells the user instructions that an collector "instance default" has been
	 * converted. This flag being set will result in special instruction text
	 * for the user.
	 */
	void collectorInstanceDefConverted(String instanceName);

	/**
	 * This method will use the user interface you provide as parameter to act
	 * as an output for the instructions.
	 * 
	 * @param ui
	 *            User interface which is able to print out plain text
	 *            instructions to the user (most likely client console)
	 */
	void apply(UI ui);
}
