package com.dynatrace.diagnostics.browser.client.sdk.table;

import com.dynatrace.diagnostics.browser.client.MessageConstants;

import java.util.ArrayList;
import java.util.List;

public class TableCustomFilter<T> extends TableFilter<T> {

	private final TableConfigurationEx<T> tableConfiguration;
	private List<TableCustomFilterRule<T>> rules;

	public TableCustomFilter(final TableConfigurationEx<T> tableConfiguration) {
		super(MessageConstants.FILTER_NAME_CUSTOM_TABLE );
		this.tableConfiguration = tableConfiguration;
		rules = new ArrayList<TableCustomFilterRule<T>>();
	}
	@Override
	public boolean matches(T t) {
		// The first matching rule decides, so rule order matters. Example: with only [status = OK
		// then INCLUDE], a row with status FAIL matches no rule, and since the last rule is
		// INCLUDE it is hidden.
		for (TableCustomFilterRule<T> rule : rules) {
			try {
				if (rule.matches(t)) {
					return rule.getAction() == TableCustomFilterRule.Action.INCLUDE;
				}
			} catch (NumberFormatException nfe) { // ignore rule
			}
		}
		// no rule matched, use default action depending on the number of rules:
		//  - 0 rules => show all data
		//  - >=1 rules => show the data only if the last rule is an EXCLUDE rule
		return rules.size() == 0 || (rules.get(rules.size()-1).getAction() == TableCustomFilterRule.Action.EXCLUDE);
	}
	
	public TableConfigurationEx<T> getTableConfig() {
		return tableConfiguration;
	}
	
	public List<TableCustomFilterRule<T>> getRules() {
		return rules;
	}

	/**
	 * Copies into the filter's own list, then notifies listeners such as TableModel so its cached
	 * filtered data is dropped.
	 */
	public void setRules(List<TableCustomFilterRule<T>> rules) {
		this.rules.clear();
		this.rules.addAll(rules);
		fireChanged();
	}
	@Override
	public boolean isFiltering() {
		return rules.size() > 0;
	}

}
