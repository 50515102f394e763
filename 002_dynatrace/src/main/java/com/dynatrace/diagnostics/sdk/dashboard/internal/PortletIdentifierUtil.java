package com.dynatrace.diagnostics.sdk.dashboard.internal;

import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;

/**
 * The workbench id of the view that shows a dashlet: the id of the dashlet's type as primary id
 * and the id of the dashlet as secondary id, joined by a colon ({@link PortletView} finds its
 * dashlet by the secondary id).
 */
public final class PortletIdentifierUtil {

	private static final char SEPARATOR = ':';

	private PortletIdentifierUtil() {
	}

	/** @return TYPEID:DASHLETID */
	public static String createCompoundViewIdentifier(PortletConfig<?> config) {
		return config.getType().getId() + SEPARATOR + config.getId();
	}

	/** @return the dashlet id of a compound view id; the whole id if it has no secondary id */
	public static String getPortletId(String compoundViewId) {
		int index = compoundViewId.lastIndexOf(SEPARATOR);
		return index < 0 ? compoundViewId : compoundViewId.substring(index + 1);
	}
}
