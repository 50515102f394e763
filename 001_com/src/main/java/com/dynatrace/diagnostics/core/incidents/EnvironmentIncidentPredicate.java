/*
 * Accepts incidents whose IncidentCreator properties contain exactly "EnvironmentIncidentCreator".
 * A null creator collection trips an assertion when assertions are enabled and otherwise yields
 * false.
 */
package com.dynatrace.diagnostics.core.incidents;

import com.dynatrace.diagnostics.util.modern.Predicate;

import java.util.Collection;
import java.util.Objects;

public class EnvironmentIncidentPredicate implements Predicate<IncidentRecord> {

	@Override
	public boolean eval(IncidentRecord incidentRecord) {
		Collection<String> incidentCreators = incidentRecord.getIncidentPropertiesByProperty(IncidentPropertyKey.IncidentCreator);
		if(incidentCreators == null) {
			assert(false) : "Returned incident creators should not be null"; //$NON-NLS-1$
			return false;
		}
		
		for(String creator : incidentCreators) {
			if(Objects.equals(creator, "EnvironmentIncidentCreator")) { //$NON-NLS-1$
				return true;
			}
		}
		
		return false;
	}
	
	
}
