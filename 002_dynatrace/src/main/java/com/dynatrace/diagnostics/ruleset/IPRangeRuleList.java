package com.dynatrace.diagnostics.ruleset;

/**
 * Which client IP ranges (as from-to text) user experience monitoring covers: all of them, or those the rules name.
 */
public class IPRangeRuleList extends AbstractRuleList {

	public static final String MEMENTO_TYPE_ID = "iprangerulelist";

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	public IPRangeRuleList clone() {
		return (IPRangeRuleList) super.clone();
	}
}
