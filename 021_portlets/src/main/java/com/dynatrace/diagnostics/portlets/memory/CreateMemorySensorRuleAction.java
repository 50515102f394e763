/*
 * Context-menu action that passes the selected tree nodes to the data provider as an include or
 * exclude memory sensor rule, using the rule type fixed at construction.
 */
package com.dynatrace.diagnostics.portlets.memory;

import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;

import java.util.List;

public abstract class CreateMemorySensorRuleAction extends MemoryDumpContentAction {

	public enum RuleType {
		Include,
		Exclude
	};
	
	RuleType type;
	
	public CreateMemorySensorRuleAction(RuleType type, String caption) {
		super(caption);
		this.type = type;
	}

	@Override
	protected void run(MemoryDumpDataProvider<?, ?> dataProvider, List<TreeNodeInterface> selection) {
		dataProvider.createMemorySensorRule(type, selection);
	}
}
