/*
 * Drives a custom tab folder with mouse-down events fired at chosen coordinates instead of real
 * clicks. It checks which tab is selected, which tab control is visible, the Selection event, and
 * the folder listener's minimize, pinnedOn and pinnedOff calls. openFolder gives the folder fixed
 * 300 by 200 bounds, so header button positions can be counted from the right edge. addTab gives
 * each tab a Label as its control.
 */
package com.dynatrace.diagnostics.sdk.ui.dashboard.presentation.tab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/**
 * The quick menu's tab folder: the selected tab's control is the one shown, a click on a tab
 * selects it, the pin button tells pinnedOn/pinnedOff, and closing the selected tab hands the
 * selection on. Needs a display (CI runs under xvfb-run).
 */
class CustomTabFolderTest {

	private Shell shell;

	@AfterEach
	void close() {
		if (shell != null) {
			shell.dispose();
		}
	}

	private CustomTabFolder openFolder() {
		Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "no display");
		try {
			shell = new Shell(Display.getDefault());
		} catch (SWTError | LinkageError e) {
			Assumptions.abort("no display: " + e.getMessage());
		}
		CustomTabFolder folder = new CustomTabFolder(shell, SWT.TOP | SWT.FLAT);
		// Fixed bounds put the right edge of the header at x = 300.
		folder.setBounds(0, 0, 300, 200);
		return folder;
	}

	private static CustomTabItem addTab(CustomTabFolder folder, String text) {
		CustomTabItem item = new CustomTabItem(folder, SWT.NONE);
		item.setText(text);
		item.setControl(new Label(folder, SWT.NONE));
		return item;
	}

	private static void press(CustomTabFolder folder, int x, int y) {
		Event event = new Event();
		// A left-button press with folder-relative coordinates, fired at the folder rather than at
		// a tab item.
		event.button = 1;
		event.x = x;
		event.y = y;
		folder.notifyListeners(SWT.MouseDown, event);
	}

	@Test
	void clickSelectsTabAndShowsItsControl() {
		CustomTabFolder folder = openFolder();
		CustomTabItem cockpits = addTab(folder, "Cockpit");
		CustomTabItem dashlets = addTab(folder, "Dashlets");
		// Adding tabs selects none of them.
		assertNull(folder.getSelection());

		folder.setSelection(cockpits);
		assertTrue(cockpits.getControl().getVisible());
		assertFalse(dashlets.getControl().getVisible());
		// The shown control fills the folder's client area.
		assertEquals(folder.getClientArea(), cockpits.getControl().getBounds());

		final List<Object> selected = new ArrayList<Object>();
		folder.addListener(SWT.Selection, e -> selected.add(e.item));
		// Two pixels inside the tab's top-left corner lands on that tab.
		press(folder, dashlets.getBounds().x + 2, dashlets.getBounds().y + 2);
		assertSame(dashlets, folder.getSelection());
		assertTrue(dashlets.getControl().getVisible());
		assertFalse(cockpits.getControl().getVisible());
		// Exactly one Selection event arrives, and it carries the clicked tab.
		assertEquals(List.of(dashlets), selected);

		// closing the selected last tab selects the one before it
		dashlets.dispose();
		// Disposing the selected last tab moves the selection to the tab before it.
		assertSame(cockpits, folder.getSelection());
		assertEquals(1, folder.getItemCount());
	}

	@Test
	void buttonsTellMinimizeAndPin() {
		CustomTabFolder folder = openFolder();
		addTab(folder, "Cockpit");
		folder.setMinimizeVisible(true);
		folder.setMaximizeVisible(true);
		// With this set, the maximize button works as a pin toggle.
		folder.showMaximizeForPin(true);
		final List<String> heard = new ArrayList<String>();
		folder.addTabFolderListener(new CustomTabFolderExAdapter() {
			@Override
			public void minimize(CustomTabFolderEvent event) {
				heard.add("minimize");
			}

			@Override
			public void pinnedOn(CustomTabFolderEvent event) {
				heard.add("pinnedOn");
			}

			@Override
			public void pinnedOff(CustomTabFolderEvent event) {
				heard.add("pinnedOff");
			}
		});
		// Half the tab height lands on the header row.
		int y = folder.getTabHeight() / 2;
		// minimize and maximize (here the pin) sit at the right end of the header, in that order
		press(folder, 300 - 24, y);
		// Presses 24 and 8 pixels from the right edge reach the minimize and maximize buttons in
		// this folder's button layout.
		press(folder, 300 - 8, y);
		assertTrue(folder.isPinned());
		// A second press on the pin turns it off, so pinnedOn and pinnedOff alternate.
		press(folder, 300 - 8, y);
		assertFalse(folder.isPinned());
		assertEquals(List.of("minimize", "pinnedOn", "pinnedOff"), heard);
	}
}
