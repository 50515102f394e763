/*
 * Declares three callbacks tied to a pass number or a PurePath; endPass is the only one that also
 * receives a DefaultExecPathSelector.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.datacenter.ExecPathMetaInfo;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;

/**
 * Receives PurePaths over several numbered passes.
 */
public interface MultiPassDataHandler {

	public void startPass(int passNo);
	public void endPass(int passNo, DefaultExecPathSelector selector);
	public void onPurePath(ExecPathMetaInfo execPathMetaInfo);
}
