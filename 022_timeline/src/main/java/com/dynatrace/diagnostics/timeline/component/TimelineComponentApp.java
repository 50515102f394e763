/*
 * Runs a standalone window showing a TimelineComponent subclass that paints five sections of six
 * fixed labels each, plus five empty graph sections. It enables the toolbar before createContent,
 * because that call builds the toolbar only once. It then opens the shell, redraws once and runs
 * the standard SWT event loop until the shell is disposed.
 */
package com.dynatrace.diagnostics.timeline.component;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Standalone demo for the TimelineComponent.
 */
public class TimelineComponentApp {
	
	public static void main(String[] args) {

		Display display = new Display();
		final Shell shell = new Shell(display);
		shell.setText("Timeline");
		// The path is relative, so the icon loads only when started from a directory containing
		// resources/images.
		Image icon = new Image(display, "resources/images/timeline.png");
		shell.setImage(icon);
		shell.setLayout(new FillLayout());
		
		TimelineComponent timelineComponent = new TimelineComponent() {
			
			@Override
			protected void paintLabels(TimelineLabelsPainter lp) {
				for (int i=0; i<5; i++) {
					lp.section(null, 6);
					lp.label("Page", true);
					lp.label("CPU", true);
					lp.label("JavaScript", true);
					lp.label("Rendering", true);
					lp.label("Network", true);
					lp.label("Event", true);
				}
			}
			
			@Override
			protected void paintGraph(TimelineGraphPainter gp) {
				for (int i=0; i<5; i++) {
					gp.section(null, 6);
				}
			}
		};
		timelineComponent.setShowToolBar(true);
		timelineComponent.createContent(shell, SWT.NONE);
		
		shell.setSize(640, 480);
		shell.open();
		timelineComponent.redraw();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		display.dispose();
	}

}
