/*
 * Parameters for the suspension analyzer that add no settings beyond those of the record-limit
 * parent. getType reports the suspension type, copy goes through the copy constructor, and saving
 * or restoring the memento writes and reads nothing of its own. Any two instances of this class
 * count as equal in internal state.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.ObjectCopyException;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

public class SuspensionAnalyzerParameters extends AnalyzerParametersWithRecordLimit {

	private static final long serialVersionUID = 1L;
	
	public SuspensionAnalyzerParameters() {
	}
	
	protected SuspensionAnalyzerParameters(
			SuspensionAnalyzerParameters source) {
		super(source);
	}	
	
	@Override
	public AnalyzerType getType() {
		return AnalyzerType.suspension;
	}
	
	@Override
	public AbstractStatefulObject copy() throws ObjectCopyException {
		return new SuspensionAnalyzerParameters(this);
	}

	@Override
	protected void restoreConfiguration(MementoInterface memento,
			StatefulObjectCacheInterface objectCache) {
	}

	@Override
	protected boolean hasInternalEqualState(AnalyzerParameters parameters) {
		// With no fields of its own, the class check alone decides; a null argument fails
		// instanceof and yields false.
		if (!(parameters instanceof SuspensionAnalyzerParameters))
			return false;
		else
			return true;
	}

	@Override
	protected void saveConfiguration(MementoInterface memento,
			MementoCacheInterface cache) {
	}

}
