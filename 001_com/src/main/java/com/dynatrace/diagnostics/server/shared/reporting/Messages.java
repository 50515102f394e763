/*
 * Holds the localized texts for report rendering and for the removed-dashlets notice. NLS fills
 * each public static String field from the bundle entry whose key matches the field name when the
 * class loads.
 */
package com.dynatrace.diagnostics.server.shared.reporting;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle; each key is its field's name, so renaming a field needs
	 * the same change in the bundle.
	 */
	private static final String BUNDLE_NAME = "com.dynatrace.diagnostics.server.shared.reporting.messages"; //$NON-NLS-1$

	public static String ReportRendererFactory_DEFAULT_RENDER_DESCRIPTION;
	public static String ReportRendererFactory_EXCEPTION_MESSAGE_FORMAT_IS_UNKOWN_FOR_REPORT_TYPE;
	public static String ReportRendererFactory_EXCEPTION_MESSAGE_NO_SUITABLE_FORMAT_FOUND_FOR_REPORT_TYPE;
	public static String ReportRendererFactory_HIDDEN_DEFAULT_RENDER_DESCRIPTION;
	public static String ReportRendererFactory_HIDDEN_RENDER_DESCRIPTION;

	public static String LayoutComponentUtils_CANNOT_REPORT_MORE_DASHLETS;
	public static String LayoutComponentUtils_CANNOT_REPORT_MORE_DASHLETS_MULTIPLE;
	public static String LayoutComponentUtils_CANNOT_REPORT_MORE_IMAGES;
	public static String LayoutComponentUtils_CANNOT_REPORT_MORE_IMAGES_MULTIPLE;
	public static String LayoutComponentUtils_CANNOT_REPORT_MORE_TABLE_ROWS;
	public static String LayoutComponentUtils_CANNOT_REPORT_MORE_TABLE_ROWS_MULTIPLE;
	public static String LayoutComponentUtils_EMPTY;
	public static String LayoutComponentUtils_REMOVED_DASHLETS;

	/**
	 * Opens the notice text; the other LayoutComponentUtils sentences are appended after it.
	 */
	public static String LayoutComponentUtils_DASHLETS_WERE_REMOVED;

	public static String LayoutComponentUtils_REMOVED_EMPTY_DASHLETS_PLURAL;

	public static String LayoutComponentUtils_REMOVED_EMPTY_DASHLETS_SINGULAR;
	
	public static String LayoutComponentUtils_REMOVED_UNREPORTABLE_DASHLET_SINGULAR;

	public static String LayoutComponentUtils_REMOVED_UNREPORTABLE_DASHLETS_PLURAL;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private, as only the static fields are used.
	 */
	private Messages() {
	}
}
