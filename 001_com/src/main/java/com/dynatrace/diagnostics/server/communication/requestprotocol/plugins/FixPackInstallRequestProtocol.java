/*
 * Extends the plugin deployment protocol for fix pack installation by adding an optional agent
 * rollout configuration and an activation flag after the file contents. Writing and reading both
 * keep this order: name, file, configuration presence flag, optional configuration memento,
 * activation flag. Unlike the base class, a read failure here rethrows the exception after the
 * temporary file is released.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.plugins;

import com.dynatrace.diagnostics.core.fixpack.AgentRolloutCfgMemento;
import com.dynatrace.diagnostics.core.plugins.infrastructure.DeployPluginRequest;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.io.DataIOUtil;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.TemporaryFileManager;
import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FixPackInstallRequestProtocol extends BasePluginDeploymentRequestProtocol {

	private static final Logger logger = LoggerFactory.make();

	public FixPackInstallRequestProtocol(TemporaryFileManager tempFileManager) {
		super(tempFileManager);
	}

	@Override
	public int getRequestCode() {
		return 1881;
	}

	@Override
	public void writeRequest(DeployPluginRequest request, DataOutputInterface output,
			ClientServerEmitterInterface emitter, ProgressInfoInterface progress) throws IOException {
		DataIOUtil.writeString(output, request.getFileName());
		DataIOUtil.writeFile(output, request.getPluginFile(), progress);
		AgentRolloutCfgMemento agentRolloutCfg = request.getAgentRolloutCfg();
		// A presence flag comes before the memento so the reader knows whether to restore one. A
		// null configuration is sent as false with nothing after it.
		output.writeBoolean(agentRolloutCfg != null);
		if (agentRolloutCfg != null) {
			// Only the saved state of the configuration is sent. The reader creates a new
			// AgentRolloutCfgMemento and restores that state into it.
			emitter.emitMemento(output, agentRolloutCfg.saveState());
		}
		// The activation flag is always last, in both branches of the configuration flag.
		output.writeBoolean(request.getActivation());
	}

	@Override
	public DeployPluginRequest readRequest(DataInputInterface input,
			ClientServerResolverInterface resolver, ProgressInfoInterface progress,
			ClientServerRequestHandlerContext context) throws IOException {
		String filename = DataIOUtil.readString(input);

		if (filename != null) {
			File tmpFile = getTempFileManager().startUsingTmpFile(
					filename,
					".jar");
			try {
				// The file and all trailing fields are read inside the try, so a failure in any of
				// them releases the temporary file.
				DataIOUtil.readFile(input, tmpFile, progress, false);

				boolean hasAgentRolloutCfgMemento = input.readBoolean();
				AgentRolloutCfgMemento agentRolloutCfgMemento = null;
				if (hasAgentRolloutCfgMemento) {
					agentRolloutCfgMemento = new AgentRolloutCfgMemento();
					agentRolloutCfgMemento.restoreState(resolver.resolveMemento(input));
				}
				boolean activation = input.readBoolean();

				return new DeployPluginRequest(filename, tmpFile, agentRolloutCfgMemento, activation);
			} catch (IOException e) {
				logger.log(
					Level.WARNING,
					"Failed to deploy plugin installation file '" + tmpFile + "' - ignoring installation file",
					e);
				getTempFileManager().endUsingTmpFile(tmpFile);
				// Rethrowing hands the failure to the caller, where the base class returns null
				// instead.
				throw e;
			}
		}
		
		// A null file name gives a null request and creates no temporary file.
		return null;
	}

}
