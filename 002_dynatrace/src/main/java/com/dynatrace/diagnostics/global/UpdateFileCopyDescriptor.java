package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.bootstrap.UpdateType;
import com.dynatrace.diagnostics.core.fixpack.UpdateFileProvider;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.File;
import java.util.Objects;

/**
 * Specialization of {@code FileCopyDescriptor} to be used for update related files.
 * It contains the {@link UpdateType} of the represented update file.
 */
public class UpdateFileCopyDescriptor extends FileCopyDescriptor implements UpdateFileProvider {
	
	private final UpdateType updateType;
	
	/**
	 * A null source fails with NullPointerException before the superclass constructor runs.
	 * updateType is not checked.
	 */
	public UpdateFileCopyDescriptor(FileBase.FileType type, File source, Version version,
			UpdateType updateType) {
		super(type, Objects.requireNonNull(source), version);
		this.updateType = updateType;
	}


	public UpdateType getUpdateType() {
		return this.updateType;
	}

}
