/*
 * Maps each PurePath info-node or custom-string kind to an optional raw id string and a
 * display-name template, and turns that template into displayed text. Callers use
 * getLocalizedString for fixed texts, or getLocalizedStringWithParams to fill the {0}-style slots
 * through TextUtils.merge. Only the three communication-type constants carry a parameter-localizer
 * class. For them, arguments that equal one of that class's constants are replaced by that
 * constant's own localized text before merging. A false interpretSourceInternalRecursion flag
 * additionally shortens argument types, but only for ENHANCEDSAMPLINGNODE_SPECIAL_METHOD_NAME.
 * IS_NULL serves as the "no info node" marker.
 */
package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.core.datacenter.shared.types.CommunicationTypeIdentifier;
import com.dynatrace.diagnostics.sdk.ui.utils.IRuntimeLocalizer;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

/**
 * <p>
 * Identifies info nodes and custom PurePath node strings together with their display names.
 * Display names may contain <code>{0}</code>-style placeholders that are filled in by
 * {@link #getLocalizedStringWithParams(Object...)}.
 * </p>
 */
public enum PurePathNodeInfoIdentifier implements IRuntimeLocalizer {

	// First: the INFONODEs =============================================================

	INFONODE_ASYNCHRONOUS("Asynchronous Path", Messages.NodeInfoDisplayName_INFONODE_ASYNCHRONOUS, null),
	INFONODE_SYNCHRONOUS("Synchronous Path", Messages.NodeInfoDisplayName_INFONODE_SYNCHRONOUS, null),
	INFONODE_PARTLY_ASYNCHRONOUS("Synchronous Path (partly asynchronous)", Messages.NodeInfoDisplayName_INFONODE_PARTLY_ASYNCHRONOUS, null),
	INFONODE_WEB_REQUEST("Web Request", Messages.NodeInfoDisplayName_INFONODE_WEB_REQUEST, null),
	INFONODE_WEB_REQUEST_FAILED("Failed Web Request", Messages.NodeInfoDisplayName_INFONODE_WEB_REQUEST_FAILED, null),
	INFONODE_WEB_REQUESTS("Web Requests", Messages.NodeInfoDisplayName_INFONODE_WEB_REQUESTS, null),
	INFONODE_SUB_FRAME("Frame", Messages.NodeInfoDisplayName_INFONODE_SUB_FRAME, null),
	INFONODE_SUB_FRAMES("Frames", Messages.NodeInfoDisplayName_INFONODE_SUB_FRAMES, null),
	INFONODE_SUB_ACTIONS("Action continues on a different page", Messages.NodeInfoDisplayName_INFONODE_SUB_ACTIONS, null),
	INFONODE_THIRD_PARTY("Slow third party content", Messages.NodeInfoDisplayName_INFONODE_THIRD_PARTY, null),
	INFONODE_PROCESSING("Processing...", Messages.NodeInfoDisplayName_INFONODE_PROCESSING, null),
	INFONODE_INCOMPLETE_SUB_PATH("Incomplete", Messages.NodeInfoDisplayName_INFONODE_INCOMPLETE_SUB_PATH, null),
	INFONODE_TRUNCATED_SUB_PATH("Truncated", Messages.NodeInfoDisplayName_INFONODE_TRUNCATED_SUB_PATH, null),
	INFONODE_TIMEOUT_SUB_PATH("Timeout", Messages.NodeInfoDisplayName_INFONODE_TIMEOUT_SUB_PATH, null),
	INFONODE_CORRUPTED_SUB_PATH("Corrupted", Messages.NodeInfoDisplayName_INFONODE_CORRUPTED_SUB_PATH, null),
	INFONODE_NO_INSTRUMENTED_METHODS("Execution Path not instrumented", Messages.NodeInfoDisplayName_INFONODE_NO_INSTRUMENTED_METHODS, null),
	
