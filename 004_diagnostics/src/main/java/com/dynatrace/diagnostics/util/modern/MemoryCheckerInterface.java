package com.dynatrace.diagnostics.util.modern;

import com.dynatrace.diagnostics.util.interfaces.RequestResponseHandlerAdapter;

/**
 * A request/response handler adapter that can also report whether memory is available, watching the
 * heap between {@link #startMemoryMonitoring()} and {@link #endMemoryMonitoring()}.
 */
public interface MemoryCheckerInterface extends RequestResponseHandlerAdapter {
	public boolean isMemoryAvailable();

	public void startMemoryMonitoring();

	public void endMemoryMonitoring();
}
