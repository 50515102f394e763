/*
 * Parameters for the BT-config web request analyzer. Beyond what its superclass holds, it adds no
 * configurable state: nothing is saved to or restored from the memento, two instances of this type
 * always report equal internal state, and copy goes through the superclass copy constructor.
 * isEntryPointsOnly is fixed to true, so the analyzer built on it always runs in entry-point mode.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.ObjectCopyException;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SerializedBy({"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory",
"com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory"})
public class BTConfigWebrequestAnalyzerParameters extends AnalyzerParametersWithRecordLimit {

	
	private static final long serialVersionUID = 1L;
	
	public BTConfigWebrequestAnalyzerParameters() {
		super();
	}	

	protected BTConfigWebrequestAnalyzerParameters(BTConfigWebrequestAnalyzerParameters original) {
		super(original);
	}

	@Override
	public AnalyzerType getType() {
		return AnalyzerType.btConfig;
	}


	// Left empty because this class declares no fields of its own to persist.
	@Override
	protected void restoreConfiguration(MementoInterface memento, StatefulObjectCacheInterface cache) {
	}

	@Override
	protected void saveConfiguration(MementoInterface memento, MementoCacheInterface cache) {
	}

	@Override
	public boolean hasInternalEqualState(AnalyzerParameters other) {
		// Only the type is compared, since there is no own state to differ in.
		if(!(other instanceof BTConfigWebrequestAnalyzerParameters))
			return false;
		return true;
	}

	@Override
	public BTConfigWebrequestAnalyzerParameters copy() throws ObjectCopyException {
		return new BTConfigWebrequestAnalyzerParameters(this);
	}	

	// Constant, so entry-point mode cannot be turned off through this class.
	public boolean isEntryPointsOnly() {
		return true;
	}
	
}
