package com.dynatrace.diagnostics.portlets.chart.measuretable;

import com.dynatrace.diagnostics.sdk.resources.colors.ColorManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.components.tree.AbstractCellPaintListener;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;

public class MeasureTableCellPaintListener extends AbstractCellPaintListener<MeasureTableRow> {

	/**
	 * The images are loaded once at class initialization and shared by every listener instance.
	 */
	private static final Image CHECKED = ImageManager.instance().getImage("vtree/checkon.gif");
	private static final Image NOT_CHECKED = ImageManager.instance().getImage("vtree/checkoff.gif");
	
	@Override
	public void paintCell(GC gc, Rectangle area, int index, MeasureTableRow data) {
		// The indices are fixed column positions, 3 for color and 13 for threshold. Reordering the
		// table columns requires changing them. Other columns get no custom painting.
		switch (index) {
		// color column
		case 3:
			paintColorColumn(gc, area, data);
			break;
			
		// threshold column
		case 13:
			paintThresholdColumn(gc, area, data);
			break;
			
		default:
			break;
		}
	}

	/**
	 * Paints the checked or not checked image in the middle of the cell area
	 * by using the {@link MeasureTableRow#isThresholdFetchingEnabled()} value.
	 *  
	 * @param gc the graphics context
	 * @param area the area of the threshold column
	 * @param data the data object
	 */
	private void paintThresholdColumn(GC gc, Rectangle area, MeasureTableRow data) {
		boolean dynamicallyAdded = data.isDynamicallyAdded();
		boolean dynamicMeasure = data.isDynamicMeasure();
		// Rows that are both dynamically added and dynamic measures get no checkbox, and the cell
		// stays blank.
		if (dynamicallyAdded && dynamicMeasure) {
			return;
		}
		Image img = null;
		if (data.isThresholdFetchingEnabled()) {
			img = CHECKED;
		} else {
			img = NOT_CHECKED;
		}
		Rectangle bounds = img.getBounds();
		// Integer division centers the image. For example, x=100, width=40 and an image 16 wide
		// give 100 + (20 - 8) = 112.
		int x = area.x + (area.width / 2 - bounds.width / 2);
		int y = area.y + (area.height / 2 - bounds.height / 2);
		gc.drawImage(img, x, y);
	}
	
	/**
	 * Fills the clipping area with the color of the data object.
	 *  
	 * @param gc the graphics context
	 * @param area the area of the color column
	 * @param data the data object
	 */
	private void paintColorColumn(GC gc, Rectangle area, MeasureTableRow data) {
		RgbColor color = data.getColor();
		// A null color leaves the cell unpainted. Filling uses the GC clipping rather than area,
		// so it covers whatever region the GC is clipped to.
		if (color != null) {
			Color swtColor = ColorManager.getInstance().getSwtColor(color);
			gc.setBackground(swtColor);
			gc.fillRectangle(gc.getClipping());
		}
	}
}
