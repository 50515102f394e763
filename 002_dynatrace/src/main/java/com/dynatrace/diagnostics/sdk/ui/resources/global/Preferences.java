package com.dynatrace.diagnostics.sdk.ui.resources.global;

/**
 * Enumeration of global workbench and SWT client property keys.
 */
public class Preferences {

	/**
	 * The string values, not the field names, identify each setting. Changing a value means
	 * anything stored under the old value is no longer found.
	 */
	public static final String DEBUG_MODE = "debug";

	/**
	 * The field names and values differ here, for example SHOW_SIDEMENUBAR is stored as
	 * "showQuickMenuBar". Look keys up by the constant, not by its name.
	 */
	public static final String SHOW_SIDEMENUBAR = "showQuickMenuBar";
	public static final String SHOW_SUMMARY_TOOLTIPS = "showHTMLTooltips";
	public static final String SHOW_DASHLET_STATE = "showDashletState";
	public static final String SIDE_BAR_SHELL_WIDTH = "sidebarwidth";
	public static final String SIDE_BAR_SHELL_VISIBLE = "sidebarvis";
	public static final String SIDE_BAR_SHELL_PINNED = "sidebarpin";
	public static final String SIDE_BAR_SHELL_PINNED_USER_OVERRIDE = "sidebarpinUserOverride";
	/**
	 * These values start with a dot, so they are not used as complete keys on their own. They are
	 * joined to some other text first.
	 */
	public static final String WINDOW_WIDTH = ".window.width";
	public static final String WINDOW_HEIGHT = ".window.height";
	public static final String WINDOW_POS_X = ".window.x";
	public static final String WINDOW_POS_Y = ".window.y";
	public static final String COLUMN_WIDTH_PERCENTAGE = ".column.width.percentage";
	public static final String USE_CHART_DOUBLEBUFFERING = "useChartDoubleBuffer";
	public static final String USE_CHART_CACHE = "useChartCache";
	/**
	 * Like the window keys above, these start with a dot.
	 */
	public static final String LAST_CHECKOUT_TIME = ".checkout.time";
	public static final String LAST_CHECKOUT_SERVER = ".checkout.server";
	public static final String LAST_CHECKOUT_USER = ".checkout.user";
	/**
	 * Stores user settings on what value the "New Dashboard from..." wizard
	 * should be pre-filled with.
	 */
	public static final String NEW_DASHBOARD_SOURCE_TYPE = "newDashboardSourceType";
	/**
	 * Stores user settings on what value the "New Dashboard from..." wizard
	 * should be pre-filled with.
	 */
	public static final String NEW_DASHBOARD_SOURCE_ID = "newDashboardSourceId";
	/**
	 * Stores user settings on what value the "New Dashboard from session..."
	 * wizard should be pre-filled with.
	 */
	public static final String NEW_DASHBOARD_SESSION_TYPE = "newDashboardSessionType";
	/**
	 * Stores user settings on what value the "New Dashboard from session..."
	 * wizard should be pre-filled with.
	 */
	public static final String NEW_DASHBOARD_SESSION_ID = "newDashboardSessionId";
	/**
	 * Stores the latest import target of the session import.
	 */
	public static final String LATEST_SESSION_IMPORT_TARGET = "latestSessionImportTarget";
	/**
	 * Last path.
	 */
	public static final String LATEST_PATH = "latestPath";
	/**
	 * Stores user settings for opening dashboards.
	 */
	public static final String OPEN_DASHBOARDS_TREE_MODE = "openDashboardsTreeMode";
	/**
	 * The launchpad keys share the "launchpad." prefix; keep new launchpad keys under it.
	 */
	public static final String LAUNCHPAD_LAST_PAGE = "launchpad.last_page";
	/**
	 * Last system profile selected in the launchpad.
	 */
	public static final String LAUNCHPAD_LAST_SYSTEM_PROFILE = "launchpad.last_profile";
	/**
	 * Last server selected in the launchpad.
	 */
	public static final String LAUNCHPAD_LAST_SERVER = "launchpad.last_server";
	/**
	 * User id used to access the community.
	 */
	public static final String COMMUNITY_USER_ID = "community.user.id";
	@Deprecated
	public static final String JAVA_DECOMPILE_GUI_BINARY = "java.decompile.gui";
	

	// CLIENT-RELATED PROPERTIES:
	// ~~~~~~~~~~~~~~~~~~~~~~~~~~

	public static final String CLIENT_WINDOW_X = "client.window.x";
	public static final String CLIENT_WINDOW_Y = "client.window.y";
	public static final String CLIENT_WINDOW_WIDTH = "client.window.width";
	public static final String CLIENT_WINDOW_HEIGHT = "client.window.height";
	/**
	 * If true, then the client window is maximized.
	 */
	public static final String CLIENT_WINDOW_MAXIMIZED = "client.window.maximized";
	/**
	 * If true, then the client window is displayed in full-screen mode.
	 */
	public static final String CLIENT_WINDOW_FULL_SCREEN = "client.window.fullscreen";
	
	/**
	 * Stores whether the zero configuration dashboard was active.
	 */
	public static final String WAS_ZERO_DASHBOARD_ACTIVE = "wasZeroConfDashboardActive";

	/**
	 * This class only holds constants, and the private constructor prevents instances.
	 */
	private Preferences() { /* utils */ }

}
