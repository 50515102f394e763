/*
 * Wires a virtual tree component over a hand-built root of three keyed nodes to a sort manager and
 * a filter component. It then checks the visible top-level names after sorting, after toggling a
 * key and after typing search text. The filter component's text filter and key filter are both
 * added as viewer filters. Its change callback refreshes the component and counts the calls, so
 * the tree shows a filter change only after that callback runs. A second test checks that a
 * FilterControl hands non-empty text on as applyFilter and empty text as clearFilter.
 */
package com.dynatrace.diagnostics.sdk.ui.components.virtual;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

import com.dynatrace.diagnostics.sdk.ui.components.TextPatternFilter;
import com.dynatrace.diagnostics.sdk.ui.components.filter.FilterComponent;
import com.dynatrace.diagnostics.sdk.ui.components.filter.FilterControl;
import com.dynatrace.diagnostics.sdk.ui.components.filter.FilterItemData;
import com.dynatrace.diagnostics.sdk.ui.components.filter.Filterable;
import com.dynatrace.diagnostics.sdk.ui.components.filter.KeyFilterInterface;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.SortDirection;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNode;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeTableSortManager;

/**
 * The search text and the key toggles of a filter component filter a tree table, and a sort
 * manager orders its nodes; read back from the SWT tree. Needs a display (CI runs under xvfb-run).
 */
class FilterAndSortTreeTest {

	enum Kind {
		odd, even
	}

	/** A node with a key: the parity of its count. */
	static final class KeyedNode extends TreeNode implements KeyFilterInterface<Kind> {
		KeyedNode(String name, int count) {
			// The data array holds the name and the count, matching the name/count columns of the
			// shared configuration.
			super(name, new Object[] { name, count });
		}

		@Override
		public Kind getKey() {
			// An even count gives the key even and an odd count gives odd: beta 2 and gamma 4 are
			// even, alpha 7 is odd.
			return ((Integer) ((Object[]) getData())[1]) % 2 == 0 ? Kind.even : Kind.odd;
		}

		@Override
		public boolean checkKey() {
			return true;
		}
	}

	private Shell shell;

	@AfterEach
	void close() {
		if (shell != null) {
			shell.dispose();
		}
	}

	/**
	 * Reads only the first column of the top-level items.
	 */
	private static List<String> names(Tree tree) {
		List<String> names = new ArrayList<String>();
		for (TreeItem item : tree.getItems()) {
			names.add(item.getText(0));
		}
		return names;
	}

	@Test
	void textAndKeysFilterAndTheManagerSortsTheTree() {
		Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "no display");
		try {
			shell = new Shell(Display.getDefault());
		} catch (SWTError | LinkageError e) {
			Assumptions.abort("no display: " + e.getMessage());
		}
		shell.setLayout(new FillLayout(SWT.VERTICAL));

		TreeNode root = new TreeNode("root");
		root.addChild(new KeyedNode("beta", 2));
		root.addChild(new KeyedNode("alpha", 7));
		root.addChild(new KeyedNode("gamma", 4));

		VirtualTreeComponent<Object[]> component = new VirtualTreeComponent<Object[]>(shell, SWT.FULL_SELECTION);
		VirtualTableComponentTest.Config config = new VirtualTableComponentTest.Config();
		component.createTreeTable(config);
		// The sort manager gets the same root and configuration that the component shows.
		TreeTableSortManager<Object[]> sorter = new TreeTableSortManager<Object[]>(root, config);
		component.enableSorting(sorter);
		component.setInput(root);

		final int[] events = { 0 };
		// Matches on the node's name only, never on the count column.
		TextPatternFilter<TreeNodeInterface> textFilter = new TextPatternFilter<TreeNodeInterface>() {
			@Override
			public boolean match(TreeNodeInterface element) {
				return matches(element.getName());
			}
		};
		// The callback counts changes and refreshes the component so the viewer filters run again;
		// it returns true.
		FilterComponent<Kind, TreeNodeInterface> filter = new FilterComponent<Kind, TreeNodeInterface>(e -> {
			events[0]++;
			component.refresh();
			return true;
		}, textFilter, null);
		filter.setShowSearchTextButton(false);
		// One toggle per Kind value; the labels are display text only.
		filter.createControl(shell, Arrays.asList(new FilterItemData<Kind>("odd counts", null, Kind.odd),
				new FilterItemData<Kind>("even counts", null, Kind.even)));
		// Both are filters on the same viewer, so a node must pass both to be shown.
		component.getViewer().addFilter(filter.getTextPatternFilter());
		component.getViewer().addFilter(filter.getKeyFilter());
		shell.open();

		// sorted by count, descending
		sorter.sort(1, 1);
		// With these arguments the sort ends up on column 1, descending, so counts 7, 4, 2 give
		// alpha, gamma, beta.
		assertEquals(SortDirection.Down, config.getColumnSortDirection());
		assertEquals(Arrays.asList("alpha", "gamma", "beta"), names(component.getTree()));

		// Hiding the odd key drops alpha, whose count is 7.
		filter.setKeyShown(Kind.odd, false);
		assertEquals(Arrays.asList("gamma", "beta"), names(component.getTree()));

		// "GAM" keeps gamma despite the case difference and drops beta; the key filter still hides
		// alpha.
		filter.setSearchText("GAM");
		assertEquals(Arrays.asList("gamma"), names(component.getTree()));

		// Showing odd again and clearing the text restore all three nodes.
		filter.setKeyShown(Kind.odd, true);
		filter.setSearchText("");
		assertEquals(3, component.getTree().getItemCount());
		// Four changes, two key toggles and two text changes, give four callback calls.
		assertEquals(4, events[0], "every change is told once");
	}

	@Test
	void filterControlHandsTheTextToItsFilterables() {
		Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "no display");
		try {
			shell = new Shell(Display.getDefault());
		} catch (SWTError | LinkageError e) {
			Assumptions.abort("no display: " + e.getMessage());
		}
		final List<String> calls = new ArrayList<String>();
		FilterControl control = new FilterControl(true);
		control.createControl(shell);
		control.addFilterable(new Filterable() {
			@Override
			public void applyFilter(String filter) {
				calls.add("apply " + filter);
			}

			@Override
			public void clearFilter() {
				calls.add("clear");
			}

			@Override
			public boolean isFilterable() {
				return true;
			}
		});
		// Non-empty text is applied; empty text clears the filter instead of applying an empty
		// one.
		control.setFilterText("abc");
		control.setFilterText("");
		assertEquals(Arrays.asList("apply abc", "clear"), calls);
	}
}