	/**
	 * From here on, templates contain placeholders, so their text is only complete when produced
	 * by getLocalizedStringWithParams; getLocalizedString returns them with the {0} still in
	 * place.
	 */
	INFONODE_SET_TIMEOUT_IN_MILLISECONDS("setTimeout({0}ms)", Messages.NodeInfoDisplayName_INFONODE_SET_TIMEOUT, null),
	INFONODE_SET_INTERVAL_IN_MILLISECONDS("setInterval({0}ms)", Messages.NodeInfoDisplayName_INFONODE_SET_INTERVAL, null),
	INFONODE_XHR("Sending XMLHttpRequest", Messages.NodeInfoDisplayName_INFONODE_XHR, null),
	INFONODE_TIMEOUT_FIRED("Timeout fired", Messages.NodeInfoDisplayName_INFONODE_TIMEOUT_FIRED, null),
	INFONODE_INTERVAL_FIRED("Interval fired", Messages.NodeInfoDisplayName_INFONODE_INTERVAL_FIRED, null),
	INFONODE_SENDING_REQUEST("Sending Network Request", Messages.NodeInfoDisplayName_INFONODE_SENDING_REQUEST, null),
	INFONODE_ONREADYSTATE_FIRED("onreadystatechange fired", Messages.NodeInfoDisplayName_INFONODE_ONREADYSTATE_FIRED, null),
	INFONODE_JAVASCRIPT_ERROR_THROWN("JavaScript error thrown", Messages.NodeInfoDisplayName_INFONODE_JAVASCRIPT_ERROR_THROWN, null),
	CUSTOM_TAGGING_CLASS("[CustomTagging]", Messages.NodeInfoDisplayName_CUSTOM_TAGGING_CLASS, null),
	ASYNCHRONOUS_INVOCATION("Asynchronous Invocation", Messages.NodeInfoDisplayName_ASYNCHRONOUS_INVOCATION, null),
	SYNCHRONOUS_INVOCATION("Synchronous Invocation", Messages.NodeInfoDisplayName_SYNCHRONOUS_INVOCATION, null),
	/**
	 * These three are the only constants with a parameter localizer, so only for them are
	 * CommunicationTypeIdentifier arguments replaced by localized text instead of being merged as
	 * given.
	 */
	INFONODE_ASYNCHRONOUS_WITH_COMMUNICATIONTYPE("Asynchronous Path ({0})", Messages.NodeInfoDisplayName_INFONODE_ASYNCHRONOUS_WITH_COMMUNICATIONTYPE, CommunicationTypeIdentifier.class),
	INFONODE_SYNCHRONOUS_WITH_COMMUNICATIONTYPE("Synchronous Path ({0})", Messages.NodeInfoDisplayName_INFONODE_SYNCHRONOUS_WITH_COMMUNICATIONTYPE, CommunicationTypeIdentifier.class),
	INFONODE_PARTLY_ASYNCHRONOUS_WITH_COMMUNICATIONTYPE("Synchronous Path (partly asynchronous) ({0})", Messages.NodeInfoDisplayName_INFONODE_PARTLY_ASYNCHRONOUS_WITH_COMMUNICATIONTYPE, CommunicationTypeIdentifier.class),
	INFONODE_INCOMPLETE_ROOT_PATH("<incomplete>", Messages.NodeInfoDisplayName_INFONODE_INCOMPLETE_ROOT_PATH, null),
	/**
	 * A null id string is allowed; only the display name must be non-null, as the constructor's
	 * assertion requires.
	 */
	INFONODE_HBASE_CALL(null, Messages.PurePathNodeInfoIdentifier_32, null), 
	// Call including region server
	INFONODE_HBASE_CALL_WITH_REGION_SERVER(null, Messages.PurePathNodeInfoIdentifier_33, null),
	
	// JDBC summary nodes
	INFONODE_JDBC_CONNECTION_AGGREGATE_CONNECTION_ACQUISITION(null, Messages.PurePathNodeInfoIdentifier_JDBC_CONNECTION_AGGREGATE_CONNECTION_ACQUISITION, null),
	INFONODE_JDBC_CONNECTION_AGGREGATE_CREATE_STATEMENT(null, Messages.PurePathNodeInfoIdentifier_JDBC_CONNECTION_AGGREGATE_CREATE_STATEMENT, null),
	INFONODE_JDBC_AGGREGATED_STATEMENT(null, Messages.PurePathNodeInfoIdentifier_JDBC_AGGREGATEDSTATEMENT, null),
	INFONODE_DATABASE_SUMMARY(null, Messages.NodeInfoDisplayName_DATABASE_SUMMARY, null),

	// Second: All PP custom strings =============================================================

	SERVLET_URI("", "{0}", null),
	THIRD_PARTY_SUMMARY("", "{0}", null),
	THIRD_PARTY_DESCRIPTION_METHOD_NAME("", "{0}", null),
	NODE_ANALYZER_RESPONSESTATUS_SERVLETURI("", "({0}) ''{1}''", null),
	UNKNOWN_TYPE("<unknown>", Messages.NodeInfoDisplayName_UNKNOWN_TYPE, null),
	ENHANCEDSAMPLINGNODE_SPECIAL_METHOD_NAME("", "{0}", null),
	PUREPATHNODEANALYZER_LOG_MESSAGE("", "{0}", null),
	EMPTY_METHOD_DASH("", "{0}", null),
	AGGREGATED_NODEINFO_SPECIAL_METHOD_NAME("", "{0}", null),
	SPECIAL_METHOD_NAME_FOR_TEST("", "{0}", null),
	SUBPATHNODE_METHOD_NAME("", "{0}", null),
	TOOMANYNODESRECORD_METHOD_NAME("", "{0}", null),

