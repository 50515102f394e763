/*
 * Declares the single operation for raising a CI incident for a system profile from a set of
 * violated test measures.
 */
package com.dynatrace.diagnostics.core.incidents;

import com.dynatrace.diagnostics.core.ci.dto.TestMeasureDTO;
import com.dynatrace.diagnostics.sdk.email.ResolvedEmailAddress;

import java.util.List;
import java.util.Set;

public interface CiIncidentFactory {
	
	public void createCiIncident(String systemProfileName, String message, String description, List<ResolvedEmailAddress> assignees, long time, Set<TestMeasureDTO> violations);
}
