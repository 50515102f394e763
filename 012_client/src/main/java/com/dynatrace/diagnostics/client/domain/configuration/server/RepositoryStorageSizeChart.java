package com.dynatrace.diagnostics.client.domain.configuration.server;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/** 
 * This chart will take three numeric input in constructor and the painter will output a simple rectangle chart 
 * that represents the storage sizes of three kinds of repository. 
 * <br>The repository sizes will be represented as three adjoining rectangles. Each rectangle will be
 * colored using the default color (Light-green, mid-green, deep-green) that represents resolution
 * as low, medium, and high repository.
 * <br>By default the painter will paint the units as 3y, 3M, and 2w. This can be changed prior to 
 * adding this chart to layout by using the <i>setDefaultXUnitDurationString</i> during 
 * initialization
 */
public class RepositoryStorageSizeChart extends Canvas {

	/**
	 * A color left null gets a default from initColors on the first paint. dispose() disposes
	 * every color, including ones passed to setChartColors.
	 */
	private Color highResColor;
	private Color medResColor;
	private Color lowResColor;
	

	// Default unit String of each rectangle.
	// These unit texts will be printed inside the bars.
	// These can be changed if necessary
	private String defaultHighUnitDurationString = "2w";
	private String defaultMedUnitDurationString = "3M";
	private String defaultLowUnitDurationString = "3y";

	private int highSize; // This denotes the high-res storage. Used for the highest - third - rectangle
	private int medSize; // This denotes the medium-res storage. Used for the mid - second - rectangle
	private int lowSize; // This denotes the low-res storage. Used for the lowest - first - rectangle
	
	/* These storage sizes will be used by listener to calculate the width of each rectangle 
	 * within the available width of the canvas.
	 * The widths are proportional to the share of each size in the sum of all three.
	 * 
	 * Since no scale will be used for drawing, take care that all three values use the
	 * same unit.
	 */

	// Rectangles to be drawn.
	private Rectangle lowResRectangle;
	private Rectangle medResRectangle;
	private Rectangle highResRectangle;

	// Rectangles that are to be filled with color.
	// These rectangles are inside the respective rectangles drawn to provide thin borderline
	// These will be used to fill the bar
	private Rectangle fillLowResRectangle;
	private Rectangle fillMedResRectangle;
	private Rectangle fillHighResRectangle;

	public RepositoryStorageSizeChart(Composite parent, int style, int highSize, int medSize, int lowSize) {
		super(parent, style);
		setHighSize(highSize);
		setMedSize(medSize);
		setLowSize(lowSize);

		addPaintListener(new RepositoryPaintListener());

	}

	
	/**
	 * Sets the colors to be used as colors for the bars.
	 * <br>
	 * By default following anyone of the following colors will be used:
	 * <br>
	 * Light-Green, Medium-Green, Dark-Green
	 * <br>
	 * The colors are disposed together with this chart.
	 * */
	public void setChartColors(Color highResColor, Color medResColor, Color lowResColor) {
		this.highResColor = highResColor;
		this.medResColor = medResColor;
		this.lowResColor = lowResColor;
	}
	
	
	/**
	 * Sets the Unit String for the 2w (high) Rectangle
	 * */
	public void setDefaultHighUnitDurationString(String defaultHighUnitDurationString) {
		this.defaultHighUnitDurationString = defaultHighUnitDurationString;
	}

	
	/**
	 * Sets the Unit String for the 3M (medium) Rectangle
	 * */
	public void setDefaultMedUnitDurationString(String defaultMedUnitDurationString) {
		this.defaultMedUnitDurationString = defaultMedUnitDurationString;
	}

	
	/**
	 * Sets the Unit String for the 3y (low) Rectangle
	 * */
	public void setDefaultLowUnitDurationString(String defaultLowUnitDurationString) {
		this.defaultLowUnitDurationString = defaultLowUnitDurationString;
	}


	/**
	 * Sets the high-res storage size; values below 1 are stored as 1.
	 */
	public void setHighSize(int highSize) {
		// Sizes are kept at 1 or more, so the sum is never zero and every bar gets a share of the
		// width.
		if (highSize > 0) {
			this.highSize = highSize;
		} else {
			this.highSize = 1;
		}
		// Schedules a repaint, so widths are recomputed from the new size.
		redraw();
	}

	/**
	 * Sets the medium-res storage size; values below 1 are stored as 1.
	 */
	public void setMedSize(int medSize) {
		if (medSize > 0) {
			this.medSize = medSize;
		} else {
			this.medSize = 1;
		}
		redraw();
	}

	
	/**
	 * Sets the low-res storage size; values below 1 are stored as 1.
	 */
	public void setLowSize(int lowSize) {
		if (lowSize > 0) {
			this.lowSize = lowSize;
		} else {
			this.lowSize = 1;
		}
		redraw();
	}

