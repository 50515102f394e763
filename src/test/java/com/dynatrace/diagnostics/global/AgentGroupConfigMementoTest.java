/*
 * Tests agent groups and their mappings. A group with two mappings is written as an XML memento to
 * a temporary file, read back, restored into a new group and then asked how well agents match it.
 * The helper always matches host names by prefix, while each caller picks the agent-name rule.
 * Further tests check that a host-bound mapping refuses a different host or a longer name. They
 * also check that a new mapping, and a group restored without a description, have empty texts
 * rather than null.
 */
package com.dynatrace.diagnostics.global;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.File;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dynatrace.diagnostics.sdk.memento.GenericMemento;
import com.dynatrace.diagnostics.sdk.memento.MementoBuilder;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectBuilder;
import com.dynatrace.diagnostics.sdk.memento.XMLMementoSerializer;
import com.dynatrace.diagnostics.util.modern.Version;

class AgentGroupConfigMementoTest {

	@TempDir
	File dir;

	/**
	 * A null host is handed to setHostName as is; the host rule is always starts.
	 */
	private static AgentMappingReference mapping(String key, String agent, AgentGroupConfig.Match agentMatch, String host) {
		AgentInstanceConfig instance = new AgentInstanceConfig();
		instance.setAgentName(agent);
		instance.setAgentNameMatch(agentMatch);
		instance.setHostName(host);
		instance.setHostNameMatch(AgentGroupConfig.Match.starts);
		AgentMappingReference reference = new AgentMappingReference(instance);
		reference.setKeyId(key);
		return reference;
	}

	@Test
	void groupSavedToFileMatchesAgentsByItsMappings() throws Exception {
		AgentGroupConfig group = new AgentGroupConfig();
		group.setName("Frontend");
		group.getAgentMappings().add(mapping("web", "web", AgentGroupConfig.Match.starts, null));
		// The first mapping takes any agent whose name starts with web, on any host. The second
		// wants exactly web1 on a host starting with host-a.
		group.getAgentMappings().add(mapping("web-host", "web1", AgentGroupConfig.Match.equals, "host-a"));

		File file = new File(dir, "group.xml");
		XMLMementoSerializer serializer = new XMLMementoSerializer();
		// The root name dynatrace is used for writing and again for reading, with 6.0.0 as the
		// version argument.
		serializer.serialize(file, "dynatrace", new Date(), new MementoInterface[] { MementoBuilder.saveState(group) });
		MementoInterface[] mementos = serializer.deserialize(file, "dynatrace", Version.version_6_0_0_release);
		AgentGroupConfig restored = new AgentGroupConfig();
		StatefulObjectBuilder.restoreState(mementos[0], restored);

		assertEquals(2, restored.getAgentMappings().size());
		// Mappings are looked up by the key id the helper sets.
		assertNotNull(restored.getAgentMappings().get("web-host").getDataObjectReadOnly());
		// host-a.example starts with host-a, so the host-bound mapping gives the stronger
		// instancenamehost level.
		assertEquals(AgentMatcher.MatchLevel.instancenamehost, restored.match("web1", "host-a.example"));
		// On host-b the host-bound mapping fails, but web1 starts with web, so the first mapping
		// gives instancename.
		assertEquals(AgentMatcher.MatchLevel.instancename, restored.match("web1", "host-b"));
		// db1 fits neither name rule, so the level is none even though the host matches.
		assertEquals(AgentMatcher.MatchLevel.none, restored.match("db1", "host-a"));
	}

	@Test
	void mappingNamingAHostTakesNoAgentOfAnotherHost() {
		AgentInstanceConfig instance = mapping("m", "web1", AgentGroupConfig.Match.equals, "host-a").getDataObjectReadOnly();

		// The name matches exactly here, but the host differs, and that alone gives none.
		assertEquals(AgentMatcher.MatchLevel.none, instance.match("web1", "host-b"));
		// web12 starts with web1 but fails the equals rule.
		assertEquals(AgentMatcher.MatchLevel.none, instance.match("web12", "host-a"));
	}

	/** The group's General page and the Agent Mapping page show these in text fields, which take no null. */
	@Test
	void addedMappingAndGroupRestoredWithoutDescriptionHaveEmptyTexts() {
		AgentInstanceConfig added = new AgentInstanceConfig();
		assertEquals("", added.getAgentName());
		assertEquals("", added.getHostName());

		AgentGroupConfig restored = new AgentGroupConfig();
		// The memento carries only the group type id, with no description entry.
		StatefulObjectBuilder.restoreState(new GenericMemento(AgentGroupConfig.MEMENTO_TYPE_ID), restored);
		assertEquals("", restored.getDescription());
	}
}
