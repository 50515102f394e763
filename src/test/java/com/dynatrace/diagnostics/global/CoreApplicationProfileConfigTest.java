/*
 * Checks that a profile configuration ends up with an empty description, not null, in two cases.
 * One is an application passed through the client-server streams; the other is a configuration
 * restored from a memento that holds only the default profile name.
 */
package com.dynatrace.diagnostics.global;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.sdk.memento.GenericMemento;
import com.dynatrace.diagnostics.server.serialization.ClientServerStreams;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.ApplicationProfileConfig;

import org.junit.jupiter.api.Test;

class CoreApplicationProfileConfigTest {

	/** The Edit dialog of a configuration shows its description in a text field, which takes no null. */
	@Test
	void configurationReadOverTheStreamOrRestoredWithoutDescriptionHasAnEmptyOne() throws Exception {
		ApplicationConfig profile = new ApplicationConfig("shop", MetricGroupFactory.instance());
		profile.addAgentGroup(new AgentGroupReference("shop-servers", new AgentGroupConfig()), true);
		// readOverTheStream gives back the application as read from the streams; the description
		// is taken from its active profile config.
		assertEquals("", ClientServerStreams.readOverTheStream(profile).getActiveProfileConfig().getDescription());

		GenericMemento stored = new GenericMemento(CoreApplicationProfileConfig.MEMENTO_TYPE_ID);
		stored.putString("name", ApplicationProfileConfig.DEFAULT_PROFILE_NAME);
		ApplicationProfileConfig restored = new ApplicationProfileConfig();
		// The memento has no description entry, and null is passed as the second argument.
		restored.restoreState(stored, null);
		assertEquals("", restored.getDescription());
	}
}
