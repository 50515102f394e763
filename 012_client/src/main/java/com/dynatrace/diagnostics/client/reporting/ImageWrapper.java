/*
 * Holds raw image bytes with a description and a border flag, set through constructors or setters
 * and read back through plain getters.
 */
package com.dynatrace.diagnostics.client.reporting;

public class ImageWrapper {

	private byte[] data;
	private String description;
	/**
	 * Defaults to true, which the two-argument and no-argument constructors keep.
	 */
	private boolean border = true;

	public ImageWrapper(byte[] data, String descr) {
		this.data = data;
		this.description = descr;
	}

	public ImageWrapper(byte[] data, String descr, boolean border) {
		this(data, descr);
		this.border = border;
	}

	public ImageWrapper() {
		super();
	}

	public byte[] getImageData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isBorder() {
		return border;
	}

	public void setBorder(boolean border) {
		this.border = border;
	}
}
