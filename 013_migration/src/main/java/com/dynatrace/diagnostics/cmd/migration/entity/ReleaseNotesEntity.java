/*
 * Prints the release notes. It tries a classpath resource first, then a local file of the same
 * name. Each failed read is only logged as a warning. The error message is printed only when both
 * sources give nothing.
 */
package com.dynatrace.diagnostics.cmd.migration.entity;

import com.dynatrace.diagnostics.cmd.migration.MigrationTool;
import com.dynatrace.diagnostics.cmd.migration.UIImpl;
import com.dynatrace.diagnostics.cmd.migration.args.ArgumentParser;
import com.dynatrace.diagnostics.cmd.migration.args.Parameter;
import com.dynatrace.diagnostics.cmd.migration.resources.ClassLoadResourceReader;
import com.dynatrace.diagnostics.cmd.migration.resources.LocalFileResourceReader;

import java.util.logging.Logger;

public class ReleaseNotesEntity extends AbstractCmdEntity {

	private static final Logger logger = Logger.getLogger(ReleaseNotesEntity.class.getName());
	
	private static final String RELEASE_NOTES_FILENAME = "releaseNotes.txt";
	
	public ReleaseNotesEntity(MigrationTool cmd) {
		super(cmd);
	}

	@Override
	protected void executeCommand() {
		String releaseNotes = null;

		try {
			releaseNotes = ClassLoadResourceReader.getTextContent(RELEASE_NOTES_FILENAME);
		} catch (Exception e) {
			logger.warning("Cannot to read from resource: " + RELEASE_NOTES_FILENAME);
		}
		
		// The fallback runs on a thrown exception and also when the classpath reader returns null.
		if (releaseNotes == null) {
			try {
				releaseNotes = LocalFileResourceReader.getTextContent(RELEASE_NOTES_FILENAME);
			} catch (Exception e) {
				logger.warning("Cannot to read from file: " + RELEASE_NOTES_FILENAME);
			}
		}
		
		if (releaseNotes == null) {
			UIImpl.get().printlnErrorMessage("Failed to read release notes!");
		} else {
			UIImpl.get().printlnInfo( releaseNotes );
		}
		
	}

	public static boolean doUnderstandCommand(ArgumentParser arguments) {
		return arguments.isFlagSet(Parameter.RELEASE_NOTES);
	}

}
