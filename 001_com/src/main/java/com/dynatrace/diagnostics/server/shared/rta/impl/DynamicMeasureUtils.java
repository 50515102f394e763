/*
 * Builds new measure identifiers that split an existing measure by agent, application or tags.
 * Each public overload unpacks a UniqueMeasureIdentifierInterface and fills the dimensions it does
 * not take with NO_AGENT, NO_APPLICATION or null tags. It then calls the seven-argument
 * createDynamicMeasure, which checks the arguments and builds a new MeasureReference that points
 * back at the source. The visit variant also carries the source's parent key id over.
 */
package com.dynatrace.diagnostics.server.shared.rta.impl;

import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;

import java.util.Map;

public class DynamicMeasureUtils {
	
	/**
	 * Empty strings mark a dimension that is not split. The checks below compare against them with
	 * equals, so callers pass these values, not null, for dimensions they leave alone.
	 */
	public static final String NO_APPLICATION = "";
	public static final String NO_AGENT = "";
	
	@Deprecated
	public static UniqueMeasureIdentifierInterface createDynamicMeasureForVisitMeasures(UniqueMeasureIdentifierInterface umii, String application) {
		//incorporate visit measure-specific parent ID
		UniqueMeasureIdentifierInterface umii1 = createDynamicMeasure(umii.getSystemId(), umii.getMeasureReference(), umii.getMeasure(), NO_AGENT, NO_AGENT, application, null);
		// Runs after createDynamicMeasure has set the parent reference, and copies the source
		// reference's parent key id onto the new reference.
		umii1.getMeasureReference().setParentKeyId(umii.getMeasureReference().getParentKeyId());
		return umii1;
	}
	
	public static UniqueMeasureIdentifierInterface createDynamicMeasure(UniqueMeasureIdentifierInterface umii, String application) {
		return createDynamicMeasure(umii.getSystemId(), umii.getMeasureReference(), umii.getMeasure(), NO_AGENT, NO_AGENT, application, null);
	}
	
	public static UniqueMeasureIdentifierInterface createDynamicMeasure(UniqueMeasureIdentifierInterface umii, String agentName, String agentHost) {
		return createDynamicMeasure(umii.getSystemId(), umii.getMeasureReference(), umii.getMeasure(), agentName, agentHost, NO_APPLICATION, null);
	}
	
	public static UniqueMeasureIdentifierInterface createDynamicMeasure(UniqueMeasureIdentifierInterface umii, String agentName, String agentHost, String application) {
		return createDynamicMeasure(umii.getSystemId(), umii.getMeasureReference(), umii.getMeasure(), agentName, agentHost, application, null);
	}

	public static UniqueMeasureIdentifierInterface createDynamicMeasure(UniqueMeasureIdentifierInterface umii, String agentName, String agentHost, Map<String, Object> tags) {
		return createDynamicMeasure(umii.getSystemId(), umii.getMeasureReference(), umii.getMeasure(), agentName, agentHost, NO_APPLICATION, tags);
	}
	
	public static UniqueMeasureIdentifierInterface createDynamicMeasure(UniqueMeasureIdentifierInterface umii, String agentName, String agentHost, String application, Map<String, Object> tags) {
		return createDynamicMeasure(umii.getSystemId(), umii.getMeasureReference(), umii.getMeasure(), agentName, agentHost, application, tags);
	}

	public static UniqueMeasureIdentifierInterface createDynamicMeasure(String systemId, MeasureReferenceInterface<?> mri, MeasureInterface<?> mi, String agentName, String agentHost, String application, Map<String, Object> tags) {
		// agentName and agentHost must both be NO_AGENT or both be set. These equals calls run
		// even with assertions off, so a null agentName or agentHost throws NullPointerException;
		// the asserts themselves only fire when assertions are enabled.
		if (agentName.equals(NO_AGENT)) {
			assert(agentHost.equals(NO_AGENT)) : "Inconsistent agent splitting arguments: " + "agentName='" + agentName + "' agentHost='" + agentHost + "'.";
		}
		if (agentHost.equals(NO_AGENT)) {
			assert(agentName.equals(NO_AGENT)) : "Inconsistent agent splitting arguments: " + "agentName='" + agentName + "' agentHost='" + agentHost + "'";
		}
		// At least one dimension must be split. Example: (umii, "a1", "h1") passes with
		// application "" and null tags, but (umii, "") fails this assertion when assertions are
		// enabled.
		assert(!(agentName.equals(NO_AGENT) && agentHost.equals(NO_AGENT) && application.equals(NO_APPLICATION) && tags == null)) : "No splitting specified.";
		
		// The new reference gets runtime id 0 and a parent reference to the source mri, then the
		// split attributes; tags may stay null.
		MeasureReferenceInterface mri1 = new MeasureReference<>(mri, mi);
		mri1.setRuntimeId(0);
		mri1.setParentRef(mri);
		mri1.setTags(tags);
		mri1.setAgentName(agentName);
		mri1.setAgentHost(agentHost);
		mri1.setApplication(application);

		return new UniqueMeasureIdentifier(systemId, mri1);
	}
	
}
