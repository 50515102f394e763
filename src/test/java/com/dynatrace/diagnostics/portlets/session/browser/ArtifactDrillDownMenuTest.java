/*
 * Asks the session browser's drill-down menu for the timeframe of two selected stored sessions. It
 * expects a custom timeframe from the earliest begin to the latest end.
 */
package com.dynatrace.diagnostics.portlets.session.browser;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeRegistry;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.CustomTimeframe;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface.StoredSessionType;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;

import java.io.File;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * The drill-down from stored sessions selected in the session browser.
 */
class ArtifactDrillDownMenuTest {

	@Test
	@SuppressWarnings({ "unchecked", "rawtypes" })
	void timeframeCoversAllSelectedSessions() {
		// The data provider needs an artifact config built on the System portlet type; the raw
		// PortletConfig cast is why both warnings are suppressed.
		ArtifactDataProvider dataProvider = new ArtifactDataProvider((PortletConfig) new ArtifactPortletConfig(
				PortletTypeRegistry.getInstance().getPortletType("com.dynatrace.diagnostics.portlets.system.System")));
		// The menu's second constructor argument is left null.
		ArtifactDrillDownMenu menu = new ArtifactDrillDownMenu(dataProvider, null);

		// Sessions a (1000 to 2000) and b (3000 to 4000) leave a gap; the expected result 1000 to
		// 4000 spans it, taking the minimum begin and the maximum end.
		CustomTimeframe timeframe = (CustomTimeframe) menu.getTimeFrameBySelection(
				Arrays.asList(session("a", 1000, 2000), session("b", 3000, 4000)));

		assertEquals(1000, timeframe.getStartTime());
		assertEquals(4000, timeframe.getEndTime());
	}

	private static StoredSessionMetaData session(String name, long begin, long end) {
		// Each session is a purepath session stored under the profile folder; the last two
		// constructor arguments are null.
		StoredSessionMetaData session = new StoredSessionMetaData(StoredSessionType.purepath, new File("profile", name), null, null);
		session.setBeginTimestamp(begin);
		session.setEndTimestamp(end);
		return session;
	}
}
