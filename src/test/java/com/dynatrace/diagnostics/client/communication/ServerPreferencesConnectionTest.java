package com.dynatrace.diagnostics.client.communication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dynatrace.diagnostics.client.HeadlessClientPlatform;
import com.dynatrace.diagnostics.client.domain.configuration.client.ServerConnectionConfig;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The server dialog edits a copy of each server's connection settings; OK hands the copies to the
 * registry, which takes a changed copy over into the server's settings and asks for them to be
 * stored.
 */
class ServerPreferencesConnectionTest {

	@Test
	void connectivityChangesOfTheDialogsCopyAreTakenOverToBeStored() throws Exception {
		HeadlessClientPlatform.start();
		CommunicationRegistry registry = CommunicationRegistry.getInstance();
		ServerConnectionConfig connection = new ServerConnectionConfig();
		connection.setServerAddress("127.0.0.1");
		connection.setServerPort(2174);
		ServerCommunicationManager server = registry.createServerCommunicationManager(connection);
		registry.addServerCommunicationManager(server);
		try {
			// the sets the dialog opens with, each holding a copy of its server's connection settings
			List<ServerPreferencesSet> sets = new ArrayList<ServerPreferencesSet>();
			ServerConnectionConfig edited = null;
			for (ServerCommunicationManager manager : registry.getServerCommunicationManagers()) {
				ServerPreferencesSet set = new ServerPreferencesSet(manager, manager.getServerConnectionConfigCopy());
				sets.add(set);
				if (manager == server) {
					edited = set.getServerConnectionConfig();
				}
			}
			// what the Connectivity page's controls write into the copy
			edited.setUseProxy(true);
			edited.setProxyAddress("127.0.0.9");
			edited.setProxyPort(3128);
			edited.setAutoConnect(false);
			edited.setCompress(true);

			assertTrue(registry.synchronizeServerCommunicationManagers(sets));
			ServerConnectionConfig taken = server.getServerConnectionConfig();
			assertTrue(taken.isUseProxy());
			assertEquals("127.0.0.9", taken.getProxyAddress());
			assertEquals(3128, taken.getProxyPort());
			assertFalse(taken.isAutoConnect());
			assertTrue(taken.isCompress());
		} finally {
			registry.removeServerCommunicationManager(server);
		}
	}
}
