package com.dynatrace.diagnostics.server.shared.sdk.analytics;

import com.dynatrace.diagnostics.global.AnalyzableAgentRecord;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.HostFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.HostMatcher;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;

/**
 * Wrapper class for HostFilterCriterion to be used as SubPath filter criterion.
 */
public class HostSubPathFilterCriterion extends 
	AbstractSubPathFilterCriterionWrapper<HostFilterCriterion> {

	/** Type Id */
	private static final String TYPE_ID = "hostsubpathfiltercriterion";

	/** Matcher */
	private HostMatcher matcher;

	/**
	 * Constructor.
	 * @param c Wrapped Criterion.
	 */
	public HostSubPathFilterCriterion(HostFilterCriterion c) {
		super(c);
	}
	
	@Override
	protected void resetTemporaryData() {
		matcher = null;
	}

	@Override
	protected HostFilterCriterion createWrappedCriterion() {
		return new HostFilterCriterion();
	}

	/**
	 * Creates matcher from host filter criterion if one does not already exist.
	 * 
	 * @return HostMatcher representing contents of the host filter.
	 */
	private HostMatcher getMatcher() {
		if (matcher == null) {
			matcher = wrappedCriterion.createMatcher();
		}
		return matcher;
	}
	
	@Override
	public boolean matches(ExecPathInterface subPath) {
		// Only the subpath's tag agent is checked. It is wrapped in a one-element array to fit
		// HostMatcher's array signature.
		return getMatcher().matches(new AnalyzableAgentRecord[] { subPath.getTagAgent() } );
	}
	
	@Override
	protected AbstractStatefulObject createInstanceForCopy() {
		return new HostSubPathFilterCriterion(null);
	}

	@Override
	public String getTypeId() {
		return TYPE_ID;
	}

}
