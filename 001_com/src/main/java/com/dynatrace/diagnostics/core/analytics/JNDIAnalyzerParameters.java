/*
 * Parameters for the JNDI analyzer that add nothing beyond the record limit handled by the parent
 * class. They report the jndi analyzer type, copy themselves through the copy constructor, and
 * save or restore no extra memento state. Equality only requires the other object to be of this
 * class.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.ObjectCopyException;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

public class JNDIAnalyzerParameters extends AnalyzerParametersWithRecordLimit {

	private static final long serialVersionUID = 1L;

	public JNDIAnalyzerParameters() {
	}

	/**
	 * Copies the inherited settings; there are no fields of its own to copy.
	 */
	protected JNDIAnalyzerParameters(JNDIAnalyzerParameters other) {
		super(other);
	}

	@Override
	public AnalyzerType getType() {
		return AnalyzerType.jndi;
	}

	@Override
	public AbstractStatefulObject copy() throws ObjectCopyException {
		return new JNDIAnalyzerParameters(this);
	}

	@Override
	protected void restoreConfiguration(MementoInterface memento, StatefulObjectCacheInterface objectCache) {
		// no additional configuration
	}

	@Override
	protected void saveConfiguration(MementoInterface memento, MementoCacheInterface instanceCache) {
		// no additional configuration
	}

	@Override
	protected boolean hasInternalEqualState(AnalyzerParameters other) {
		// With no own settings to compare, being a JNDIAnalyzerParameters instance is the entire
		// test, so a null or any other class returns false.
		if (!(other instanceof JNDIAnalyzerParameters)) {
			return false;
		}

		return true;
	}

}
