package com.dynatrace.diagnostics.client.dashboard.presentation;

/**
 * What a {@link TabFolder} tells its listeners: the kind of event, the tab concerned (null for the
 * folder itself) and where it happened, in display coordinates.
 */
public class TabFolderEvent {

	public static final int EVENT_PANE_MENU = 1;
	public static final int EVENT_RESTORE = 4;
	public static final int EVENT_MINIMIZE = 5;
	public static final int EVENT_CLOSE = 6;
	public static final int EVENT_MAXIMIZE = 7;
	public static final int EVENT_TAB_SELECTED = 8;
	public static final int EVENT_GIVE_FOCUS_TO_PART = 9;
	public static final int EVENT_DRAG_START = 10;
	public static final int EVENT_SHOW_LIST = 11;
	public static final int EVENT_SYSTEM_MENU = 12;

	public int type;
	public PartItem tab;
	public int x;
	public int y;

	public TabFolderEvent(int type, PartItem tab, int x, int y) {
		this.type = type;
		this.tab = tab;
		this.x = x;
		this.y = y;
	}
}
