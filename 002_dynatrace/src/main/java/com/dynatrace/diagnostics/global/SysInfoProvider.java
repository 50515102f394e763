package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

import java.util.Collection;
import java.util.List;

/**
 * Gives the files of the running components for a support archive.
 */
public interface SysInfoProvider {

	/** The components connected to the system of the given session, this one included. */
	List<ComponentRecord> getLiveConnectedComponents(SessionReference sessionReference);

	Collection<FileReference> getAvailableFiles(ComponentKey componentKey, VirtualFileType fileType);

	/**
	 * @return the reference with a local copy of the file
	 */
	FileReference getFileContents(FileReference fileReference, ProgressInfoInterface progress);
}
