package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractivePortletRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveRequestResponseIdentifier;

import java.util.UUID;

/**
 * Interactive request whose response identifier is always OpenInIDE. It carries the method the
 * receiver should open in the IDE.
 */
public class OpenInIdeRequest extends InteractivePortletRequest  {

	private MetaMethod metaMethod;

	/**
	 * 
	 * @param uuid
	 *            the unique {@link UUID} uniquely identifying that request
	 * @param metaMethod
	 *            the method to open in the IDE
	 */
	public OpenInIdeRequest(UUID uuid, MetaMethod metaMethod) {
		// The response identifier is fixed here, so callers cannot choose another.
		super(uuid, InteractiveRequestResponseIdentifier.OpenInIDE);
		this.metaMethod = metaMethod;
	}

	/**
	 * @return the method to open
	 */
	public MetaMethod getMetaMethod() {
		return metaMethod;
	}

}
