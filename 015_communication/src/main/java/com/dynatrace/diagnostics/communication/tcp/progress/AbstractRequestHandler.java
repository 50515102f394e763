/*
 * Template for request handlers: execute starts progress reporting with a maximum of 100, then
 * passes the same request and progress interface to the subclass hook.
 */
package com.dynatrace.diagnostics.communication.tcp.progress;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;

public abstract class AbstractRequestHandler<REQ, RES> implements RequestHandler<REQ, RES> {
	
	@Override
	public RES execute(REQ request, ProgressInfoInterface progressInfoInterface) {
		// The hook runs only after startProgress(100), so it can report progress against that
		// total from its first step.
		initializeProgressInfoInterface(progressInfoInterface);
		return executeAfterProgressInfoInterfaceInitialization(request, progressInfoInterface);
	}
	
	private void initializeProgressInfoInterface(ProgressInfoInterface progressInfoInterface) {
		progressInfoInterface.startProgress(100);
	}
	
	protected abstract RES executeAfterProgressInfoInterfaceInitialization(REQ request, ProgressInfoInterface progressInfoInterface);
	
}
