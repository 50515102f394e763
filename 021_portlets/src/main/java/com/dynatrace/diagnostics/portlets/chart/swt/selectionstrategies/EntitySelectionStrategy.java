package com.dynatrace.diagnostics.portlets.chart.swt.selectionstrategies;

import java.util.List;

import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.EntityCollection;

/**
 * A chart entity selection strategy.
 */
public interface EntitySelectionStrategy {

    /**
     * Returns a list of selected chart entities.
     * @param entities the list of all available {@link ChartEntity}x
     * @param x the x coordinate
     * @param y the y coordinate
     * @return the list of selected entities
     */
    List<ChartEntity> getSelectedEntities(EntityCollection entities, int x, int y);
}
