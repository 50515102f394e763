/*
 * Describes the parameters for the web service analyzer, which add no settings of their own beyond
 * the record limit they inherit. copy() goes through the protected copy constructor so that the
 * parent class copies the inherited state. Saving and restoring the memento write and read nothing
 * extra, and the internal-state comparison only checks the concrete type.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.ObjectCopyException;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

public class WebServiceAnalyzerParameters extends AnalyzerParametersWithRecordLimit {

	private static final long serialVersionUID = 1L;

	public WebServiceAnalyzerParameters() {
		// Nothing special to do here
	}
	
	protected WebServiceAnalyzerParameters(final WebServiceAnalyzerParameters toCopy) {
        super(toCopy);
	}
	
	@Override
	public AnalyzerType getType() {
		return AnalyzerType.webservice;
	}

	@Override
	public AbstractStatefulObject copy() throws ObjectCopyException {
		return new WebServiceAnalyzerParameters(this);
	}

	@Override
	protected void restoreConfiguration(MementoInterface memento, StatefulObjectCacheInterface cache) {
		// Nothing special to do here
	}

	@Override
	protected void saveConfiguration(MementoInterface memento, MementoCacheInterface cache) {
		// Nothing special to do here
	}

	/**
	 * Because this class holds no fields of its own, any other WebServiceAnalyzerParameters counts
	 * as equal here, and any other parameter type does not.
	 */
	@Override
	protected boolean hasInternalEqualState(final AnalyzerParameters other) {
		if (!(other instanceof WebServiceAnalyzerParameters)) {
			return false;
		}
		return true;
	}
}
