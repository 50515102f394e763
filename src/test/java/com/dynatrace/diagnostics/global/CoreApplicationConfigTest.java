/*
 * Checks that setting an application's profile configs anew does not drop its agent group from the
 * saved memento. After the group is added, the configs are copied into a new list and set back.
 * The saved state must then still hold one child under agentgroups.
 */
package com.dynatrace.diagnostics.global;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.sdk.memento.MementoBuilder;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.ApplicationProfileConfig;

class CoreApplicationConfigTest {

	/** After its profile configs are set anew, a configuration with an agent group is still saved. */
	@Test
	void agentGroupIsSavedAfterTheProfileConfigsWereSet() {
		ApplicationConfig profile = new ApplicationConfig("shop", MetricGroupFactory.instance());
		profile.addAgentGroup(new AgentGroupReference("shop-servers", new AgentGroupConfig()), true);
		// The new list holds the same entries, so only the act of setting changes, not the
		// content.
		profile.setProfileConfigs(new java.util.ArrayList<ApplicationProfileConfig>(profile.getProfileConfigs()));

		MementoInterface memento = MementoBuilder.saveState(profile);

		assertEquals(1, memento.getChild("agentgroups").getChildren().length);
	}
}
