/*
 * Saves a connected database agent into a host memento and restores it into a new info object,
 * checking that the restored agent does not count as expired.
 */
package com.dynatrace.diagnostics.global.dbagent;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.sdk.memento.GenericMemento;

class DbAgentInfoTest {

	/** A database agent saved while connected is not expired right after the server restarts. */
	@Test
	void agentSavedWhileConnectedIsNotExpiredWhenRestored() {
		AgentInfo agent = new AgentInfo();
		agent.setName("oracle-agent");
		agent.setHost("dbhost");
		agent.setConnected(true);
		GenericMemento host = new GenericMemento("host");
		new DbAgentInfo(agent).saveState(host, null);

		DbAgentInfo restored = new DbAgentInfo();
		// saveState adds the agent as a 'dbagent' child of the host memento, and the first such
		// child is read back.
		restored.restoreState(host.getChildren("dbagent")[0], null);

		assertFalse(restored.isExpired(60000));
	}
}
