/*
 * Holds every user-visible text of the browser client as a public static String whose value comes
 * from a properties bundle rather than from the source. When the class is first used, its static
 * initializer calls NLS.initializeMessages with the bundle base name. That call reads the bundle
 * for the current locale and assigns each field the entry whose key equals the field's name. Code
 * elsewhere reads the fields directly once they are set. The fields carry no state beyond that one
 * load.
 */
package com.dynatrace.diagnostics.browser.client;

import org.eclipse.osgi.util.NLS;

/**
 * Extends the Eclipse NLS helper so the class can be passed to NLS.initializeMessages. NLS fills a
 * field only if it is public, static and not final, so every message field here has exactly those
 * modifiers. Adding final to a field would leave it unassigned and null. Nothing here is instance
 * state; the class exists only as a holder for its static fields.
 */
public class MessageConstants extends NLS {
	/**
	 * Every field starts as null and gets its text when the static initializer at the end of the
	 * class runs. The JVM runs that initializer on first access to any field of the class, so a
	 * caller never sees the null. Class initialization is also guarded by the JVM across threads,
	 * so the first reader on any thread sees the loaded value.
	 */
	public static String ACTION_EXPORT_SESSION;
	public static String ACTION_POST_BUG_TEXT;
	public static String ACTION_POST_BUG_TOOLTIP;
	public static String ACTION_PREFERENCES;
	public static String ACTION_REFRESH;
	public static String ACTION_SESSIONRECORDING;
	public static String ACTION_START_TRACING;
	public static String ACTION_START_TRACING_FF;
	public static String ACTION_STOP_TRACING;
	/**
	 * The TEXT and TOOLTIP fields here are separate keys. NLS fills each field on its own, so a
	 * bundle that has the text key but lacks the tooltip key leaves only the tooltip field with
	 * the missing-message placeholder.
	 */
	public static String ACTION_OPEN_COMMUNITY_FORUM_TEXT;
	public static String ACTION_OPEN_COMMUNITY_FORUM_TOOLTIP;
	public static String ACTION_TELL_A_FRIEND_TEXT;
	public static String ACTION_TELL_A_FRIEND_TOOLTIP;
	public static String ACTION_TELL_DYNATRACE_TEXT;
	public static String ACTION_TELL_DYNATRACE_TOOLTIP;
	/**
	 * NLS matches by field name alone. The order in which fields are declared, and any
	 * alphabetical grouping, has no effect on loading. A new field may go anywhere in the class as
	 * long as the bundle gets a key of exactly the same spelling.
	 */
	public static String AGENT_SETTINGS;
	public static String AUTH_DLG_PASSWORD;
	public static String AUTH_DLG_USERNAME;
	/**
	 * The AUTOANALYSIS fields below are looked up by their exact names. If the bundle has no entry
	 * for one of them, NLS sets that field to its "NLS missing message" placeholder text and logs
	 * the gap, so the field is never left null after loading.
	 */
	public static String AUTOANALYSIS_CACHING;
	public static String AUTOANALYSIS_NETWORK;
	public static String AUTOANALYSIS_JAVASCRIPT;
	public static String AUTOANALYSIS_SERVERSIDE;
	public static String AUTOANALYSIS_KPI;
	public static String AUTOANALYSIS_SUMMARY;
	public static String AUTOANALYSIS_TIMELINE;
	/**
	 * Each AUTOANALYSIS_TOOLTIP field is a distinct key with no link to its label counterpart
	 * above; changing the text of one never changes the other.
	 */
	public static String AUTOANALYSIS_TOOLTIP_PAGE;
	public static String AUTOANALYSIS_TOOLTIP_CACHING;
	public static String AUTOANALYSIS_TOOLTIP_NETWORK;
	public static String AUTOANALYSIS_TOOLTIP_JAVASCRIPT;
	public static String AUTOANALYSIS_TOOLTIP_SERVERSIDE;
	public static String AUTOANALYSIS_TOOLTIP_FULLY_LOADED;
	public static String AUTOANALYSIS_TOOLTIP_FIRST_IMPRESSION;
	public static String AUTOANALYSIS_TOOLTIP_FIRST_REQUEST;
	public static String AUTOANALYSIS_TOOLTIP_ONLOAD;
	
