package com.dynatrace.diagnostics.core.ci.util;

import com.dynatrace.diagnostics.core.ci.dto.TestRunDTO;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public final class TestRunUtil {

	private TestRunUtil() {
	}

	/**
	 * See {@link VersionUtil#getVersionString(String, String, String, String, String)}.
	 * 
	 * @param testRun
	 * 
	 * @return The version string.
	 */
	public static String getVersionString(TestRunDTO testRun) {
		return VersionUtil.getVersionString(testRun.getVersionMajor(), testRun.getVersionMinor(), testRun.getVersionRevision(), testRun.getVersionBuild(), 
				testRun.getVersionMilestone());
	}

	/**
	 * Checks that the tested string is a valid UUID in its canonical string form.
	 * 
	 * @param uuid
	 *            The uuid to be verified.
	 *
	 * @return <tt>true</tt> if the test string is valid UUID, <tt>false</tt> otherwise
	 */
	public static boolean isValidUUID(String uuid) {
		try {
			// if UUID is null or empty -> it's invalid
			if (!StringUtils.isNotEmpty(uuid)) {
				return false;
			}
			// use original implementation to determine if the UUID is valid 
			return String.valueOf(UUID.fromString(uuid)).equals(uuid);
		} catch (IllegalArgumentException e) {
			// if error occurred -> it's not valid UUID
			return false;
		}
	}
}