	/**
	 * Logging nodes show a fixed framework prefix followed by the first argument in brackets, e.g.
	 * "log4j [message]".
	 */
	EXECPATHNODE_LOG4NET("log4net", "log4net [{0}]", null),
	EXECPATHNODE_EVENTLOG("EventLog", "EventLog [{0}]", null),
	EXECPATHNODE_NETLOG("NETLog", "NETLog [{0}]", null),
	EXECPATHNODE_LOG4J("log4j", "log4j [{0}]", null),
	EXECPATHNODE_SAPLOG("sapLog", "sapLog [{0}]", null),
	EXECPATHNODE_JAVALOG("javaLog", "javaLog [{0}]", null),
	EXECPATHNODE_LOG("log", "log [{0}]", null),
	EXECPATHNODE_EXCEPTION("exception", Messages.PurePathNodeInfoIdentifier_EXECPATHNODE_EXCEPTION, null),
	EXECPATHNODE_DESERIALIZE("deserialize", Messages.PurePathNodeInfoIdentifier_EXECPATHNODE_DESERIALIZE, null),
	EXECPATHNODE_HEAPNODEARGUMENT("", "new {0}({1})", null),
	EXECPATHNODE_DOMNODEATTACHMENTGET("", "{0}", null), // e.g. "value" or "href:location"
	EXECPATHNODE_DOMNODEATTACHMENTSET("", "{0} =", null),
	EXECPATHNODE_DOMNODEATTACHMENTMETHOD("", "{0}()", null), // e.g. "alert()"
	
	EXECPATHNODE_WEBREQUEST("Web request", Messages.PurePathNodeInfoIdentifier_EXECPATHNODE_WEBREQUEST, null),

	/** PHP Sensor */
	EXECPATHNODE_PHP_EXECUTION("PHP Execution", Messages.PurePathNodeInfoIdentifier_EXECPATHNODE_PHP_EXECUTION, null),
	EXECPATHNODE_PHP_COMPILATION("PHP Compilation", Messages.PurePathNodeInfoIdentifier_EXECPATHNODE_PHP_COMPILATION, null),
	EXECPATHNODE_PHP_INCLUDE("PHP include", "include({0})", null),
	EXECPATHNODE_PHP_INCLUDE_ONCE("PHP include_once", "include_once({0})", null),
	EXECPATHNODE_PHP_REQUIRE("PHP require", "require({0})", null),
	EXECPATHNODE_PHP_REQUIRE_ONCE("PHP require_once", "require_once({0})", null),
	EXECPATHNODE_PHP_LOGGING("Log", "log[{0}]", null),
	EXECPATHNODE_EU_DESCRIPTION("", "{0}", null),
	EXECPATHNODE_METAMETHOD_NAME("", "{0}", null),


	// stands for "no info node", see isNull()
	IS_NULL(null, "", null),

