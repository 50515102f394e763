/*
 * Represents a bundle shipped as a directory instead of a single file. Setting the directory
 * indexes every regular file below it by its path relative to the directory, written with '/'
 * separators. Single files are then looked up by that relative path, and their MD5 sums are
 * computed on first request and cached per path.
 */
package com.dynatrace.diagnostics.bootstrap;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.osgi.framework.Version;

public class UpdateFileBundle extends UpdateBundle {

	/**
	 * Keys look like "/META-INF/a.txt": relative path with a leading '/' and forward slashes on
	 * every platform.
	 */
	private final Map<String, File> filesByPath;
	private final Map<String, String> md5ByPath;


	public UpdateFileBundle(final String symbolicName, final Version version) {
		super(symbolicName, version);
		this.filesByPath = new HashMap<>();
		this.md5ByPath = new HashMap<>();
	}

	public Iterable<String> getFiles() {
		// Returns the live key set, so it reflects later setFile calls.
		return this.filesByPath.keySet();
	}

	@Override
	public void setFile(File file) {
		super.setFile(file);

		// Entries are only added, never cleared, so a second setFile keeps the files indexed for
		// an earlier directory.
		for (File childFile : listFilesRecursively(file)) {
			final String relativePath = relativePath(file.getAbsolutePath(), childFile.getAbsolutePath());
			this.filesByPath.put(relativePath, childFile);
		}
	}

	private static String relativePath(final String bundlePath, final String absolutePath) {
		// Example: bundle directory "/x/b" and file "/x/b/META-INF/a.txt". "/x/b" is at index
		// 0, plus length 4 gives 4, so the result is "/META-INF/a.txt".
		final int index = absolutePath.indexOf(bundlePath) + bundlePath.length();

		final String relativePath = absolutePath.substring(index);
		// On Windows "\META-INF\a.txt" becomes "/META-INF/a.txt"; on '/' systems the replace
		// changes nothing.
		return new File(relativePath).toString().replace(File.separator, "/");
	}


	private static Collection<File> listFilesRecursively(final File file) {
		if (file.isDirectory()) {
			final File[] listFiles = file.listFiles();

			// listFiles returns null when the directory cannot be read; that branch then adds no
			// files. Empty subdirectories also add nothing.
			if (listFiles == null) {
				return Collections.emptyList();
			}

			final List<File> files = new ArrayList<>(8);

			for (final File childFile : listFiles) {
				files.addAll(listFilesRecursively(childFile));
			}
			return files;
		} else {
			// Anything that is not a directory, including the starting path itself, is returned as
			// a single entry.
			return Collections.singleton(file);
		}
	}


	public File getFile(final String relativeFilePath) {
		final File file = this.filesByPath.get(relativeFilePath);

		// Unknown paths throw here, whereas getMd5For returns null for them.
		if (file == null) {
			throw new IllegalArgumentException(String.format("File with relative path '%s' does not exist", relativeFilePath));
		}

		return file;
	}

	public String getMd5For(final String relativeFilePath) {
		String md5 = this.md5ByPath.get(relativeFilePath);

		if (md5 != null) {
			return md5;
		}

		final File file = this.filesByPath.get(relativeFilePath);

		if (file == null) {
			return null;
		}

		// Computed once per path; later calls return the cached value even if the file changed
		// meanwhile.
		md5 = Md5Checksum.computeMd5Hex(file);

		this.md5ByPath.put(relativeFilePath, md5);
		return md5;
	}

	@Override
	public FixpackResourceType getResourceType() {
		return FixpackResourceType.FOLDER_BUNDLE;
	}
}
