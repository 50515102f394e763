package com.dynatrace.diagnostics.portlets.chart.core;

import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;

import org.jfree.chart.plot.DefaultDrawingSupplier;

/**
 * Drawing supplier of the XY charts: hands out the default sequences of paints, strokes and
 * shapes, and can start them over with {@link #reset()} so a recharged chart gives its series
 * the same paints and shapes as before.
 */
public class XYChartDrawingSupplier extends DefaultDrawingSupplier {

	private static final long serialVersionUID = 1L;

	private final Paint[] paintSequence = DEFAULT_PAINT_SEQUENCE;
	private final Paint[] outlinePaintSequence = DEFAULT_OUTLINE_PAINT_SEQUENCE;
	private final Paint[] fillPaintSequence = DEFAULT_FILL_PAINT_SEQUENCE;
	private final Stroke[] strokeSequence = DEFAULT_STROKE_SEQUENCE;
	private final Stroke[] outlineStrokeSequence = DEFAULT_OUTLINE_STROKE_SEQUENCE;
	private final Shape[] shapeSequence = createStandardSeriesShapes();

	private int paintIndex;
	private int outlinePaintIndex;
	private int fillPaintIndex;
	private int strokeIndex;
	private int outlineStrokeIndex;
	private int shapeIndex;

	/**
	 * Starts every sequence again at its first element.
	 */
	public void reset() {
		paintIndex = 0;
		outlinePaintIndex = 0;
		fillPaintIndex = 0;
		strokeIndex = 0;
		outlineStrokeIndex = 0;
		shapeIndex = 0;
	}

	@Override
	public Paint getNextPaint() {
		return paintSequence[paintIndex++ % paintSequence.length];
	}

	@Override
	public Paint getNextOutlinePaint() {
		return outlinePaintSequence[outlinePaintIndex++ % outlinePaintSequence.length];
	}

	@Override
	public Paint getNextFillPaint() {
		return fillPaintSequence[fillPaintIndex++ % fillPaintSequence.length];
	}

	@Override
	public Stroke getNextStroke() {
		return strokeSequence[strokeIndex++ % strokeSequence.length];
	}

	@Override
	public Stroke getNextOutlineStroke() {
		return outlineStrokeSequence[outlineStrokeIndex++ % outlineStrokeSequence.length];
	}

	@Override
	public Shape getNextShape() {
		return shapeSequence[shapeIndex++ % shapeSequence.length];
	}
}
