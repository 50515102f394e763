/*
 * Holds an include-all flag and a list of rule texts, and persists them through mementos.
 * saveState writes the flag under "includeall" and one "rule" child per rule, with the rule text
 * under "pattern"; restoreValidatedState reads both back. clone, equals and hashCode each cover
 * both fields.
 */
package com.dynatrace.diagnostics.ruleset;

import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * What user experience monitoring covers: everything, or what the rules (one text each) name.
 */
public abstract class AbstractRuleList extends AbstractStatefulObject {

	private static final String INCLUDE_ALL_KEY = "includeall";
	private static final String RULE_KEY = "rule";
	private static final String PATTERN_KEY = "pattern";

	/**
	 * A new list covers everything and has no rules.
	 */
	private boolean includeAll = true;
	private List<String> rules = new ArrayList<String>();

	public boolean isIncludeAll() {
		return includeAll;
	}

	public void setIncludeAll(boolean includeAll) {
		this.includeAll = includeAll;
	}

	/**
	 * @return the rules, the list itself
	 */
	public List<String> getRules() {
		return rules;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		memento.putBoolean(INCLUDE_ALL_KEY, includeAll);
		for (String rule : rules) {
			memento.createChild(RULE_KEY).putString(PATTERN_KEY, rule);
		}
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		// A memento without the flag keeps the current value.
		includeAll = memento.getBoolean(INCLUDE_ALL_KEY, includeAll);
		List<String> restored = new ArrayList<String>();
		MementoInterface[] children = memento.getChildren(RULE_KEY);
		if (children != null) {
			for (MementoInterface child : children) {
				// A rule child without a pattern becomes an empty rule rather than being skipped.
				restored.add(child.getString(PATTERN_KEY, ""));
			}
		}
		// A new list is swapped in, so a list that getRules returned earlier no longer reflects
		// the rules.
		rules = restored;
	}

	@Override
	public AbstractRuleList clone() {
		AbstractRuleList clone = (AbstractRuleList) super.clone();
		// The clone gets its own copy, so changing the rules of one does not change the other.
		clone.rules = new ArrayList<String>(rules);
		return clone;
	}

	@Override
	public boolean equals(Object obj) {
		// The runtime class must match exactly, so two different subclasses are never equal, even
		// with the same content.
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		AbstractRuleList other = (AbstractRuleList) obj;
		return includeAll == other.includeAll && rules.equals(other.rules);
	}

	@Override
	public int hashCode() {
		return 31 * rules.hashCode() + (includeAll ? 1 : 0);
	}
}
