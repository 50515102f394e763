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
 * The flat agent tree: two instances of one agent on one host that no collector reports are each
 * a row of their own, as in the hierarchy trees.
 */
class AgentTreeStructureBuilderTest {

	@Test
	void agentInstancesWithoutCollectorAreRowsOfTheirOwn() {
		Collection<Object> agents = List.<Object>of(agent("shop", "web1"), agent("shop", "web1"));
		TreeNodeFactory<Object> factory = new DefaultTreeNodeFactory<Object>();
		TreeNodeInterface root = factory.createRoot();

		new AgentTreeStructureBuilder().build(agents, agents, root, factory);

		assertEquals(2, root.getChildrenCount());
		assertEquals(AgentWithMeasurementsRecord.class, root.getChild(0).getData().getClass());
	}

	private static AgentInfo agent(String name, String host) {
		AgentInfo agent = new AgentInfo();
		agent.setName(name);
		agent.setHost(host);
		return agent;
	}
}
