/*
 * Holds a mutable position and size as four ints, with value equality over all four. Setters
 * change the fields in place, so the hash changes with them.
 */
package com.dynatrace.diagnostics.sdk.dashboard.resources;

import java.io.Serializable;

/**
 * Position and size of an element in a diagram's layout, in pixels.
 */
public class Rectangle implements Serializable {

	private static final long serialVersionUID = 1L;

	private int x;
	private int y;
	private int width;
	private int height;

	public Rectangle(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * Returns false for null, since instanceof fails on it; a subclass instance with the same four
	 * values counts as equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Rectangle)) {
			return false;
		}
		Rectangle other = (Rectangle) obj;
		return x == other.x && y == other.y && width == other.width && height == other.height;
	}

	@Override
	public int hashCode() {
		// Combines the fields in order with factor 31, e.g. (1,2,3,4) gives ((1*31+2)*31+3)*31+4 =
		// 31810. Large values wrap around in int arithmetic without error.
		return ((x * 31 + y) * 31 + width) * 31 + height;
	}

	@Override
	public String toString() {
		return "Rectangle {" + x + ", " + y + ", " + width + ", " + height + "}"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}
}
