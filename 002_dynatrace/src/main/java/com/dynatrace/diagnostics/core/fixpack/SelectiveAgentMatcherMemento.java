package com.dynatrace.diagnostics.core.fixpack;

import com.dynatrace.diagnostics.bootstrap.SelectiveAgentMatcher;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;

/**
 * A rollout matcher that is also persisted as a memento. Sorting happens across implementing
 * classes, so compareTo must handle other implementations.
 */
public interface SelectiveAgentMatcherMemento extends SelectiveAgentMatcher, StatefulObjectInterface, Comparable<SelectiveAgentMatcherMemento> {
	
	/**
	 * Signals to the SelectiveAgentMatcherMemento that the system profile whom are applicable to this memento was renamed, and therefore the name must be updated.
	 * 
	 * @param oldName the old name of the system profile
	 * @param newName the new name of the system profile
	 * @return true if the system profile in question was handled by this matcher.
	 */
	public boolean systemProfileRenamed(String oldName, String newName);

}
