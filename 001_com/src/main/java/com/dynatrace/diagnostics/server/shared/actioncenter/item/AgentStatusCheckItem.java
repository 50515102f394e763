/*
 * Raises one warning when the data lists any uninstrumented agents; a null or empty list raises
 * nothing.
 */
package com.dynatrace.diagnostics.server.shared.actioncenter.item;

public class AgentStatusCheckItem extends AbstractCheckItem {

	@Override
	public CheckType getType() {
		return CheckType.UNINSTRUMENTED_AGENTS;
	}

	@Override
	public void setResponse(DisplayItemData displayItemData) {
		if (displayItemData.getUninstrumentedAgents() != null && !displayItemData.getUninstrumentedAgents().isEmpty()) {
			warnings++;
		}
	}

}
