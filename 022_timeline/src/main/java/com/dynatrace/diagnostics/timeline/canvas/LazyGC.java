package com.dynatrace.diagnostics.timeline.canvas;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Wraps an SWT GC for painting a canvas area of the given size. Colors, font, alpha and line width
 * are passed on to the GC only when they differ from the last value set through this wrapper, and
 * rectangles and lines wholly outside the area are not drawn.
 */
public class LazyGC {

	private final GC gc;

	/**
	 * Size of the painted area in pixels.
	 */
	public final int width, height;

	private Color foreground;
	private Color background;
	private Font font;
	private int alpha;
	private int lineWidth;

	public LazyGC(GC gc, Rectangle area) {
		this.gc = gc;
		this.width = area.width;
		this.height = area.height;
		// Nothing is cached yet: the GC may still be changed directly before painting starts.
		this.alpha = -1;
		this.lineWidth = -1;
	}

	public GC getGC() {
		return gc;
	}

	public Color getForeground() {
		return foreground != null ? foreground : gc.getForeground();
	}

	public void setForeground(Color color) {
		if (color != foreground) {
			foreground = color;
			gc.setForeground(color);
		}
	}

	public Color getBackground() {
		return background != null ? background : gc.getBackground();
	}

	public void setBackground(Color color) {
		if (color != background) {
			background = color;
			gc.setBackground(color);
		}
	}

	public void setFont(Font font) {
		if (font != this.font) {
			this.font = font;
			gc.setFont(font);
		}
	}

	public void setAlpha(int alpha) {
		if (alpha != this.alpha) {
			this.alpha = alpha;
			gc.setAlpha(alpha);
		}
	}

	public void setLineWidth(int lineWidth) {
		if (lineWidth != this.lineWidth) {
			this.lineWidth = lineWidth;
			gc.setLineWidth(lineWidth);
		}
	}

	public void setLineDash(int[] dashes) {
		gc.setLineDash(dashes);
	}

	public void setClipping(Rectangle area) {
		gc.setClipping(area);
	}

	private boolean isOutside(int x, int y, int w, int h) {
		return x + w < 0 || y + h < 0 || x > width || y > height;
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		if (!isOutside(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1))) {
			gc.drawLine(x1, y1, x2, y2);
		}
	}

	public void drawRectangle(int x, int y, int w, int h) {
		if (!isOutside(x, y, w, h)) {
			gc.drawRectangle(x, y, w, h);
		}
	}

	public void fillRectangle(int x, int y, int w, int h) {
		if (!isOutside(x, y, w, h)) {
			gc.fillRectangle(x, y, w, h);
		}
	}

	public void fillPolygon(int[] pointArray) {
		gc.fillPolygon(pointArray);
	}

	public void drawImage(Image image, int x, int y) {
		gc.drawImage(image, x, y);
	}

	public Point textExtent(String text) {
		return gc.textExtent(text);
	}

	public void drawText(String text, int x, int y) {
		gc.drawText(text, x, y);
	}

	public void drawText(String text, int x, int y, boolean isTransparent) {
		gc.drawText(text, x, y, isTransparent);
	}

	/**
	 * Draws the text transparently, centred horizontally on x.
	 */
	public void drawTextCenter(String text, int x, int y) {
		gc.drawText(text, x - textExtent(text).x / 2, y, true);
	}

	/**
	 * Draws the text transparently so that it ends at x.
	 */
	public void drawTextRightAligned(String text, int x, int y) {
		gc.drawText(text, x - textExtent(text).x, y, true);
	}

	/**
	 * Draws one vertical line of the given height per pixel column from y down. The level of
	 * column i is alpha[i] scaled to 0..colors.length - 1 (a level of 1 or more takes the last
	 * color); columns at level 0 are left as they are.
	 */
	public void renderAlphaLevels(int y, double[] alpha, Color[] colors, int height) {
		Color previous = getForeground();
		int maxLevel = colors.length - 1;
		for (int i = 0; i < alpha.length && i <= width; i++) {
			int level = (int) Math.min(maxLevel, alpha[i] * maxLevel);
			if (level > 0) {
				setForeground(colors[level]);
				gc.drawLine(i, y, i, y + height - 1);
			}
		}
		setForeground(previous);
	}
}
