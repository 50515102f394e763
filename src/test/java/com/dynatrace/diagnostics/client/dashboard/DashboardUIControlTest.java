/*
 * Puts an empty CoolBar on the left of a CustomBanner, lets a DashboardUIControl built without a
 * manager create its tab area in the banner, and checks that the banner is at least as tall as
 * that tab area; the test is skipped without a DISPLAY.
 */
package com.dynatrace.diagnostics.client.dashboard;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.dynatrace.diagnostics.client.core.internal.banner.CustomBanner;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.CoolBar;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class DashboardUIControlTest {

	/** The dashboard tabs give the top banner its height when the cool bar at its left is empty. */
	@Test
	void tabAreaGivesTheBannerItsHeight() {
		assumeTrue(System.getenv("DISPLAY") != null, "needs a display");
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		try {
			CustomBanner banner = new CustomBanner(shell, SWT.BORDER);
			banner.setLeft(new CoolBar(banner, SWT.FLAT));
			new DashboardUIControl(null).createControl(banner);
			// The tab area's height at a width of 200 must be positive, or the comparison below
			// would hold for any banner.
			int tabs = banner.getRight().computeSize(200, SWT.DEFAULT).y;
			assertTrue(tabs > 0);
			assertTrue(banner.computeSize(1000, SWT.DEFAULT).y >= tabs, "the banner is lower than its tab area");
		} finally {
			shell.dispose();
		}
	}
}
