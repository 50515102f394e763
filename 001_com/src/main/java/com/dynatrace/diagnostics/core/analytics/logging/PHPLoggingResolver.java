/*
 * Resolves PHP logging calls. A class matches if its name contains "Zend_Log" or "Logger", and
 * Zend log priorities 0 to 7 are mapped to their names. This class implements LoggingResolver
 * directly instead of extending AbstractJavaLoggingResolver. It therefore declares its own node
 * identifier method and has no getAPI.
 */
package com.dynatrace.diagnostics.core.analytics.logging;

import com.dynatrace.diagnostics.core.datacenter.shared.PurePathNodeInfoIdentifier;

public class PHPLoggingResolver implements LoggingResolver {

	private static final String zendLogPattern = "Zend_Log";
	private static final String loggerPattern = "Logger";

	/**
	 * Priority 0 is the most severe (EMERG) and 7 the least (DEBUG).
	 */
	public static final int PHP_ZEND_LOG_EMERG = 0;
	public static final int PHP_ZEND_LOG_ALERT = 1;
	public static final int PHP_ZEND_LOG_CRIT = 2;
	public static final int PHP_ZEND_LOG_ERR = 3;
	public static final int PHP_ZEND_LOG_WARN = 4;
	public static final int PHP_ZEND_LOG_NOTICE = 5;
	public static final int PHP_ZEND_LOG_INFO = 6;
	public static final int PHP_ZEND_LOG_DEBUG = 7;

	public static final String PHP_ZEND_LOG_EMERG_STR = "EMERG";
	public static final String PHP_ZEND_LOG_ALERT_STR = "ALERT";
	public static final String PHP_ZEND_LOG_CRIT_STR = "CRIT";
	public static final String PHP_ZEND_LOG_ERR_STR = "ERR";
	public static final String PHP_ZEND_LOG_WARN_STR = "WARN";
	public static final String PHP_ZEND_LOG_NOTICE_STR = "NOTICE";
	public static final String PHP_ZEND_LOG_INFO_STR = "INFO";
	public static final String PHP_ZEND_LOG_DEBUG_STR = "DEBUG";

	@Override
	public boolean handlesClass(String classname) {
		// Both tests are case-sensitive substring matches. Any name containing "Logger" qualifies,
		// for example "MyLogger". A null name throws NullPointerException.
		return (classname.indexOf(zendLogPattern) != -1 || classname.indexOf(loggerPattern) != -1);
	}

	@Override
	public String getLoggingLevelAsString(int severity) {
		// A priority outside 0 to 7 comes back as decimal text, for example 8 gives "8".
		switch (severity) {
			case PHP_ZEND_LOG_DEBUG:
				return PHP_ZEND_LOG_DEBUG_STR;
			case PHP_ZEND_LOG_WARN:
				return PHP_ZEND_LOG_WARN_STR;
			case PHP_ZEND_LOG_INFO:
				return PHP_ZEND_LOG_INFO_STR;
			case PHP_ZEND_LOG_ERR:
				return PHP_ZEND_LOG_ERR_STR;
			case PHP_ZEND_LOG_EMERG:
				return PHP_ZEND_LOG_EMERG_STR;
			case PHP_ZEND_LOG_CRIT:
				return PHP_ZEND_LOG_CRIT_STR;
			case PHP_ZEND_LOG_NOTICE:
				return PHP_ZEND_LOG_NOTICE_STR;
			case PHP_ZEND_LOG_ALERT:
				return PHP_ZEND_LOG_ALERT_STR;
			default:
				return Integer.toString(severity);
		}
	}
	
	public PurePathNodeInfoIdentifier getNodeInfoIdentifier() {
		return PurePathNodeInfoIdentifier.EXECPATHNODE_PHP_LOGGING;
	}
}
