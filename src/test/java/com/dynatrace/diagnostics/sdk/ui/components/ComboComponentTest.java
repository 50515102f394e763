package com.dynatrace.diagnostics.sdk.ui.components;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * A combo shows the labels of its items and is read and set by their data.
 */
class ComboComponentTest {

	private Display display;
	private Shell shell;

	@BeforeEach
	void open() {
		try {
			display = Display.getDefault();
		} catch (Throwable e) {
			Assumptions.assumeTrue(false, "no display: " + e);
		}
		shell = new Shell(display);
	}

	@AfterEach
	void close() {
		if (shell != null) {
			shell.dispose();
		}
	}

	@Test
	void sortedComboKeepsSelectionWhenItemsAreAdded() {
		ComboComponent<Integer> combo = new ComboComponent<Integer>(shell, SWT.READ_ONLY);
		combo.addItem(Integer.valueOf(3), "three");
		combo.addItem(Integer.valueOf(1), "one");
		combo.setDefaultSelection(Integer.valueOf(1));
		combo.applyItemSet();
		assertArrayEquals(new String[] { "one", "three" }, combo.getComboComponent().getItems());
		assertEquals(Integer.valueOf(1), combo.getSelection());

		combo.setSelection(Integer.valueOf(3));
		combo.addItem(Integer.valueOf(2), "two");
		combo.applyItemSet();
		assertEquals(Arrays.asList(1, 3, 2), combo.getItems());
		assertEquals(Integer.valueOf(3), combo.getSelection());
		assertEquals("three", combo.getComboComponent().getText());
		assertFalse(combo.setSelection(Integer.valueOf(9)));
	}

	@Test
	void unsortedComboKeepsOrderOfAdding() {
		ComboComponent<String> combo = new ComboComponent<String>(shell, SWT.READ_ONLY, false);
		combo.addItem("b", "B");
		combo.addItem("a", "A");
		combo.applyItemSet();
		assertArrayEquals(new String[] { "B", "A" }, combo.getComboComponent().getItems());
		combo.setSelectionByIndex(1);
		assertEquals("a", combo.getSelection());
	}
}
