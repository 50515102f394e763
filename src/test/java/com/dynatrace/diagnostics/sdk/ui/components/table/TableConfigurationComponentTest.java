/*
 * Checks that a page with several table configurations gives each table a fair share of its height
 * when it is smaller than the tables' contents. Three configs of different column counts are put
 * on one page, laid out, and each group's height is measured.
 */
package com.dynatrace.diagnostics.sdk.ui.components.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.ColumnAlign;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.ColumnFormat;

import java.util.Arrays;

import org.eclipse.swt.SWTError;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/** Needs a display (CI runs under xvfb-run). */
class TableConfigurationComponentTest {

	private Shell shell;

	@AfterEach
	void close() {
		if (shell != null) {
			shell.dispose();
		}
	}

	/**
	 * The loop starts at 1, so it adds columns - 1 named columns: three for table(4) and fourteen
	 * for table(15), on top of what the config starts with.
	 */
	private static TableConfiguration<String> table(int columns) {
		TableItemManagerTest.Config config = new TableItemManagerTest.Config();
		for (int i = 1; i < columns; i++) {
			config.setColumn("Column " + i, 100, ColumnAlign.Left, ColumnFormat.None);
		}
		return config;
	}

	/** A page smaller than the lists: a short first list (as the PurePath list before its contributors and tree) keeps its share. */
	@Test
	void everyTableGetsItsShareOfThePage() {
		Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "no display");
		try {
			shell = new Shell(Display.getDefault());
		} catch (SWTError | LinkageError e) {
			Assumptions.abort("no display: " + e.getMessage());
		}
		shell.setLayout(new FillLayout());
		Composite page = new TableConfigurationComponent(Arrays.asList(table(4), table(15), table(15)), null).createControl(shell);
		// 360 is less than the three tables would need at full size, so the page has to divide its
		// height between them.
		shell.setSize(400, 360);
		shell.layout(true, true);

		Control[] groups = page.getChildren();
		assertEquals(3, groups.length);
		for (Control group : groups) {
			// An equal share of three groups would be a third of the height. Requiring more than a
			// quarter allows for margins while still catching a group squeezed down by the others.
			assertTrue(group.getSize().y > page.getSize().y / 4, "group height " + group.getSize().y + " of " + page.getSize().y);
		}
	}
}
