/*
 * Builds a root with one group holding two data nodes plus one hidden data node and shows it in a
 * virtual tree component with the shared name/count configuration. It then checks the SWT Tree:
 * the hidden node is absent, the group shows its name, data nodes show formatted column texts, and
 * sorting reorders the children within the group. Selecting by a data object selects the node that
 * carries it.
 */
package com.dynatrace.diagnostics.sdk.ui.components.virtual;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNode;

import java.util.Arrays;
import java.util.Collections;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/**
 * A tree component shows the nodes below its root node, with the texts of the configuration for
 * nodes with data; read back from the SWT tree. Needs a display (CI runs under xvfb-run).
 */
class VirtualTreeComponentTest {

	private Shell shell;

	@AfterEach
	void close() {
		if (shell != null) {
			shell.dispose();
		}
	}

	@Test
	void showsNodesOfTheRoot() {
		Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "no display");
		try {
			shell = new Shell(Display.getDefault());
		} catch (SWTError | LinkageError e) {
			Assumptions.abort("no display: " + e.getMessage());
		}
		shell.setLayout(new FillLayout());

		TreeNode root = new TreeNode("root");
		TreeNode group = new TreeNode("Group A");
		root.addChild(group);
		// The data array is what the configuration reads, so this node's columns show "first" and
		// 12.
		TreeNode first = new TreeNode("first", new Object[] { "first", 12 });
		group.addChild(first);
		group.addChild(new TreeNode("second", new Object[] { "second", 3456 }));
		TreeNode hidden = new TreeNode("hidden", new Object[] { "hidden", 1 });
		hidden.setHidden(true);
		root.addChild(hidden);

		VirtualTreeComponent<Object[]> component = new VirtualTreeComponent<Object[]>(shell, SWT.MULTI | SWT.FULL_SELECTION);
		component.createTreeTable(new VirtualTableComponentTest.Config());
		component.setInput(root);
		// Expanding two levels makes the group's children exist as TreeItems.
		component.expandToLevel(2);
		shell.open();

		Tree tree = component.getTree();
		assertEquals(1, tree.getItemCount(), "the hidden node is left out");
		TreeItem groupItem = tree.getItem(0);
		assertEquals("Group A", groupItem.getText(0));
		assertEquals(2, groupItem.getItemCount());
		// By the name sort, "second" sits at index 1, and its count 3456 is formatted as "3,456".
		assertEquals(Arrays.asList("second", "3,456"), Arrays.asList(groupItem.getItem(1).getText(0), groupItem.getItem(1).getText(1)));

		// sorting by count puts the smaller count first, a second click the other way round
		component.sortByColumn(1);
		// The first sort on count puts 12 before 3456; the second reverses that, so "second" comes
		// first.
		component.sortByColumn(1);
		assertEquals("second", groupItem.getItem(0).getText(0));

		// Selection goes by the data array of first, which the component maps back to its node.
		component.setSelectedObjects(Collections.singletonList((Object[]) first.getData()), true);
		assertEquals(Collections.singletonList(first), component.getSelectedNodes());
	}
}
