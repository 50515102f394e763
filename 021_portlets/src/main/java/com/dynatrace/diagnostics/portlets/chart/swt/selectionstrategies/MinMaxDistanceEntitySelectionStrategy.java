/*
 * Picks entities near a click by the squared distance from the click to each entity's bounding-box
 * center. It keeps a chain of ever closer hits and stops early once one is close enough.
 */
package com.dynatrace.diagnostics.portlets.chart.swt.selectionstrategies;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.entity.JFreeChartEntity;
import org.jfree.chart.entity.PlotEntity;

/**
 * Selection strategy which collects entities that get progressively closer to the click position
 * within a maximum distance threshold, and stops as soon as one lies below the minimum distance.
 */
public class MinMaxDistanceEntitySelectionStrategy implements EntitySelectionStrategy {

    /**
     * Both limits are compared with squared distances. So 10.0 allows about 3.16 px from the
     * center, and 4.0 stops the scan once a hit is under 2 px away.
     */
    final static private double MAX_SELECTION_DISTANCE = 10.0;
    final static private double MIN_SELECTION_DISTANCE = 4.0;

    /**
     * {@inheritDoc}
     */
    public List<ChartEntity> getSelectedEntities(EntityCollection entities, int x, int y) {
       ArrayList<ChartEntity> list = new ArrayList<ChartEntity>();

       double selectedDistance = -1;


       for (ChartEntity entity : (java.util.Collection<ChartEntity>) entities.getEntities()) {
           if ( entity instanceof JFreeChartEntity )
                continue;

            if ( entity instanceof PlotEntity )
                continue;

            Rectangle2D bounds2D = entity.getArea().getBounds2D();
            double distance = Point2D.distanceSq(x, y, bounds2D.getCenterX(), bounds2D.getCenterY());

            // Example with squared distances 9, 12, 6, 3, 1: the first is added (best 9), 12 is
            // skipped as too far, 6 is added, then 3 is added and the loop breaks. The result is
            // those three, farthest first, and the last entity is never examined.
            if ( distance <= MAX_SELECTION_DISTANCE  ) {
                if ( selectedDistance < 0 || distance < selectedDistance) {
                    list.add(entity);
                    selectedDistance = distance;
                }
            }

            if ( selectedDistance > -1 && selectedDistance < MIN_SELECTION_DISTANCE )
                break;
       }

       return list;
    }
}
