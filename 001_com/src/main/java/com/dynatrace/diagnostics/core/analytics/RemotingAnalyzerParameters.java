/*
 * Configuration for the remoting analyzer, reporting the rmi analyzer type. It adds no settings of
 * its own, so saving and restoring write nothing here, and copying goes through the copy
 * constructor to the record-limit base. Equality beyond the base class depends only on the other
 * object being this type.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.ObjectCopyException;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

public class RemotingAnalyzerParameters extends AnalyzerParametersWithRecordLimit {
	
	private static final long serialVersionUID = 1L;
	
	public RemotingAnalyzerParameters(){
	}
	
	protected RemotingAnalyzerParameters(final RemotingAnalyzerParameters other) {
		super(other);
	}
	
	/** {@inheritDoc} */
	@Override
	public AnalyzerType getType (){
		return AnalyzerType.rmi ;
	}
	
	/** {@inheritDoc} */
	@Override
	public AbstractStatefulObject copy() throws ObjectCopyException {
		// The copy constructor passes the other instance to the base, which copies the inherited
		// settings.
		return new RemotingAnalyzerParameters(this);
	}
	
	/** {@inheritDoc} */
	@Override
	protected void restoreConfiguration(final MementoInterface memento, final StatefulObjectCacheInterface sessionCache) {
		//Nothing to do
	}
	
	/** {@inheritDoc} */
	@Override
	protected void saveConfiguration(final MementoInterface memento, final MementoCacheInterface sessionCache) {
		//Nothing to do
	}

	/** {@inheritDoc} */
	@Override
	protected boolean hasInternalEqualState(final AnalyzerParameters other) {
		// With no fields of its own, any instance of this type has equal internal state.
		if (!(other instanceof RemotingAnalyzerParameters))
			return false;
		return true;
	}	
}
