/*
 * Holds the file names of icons, given relative to the image folder. ImageManager prefixes them
 * with "/resources/images/" to load them from the classpath, and falls back to "resources/images/"
 * on the file system. Several constants share one file, so they render the same icon. Entries with
 * a subfolder such as "toolbar/", "network/" or "vtree/" resolve below that folder.
 */
package com.dynatrace.diagnostics.browser.client;

public class ImageConstants { 

	/**
	 * Placeholder icon name, kept separate from every real image.
	 */
	public static final String EMPTY = "empty.gif";

	/**
	 * Large 32-pixel toolbar icons. TB_REFRESH is the only one in this group whose file name has
	 * no size suffix.
	 */
	public static final String TB_STARTIE = "toolbar/ie_32.png";
	public static final String TB_STARTFF = "toolbar/firefox_32.png";
	public static final String TB_EXPORT = "toolbar/export_32.png";
	public static final String TB_IMPORT = "toolbar/import_32.png";
	public static final String TB_MESSAGE = "toolbar/message_32.png";
	public static final String TB_REFRESH = "toolbar/refresh.png";
	public static final String TB_BUGREPORT = "toolbar/reportBug_32.png";
	public static final String TB_SETTINGS = "toolbar/settings_32.png";
	public static final String TB_ABOUT = "toolbar/about_32.png";
	public static final String TB_HELP = "toolbar/help_32.png";

	/**
	 * Small 16-pixel counterparts of the toolbar import and export icons, for use in menus.
	 */
	public static final String MENU_IMPORT = "toolbar/import_16.png";
	public static final String MENU_EXPORT = "toolbar/export_16.png";

	public static final String ADD = "add.gif";
	public static final String AGENTS = "agents.gif";
	public static final String BUG = "bug.gif";
	public static final String DELETE = "delete.gif";
	public static final String DYNATRACE = "dynatrace.gif";
	public static final String AE_EDITION = "ae_edition.gif";

	/**
	 * ImageManager.getImage(ActivityKind) returns GRAY for JavaScript instrumentation and GREEN
	 * for JavaScript parsing and execution.
	 */
	public static final String GREEN = "green.gif";
	public static final String GRAY = "gray.gif";
	public static final String YELLOW = "yellow.gif";

	/**
	 * Arrow icons that ImageManager uses for activity kinds: DOWN for DOM calls, LEFT for DOM
	 * gets, RIGHT for DOM sets, and LEFT_RIGHT for links.
	 */
	public static final String LEFT = "arrowleft.gif";
	public static final String RIGHT = "arrowright.gif";
	public static final String UP = "arrowup.gif";
	public static final String DOWN = "arrowdown.gif";
	public static final String LEFT_RIGHT = "sequencediagram.gif";

	public static final String SLEEP = "sleeping.gif";
	/**
	 * ImageManager uses FUNCTION for JavaScript call activities. ALL_CALLS names the same file.
	 */
	public static final String FUNCTION = "function.png";

	public static final String EXPAND = "vtree/exp.gif";
	public static final String COLLAPSE = "vtree/col.gif";
	/**
	 * ZOOM_RESET also points to this file.
	 */
	public static final String LENSE = "lense.gif";
	public static final String ANALYSE = "analyse.gif";
	public static final String USER_EXPERIENCE = "UE_Report_16x16.png";
	public static final String USER_EXPIERENCE_64 = "UE_Report_64x64.png";
	public static final String USERS = "Unknown_User_64x64.png";
	public static final String BLIND_TO = "Click_visibility_64x64.png";
	public static final String GO_WEB20 = "Web_2_0_64x64.png";
	public static final String SESSION_INFO = "info_icon_16x16.png";

	/**
	 * Small browser icons in PNG format. EVENTS_IELOAD and EVENTS_FFLOAD reuse these files, while
	 * IE_GIF16 and FF_GIF16 hold GIF versions.
	 */
	public static final String IE = "ie16.png";
	public static final String FF = "ff16.png";

	/**
	 * Used for JavaScript error activities, and EVENTS_ERROR shares the file.
	 */
	public static final String ERROR = "error.gif";
	public static final String SHOWSLOW = "showslow.png";
	public static final String SPEED_OF_THE_WEB = "speedoftheweb.png";
	public static final String COCKPIT = "nav.gif";
	public static final String HOTSPOT = "methodstat.gif";
	public static final String PATH = "path.gif";
	public static final String CONFIG = "settings.png";

	public static final String SESSION_FIREFOX = "session_firefox.png";
	public static final String SESSION_IE = "session_ie.png";
	public static final String SESSIONS = "sessions.png";

	public static final String START = "start.gif";
	public static final String PAUSE = "pause.gif";
	public static final String STOP = "stop.gif";

	public static final String EXPORT_SESSION = "export_se.gif";
	public static final String EXPORT_FIDDLER_SESSION = "export_fiddler.png";
	public static final String IMPORT_SESSION = "import.gif";

	public static final String TELL_FRIEND = "tellFriend.gif";
	public static final String COMMUNITY_FORUM = "communityforum.gif";
	public static final String TELL_DYNATRACE = "tellDynatrace.gif";