	/**
	 * Base name of the properties bundle. Dots map to path separators, so the lookup finds
	 * messages.properties in this class's own package. It also tries locale-suffixed variants such
	 * as messages_de.properties before the base file. NLS skips this field when assigning messages
	 * because it is private and final. Being a compile-time constant, it already holds its value
	 * before the static initializer uses it. The NON-NLS marker tells Eclipse's string
	 * externalization tooling that this literal is not itself a message to translate.
	 */
	private static final String BUNDLE_NAME = "com.dynatrace.diagnostics.browser.client.messages"; //$NON-NLS-1$
	/**
	 * BUTTON fields hold button labels and tooltips. Each _TOOLTIP field is loaded by its own key,
	 * the same as any other field.
	 */
	public static String BUTTON_ANALYZE_ENTIRE_SESSION_TOOLTIP;
	public static String BUTTON_ANALYZE_NEXT_PAGE_TOOLTIP;
	public static String BUTTON_ANALYZE_PREVIOUS_PAGE_TOOLTIP;
	/**
	 * A button label and its tooltip, such as BUTTON_FILTER_APPLY next to BUTTON_FILTER_TOOLTIP,
	 * are separate entries. A translator has to supply both keys for the locale file to fully
	 * replace the base file.
	 */
	public static String BUTTON_FILTER_APPLY;
	public static String BUTTON_FILTER_CACHED_REQUESTS_TOOLTIP;
	public static String BUTTON_FILTER_RENDERING_TIMES_TOOLTIP;
	public static String BUTTON_FILTER_REQUESTS_TOOLTIP;
	public static String BUTTON_FILTER_TOOLTIP;
	public static String BUTTON_HIDE_ASYNC_LINKS;
	public static String BUTTON_HIDE_CACHED_REQUESTS;
	public static String BUTTON_HIDE_DOM_CALLS;
	public static String BUTTON_HIDE_REQUESTS;
	public static String BUTTON_MATCH_CASE;
	public static String BUTTON_NEXT;
	public static String BUTTON_PREVIOUS;
	public static String BUTTON_REANALYZE_TOOLTIP;
	public static String BUTTON_REGEXP;
	public static String BUTTON_SHOW_FRAME_ACTIVITY;
	public static String BUTTON_SHOW_HIDE_BACKTRACE_TOOLTIP;
	public static String BUTTON_SHOW_HIDE_CONTRIBUTORS_TOOLTIP;
	public static String BUTTON_SHOW_HIDE_DETAILS_TOOLTIP;
	public static String BUTTON_SHOW_HIDE_FORWARDTRACE_TOOLTIP;
	public static String BUTTON_SHOW_HIDE_HOTSPOTS_TOOLTIP;
	public static String BUTTON_SHOW_HIDE_PATHS_TOOLTIP;
	public static String BUTTON_SHOW_HIDE_SOURCE_TOOLTIP;
	public static String BUTTON_SHOW_HIDE_STACK_TOOLTIP;
	public static String BUTTON_SHOW_JAVASCRIPT_TOOLTIP;
	public static String BUTTON_WHOLE_WORD;
	/**
	 * Loaded like all other fields. The value is whatever text the bundle gives for the key
	 * CHART_OTHERS; the class adds no default of its own.
	 */
	public static String CHART_OTHERS;
	/**
	 * The COCKPIT_NODE fields are two independent keys. Renaming a field here without renaming its
	 * bundle key leaves the field with the missing-message placeholder.
	 */
	public static String COCKPIT_NODE_AGENTS;
	public static String COCKPIT_NODE_SESSIONS;
	/**
	 * COLUMN_HEADER fields and the COLUMN_TOOLTIP fields further down form two parallel sets, but
	 * NLS does not link them. A header key present in the bundle says nothing about whether the
	 * matching tooltip key is present.
	 */
	public static String COLUMN_HEADER_ACTION;
	public static String COLUMN_HEADER_ACTIVITY;
	public static String COLUMN_HEADER_ACTIVITY_KIND;
	public static String COLUMN_HEADER_AGENT;
	public static String COLUMN_HEADER_API;
	public static String COLUMN_HEADER_APIS;
	public static String COLUMN_HEADER_BACKTRACE;
	public static String COLUMN_HEADER_BYTESIZE;
	public static String COLUMN_HEADER_CACHED;
	public static String COLUMN_HEADER_CACHE_EXPIRES;
	public static String COLUMN_HEADER_CALLER_INVOCATIONS;
	public static String COLUMN_HEADER_COLUMN;
	public static String COLUMN_HEADER_CONTRIBUTOR;
	public static String COLUMN_HEADER_DATE;
	public static String COLUMN_HEADER_DETAILS;
	/**
	 * COLUMN_HEADER_DURATION_MS and COLUMN_HEADER_DURATION_S are separate keys. Any unit shown
	 * comes from the text stored in the bundle, not from the field name.
	 */
	public static String COLUMN_HEADER_DURATION_MS;
	public static String COLUMN_HEADER_DURATION_S;
	public static String COLUMN_HEADER_EVENTS;
	public static String COLUMN_HEADER_EXEC_PCT;
	public static String COLUMN_HEADER_FORWARDTRACE;
	public static String COLUMN_HEADER_FUNCTION_NAME;
	public static String COLUMN_HEADER_INVOCATIONS;
	public static String COLUMN_HEADER_JSTIME;
	public static String COLUMN_HEADER_LOADTIME;
	public static String COLUMN_HEADER_MIME;
	public static String COLUMN_HEADER_PAGE;
	public static String COLUMN_HEADER_PAGES;
	public static String COLUMN_HEADER_PATHS;
	public static String COLUMN_HEADER_PID;
	public static String COLUMN_HEADER_REFERER;
	public static String COLUMN_HEADER_RELATION;
	public static String COLUMN_HEADER_RULE;
	public static String COLUMN_HEADER_SESSION;
	public static String COLUMN_HEADER_SIZE;
	public static String COLUMN_HEADER_STACKELEMENT;
	public static String COLUMN_HEADER_START_SINCE_ENCLOSING;
	public static String COLUMN_HEADER_STARTTIME;
	public static String COLUMN_HEADER_STATS;
	public static String COLUMN_HEADER_STATUS;
	public static String COLUMN_HEADER_SYNCSIZE;
	/**
	 * The COLUMN_HEADER_TIME fields form one set of keys, from CONNECT through WAIT. Each entry is
	 * a plain string; any number formatting happens wherever the text is shown.
	 */
	public static String COLUMN_HEADER_TIME_CONNECT;
	public static String COLUMN_HEADER_TIME_CPU;
	public static String COLUMN_HEADER_TIME_DNS;
	public static String COLUMN_HEADER_TIME_EXEC;
	public static String COLUMN_HEADER_TIME_EXEC_AVG;
	public static String COLUMN_HEADER_TIME_EXEC_SUM;
	public static String COLUMN_HEADER_TIME_LOAD;
	public static String COLUMN_HEADER_TIME_NETWORK;
	public static String COLUMN_HEADER_TIME_S;
	public static String COLUMN_HEADER_TIME_SERVER;
	public static String COLUMN_HEADER_TIME_START;
	public static String COLUMN_HEADER_TIME_START_MS;
	public static String COLUMN_HEADER_TIME_TOTAL;
	public static String COLUMN_HEADER_TIME_TOTAL_AVG;
	public static String COLUMN_HEADER_TIME_TOTAL_SUM;
	public static String COLUMN_HEADER_TIME_TRANSFER;
	public static String COLUMN_HEADER_TIME_VISIBLE;
	public static String COLUMN_HEADER_TIME_WAIT;
	public static String COLUMN_HEADER_TIMECHART;
	public static String COLUMN_HEADER_TOTALTIME;
	public static String COLUMN_HEADER_URL;
	public static String COLUMN_HEADER_VALUE;
	public static String COLUMN_HEADER_VISIBLETIME;
	/**
	 * The COLUMN_TOOLTIP fields follow the same naming as the headers above. The naming is only a
	 * convention for readers; loading relies on exact key names and nothing else.
	 */
	public static String COLUMN_TOOLTIP_ACTIVITY_KIND;
	public static String COLUMN_TOOLTIP_AGENT;
	public static String COLUMN_TOOLTIP_API;
	public static String COLUMN_TOOLTIP_APIS;
	public static String COLUMN_TOOLTIP_BACKTRACE;
	public static String COLUMN_TOOLTIP_BYTESIZE;
	public static String COLUMN_TOOLTIP_CACHED;
	public static String COLUMN_TOOLTIP_CACHE_EXPIRES;
	public static String COLUMN_TOOLTIP_CALLER_INVOCATIONS;
	public static String COLUMN_TOOLTIP_CONTRIBUTOR;
	public static String COLUMN_TOOLTIP_CPUTIME;
	public static String COLUMN_TOOLTIP_DATE;
	public static String COLUMN_TOOLTIP_DETAILS;
	public static String COLUMN_TOOLTIP_DURATION;
	public static String COLUMN_TOOLTIP_DURATION_S;
	public static String COLUMN_TOOLTIP_EVENTS;
	public static String COLUMN_TOOLTIP_EXEC_PCT;
	public static String COLUMN_TOOLTIP_EXECTIME;
	public static String COLUMN_TOOLTIP_FORWARDTRACE;
	public static String COLUMN_TOOLTIP_FUNCTION_NAME;
	public static String COLUMN_TOOLTIP_INVOCATIONS;
	public static String COLUMN_TOOLTIP_JSTIME;
	public static String COLUMN_TOOLTIP_MIME;
	public static String COLUMN_TOOLTIP_PAGES;
	public static String COLUMN_TOOLTIP_PATHS;
	public static String COLUMN_TOOLTIP_PID;
	public static String COLUMN_TOOLTIP_REFERER;
	public static String COLUMN_TOOLTIP_SERVERSIDE;
	public static String COLUMN_TOOLTIP_SIZE;
	public static String COLUMN_TOOLTIP_STACKELEMENT;
	public static String COLUMN_TOOLTIP_START_SINCE_ENCLOSING;
	public static String COLUMN_TOOLTIP_STATS;
	public static String COLUMN_TOOLTIP_STATUS;
	public static String COLUMN_TOOLTIP_SYNCSIZE;
	public static String COLUMN_TOOLTIP_TIME;
	public static String COLUMN_TOOLTIP_TIME_CONNECT;
	public static String COLUMN_TOOLTIP_TIME_CPU;
	public static String COLUMN_TOOLTIP_TIME_DNS;
	public static String COLUMN_TOOLTIP_TIME_EXEC;
	public static String COLUMN_TOOLTIP_TIME_EXEC_AVG;
	public static String COLUMN_TOOLTIP_TIME_NETWORK;
	public static String COLUMN_TOOLTIP_TIME_SERVER;
	public static String COLUMN_TOOLTIP_TIME_START;
	public static String COLUMN_TOOLTIP_TIME_TRANSFER;
	public static String COLUMN_TOOLTIP_TIME_WAIT;
	public static String COLUMN_TOOLTIP_TIMECHART;
	public static String COLUMN_TOOLTIP_TOTAL;
	public static String COLUMN_TOOLTIP_TOTAL_AVG;
	public static String COLUMN_TOOLTIP_TOTALTIME;
	public static String COLUMN_TOOLTIP_URL;
	public static String COLUMN_TOOLTIP_XHR;
	/**
	 * The COMMON fields are loaded from the same bundle as the rest. The loader does not remove
	 * duplicates: two fields whose bundle entries hold the same text are still two separate
	 * fields.
	 */
	public static String COMMON_ADD;
	public static String COMMON_APPLY;
	public static String COMMON_BYTES;
	public static String COMMON_CANCEL;
	public static String COMMON_CPU;
	public static String COMMON_DETAILS;
	public static String COMMON_EXCLUDE;
	public static String COMMON_FUNCTION;
	public static String COMMON_JAVASCRIPT;
	public static String COMMON_NETWORK;
	public static String COMMON_NO;
	public static String COMMON_NO_SOURCE;
	public static String COMMON_OK;
	/**
	 * empty page text
	 */
	public static String COMMON_PAGE_BLANK;
	public static String COMMON_REMOVE;
	public static String COMMON_THEN;
	public static String COMMON_URL;
	public static String COMMON_YES;
	/**
	 * The key in the bundle must match COMMUN_INCLUDE letter for letter. NLS does no fuzzy
	 * matching, so renaming this field alone would disconnect it from its entry.
	 */
	public static String COMMUN_INCLUDE;
	public static String COMMON_RENDERING;
	public static String COMMON_SERVERSIDE_DRILLDOWN;
	/**
	 * The CONFIG_DIALOG_DISABLE_AGENT_HEADER fields cover a label, a hint and a group name as
	 * three separate keys.
	 */
	public static String CONFIG_DIALOG_DISABLE_AGENT_HEADER_LABEL;
	public static String CONFIG_DIALOG_DISABLE_AGENT_HEADER_HINT;
	public static String CONFIG_DIALOG_DISABLE_AGENT_HEADER_GROUP_NAME;
	/**
	 * The CONFIG_GROUP fields and the CONFIG_OPTION fields below are all flat keys. The grouping
	 * shown in a preferences page is not represented in the bundle; it exists only in field names.
	 */
	public static String CONFIG_GROUP_AGENT;
	public static String CONFIG_GROUP_EXCLUDED_FILES;
	public static String CONFIG_GROUP_JAVASCRIPT;
	public static String CONFIG_GROUP_LOGGING;
	public static String CONFIG_GROUP_NETWORK;
	public static String CONFIG_GROUP_PAGE;
	public static String CONFIG_GROUP_SERVER;
	public static String CONFIG_GROUP_STARTUP;
	public static String CONFIG_GROUP_SUMMARY;
	public static String CONFIG_GROUP_TABLES;
	/**
	 * The CONFIG_OPTION fields each map to one key. Options such as the agent port or log level
	 * are stored here only as display text, never as values or defaults.
	 */
	public static String CONFIG_OPTION_ACCEPT_AGENTS;
	public static String CONFIG_OPTION_ACTIVITY;
	public static String CONFIG_OPTION_AGENT_PORT;
	public static String CONFIG_OPTION_API_COLORS;
	public static String CONFIG_OPTION_ARGS;
	public static String CONFIG_OPTION_AUTO_PORT;
	public static String CONFIG_OPTION_CALL_TRACING;
	public static String CONFIG_OPTION_CALLS;
	public static String CONFIG_OPTION_DOM;
	/**
	 * CONFIG_GROUP_SOW sits among the option fields, which is harmless because declaration order
	 * does not matter to NLS.
	 */
	public static String CONFIG_GROUP_SOW;
	public static String CONFIG_OPTION_SOW_USERNAME;
	public static String CONFIG_OPTION_SOW_PASSWORD;
	public static String CONFIG_OPTION_SOW_UPDATETYPE;
	public static String CONFIG_OPTION_FULL_TRACE;
	public static String CONFIG_OPTION_INSTRUMENTATION;
	public static String CONFIG_OPTION_JAVASCRIPT_URLS;
	public static String CONFIG_OPTION_LOG_LEVEL;
	public static String CONFIG_OPTION_MEMORY_TRACING;
	public static String CONFIG_OPTION_NETWORK;
	/**
	 * CONFIG_OPTION_PAGE_VIEWS and CONFIG_OPTION_PAGEVIEWS are two distinct keys. Each needs its
	 * own bundle entry, and filling one does not fill the other.
	 */
	public static String CONFIG_OPTION_PAGE_VIEWS;
	public static String CONFIG_OPTION_PAGEVIEWS;
	public static String CONFIG_OPTION_PERF_METRICS;
	public static String CONFIG_OPTION_RENDER;
	public static String CONFIG_OPTION_REQ_BODY;
	public static String CONFIG_OPTION_REQ_HEADER;
	public static String CONFIG_OPTION_REQUESTS;
	public static String CONFIG_OPTION_RES_BODY;
	public static String CONFIG_OPTION_RES_HEADER;
	public static String CONFIG_OPTION_SEND_DT_HEADER;
	public static String CONFIG_OPTION_SHOW_BREAKDOWN_TABLES;
	public static String CONFIG_OPTION_SHOW_EXITDIALOG;
	public static String CONFIG_OPTION_SHOW_STARTTIME_IN_MS;
	public static String CONFIG_OPTION_SHOW_TIMELINE;
	public static String CONFIG_OPTION_TIMERS;
	public static String CONFIG_OPTION_UPDATE_CHECK;
	public static String CONFIG_OPTION_DYNAMIC_CODE;
	/**
	 * Loaded from the key CONNECTION_GROUP_NAME. Like every field here it can be replaced per
	 * locale by a suffixed bundle file.
	 */
	public static String CONNECTION_GROUP_NAME;
	/**
	 * The DETAILS fields hold headers, row labels, chart series names and tab titles. Each one is
	 * a separate flat key whose name is spelled exactly as the field is declared.
	 */
	public static String DETAILS_ACTIVITIY_HEADER;
	public static String DETAILS_ACTIVITIY_ROW_INVOCATIONS;
	public static String DETAILS_ACTIVITIY_ROW_KIND;
	public static String DETAILS_ACTIVITIY_ROW_NAME;
	public static String DETAILS_ACTIVITIY_ROW_TIME_EXEC;
	public static String DETAILS_ACTIVITIY_ROW_TIME_TOTAL;
	public static String DETAILS_AGGR_EXEC;
	public static String DETAILS_AGGR_TOTAL;
	public static String DETAILS_AGGREGATION_HEADER;
	/**
	 * The DETAILS_CHART fields supply series and header names. The bundle can only provide
	 * strings, so any chart structure built from them is defined where they are used.
	 */
	public static String DETAILS_CHART_EXECUTION_TIME_DISTRIBUTION_HEADER;
	public static String DETAILS_CHART_SERIES_EXEC;
	public static String DETAILS_CHART_SERIES_EXECUTION_DURATION;
	public static String DETAILS_CHART_SERIES_NETWORK_DURATION;
	public static String DETAILS_CHART_SERIES_PARSING_DURATION;
	public static String DETAILS_CHART_SERIES_TOTAL;
	public static String DETAILS_CHART_TIME_DISTRIBUTION_HEADER;
	/**
	 * The DETAILS_COLUMN_HEADER fields for statistics, from AVG to SUM, are seven independent
	 * entries.
	 */
	public static String DETAILS_COLUMN_HEADER_AVG;
	public static String DETAILS_COLUMN_HEADER_COUNT;
	public static String DETAILS_COLUMN_HEADER_DURATION;
	public static String DETAILS_COLUMN_HEADER_MAX;
	public static String DETAILS_COLUMN_HEADER_MED;
	public static String DETAILS_COLUMN_HEADER_MIN;
	public static String DETAILS_COLUMN_HEADER_SUM;
	public static String DETAILS_CONTRIBUTOR_HEADER;
	public static String DETAILS_CONTRIBUTORS_HEADER;
	public static String DETAILS_DOM_ROW_INNERTEXT;
	public static String DETAILS_DOM_ROW_SRC;
	public static String DETAILS_DOM_ROW_TAG;
	public static String DETAILS_DOM_ROW_TYPE;
	public static String DETAILS_HEADER_DOM;
	public static String DETAILS_HEADER_REQUEST;
	public static String DETAILS_HEADER_RESPONSE;
	/**
	 * The DETAILS_NETWORK_REQUEST fields give one header and nine row labels. Adding a row label
	 * means adding both a field here and a key in the bundle with the identical name.
	 */
	public static String DETAILS_NETWORK_REQUEST_HEADER;
	public static String DETAILS_NETWORK_REQUEST_ROW_CACHED;
	public static String DETAILS_NETWORK_REQUEST_ROW_CONNECT;
	public static String DETAILS_NETWORK_REQUEST_ROW_DNS;
	public static String DETAILS_NETWORK_REQUEST_ROW_RESPONSE;
	public static String DETAILS_NETWORK_REQUEST_ROW_RESPONSE_SIZE;
	public static String DETAILS_NETWORK_REQUEST_ROW_TOTAL;
	public static String DETAILS_NETWORK_REQUEST_ROW_TRANSFER;
	public static String DETAILS_NETWORK_REQUEST_ROW_URL;
	public static String DETAILS_NETWORK_REQUEST_ROW_WAIT;
	public static String DETAILS_PAGE_ACTIVITIES_HEADER;
	public static String DETAILS_PAGE_HEADER;
	public static String DETAILS_PAGE_ROW_LOADTIME;
	public static String DETAILS_PAGE_ROW_PATHS;
	public static String DETAILS_PAGE_ROW_STARTTIME;
	public static String DETAILS_PAGE_ROW_URL;
	public static String DETAILS_PAGE_ROW_VISIBLETIME;
	public static String DETAILS_RESPONSE_ROW_STATUS;
	public static String DETAILS_STAT_EXECUTION;
	public static String DETAILS_STAT_NETWORK_REQUESTS;
	public static String DETAILS_STAT_PARSING;
	public static String DETAILS_TAB_CONTENT;
	public static String DETAILS_TAB_DETAILS;
	/**
	 * The DIALOG fields hold titles, messages and button texts. Where a value holds placeholders,
	 * callers substitute them at display time, for example with NLS.bind; loading stores the raw
	 * text unchanged.
	 */
	public static String DIALOG_CHOOSE_SESSION_HEADER;
	public static String DIALOG_CHOOSE_SESSION_TEXT;
	public static String DIALOG_EDIT_API_HEADER;
	public static String DIALOG_EDIT_API_TEXT;
	public static String DIALOG_EXIT_EXIT;
	public static String DIALOG_EXIT_MESSAGE;
	public static String DIALOG_EXIT_MSG_FEEDBACK;
	public static String DIALOG_EXIT_MSG_SHARE;
	public static String DIALOG_EXIT_TITLE;
	public static String DIALOG_EXPORT_SESSION_TEXT;
	/**
	 * Filled like its neighbours; the trailing whitespace on this line does not affect the field
	 * or its key.
	 */
	public static String DIALOG_EXPORT_FIDDLER_SESSION_TEXT;	
	public static String DIALOG_IMPORT_SESSION_TEXT;
	public static String DIALOG_IMPORT_SESSION_DIRECT_TEXT;
	public static String DIALOG_IMPORT_SESSION_TITLE;
	public static String DIALOG_EXPORT_HAR;
	public static String DIALOG_MSG_DELETE_SESSIONS;
	public static String DIALOG_MSG_NOT_IMPLEMENTED;
	public static String DIALOG_MSG_SAVE_SESSION;
	public static String DIALOG_MSG_STOP_TRACING;
	public static String DIALOG_RENAME_SESSION_TEXT;
	public static String DIALOG_RENAME_SESSION_TITLE;
	public static String DIALOG_SCRIPTBROWSER_HEADER;
	/**
	 * The DIALOG_TABLEFILTER fields hold the operator labels, from CONTAINS to NOT_CONTAINS, eight
	 * keys in all. They are display texts only; no comparison logic hangs on them here.
	 */
	public static String DIALOG_TABLEFILTER_CONTAINS;
	public static String DIALOG_TABLEFILTER_IS;
	public static String DIALOG_TABLEFILTER_IS_GREATER;
	public static String DIALOG_TABLEFILTER_IS_GREATER_EQUALS;
	public static String DIALOG_TABLEFILTER_IS_LESS;
	public static String DIALOG_TABLEFILTER_IS_LESS_EQUALS;
	public static String DIALOG_TABLEFILTER_IS_NOT;
	public static String DIALOG_TABLEFILTER_NOT_CONTAINS;
	public static String DIALOG_TITLE;
	public static String DIALOG_TITLE_DELETE_SESSIONS;
	public static String DIALOG_TITLE_NEW_VERSION;
	public static String DIALOG_TITLE_SAVE_SESSION;
	public static String DIALOG_TITLE_STOP_TRACING;
	public static String DIALOG_VISIT_HOMEPAGE;
	/**
	 * The DIALOG_SOW_PROMPT and DIALOG_SOW_REENTERPROMPT fields are four separate keys, a title
	 * and a message for each prompt.
	 */
	public static String DIALOG_SOW_PROMPT_TITLE;
	public static String DIALOG_SOW_PROMPT_MESSAGE;
	public static String DIALOG_SOW_REENTERPROMPT_TITLE;
	public static String DIALOG_SOW_REENTERPROMPT_MESSAGE;
	/**
	 * Text for the dialog to choose if import should be tried again.
	 */
	public static String DIALOG_TO_MUCH_HEAP_USED;
	/**
	 * The FILTER_NAME fields are display names loaded from the bundle. A locale file can change
	 * them without affecting any field name.
	 */
	public static String FILTER_NAME_CUSTOM_TABLE;
	public static String FILTER_NAME_JAVASCRIPT;
	public static String FILTER_NAME_NETWORK;
	public static String FILTER_NAME_RENDERING;
	/**
	 * The HINT fields hold explanatory texts and are loaded the same way as the labels.
	 */
	public static String HINT_JS_CAPTURE_CALLS;
	public static String HINT_JS_CAPTURE_ARGS;
	public static String HINT_JS_CAPTURE_DOM;
	public static String HINT_JS_CAPTURE_URLS;
	public static String HINT_JS_TAG_XHR;
	public static String HINT_NETWORK_CAPTURE_RESPONSE_BODY;
	/**
	 * The HTTP_PROXY fields hold prompt and status texts. If the bundle lacks a key, the field
	 * shows NLS's placeholder instead of throwing.
	 */
	public static String HTTP_PROXY_AUTHENTICATION_ENTER;
	public static String HTTP_PROXY_AUTHENTICATION_REQUIRED;
	public static String HTTP_PROXY_REUSING_PROXY_CONFIG;
	/**
	 * The LABEL fields hold static captions. The MIN labels are texts only; any threshold values
	 * they describe are not held here.
	 */
	public static String LABEL_ACTIVITY_OVERVIEW;
	public static String LABEL_FIND;
	public static String LABEL_JAVASCRIPT_API;
	public static String LABEL_JAVASCRIPT_NETWORK;
	public static String LABEL_JAVASCRIPT_TRIGGER;
	public static String LABEL_MIN_ACTIVE;
	public static String LABEL_MIN_DURATION;
	public static String LABEL_MIN_EXECTIME;
	public static String LABEL_MIN_INVOCS;
	public static String LABEL_MIN_TOTAL_TIME;
	public static String LABEL_PERFORMANCE_OVERVIEW;
	/**
	 * The LAUNCHCONFIGDIALOG fields include two _PATTERN entries. They are stored as raw text; any
	 * placeholder substitution happens when callers format them, not during loading.
	 */
	public static String LAUNCHCONFIGDIALOG_ABOUT_BLANK;
	public static String LAUNCHCONFIGDIALOG_ADD;
	public static String LAUNCHCONFIGDIALOG_BUTTON_TITLE0;
	public static String LAUNCHCONFIGDIALOG_CANCEL;
	public static String LAUNCHCONFIGDIALOG_CLEAR_CACHE;
	public static String LAUNCHCONFIGDIALOG_CLOSE_ALL_IE_INSTANCES;
	public static String LAUNCHCONFIGDIALOG_DEFAULT_NAME;
	public static String LAUNCHCONFIGDIALOG_DEFAULT_NAME_PATTERN;
	public static String LAUNCHCONFIGDIALOG_ENSURE_ADDON_ENABLED;
	public static String LAUNCHCONFIGDIALOG_ENSURE_NO_IE_RUNNING;
	public static String LAUNCHCONFIGDIALOG_HINT_ADD;
	public static String LAUNCHCONFIGDIALOG_HINT_CLEAR_CACHE;
	public static String LAUNCHCONFIGDIALOG_HINT_DISABLE_AGENT_HEADER;
	public static String LAUNCHCONFIGDIALOG_HINT_NAME;
	public static String LAUNCHCONFIGDIALOG_HINT_REMOVE;
	public static String LAUNCHCONFIGDIALOG_HINT_URL;
	public static String LAUNCHCONFIGDIALOG_MSG_ERROR_ALREADY_EXISTS;
	public static String LAUNCHCONFIGDIALOG_NAME;
	public static String LAUNCHCONFIGDIALOG_NAME_CLASH_PATTERN;
	public static String LAUNCHCONFIGDIALOG_NAME_EMPTY;
	public static String LAUNCHCONFIGDIALOG_OK;
	public static String LAUNCHCONFIGDIALOG_REG_UNWRITABLE;
	public static String LAUNCHCONFIGDIALOG_REMOVE;
	public static String LAUNCHCONFIGDIALOG_RUN;
	public static String LAUNCHCONFIGDIALOG_TITLE;
	public static String LAUNCHCONFIGDIALOG_URL;
	/**
	 * The MENU_ITEM fields are the largest block of keys. Each menu text is loaded by exact name,
	 * including the double underscore in MENU_ITEM__NETWORK_REQUESTS.
	 */
	public static String MENU_ITEM__NETWORK_REQUESTS;
	public static String MENU_ITEM_AGGR_CALLS;
	public static String MENU_ITEM_ANALYZE;
	public static String MENU_ITEM_ANALYZE_ACTIVITY;
	public static String MENU_ITEM_ANALYZE_LIVE;
	public static String MENU_ITEM_ANALYZE_PAGE;
	public static String MENU_ITEM_ANALYZE_SELECTED;
	public static String MENU_ITEM_ANALYZE_SESSION;
	public static String MENU_ITEM_CLOSE;
	public static String MENU_ITEM_CLOSE_ALL;
	public static String MENU_ITEM_CLOSE_OTHERS;
	public static String MENU_ITEM_COLLAPSE_ALL;
	public static String MENU_ITEM_CREATE_RUN_CONFIG_FROM_URL;
	public static String MENU_ITEM_CUSTOM_TABLE_FILTER;
	public static String MENU_ITEM_DELETE_RULESET;
	public static String MENU_ITEM_DELETE_SCRIPT_RULE;
	public static String MENU_ITEM_DELETE_SESSION;
	public static String MENU_ITEM_DETAILS;
	public static String MENU_ITEM_DRILL_APIS;
	public static String MENU_ITEM_DRILL_HOTSPOTS;
	public static String MENU_ITEM_DRILL_HOTSPOTS_PAGE;
	/**
	 * The MENU_ITEM_DRILL fields are a family of independent keys, one per drill-down entry.
	 */
	public static String MENU_ITEM_DRILL_HOTSPOTS_SESSION;
	public static String MENU_ITEM_DRILL_NETWORK;
	public static String MENU_ITEM_DRILL_PUREPATHS;
	public static String MENU_ITEM_DRILL_TRIGGER_CLICK;
	public static String MENU_ITEM_DRILL_TRIGGER_FORM;
	public static String MENU_ITEM_DRILL_TRIGGER_KEYBOARD;
	public static String MENU_ITEM_DRILL_TRIGGER_LOAD;
	public static String MENU_ITEM_DRILL_TRIGGER_MOUSE;
	public static String MENU_ITEM_DRILL_TRIGGER_OTHER;
	public static String MENU_ITEM_DRILL_TRIGGER_SCRIPTS;
	public static String MENU_ITEM_DRILL_TRIGGERS;
	public static String MENU_ITEM_DRILLDOWN;
	public static String MENU_ITEM_DRILLDOWN_SERVER;
	public static String MENU_ITEM_EDIT_API;
	public static String MENU_ITEM_EDIT_API_COLOR;
	public static String MENU_ITEM_EXCLUDE;
	public static String MENU_ITEM_EXCLUDE_FUNCTION;
	public static String MENU_ITEM_EXPAND_ALL;
	public static String MENU_ITEM_EXPORT_SESSION;
	public static String MENU_ITEM_EXPORT_FIDDLER_SESSION;
	public static String MENU_ITEM_FILTER;
	public static String MENU_ITEM_FIND;
	public static String MENU_ITEM_FOCUS_ON_PAGE;
	public static String MENU_ITEM_FOCUS_ON_ROOT;
	public static String MENU_ITEM_FOCUS_ON_SELECTED_NODE;
	public static String MENU_ITEM_FOCUS_ON_SELECTED_PATHS;
	public static String MENU_ITEM_FOCUS_ON_SELECTED_REQUESTS;
	public static String MENU_ITEM_HIDE_ALL;
	public static String MENU_ITEM_HOTSPOTS;
	public static String MENU_ITEM_IMPORT_SESSION;
	public static String MENU_ITEM_JAVASCRIPT;
	public static String MENU_ITEM_JAVASCRIPT_APIS;
	public static String MENU_ITEM_JAVASCRIPT_TRIGGERS;
	public static String MENU_ITEM_MAXIMIZE;
	public static String MENU_ITEM_NETWORK;
	public static String MENU_ITEM_NETWORK_CACHED;
	public static String MENU_ITEM_PAGES;
	public static String MENU_ITEM_PUREPATHS;
	public static String MENU_ITEM_REFRESH;
	public static String MENU_ITEM_RENAME_SESSION;
	public static String MENU_ITEM_RENDERING;
	public static String MENU_ITEM_REQUESTS;
	public static String MENU_ITEM_SCRIPT_BROWSER;
	public static String MENU_ITEM_SERVERSIDE;
	public static String MENU_ITEM_SHOW_ALL;
	public static String MENU_ITEM_SHOW_ALL_CALLS;
	public static String MENU_ITEM_SHOW_API_CALLS;
	public static String MENU_ITEM_SHOW_AS_LIST;
	public static String MENU_ITEM_SHOW_AS_TREE;
	/**
	 * The MENU_ITEM_SHOW fields each map to one key. Paired entries such as SHOW_AS_LIST and
	 * SHOW_AS_TREE are two separate fields.
	 */
	public static String MENU_ITEM_SHOW_BACKTRACE;
	public static String MENU_ITEM_SHOW_CLICK_EVENTS;
	public static String MENU_ITEM_SHOW_FORM_EVENTS;
	public static String MENU_ITEM_SHOW_FORMATTED_CODE;
	public static String MENU_ITEM_SHOW_IN_SCRIPTBROWSER;
	public static String MENU_ITEM_SHOW_KEYBOARD_EVENTS;
	public static String MENU_ITEM_SHOW_LOAD_EVENTS;
	public static String MENU_ITEM_SHOW_MOUSE_MOVE_EVENTS;
	public static String MENU_ITEM_SHOW_NESTED_API_CALLS;
	public static String MENU_ITEM_SHOW_NEXT;
	public static String MENU_ITEM_SHOW_ORIGINAL_CODE;
	public static String MENU_ITEM_SHOW_OTHER_EVENTS;
	public static String MENU_ITEM_SHOW_PREVIOUS;
	public static String MENU_ITEM_SHOW_SCRIPT;
 	/**
 	 * The leading whitespace on this line has no effect. MENU_ITEMSHOW fields follow their own
 	 * prefix, and their bundle keys must use the same prefix.
 	 */
 	public static String MENU_ITEMSHOW_HOTSPOT_VIEW;
	public static String MENU_ITEMSHOW_NETWORK_VIEW;
	public static String MENU_ITEMSHOW_PAGE_VIEW;
	public static String MENU_ITEMSHOW_PUREPATH_VIEW;
	public static String MENU_ITEMSHOW_SUMMARY_VIEW;
	public static String MENU_ITEMSHOW_PERFORMANCEREPORT_VIEW;
	public static String MENU_ITEMSHOW_USER_EXPERIENCE_REPORT;
	public static String MENU_ITEM_UPLOAD_SHOWSLOW;
	public static String MENU_ITEM_EXPORT_HAR;
	/**
	 * The MESSAGE and MSG fields hold message-box texts. Titles and bodies are separate keys, so a
	 * dialog that shows both reads two fields.
	 */
	public static String MESSAGE_TEXT_WARNING;
	public static String MSG_NEW_VERSION_AVAILABLE;
	public static String MSG_DRILLDOWN_NO_CLIENT;
	public static String MSG_DRILLDOWN_NO_PP;
	public static String MSG_DRILLDOWN_NO_PP_SESSION;
	public static String MSG_DRILLDOWN_NO_PP_PAGE;
	public static String MSG_DRILLDOWN_ERROR_TITLE;
	public static String MSG_DRILLDOWN_INFO_TITLE;
	/**
	 * Text for the message that is shown when the out of memory error occurs,
	 * but the heap not changed yet.<br>
	 * Forwarded parameters:<br>
	 * 0 Error message<br>
	 * 1 Currently used heap
	 */
	public static String MSG_OOM_ERROR_TEXT;
	
