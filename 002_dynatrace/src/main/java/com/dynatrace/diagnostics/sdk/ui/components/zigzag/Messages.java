/*
 * Holds localized strings: when the class loads, NLS fills each public static String field from
 * the bundle named by BUNDLE_NAME.
 */
package com.dynatrace.diagnostics.sdk.ui.components.zigzag;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.dynatrace.diagnostics.sdk.ui.components.zigzag.messages"; //$NON-NLS-1$
	public static String ZigzagHoverPopup_TOOLTIP_SHOW_HIDE_DETAILS;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
