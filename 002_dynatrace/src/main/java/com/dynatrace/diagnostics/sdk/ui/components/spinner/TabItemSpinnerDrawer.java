/*
 * Paints one spinner frame onto the tab folder per timer tick for a TabItemSpinner; start
 * schedules the first tick with asyncExec.
 */
package com.dynatrace.diagnostics.sdk.ui.components.spinner;

import com.dynatrace.diagnostics.sdk.ui.dashboard.presentation.tab.CustomTabFolder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;

public final class TabItemSpinnerDrawer extends AbstractSpinnerDrawer {

	public TabItemSpinnerDrawer(TabItemSpinner spinner) {
		super(spinner);
	}

	@Override
	void drawFrame() {
		if (spinner.isDrawingPossible()) {
			CustomTabFolder tabFolder = ((TabItemSpinner) spinner).getTabFolder();
			Rectangle tabIconBounds = spinner.getUndergroundRectangle();

			// Each frame is built offscreen on a new copy of the background, so transparent parts
			// of the frame show the background and not the previous frame; the copy is disposed
			// after painting.
			Image image = new Image(tabFolder.getDisplay(), spinner.getUndergroundBackground(), SWT.IMAGE_COPY);
			GC gc = new GC(image);
			// center the 16 pixel high frame vertically
			gc.drawImage(spinner.getFrames()[AbstractSpinner.getRefreshSpinnerFrameIndex()], 0,
					(tabIconBounds.height - 16) / 2);
			gc.dispose();

			gc = new GC(tabFolder);
			gc.drawImage(image, tabIconBounds.x, tabIconBounds.y);
			gc.dispose();

			image.dispose();
		}
	}

	@Override
	void start() {
		CustomTabFolder tabFolder = ((TabItemSpinner) spinner).getTabFolder();
		if (tabFolder != null && !tabFolder.isDisposed()) {
			// When the folder is already gone, nothing is scheduled and the drawer never draws,
			// though it is not marked stopped.
			tabFolder.getDisplay().asyncExec(this);
		}
	}

}
