package com.dynatrace.diagnostics.sdk.ui.components.filter;

import org.eclipse.swt.graphics.Image;

/** One toggle of a {@link FilterComponent}: its tooltip, its image and the key it shows or hides. */
public class FilterItemData<K> {

	private final String toolTipText;
	private final Image image;
	private final K key;

	public FilterItemData(String toolTipText, Image image, K key) {
		this.toolTipText = toolTipText;
		this.image = image;
		this.key = key;
	}

	public String getToolTipText() {
		return toolTipText;
	}

	public Image getImage() {
		return image;
	}

	public K getKey() {
		return key;
	}
}
