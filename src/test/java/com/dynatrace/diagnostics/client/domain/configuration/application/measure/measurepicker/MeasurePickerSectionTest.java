/*
 * Builds a measure picker section for stored sessions whose state remembers a last used session,
 * and a proxy communication manager records which session the preferences fetch asks for. Every
 * proxy method returns null, so the section never receives a session list, and only the fetch made
 * while the section is built can be observed.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application.measure.measurepicker;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.sdk.ui.components.MeasurePickerMode;

import java.lang.reflect.Proxy;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.junit.jupiter.api.Test;

class MeasurePickerSectionTest {

	/** The section's first refresh, before the session list arrives, loads the measures of the last used session. */
	@Test
	void firstRefreshLoadsTheLastUsedSession() {
		assumeTrue(System.getenv("DISPLAY") != null, "needs a display");
		// Gets the second argument of fetchSystemProfilePreferencesSet, and stays null if the
		// section never fetches.
		SessionReference[] fetched = new SessionReference[1];
		CommunicationManagerInterface communication = (CommunicationManagerInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { CommunicationManagerInterface.class }, (proxy, method, args) -> {
					if ("fetchSystemProfilePreferencesSet".equals(method.getName())) {
						fetched[0] = (SessionReference) args[1];
					}
					return null;
				});
		MeasurePickerState state = new MeasurePickerState();
		StoredSessionReference session = new StoredSessionReference("shop/checkout");
		// Stored under mode ALL, the same mode the section is given below.
		state.setLastSessionReference(MeasurePickerMode.ALL, session);
		Shell shell = new Shell(Display.getDefault());
		try {
			// Building the section is the only step before the assertion, so the fetch must happen
			// during construction.
			new MeasurePickerSection(shell, new TabFolder(shell, SWT.NONE), "Offline", "sessions_off.gif", SessionType.stored, state, new MeasurePickerListener() {
				public CommunicationManagerInterface getCommunicationManager() {
					return communication;
				}

				public void okPressed(List<MeasurePickerSelection> measurePickerSelections) {
				}
			}, null, null, MeasurePickerMode.ALL, true);
			// Identity check: the section must pass on the remembered reference object itself.
			assertSame(session, fetched[0]);
		} finally {
			// Disposing the shell also disposes the tab folder and the section's widgets created
			// on it.
			shell.dispose();
		}
	}
}
