package com.dynatrace.diagnostics.server.shared.sdk.analytics;

import com.dynatrace.diagnostics.core.datacenter.ExecPathMetaInfo;
import com.dynatrace.diagnostics.core.datacenter.SessionBasedPurePathMetadataDataProvider;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.filter.base.BaseMetaInfoFilterCriterion;

/**
 * Super class for filter criteria that operate on exec path metadata (records).
 * 
 */

public abstract class ExecPathMetaInfoFilterCriterion extends BaseMetaInfoFilterCriterion {
	
	/**
	 * Grouping priority whether the meta info criterion can be handled by itself or may be infeasible
	 * <p> {@link #HIGH_PRIORITY} = the criterion can be processed by itself</p>
	 * <p> and is sufficiently selective to be grouped <b>before</b> other {@link #DEFAULT_PRIORITY} criteria</p>
	 * <p> {@link #LOW_PRIORITY}= the criterion is infeasible to be processed</p>
	 */
	public static final int HIGH_PRIORITY = 1;
	/**
	 * A lower number means earlier grouping. HIGH_PRIORITY (1) criteria are grouped before
	 * DEFAULT_PRIORITY (2) ones, and LOW_PRIORITY (3) marks criteria that cannot be processed by
	 * themselves.
	 */
	public static final int DEFAULT_PRIORITY = 2;
	public static final int LOW_PRIORITY = 3;

	/**
	 * Decides if the provided exec path is to be considered or not
	 * @param info the meta info
	 * @param dataProvider the metadata data provider
	 * @return true if this filter criterion considers the given exec path, depending
	 * on its properties. Returns false if the path is to be ignored by any other criterion.
	 * @throws SerializationException 
	 */
	public abstract boolean matches(ExecPathMetaInfo info, SessionBasedPurePathMetadataDataProvider dataProvider) throws SerializationException;

	/**
	 * overwrite this to add filtering on the root exec path item / method item level
	 * @return optional exec path filter criterion 
	 */
	public ExecPathFilterCriterion getExecPathFilter() {
		// Null means there is no extra filtering at the root exec path or method item level.
		return null;
	}
	
	/**
	 * Grouping priority whether the meta info criterion can be handled by itself or may be infeasible
	 * @see #HIGH_PRIORITY
	 * @see #DEFAULT_PRIORITY
	 * @see #LOW_PRIORITY
	 * @return {@link #DEFAULT_PRIORITY}
	 */
	public int getPriority(){
		// Criteria selective enough to stand alone, such as the end user path and error detection
		// criteria, override this with HIGH_PRIORITY.
		return DEFAULT_PRIORITY;
	}
}
