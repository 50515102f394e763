package com.dynatrace.diagnostics.util.modern;

import com.dynatrace.diagnostics.util.interfaces.RequestResponseHandlerAdapter;

/**
 * A request/response handler adapter that can also report whether memory is available.
 */
public interface MemoryCheckerInterface extends RequestResponseHandlerAdapter {
	public boolean isMemoryAvailable();
}