	public static final String PAGES = "pages.gif";
	public static final String SUMMARY = "summary.gif";
	public static final String EDIT = "edit.gif";

	/**
	 * Same file as AE_EDITION.
	 */
	public static final String WELCOME = "ae_edition.gif";
	/**
	 * Default icon for network activities. ImageManager also falls back to it when a request's
	 * content type has no dedicated non-cached icon.
	 */
	public static final String WEB = "network/webrequest.gif";
	/**
	 * ImageManager shows rendering activities with RENDER.
	 */
	public static final String RENDER = "rendering/render.gif";
	public static final String RENDER_TOGGLE = "rendering/render_toggle.gif";
	/**
	 * Used for mark activities. SHOW_MARKS points to the same file.
	 */
	public static final String MARK = "mark.gif";
	public static final String PAGE_FRAME = "frame.png";

	public static final String REFRESH = "refresh.gif";

	/**
	 * Four filter states, each with its own file.
	 */
	public static final String FILTER = "filter.gif";
	public static final String FILTER_INACTIVE = "filter_d.gif";
	public static final String FILTER_DISABLED = "filter_disabled.gif";
	public static final String FILTER_ACTIVE = "filter_act.gif";

	public static final String B = "b.png";
	public static final String C = "c.png";
	public static final String D = "d.png";
	public static final String F = "f.png";
	public static final String H = "h.png";
	public static final String J = "j.png";
	public static final String L = "l.png";
	public static final String P = "p.png";
	public static final String R = "r.png";
	public static final String S = "s.png";
	public static final String T = "t.png";

	public static final String MOUSEMOVE = "move.gif";

	public static final String RENAME = "rename.png";

	public static final String APIS = "apis.png";
	public static final String AGGR_CALLS = "aggregate.gif";
	public static final String ALL_CALLS = "function.png";

	/**
	 * Zoom and history navigation icons. ZOOM_RESET reuses the lens image instead of having its
	 * own.
	 */
	public static final String ZOOM_IN = "zoomin_nav.gif";
	public static final String ZOOM_OUT = "zoomout_nav.gif";
	public static final String ZOOM_RESET = "lense.gif";
	public static final String UNDO = "undo.png";
	public static final String REDO = "redo.png";
	public static final String TIMELINE = "timeline.png";
	public static final String HELP = "help.gif";
	public static final String UNINITIALIZED = "uninitialized.png";

	public static final String SHOW_LEGEND = "legend.gif";

	/**
	 * Icons for recorded event types. Some entries reuse files from other groups: EVENTS_IELOAD
	 * and EVENTS_FFLOAD match IE and FF, and EVENTS_ERROR matches ERROR.
	 */
	public static final String EVENTS_MOUSECLICK = "mouseclick.gif";
	public static final String EVENTS_MOUSE = "mouse.gif";
	public static final String EVENTS_MOUSEMOVE = "mousemove.gif";
	public static final String EVENTS_IELOAD = "ie16.png";
	public static final String EVENTS_FFLOAD = "ff16.png";
	public static final String EVENTS_LOAD = "load.gif";
	public static final String EVENTS_UNLOAD = "unload.gif";
	public static final String EVENTS_MULTIPLE = "multiple_events.png";
	public static final String EVENTS_KEY = "key.gif";
	public static final String EVENTS_KEYUP = "keyup.gif";
	public static final String EVENTS_KEYDOWN = "keydown.gif";
	public static final String EVENTS_ERROR = "error.gif";
	public static final String EVENTS_FIRST_IMPRESSION = "firstimpression.png";
	public static final String EVENTS_FULLY_LOADED = "fullyloaded.png";
	/**
	 * ImageManager returns this for MOZ_AFTER_PAINT activities.
	 */
	public static final String EVENTS_MOZ_AFTER_PAINT = "paintevent.png";
	public static final String EVENTS_ANY = "event.png";

	/**
	 * Toggle icons that pick which details a view shows.
	 */
	public static final String SHOW_EVENTS_USER = "user_event.gif";
	public static final String SHOW_MARKS = "mark.gif";
	public static final String SHOW_TRIGGERS = "javascript.gif";
	public static final String SHOW_CONTENT_TYPES = "contenttype.gif";
	public static final String SPLIT_PAGES = "split.gif";
	public static final String SHOW_DOMAINS = "domain.gif";

	public static final String VIEWMODE = "viewmode.gif";
	/**
	 * Sorting icons for alphabetical order, reverse alphabetical order, date, and reverse date.
	 */
	public static final String SORT_AZ = "sort_az.gif";
	public static final String SORT_ZA = "sort_za.gif";
	public static final String SORT_DATE = "sort_date.gif";
	public static final String SORT_ETAD = "sort_etad.gif";
	
	public static final String STARTRECORD ="startrecord.gif";
	public static final String SERVERSIDEDRILLDOWN ="serversidedrilldown.png";

	/**
	 * GIF versions of the browser icons. IE and FF name PNG files instead.
	 */
	public static final String IE_GIF16 = "ie16.gif";
	public static final String FF_GIF16 = "ff16.gif";

}
