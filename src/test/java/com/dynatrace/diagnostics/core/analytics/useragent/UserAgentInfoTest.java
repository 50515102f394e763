/*
 * A browser version starting with a letter, such as "beta", is expected to leave the major version
 * at -1 and the user agent version null.
 */
package com.dynatrace.diagnostics.core.analytics.useragent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class UserAgentInfoTest {

	@Test
	void versionStartingWithLetterLeavesMajorUnknown() {
		UserAgentInfo info = new UserAgentInfo("agent");

		info.setBrowserVersion("beta");

		assertEquals(-1, info.getMajor());
		assertNull(info.getUaVersion());
	}
}
