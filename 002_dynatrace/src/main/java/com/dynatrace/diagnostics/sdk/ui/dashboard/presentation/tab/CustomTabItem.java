package com.dynatrace.diagnostics.sdk.ui.dashboard.presentation.tab;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;

/**
 * One tab of a {@link CustomTabFolder}: text, image, tooltip and the control shown while the tab
 * is selected. The folder places it in its header and sets {@link #showing}.
 */
public class CustomTabItem extends Item {

	/** space around image and text in the header, in pixels */
	static final int PADDING = 4;

	private final CustomTabFolder parent;
	private Control control;
	private String toolTipText;
	/** bounds in the folder's header, set by the folder */
	int x, y, width, height;
	/** whether the folder shows this tab in its header */
	boolean showing;

	public CustomTabItem(CustomTabFolder parent, int style) {
		this(parent, style, parent.getItemCount());
	}

	public CustomTabItem(CustomTabFolder parent, int style, int index) {
		super(parent, style);
		this.parent = parent;
		parent.createItem(this, index);
	}

	@Override
	protected void checkSubclass() {
		// subclassing Item is meant here
	}

	public CustomTabFolder getParent() {
		return parent;
	}

	public Control getControl() {
		return control;
	}

	/**
	 * Sets the control shown while this tab is selected; it must be a child of the folder.
	 */
	public void setControl(Control control) {
		checkWidget();
		if (control != null && (control.isDisposed() || control.getParent() != parent)) {
			SWT.error(SWT.ERROR_INVALID_ARGUMENT);
		}
		if (this.control != null && !this.control.isDisposed() && this.control != control) {
			this.control.setVisible(false);
		}
		this.control = control;
		if (control != null) {
			if (parent.getSelection() == this) {
				control.setBounds(parent.getClientArea());
				control.setVisible(true);
			} else {
				control.setVisible(false);
			}
		}
	}

	public String getToolTipText() {
		return toolTipText;
	}

	public void setToolTipText(String toolTipText) {
		this.toolTipText = toolTipText;
	}

	@Override
	public void setText(String text) {
		super.setText(text);
		parent.updateItems();
		parent.redraw();
	}

	@Override
	public void setImage(Image image) {
		super.setImage(image);
		parent.updateTabHeight(false);
		parent.updateItems();
		parent.redraw();
	}

	public boolean isShowing() {
		checkWidget();
		return showing;
	}

	/**
	 * @return the bounds of this tab in the folder's header
	 */
	public Rectangle getBounds() {
		return new Rectangle(x, y, width, height);
	}

	/**
	 * @return the bounds of the text drawn in the header, in folder coordinates (none while not
	 *         shown)
	 */
	public List<Rectangle> getTextBounds() {
		List<Rectangle> bounds = new ArrayList<Rectangle>(1);
		if (showing && getText().length() > 0) {
			GC gc = new GC(parent);
			Point extent = gc.textExtent(getText());
			gc.dispose();
			bounds.add(new Rectangle(textX(), y + (height - extent.y) / 2, extent.x, extent.y));
		}
		return bounds;
	}

	private int textX() {
		Image image = getImage();
		return x + PADDING + (image == null || image.isDisposed() ? 0 : image.getBounds().width + PADDING);
	}

	/**
	 * @return the width the tab needs for its image and text
	 */
	int preferredWidth(GC gc) {
		Image image = getImage();
		int w = PADDING + gc.textExtent(getText()).x + PADDING;
		if (image != null && !image.isDisposed()) {
			w += image.getBounds().width + PADDING;
		}
		return w;
	}

	/**
	 * @return the height the tab needs for its image and text
	 */
	int preferredHeight(GC gc) {
		Image image = getImage();
		int h = gc.textExtent(getText().length() == 0 ? " " : getText()).y;
		if (image != null && !image.isDisposed()) {
			h = Math.max(h, image.getBounds().height);
		}
		return h + 2 * PADDING;
	}

	/**
	 * Draws the tab at its bounds: a framed background when selected, then image and text.
	 */
	void onPaint(GC gc, boolean isSelected) {
		if (!showing || width <= 0) {
			return;
		}
		if (isSelected) {
			gc.setBackground(parent.getSelectionBackground());
			gc.fillRectangle(x, y, width, height);
			gc.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
			gc.drawRectangle(x, y, width - 1, height - 1);
		}
		Image image = getImage();
		if (image != null && !image.isDisposed()) {
			Rectangle ib = image.getBounds();
			gc.drawImage(image, x + PADDING, y + (height - ib.height) / 2);
		}
		gc.setForeground(parent.getForeground());
		Point extent = gc.textExtent(getText());
		gc.drawText(getText(), textX(), y + (height - extent.y) / 2, true);
	}

	@Override
	public void dispose() {
		if (isDisposed()) {
			return;
		}
		parent.destroyItem(this);
		super.dispose();
	}
}
