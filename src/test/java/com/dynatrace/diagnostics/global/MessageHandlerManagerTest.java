package com.dynatrace.diagnostics.global;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/**
 * The messages of several input components shown through their dialog: the most severe first, the
 * first registered component among equals, and none once every component is fine again.
 */
class MessageHandlerManagerTest {

	/** remembers what the dialog shows */
	private static final class Dialog implements MessageHandlerInterface {
		String error;
		String warning;
		String info;

		@Override
		public void handleErrorMessage(String message) {
			error = message;
		}

		@Override
		public void handleWarningMessage(String message) {
			warning = message;
		}

		@Override
		public void handleInfoMessage(String message) {
			info = message;
		}
	}

	@Test
	void mostSevereMessageOfTheFirstRegisteredSourceIsShown() {
		Dialog dialog = new Dialog();
		MessageHandlerManager manager = new MessageHandlerManager(dialog);
		Object name = "name field";
		Object file = "file chooser";
		MessageHandlerInterface nameHandler = manager.createMessageHandlerForSource(name);
		MessageHandlerInterface fileHandler = manager.createMessageHandlerForSource(file);

		fileHandler.handleWarningMessage("file exists");
		assertEquals("file exists", dialog.warning);
		assertNull(dialog.error);

		nameHandler.handleWarningMessage("name is long");
		assertEquals("name is long", dialog.warning);

		fileHandler.handleErrorMessage("no file");
		assertEquals("no file", dialog.error);

		fileHandler.handleErrorMessage(null);
		nameHandler.handleInfoMessage(null);
		assertNull(dialog.error);
		assertNull(dialog.warning);
	}
}
