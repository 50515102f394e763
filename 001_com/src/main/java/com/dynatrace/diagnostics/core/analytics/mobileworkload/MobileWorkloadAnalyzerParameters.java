package com.dynatrace.diagnostics.core.analytics.mobileworkload;

import com.dynatrace.diagnostics.core.analytics.AnalyzerParametersWithRecordLimit;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.ObjectCopyException;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

/**
 * Parameters for the mobile workload analyzer. For now it's basically an empty
 * shell without configurable parameters.
 *
 */

public class MobileWorkloadAnalyzerParameters extends AnalyzerParametersWithRecordLimit {

    /**
     * This class adds no fields, so the serialized form holds only superclass state.
     */
    private static final long serialVersionUID = 1L;

    public MobileWorkloadAnalyzerParameters() {
    }

    /**
     * Copies only what the superclass holds, since this class has no state of its own.
     */
    protected MobileWorkloadAnalyzerParameters(final MobileWorkloadAnalyzerParameters parameters) {
        super(parameters);
    }

    @Override
    public AnalyzerType getType() {
        return AnalyzerType.mobileWorkload;
    }

    @Override
    public AbstractStatefulObject copy() throws ObjectCopyException {
        return new MobileWorkloadAnalyzerParameters(this);
    }

    /**
     * Nothing of this class is read from the memento.
     */
    @Override
    protected void restoreConfiguration(final MementoInterface mi, final StatefulObjectCacheInterface soci) {
        // No parameters? Nothing to restore
    }

    /**
     * Nothing of this class is written to the memento.
     */
    @Override
    protected void saveConfiguration(final MementoInterface mi, final MementoCacheInterface mci) {
        // No parameters? Nothing to save
    }

    /**
     * Compare if two analysis parameters represent matching requests. Here:
     * Evaluates if the other object is an instance of
     * {@link MobileWorkloadAnalyzerParameters}.
     */
    @Override
    protected boolean hasInternalEqualState(final AnalyzerParameters parameters) {
        // Any two instances match, because there are no parameters to compare. Other parameter
        // types never match.
        if (!(parameters instanceof MobileWorkloadAnalyzerParameters)){
            return false;
        }
        return true;
    }

}
