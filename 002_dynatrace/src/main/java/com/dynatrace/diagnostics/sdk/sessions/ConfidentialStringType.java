package com.dynatrace.diagnostics.sdk.sessions;

/**
 * List of confidential string types
 * 
 */
public enum ConfidentialStringType {
	MethodArgumentValue(Messages.ConfidentialStringType_DISPLAY_METHOD_ARGUMENT, Messages.ConfidentialStringType_HELP_METHOD_ARGUMENT),
	MethodReturnValue(Messages.ConfidentialStringType_DISPLAY_METHOD_RETURN, Messages.ConfidentialStringType_HELP_METHOD_RETURN),
	/**
	 * Constants with no help text pass an empty string, so getHelpString returns "" rather than
	 * null for them.
	 */
	LoggingMessage(Messages.ConfidentialStringType_DISPLAY_LOGGING_MESSAGES, ""),
	ExceptionMessage(Messages.ConfidentialStringType_DISPLAY_EXCEPTION, ""),
	MessagingContent(Messages.ConfidentialStringType_DISPLAY_MESSAGING_SERVICE, Messages.ConfidentialStringType_HELP_MESSAGING_SERVICE),
	ClientIPAdress(Messages.ConfidentialStringType_DISPLAY_CLIENT_IP, ""),
	ServletURI(Messages.ConfidentialStringType_DISPLAY_SERVLET_URI, ""),
	ServletQueryString(Messages.ConfidentialStringType_DISPLAY_SERVLET_QUERY, ""),
	ServletParameters(Messages.ConfidentialStringType_DISPLAY_SERVLET_PARAMETERS, Messages.ConfidentialStringType_HELP_SERVLET_PARAMETERS),
	ASPNetURI(Messages.ConfidentialStringType_DISPLAY_ASP_URI, ""),
	ASPNetQueryString(Messages.ConfidentialStringType_DISPLAY_ASP_QUERY, ""),
	ASPNetParameters(Messages.ConfidentialStringType_DISPLAY_ASP_PARAMETERS, Messages.ConfidentialStringType_HELP_ASP_PARAMETERS),
	ClientSideRequestUri(Messages.ConfidentialStringType_DISPLAY_CLIENT_SIDE_URI, Messages.ConfidentialStringType_HELP_CLIENT_SIDE_URI),
	ClientSideQueryString(Messages.ConfidentialStringType_DISPLAY_CLIENT_SIDE_QUERY, Messages.ConfidentialStringType_HELP_CLIENT_SIDE_QUERY),
	SQLBindKeys(Messages.ConfidentialStringType_DISPLAY_SQL_BIND_KEYS, Messages.ConfidentialStringType_HELP_SQL_BIND_KEYS),
	SQLBindValues(Messages.ConfidentialStringType_DISPLAY_SQL_BIND_VALUES, Messages.ConfidentialStringType_HELP_SQL_BIND_VALUES),
	SQLConnectionProperties(Messages.ConfidentialStringType_DISPLAY_SQL_CONNECTION_PROPERTIES, Messages.ConfidentialStringType_HELP_SQL_CONNECTION_PROPERTIES),
	dynaTraceIncidents(Messages.ConfidentialStringType_DISPLAY_DYNATRACE_INCIDENTS, Messages.ConfidentialStringType_HELP_DYNATRACE_INCIDENTS),
	UEMVisitTag(Messages.ConfidentialStringType_DISPLAY_VISIT_TAG , ""),
	
	/**
	 * Unknown and NotConfidential have no message key, and both their display and help texts are
	 * empty.
	 */
	Unknown ("",""),
	NotConfidential ("","");
	
	/**
	 * Both fields are set only by the constructor and nothing in the enum changes them afterwards.
	 */
	private String displayString;
	private String helpString;
	
	/**
	 * Receives one Messages field for each text, or a literal empty string where a constant has no
	 * such text.
	 */
	ConfidentialStringType(String displayText, String helpText) {
		this.displayString = displayText;
		this.helpString = helpText;
	}
	
	public String getDisplayString() {
		return displayString;
	}
	
	public String getHelpString() {
		return helpString;
	}
}
