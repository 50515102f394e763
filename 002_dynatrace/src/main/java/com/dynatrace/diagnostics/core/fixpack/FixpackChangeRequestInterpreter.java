package com.dynatrace.diagnostics.core.fixpack;

import com.dynatrace.diagnostics.bootstrap.FixpackCenter;
import com.dynatrace.diagnostics.bootstrap.UpdateResult;
import com.dynatrace.diagnostics.sdk.logging.DebugLogger;

import java.util.Collection;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.BooleanUtils;

/**
 * Applies a change request's commands in order and stops at the first one that fails.
 */
public class FixpackChangeRequestInterpreter {
	private static final Logger LOGGER = Logger.getLogger(FixpackChangeRequestInterpreter.class.getName());
	private static final DebugLogger debugLogger = FixpackDebugLogger.createFixpackDebugLoggerFor(LOGGER);

	private final FixpackCenter fixpackCenter;
	private final AgentResourceProvider resourceProvider;
	private final String componentId;

	/**
	 * Creates a new interpreter for {@link FixpackChangeRequest change requests} with the {@code componentId} used in
	 * the {@link UpdateResult}, the {@code fixpackCenter} to manage the installation of fixpacks onto disk, and the
	 * {@code agentResourceProvider} to resolve the missing stored agentres to needed versions.
	 *
	 * @param componentId            the component id, it is reported in the update result.
	 * @param fixpackCenter          the fixpack center.
	 * @param agentResourceProvider  a resolver of agentres files.
	 */
	public FixpackChangeRequestInterpreter(String componentId, FixpackCenter fixpackCenter, AgentResourceProvider agentResourceProvider) {
		this.fixpackCenter = Objects.requireNonNull(fixpackCenter, "The FixPack center must not be null");
		this.resourceProvider = Objects.requireNonNull(agentResourceProvider, "The agent resource provider must not be null");
		// componentId is not checked and is reported in results exactly as given.
		this.componentId = componentId;
	}

	public FixpackChangeRequestInterpreter(String componentId, FixpackCenter fixpackCenter) {
		// Uses the NIL provider when no agentres resolver is supplied.
		this(componentId, fixpackCenter, AgentResourceProvider.NIL_AGENT_RESOURCE_PROVIDER);
	}

	/**
	 * Starts the interpretation of the given {@link FixpackChangeRequest}. This will force the interpretation of each
	 * change against the local installation.
	 *
	 * @param changeRequest			the previously computed remote changes.
	 * @return the update result.
	 */
	public UpdateResult applyChanges(FixpackChangeRequest changeRequest) {
		Collection<InstallationChangeCommand> fixpackCommands = changeRequest.getFixpackCommands();
		// Starts from the center's current restart flag, so a pending restart is still reported
		// when there are no commands.
		boolean fixpackRestartRequired = fixpackCenter.isRestartRequired();

		if (fixpackCommands.isEmpty()) {
			debugLogger.debugLog(Level.INFO, "Did not get any fixpack changes to apply");
			return GenericUpdateResult.createSuccessfulUpdateResult(componentId, fixpackRestartRequired);
		}

		LOGGER.info(String.format("Starting FixPack synchronization with Server"));
		for (InstallationChangeCommand fixpackCommand : fixpackCommands) {
			UpdateResult result = executeChangeCommand(fixpackCommand);
			// The failing command's result is returned as is. Later commands are not run,
			// listeners are not notified, and earlier commands are not undone here.
			if (!result.isSuccess()) {
				LOGGER.warning(String.format("FixPack synchronization failed - applying command '%s' was not successful", fixpackCommand));
				return result;
			}
			if (result.isRestartRequired()) {
				fixpackRestartRequired = true;
			}
		}
		LOGGER.info(String.format("Successfully finished FixPack synchronization with Server - a restart is " + BooleanUtils.toString(fixpackRestartRequired, "required", "not required")));
		// Listeners are notified only after every command has succeeded. Their results become
		// sub-results.
		Iterable<UpdateResult> fixpackResults = fixpackCenter.notifyFixpackChangeListeners(false);
		return GenericUpdateResult.createResultWithSubResults(componentId, fixpackRestartRequired, fixpackResults);
	}

	private UpdateResult executeChangeCommand(InstallationChangeCommand command) {
		debugLogger.debugLogFormat(Level.INFO, "Executing command '%s'", command);
		// Install commands receive the resolver just before running, so they can fetch agentres
		// not carried in the request. The cast relies on INSTALL commands being
		// InstallUpdateCommand.
		if (command.getChangeType() == InstallationChangeCommand.ChangeType.INSTALL)
			((InstallUpdateCommand) command).setAgentResourceProvider(resourceProvider);


		return command.executeCommand(componentId, fixpackCenter);
	}

}
