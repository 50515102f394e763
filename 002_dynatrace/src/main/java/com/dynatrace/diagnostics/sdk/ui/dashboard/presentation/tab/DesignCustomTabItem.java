/*
 * Every override first asks isCustom(), which needs both a design from notifyDesignChanged and a
 * folder in custom-header mode; otherwise CustomTabItem's behaviour runs unchanged. In the custom
 * path, lines() supplies the name plus an optional description. lineBounds places these lines, and
 * both getTextBounds and onPaint use it, so reported text bounds match what is drawn. Sizing uses
 * the widest line and the summed line heights.
 */
package com.dynatrace.diagnostics.sdk.ui.dashboard.presentation.tab;

import com.dynatrace.diagnostics.portlets.text.Alignment;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.PortletFolderDesignConfig;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Tab of a {@link DesignCustomTabFolder} that follows the folder's design: with a custom header it
 * draws its name and, on a second line, its description, each aligned as the design says; with
 * the default header it draws like any tab.
 */
public class DesignCustomTabItem extends CustomTabItem {

	/**
	 * Null until notifyDesignChanged runs; while null, the default layout is used whatever the
	 * folder's header type.
	 */
	private PortletFolderDesignConfig designConfig;
	private String description;

	public DesignCustomTabItem(DesignCustomTabFolder parent, int style) {
		super(parent, style);
	}

	public DesignCustomTabItem(DesignCustomTabFolder parent, int style, int index) {
		super(parent, style, index);
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
		// Only repaints; it does not recompute the tab's size.
		getParent().redraw();
	}

	/**
	 * Takes the folder's new design; the folder relayouts and redraws afterwards.
	 */
	public void notifyDesignChanged(PortletFolderDesignConfig config) {
		this.designConfig = config;
	}

	private boolean isCustom() {
		// The cast holds because both constructors take a DesignCustomTabFolder.
		return designConfig != null && ((DesignCustomTabFolder) getParent()).isCustomHeaderType();
	}

	private List<String> lines() {
		List<String> lines = new ArrayList<String>(2);
		lines.add(getText());
		// A null or empty description yields one line, so only the name counts toward height.
		if (description != null && description.length() > 0) {
			lines.add(description);
		}
		return lines;
	}

	private int lineX(Alignment alignment, int textWidth, int left) {
		if (alignment == Alignment.CENTER) {
			// Centres within the whole tab, ignoring the image: x=10, width=100, textWidth=40
			// gives 40.
			return x + (width - textWidth) / 2;
		}
		if (alignment == Alignment.RIGHT) {
			// x=10, width=100, textWidth=40 gives 10+100-4-40=66.
			return x + width - PADDING - textWidth;
		}
		// Any other alignment starts after the image, if there is one.
		return left;
	}

	/** the text lines' bounds in folder coordinates, drawn from the top of the tab */
	private List<Rectangle> lineBounds(GC gc) {
		List<Rectangle> bounds = new ArrayList<Rectangle>(2);
		Image image = getImage();
		int left = x + PADDING + (image == null || image.isDisposed() ? 0 : image.getBounds().width + PADDING);
		// Lines stack down from the top padding rather than being centred vertically as in the
		// default tab.
		int lineY = y + PADDING;
		List<String> lines = lines();
		for (int i = 0; i < lines.size(); i++) {
			Point extent = gc.textExtent(lines.get(i));
			// designConfig is non-null here because callers reach this only when isCustom() holds.
			Alignment alignment = i == 0 ? designConfig.getCustomHeaderNameAlignment() : designConfig.getCustomHeaderDescriptionAlignment();
			bounds.add(new Rectangle(lineX(alignment, extent.x, left), lineY, extent.x, extent.y));
			lineY += extent.y;
		}
		return bounds;
	}

	@Override
	public List<Rectangle> getTextBounds() {
		if (!isCustom() || !showing) {
			return super.getTextBounds();
		}
		GC gc = new GC(getParent());
		try {
			// finally disposes the GC even if measuring throws.
			return lineBounds(gc);
		} finally {
			gc.dispose();
		}
	}

	@Override
	int preferredHeight(GC gc) {
		if (!isCustom()) {
			return super.preferredHeight(gc);
		}
		int h = 0;
		for (String line : lines()) {
			// An empty name is measured as " " so its line still takes a row.
			h += gc.textExtent(line.length() == 0 ? " " : line).y;
		}
		Image image = getImage();
		if (image != null && !image.isDisposed()) {
			// The image sits beside the text, so heights combine by max, not by sum.
			h = Math.max(h, image.getBounds().height);
		}
		return h + 2 * PADDING;
	}

	@Override
	int preferredWidth(GC gc) {
		if (!isCustom()) {
			return super.preferredWidth(gc);
		}
		int w = 0;
		for (String line : lines()) {
			w = Math.max(w, gc.textExtent(line).x);
		}
		Image image = getImage();
		if (image != null && !image.isDisposed()) {
			// Lines of widths 50 and 80 with a 16-pixel image give 80+16+4=100, then 108 after
			// padding.
			w += image.getBounds().width + PADDING;
		}
		return PADDING + w + PADDING;
	}

	@Override
	void onPaint(GC gc, boolean isSelected) {
		if (!isCustom()) {
			super.onPaint(gc, isSelected);
			return;
		}
		if (!showing || width <= 0) {
			return;
		}
		Image image = getImage();
		if (image != null && !image.isDisposed()) {
			// Top-aligned to match the first text line; no selection frame is drawn here, so
			// isSelected matters only on the default path.
			gc.drawImage(image, x + PADDING, y + PADDING);
		}
		gc.setForeground(getParent().getForeground());
		List<String> lines = lines();
		List<Rectangle> bounds = lineBounds(gc);
		for (int i = 0; i < lines.size(); i++) {
			gc.drawText(lines.get(i), bounds.get(i).x, bounds.get(i).y, true);
		}
	}
}
