package com.dynatrace.diagnostics.sdk.ui.components.table;

/**
 * This is the table column group of the main table. The groups identifier is <code>main</code>.
 */
public final class MainTableColumnGroup extends TableColumnGroup {
	
	/**
	 * Passed as the identifier of every instance, so only the display name varies between main
	 * groups.
	 */
	public static String IDENTIFIER="main";

	public MainTableColumnGroup(String name) {
		super(IDENTIFIER,name);
	}
}
