package com.dynatrace.diagnostics.core.ci;

import com.dynatrace.diagnostics.core.ci.common.TestCategory;

/**
 * Keeps one measure handler and one test handler per test category.
 */
public interface CIDrillDownHandlerFactoryInterface {
    
    /**
     * Returns the handler registered for this category through registerHandler.
     */
    public CITestMeasureRecordHandlerInterface getTestMeasureHandler(TestCategory category);
    public CITestRecordHandlerInterface getTestHandler(TestCategory category);

    /**
     * Register a {@link CITestMeasureRecordHandlerInterface}
     * @param category the category, e.g. UNIT_TEST
     * @param handler the handler
     */
    public void registerHandler(TestCategory category, CITestMeasureRecordHandlerInterface handler);

    /**
     * Register a {@link CITestRecordHandlerInterface}
     * @param category the category, e.g. UNIT_TEST
     * @param handler the handler
     */
    public void registerHandler(TestCategory category, CITestRecordHandlerInterface handler);
}
