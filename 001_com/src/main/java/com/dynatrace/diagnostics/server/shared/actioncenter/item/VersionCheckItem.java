/*
 * Raises a single warning if either the agent or the collector version mismatch list has entries;
 * null lists count as empty.
 */
package com.dynatrace.diagnostics.server.shared.actioncenter.item;

public class VersionCheckItem extends AbstractCheckItem {

	@Override
	public CheckType getType() {
		return CheckType.VERSION_STATUS;
	}

	@Override
	public void setResponse(DisplayItemData displayItemData) {
		if (null != displayItemData.getAgentVersionMismatch() && !displayItemData.getAgentVersionMismatch().isEmpty()
				|| null != displayItemData.getCollectorVersionMismatch() && !displayItemData.getCollectorVersionMismatch().isEmpty()) {
			warnings++;
		}
	}

}
