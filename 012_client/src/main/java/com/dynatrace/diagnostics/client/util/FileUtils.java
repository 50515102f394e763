package com.dynatrace.diagnostics.client.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * File helpers of the client's dialogs.
 */
public class FileUtils {

	private FileUtils() {
	}

	/**
	 * Picks the files out of a selection.
	 * 
	 * @param selectedObjects the selected objects; those that are no {@link File} are skipped
	 * @param ignoreFolders true to skip folders as well
	 * @return the files in selection order
	 */
	public static List<File> extractFiles(Object[] selectedObjects, boolean ignoreFolders) {
		List<File> files = new ArrayList<File>();
		for (Object selected : selectedObjects) {
			if (selected instanceof File) {
				File file = (File) selected;
				if (!ignoreFolders || !file.isDirectory()) {
					files.add(file);
				}
			}
		}
		return files;
	}

	/**
	 * @return the whole content of the file
	 * @throws IOException if the file cannot be read
	 */
	public static byte[] getBytesFromFile(String fileName) throws IOException {
		return Files.readAllBytes(new File(fileName).toPath());
	}
}
