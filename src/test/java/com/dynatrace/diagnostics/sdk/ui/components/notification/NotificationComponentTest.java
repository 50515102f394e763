/*
 * Checks a notification banner: its title, the control composite that holds its content, a title
 * update, and the collapse and expand of an expandable banner. A subclass counts the calls to
 * expansionStateChanged. Each test opens its shell through the helper, and the teardown disposes
 * of it.
 */
package com.dynatrace.diagnostics.sdk.ui.components.notification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.SWTError;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/**
 * A notification banner shows its title and holds the content put in its control composite; an
 * expandable banner collapses and expands and tells of it. Needs a display (CI runs under xvfb-run).
 */
class NotificationComponentTest {

	private Shell shell;

	@AfterEach
	void close() {
		if (shell != null) {
			shell.dispose();
		}
	}

	/**
	 * Skips the test when no display is present; the shell gets a grid layout for the banner to
	 * sit in.
	 */
	private Shell openShell() {
		Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "no display");
		try {
			shell = new Shell(Display.getDefault());
		} catch (SWTError | LinkageError e) {
			Assumptions.abort("no display: " + e.getMessage());
		}
		shell.setLayout(new GridLayout());
		return shell;
	}

	@Test
	void bannerShowsTitleAndUpdates() {
		NotificationComponent banner = new NotificationComponent(14, 5);
		// The text carries a link tag. The fifth argument is false here but true for the
		// expandable banner in the next test.
		banner.createControl(openShell(), "Network", "3 requests & <a href=\"cp_network\">more</a>", NotificationType.NONE, false, true);
		assertEquals("Network", banner.getTitle());
		assertTrue(banner.isExpanded());
		// An expanded banner shows the composite that holds its content.
		assertTrue(banner.getControlComposite().getParent().getVisible());

		// Passing null for the text still changes the title.
		banner.updateNotification("Caching", null, NotificationType.NONE);
		assertEquals("Caching", banner.getTitle());
	}

	@Test
	void expandableBannerCollapsesAndTells() {
		final int[] changes = new int[1];
		NotificationComponent banner = new NotificationComponent(10, 0) {
			@Override
			protected void expansionStateChanged() {
				// Calling super first keeps the base behaviour, so the count is added on top of
				// it.
				super.expansionStateChanged();
				changes[0]++;
			}
		};
		banner.createControl(openShell(), "Images", "merge them", NotificationType.NONE, true, true);

		// Collapsing hides the content's composite and calls expansionStateChanged once.
		banner.expandBar(false);
		assertFalse(banner.isExpanded());
		assertFalse(banner.getControlComposite().getParent().getVisible());
		assertEquals(1, changes[0]);

		// asking for the state it has already changes nothing
		banner.expandBar(false);
		assertEquals(1, changes[0]);

		// Expanding again is a real change, so the count goes up to 2.
		banner.expandBar(true);
		assertTrue(banner.isExpanded());
		assertEquals(2, changes[0]);
	}
}
