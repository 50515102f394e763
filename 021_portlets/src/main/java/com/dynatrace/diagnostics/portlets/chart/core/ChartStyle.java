/*
 * Sets the contract a chart uses to style each series by its SourceKey (paint, stroke, visibility)
 * and its title (font, paint), and shares stock fonts, colours and strokes for implementations to
 * return.
 */
package com.dynatrace.diagnostics.portlets.chart.core;

import com.dynatrace.diagnostics.portlets.chart.dataset.SourceKey;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Stroke;

public interface ChartStyle {
	
	public static final Font TITLE_FONT_DEFAULT = new Font("Tahoma", Font.BOLD, 12);
	public static final Font TITLE_FONT_LARGE = new Font("Tahoma", Font.BOLD, 16);
	public static final Font TITLE_FONT_SMALL = new Font("Tahoma", Font.BOLD, 10);
	public static final Font LEGEND_FONT = new Font("Tahoma", Font.PLAIN, 9);
	public static final Font INFO_FONT = new Font("Tahoma", Font.PLAIN, 9);
	
	public static final Paint TITLE_PAINT_DEFAULT = Color.black;
	public static final Paint TITLE_PAINT_GRAY = Color.darkGray;
		
	/**
	 * Stroke widths step up from 1 for normal lines to 2, 3 and 4 for selected ones.
	 */
	public static final Stroke DEFAULT_STROKE = new BasicStroke(1f);
	public static final Stroke SELECTED_STROKE = new BasicStroke(2f);
	public static final Stroke SELECTED_STROKE_BOLD = new BasicStroke(3f);
	public static final Stroke SELECTED_STROKE_BOLDER = new BasicStroke(4f);
	/**
	 * A zero-width BasicStroke still renders, as the thinnest line the device can draw.
	 */
	public static final Stroke NULL_STROKE = new BasicStroke(0f);
	
	public Paint getPaint(SourceKey key);
	public Stroke getStroke(SourceKey key);
	public boolean isVisible(SourceKey key);
	
	public Font getTitleFont();
	public Paint getTitlePaint();
}
