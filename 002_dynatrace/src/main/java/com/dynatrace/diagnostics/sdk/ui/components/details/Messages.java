/*
 * Holds the translated texts of the summary tooltip and its details provider in public static
 * fields, filled once from a properties bundle when the class loads.
 */
package com.dynatrace.diagnostics.sdk.ui.components.details;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.dynatrace.diagnostics.sdk.ui.components.details.messages"; //$NON-NLS-1$
	public static String SummaryDetailsProvider_STRING_NO_DETAILS_AVAILABLE;
	public static String SummaryDetailsProvider_STRING_SOURCE_INFORMATION;
	public static String SummaryDetailsProvider_STRING_SOURCE_INFORMATION_MAINFRAIME;
	public static String SummaryDetailsProvider_TABLE_ROW_HEADER_FILE_NAME;
	public static String SummaryDetailsProvider_TABLE_ROW_HEADER_LINE;
	public static String SummaryTooltip_BUTTON_CLOSE;
	public static String SummaryTooltip_BUTTON_COPY_ALL;
	public static String SummaryTooltip_BUTTON_COPY_SELECTED;
	public static String SummaryTooltip_TEXT_PRESS_ESC_TO_HIDE;
	public static String SummaryTooltip_TEXT_PRESS_F2_FOR_FOCUS;
	public static String SummaryTooltip_WINDOW_TITLE_TOOLTIP;

	static {
		// Each field gets the bundle value whose key equals its name; a field whose key is missing
		// gets a placeholder text, not null.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
