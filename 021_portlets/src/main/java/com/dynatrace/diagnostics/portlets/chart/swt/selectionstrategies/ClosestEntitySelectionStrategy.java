package com.dynatrace.diagnostics.portlets.chart.swt.selectionstrategies;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.entity.JFreeChartEntity;
import org.jfree.chart.entity.LegendItemEntity;
import org.jfree.chart.entity.PlotEntity;

/**
 * Selection strategy which returns all entities whose bounding box center lies
 * within the search radius of the given click position. Legend items are only
 * selected if their area contains the click position.
 */
public class ClosestEntitySelectionStrategy implements EntitySelectionStrategy {

    /**
     * Search radius in pixels, kept at 1 or more by setDistance.
     */
    protected int selectedDistance = 5;

    /**
     * Sets the search radius in which selection checks are performed. Default is 5px
     * @param radius the search radius.
     */
    public void setDistance(int radius) {
        // Clamped to at least 1 because the test below is a strict less-than, so a radius of 0 or
        // less would never select anything.
        this.selectedDistance = Math.max(radius, 1);
    }

    /**
     * Returns search radius in which selection checks are performed. Default is 5px
     * @return the distance
     */
    public int getDistance() {
        return this.selectedDistance;
    }

    /**
     * {@inheritDoc}
     */
    public List<ChartEntity> getSelectedEntities(EntityCollection entities, int x, int y) {
        List<ChartEntity> retVal = new ArrayList<ChartEntity>(1);
        for (ChartEntity entity : (java.util.Collection<ChartEntity>) entities.getEntities()) {
            Rectangle2D bounds2D = entity.getArea().getBounds2D();

            if ( entity instanceof JFreeChartEntity )
                continue;

            if ( entity instanceof PlotEntity )
                continue;

            // Legend items use a plain hit test on their area and never the center distance.
            if ( entity instanceof LegendItemEntity ) {
                if ( entity.getArea().contains(x, y) )
                    retVal.add(entity);

                continue;
            }

            // Distance from the click to the bounding-box center, not to the shape's edge. With
            // the default 5, a center exactly 5px away is not selected. Every match is added, so
            // several entities can be returned.
            double distance = Point2D.distance(x, y, bounds2D.getCenterX(), bounds2D.getCenterY());
            if ( distance < selectedDistance) {
                retVal.add(entity);
            }
        }

        return retVal;
    }
}
