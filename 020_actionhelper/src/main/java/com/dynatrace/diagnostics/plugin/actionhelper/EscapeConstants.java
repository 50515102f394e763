package com.dynatrace.diagnostics.plugin.actionhelper;

import java.util.regex.Pattern;

/**
 * Finds the characters that HelperUtils escapes for a Windows and for a Unix command line.
 */
public interface EscapeConstants {

	Pattern pWin = Pattern.compile("[\\^&|()<> ]");

	Pattern pUnix = Pattern.compile("[!@$^&*~?.|/\\[\\]<> `\";#()\\\\']");
}
