package com.dynatrace.diagnostics.types.purepath.util;

import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;

/**
 * The application name of a PurePath for display and lookups: a path without an application
 * belongs to the default application.
 */
public final class ApplicationNameBeautifier {

	/** Same value as ClientServerConstants.DEFAULT_APPLICATION. */
	private static final String DEFAULT_APPLICATION = "Default Application";

	private ApplicationNameBeautifier() {
	}

	public static String getApplicationName(RootExecPathInterface rootPath) {
		String applicationName = rootPath != null ? rootPath.getApplicationName() : null;
		if (applicationName == null || applicationName.isEmpty()) {
			return DEFAULT_APPLICATION;
		}
		return applicationName;
	}

	/**
	 * The application of a path is the one of its root path.
	 */
	public static String getApplicationName(ExecPathInterface path) {
		return getApplicationName(path != null ? path.getRootPath() : null);
	}
}
