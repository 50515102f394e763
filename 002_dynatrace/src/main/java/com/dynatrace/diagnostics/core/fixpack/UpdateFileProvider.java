package com.dynatrace.diagnostics.core.fixpack;

import com.dynatrace.diagnostics.bootstrap.UpdateType;

import java.io.File;

/**
 * A file that an {@link InstallUpdateCommand} copies into an update.
 */
public interface UpdateFileProvider {

	File getFile();

	/** Whether the file is an agentres (otherwise it is a core bundle). */
	boolean isAgentRes();

	UpdateType getUpdateType();
}
