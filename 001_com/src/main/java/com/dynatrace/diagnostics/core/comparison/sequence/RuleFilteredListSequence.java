/*
 * Keeps each element of a base sequence that its FilterRule does not filter out; the constructor
 * assigns the rule before filterData runs, since filtering reads the rule at every position.
 */
package com.dynatrace.diagnostics.core.comparison.sequence;

import com.dynatrace.diagnostics.core.comparison.filter.FilterRule;

public class RuleFilteredListSequence<StructureType extends SequenceStructure<ValueType>, ValueType> extends
		FilteredListSequence<StructureType, ValueType> {
	public final FilterRule<ValueType> rule;

	public RuleFilteredListSequence(StructureType baseStructure, FilterRule<ValueType> rule) {
		super(baseStructure);

		this.rule = rule;

		filterData();
	}

	@Override
	protected boolean filterElement(StructureType base, int position) {
		return rule.filterElement(base.get(position));
	}

}
