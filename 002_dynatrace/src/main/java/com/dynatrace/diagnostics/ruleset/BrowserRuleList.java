package com.dynatrace.diagnostics.ruleset;

/**
 * Which browsers (by name pattern) user experience monitoring covers: all of them, or those the rules name.
 */
public class BrowserRuleList extends AbstractRuleList {

	public static final String MEMENTO_TYPE_ID = "browserrulelist";

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	public BrowserRuleList clone() {
		return (BrowserRuleList) super.clone();
	}
}
