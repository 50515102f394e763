package com.dynatrace.diagnostics.global;

import java.io.File;

import com.dynatrace.diagnostics.util.modern.Version;

/**
 * A file of an installation (bundle, agent resource, plug-in) in a given version.
 */
public abstract class FileBase {

	/**
	 * Kinds of installation files; the names appear in fixpack descriptions.
	 */
	public enum FileType {
		coreBundle,
		agentRes,
		plugin
	}

	private final FileType type;
	private final File file;
	private final Version version;

	protected FileBase(FileType type, File file, Version version) {
		this.type = type;
		this.file = file;
		this.version = version;
	}

	public FileType getType() {
		return type;
	}

	public File getFile() {
		return file;
	}

	public Version getVersion() {
		return version;
	}

	public boolean isAgentRes() {
		return type == FileType.agentRes;
	}

	@Override
	public String toString() {
		return type + " " + file + " " + version;
	}
}
