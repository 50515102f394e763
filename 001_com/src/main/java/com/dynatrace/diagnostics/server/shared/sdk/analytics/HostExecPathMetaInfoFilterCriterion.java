package com.dynatrace.diagnostics.server.shared.sdk.analytics;

import com.dynatrace.diagnostics.core.datacenter.ExecPathMetaInfo;
import com.dynatrace.diagnostics.core.datacenter.SessionBasedPurePathMetadataDataProvider;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.HostFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.HostMatcher;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;

/**
 * Wrapper class for HostFilterCriterion to be used with ExecPathMetaDataProviders.
 */
public class HostExecPathMetaInfoFilterCriterion extends AbstractExecPathMetaInfoFilterCriterionWrapper<HostFilterCriterion> {

	private static final String TYPE_ID = "hostexecpathmetainfofiltercriterion";

	/**
	 * Built lazily from the wrapped criterion. resetTemporaryData clears it so that the next match
	 * rebuilds it.
	 */
	private HostMatcher matcher;

	/**
	 * Creates HostExecPathMetaInfoFilterCriterion from a given HostFilterCriterion object.
	 * @param c HostFilterCriterion to be wrapped.
	 */
	public HostExecPathMetaInfoFilterCriterion(HostFilterCriterion c) {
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
	public boolean matches(ExecPathMetaInfo execPathMetaInfo, SessionBasedPurePathMetadataDataProvider dataContext) throws SerializationException {
		// Matches against every agent involved in the path, not just one.
		return getMatcher().matches(execPathMetaInfo.getInvolvedAgents());
	}
	
	@Override
	protected AbstractStatefulObject createInstanceForCopy() {
		// A null wrapped criterion here. The copy's state comes from createWrappedCriterion and
		// the copy mechanism.
		return new HostExecPathMetaInfoFilterCriterion(null);
	}

	@Override
	public String getTypeId() {
		return TYPE_ID;
	}

}
