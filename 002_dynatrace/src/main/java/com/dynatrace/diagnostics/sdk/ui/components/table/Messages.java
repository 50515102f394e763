/*
 * Holds localised UI strings. When the class is loaded, the static initialiser fills each public
 * static String field from the key of the same name in the bundle given by BUNDLE_NAME.
 */
package com.dynatrace.diagnostics.sdk.ui.components.table;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.dynatrace.diagnostics.sdk.ui.components.table.messages"; //$NON-NLS-1$

	/**
	 * Used as the add and remove action labels and as the tooltips of the matching buttons.
	 */
	public static String AddRemoveTableItemManager_ACTION_ADD;
	public static String AddRemoveTableItemManager_ACTION_REMOVE;
	public static String SelectAllTableItemManager_ACTION_SELECT_ALL;
	public static String SelectAllTableItemManager_ACTION_SELECT_NONE;
	public static String TableColumnComponent_HEADER_NAME;
	public static String TableConfiguration_mainColumnGroupName;
	public static String TableConfigurationComponent_BUTTON_RESTORE_DEFAULTS;
	public static String TableConfigurationComponent_BUTTON_RESTORE_FACTORY_DEFAULTS;
	public static String TableConfigurationComponent_BUTTON_SAVE_AS_DEFAULT;
	public static String TableConfigurationComponent_COLUM_TITLE_VISIBLE;
	public static String TableConfigurationComponent_COLUMN_TITLE;
	public static String TableConfigurationComponent_COLUMN_TITLE_HINT;
	public static String TableConfigurationComponent_GROUP_COLUMNS;
    public static String TableConfigurationComponent_LABEL_TABLE;

	static {
		// initialise resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The private constructor stops instances from being created, since the messages are read only
	 * through the static fields.
	 */
	private Messages() {
	}
}
