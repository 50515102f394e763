package com.dynatrace.diagnostics.portlets.chart.swt.selectionstrategies;

/**
 * A chart entity selection utility class.
 */
public class SelectionStrategies {

    /**
     * A {@link ClosestEntitySelectionStrategy} strategy.
     */
    public final static EntitySelectionStrategy ENTITY_SELECTION_STRATEGY_CLOSEST = new ClosestEntitySelectionStrategy();

    /**
     * A {@link MinMaxDistanceEntitySelectionStrategy} strategy.
     */
    public final static EntitySelectionStrategy ENTITY_SELECTION_STRATEGY_MIN_MAX_DISTANCE = new MinMaxDistanceEntitySelectionStrategy();

    /**
     * A {@link ClickWithinEntitySelectionStrategy} strategy.
     */
    public final static EntitySelectionStrategy ENTITY_SELECTION_STRATEGY_CLICK_WITHIN = new ClickWithinEntitySelectionStrategy();

    /**
     * A {@link PathEntitySelectionStrategy} strategy.
     */
    public final static EntitySelectionStrategy ENTITY_SELECTION_STRATEGY_PATH = new PathEntitySelectionStrategy();

    /**
     * Not instantiable. The constants are shared instances, and the path strategy among them keeps
     * the paths and dataset from whichever caller last ran updatePaths.
     */
    private SelectionStrategies() {

    }
}
