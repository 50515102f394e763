/*
 * Adapts an application-name filter criterion so it can be evaluated against execution path
 * metadata. The wrapped criterion holds the configuration, and a matcher built from it on first
 * use is applied to each path's application name. The matcher is cached between matches and
 * dropped by resetTemporaryData, so the next match builds it again from the current wrapped
 * criterion.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics;

import com.dynatrace.diagnostics.core.datacenter.ExecPathMetaInfo;
import com.dynatrace.diagnostics.core.datacenter.SessionBasedPurePathMetadataDataProvider;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.application.ApplicationFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.application.ApplicationMatcherInterface;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;

public class ApplicationExecPathMetaInfoFilterCriterion extends AbstractExecPathMetaInfoFilterCriterionWrapper<ApplicationFilterCriterion>{
	private ApplicationMatcherInterface matcher;
	private static final String typeId = "applicationexecpathmetainfofiltercriterion";
	
	public ApplicationExecPathMetaInfoFilterCriterion(ApplicationFilterCriterion crit) {
		super(crit);
	}

	
	
	@Override
	protected void resetTemporaryData() {
		matcher = null;
	}

	
	
	@Override
	protected ApplicationFilterCriterion createWrappedCriterion() {
		return new ApplicationFilterCriterion();
	}

	
	/**
	 * Builds the matcher on the first call and reuses it afterwards, so it is created once per
	 * reset and not once per path.
	 */
	private ApplicationMatcherInterface getMatcher(){
		if(matcher == null){
			matcher = wrappedCriterion.createMatcher();
		}
		return matcher;
	}

	
	@Override
	public boolean matches(ExecPathMetaInfo metaInfo, SessionBasedPurePathMetadataDataProvider sessionBasedPurePathMetadataDataProvider) throws SerializationException {
		return getMatcher().matches(metaInfo.getApplicationName());
	}

	
	
	
	/**
	 * Creates the copy with a null criterion instead of passing this instance's wrapped criterion.
	 */
	@Override
	protected AbstractStatefulObject createInstanceForCopy() {
		return new ApplicationExecPathMetaInfoFilterCriterion(null);
	}




	@Override
	public String getTypeId() {
		return typeId;
	}
}
