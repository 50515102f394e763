/*
 * Paints the color column of the monitor measures table by filling the cell with the RGB color of
 * the row's measure, which the shared ColorManager converts to an SWT color; cells in other
 * columns are not painted here.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application;

import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.global.MonitorMeasureConfig;
import com.dynatrace.diagnostics.sdk.resources.colors.ColorManager;
import com.dynatrace.diagnostics.sdk.ui.components.tree.AbstractCellPaintListener;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

public class MonitorMeasuresTableCellPaintListener extends AbstractCellPaintListener<MeasureReference<MonitorMeasureConfig>> {

	@Override
	public void paintCell(GC gc, Rectangle area, int index, MeasureReference<MonitorMeasureConfig> data) {

		// The column index comes from the table configuration's constants.
		if(MonitorMeasuresTableConfig.COLUMN_MEASURE_COLOR != index) {
			return;
		}

		RgbColor color = data.getDataObjectReadOnly().getRgbColor();
		Color swtColor = ColorManager.getInstance().getSwtColor(color);
		gc.setBackground(swtColor);
		// This fills the GC's current clipping region rather than the area argument.
		gc.fillRectangle(gc.getClipping());
	}

}
