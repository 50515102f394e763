/*
 * Draws each category value twice through the parent renderer: first the real value with its item
 * label shown, then a frame at the next power of ten above it, taken from
 * ScaleUtil.getNextExpValue. The frame pass uses a FullDataset that reports that one value for
 * every cell while delegating keys and counts to the real dataset. Item labels are switched off
 * for that pass, which makes getItemPaint return a fully transparent colour.
 */
package com.dynatrace.diagnostics.portlets.chart.core;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Rectangle2D;
import java.util.List;

import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.renderer.category.CategoryItemRendererState;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;

/**
 * Draws a background for a dataset.
 */
public class CylinderAndFrameRenderer extends CylinderRenderer {

	/** For serialization. */
	private static final long serialVersionUID = 1L;

	private static final Color FRAME_BACKGROUND = Color.white;

	/**
	 * Every cell returns the same value, but rows, columns and keys are those of the wrapped
	 * dataset, so the frame item lines up with the real one.
	 */
	private static class FullDataset extends DefaultCategoryDataset {

		/** For serialization. */
		private static final long serialVersionUID = 1L;

		private CategoryDataset dataset;

		private double value;

		public FullDataset(CategoryDataset dataset, double value) {
			this.dataset = dataset;
			this.value = value;
		}

		@Override
		public Number getValue(int row, int column) {
			return this.value;
		}

		@Override
		public int getColumnCount() {
			return this.dataset.getColumnCount();
		}

		@Override
		public int getColumnIndex(Comparable key) {
			return this.dataset.getColumnIndex(key);
		}

		@Override
		public Comparable getColumnKey(int column) {
			return this.dataset.getColumnKey(column);
		}

		@Override
		public List getColumnKeys() {
			return this.dataset.getColumnKeys();
		}

		@Override
		public int getRowCount() {
			return this.dataset.getRowCount();
		}

		@Override
		public int getRowIndex(Comparable key) {
			return this.dataset.getRowIndex(key);
		}

		@Override
		public Comparable getRowKey(int row) {
			return this.dataset.getRowKey(row);
		}

		@Override
		public List getRowKeys() {
			return this.dataset.getRowKeys();
		}

		public Number getValue(Comparable rowKey, Comparable columnKey) {
			return this.value;
		}

	}

	public CylinderAndFrameRenderer(double cylinderHeight, double cylinderDepth) {
		super(cylinderHeight, cylinderDepth);
	}

	@Override
	public Paint getItemPaint(int row, int column) {
		// Label visibility is the switch between passes: hidden labels mean the frame pass,
		// painted white with alpha 0.
		if (!isItemLabelVisible(row, column)) {
			return new Color(FRAME_BACKGROUND.getRed(),
					FRAME_BACKGROUND.getGreen(), FRAME_BACKGROUND.getBlue(), 0);
		}
		return super.getItemPaint(row, column);
	}

	@Override
	public void drawItem(Graphics2D g2, CategoryItemRendererState state,
			Rectangle2D dataArea, CategoryPlot plot, CategoryAxis domainAxis,
			ValueAxis rangeAxis, CategoryDataset dataset, int row, int column,
			int pass) {

		Number dataValue = dataset.getValue(row, column);
		if (dataValue == null) {
			return;
		}
		double value = dataValue.doubleValue();
		// E.g. 42 gives 100, 0.5 gives 1, and exactly 100 gives 1000, since the bound must exceed
		// the value.
		double max = ScaleUtil.getNextExpValue(value);
		CategoryDataset frameDataset = new FullDataset(dataset, max);

		// The false argument changes label visibility without sending a change event, so toggling
		// it here does not start another redraw.
		setSeriesItemLabelsVisible(row, true, false);

		super.drawItem(g2, state, dataArea, plot, domainAxis, rangeAxis,
				dataset, row, column, pass);

		setSeriesItemLabelsVisible(row, false, false);

		super.drawItem(g2, state, dataArea, plot, domainAxis, rangeAxis,
				frameDataset, row, column, pass);
	}
}
