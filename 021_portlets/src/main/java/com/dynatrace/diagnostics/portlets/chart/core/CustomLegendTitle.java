/*
 * Builds the legend entry for each series of a JFreeChart legend in place of the library's default
 * item block. For a ChartSeriesDataset the series graphic is drawn only when the dataset holds
 * more than one chart series. The label is a WrappingLabelBlock, set in italics when the series'
 * source configuration UUID is in the dataset's current selection. Items from any other dataset
 * yield an empty centred container.
 */
package com.dynatrace.diagnostics.portlets.chart.core;

import com.dynatrace.diagnostics.portlets.chart.dataset.ChartSeriesDataset;
import com.dynatrace.diagnostics.portlets.chart.dataset.SourceKey;

import java.awt.Font;
import java.awt.Paint;
import java.util.UUID;

import org.jfree.chart.LegendItem;
import org.jfree.chart.LegendItemSource;
import org.jfree.chart.block.Arrangement;
import org.jfree.chart.block.Block;
import org.jfree.chart.block.BlockContainer;
import org.jfree.chart.block.BorderArrangement;
import org.jfree.chart.block.CenterArrangement;
import org.jfree.chart.title.LegendGraphic;
import org.jfree.chart.title.LegendItemBlockContainer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.data.general.Dataset;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;

public class CustomLegendTitle extends LegendTitle{

	private static final long serialVersionUID = 1L;

	public CustomLegendTitle(LegendItemSource source) {
		super(source);
	}

	public CustomLegendTitle(LegendItemSource source, Arrangement layout,
			Arrangement legendItemLayout) {
		super(source, layout, legendItemLayout);
	}
	
	/**
	 * Called by LegendTitle for each legend item; the returned block is what the legend lays out.
	 */
	protected Block createLegendItemBlock(LegendItem item) {
		
		boolean drawLegendGraphic = true; 
		
		// Datasets of other types keep the graphic; a ChartSeriesDataset keeps it only above one
		// series, e.g. size 1 gives a label alone, size 2 gives graphic and label.
		if(item.getDataset() instanceof ChartSeriesDataset) {
			drawLegendGraphic = ((ChartSeriesDataset)item.getDataset()).getChartSeries().size() > 1;
		}
		
		//Container for logo and label
        LegendItemBlockContainer legendItem =
            new LegendItemBlockContainer(new BorderArrangement(),
                    item.getDataset(), item.getSeriesKey());
        
        // Line and shape are forced visible regardless of the item's own flags, while fill,
        // outline, strokes and paints are copied from the item and placement comes from this
        // title's graphic settings.
        if(drawLegendGraphic) {
	        LegendGraphic lg = new LegendGraphic(item.getShape(),
	        		item.getFillPaint());
	        lg.setFillPaintTransformer(item.getFillPaintTransformer());
	        lg.setShapeFilled(item.isShapeFilled());
	        lg.setLine(item.getLine());
	        lg.setLineStroke(item.getLineStroke());
	        lg.setLinePaint(item.getLinePaint());
	        lg.setLineVisible(true);
	        lg.setShapeVisible(true);
	        lg.setShapeOutlineVisible(item.isShapeOutlineVisible());
	        lg.setOutlinePaint(item.getOutlinePaint());
	        lg.setOutlineStroke(item.getOutlineStroke());
	        RectangleInsets legendItemGraphicPadding = this.getLegendItemGraphicPadding();
	        lg.setPadding(legendItemGraphicPadding);
	        lg.setShapeAnchor(this.getLegendItemGraphicAnchor());
	        lg.setShapeLocation(this.getLegendItemGraphicLocation());
	        RectangleEdge legendItemGraphicEdge = this.getLegendItemGraphicEdge();
	        // The graphic sits on the configured edge of the BorderArrangement; the label added
	        // later without an edge takes the centre.
	        legendItem.add(lg, legendItemGraphicEdge);
        }
        
        Paint itemPaint = this.getItemPaint();
        Font itemFont = this.getItemFont();
        Font font = itemFont;
        
        BlockContainer result = new BlockContainer(new CenterArrangement());
        Dataset dataset = item.getDataset();
        
        // Only this branch adds the item container to the result, so items from other datasets
        // produce an empty block.
        if (dataset instanceof ChartSeriesDataset) {
            
			ChartSeriesDataset seriesDataset = (ChartSeriesDataset) dataset;
			
			Comparable<?> seriesKey = item.getSeriesKey();
			// A key that is not a SourceKey, or a dataset without a selection model, keeps the
			// plain item font.
			if(seriesKey instanceof SourceKey) {
				SourceKey sourceKey = (SourceKey) seriesKey;
				UUID id = sourceKey.getChartSourceConfiguration().getUuid();
				SelectionAware selectionAware = seriesDataset.getSelectionAware();
				if(selectionAware != null) {
					if(selectionAware.contains(id)) {
						// selected series are shown in italics
						font = itemFont.deriveFont(Font.ITALIC);
					}				
				}
			}
        	
			WrappingLabelBlock labelBlock = new WrappingLabelBlock(
	        		item.getLabel(), font, itemPaint, seriesDataset);
			RectangleInsets itemLabelPadding = this.getItemLabelPadding();
	        labelBlock.setPadding(itemLabelPadding);
	        
	        //Add Label
	        legendItem.add(labelBlock);
	        legendItem.setToolTipText(item.getToolTipText());
	        legendItem.setURLText(item.getURLText());
	        
	        result.add(legendItem);
        }
        
        return result;
    }
	
	
	
}
