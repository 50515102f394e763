/*
 * Builds the physical agent tree from one agent that has a name and host but no collector. It
 * expects one child under the root, labelled as unassigned agents, with the agent wrapped one
 * level below it.
 */
package com.dynatrace.diagnostics.portlets.realtime.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.sdk.ui.components.tree.DefaultTreeNodeFactory;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeFactory;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;

import java.util.Collection;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The physical agent tree: an agent not connected to any collector goes under the unassigned
 * agents node.
 */
class PhysicalHierarchyBuilderTest {

	@Test
	void agentWithoutCollectorGoesUnderUnassignedAgents() {
		AgentInfo agent = new AgentInfo();
		agent.setName("shop");
		agent.setHost("web1");
		// The same one-element collection is passed as both collection arguments of build.
		Collection<Object> agents = List.<Object>of(agent);
		TreeNodeFactory<Object> factory = new DefaultTreeNodeFactory<Object>();
		TreeNodeInterface root = factory.createRoot();

		new PhysicalHierarchyBuilder().build(agents, agents, root, factory);

		assertEquals(1, root.getChildrenCount());
		// The group node is identified by the text its data returns from toString.
		assertEquals("Unassigned Agents", root.getChild(0).getData().toString());
		// The agent sits under the group wrapped in an AgentWithMeasurementsRecord, which must
		// hand back the same AgentInfo instance.
		assertEquals(agent, ((AgentWithMeasurementsRecord) root.getChild(0).getChild(0).getData()).getAgentInfo());
	}
}
