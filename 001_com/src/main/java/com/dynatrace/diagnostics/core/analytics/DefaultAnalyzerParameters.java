/*
 * Analyzer parameters whose analyzer type is set at construction rather than fixed by the class,
 * so one class can serve several analyzer types. The type is the only state it adds. Both memento
 * hooks are empty, so the type is neither saved nor restored; copy() carries it through the copy
 * constructor. Two instances have equal internal state when their types are equal.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.ObjectCopyException;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

/**
 * Based on BasicAnalyzerParameters.
 * 
 * With an additional "analyzerType" field, making it useable for multiple analyzer types at once.
 */
@SuppressWarnings("deprecation")
public class DefaultAnalyzerParameters extends BasicAnalyzerParameters {

	/** {@value} */
	private static final long serialVersionUID = 1L;
	
	private AnalyzerType analyzerType;

    public DefaultAnalyzerParameters(AnalyzerType analyzerType) {
        this.analyzerType = analyzerType;
    }

    /**
     * Copy constructor.
     */

    protected DefaultAnalyzerParameters(DefaultAnalyzerParameters src) {
        super(src);
        this.analyzerType = src.analyzerType;
    }

    /**
     * {@inheritDoc}
     */

    @Override
    public AbstractStatefulObject copy() throws ObjectCopyException {
        return new DefaultAnalyzerParameters(this);
    }

    @Override
    public AnalyzerType getType() {
        return this.analyzerType;
    }

    @Override
    public boolean hasInternalEqualState(AnalyzerParameters obj) {
        // An argument of another class, or any type mismatch, gives false. A null type on this
        // instance makes the equals call throw NullPointerException.
        if (!(obj instanceof DefaultAnalyzerParameters)) return false;
        DefaultAnalyzerParameters that = (DefaultAnalyzerParameters) obj;
        if (!this.getType().equals(that.getType())) return false;
        return true;
    }

    /**
     * {@inheritDoc}
     */

    @Override
    protected void restoreConfiguration(MementoInterface config,  StatefulObjectCacheInterface populator) {
    }

    /**
     * {@inheritDoc}
     */

    @Override
    protected void saveConfiguration(MementoInterface config, MementoCacheInterface cache) {
    }

    public String getUserOptionLabel(String name, String label) {
        // Always throws, so callers must not ask this class for option labels.
        throw new UnsupportedOperationException();
    }

}
