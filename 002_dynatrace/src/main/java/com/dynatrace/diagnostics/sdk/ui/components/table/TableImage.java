package com.dynatrace.diagnostics.sdk.ui.components.table;

import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;

import org.eclipse.swt.graphics.Image;

/**
 * A cell value shown as an image of the SDK bundle with a text (for copying, tooltips and
 * exports). Cells sort by the order number given, not by the text.
 */
public class TableImage implements Comparable<TableImage> {

	private final String text;
	private final String sharedImageId;
	private final int order;

	/**
	 * @param text text that stands for the image
	 * @param sharedImageId path of the image in the SDK bundle
	 * @param order sort order of the image among the images of its column
	 */
	public TableImage(String text, String sharedImageId, int order) {
		this.text = text;
		this.sharedImageId = sharedImageId;
		this.order = order;
	}

	public String getText() {
		return text;
	}

	public String getSharedImageId() {
		return sharedImageId;
	}

	public int getOrder() {
		return order;
	}

	public ImageReference getImageReference() {
		return new ImageReference(sharedImageId);
	}

	/** The shared image; must not be disposed. */
	public Image getImage() {
		return ImageManager.instance().getImage(sharedImageId);
	}

	@Override
	public int compareTo(TableImage o) {
		return Integer.compare(order, o.order);
	}

	@Override
	public String toString() {
		return text;
	}
}
