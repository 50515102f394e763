/*
 * Paints the PurePath view into an offscreen SWT image with cell mapping turned off. The view gets
 * two nodes and an empty list of path structures. The test is skipped instead of failed when no
 * display is available.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.purepath.view;

import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.dynatrace.diagnostics.core.analytics.comparison.purepath.analyzer.PathStructureInfo;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWTError;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/**
 * The PurePath diagram paints its nodes and its legend. Needs a display (CI runs under xvfb-run).
 */
class PurePathViewTest {

	@Test
	void legendIsPaintedWithoutCellMapping() {
		// Without a DISPLAY variable the test is aborted as skipped, so a headless run without
		// xvfb does not report a failure.
		Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "no display");
		Display display = null;
		try {
			display = Display.getDefault();
		} catch (SWTError | LinkageError e) {
			// Display creation can also fail with an SWTError or with a LinkageError from the
			// native library; both skip the test.
			Assumptions.abort("no display: " + e.getMessage());
		}
		PurePathViewConfiguration config = new PurePathViewConfiguration();
		config.setUseCellMapping(false);
		PurePathView view = new PurePathView();
		view.create(config);
		// Two nodes: level 1 with execution time 30 and level 2 with execution time 10.
		List<NodeInfo> nodes = Arrays.asList(node(1, 30), node(2, 10));
		view.initialize(nodes, new ArrayList<PathStructureInfo>());
		view.setBounds(new Rectangle(0, 0, 300, 200));

		Image image = new Image(display, 300, 200);
		GC gc = new GC(image);
		try {
			// Rendering runs under a preemptive 20 second limit, so a paint that never returns
			// fails the test instead of stalling the build.
			assertTimeoutPreemptively(Duration.ofSeconds(20), () -> view.render(gc));
		} finally {
			gc.dispose();
			image.dispose();
			view.dispose();
		}
	}

	private static NodeInfo node(int level, double execTime) {
		NodeInfo node = new NodeInfo();
		node.setLevel(level);
		node.setExecTimeCur(execTime);
		return node;
	}
}
