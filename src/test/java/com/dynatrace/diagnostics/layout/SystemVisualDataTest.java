/*
 * Saves a session's layout, holding one agent group's bounds, into a memento and restores it into
 * the same object; the test expects the group's x coordinate to survive.
 */
package com.dynatrace.diagnostics.layout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.Test;

import com.dynatrace.diagnostics.sdk.dashboard.resources.Rectangle;
import com.dynatrace.diagnostics.sdk.memento.GenericMemento;

class SystemVisualDataTest {

	@Test
	void restoringTheLayoutOfTheCurrentSessionShowsItsBounds() {
		SystemVisualData visualData = new SystemVisualData("session 1");
		visualData.setBoundsForAgentGroup("group 1", new Rectangle(10, 20, 40, 40));
		GenericMemento memento = new GenericMemento(SystemVisualData.MEMENTO_TYPE_ID);
		visualData.saveState(memento, null);

		// The memento written just before is restored with the same null second argument into an
		// object whose session name is unchanged.
		visualData.restoreValidatedState(memento, null);

		Rectangle bounds = visualData.getBoundsForAgentGroup("group 1");
		assertNotNull(bounds);
		assertEquals(10, bounds.getX());
	}
}
