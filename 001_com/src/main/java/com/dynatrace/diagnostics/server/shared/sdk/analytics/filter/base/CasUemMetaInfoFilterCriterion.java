/*
 * Narrows the DCRum criterion base to CasUem dimension data, so subclasses implement matches
 * against a CasUemDimensionDataInterface record, which may throw SerializationException.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics.filter.base;

import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.core.dcrum.CasUemDimensionDataInterface;

public abstract class CasUemMetaInfoFilterCriterion extends AbstractDCRumMetaInfoFilterCriterion<CasUemDimensionDataInterface> {

	@Override
	public abstract boolean matches(CasUemDimensionDataInterface data) throws SerializationException;
}
