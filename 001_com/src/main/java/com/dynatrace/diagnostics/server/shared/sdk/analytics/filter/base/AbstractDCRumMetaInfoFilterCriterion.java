/*
 * Abstract base for criteria that filter one kind of DCRum dimension data: subclasses fix the
 * record type T, test each record with matches, and report the dimension type they apply to.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics.filter.base;

import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilteringCostAware;
import com.dynatrace.diagnostics.core.dcrum.DCRumDimensionData;

public abstract class AbstractDCRumMetaInfoFilterCriterion<T extends DCRumDimensionData> extends BaseMetaInfoFilterCriterion
	implements FilteringCostAware {

	public abstract boolean matches(T data) throws SerializationException;

	public abstract DCRumDimensionData.DimensionType getDimensionType();
}
