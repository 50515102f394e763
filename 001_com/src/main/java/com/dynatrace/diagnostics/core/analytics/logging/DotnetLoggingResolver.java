/*
 * Resolves .NET logging calls. It accepts every class name and turns one combined severity number
 * space into level text. That space holds log4net levels, application-log levels and Windows
 * event-log levels. getNodeInfoIdentifier(String) sorts the calling class into log4net, event log
 * or generic .NET logging by substring.
 */
package com.dynatrace.diagnostics.core.analytics.logging;

import com.dynatrace.diagnostics.core.datacenter.shared.PurePathNodeInfoIdentifier;

public class DotnetLoggingResolver extends AbstractJavaLoggingResolver {

	public static final String CLASS_PATTERN_LOG4NET = "log4net";
	public static final String CLASS_PATTERN_WINDOWS_EVENT_LOG = "EventLog";

	/* values */
	public static final int LOG4NET_OFF_INT = 2147483647;
	/**
	 * Log4net levels fall in steps of 10000, from emergency at 120000 down to verbose at 10000.
	 * OFF is Integer.MAX_VALUE, ALL is Integer.MIN_VALUE and -1 marks an invalid level.
	 */
	public static final int LOG4NET_EMERGENCY_INT = 120000;
	public static final int LOG4NET_FATAL_INT = 110000;
	public static final int LOG4NET_ALERT_INT = 100000;
	public static final int LOG4NET_CRITICAL_INT = 90000;
	public static final int LOG4NET_SEVERE_INT = 80000;
	public static final int LOG4NET_ERROR_INT = 70000;
	public static final int LOG4NET_WARN_INT = 60000;
	public static final int LOG4NET_NOTICE_INT = 50000;
	public static final int LOG4NET_INFO_INT = 40000;
	public static final int LOG4NET_DEBUG_INT = 30000;
	public static final int LOG4NET_TRACE_INT = 20000;
	public static final int LOG4NET_VERBOSE_INT = 10000;
	public static final int LOG4NET_ALL_INT = -2147483648;
	public static final int LOG4NET_INVALID_INT = -1;

	/* constants */
	public static final String LOG4NET_OFF = "OFF";
	/**
	 * LOG4NET_ERROR's text also serves the application-log and event-log error codes in
	 * getLoggingLevelAsString.
	 */
	public static final String LOG4NET_EMERGENCY = "EMERGENCY";
	public static final String LOG4NET_FATAL = "FATAL";
	public static final String LOG4NET_ALERT = "ALERT";
	public static final String LOG4NET_CRITICAL = "CRITICAL";
	public static final String LOG4NET_SEVERE = "SEVERE";
	public static final String LOG4NET_ERROR = "ERROR";
	public static final String LOG4NET_WARN = "WARN";
	public static final String LOG4NET_NOTICE = "NOTICE";
	public static final String LOG4NET_INFO = "INFO";
	public static final String LOG4NET_DEBUG = "DEBUG";
	public static final String LOG4NET_TRACE = "TRACE";
	public static final String LOG4NET_VERBOSE = "VERBOSE";
	public static final String LOG4NET_ALL = "ALL";
	public static final String LOG4NET_INVALID = "INVALID";

	/* values */
	public static final int LOGAPPL_INTERROR_INT = 70003;
	/**
	 * Each of these values sits one to three above a log4net level, for example 70001 to 70003
	 * above error's 70000. This keeps them distinct as switch case labels.
	 */
	public static final int LOGAPPL_EXTERROR_INT = 70002;
	public static final int LOGAPPL_ERROR_INT = 70001;
	public static final int LOGAPPL_ADMIN_INT = 50002;
	public static final int LOGAPPL_AUDIT_INT = 40002;
	public static final int LOGAPPL_COMMON_INT = 40001;
	public static final int LOGAPPL_TRACE_INT = 30001;

	/* constants */
	public static final String LOGAPPL_INTERROR = "INT.ERROR";
	public static final String LOGAPPL_EXTERROR = "EXT.ERROR";
	public static final String LOGAPPL_ERROR = "ERROR";
	public static final String LOGAPPL_ADMIN = "ADMIN";
	public static final String LOGAPPL_COMMON = "COMMON";
	public static final String LOGAPPL_AUDIT = "AUDIT";
	public static final String LOGAPPL_TRACE = "TRACE";

	/* constants */
	public static final String WINEVENTLOG_ERROR = "ERROR";
	public static final String WINEVENTLOG_WARNING = "WARNING";
	public static final String WINEVENTLOG_INFORMATION = "INFORMATION";
	public static final String WINEVENTLOG_SUCCESSAUDIT = "SUCCESSAUDIT";
	public static final String WINEVENTLOG_FAILUREAUDIT = "FAILUREAUDIT";

