package com.dynatrace.diagnostics.bootstrap.hook;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

/**
 * A marker file in the fixpacks folder that asks for a clean OSGi start (osgi.clean) on the next
 * launch of the component.
 */
class CleanUpFile {

	static final String FILE_NAME = ".cleanup";

	/**
	 * Creates the marker of the running component: ".cleanup_&lt;component&gt;", or ".cleanup" if the
	 * component is unknown.
	 */
	static final class CleanUpFileFactory {
		private CleanUpFileFactory() {
		}

		static CleanUpFile create(File fixpacksDir, BootstrapPlatform platform) {
			String component = platform.getComponentName();
			return new CleanUpFile(new File(fixpacksDir, component == null ? FILE_NAME : FILE_NAME + "_" + component));
		}
	}

	private final File file;

	CleanUpFile(File file) {
		this.file = file;
	}

	String getAbsolutePath() {
		return file.getAbsolutePath();
	}

	boolean isPresent() {
		return file.exists();
	}

	/**
	 * @return whether the marker exists afterwards
	 */
	boolean create() {
		try {
			file.getParentFile().mkdirs();
			file.createNewFile();
		} catch (IOException e) {
			BootstrapLogger.getLogger().log(Level.WARNING, "Could not create clean up file " + file.getAbsolutePath(), e);
		}
		return file.exists();
	}

	boolean delete() {
		file.delete();
		return !file.exists();
	}
}
