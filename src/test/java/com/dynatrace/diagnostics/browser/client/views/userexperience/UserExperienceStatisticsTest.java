/*
 * Builds statistics from a session that has no pages. The result must report 0 page views, a web
 * view multiplier of exactly 0.0 and 0 percent web actions.
 */
package com.dynatrace.diagnostics.browser.client.views.userexperience;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dynatrace.diagnostics.browser.server.metadata.SessionMetadata;
import com.dynatrace.diagnostics.browser.server.model.Session;
import com.dynatrace.diagnostics.browser.server.model.SessionInfo;

import org.junit.jupiter.api.Test;

class UserExperienceStatisticsTest {

    @Test
    void aSessionWithoutPagesHasAZeroMultiplier() {
        Session session = new Session(new SessionInfo(), new SessionMetadata(), null);

        UserExperienceStatistics statistics = UserExperienceStatistics.createUserExperienceStatistics(session);

        assertEquals(0, statistics.getPageViews());
        assertEquals(0.0, statistics.getWebViewMultiplier());
        assertEquals(0, statistics.getWebActionsPercent());
    }
}
