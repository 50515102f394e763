/*
 * Parameters for the EJB analyzer, reporting the ejb analyzer type. No fields are added beyond the
 * base class, so saving and restoring configuration do nothing, copy delegates to the copy
 * constructor, and internal state equality comes down to a type check.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.ObjectCopyException;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

public class EJBAnalyzerParameters extends AnalyzerParametersWithRecordLimit {

  	private static final long serialVersionUID = 1L;
  	
  	public EJBAnalyzerParameters() {
  	}

  	/**
  	 * Passes the source to the base-class copy constructor, which holds all the state this class
  	 * has.
  	 */
  	protected EJBAnalyzerParameters(EJBAnalyzerParameters o) {
  		super(o);
  	}

	@Override
	public AnalyzerType getType() {
		return AnalyzerType.ejb;
	}

	@Override
	public AbstractStatefulObject copy() throws ObjectCopyException {
		return new EJBAnalyzerParameters(this);
	}

	@Override
	protected void restoreConfiguration(MementoInterface memento, StatefulObjectCacheInterface cache) {
	}

	@Override
	protected void saveConfiguration(MementoInterface memento, MementoCacheInterface cache) {
	}

	@Override
	protected boolean hasInternalEqualState(AnalyzerParameters that) {
		// With no own fields, any two instances of this class count as internally equal; any other
		// parameter type does not.
		if (!(that instanceof EJBAnalyzerParameters)) return false;
		else return true;
	}

}