	INFONODE_CDN("Slow CDN content", Messages.NodeInfoDisplayName_INFONODE_CDN, null),
	INFONODE_IGNORED("Ignored content", Messages.NodeInfoDisplayName_INFONODE_IGNORED, null),
	CDN_SUMMARY("", "{0}", null),
	IGNORED_SUMMARY("", "{0}", null),
	CDN_DESCRIPTION_METHOD_NAME("", "{0}", null),
	PLUGIN_DESCRIPTION_METHOD_NAME("", "{0}", null),
	INFONODE_ONABORT_FIRED("onabort fired", Messages.NodeInfoDisplayName_INFONODE_ONABORT_FIRED, null),
	INFONODE_ONERROR_FIRED("onerror fired", Messages.NodeInfoDisplayName_INFONODE_ONERROR_FIRED, null),
	INFONODE_ONLOAD_FIRED("onload fired", Messages.NodeInfoDisplayName_INFONODE_ONLOAD_FIRED, null),
	INFONODE_ONLOADEND_FIRED("onloadend fired", Messages.NodeInfoDisplayName_INFONODE_ONLOADEND_FIRED, null),
	INFONODE_ONLOADSTART_FIRED("onloadstart fired", Messages.NodeInfoDisplayName_INFONODE_ONLOADSTART_FIRED, null),
	INFONODE_ONPROGRESS_FIRED("onprogress fired", Messages.NodeInfoDisplayName_INFONODE_ONPROGRESS_FIRED, null),
	INFONODE_ONTIMEOUT_FIRED("ontimeout fired", Messages.NodeInfoDisplayName_INFONODE_ONTIMEOUT_FIRED, null),
	INFONODE_UPLOAD_ONABORT_FIRED("upload.onabort fired", Messages.NodeInfoDisplayName_INFONODE_UPLOAD_ONABORT_FIRED, null),
	INFONODE_UPLOAD_ONERROR_FIRED("upload.onerror fired", Messages.NodeInfoDisplayName_INFONODE_UPLOAD_ONERROR_FIRED, null),
	INFONODE_UPLOAD_ONLOAD_FIRED("upload.onload fired", Messages.NodeInfoDisplayName_INFONODE_UPLOAD_ONLOAD_FIRED, null),
	INFONODE_UPLOAD_ONLOADEND_FIRED("upload.onloadend fired", Messages.NodeInfoDisplayName_INFONODE_UPLOAD_ONLOADEND_FIRED, null),
	INFONODE_UPLOAD_ONLOADSTART_FIRED("upload.onloadstart fired", Messages.NodeInfoDisplayName_INFONODE_UPLOAD_ONLOADSTART_FIRED, null),
	INFONODE_UPLOAD_ONPROGRESS_FIRED("upload.onprogress fired", Messages.NodeInfoDisplayName_INFONODE_UPLOAD_ONPROGRESS_FIRED, null),
	INFONODE_UPLOAD_ONTIMEOUT_FIRED("upload.ontimeout fired", Messages.NodeInfoDisplayName_INFONODE_UPLOAD_ONTIMEOUT_FIRED, null),
	EXECPATHNODE_LOGBACK("logback", "logback [{0}]", null),
	INFONODE_EXCEPTION_AGGREGATE(null, Messages.PurePathNodeInfoIdentifier_EXCEPTION_AGGREGATE, null),
	INFONODE_EXCEPTION_SUMMARY(null, Messages.NodeInfoDisplayName_EXCEPTION_SUMMARY, null),
	INFONODE_FIRST_PARTY(null, Messages.NodeInfoDisplayName_INFONODE_FIRST_PARTY, null),
	FIRST_PARTY_SUMMARY("", "{0}", null),
	FIRST_PARTY_DESCRIPTION_METHOD_NAME("", "{0}", null),
	RESOURCE_TIMING_DESCRIPTION_METHOD_NAME("", "{0}", null),

	;

	private final String displayName;
	private final String idString;
	/**
	 * Null for every constant except the three _WITH_COMMUNICATIONTYPE ones; the shown code only
	 * assigns it in the constructor.
	 */
	private Class<? extends IRuntimeLocalizer> parameterLocalizer;

	/**
	 * @param idString
	 * @param displayName
	 * @param parameterLocalizer
	 *            Optional class for localizing parameters passed to {@link #getLocalizedStringWithParams(Object...)}
	 */
	private PurePathNodeInfoIdentifier(String idString, String displayName, Class<? extends IRuntimeLocalizer> parameterLocalizer) {
		this.displayName = displayName;
		this.idString = idString;
		this.parameterLocalizer = parameterLocalizer;
		// Every constant supplies a non-null display name, either a literal or a Messages entry;
		// with assertions enabled, a null one fails while the enum class is initialised.
		assert displayName != null;
	}

	/**
	 * returns the parameter localizer class, or null if the enum's parameters require no translation
	 */
	public Class<? extends IRuntimeLocalizer> getParameterLocalizer() {
		return parameterLocalizer;

	}

	/**
	 * returns the values for the parameter localizer, or null if no localizer is set or it has no values
	 */
	@Override
	public IRuntimeLocalizer[] getParameterLocalizerEnumArray() {
		if (parameterLocalizer != null) {
			// Yields null both when the localizer class has no constants and when no localizer is
			// set, so callers need only a single null check.
			return parameterLocalizer.getEnumConstants().length > 0 ? parameterLocalizer.getEnumConstants() : null;
		}
		return null;

	}

	/**
	 * @see com.dynatrace.diagnostics.sdk.ui.utils.IRuntimeLocalizer#getLocalizedString()
	 */
	@Override
	public String getLocalizedString() {
		return getLocalizedString(true);
	}

