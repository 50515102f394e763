package com.dynatrace.diagnostics.client.domain.configuration.application;

import static org.junit.jupiter.api.Assertions.assertSame;

import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

import org.junit.jupiter.api.Test;

class SystemProfileManipulationTest {

	/** A new system profile has no preferences set yet; its first agent group is still made. */
	@Test
	void newAgentGroupWithoutPreferencesSet() {
		ApplicationConfig applicationConfig = new ApplicationConfig("Profile", null);

		AgentGroupReference group = SystemProfileManipulation.createNewAgentGroup("New Agent", "Group", applicationConfig, null, null, false);

		assertSame(group, applicationConfig.getAgentGroups().get("Group"));
	}
}
