/*
 * Raises one warning while a server restart is pending, as reported by the display data.
 */
package com.dynatrace.diagnostics.server.shared.actioncenter.item;

public class PluginInstallationStatusCheckItem extends AbstractCheckItem {

	@Override
	public CheckType getType() {
		return CheckType.PLUGIN_INSTALLATION_STATUS;
	}

	@Override
	public void setResponse(DisplayItemData displayItemData) {
		if (displayItemData.isServerRestartPending()) {
			warnings++;
		}
	}

}
