/*
 * Hit-tests each entity's shape against the click point and returns every entity that contains it,
 * in collection order. The whole-chart and plot entities, whose areas cover the background, are
 * left out.
 */
package com.dynatrace.diagnostics.portlets.chart.swt.selectionstrategies;

import java.util.ArrayList;
import java.util.List;

import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.entity.JFreeChartEntity;
import org.jfree.chart.entity.PlotEntity;

/**
 * Selection strategy which returns all {@link ChartEntity}x (except chart and plot entities)
 * whose area contains the provided click position.
 */
public class ClickWithinEntitySelectionStrategy implements EntitySelectionStrategy {

    /**
     * {@inheritDoc}
     */
    public List<ChartEntity> getSelectedEntities(EntityCollection entities, int x, int y) {
        List<ChartEntity> list = new ArrayList<ChartEntity>(5);

        for (ChartEntity entity : (java.util.Collection<ChartEntity>) entities.getEntities()) {
           if ( entity instanceof JFreeChartEntity )
                continue;

            if ( entity instanceof PlotEntity )
                continue;

            // The test uses the entity's exact shape rather than its bounding box, so overlapping
            // entities are all returned, and an empty list means nothing was hit.
            if ( entity.getArea().contains(x,y) )
                list.add(entity);
       }

       return list;
    }

}
