/*
 * Keeps a normal and a mouse-over image plus a hover flag that mouse enter and exit flip; each
 * change of image or flag asks for a redraw, and the paint listener draws whatever getShownImage
 * returns.
 */
package com.dynatrace.diagnostics.sdk.ui.components;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;

/**
 * A small image, drawn centred, that shows another image while the mouse is over it. The images
 * are named as for {@link ImageManager#getImage(String)}.
 */
public class Icon extends Canvas {

	private Image image;
	private Image mouseOverImage;
	private boolean mouseOver;

	public Icon(Composite parent, int style) {
		// Double buffering is added to the caller's style, so the repaint on each hover change
		// does not flicker.
		super(parent, style | SWT.DOUBLE_BUFFERED);
		addListener(SWT.Paint, e -> paint(e.gc));
		addListener(SWT.MouseEnter, e -> setMouseOver(true));
		addListener(SWT.MouseExit, e -> setMouseOver(false));
	}

	/** The image shown normally. */
	public void setIcon(String imageName) {
		setIcon(imageName == null ? null : ImageManager.instance().getImage(imageName));
	}

	public void setIcon(Image image) {
		this.image = image;
		redraw();
	}

	/** The image shown while the mouse is over the icon. */
	public void setMouseOverImage(String imageName) {
		setMouseOverImage(imageName == null ? null : ImageManager.instance().getImage(imageName));
	}

	public void setMouseOverImage(Image image) {
		this.mouseOverImage = image;
		redraw();
	}

	public Image getIcon() {
		return image;
	}

	public Image getMouseOverImage() {
		return mouseOverImage;
	}

	/** The image drawn now. */
	public Image getShownImage() {
		return mouseOver && mouseOverImage != null ? mouseOverImage : image;
	}

	private void setMouseOver(boolean over) {
		// Redraws only on a real change of state.
		if (mouseOver != over) {
			mouseOver = over;
			redraw();
		}
	}

	private void paint(GC gc) {
		Image shown = getShownImage();
		// No image, or a disposed one, leaves the canvas blank.
		if (shown == null || shown.isDisposed()) {
			return;
		}
		Rectangle area = getClientArea();
		Rectangle bounds = shown.getBounds();
		// Centres by halving the spare room: a 20x20 area and a 16x16 image give (2, 2); a larger
		// image gets a negative offset.
		gc.drawImage(shown, area.x + (area.width - bounds.width) / 2, area.y + (area.height - bounds.height) / 2);
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		// Sizes by the normal image, else the mouse-over image, else 16x16; any hint other than
		// SWT.DEFAULT wins for its own dimension.
		Image shown = image != null ? image : mouseOverImage;
		int width = shown == null ? 16 : shown.getBounds().width;
		int height = shown == null ? 16 : shown.getBounds().height;
		return new Point(wHint == SWT.DEFAULT ? width : wHint, hHint == SWT.DEFAULT ? height : hHint);
	}
}
