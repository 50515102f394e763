package com.dynatrace.diagnostics.sdk.dashboard;

import java.util.Collection;

/**
 * Looks up portlet types by id.
 */
public interface PortletTypeRegistryInterface {

	/** The type with the given id, <code>null</code> if there is none (or it is ignored). */
	PortletTypeInterface getPortletType(String id);

	Collection<PortletTypeInterface> getPortletTypes();

	/** The types users may add themselves. */
	Collection<PortletTypeInterface> getUserPortletTypes();
}
