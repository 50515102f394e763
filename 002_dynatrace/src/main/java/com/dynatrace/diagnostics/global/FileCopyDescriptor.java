package com.dynatrace.diagnostics.global;

import java.io.File;

import com.dynatrace.diagnostics.util.modern.Version;

/**
 * A file to copy into an installation: its kind, its source and its version.
 */
public class FileCopyDescriptor extends FileBase {

	public FileCopyDescriptor(FileType type, File source, Version version) {
		super(type, source, version);
	}
}
