package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.util.modern.TemporaryFileManager;

import java.io.File;
import java.text.DecimalFormat;

/**
 * A local file together with the path it had on the component it was taken from.
 */
public class FileDecorator {

	private static final TemporaryFileManager TEMPORARY_FILE_MANAGER = new TemporaryFileManager(
			new File(System.getProperty("java.io.tmpdir"), "fileDecorators"));

	private final File file;
	private String originalPath;

	public FileDecorator(File file, String originalPath) {
		this.file = file;
		this.originalPath = originalPath;
	}

	/** The manager of the temporary files and directories files are copied to. */
	public static TemporaryFileManager getTemporaryFileManager() {
		return TEMPORARY_FILE_MANAGER;
	}

	public File getFile() {
		return file;
	}

	public String getOriginalPath() {
		return originalPath;
	}

	public void setOriginalPath(String originalPath) {
		this.originalPath = originalPath;
	}

	public long getTimeLastModified() {
		return file == null ? 0L : file.lastModified();
	}

	/** The length of the file in bytes, KB or MB, e.g. "1.5 MB". */
	public String getFormattedLength() {
		long length = file == null ? 0L : file.length();
		DecimalFormat format = new DecimalFormat("0.#");
		if (length < 1024) {
			return length + " bytes";
		}
		if (length < 1024 * 1024) {
			return format.format(length / 1024.0) + " KB";
		}
		return format.format(length / (1024.0 * 1024.0)) + " MB";
	}
}
