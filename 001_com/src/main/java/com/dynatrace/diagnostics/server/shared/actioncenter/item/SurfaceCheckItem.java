package com.dynatrace.diagnostics.server.shared.actioncenter.item;

import com.dynatrace.diagnostics.server.shared.ServerConfig;

public class SurfaceCheckItem extends AbstractCheckItem {

	@Override
	public CheckType getType() {
		return CheckType.SURFACE;
	}

	@Override
	public void setResponse(DisplayItemData displayItemData) {
		// Must not be null; it is dereferenced without a check.
		ServerConfig config = displayItemData.getServerConfig();
		// If there is no local collector at the server and remote connections are disallowed
		if (!config.isAllowCollectorConnections() && !config.getServerHasCollector()) {
			// Allowing remote connections or having a local collector avoids the error.
			errors++;
		}
	}
}