	@Override
	public void dispose() {
		super.dispose();
		
		if (highResColor != null) {
			highResColor.dispose();
		}
		if (medResColor != null) {
			medResColor.dispose();
		}
		if (lowResColor != null) {
			lowResColor.dispose();
		}
	}
	
	/**
	 * Must run before the first setBackground in paintControl, because a null color would
	 * otherwise be set.
	 */
	private void initColors(PaintEvent paintEvent) {
		if (lowResColor == null) {
			lowResColor = new Color(paintEvent.display, 153, 255, 153);
		}
		
		if (medResColor == null) {
			medResColor = new Color(paintEvent.display, 102, 255, 102);
		}
		
		if (highResColor == null) {
			highResColor = new Color(paintEvent.display, 51, 204, 51);
		}
	}
	
	
	// This listener will output the graphics on the canvas
	private class RepositoryPaintListener implements PaintListener {

		/**
		 * Recomputed on every paint from the current client area and sizes, so resizing and
		 * setters take effect.
		 */
		int width;
		int height;

		int[][] rectXY;
		int[][] rectWH;

		double sum;
		double widthPerGB;

		int highResWidth;
		int medResWidth;
		int lowResWidth;

		// initializes all the rectangles (both out-line and fill color)
		// also calculates the various measures to be used
		private void initRectangles(PaintEvent paintEvent) {
			// Summed as a double so the width division below is not integer division.
			sum = highSize + lowSize + medSize;
			width = ((Canvas) paintEvent.getSource()).getClientArea().width;
			height = ((Canvas) paintEvent.getSource()).getClientArea().height;
			// Reserves 60 px, which is 20 px added to each of the three bars. Example: width 360,
			// low 2, med 1, high 1 gives sum 4 and factor 300/4 = 75. The widths are then 170, 95
			// and 95, totalling 360. Truncation to int can lose a pixel.
			widthPerGB = (width - 60) / sum;
			lowResWidth = (int) (widthPerGB * lowSize + 20);
			medResWidth = (int) (widthPerGB * medSize + 20);
			highResWidth = (int) (widthPerGB * highSize + 20);

			// XY Coordinates
			rectXY = new int[][] { { 0, height - (height / 3) }, { lowResWidth, height - ((height * 2) / 3) },
					{ (lowResWidth + medResWidth), 0 } };

			// Width Height Coordinates
			rectWH = new int[][] { { lowResWidth, (height / 3) - 1 }, { medResWidth, ((height * 2) / 3) - 1 },
					{ highResWidth, height - 1 } };

			// Rectangles to be draw
			lowResRectangle = new Rectangle(rectXY[0][0], rectXY[0][1], rectWH[0][0], rectWH[0][1]);
			medResRectangle = new Rectangle(rectXY[1][0], rectXY[1][1], rectWH[1][0], rectWH[1][1]);
			highResRectangle = new Rectangle(rectXY[2][0], rectXY[2][1], rectWH[2][0], rectWH[2][1]);

			// Rectangles that are to be filled with color.
			// Slightly smaller than its corresponding Rectangle
			// These rectangles are inside the respective rectangles drawn
			// to provide thin borderline
			fillLowResRectangle = new Rectangle(rectXY[0][0] + 1, rectXY[0][1] + 1, rectWH[0][0] - 1, rectWH[0][1] - 1);
			fillMedResRectangle = new Rectangle(rectXY[1][0] + 1, rectXY[1][1] + 1, rectWH[1][0] - 1, rectWH[1][1] - 1);
			fillHighResRectangle = new Rectangle(rectXY[2][0] + 1, rectXY[2][1] + 1, rectWH[2][0] - 1, rectWH[2][1] - 1);
		}

		public void paintControl(PaintEvent paintEvent) {

			initRectangles(paintEvent);
			initColors(paintEvent);
			// Draw/Paint the Lowest Res rectangle
			paintEvent.gc.setBackground(lowResColor);
			paintEvent.gc.drawRectangle(lowResRectangle);
			paintEvent.gc.fillRectangle(fillLowResRectangle);
			// The label sits 2 px inside the bar's top-left corner, on the bar's fill color.
			paintEvent.gc.drawText(defaultLowUnitDurationString, rectXY[0][0] + 2, rectXY[0][1] + 2);

			// Draw/Paint the Medium Res rectangle
			paintEvent.gc.setBackground(medResColor);
			paintEvent.gc.drawRectangle(medResRectangle);
			paintEvent.gc.fillRectangle(fillMedResRectangle);
			paintEvent.gc.drawText(defaultMedUnitDurationString, rectXY[1][0] + 2, rectXY[1][1] + 2);

			// Draw/Paint the Highest Res rectangle
			paintEvent.gc.setBackground(highResColor);
			paintEvent.gc.drawRectangle(highResRectangle);
			paintEvent.gc.fillRectangle(fillHighResRectangle);
			paintEvent.gc.drawText(defaultHighUnitDurationString, rectXY[2][0] + 2, rectXY[2][1] + 2);

		}

	}
}
