/*
 * Holds message patterns for the system information archive, with numbered placeholders that are
 * filled in when the message is built; the builder uses CLOSE_ERROR this way, passing the
 * exception as {0}.
 */
package com.dynatrace.diagnostics.server.shared.sysinfo;

public class SysInfoPackageMessageConstants {

	/**
	 * {0} takes the archive's base name and {1} a date, which is printed as year, month and day.
	 */
	public static final String SUPPORT_ARCHIVE_FILE_NAME = "{0}.{1,date,yyyy-MM-dd}.supportarchive.zip";

	public static final String COLLECT_TIMEOUT = "Timeout of {0} seconds exceeded for collecting files - attempting to send incomplete package file";

	public static final String CLOSE_TIMEOUT = "Timeout of {0} seconds exceeded for closing package file - interrupting {1} threads";

	public static final String CLOSE_INFO = "Closing SysInfoPackage. Time consumed: {0} seconds. Max threads: {1}";

	public static final String CLOSE_SUCCESS = "SysInfoPackage successfully closed";

	public static final String OPEN_ERROR = "An error occured while opening the system information archive for writing: {0}";

	public static final String CLOSE_ERROR = "An error occured while closing the system information archive: {0}"; 

	/**
	 * The doubled apostrophes follow java.text.MessageFormat quoting, where each '' gives one
	 * literal quote around the element name.
	 */
	public static final String ELEMENT_ERROR = "An error occured while adding element ''{0}'': {1}";

	public static final String COMMON_IO_ERROR = "An error occured while adding an support archive element : {0}";

}
