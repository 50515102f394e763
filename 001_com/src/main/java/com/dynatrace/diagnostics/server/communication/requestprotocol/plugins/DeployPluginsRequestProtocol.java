/*
 * Deploys plugin files using the request and response encoding inherited from the base protocol,
 * under request code 1206.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.plugins;

import com.dynatrace.diagnostics.util.modern.TemporaryFileManager;

public class DeployPluginsRequestProtocol extends BasePluginDeploymentRequestProtocol {

	public DeployPluginsRequestProtocol(TemporaryFileManager tempFileManager) {
		super(tempFileManager);
	}

	@Override
	public int getRequestCode() {
		return 1206;
	}

}
