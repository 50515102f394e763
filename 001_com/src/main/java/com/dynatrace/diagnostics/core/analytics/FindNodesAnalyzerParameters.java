/*
 * Configures the find-nodes analyzer with an ordered list of node matchers that must all match. A
 * static registry maps memento type ids to prototype matchers. Saving writes each matcher as a
 * child memento named by its id; restoring looks up each child's type, clones the prototype and
 * restores the state into the clone. An unregistered type makes save throw, but restore skips it
 * without error.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.ObjectCopyException;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * AnalyzerParameters for {@link FindNodesAnalyzer}
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class FindNodesAnalyzerParameters extends BasicAnalyzerParameters {

	private static final long serialVersionUID = 1L;

	/**
	 * Prototypes keyed by memento type id; restore only clones them, so their own state stays
	 * untouched.
	 */
	private static final Map<String, FindNodesMatcher> matchersById = new HashMap<String, FindNodesMatcher>();
	private static void registerMatcher(FindNodesMatcher matcher) {
		// The assert runs only with assertions enabled; without them, a duplicate id silently
		// replaces the earlier prototype.
		assert !matchersById.containsKey(matcher.getMementoTypeId()) : "A matcher with id " + matcher.getMementoTypeId() + " was already registered!"; 
		matchersById.put(matcher.getMementoTypeId(), matcher);
	}
	
	static {
		registerMatcher(new FindNodesByArgumentMatcher());
		registerMatcher(new FindNodesByRiaLinkMatcher());
	}
	
	private ArrayList<FindNodesMatcher> matchers = new ArrayList<FindNodesMatcher>();	
	
	public FindNodesAnalyzerParameters() {		
	}
	
	protected FindNodesAnalyzerParameters(FindNodesAnalyzerParameters original) {
		// The copy gets its own matcher list holding the original's matchers.
		this.matchers = new ArrayList<FindNodesMatcher>(original.matchers);
	}

	@Override
	public AnalyzerType getType() {
		return AnalyzerType.findNodes;
	}	
	
	@Override
	public boolean hasInternalEqualState(AnalyzerParameters other) {
		if (!(other instanceof FindNodesAnalyzerParameters)) return false;
		FindNodesAnalyzerParameters o = (FindNodesAnalyzerParameters)other;
		// Order matters: lists holding the same matchers in a different order compare unequal.
		if (this.matchers.size() != o.matchers.size()) return false;
		for(int i = 0; i < this.matchers.size(); i++) {
			if (!this.matchers.get(i).hasEqualState(o.matchers.get(i)))
				return false;
		}
		return true;
	}

	@Override
	public String getMementoTypeId() {
		return "analyzerparameters";
	}

	@Override
	public void saveConfiguration(MementoInterface memento, MementoCacheInterface cache) {
		for(FindNodesMatcher matcher : matchers) {
			// Throws on the first matcher whose id is not registered, since restore could not
			// rebuild it; earlier matchers may already have been written to the memento.
			if (!matchersById.containsKey(matcher.getMementoTypeId()))
				throw new IllegalArgumentException("Cannot save matcher of type " + matcher.getMementoTypeId() + " - was it registered correctly?");
			
			matcher.saveState(memento.createChild(matcher.getMementoTypeId()), cache);
		}
		
	}

	@Override
	public FindNodesAnalyzerParameters copy() throws ObjectCopyException {
		return new FindNodesAnalyzerParameters(this);
	}

	public void addMatcher(FindNodesMatcher matcher) {
		this.matchers.add(matcher);		
	}
	
	public boolean matches(ExecPathNodeInterface node) {
		// Logical AND across matchers that stops at the first failure, so an empty list matches
		// every node.
		for(FindNodesMatcher matcher : matchers)
			if (!matcher.matches(node))
				return false;
		
		return true;
	}

	@Override
	protected void restoreConfiguration(MementoInterface memento, StatefulObjectCacheInterface cache) {
		// Restored matchers are appended to the current list rather than replacing it.
		for(MementoInterface sub : memento.getChildren()) {
			String type = sub.getType();
			FindNodesMatcher matcher = matchersById.get(type);
			if (matcher != null) {
				FindNodesMatcher clone = (FindNodesMatcher)matcher.clone();
				clone.restoreState(sub, cache);
				this.matchers.add(clone);
			}
		}
	}

	public String getUserOptionLabel(String key, String value) {
		// Always throws UnsupportedOperationException, so these parameters provide no option
		// labels.
		throw new UnsupportedOperationException();
	}
}
