/*
 * Drives the availability Host model with hand-built collector and agent infos: registering and
 * unregistering agents, counting agent kinds per system profile, and saving and restoring a host's
 * state. The two helpers set the fields these tests rely on, including the agent.hostaddress
 * property expected as the host address and an optional agent.subtechtype property. Assertions
 * follow each SUD's connection state and the host's availability state as agents connect,
 * disconnect or are restored.
 */
package com.dynatrace.diagnostics.server.shared.availability;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.CollectorInfo;
import com.dynatrace.diagnostics.global.CollectorStatus;
import com.dynatrace.diagnostics.global.PersistedAgentInfo;
import com.dynatrace.diagnostics.global.configuration.LicenseReservationTechnology;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;

import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class HostTest {

	private static final String PROFILE = "Profile";

	/**
	 * Builds a collector with both the connected flag and the connected status set, so the agents
	 * created with it sit behind a live collector.
	 */
	private static CollectorInfo connectedCollector() {
		CollectorInfo collector = new CollectorInfo();
		collector.setName("collector");
		collector.setHost("localhost");
		collector.setConnected(true);
		collector.setConnectionStatus(CollectorStatus.ConnectionStatus.connected);
		return collector;
	}

	/**
	 * Every agent gets host web01, the shared PROFILE and connected set to true; technology is
	 * passed as a raw int, and the subtechtype property is only set when given, so null leaves it
	 * absent.
	 */
	private static AgentInfo agent(CollectorInfo collector, String name, int pid, int technology, String subTechType) {
		AgentInfo agent = new AgentInfo(collector);
		agent.setName(name);
		agent.setHost("web01");
		agent.setProcessId(pid);
		agent.setAgentTechnology(technology);
		agent.setSystemProfileName(PROFILE);
		agent.setConnected(true);
		Properties properties = new Properties();
		properties.setProperty("agent.hostaddress", "127.0.0.1");
		if (subTechType != null) {
			properties.setProperty("agent.subtechtype", subTechType);
		}
		agent.setProperties(properties);
		return agent;
	}

	@Test
	void connectingAgentRegistersItsSudAndTheHostStateFollowsIt() {
		// Technology 1 with no sub type is counted as a Java agent below.
		AgentInfo agent = agent(connectedCollector(), "app", 42, 1, null);
		Host host = new Host(agent);
		assertEquals("web01", host.getHostname());
		assertEquals("127.0.0.1", host.getAddress());

		// registerAgent is expected to return a non-null result for a newly connecting agent.
		assertNotNull(host.registerAgent(agent));

		List<SUD> suds = host.getAllSUDs(PROFILE);
		assertEquals(1, suds.size());
		SUD sud = suds.get(0);
		assertSame(agent, sud.getAgentInfo());
		assertEquals(SUD.ConnectionState.agent_connected, sud.getConnectionState());
		assertEquals(Host.HostState.host_connected, host.getAvailabilityState());
		assertEquals(1, host.getJavaAgentCount(PROFILE));

		// After unregistering, the SUD obtained earlier reads as disconnected, and with no
		// connected agent left the host turns disconnected and the Java count drops to zero.
		host.unregisterAgent(agent);

		assertEquals(SUD.ConnectionState.agent_disconnected, sud.getConnectionState());
		assertEquals(Host.HostState.host_disconnected, host.getAvailabilityState());
		assertEquals(0, host.getJavaAgentCount(PROFILE));
	}

	@Test
	void agentKindsFollowTheSubTechTypeTheAgentReports() {
		CollectorInfo collector = connectedCollector();
		// Technology 1 with sub type host or wsmb counts as a host agent or a message broker agent
		// instead of Java, and technology 2 counts toward getNetAgentCount, which leaves the Java
		// count at zero.
		AgentInfo hostAgent = agent(collector, "host monitor", 1, 1, "host");
		AgentInfo brokerAgent = agent(collector, "broker", 2, 1, "wsmb");
		AgentInfo netAgent = agent(collector, "shop", 3, 2, null);
		Host host = new Host(hostAgent);
		host.registerAgent(hostAgent);
		host.registerAgent(brokerAgent);
		host.registerAgent(netAgent);

		assertEquals(1, host.getHostAgentCount(PROFILE));
		assertEquals(1, host.getMessageBrokerAgentCount(PROFILE));
		assertEquals(1, host.getNetAgentCount(PROFILE));
		assertEquals(0, host.getJavaAgentCount(PROFILE));
		assertTrue(host.hasMachineAgents(PROFILE));

		// The same agents map to license technologies: the host agent to SYSMONITORING, the broker
		// to MESSAGEBROKER and the technology 2 agent to WOSIS, with the same flags passed in all
		// three calls.
		assertEquals(LicenseReservationTechnology.SYSMONITORING.getTechType(), hostAgent.getLicenseAgentTechnology(true, true, false, false, false));
		assertEquals(LicenseReservationTechnology.MESSAGEBROKER.getTechType(), brokerAgent.getLicenseAgentTechnology(true, true, false, false, false));
		assertEquals(LicenseReservationTechnology.WOSIS, LicenseReservationTechnology.fromTechType(netAgent.getLicenseAgentTechnology(true, true, false, false, false)));
	}

	@Test
	void savedHostRestoresItsSudsWithTheirAgentInfoButDisconnected() {
		AgentInfo agent = agent(connectedCollector(), "app", 42, 1, null);
		// A master agent id is set before saving; the restored info is then expected to report the
		// SUB agent type.
		agent.setMasterAgentId(7);
		Host host = new Host(agent);
		host.registerAgent(agent);
		MementoInterface saved = host.saveState();

		// restoreState fills a host made with the no-argument constructor from the saved memento.
		Host restored = new Host();
		restored.restoreState(saved);

		List<SUD> suds = restored.getAllSUDs(PROFILE);
		assertEquals(1, suds.size());
		PersistedAgentInfo info = suds.get(0).getAgentInfo();
		assertEquals("app", info.getName());
		assertEquals("web01", info.getHost());
		assertEquals(42, suds.get(0).getPid());
		assertEquals(1, info.getAgentTechnology());
		assertEquals(PersistedAgentInfo.AgentType.SUB, info.getAgentType());
		assertEquals("127.0.0.1", info.getProperties().getProperty("agent.hostaddress"));
		assertEquals("collector", info.getCollectorName());
		// The restored agent info comes back with connected false although the saved agent was
		// connected, so the SUD and the host both start out disconnected.
		assertFalse(info.getConnected());
		assertEquals(SUD.ConnectionState.agent_disconnected, suds.get(0).getConnectionState());
		assertEquals(Host.HostState.host_disconnected, restored.getAvailabilityState());
	}
}
