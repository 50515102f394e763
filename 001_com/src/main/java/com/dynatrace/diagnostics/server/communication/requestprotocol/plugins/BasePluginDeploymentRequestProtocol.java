/*
 * Serializes plugin deployment requests and their installation results for client-server exchange,
 * and leaves only the request code to subclasses. On the writing side, a request is sent as its
 * file name followed by the file contents. On the reading side, those contents are stored in a
 * temporary .jar file taken from the shared temporary file manager, and that file is handed to the
 * new request. A response encodes a success flag, then either an error message or an optional
 * installed plugin, then two restart flags and a counted list of sub-results. readResponse must
 * consume these fields in the same order that writeResponse produces them.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.plugins;

import com.dynatrace.diagnostics.bootstrap.UpdateResult;
import com.dynatrace.diagnostics.core.plugins.infrastructure.DeployPluginRequest;
import com.dynatrace.diagnostics.core.plugins.infrastructure.PluginDesc;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.io.DataIOUtil;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.deployment.UpdateInstallationResult;
import com.dynatrace.diagnostics.server.deployment.UpdateInstallationResultBuilder;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.PluginInstallationMessages;
import com.dynatrace.diagnostics.util.compatible.Version;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.TemporaryFileManager;
import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

public abstract class BasePluginDeploymentRequestProtocol
		implements
		ClientServerRequestProtocol<DeployPluginRequest, UpdateInstallationResult> {

	private static final Logger logger = LoggerFactory.make();

	/**
	 * Subclasses reach this through getTempFileManager. readRequest takes temporary files from it
	 * and gives them back when reading fails.
	 */
	private TemporaryFileManager tempFileManager;

	/**
	 * 
	 * @param tempFileManager
	 *            the file manager used to manage the temporary plugin
	 *            installation files
	 */
	public BasePluginDeploymentRequestProtocol(TemporaryFileManager tempFileManager) {
		this.tempFileManager = tempFileManager;
	}

	/**
	 * 
	 * @return the tempFileManager given to this protocol in the constructor
	 */
	protected TemporaryFileManager getTempFileManager() {
		return tempFileManager;
	}

	@Override
	public void writeRequest(DeployPluginRequest request, DataOutputInterface output,
			ClientServerEmitterInterface emitter, ProgressInfoInterface progress) throws IOException {
		// The name goes first because readRequest uses it both to decide whether a file follows
		// and to name the temporary file.
		DataIOUtil.writeString(output, request.getFileName());
		DataIOUtil.writeFile(output, request.getPluginFile(), progress);
	}

	@Override
	public DeployPluginRequest readRequest(DataInputInterface inputInterface,
			ClientServerResolverInterface resolverInterface, ProgressInfoInterface progress,
			ClientServerRequestHandlerContext context) throws IOException {
		String filename = DataIOUtil.readString(inputInterface);

		// A null name yields a null request without reading further and without creating a
		// temporary file.
		if (filename != null) {
			// The temporary file is marked in use before reading. On success, releasing it is left
			// to whoever handles the returned request.
			File tmpFile = this.tempFileManager.startUsingTmpFile(filename, ".jar");
			try {
				DataIOUtil.readFile(inputInterface, tmpFile, progress, false);
			} catch (IOException exc) {
				logger.warning("Failed to deploy plugin installation file '"
						+ tmpFile
						+ "' - ignoring installation file, exception = "
						+ exc);

				// The temporary file is handed back to the manager because no request will carry
				// it. The failure is reported by returning null instead of rethrowing.
				this.tempFileManager.endUsingTmpFile(tmpFile);
				return null;
			}

			return new DeployPluginRequest(filename, tmpFile);
		}

		return null;
	}

	@Override
	public void writeResponse(UpdateInstallationResult result, DataOutputInterface outputInterface,
			ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext context)
			throws IOException {
		// A null result is sent as a failure with the generic deployment error message, so the
		// reader still finds every field it expects.
		if (result == null) {
			result = UpdateInstallationResultBuilder.newFailedInstallationResultBuilder(
					Version.getServerName(),
					PluginInstallationMessages.DeploymentManager_ERROR_MESSAGE).build();
		}
		
		outputInterface.writeBoolean(result.isSuccess());
		// On failure, only the error message follows the success flag. On success, a presence flag
		// comes before the optional plugin description. readResponse mirrors both branches.
		if (!result.isSuccess()) {
			DataIOUtil.writeString(outputInterface, result.getRawErrorMessage());
		} else {
			PluginDesc installedPlugin = result.getInstalledPlugin();
			if (installedPlugin == null) {
				outputInterface.writeBoolean(false);
			} else {
				outputInterface.writeBoolean(true);
				emitter.emitPluginDesc(outputInterface, installedPlugin);
			}
		}
		
		outputInterface.writeBoolean(result.isServerRestartNecessary());
		outputInterface.writeBoolean(result.isCollectorRestartNecessary());
		
		Collection<UpdateResult> subResults = result.getSubResults();
		// The count is written first so readResponse knows how many sub-results to resolve. An
		// empty collection is sent as a count of 0 with nothing after it.
		outputInterface.writeInt(subResults.size());
		for (UpdateResult subResult : subResults) {
			emitter.emitUpdateResult(outputInterface, subResult);
		}
	}

	@Override
	public UpdateInstallationResult readResponse(DataInputInterface inputInterface,
			ClientServerResolverInterface resolverInterface,
			ProgressInfoInterface progressInfoInterface) throws IOException {
		boolean success = inputInterface.readBoolean();
		UpdateInstallationResultBuilder resultBuilder = null;
		// The first flag selects the kind of builder. On failure the error message is read at once
		// because it directly follows the flag.
		if (success) {
			resultBuilder = UpdateInstallationResultBuilder.newSuccessfulInstallationResultBuilder(Version.getServerName());
		} else {
			resultBuilder = UpdateInstallationResultBuilder.newFailedInstallationResultBuilder(
					Version.getServerName(), DataIOUtil.readString(inputInterface));
		}
		
		// The plugin presence flag exists only in successful responses, matching the branch in
		// writeResponse.
		if (success) {
			if (inputInterface.readBoolean()) {
				PluginDesc installedPlugin = resolverInterface.resolvePluginDesc(inputInterface);
				resultBuilder.installedPlugin(installedPlugin);
			}
		}
		
		boolean serverRestartNecessary = inputInterface.readBoolean();
		resultBuilder.restartRequired(serverRestartNecessary);
		
		boolean collectorRestartNecessary = inputInterface.readBoolean();
		resultBuilder.collectorRestartRequired(collectorRestartNecessary);
		
		int size = inputInterface.readInt();
		// With a count of 0 the list stays empty and no sub-result is resolved. For example, a
		// count of 2 resolves exactly two UpdateResults in the order they were emitted.
		List<UpdateResult> subResults = new ArrayList<UpdateResult>(size);
		for (int i = 0; i < size; i++) {
			UpdateResult subResult = resolverInterface.resolveUpdateResult(inputInterface);
			subResults.add(subResult);
		}
		resultBuilder.subResults(subResults);
		
		return resultBuilder.build();
	}

}
