package com.dynatrace.diagnostics.sdk.dashboard;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the request handlers of portlet types: keeps the objects handed in by name.
 */
public abstract class AbstractRequestResponseHandler implements RequestResponseHandlerInterface {

	private final Map<String, Object> adapters = new HashMap<String, Object>();

	@Override
	public void setAdapter(String name, Object adapter) {
		adapters.put(name, adapter);
	}

	/** The object handed in under the name; null if none was. */
	public Object getAdapter(String name) {
		return adapters.get(name);
	}
}
