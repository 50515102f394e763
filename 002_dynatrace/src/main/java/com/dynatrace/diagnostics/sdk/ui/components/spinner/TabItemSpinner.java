/*
 * Animates a spinner over a tab's icon area by painting directly onto the CustomTabFolder, with no
 * widget of its own. The 24 frames come from the shared ImageManager, so dispose releases each
 * reference again. setProperties hands over the icon rectangle, the background under it and the
 * tab's own icon, and this spinner then disposes those images. Stopping paints that icon back over
 * the last frame. No drawing happens while the tab is disposed or hidden, or while the folder uses
 * a custom header type.
 */
package com.dynatrace.diagnostics.sdk.ui.components.spinner;

import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.dashboard.presentation.tab.CustomTabFolder;
import com.dynatrace.diagnostics.sdk.ui.dashboard.presentation.tab.CustomTabItem;
import com.dynatrace.diagnostics.sdk.ui.dashboard.presentation.tab.DesignCustomTabFolder;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;

public final class TabItemSpinner extends AbstractSpinner {

	// properties
	private CustomTabItem tabItem;
	private CustomTabFolder tabFolder;
	/** The tab's own icon under the spinner, painted back when the spinner stops. */
	private Image undergroundIcon;

	public TabItemSpinner(CustomTabItem tabItem) {
		if (tabItem == null) {
			throw new IllegalArgumentException();
		}

		this.tabItem = tabItem;
		tabFolder = tabItem.getParent();

		for (int i = 0; i < 24; ++i) {
			// Only the frame index from 0 to 23 fills the pattern here; no size is part of the
			// path.
			String path = TextUtils.merge("dashletheader/spinner_{0}.png", Integer.valueOf(i));
			frameReferences[i] = new ImageReference(path);
			getFrames()[i] = ImageManager.instance().createImage(frameReferences[i]);
		}
	}

	public void dispose() {
		if (drawer != null) {
			drawer.stop();
		}

		if (getUndergroundBackground() != null && !getUndergroundBackground().isDisposed()) {
			getUndergroundBackground().dispose();
		}
		if (getUndergroundIcon() != null && !getUndergroundIcon().isDisposed()) {
			getUndergroundIcon().dispose();
		}

		for (ImageReference reference : frameReferences) {
			ImageManager.instance().releaseImage(reference);
		}
	}

	public void setProperties(Rectangle undergroundRectangle, Image undergroundBackground, Image undergroundIcon) {
		// The previous background and icon are disposed before the new ones are stored, so each
		// call must pass new image objects that the caller no longer uses.
		if (getUndergroundBackground() != null && !getUndergroundBackground().isDisposed()) {
			getUndergroundBackground().dispose();
		}
		if (getUndergroundIcon() != null && !getUndergroundIcon().isDisposed()) {
			getUndergroundIcon().dispose();
		}

		this.undergroundRectangle = undergroundRectangle;
		this.undergroundBackground = undergroundBackground;
		this.undergroundIcon = undergroundIcon;
	}

	@Override
	protected void internalStartDrawing() {
		if (isDisposed()) {
			return;
		}
		drawer = new TabItemSpinnerDrawer(this);
	}

	@Override
	protected void internalStopDrawing() {
		// SWT drawing on the folder has to happen on the UI thread; the icon is drawn at the
		// rectangle's corner to cover the last spinner frame.
		ClientUtils.runInUIThread(new Runnable() {

			@Override
			public void run() {
				if (isDrawingPossible()) {
					GC gc = new GC(tabFolder);
					gc.drawImage(getUndergroundIcon(), getUndergroundRectangle().x, getUndergroundRectangle().y);
					gc.dispose();
				}
			}

		}, true);
	}

	@Override
	protected boolean internalIsDrawingPossible() {
		if (tabItem.isDisposed()) {
			return false;
		}
		if (!tabItem.isShowing()) {
			return false;
		}

		if (undergroundIcon == null || undergroundIcon.isDisposed()) {
			return false;
		}
		if (tabFolder == null || tabFolder.isDisposed()) {
			return false;
		}
		// A design folder with a custom header type is never drawn over, even when every other
		// check passes.
		if (tabFolder instanceof DesignCustomTabFolder && ((DesignCustomTabFolder) tabFolder).isCustomHeaderType()) {
			return false;
		}

		return true;
	}

	@Override
	protected void internalDispose() {
		if (undergroundIcon != null && !undergroundIcon.isDisposed()) {
			undergroundIcon.dispose();
		}
	}

	public Image getUndergroundIcon() {
		return undergroundIcon;
	}

	public CustomTabFolder getTabFolder() {
		return this.tabFolder;
	}
}
