/*
 * Each test sizes the one column of an SWT tree to exactly the pixel width of the expected clipped
 * text, measured with a GC on a 1x1 image. It then wraps a label provider that always answers the
 * whole alphabet in a TextClippingLabelProvider and expects exactly that clipped text back for
 * column 0. Tests are skipped rather than failed when no display can be opened.
 */
package com.dynatrace.diagnostics.client.domain.agent.instrumentation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/**
 * A text wider than its column is cut just as far as needed to fit with the ellipsis. Needs a
 * display (CI runs under xvfb-run).
 */
class TextClippingLabelProviderTest {

	/**
	 * Wider than either column built below, so each test has to clip.
	 */
	private static final String TEXT = "abcdefghijklmnopqrstuvwxyz";

	/**
	 * Kept in a field so close can dispose it after each test; it stays null when the shell could
	 * not be created.
	 */
	private Shell shell;

	@AfterEach
	void close() {
		if (shell != null) {
			shell.dispose();
		}
	}

	/**
	 * The only column is as wide as the given text renders on this display, so that text is the
	 * longest one that fits.
	 */
	private Tree treeWithColumnFitting(String fitting) {
		Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "no display");
		try {
			shell = new Shell(Display.getDefault());
		} catch (SWTError | LinkageError e) {
			Assumptions.abort("no display: " + e.getMessage());
		}
		// The 1x1 8-bit image serves only as something for the GC to measure on; both are disposed
		// right after measuring.
		Image image = new Image(shell.getDisplay(), new ImageData(1, 1, 8, new PaletteData(0, 0, 0)));
		GC gc = new GC(image);
		int width = gc.stringExtent(fitting).x;
		gc.dispose();
		image.dispose();
		Tree tree = new Tree(shell, SWT.NONE);
		// With the width equal to the exact extent, one more character would not fit, so the
		// provider must keep every character that fits and no more.
		new TreeColumn(tree, SWT.NONE).setWidth(width);
		return tree;
	}

	private static ITableLabelProvider text() {
		// The local class gives the whole alphabet for any element and column, and no image.
		class Text extends LabelProvider implements ITableLabelProvider {
			public Image getColumnImage(Object element, int columnIndex) {
				return null;
			}

			public String getColumnText(Object element, int columnIndex) {
				return TEXT;
			}
		}
		return new Text();
	}

	@Test
	void endCutKeepsEveryCharacterThatFits() {
		Tree tree = treeWithColumnFitting("abcdefghijklm...");
		TextClippingLabelProvider provider = new TextClippingLabelProvider(text(), tree,
				TextClippingLabelProvider.ShorteningMode.end);
		// Cut at the end, the first 13 letters stay and are followed by "...".
		assertEquals("abcdefghijklm...", provider.getColumnText(new Object(), 0));
	}

	@Test
	void beginCutKeepsEveryCharacterThatFits() {
		Tree tree = treeWithColumnFitting("...nopqrstuvwxyz");
		TextClippingLabelProvider provider = new TextClippingLabelProvider(text(), tree,
				TextClippingLabelProvider.ShorteningMode.begin);
		// Cut at the start, the last 13 letters stay and are preceded by "...".
		assertEquals("...nopqrstuvwxyz", provider.getColumnText(new Object(), 0));
	}
}
