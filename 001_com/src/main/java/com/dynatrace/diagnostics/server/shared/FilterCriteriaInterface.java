/*
 * Declares the path meta match and the session-version view that FilterCriteria implements, so
 * callers can filter path meta info without depending on the concrete class.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.core.datacenter.ExecPathMetaInfo;
import com.dynatrace.diagnostics.core.datacenter.SessionBasedPurePathMetadataDataProvider;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.types.purepath.PathMatcherMetaData;

public interface FilterCriteriaInterface {

	public boolean pathMetaCriteriaMatch(ExecPathMetaInfo execPathMetaInfo, SessionBasedPurePathMetadataDataProvider dataProvider) throws SerializationException;

	public abstract FilterCriteriaInterface createView(PathMatcherMetaData pathMatcherMetaData);
}
