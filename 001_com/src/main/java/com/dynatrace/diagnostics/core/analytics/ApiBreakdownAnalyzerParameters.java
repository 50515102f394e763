/*
 * Analyzer parameters for the API breakdown, carrying only the record limit handled by the base
 * class with a default of 1000. There are no own settings, so saving and restoring configuration
 * do nothing and any instance of this class counts as internally equal.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.ObjectCopyException;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

public class ApiBreakdownAnalyzerParameters extends AnalyzerParametersWithRecordLimit {
    
    private static final long serialVersionUID = 1L;
    
    private static final int DEFAULT_RECORD_LIMIT2 = 1000;
    
    public ApiBreakdownAnalyzerParameters() {
        super(DEFAULT_RECORD_LIMIT2);
    }
    
    /**
     * Copy constructor used by copy; all state lives in the base class.
     */
    protected ApiBreakdownAnalyzerParameters(ApiBreakdownAnalyzerParameters other) {
        super(other);
    }

    @Override
    public AnalyzerType getType() {
        return AnalyzerType.api;
    }

    @Override
    public AbstractStatefulObject copy() throws ObjectCopyException {
        return new ApiBreakdownAnalyzerParameters(this);
    }

    /**
     * Nothing to restore, as this class adds no fields beyond the base class.
     */
    @Override
    protected void restoreConfiguration(MementoInterface memento, StatefulObjectCacheInterface objCache) {
    }

    @Override
    protected void saveConfiguration(MementoInterface memento, MementoCacheInterface mementoCache) {
    }

    @Override
    protected boolean hasInternalEqualState(AnalyzerParameters comp) {
        // instanceof also accepts subclasses; beyond the type there is nothing to compare, so
        // every instance of this type matches.
        if (!(comp instanceof ApiBreakdownAnalyzerParameters))
            return false;
        return true;    
    }

}