	/**
	 * Text for the message that is shown when the out of memory error occurs,
	 * but <i>using an IDE</i>.<br>
	 * Forwarded parameters:<br>
	 * 0 Error message<br>
	 * 1 Currently used heap
	 */
	public static String MSG_OOM_ERROR_TEXT_WITHOUT_XMX;
	
	/**
	 * The title that goes with the two out-of-memory texts above. It is a separate key, so all
	 * three need bundle entries.
	 */
	public static String MSG_OOM_ERROR_TITLE;

	/**
	 * Title for the message, that indicates that the heap size has been
	 * changed.
	 */
	public static String MSG_XMX_CHANGED_TITLE;

	/**
	 * Text for the message, that indicates that the heap size has been changed.
	 */
	public static String MSG_XMX_CHANGED_TEXT;

	/**
	 * Title for the message, that warns in case the heap size can not be
	 * changed.
	 */
	public static String MSG_XMX_CHANGE_FAILED_TITLE;

	/**
	 * In case the automatic change of heap size failed, we tell the user how to
	 * change it manually.
	 */
	public static String MSG_XMX_CHANGE_FAILED_TEXT;
	
	/**
	 * The MSG_LOADING_SESSION_FAILED fields are a text and title pair. The MSG_SESSIONRECORDING
	 * fields that follow are another pair of the same kind.
	 */
	public static String MSG_LOADING_SESSION_FAILED_TEXT;
	public static String MSG_LOADING_SESSION_FAILED_TITLE;
	public static String MSG_SESSIONRECORDING_ERROR_TITLE;
	public static String MSG_SESSIONRECORDING_NO_CLIENT;
	/**
	 * The NETWORKCONFIGCOMPONENT fields cover the mime-type column, group, duplicate warning and
	 * tooltip, four keys in all.
	 */
	public static String NETWORKCONFIGCOMPONENT_COLUMN_MIME_TYPE;
	public static String NETWORKCONFIGCOMPONENT_GROUP_MIMETYPE;
	public static String NETWORKCONFIGCOMPONENT_MIMETYPE_ALREADY_DEFINED;
	public static String NETWORKCONFIGCOMPONENT_TOOLTIP_MIME_TYPE;
	/**
	 * The NEWRUNCONFIGDIALOG fields include TEXT and TEXT_FIRSTRUN as two separate entries. The
	 * choice between them is made by whatever shows the dialog.
	 */
	public static String NEWRUNCONFIGDIALOG_BUTTON_RUN;
	public static String NEWRUNCONFIGDIALOG_TEXT;
	public static String NEWRUNCONFIGDIALOG_TEXT_FIRSTRUN;
	public static String NEWRUNCONFIGDIALOG_TITLE;
	public static String NEWRUNCONFIGDIALOG_URL;
	/**
	 * The PREFERENCES fields hold the header, title and tab names, each loaded by its own key.
	 */
	public static String PREFERENCES_HEADER;
	public static String PREFERENCES_TAB_AGENT;
	public static String PREFERENCES_TAB_AGENT_ADVANCED;
	public static String PREFERENCES_TAB_CLIENT;
	public static String PREFERENCES_TAB_GENERAL;
	public static String PREFERENCES_TAB_INSTRUMENTATION;
	public static String PREFERENCES_TITLE;
	public static String PROXY_PORT;
	/**
	 * The PUREPATH_VIEW fields hold view names and descriptions in pairs. STACK_DESC and the DESC_
	 * prefixed fields use different naming, and each must match its bundle key exactly.
	 */
	public static String PUREPATH_VIEW_BREAKDOWN;
	public static String PUREPATH_VIEW_CONTRIBUTOR;
	public static String PUREPATH_VIEW_DESC_BREAKDOWN;
	public static String PUREPATH_VIEW_DESC_CONTRIBUTOR;
	public static String PUREPATH_VIEW_STACK;
	public static String PUREPATH_VIEW_STACK_DESC;
	public static String RENDERING_LAYOUT;
	public static String SCRIPTBROWSER_DLG_CHOOSE_TEXT;
	public static String STARTTRACINGACTION_NEW_RUN_CONFIG;
	/**
	 * The STATISTICS fields are labels, tooltips and category names for summary figures. Only text
	 * lives here; the figures they label are computed elsewhere.
	 */
	public static String STATISTICS_API_DOM;
	public static String STATISTICS_API_DYNATRACE;
	public static String STATISTICS_API_HTML;
	public static String STATISTICS_API_JAVASCRIPT;
	public static String STATISTICS_API_NETWORK;
	public static String STATISTICS_API_NETWORK_ERROR;
	public static String STATISTICS_API_NONE;
	public static String STATISTICS_LABEL_EXECUTION;
	public static String STATISTICS_LABEL_IDLE;
	public static String STATISTICS_LABEL_OTHER;
	public static String STATISTICS_LABEL_PARSING;
	public static String STATISTICS_LABEL_DNS;
	public static String STATISTICS_LABEL_CONNECT;
	public static String STATISTICS_LABEL_TRANSFER;
	public static String STATISTICS_LOAD_FINISHED;
	public static String STATISTICS_LABEL_WAIT;
	public static String STATISTICS_OVERALL_RANK;
	public static String STATISTICS_FIRST_IMPRESSION;
	public static String STATISTICS_FIRST_REQUEST;
	public static String STATISTICS_FULLY_LOADED;
	public static String STATISTICS_INTERACTIVE_TIME;
	public static String STATISTICS_SERVER_TIME;
	public static String STATISTICS_CLIENT_TIME;
	public static String STATISTICS_REMARKS;
	public static String STATISTICS_MARK;
	public static String STATISTICS_NETWORK_CONNECT;
	public static String STATISTICS_NETWORK_DNS;
	public static String STATISTICS_NETWORK_SERVER;
	public static String STATISTICS_NETWORK_TRANSFER;
	public static String STATISTICS_NETWORK_WAIT;
	public static String STATISTICS_NETWORK_NETWORK;
	public static String STATISTICS_NETWORK_CACHE;
	public static String STATISTICS_TOTAL_RESPONSE_SIZE;
	public static String STATISTICS_TOOLTIP_TOTAL_RESPONSE_SIZE;
	/**
	 * The STATISTICS_TOOLTIP fields mirror many of the STATISTICS labels, but every tooltip is its
	 * own key.
	 */
	public static String STATISTICS_TOOLTIP_API;
	public static String STATISTICS_TOOLTIP_NETWORK;
	public static String STATISTICS_TOOLTIP_NETWORK_CONNECT;
	public static String STATISTICS_TOOLTIP_NETWORK_COUNT;
	public static String STATISTICS_TOOLTIP_NETWORK_DNS;
	public static String STATISTICS_TOOLTIP_NETWORK_SERVER;
	public static String STATISTICS_TOOLTIP_NETWORK_TRANSFER;
	public static String STATISTICS_TOOLTIP_NETWORK_WAIT;
	public static String STATISTICS_TOOLTIP_SUMMARY_JAVASCRIPT;
	public static String STATISTICS_TOOLTIP_SUMMARY_RENDERING;
	public static String STATISTICS_TOOLTIP_SUMMARY_STATISTICS_LOAD_FINISHED;
	public static String STATISTICS_TOOLTIP_SUMMARY_INTERACTIVE_TIME;
	public static String STATISTICS_TOOLTIP_SUMMARY_SERVER_TIME;
	public static String STATISTICS_TOOLTIP_SUMMARY_CLIENT_TIME;
	public static String STATISTICS_TOOLTIP_SUMMARY_REMARKS;
	public static String STATISTICS_TOOLTIP_TIMECHART;
	public static String STATISTICS_TOOLTIP_TOTAL;
	public static String STATISTICS_TOOLTIP_TRIGGER_CLICK_EVENTS;
	public static String STATISTICS_TOOLTIP_TRIGGER_FORM_EVENTS;
	public static String STATISTICS_TOOLTIP_TRIGGER_KEYBOARD_EVENTS;
	public static String STATISTICS_TOOLTIP_TRIGGER_LOAD_EVENTS;
	public static String STATISTICS_TOOLTIP_TRIGGER_MOUSE_EVENTS;
	public static String STATISTICS_TOOLTIP_TRIGGER_OTHER;
	public static String STATISTICS_TOOLTIP_TRIGGER_SCRIPTS;
	public static String STATISTICS_TOOLTIP_URL;
	public static String STATISTICS_TOOLTIP_XHR_REQUESTS;
	public static String STATISTICS_TRIGGER_CLICK_EVENTS;
	public static String STATISTICS_TRIGGER_FORM_EVENTS;
	public static String STATISTICS_TRIGGER_KEYBOARD_EVENTS;
	public static String STATISTICS_TRIGGER_LOAD_EVENTS;
	public static String STATISTICS_TRIGGER_MOUSE_EVENTS;
	public static String STATISTICS_TRIGGER_OTHER;
	public static String STATISTICS_TRIGGER_SCRIPTS;
	public static String STATISTICS_TOOLTIP_OVERALL_RANK;
	public static String STATISTICS_XHR_REQUESTS;
	public static String STATISTICS_NETWORK_REQUESTS;
	/**
	 * The STRING fields are general-purpose texts, loaded like the rest.
	 */
	public static String STRING_ALL_DETAILS;
	public static String STRING_CALLSTACK;
	public static String STRING_CHANGE;
	public static String STRING_CONTRIBUTORS;
	public static String STRING_NO_USER_SET;
	public static String STRING_PROXY;
	public static String STRING_PURE_PATHS;
	public static String STRING_READING_SESSION;
	public static String STRING_SOURCECODE;
	public static String STRING_TURN_AGGREGATION_ON_OR_OFF;
	public static String STRING_USE_PROXY;
	/**
	 * The SERVERSIDE_DRILLDOWN fields hold an info text and two link captions. The link targets
	 * are in the URL fields below, so caption and address can be changed independently.
	 */
	public static String SERVERSIDE_DRILLDOWN_INFO;
	public static String SERVERSIDE_DRILLDOWN_LINK_LEARN;
	public static String SERVERSIDE_DRILLDOWN_LINK_HELP;
	/**
	 * The SUMMARY_COLUMN fields hold column group and column names.
	 */
	public static String SUMMARY_COLUMN_GROUP_MAIN;
	public static String SUMMARY_COLUMN_GROUP_TIMECHART;
	public static String SUMMARY_COLUMN_GROUP_VALUES;
	public static String SUMMARY_COLUMN_TIMECHART;
	public static String SUMMARY_COLUMN_TOTAL;
	/**
	 * The TAB fields come in pairs of a caption and a _TOOLTIP, each pair being two keys.
	 */
	public static String TAB_COCKPIT;
	public static String TAB_COCKPIT_TOOLTIP;
	public static String TAB_HOTSPOTS;
	public static String TAB_HOTSPOTS_TOOLTIP;
	public static String TAB_NETWORKREQUESTS;
	public static String TAB_NETWORKREQUESTS_TOOLTIP;
	public static String TAB_OVERVIEW;
	public static String TAB_OVERVIEW_TOOLTIP;
	public static String TAB_PAGES;
	public static String TAB_PAGES_TOOLTIP;
	public static String TAB_PERFORMANCEREPORT;
	public static String TAB_PERFORMANCEREPORT_TOOLTIP;
	public static String TAB_USER_EXPERIENCE_REPORT;
	public static String TAB_USER_EXPERIENCE_REPORT_TOOLTIP;
	public static String TAB_PUREPATHS;
	public static String TAB_PUREPATHS_TOOLTIP;
	public static String TAB_SUMMARY;
	public static String TAB_SUMMARY_TOOLTIP;
	public static String TAB_WELCOME;
	public static String TAB_WELCOME_TOOLTIP;
	/**
	 * The TIMECHART and TIMELINE_DETAILS fields hold labels for time displays. They are texts only
	 * and carry no units or scales of their own.
	 */
	public static String TIMECHART_LOADTIME;
	public static String TIMECHART_USERTIME;
	public static String TIMELINE_DETAILS_DURATION_PHASE;
	public static String TIMELINE_DETAILS_DURATION_TOTAL;
	public static String TIMELINE_DETAILS_LOADTIME;
	public static String TIMELINE_DETAILS_USERTIME;
	/**
	 * The TOOLTIP fields hold short hover texts loaded by exact key.
	 */
	public static String TOOLTIP_ACTIVE;
	public static String TOOLTIP_DOCUMENT;
	public static String TOOLTIP_OFFSET;
	public static String TOOLTIP_PAGE;
	public static String TOOLTIP_VIEWMODE;
	/**
	 * The URL fields hold web addresses loaded from the same bundle as the texts. A
	 * locale-specific bundle can therefore point to different addresses, and changing an address
	 * needs only an edit to the properties file. The class does not check that a value is a valid
	 * address.
	 */
	public static String URL_BUG;
	public static String URL_COMMUNITY_FORUM;
	public static String URL_DOWNLOAD;
	public static String URL_DOWNLOAD_CURRENT;
	public static String URL_DOWNLOAD_BETA;
	public static String URL_FEEDABCK;
	public static String URL_SHARE_WITH_A_FRIEND;
	public static String URL_VERSION;
	public static String URL_RELEASENOTES;
	public static String URL_SERVERSIDE_DRILLDOWN;
	public static String URL_SERVERSIDE_DRILLDOWN_HELP;
	public static String URL_WELCOME_ONLINE;
	public static String URL_WELCOME_OFFLINE;
	/**
	 * The URL_SOW_ONLINE and URL_SOW_OFFLINE fields are two independent keys. Which one a caller
	 * reads is decided outside this class.
	 */
	public static String URL_SOW_ONLINE;
	public static String URL_SOW_OFFLINE;
	public static String URL_SOTW;
	public static String URL_PRIVACY_STATEMENT;
	public static String URL_FORGOT_PASSWORD;
	public static String URL_TROUBLESHOOTING_PAGE;
	public static String URL_USER_EXPERIENCE;
	public static String URL_YOU_ARE_BLIND;
	public static String URL_GO_WEB;
	/**
	 * The AUTOANALYSIS tab texts come as TITLE and DETAIL pairs. Both halves of a pair are
	 * separate fields and need separate keys.
	 */
	public static String AUTOANALYSIS_KPITAB_OVERVIEW_TITLE;
	public static String AUTOANALYSIS_KPITAB_OVERVIEW_DETAIL;
	public static String AUTOANALYSIS_SUMMARYTAB_OVERVIEW_TITLE;
	public static String AUTOANALYSIS_SUMMARYTAB_OVERVIEW_DETAIL;
	/**
	 * The AUTOANALYSYS prefix on this and several following fields is part of the key. Bundle
	 * entries must use it exactly as declared.
	 */
	public static String AUTOANALYSYS_SUMMARYTAB_INTRODUCE_CATEGORIES_TITLE;
	public static String AUTOANALYSYS_SUMMARYTAB_INTRODUCE_CATEGORIES_DETAIL;
	public static String AUTOANALYSIS_SUMMARYTAB_SOW_REFRESH_DATA;
	public static String AUTOANALYSIS_SUMMARYTAB_SOW_NO_AUTOMATIC_UPDATE_WARNING;
	public static String AUTOANALYSIS_SUMMARYTAB_SOW_NO_AUTOMATIC_UPDATE_WARNING_LINK;
	public static String AUTOANALYSYS_SUMMARYTAB_SOW_COMPARETEXT;
	public static String AUTOANALYSYS_SUMMARYTAB_SOW_YOUAREHERE_MS;
	public static String AUTOANALYSYS_SUMMARYTAB_SOW_YOUAREHERE;
	/**
	 * The SOW_50PERC and SOW_95PERC fields are text keys only. Any percentage figures appear in
	 * the text itself or are supplied by the caller.
	 */
	public static String AUTOANALYSYS_SUMMARYTAB_SOW_50PERC;
	public static String AUTOANALYSYS_SUMMARYTAB_SOW_95PERC;
	public static String AUTOANALYSYS_SUMMARYTAB_SOW_SMALLERTHAN_MS;
	public static String AUTOANALYSYS_SUMMARYTAB_SOW_SMALLERTHAN;
	/**
	 * The numbered _1 to _4 fields are four unrelated keys to NLS, which has no notion of lists or
	 * arrays. Adding a fifth entry needs a new field and a new key.
	 */
	public static String AUTOANALYSIS_SUMMARYTAB_SOW_BESTPRACTICE_COMPARE_1;
	public static String AUTOANALYSIS_SUMMARYTAB_SOW_BESTPRACTICE_COMPARE_2;
	public static String AUTOANALYSIS_SUMMARYTAB_SOW_BESTPRACTICE_COMPARE_3;
	public static String AUTOANALYSIS_SUMMARYTAB_SOW_BESTPRACTICE_COMPARE_4;
	public static String AUTOANALYSIS_SUMMARYTAB_SOW_CATEGORY_COMPARE_1;
	public static String AUTOANALYSIS_SUMMARYTAB_SOW_CATEGORY_COMPARE_2;
	public static String AUTOANALYSIS_SUMMARYTAB_SOW_CATEGORY_COMPARE_3;
	public static String AUTOANALYSIS_SUMMARYTAB_SOW_CATEGORY_COMPARE_4;
	public static String AUTOANALYSIS_SUMMARYTAB_SOW_OVERALL_RANK;
	public static String AUTOANALYSIS_SUMMARYTAB_SOW_CACHING_RANK;
	public static String AUTOANALYSIS_SUMMARYTAB_SOW_NETWORK_RANK;
	public static String AUTOANALYSIS_SUMMARYTAB_SOW_SERVER_RANK;
	public static String AUTOANALYSIS_SUMMARYTAB_SOW_JAVASCRIPT_RANK;
	public static String AUTOANALYSIS_SUMMARYTAB_SOW_FIRST_IMPRESSION;
	public static String AUTOANALYSIS_SUMMARYTAB_SOW_ONLOAD_TIME;
	public static String AUTOANALYSIS_SUMMARYTAB_SOW_FULLY_LOADED;
	public static String AUTOANALYSIS_SUMMARYTAB_SOW_SERVER_TIME;
	public static String AUTOANALYSIS_SUMMARYTAB_SOW_CLIENT_TIME;
	public static String AUTOANALYSIS_SUMMARYTAB_SOW_ROUNDTRIPS;
	/**
	 * The SUMMARYTAB category texts (CACHE, NETWORK, SERVERSIDE, JAVASCRIPT) each come as a TITLE
	 * and DETAIL pair.
	 */
	public static String AUTOANALYSIS_SUMMARYTAB_CACHE_TITLE;
	public static String AUTOANALYSIS_SUMMARYTAB_CACHE_DETAIL;
	public static String AUTOANALYSIS_SUMMARYTAB_NETWORK_TITLE;
	public static String AUTOANALYSIS_SUMMARYTAB_NETWORK_DETAIL;
	public static String AUTOANALYSIS_SUMMARYTAB_SERVERSIDE_TITLE;
	public static String AUTOANALYSIS_SUMMARYTAB_SERVERSIDE_DETAIL;
	public static String AUTOANALYSIS_SUMMARYTAB_JAVASCRIPT_TITLE;
	public static String AUTOANALYSIS_SUMMARYTAB_JAVASCRIPT_DETAIL;
	/**
	 * The EXPLAINATION fields come in sets of three per topic, _OK, _WARNING and _ERROR. A caller
	 * picks one by status, and each needs its own bundle entry.
	 */
	public static String AUTOANALYSIS_SUMMARYTAB_EXPLAINATION_FIRST_OK;
	public static String AUTOANALYSIS_SUMMARYTAB_EXPLAINATION_FIRST_WARNING;
	public static String AUTOANALYSIS_SUMMARYTAB_EXPLAINATION_FIRST_ERROR;
	public static String AUTOANALYSIS_SUMMARYTAB_EXPLAINATION_LOAD_OK;
	public static String AUTOANALYSIS_SUMMARYTAB_EXPLAINATION_LOAD_WARNING;
	public static String AUTOANALYSIS_SUMMARYTAB_EXPLAINATION_LOAD_ERROR;
	public static String AUTOANALYSIS_SUMMARYTAB_EXPLAINATION_LAST_OK;
	public static String AUTOANALYSIS_SUMMARYTAB_EXPLAINATION_LAST_WARNING;
	public static String AUTOANALYSIS_SUMMARYTAB_EXPLAINATION_LAST_ERROR;
	public static String AUTOANALYSIS_SUMMARYTAB_EXPLAINATION_REQUESTS_OK;
	public static String AUTOANALYSIS_SUMMARYTAB_EXPLAINATION_REQUESTS_WARNING;
	public static String AUTOANALYSIS_SUMMARYTAB_EXPLAINATION_REQUESTS_ERROR;
	public static String AUTOANALYSIS_CACHETAB_OVERVIEW_TITLE;
	public static String AUTOANALYSIS_CACHETAB_OVERVIEW_DETAIL;
	/**
	 * The _NORESOURCES, _NOHOTSPOT, _NOXHR and similar variants are alternative titles with their
	 * own keys. Choosing between a variant and its main title happens where they are shown.
	 */
	public static String AUTOANALYSIS_CACHETAB_NOCACHING_TITLE;
	public static String AUTOANALYSIS_CACHETAB_NOCACHING_TITLE_NORESOURCES;
	public static String AUTOANALYSIS_CACHETAB_NOCACHING_DETAIL;
	public static String AUTOANALYSIS_CACHETAB_SHORTCACHE_TITLE;
	public static String AUTOANALYSIS_CACHETAB_SHORTCACHE_TITLE_NORESOURCES;
	public static String AUTOANALYSIS_CACHETAB_SHORTCACHE_DETAIL;
	public static String AUTOANALYSIS_CACHETAB_MIME_TITLE;
	public static String AUTOANALYSIS_CACHETAB_MIME_DETAIL;
	public static String AUTOANALYSIS_JSTAB_OVERVIEW_TITLE;
	public static String AUTOANALYSIS_JSTAB_OVERVIEW_DETAIL;
	public static String AUTOANALYSIS_JSTAB_HOTSPOT_TITLE;
	public static String AUTOANALYSIS_JSTAB_HOTSPOT_TITLE_NOHOTSPOT;
	public static String AUTOANALYSIS_JSTAB_HOTSPOT_DETAIL;
	public static String AUTOANALYSIS_JSTAB_XHR_TITLE;
	public static String AUTOANALYSIS_JSTAB_XHR_TITLE_NOXHR;
	public static String AUTOANALYSIS_JSTAB_XHR_DETAIL;
	public static String AUTOANALYSIS_NETWORK_OVERVIEW_TITLE;
	public static String AUTOANALYSIS_NETWORK_OVERVIEW_DETAIL;
	public static String AUTOANALYSIS_NETWORK_REDIRECTS_TITLE;
	public static String AUTOANALYSIS_NETWORK_REDIRECTS_TITLE_NOREDIRECTS;
	public static String AUTOANALYSIS_NETWORK_REDIRECTS_DETAIL;
	public static String AUTOANALYSIS_NETWORK_CSS_TITLE;
	public static String AUTOANALYSIS_NETWORK_CSS_TITLE_NOCSS;
	public static String AUTOANALYSIS_NETWORK_CSS_DETAIL;
	public static String AUTOANALYSIS_NETWORK_IMAGES_TITLE;
	public static String AUTOANALYSIS_NETWORK_IMAGES_TITLE_NOIMAGES;
	public static String AUTOANALYSIS_NETWORK_IMAGES_DETAIL;
	public static String AUTOANALYSIS_NETWORK_JAVASCRIPT_TITLE;
	public static String AUTOANALYSIS_NETWORK_JAVASCRIPT_TITLE_NOJS;
	public static String AUTOANALYSIS_NETWORK_JAVASCRIPT_DETAIL;
	public static String AUTOANALYSIS_NETWORK_DOMAIN_TITLE;
	public static String AUTOANALYSIS_NETWORK_DOMAIN_DETAIL;
	public static String AUTOANALYSIS_SERVER_OVERVIEW_TITLE;
	public static String AUTOANALYSIS_SERVER_OVERVIEW_DETAIL;
	public static String AUTOANALYSIS_SERVER_APPTIME_TITLE;
	public static String AUTOANALYSIS_SERVER_APPTIME_DETAIL;
	public static String AUTOANALYSIS_SERVER_INFORMATION_TITLE;
	public static String AUTOANALYSIS_SERVER_INFORMATION_DETAIL;
	/**
	 * The AUTOANALYSIS_BEACON fields hold two confirmation texts, one for upload and one for
	 * opening an address.
	 */
	public static String AUTOANALYSIS_BEACON_CONFIRM_UPLOAD;
	public static String AUTOANALYSIS_BEACON_CONFIRM_OPENURL;
	/**
	 * Loaded from the key USE_DEFAULT_FF_PROFILE. It is text only, like the others.
	 */
	public static String USE_DEFAULT_FF_PROFILE;
	/**
	 * The USER_AUTH_CONTROLLER fields are outcome messages, split into CREATION and VERIFICATION
	 * groups. Each error case has its own key, so a new case needs both a field and an entry.
	 */
	public static String USER_AUTH_CONTROLLER_CREATION_ERROR;
	public static String USER_AUTH_CONTROLLER_CREATION_ERROR_ACCOUNT_EXISTS;
	public static String USER_AUTH_CONTROLLER_CREATION_ERROR_ACCOUNT_NOT_FOUND;
	public static String USER_AUTH_CONTROLLER_CREATION_ERROR_EXTERNAL_SYSTEM;
	public static String USER_AUTH_CONTROLLER_CREATION_ERROR_INPUT_MISSING;
	public static String USER_AUTH_CONTROLLER_CREATION_ERROR_INVALID_EMAIL;
	public static String USER_AUTH_CONTROLLER_CREATION_ERROR_INVALID_PASSWORD;
	public static String USER_AUTH_CONTROLLER_CREATION_ERROR_LOGIN_FAILED;
	public static String USER_AUTH_CONTROLLER_CREATION_ERROR_NOT_CONFIRMED;
	public static String USER_AUTH_CONTROLLER_CREATION_ERROR_SEE_LOG;
	public static String USER_AUTH_CONTROLLER_CREATION_SUCCESS;
	public static String USER_AUTH_CONTROLLER_VERIFICATION_ERROR;
	public static String USER_AUTH_CONTROLLER_VERIFICATION_ERROR_EXTERNAL_SYSTEM;
	public static String USER_AUTH_CONTROLLER_VERIFICATION_ERROR_SEE_LOG;
	public static String USER_AUTH_CONTROLLER_VERIFICATION_SUCCESS;
	public static String USER_AUTH_CONTROLLER_WS_CLIENT_INSTANTIATION_ERROR;
	/**
	 * The USER_AUTH_DIALOG fields hold labels, buttons and intro texts for an account dialog. Form
	 * field names such as EMAIL or PHONE are captions only.
	 */
	public static String USER_AUTH_DIALOG_ACCESS_TO_FORUM;
	public static String USER_AUTH_DIALOG_ALREADY_HAVE;
	public static String USER_AUTH_DIALOG_APPLY;
	public static String USER_AUTH_DIALOG_CANCEL;
	public static String USER_AUTH_DIALOG_CANNOT_CONTACT_DIALOG_MESSAGE;
	public static String USER_AUTH_DIALOG_CANNOT_CONTACT_DIALOG_TITLE;
	public static String USER_AUTH_DIALOG_CLOSE;
	public static String USER_AUTH_DIALOG_COMPANY;
	public static String USER_AUTH_DIALOG_CONFIGURE_CONNECTION;
	public static String USER_AUTH_DIALOG_CONFIRM_PASSWORD;
	public static String USER_AUTH_DIALOG_CONTINUE_TRIAL;
	public static String USER_AUTH_DIALOG_COUNTRY;
	public static String USER_AUTH_DIALOG_CREATE_NEW;
	public static String USER_AUTH_DIALOG_CREATE_NEW_ACCOUNT;
	public static String USER_AUTH_DIALOG_EMAIL;
	public static String USER_AUTH_DIALOG_EXIT_TRIAL_ENDED;
	public static String USER_AUTH_DIALOG_FIRST_NAME;
	public static String USER_AUTH_DIALOG_FORGOT_PASSWORD;
	public static String USER_AUTH_DIALOG_INTRO_TEXT;
	public static String USER_AUTH_DIALOG_INTRO_TEXT_1;
	public static String USER_AUTH_DIALOG_JOIN_COMMUNITY;
	public static String USER_AUTH_DIALOG_LAST_NAME;
	public static String USER_AUTH_DIALOG_LATEST_SOTW;
	public static String USER_AUTH_DIALOG_NOTIFY_ME;
	public static String USER_AUTH_DIALOG_PASSWORD;
	public static String USER_AUTH_DIALOG_PASSWORDS_DO_NOT_MATCH;
	public static String USER_AUTH_DIALOG_PHONE;
	public static String USER_AUTH_DIALOG_READ_PRIVACY;
	public static String USER_AUTH_DIALOG_SHELL_TITLE;
	public static String USER_AUTH_DIALOG_STATE;
	public static String USER_AUTH_DIALOG_UNLIMITED_ACCESS;
	public static String USER_AUTH_DIALOG_USE_EXISTING_ACCOUNT;
	/**
	 * The USER_EXP fields hold header, body and description texts. Title and text entries are
	 * separate keys.
	 */
	public static String USER_EXP_MULTIPLIER;
	public static String USER_EXP_WHAT_DO_YOU_KNOW_HEADER;
	public static String USER_EXP_WHAT_DO_YOU_KNOW_TEXT;
	public static String USER_EXP_YOU_ARE_BLIND_TITLE;
	public static String USER_EXP_YOU_ARE_BLIND_TEXT;
	public static String USER_EXP_GO_WEB_20_HEADER;
	public static String USER_EXP_GO_WEB_20_TEXT;
	public static String USER_EXP_WEB_20_ACTIONS;
	public static String USER_EXP_PAGE_VIEWS;
	public static String USER_EXP_USER_EXPERIENCE_MANAGEMENT;
	public static String USER_EXP_HEADER;
	public static String USER_EXP_BODY;
	public static String USER_EXP_MULTIPLIER_DESCRIPTION;
	public static String USER_EXP_PAGE_ACTIONS;
	public static String USER_EXP_PAGE_ACTIONS_DESC;
	public static String USER_EXP_WEB20_ACTIONS;
	public static String USER_EXP_WEB20_ACTIONS_DESC;
	public static String USER_EXP_PAGE_VIEWS_DESC;
	/**
	 * The last message field. The static initializer after it is the single point where NLS
	 * assigns all the fields above. It runs once per class loader, so later changes to the bundle
	 * file are not seen until the class is loaded again.
	 */
	public static String USER_EXP_SESSION_CONTAINS;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, MessageConstants.class);
	}

	/**
	 * The private constructor prevents instances, because all content is static. NLS works only on
	 * the class object passed to initializeMessages and never needs an instance.
	 */
	private MessageConstants() {
	}
}
