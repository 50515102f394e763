package com.dynatrace.diagnostics.sdk.dashboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dynatrace.diagnostics.client.domain.configuration.client.ServerConnectionConfig;
import com.dynatrace.diagnostics.portlets.text.TextLineStyle;
import com.dynatrace.diagnostics.portlets.text.TextPortletConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;

import org.junit.jupiter.api.Test;

/**
 * A config knows whether it was changed since it was last saved: a setter that changes a value
 * marks it dirty and raises its runtime revision; restoring it from a memento does not.
 */
class AbstractEditableConfigTest {

	@Test
	void changedValueMarksTheConfigDirtyAndRaisesItsRevision() {
		ServerConnectionConfig config = new ServerConnectionConfig();
		config.setCompress(config.isCompress());
		assertFalse(config.isDirty());
		assertEquals(0, config.getRuntimeRevision());

		config.setCompress(!config.isCompress());
		config.setServerPort(2174);
		assertTrue(config.isDirty());
		assertEquals(2, config.getRuntimeRevision());
	}

	@Test
	void changedIndexedValueMarksTheConfigDirty() {
		TextPortletConfig config = new TextPortletConfig(null);
		config.setLineStyle(new TextLineStyle(3));
		assertTrue(config.isDirty());
		assertEquals(1, config.getRuntimeRevision());
	}

	@Test
	void restoredConfigIsCleanUntilItIsEdited() throws Exception {
		ServerConnectionConfig saved = new ServerConnectionConfig();
		saved.setUseProxy(true);
		saved.setProxyAddress("127.0.0.9");
		saved.setServerPort(2174);
		MementoInterface memento = saved.saveState();

		// the server connection's restore sets each value through its setter, as the server's
		// communication manager takes over the dialog's copy
		ServerConnectionConfig restored = new ServerConnectionConfig();
		restored.restoreState(memento);
		assertEquals(2174, restored.getServerPort());
		assertFalse(restored.isDirty());
		assertEquals(0, restored.getRuntimeRevision());

		restored.setServerPort(2175);
		assertTrue(restored.isDirty());
	}
}
