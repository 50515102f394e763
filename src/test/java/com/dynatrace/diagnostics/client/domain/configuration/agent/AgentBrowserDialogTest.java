/*
 * Opens the agent browser dialog with agent info from two sessions that use the same group and
 * mapping names, then reads its private tree field by reflection to count the nodes under each
 * session. The test swaps in an empty preference store, and a finally block restores the old store
 * and disposes the shell, so later tests see neither change.
 */
package com.dynatrace.diagnostics.client.domain.configuration.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.dynatrace.diagnostics.global.AgentBrowserInfo;
import com.dynatrace.diagnostics.global.GlobalAgentMappingIdentifier;
import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeComponent;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;

import java.lang.reflect.Field;

import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class AgentBrowserDialogTest {

	/** Two sessions with the same agent group and mapping keys each show their own group. */
	@Test
	void sameGroupInTwoSessionsShowsUnderEach() throws Exception {
		// Creating a Shell needs an X display, so without one the test is skipped rather than
		// failed.
		assumeTrue(System.getenv("DISPLAY") != null, "needs a display");
		AgentBrowserInfo info = new AgentBrowserInfo();
		// The two identifiers differ only in their session, which is the case where both could
		// merge into one node.
		info.add(new GlobalAgentMappingIdentifier(new StoredSessionReference("shop"), "Default", "Default"), null);
		info.add(new GlobalAgentMappingIdentifier(new StoredSessionReference("bank"), "Default", "Default"), null);
		PreferenceStore preferences = ClientUtils.getPreferenceStore();
		// The original store is restored in finally.
		ClientUtils.setPreferenceStore(new PreferenceStore());
		Shell shell = new Shell(Display.getDefault());
		try {
			AgentBrowserDialog dialog = new AgentBrowserDialog(shell);
			// Without this, the JFace window's open would block in its event loop until the dialog
			// closed.
			dialog.setBlockOnOpen(false);
			dialog.openContent(info);
			Field tree = AgentBrowserDialog.class.getDeclaredField("tree");
			tree.setAccessible(true);
			TreeNodeInterface root = ((TreeComponent<?>) tree.get(dialog)).getInput();
			for (TreeNodeInterface session : root.getChildren()) {
				// Each session node must have one group child, and that group must have one
				// mapping child.
				assertEquals(1, session.getChildrenCount());
				assertEquals(1, session.getChild(0).getChildrenCount());
			}
			dialog.close();
		} finally {
			shell.dispose();
			ClientUtils.setPreferenceStore(preferences);
		}
	}
}
