/*
 * Checks that a parent agent group, after calculateBounds, is sized to enclose its two child
 * groups.
 */
package com.dynatrace.diagnostics.portlets.system;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dynatrace.diagnostics.global.AgentGroupConfig;
import com.dynatrace.diagnostics.sdk.dashboard.resources.Rectangle;

import org.eclipse.draw2d.geometry.Dimension;
import org.junit.jupiter.api.Test;

/**
 * Each group below is built with an empty AgentGroupConfig and a null last argument; only the id
 * and rectangle differ.
 */
class AgentGroupModelTest {

	private static AgentGroupModel group(String id, int x, int y, int width, int height) {
		return new AgentGroupModel(id, new AgentGroupConfig(), new Rectangle(x, y, width, height), null);
	}

	@Test
	void calculateBoundsEnclosesChildrenBelowTheHeader() {
		AgentGroupModel parent = group("parent", 0, 0, 40, 40);
		parent.addChild(group("a", 0, 31, 64, 64));
		parent.addChild(group("b", 70, 31, 64, 64));
		parent.calculateBounds();
		// The children reach x = 70 + 64 = 134 and y = 31 + 64 = 95, so the parent's initial 40 by
		// 40 is replaced by 134 by 95.
		assertEquals(new Dimension(134, 95), parent.getSize());
	}
}
