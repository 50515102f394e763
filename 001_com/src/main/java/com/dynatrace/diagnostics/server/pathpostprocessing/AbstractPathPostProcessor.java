/*
 * Gives path post-processors empty default callbacks, so a subclass overrides only the traversal
 * hooks it needs. analyzeExecPathStart is left unimplemented, so every concrete subclass must
 * still decide whether a root path is traversed.
 */
package com.dynatrace.diagnostics.server.pathpostprocessing;

import com.dynatrace.diagnostics.core.datacenter.SystemProfileChangeListener;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPath;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;
import com.google.common.base.Optional;

/**
 * Abstract path post-processor, implements interface methods which do nothing.
 */
public abstract class AbstractPathPostProcessor implements PathPostProcessor {

	@Override
	public void analyzeSubPathStart(ProcessibleExecPath execPath, ProcessibleExecPathNode parentExecPathNode) {}

	@Override
	public void analyzeExecPathNode(ProcessibleExecPathNode execPathNode) {}

	@Override
	public void analyzeSubPathEnd(ProcessibleExecPath execPath, ProcessibleExecPathNode parentExecPathNode) {}

	@Override
	public void analyzeExecPathEnd(ProcessibleRootExecPath rootPath) {}

	@Override
	public Optional<SystemProfileChangeListener> getSystemProfileChangeListener() {
		// Absent means the worker registers no profile-change listener for this processor. A
		// subclass that keeps profile-specific data must override this.
		return Optional.absent();
	}

}