	public String getLocalizedString(boolean interpretSourceInternalRecursion) {
		String localizedString = displayName;

		// Fixed display names are returned as stored; argument-type shortening applies only when
		// the flag is false and this is the enhanced-sampling method-name constant.
		if (!interpretSourceInternalRecursion && this == ENHANCEDSAMPLINGNODE_SPECIAL_METHOD_NAME) {
			localizedString = shortenArgumentTypes(localizedString);
		}
		
		// Constants with a parameter localizer expect translated arguments, so with assertions
		// enabled, asking them for a parameterless text fails here.
		assert parameterLocalizer == null; // use getLocalizedStringWithParams instead
		return localizedString;
	}

	/**
	 * @see com.dynatrace.diagnostics.sdk.ui.utils.IRuntimeLocalizer#getLocalizedStringWithParams(java.lang.Object[])
	 */
	@Override
	public String getLocalizedStringWithParams(Object... parms) {
		return getLocalizedStringWithParams(true, parms);
	}
	
	public String getLocalizedStringWithParams(boolean interpretSourceInternalRecursion, Object... parms) {
		String localizedString = displayName;

		// With null or no arguments, the template is returned unmerged, so any placeholders remain
		// in the text.
		if (parms != null && parms.length > 0) {

			Object[] parameter = new Object[parms.length];

			for (int i = 0; i < parms.length; i++) {
				// An argument is translated only if this constant has a localizer and the argument
				// is itself an IRuntimeLocalizer; every other argument is copied unchanged into
				// the merge array.
				if (parameterLocalizer != null && parms[i] instanceof IRuntimeLocalizer) {
					// now we localize
					IRuntimeLocalizer[] parameterLocalizerEnumArray = getParameterLocalizerEnumArray();
					if (parameterLocalizerEnumArray != null) {
						// if the value exists in our little list of parameters: translate it
						for (IRuntimeLocalizer localizer : parameterLocalizerEnumArray) {
							// Matching is by equals against each constant of the localizer class,
							// so a communication-type argument is found by its own identity.
							if (localizer.equals(parms[i])) {
								if (localizer.getParameterLocalizerEnumArray() != null) {
									// if the localizer has a recursive one: that one will localize the param for the caller.
									parameter[i] = localizer.getLocalizedStringWithParams(parms);
								} else {
									parameter[i] = localizer.getLocalizedString();
								}
							}
						}
					}
				} else {
					parameter[i] = parms[i];
				}
			}

			// Merging always uses the raw template, and the translated array has the same length
			// and order as the caller's arguments.
			localizedString = TextUtils.merge(displayName, parameter);
		}
		
		// Shortening runs after merging, so it acts on the finished method signature and not on
		// the template.
		if (!interpretSourceInternalRecursion && this == ENHANCEDSAMPLINGNODE_SPECIAL_METHOD_NAME) {
			localizedString = shortenArgumentTypes(localizedString);
		}

		return localizedString;
	}

	// strips package names from the argument types in the last parenthesized list
	private String shortenArgumentTypes(String methodName) {
		int openingParenthesis = methodName.lastIndexOf('(');
		if (openingParenthesis < 0) {
			return methodName;
		}
		// The last character is taken to be the closing parenthesis and dropped. For example,
		// "a.B.m(java.lang.String, int)" splits into "java.lang.String" and "int". Input "m()"
		// yields one empty part and comes back as "m()".
		String[] params = methodName.substring(openingParenthesis + 1, methodName.length() - 1).split(", "); 
		StringBuilder result = new StringBuilder(methodName.length()).append(methodName.substring(0, openingParenthesis + 1));
		for (int paramIndex = 0; paramIndex < params.length; ++paramIndex) {
			String param = params[paramIndex];
			int lastDot = param.lastIndexOf('.');
			// Only the part after the last dot is kept, so "java.lang.String" becomes "String". A
			// name without a dot, or with a dot only at index 0, is kept whole.
			if (lastDot > 0) {
				result.append(param.substring(lastDot + 1));
			} else {
				result.append(param);
			}
			if (paramIndex < params.length - 1) {
				result.append(", ");
			}
		}
		// The closing parenthesis dropped earlier is appended again, giving e.g. "a.B.m(String,
		// int)".
		return result.append(')').toString();
	}

	/** return the IDString or null (do not use when localization is necessary!) */
	@Deprecated
	public String getIDString() {
		// Returns null for constants built with a null id, such as the HBase, JDBC,
		// exception-aggregate and IS_NULL entries, and "" for the pass-through constants.
		return idString;
	}

	/**
	 * @return true, if this is the IS_NULL constant
	 */
	public boolean isNull() {
		// Enum equality is identity, so only the IS_NULL constant itself answers true.
		return this.equals(IS_NULL);
	}
}
