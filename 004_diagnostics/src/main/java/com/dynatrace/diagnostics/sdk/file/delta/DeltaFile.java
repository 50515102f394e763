package com.dynatrace.diagnostics.sdk.file.delta;

import com.dynatrace.diagnostics.bootstrap.FixpackResourceType;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * A delta file that leads a resource from a base version to a target version. The file starts with a
 * header of four strings in modified UTF-8 ({@link java.io.DataOutput#writeUTF}): the resource name, the
 * name of its {@link FixpackResourceType}, the base version and the target version; the delta follows.
 */
public class DeltaFile {

	private final File deltaFile;
	private final String name;
	private final FixpackResourceType resourceType;
	private final Version base;
	private final Version target;

	private DeltaFile(File deltaFile, String name, FixpackResourceType resourceType, Version base, Version target) {
		this.deltaFile = deltaFile;
		this.name = name;
		this.resourceType = resourceType;
		this.base = base;
		this.target = target;
	}

	/**
	 * Reads the header of the given delta file.
	 *
	 * @throws IOException if the file cannot be read or its header is not a delta file header
	 */
	public static DeltaFile parseDeltaFile(File file) throws IOException {
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
			String name = in.readUTF();
			String type = in.readUTF();
			String base = in.readUTF();
			String target = in.readUTF();
			try {
				return new DeltaFile(file, name, FixpackResourceType.valueOf(type), Version.parseVersion(base), Version.parseVersion(target));
			} catch (IllegalArgumentException e) {
				throw new IOException("Invalid delta file header in " + file, e);
			}
		}
	}

	/**
	 * @return <code>true</code> if this file is the delta of the named resource of the given type from
	 *         <code>base</code> to <code>target</code>
	 */
	public boolean isDeltaFor(String name, FixpackResourceType resourceType, Version base, Version target) {
		return this.name.equals(name) && this.resourceType == resourceType && this.base.equals(base) && this.target.equals(target);
	}

	public File getDeltaFile() {
		return deltaFile;
	}
}
