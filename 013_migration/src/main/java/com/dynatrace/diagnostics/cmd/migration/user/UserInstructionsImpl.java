package com.dynatrace.diagnostics.cmd.migration.user;

import com.dynatrace.diagnostics.cmd.migration.DocLinks;
import com.dynatrace.diagnostics.cmd.migration.UI;
import com.dynatrace.diagnostics.cmd.migration.contentsinks.InstallTarget;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/** User instructions implementation instance */
public class UserInstructionsImpl implements UserInstructions {

	private static final String MANUAL_MIG_PATTERN = "  %s -> edit and integrate custom settings from old %s";
	private static final String REVIEW_MIG_PATTERN = "  %s -> was auto-migrated. If custom settings are missing integrate them from %s";

	/**
	 * A HashSet lists manual files in no fixed order. Adding the same path twice keeps one entry
	 * silently, unlike review files, which reject duplicates.
	 */
	private final Set<String> manualFiles = new HashSet<String>();
	/**
	 * Keyed by the migrated path and holding the old copy's path. TreeMap prints the entries
	 * sorted by migrated path.
	 */
	private final Map<String, String> reviewFiles = new TreeMap<String, String>();
	/**
	 * One flag covers both server and collector conversions, so either call prints the same notice
	 * once.
	 */
	private boolean instanceConvertedToDef = false;
	private InstallTarget sink;

	/** Constructor */
	public UserInstructionsImpl(InstallTarget sink) {
		if (sink == null)
			throw new IllegalArgumentException("sink cannot be null!");
		this.sink = sink;
	}

	/**
	 * Just keeps track of the given file path for a manual migration. Just
	 * before the migration is done the information will be presented to the
	 * user.
	 * 
	 * @see #apply(UI)
	 */
	@Override
	public void addManualMigration(String relPathName) {
		if (relPathName == null || relPathName.isEmpty())
			throw new IllegalArgumentException(
					"relPathName cannot be null or empty!");

		manualFiles.add(relPathName);
	}

	/**
	 * Just keeps track of the given file paths for a review migration. Just
	 * before the migration is done the information will be presented to the
	 * user.
	 * 
	 * @see #apply(UI)
	 */
	@Override
	public void addReviewMigration(String migratedRelPathName,
			String oldCopyForReviewRelPath) {
		if (migratedRelPathName == null || migratedRelPathName.isEmpty())
			throw new IllegalArgumentException(
					"migratedRelPathName cannot be null or empty!");
		if (oldCopyForReviewRelPath == null || oldCopyForReviewRelPath.isEmpty())
			throw new IllegalArgumentException(
					"oldCopyForReviewRelPath cannot be null or empty!");

		// A second add for the same migrated path would otherwise replace its old-copy path
		// without notice.
		if (reviewFiles.containsKey(migratedRelPathName)) {
			throw new IllegalArgumentException(
					"Must not be added for review twice: " + "migratedRelPathName: " + migratedRelPathName);
		}

		reviewFiles.put(migratedRelPathName, oldCopyForReviewRelPath);
	}

	/**
	 * Prints the collected instructions to the given user interface.
	 */
	@Override
	public void apply(UI ui) {
		// The header and the closing warning are printed only when at least one file was recorded.
		// The instance notice below is independent of them.
		if (!manualFiles.isEmpty() || !reviewFiles.isEmpty()) {

			ui.printlnInfo("");
			ui.printlnInfo("Review the following files in " + this.sink.getDirectory().getAbsolutePath() + " :");
			ui.printlnInfo("");

			if (!reviewFiles.isEmpty()) {
				ui.printlnInfo(" Auto-migrated: ");

				String instruction;
				for (Map.Entry<String, String> entry : reviewFiles.entrySet()) {
					instruction = String.format(REVIEW_MIG_PATTERN,
							entry.getKey(), entry.getValue());
					ui.printlnInfo(instruction);
				}
				ui.printlnInfo("");
			}

			if (!manualFiles.isEmpty()) {

				ui.printlnInfo(" Manual migrations: ");

				String instruction;
				for (String targetPath : manualFiles) {
					// The old copy's name is derived, not stored: "server/conf/server.ini" is
					// shown with "server/conf/server.ini.toBeMigrated".
					instruction = String.format(MANUAL_MIG_PATTERN, targetPath,
							targetPath + ".toBeMigrated");
					ui.printlnInfo(instruction);
				}
				ui.printlnInfo("");
			}
			ui.printlnInfo("Do NOT re-use the old files, this may cause components not to start!");
		}

		if (this.instanceConvertedToDef) {
			ui.printlnInfo("");
			ui.printlnInfo("A custom instance of a Dynatrace server / collector has been migrated to a default instance");
			ui.printlnInfo("Please use the instance server migration guide found here:");
			ui.printlnInfo(DocLinks.getInstanceMigrationLink());
		}
	}

	/**
	 * Tells the user instructions that an server "instance default" has been
	 * converted. This flag being set will result in special instruction text
	 * for the user
	 */
	@Override
	public void serverInstanceDefConverted(String instanceName) {
		if (instanceName == null || instanceName.isEmpty())
			throw new IllegalArgumentException(
					"instanceName cannot be null or empty!");
		// instanceName is only checked for null or empty. It is not kept.
		this.instanceConvertedToDef = true;
	}

	/**
	 * Tells the user instructions that an collector "instance default" has been
	 * converted. This flag being set will result in special instruction text
	 * for the user.
	 */
	@Override
	public void collectorInstanceDefConverted(String instanceName) {
		if (instanceName == null || instanceName.isEmpty())
			throw new IllegalArgumentException(
					"instanceName cannot be null or empty!");
		this.instanceConvertedToDef = true;
	}
}
