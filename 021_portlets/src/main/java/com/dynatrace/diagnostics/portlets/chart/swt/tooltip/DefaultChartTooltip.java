/*
 * Builds the hover tooltip for line charts from the item entities under the mouse, with one block
 * of rows per series. The base class calls createTooltip with the event's entities. It keeps the
 * first item entity of each series and fills a two-column table with name, source, value,
 * aggregation, scale and timestamp rows. mouseMove tracks the last hovered entity and its
 * formatted value, so the tooltip is shown again only when that value changes.
 */
package com.dynatrace.diagnostics.portlets.chart.swt.tooltip;

import com.dynatrace.diagnostics.portlets.chart.dataset.ChartSeriesDataset;
import com.dynatrace.diagnostics.portlets.chart.dataset.SourceKey;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryDetailsProvider;
import com.dynatrace.diagnostics.server.shared.ChartType;
import com.dynatrace.diagnostics.server.shared.ChartTypes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.widgets.Composite;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.XYItemEntity;

/**
 * Tool tip which displays information about the currently hovered chart series.<br>
 * Uses the {@link XYItemEntity} mouse event to determine the hovered series. This tool tip supports
 * line charts.
 */
public class DefaultChartTooltip extends AbstractChartTooltip {

    private static final Logger log = Logger.getLogger(DefaultChartTooltip.class.getName());

    /**
     * Holds the formatted value last shown for lastEntity; null makes the next move over the same
     * entity show the tooltip.
     */
    private String lastValue;
    
    private ChartEntity lastEntity;

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean createTooltip(Composite main, List<ChartEntity> entities) {
        List<ChartEntity> entityList = new ArrayList<ChartEntity>(entities);

        // Returning false tells the base class not to make the tooltip visible, as happens when no
        // item entity is among the hits.
        List<XYItemEntity> filtered = filter(entityList);
        if (filtered.isEmpty()) {
            return false;
        }

        try {
            SummaryDetailsProvider<?> summaryComponent = getSummaryComponent();
            Composite table = summaryComponent.createTable(main, 2);

            int cnt = filtered.size();

            for (XYItemEntity xyItemEntity : filtered) {
                int seriesIndex = xyItemEntity.getSeriesIndex();
                int itemIndex = xyItemEntity.getItem();

                ChartSeriesDataset dataset = getChart().getDataset();
                SourceKey key = dataset.getSourceKey(seriesIndex);

                // With several series, each block gets a leading spacer and a trailing color row
                // so the blocks can be told apart; a single series shows neither.
                if (cnt > 1) {
                    TooltipPartFactory.createSpace(table, 2);
                }

                TooltipPartFactory.addNameRow(table, key, summaryComponent);
                TooltipPartFactory.addSourceRow(table, key, summaryComponent);
                TooltipPartFactory.addSingleValueRow(table, dataset, seriesIndex, itemIndex, summaryComponent);
                TooltipPartFactory.addAggregationRow(table, key, summaryComponent);
                TooltipPartFactory.addScaleRow(table, key, summaryComponent);
                TooltipPartFactory.addTimestampRow(table, dataset, seriesIndex, itemIndex, summaryComponent);

                if ( cnt > 1 ) {
                    TooltipPartFactory.addColorRow(table, key, summaryComponent);
                }
            }

            return true;
        }
        catch (Exception e) {
            // Any failure while building rows is logged and reported as false, so no tooltip is
            // shown even if some rows were already added to the table.
            if (log.isLoggable(Level.WARNING)) {
                log.log(Level.WARNING, e.toString(), e);
            }

            return false;
        }
    }


    private List<XYItemEntity> filter(List<ChartEntity> entityList) {
        Set<Integer> idx = new HashSet<Integer>();
        List<XYItemEntity> filtered = new ArrayList<XYItemEntity>();

        for (ChartEntity chartEntity : entityList) {
            if (chartEntity instanceof XYItemEntity) {
                XYItemEntity xyEntity = (XYItemEntity) chartEntity;
                int seriesIndex = xyEntity.getSeriesIndex();

                // Set.add returns false for a series already seen, so only the first entity per
                // series is kept; for example, items of series 0, 1, 0 give two entries.
                if (idx.add(seriesIndex)) {
                    filtered.add(xyEntity);
                }
            }
        }

        return filtered;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void mouseEnter(ChartMouseEvent chartMouseEvent) {
        show(chartMouseEvent, chartMouseEvent.getTrigger().getX(), chartMouseEvent.getTrigger().getY());
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void mouseExit(ChartMouseEvent chartMouseEvent) {
        hide();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void mouseMove(ChartMouseEvent chartMouseEvent) {
        ChartEntity chartEntity = chartMouseEvent.getEntity();

        // Empty space hides the tooltip and clears the value but keeps lastEntity, so moving back
        // onto that entity shows it again.
        if (chartEntity == null) {
            this.lastValue = null;
            hide();
            return;
        }

        // we have a new entity
        if ( !chartEntity.equals(this.lastEntity) ) {
            // A different entity only hides the tooltip; it appears on the next move over that
            // entity. For example, the first move over A hides and clears the value. The second
            // move formats A's value, say "42", stores it and shows the tooltip, and later moves
            // that still give "42" do nothing.
            hide();
            this.lastValue = null;
        }
        else {
            // if values on the same chart entity changes
            if( chartEntity instanceof XYItemEntity ) {
                XYItemEntity xyItemEntity = (XYItemEntity) chartEntity;
                int seriesIndex = xyItemEntity.getSeriesIndex();
                int itemIndex = xyItemEntity.getItem();

                String y = getChart().getDataset().getFormattedValue(seriesIndex, itemIndex);

                if (y != null && !y.equals(this.lastValue)) {
                    this.lastValue = y;
                    show(chartMouseEvent, chartMouseEvent.getTrigger().getX(), chartMouseEvent.getTrigger().getY());
                }
            }
        }

        this.lastEntity = chartEntity;

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<ChartType> getSupportedChartTypes() {
        return Arrays.asList(ChartTypes.LINE_CHART);
    }

}
