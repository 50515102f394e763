package com.dynatrace.diagnostics.bootstrap;

import java.io.File;
import java.text.ParseException;
import java.util.logging.Level;

import org.eclipse.core.runtime.FileLocator;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

/**
 * Static helpers for fixpack versions, bundle state names and bundle file paths.
 */
final class BundleUtil {
	private static final String unknownPathLabel = "<unknown path>";
	private static final LogMultiplexer logger = LogMultiplexer.create(BundleUtil.class.getName());

	/**
	 * Returns a new {@link Version} instance constructed from the given fixpack ID.
	 *
	 * @param fixPackId
	 *            the fixpack ID, needs to be a valid {@link Version}
	 * @return the new {@link Version} instance
	 * @throws ParseException
	 *             if the fixpack ID is not valid
	 */
	static Version parseFixpackVersion(String fixPackId) throws ParseException {
		try {
			// Malformed input makes the Version constructor throw IllegalArgumentException. It is
			// rethrown as a checked ParseException at offset 0, with the original as its cause.
			return new Version(fixPackId);
		} catch (IllegalArgumentException e) {
			ParseException parseException = new ParseException(String.format("The value '%s' is not a valid fixpack ID", fixPackId), 0);
			parseException.initCause(e);
			throw parseException;
		}
	}

	static String getBundleStateName(int bundleState) {
		switch (bundleState) {
		case Bundle.UNINSTALLED:
			return "UNINSTALLED";
		case Bundle.INSTALLED:
			return "INSTALLED";
		case Bundle.RESOLVED:
			return "RESOLVED";
		case Bundle.STARTING:
			return "STARTING";
		case Bundle.STOPPING:
			return "STOPPING";
		case Bundle.ACTIVE:
			return "ACTIVE";
		default:
			// Any value other than the six OSGi state constants ends up here with its raw number.
			return "Unknown OSGi Bundle State " + bundleState;
		}
	}

	private static final String DYNATRACE_PACKAGE_PREFIX = "com.dynatrace.";

	static boolean isDynatracePackage(String exportedPackage) {
		// Plain prefix test on the string. A null argument throws NullPointerException.
		return exportedPackage.startsWith(DYNATRACE_PACKAGE_PREFIX);
	}

	static String getBundlePath(Bundle bundle) {
		try {
			File bundleFile = FileLocator.getBundleFile(bundle);
			if (bundleFile == null) {
				return unknownPathLabel;
			}
			return bundleFile.getAbsolutePath();
		} catch (Exception e) {
			logger.logWithCause(Level.WARNING, String.format("Could not determine path of bundle '%s'", bundle.getSymbolicName()), e);
			return unknownPathLabel;
		}
	}
}