	/* values */
	public static final int WINEVENTLOG_ERROR_INT = LOGAPPL_ERROR_INT + 3;
	public static final int WINEVENTLOG_WARNING_INT = LOG4NET_WARN_INT + 1;
	public static final int WINEVENTLOG_INFORMATION_INT = LOG4NET_INFO_INT + 3;
	public static final int WINEVENTLOG_SUCCESSAUDIT_INT = LOG4NET_INFO_INT + 4;
	public static final int WINEVENTLOG_FAILUREAUDIT_INT = LOG4NET_INFO_INT + 5;


	@Override
	public boolean handlesClass(String classname) {
		// Matches any class name, so this resolver never declines a class.
		return true;
	}
	
	@Override
	public String getLoggingLevelAsString(int severity) {
		// Three separate codes (70000, 70001 and 70004) all come back as "ERROR". Any code not
		// listed falls to the default and comes back as "OFF", not as its decimal text.
		switch (severity) {
			case LOG4NET_VERBOSE_INT:
				return LOG4NET_VERBOSE;
			case LOG4NET_EMERGENCY_INT:
				return LOG4NET_EMERGENCY;
			case LOG4NET_FATAL_INT:
				return LOG4NET_FATAL;
			case LOG4NET_ALERT_INT:
				return LOG4NET_ALERT;
			case LOG4NET_CRITICAL_INT:
				return LOG4NET_CRITICAL;
			case LOG4NET_SEVERE_INT:
				return LOG4NET_SEVERE;
			case LOG4NET_ERROR_INT:
			case LOGAPPL_ERROR_INT:
			case WINEVENTLOG_ERROR_INT:
				return LOG4NET_ERROR;
			case LOGAPPL_INTERROR_INT:
				return LOGAPPL_INTERROR;
			case LOGAPPL_EXTERROR_INT:
				return LOGAPPL_EXTERROR;
			case LOG4NET_WARN_INT:
				return LOG4NET_WARN;
			case WINEVENTLOG_WARNING_INT:
				return WINEVENTLOG_WARNING;
			case LOG4NET_NOTICE_INT:
				return LOG4NET_NOTICE;
			case LOG4NET_INFO_INT:
				return LOG4NET_INFO;
			case WINEVENTLOG_INFORMATION_INT:
				return WINEVENTLOG_INFORMATION;
			case WINEVENTLOG_SUCCESSAUDIT_INT:
				return WINEVENTLOG_SUCCESSAUDIT;
			case WINEVENTLOG_FAILUREAUDIT_INT:
				return WINEVENTLOG_FAILUREAUDIT;
			case LOG4NET_DEBUG_INT:
				return LOG4NET_DEBUG;
			case LOGAPPL_TRACE_INT:
				return LOGAPPL_TRACE;
			case LOG4NET_TRACE_INT:
				return LOG4NET_TRACE;
			case LOGAPPL_COMMON_INT:
				return LOGAPPL_COMMON;
			case LOGAPPL_AUDIT_INT:
				return LOGAPPL_AUDIT;
			case LOGAPPL_ADMIN_INT:
				return LOGAPPL_ADMIN;
			case LOG4NET_OFF_INT:
				return LOG4NET_OFF;
			case LOG4NET_ALL_INT:
				return LOG4NET_ALL;
			case LOG4NET_INVALID_INT:
				return LOG4NET_INVALID;
			default:
				return LOG4NET_OFF;
		}
	}

	/**
	 * The log4net check runs first, so a name containing both "log4net" and "EventLog" gives
	 * EXECPATHNODE_LOG4NET. Both matches are case-sensitive, so "LOG4NET" is not recognised.
	 */
	public PurePathNodeInfoIdentifier getNodeInfoIdentifier(String classname) {
		if (classname == null) return PurePathNodeInfoIdentifier.EXECPATHNODE_NETLOG;
		
		if (hasLog4netPattern(classname)) return PurePathNodeInfoIdentifier.EXECPATHNODE_LOG4NET;
		else if (hasEventLogPattern(classname)) return PurePathNodeInfoIdentifier.EXECPATHNODE_EVENTLOG;
		else return PurePathNodeInfoIdentifier.EXECPATHNODE_NETLOG;
	}

	private static boolean hasLog4netPattern(String line) {
		return line.indexOf(CLASS_PATTERN_LOG4NET) != -1;
	}

	private static boolean hasEventLogPattern(String line) {
		return line.indexOf(CLASS_PATTERN_WINDOWS_EVENT_LOG) != -1;
	}
	
	@Override
	public String getAPI() {
		return "Log";
	}
}
