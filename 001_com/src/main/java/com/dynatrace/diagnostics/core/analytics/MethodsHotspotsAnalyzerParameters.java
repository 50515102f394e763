/*
 * Parameters of the method hotspots analyzer, with no settings beyond what the superclass holds.
 * Saving to and restoring from the memento write and read nothing here. copy goes through the copy
 * constructor, which leaves all state to the superclass.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.ObjectCopyException;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

public class MethodsHotspotsAnalyzerParameters extends AnalyzerParametersWithRecordLimit {
	private static final long serialVersionUID = 1L;
	
	public MethodsHotspotsAnalyzerParameters() {
	}
	
	protected MethodsHotspotsAnalyzerParameters(MethodsHotspotsAnalyzerParameters that) {
		super(that);
	}
	
	@Override
    public AnalyzerType getType() {
    	return AnalyzerType.methodHotspots;
    }
	
	@Override
	protected void restoreConfiguration(MementoInterface memento, StatefulObjectCacheInterface cache) {
		/*
		 *  There is no configuration to restore.
		 */
	}

	@Override
	protected void saveConfiguration(MementoInterface memento, MementoCacheInterface cache) {
		/*
		 *  There is no configuration to save.
		 */
	}

	/**
	 * Any instance of this class or a subclass counts as equal here, since there are no fields of
	 * its own to compare.
	 */
	@Override
	protected boolean hasInternalEqualState(AnalyzerParameters that) {
		if (!(that instanceof MethodsHotspotsAnalyzerParameters)) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public AbstractStatefulObject copy() throws ObjectCopyException {
		return new MethodsHotspotsAnalyzerParameters(this);
	}

}
