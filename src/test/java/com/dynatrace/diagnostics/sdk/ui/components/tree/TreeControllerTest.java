/*
 * Builds a tree controller over String[] agent/host records with two structure builders, one flat
 * and one that groups by host, and reads rows, filtered rows, groups and selection back from the
 * SWT Tree. Records go in through setSourceModel. The active builder turns them into nodes under
 * the root through the factory, using the filtered subset when a filter is set. The controller
 * then sorts the rows by the configured column. Listeners added with
 * addTreeStructureBuilderSelectionListener hear each builder the controller activates.
 */
package com.dynatrace.diagnostics.sdk.ui.components.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.ColumnAlign;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.ColumnFormat;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.SortDirection;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
 * A tree controller shows its source records as its active view mode arranges them, sorted by the
 * configuration, and keeps the records a filter matches; read back from the SWT tree. Needs a
 * display (CI runs under xvfb-run).
 */
class TreeControllerTest {

	/** rows: agent and host */
	static class Config extends TableConfiguration<String[]> {
		@Override
		protected void initializeTable() {
			setTableParameters("Agents", 0);
		}

		@Override
		protected void initializeColumns() {
			// The agent column sorts up by default, which is why the flat view lists db before
			// web1 and web2.
			setColumn("Agent", 100, ColumnAlign.Left, ColumnFormat.None, SortDirection.Up);
			setColumn("Host", 100, ColumnAlign.Left, ColumnFormat.None);
		}

		@Override
		public Object getValueForColumn(String[] row, int columnIndex) {
			// The column index picks the array slot: 0 is the agent, 1 the host.
			return row[columnIndex];
		}

		@Override
		public int compare(String[] r1, String[] r2, int columnIndex) {
			return CompareUtils.compareString(r1[columnIndex], r2[columnIndex]);
		}
	}

	/** All records at the top level. */
	static class Flat extends AbstractTreeStructureBuilder<String[]> {
		@Override
		public void build(Collection<String[]> all, Collection<String[]> filtered, TreeNodeInterface root, TreeNodeFactory<String[]> factory) {
			// A null filtered collection means no filter is set, so every record is used.
			for (String[] row : filtered == null ? all : filtered) {
				root.addChild(factory.createNode(row));
			}
		}

		@Override
		public String getLabel() {
			return "Flat";
		}
	}

	/** The records under a node per host. */
	static class ByHost extends AbstractTreeStructureBuilder<String[]> {
		@Override
		public void build(Collection<String[]> all, Collection<String[]> filtered, TreeNodeInterface root, TreeNodeFactory<String[]> factory) {
			// LinkedHashMap keeps the groups in the order of each host's first record: with source
			// order web2/hostB, web1/hostA, db/hostB that gives hostB, then hostA.
			Map<String, TreeNodeInterface> hosts = new LinkedHashMap<String, TreeNodeInterface>();
			for (String[] row : filtered == null ? all : filtered) {
				TreeNodeInterface host = hosts.get(row[1]);
				if (host == null) {
					// A group node gets null data and only a name, so its host column reads empty,
					// as the text "hostB/" shows.
					host = factory.createNode(null);
					host.setName(row[1]);
					hosts.put(row[1], host);
					root.addChild(host);
				}
				// Each record becomes a child of its host's group node, including the record that
				// created the group.
				host.addChild(factory.createNode(row));
			}
		}

		@Override
		public String getLabel() {
			return "By host";
		}
	}

	private Shell shell;

	@AfterEach
	void close() {
		if (shell != null) {
			shell.dispose();
		}
	}

	private Shell openShell() {
		Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "no display");
		try {
			shell = new Shell(Display.getDefault());
		} catch (SWTError | LinkageError e) {
			Assumptions.abort("no display: " + e.getMessage());
		}
		shell.setLayout(new FillLayout());
		return shell;
	}

	/**
	 * Joins the first two column texts with "/", so a group with an empty second column reads
	 * "hostB/".
	 */
	private static List<String> texts(TreeItem[] items) {
		List<String> texts = new ArrayList<String>();
		for (TreeItem item : items) {
			texts.add(item.getText(0) + "/" + item.getText(1));
		}
		return texts;
	}

	@Test
	void showsRecordsByTheActiveViewModeAndFilters() {
		Shell s = openShell();
		// Flat is the builder passed at construction and is the mode the first assertion sees.
		TreeController<String[]> controller = new TreeController<String[]>(new Config(), true, new Flat());
		ByHost byHost = new ByHost();
		controller.addTreeStructureBuilder(byHost);
		controller.createControl(s, SWT.MULTI | SWT.FULL_SELECTION);
		String[] web1 = { "web1", "hostA" };
		// The source order is deliberately unsorted (web2, web1, db), so the sorted result shows
		// that sorting took place.
		controller.setSourceModel(Arrays.asList(new String[] { "web2", "hostB" }, web1, new String[] { "db", "hostB" }));
		s.open();
		Tree tree = (Tree) controller.getControl();

		// flat, sorted by the agent column
		assertEquals(Arrays.asList("db/hostB", "web1/hostA", "web2/hostB"), texts(tree.getItems()));

		// a filter keeps the records one of whose texts contains it
		controller.applyFilter("HOSTB");
		// "HOSTB" keeps the two hostB records, so matching ignores case.
		assertEquals(Arrays.asList("db/hostB", "web2/hostB"), texts(tree.getItems()));
		controller.clearFilter();
		// Clearing the filter brings all three records back.
		assertEquals(3, tree.getItemCount());

		// grouped by host: a group node per host, the agents below it
		List<TreeStructureBuilder<?>> told = new ArrayList<TreeStructureBuilder<?>>();
		// The method reference collects each builder the controller announces.
		controller.addTreeStructureBuilderSelectionListener(told::add);
		controller.activateTreeStructureBuilder(byHost);
		assertEquals(Arrays.<TreeStructureBuilder<?>>asList(byHost), told);
		// The groups follow first appearance, hostB then hostA, as the map in ByHost built them.
		assertEquals(Arrays.asList("hostB/", "hostA/"), texts(tree.getItems()));
		// Expanding everything makes the group children exist as TreeItems before they are read.
		controller.getViewer().expandAll();
		// Within a group the records are sorted by agent, so db comes before web2.
		assertEquals(Arrays.asList("db/hostB", "web2/hostB"), texts(tree.getItem(0).getItems()));

		// selecting a record selects its node
		controller.setSelectedObject(web1, true);
		// The same array instance that went into the source model is passed, and the controller
		// finds its node under hostA even in grouped mode.
		assertEquals(Arrays.asList("web1/hostA"), texts(tree.getSelection()));
	}
}
