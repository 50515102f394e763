/*
 * Narrows the DCRum criterion base to DimensionDataInterface records; subclasses implement matches
 * for one record, and it may throw SerializationException while reading that record.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics.filter.base;

import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.core.dcrum.DimensionDataInterface;

public abstract class DCRumMetaInfoFilterCriterion extends AbstractDCRumMetaInfoFilterCriterion<DimensionDataInterface> {

	@Override
	public abstract boolean matches(DimensionDataInterface data) throws SerializationException;

}
