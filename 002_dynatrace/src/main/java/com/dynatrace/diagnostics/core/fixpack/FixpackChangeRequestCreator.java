package com.dynatrace.diagnostics.core.fixpack;

import com.dynatrace.diagnostics.bootstrap.AgentResBundle;
import com.dynatrace.diagnostics.bootstrap.AgentRolloutCfg;
import com.dynatrace.diagnostics.bootstrap.FixpackBundleTarget;
import com.dynatrace.diagnostics.bootstrap.FixpackCenter;
import com.dynatrace.diagnostics.bootstrap.FixpackInfo;
import com.dynatrace.diagnostics.bootstrap.FixpackResourceType;
import com.dynatrace.diagnostics.bootstrap.LocalFixpackInfo;
import com.dynatrace.diagnostics.bootstrap.UpdateBundle;
import com.dynatrace.diagnostics.bootstrap.UpdateInfo;
import com.dynatrace.diagnostics.bootstrap.UpdateType;
import com.dynatrace.diagnostics.core.plugins.infrastructure.PluginBundle;
import com.dynatrace.diagnostics.global.FileBase;
import com.dynatrace.diagnostics.global.UpdateFileCopyDescriptor;
import com.dynatrace.diagnostics.sdk.logging.DebugLogger;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Creates a new {@link FixpackChangeRequest}, which contains all fixpack {@link InstallationChangeCommand commands}
 * needed to bring the local installation into the desired state.
 *
 * Commands for an automatic Collector upgrade are not created by default.
 */
public class FixpackChangeRequestCreator {

	/**
	 * Shared request whose add methods always throw UnsupportedOperationException, so commands can
	 * never be added to it through these methods.
	 */
	static final FixpackChangeRequest UNSUPPORTED_CHANGE_REQUEST = new FixpackChangeRequest() {
		@Override
		public void addFixpackCommand(InstallationChangeCommand command) {
			throw new UnsupportedOperationException();
		}

		@Override
		void addFixpackCommands(Collection<InstallationChangeCommand> commands) {
			throw new UnsupportedOperationException();
		}
	};

	private static final Logger LOGGER      = Logger.getLogger(FixpackChangeRequestCreator.class.getName());
	/**
	 * Writes only while the fixpack installation debug flag is active.
	 */
	private static final DebugLogger debugLogger = FixpackDebugLogger.createFixpackDebugLoggerFor(LOGGER);

	private final PluginBundle.PluginInstance pluginInstance;
	private final VersionAdapter agentVersion;
	private final VersionAdapter collectorVersion;
	private final FixpackCenter fixpackCenter;

	/**
	 * Initializes a change request creator with the needed information. The agent and collector versions are compared
	 * by {@link #isSameMinorVersion(Version, Version)}.
	 *
	 * @param pluginInstance	the plugin instance that corresponds to the component for which this creator is used.
	 * @param agentVersion		the agent version
	 * @param collectorVersion	the collector version
	 * @param center			the fixpack center.
	 */
	public FixpackChangeRequestCreator(PluginBundle.PluginInstance pluginInstance, Version agentVersion, Version collectorVersion, FixpackCenter center) {
		// A null center, or a version adapter that comes back null, fails construction with a
		// NullPointerException here instead of later during request creation.
		this.pluginInstance = pluginInstance;
		this.agentVersion = Objects.requireNonNull(VersionAdapter.adaptVersion(agentVersion));
		this.collectorVersion = Objects.requireNonNull(VersionAdapter.adaptVersion(collectorVersion));
		fixpackCenter = Objects.requireNonNull(center);
	}

	/**
	 * The provider here always returns null, so a missing fallback agentres is only logged as a
	 * warning and never copied.
	 */
	public FixpackChangeRequest createChangeRequest(VersionedUpdateBundleProvider remoteFixpacks, UpdateBundleState localState, UpgradeCommandCreator upgradeCommandCreator) {
		return createChangeRequest(remoteFixpacks, localState, upgradeCommandCreator, new AgentResourceProvider() {
			@Override
			public AgentResBundle getAgentresForVersion(Version version) {
				return null;
			}
		});
	}

	/**
	 * With no remote agentres files known, a fallback counts as available only if it is already
	 * part of the fixpack's install command.
	 */
	public FixpackChangeRequest createChangeRequest(VersionedUpdateBundleProvider remoteFixpacks, UpdateBundleState localState, UpgradeCommandCreator upgradeCommandCreator, AgentResourceProvider agentResourceProvider) {
		return createChangeRequest(remoteFixpacks, localState, upgradeCommandCreator, Collections.<AgentResBundle>emptySet(), agentResourceProvider);
	}

	/**
	 * Creates a new change request that will synchronize the fixpacks of the remote side with the local bundles and
	 * fixpacks. The remote state is needed to compare the needed agentres files (in case of selective rollout) and is used to synchronize
	 * the fixpacks and remote fixpacks store.
	 * Furthermore, the change request may contain an upgrade command created by the given upgrade command creator.
	 *
	 *
	 * @param remoteFixpacks		the list of remote fixpacks that the local fixpacks and fixpacks shall be synchronized to.
	 * @param localState			the local state of the Collector (containing local bundles and fixpacks)
	 * @param upgradeCommandCreator	a strategy to create upgrade commands (for the Collector).
	 * @param agentResBundles		the agentres files available on the remote side.
	 * @param agentResourceProvider	a way to get the named agentres file in case that needed agentres updates are not locally available
	 * @return the change request containing all needed commands.
	 */
	public FixpackChangeRequest createChangeRequest(VersionedUpdateBundleProvider remoteFixpacks, UpdateBundleState localState, UpgradeCommandCreator upgradeCommandCreator, Collection<AgentResBundle> agentResBundles, AgentResourceProvider agentResourceProvider) {
		// Missing fixpacks are installed by default.
		return createChangeRequest(remoteFixpacks, localState, upgradeCommandCreator, agentResBundles, agentResourceProvider, true);
	}

	/**
	 * Builds the request as follows: an optional Collector upgrade first, then per-fixpack sync if
	 * the versions allow it, then deletes for fixpacks that exist only remotely.
	 */
	public FixpackChangeRequest createChangeRequest(VersionedUpdateBundleProvider remoteFixpacks, UpdateBundleState localState, UpgradeCommandCreator upgradeCommandCreator, Collection<AgentResBundle> agentResBundles, AgentResourceProvider agentResourceProvider, boolean installMissingFixpacks) {
		FixpackChangeRequest changeRequest = new FixpackChangeRequest();
		// Both early returns give an empty request, so the deletes at the end are skipped as well.
		if (fixpackCenter.isDummy()) {
			LOGGER.warning("A dummy fixpack center is used, no updates will be provided to connected dT component");
			return changeRequest;
		}

		if (collectorVersion.isVersionLess(Version.version_6_0_0_release)) {
			LOGGER.warning(String.format("The version of the Collector is '%s', Collector cannot be automatically updated", collectorVersion));
			return changeRequest;
		} else {
			// the version after a possible upgrade determines if the collector and agent can be synced
			Version composedOSGiVersion = collectorVersion;
			// An upgrade is considered only when local bundles exist. It is added before any
			// fixpack command.
			if (!localState.getLocalBundles().isEmpty()) {
				InstallationChangeCommand upgradeCommand = upgradeCommandCreator.createUpgradeCommand(remoteFixpacks, localState);
				if (upgradeCommand != null) {
					changeRequest.addFixpackCommand(upgradeCommand);
					// The version after the upgrade replaces the Collector version for the check
					// below. For example, agent 7.1.3 with Collector 7.0.5 being upgraded to 7.1.0
					// now passes the minor-level comparison.
					composedOSGiVersion = Version.parseVersion(upgradeCommand.getUpdateVersion());
				}
			}

			// If agent and Collector differ at minor level, no fixpack is installed, reinstalled,
			// activated or changed. Only the deletes of remote-only fixpacks at the end still
			// apply.
			if (isSameMinorVersion(agentVersion, composedOSGiVersion)) {
				Iterable<LocalFixpackInfo> localFixpacks = localState.getLocalFixpacks();
				for (LocalFixpackInfo localFixpack : localFixpacks) {
					String id = localFixpack.getId();
					UpdateInfo remoteFixpack = FixpackUtil.findFixpackById(id, localState.getRemoteFixpacks());
					// A fixpack marked for deletion locally is deleted remotely only if the remote
					// still has it and has not marked it itself.
					if (localFixpack.shouldBeDeleted()) {
						if (remoteFixpack != null && !remoteFixpack.shouldBeDeleted()) {
							changeRequest.addFixpackCommand(InstallationChangeCommands.createDeleteCommand(UpdateType.FIXPACK, id));
						}
					} else if (isNull(remoteFixpack)) {
						// When installation is suppressed, continue also skips the agent rollout
						// handling below for this fixpack.
						if (installMissingFixpacks) {
							changeRequest.addFixpackCommands(createInstallCommands(localFixpack, id, agentResBundles));
						} else {
							debugLogger.debugLogFormat(Level.INFO, "The synchronization is done without intallation of new FixPacks - FixPack '%s' is not installed although it is missing on the remote side", localFixpack.getId());
							continue;
						}
					} else if (localFixpack.isActive() && hasMismatchedBundles(localFixpack, remoteFixpack)) {
						// The activate command is added even if the reinstall list comes back
						// empty, for example when the local installation failed.
						changeRequest.addFixpackCommands(createReinstallCommands(localFixpack, id, remoteFixpack, agentResBundles));
						changeRequest.addFixpackCommand(InstallationChangeCommands.createActivateFixpackCommand(id));
					} else if (hasActiveStateMismatch(localFixpack, remoteFixpack)) {
						changeRequest.addFixpackCommand(InstallationChangeCommands.createChangeStateFixpackCommand(id, localFixpack.isActive()));
					}

					// Rollout configs are synced only for the Collector instance, and only for
					// active fixpacks that carry a config. The cast below relies on remote entries
					// being FixpackInfo.
					if (pluginInstance == PluginBundle.PluginInstance.collector && localFixpack.isActive() && localFixpack.getAgentRolloutCfg() != null) {
						if (remoteFixpack == null || !localFixpack.getAgentRolloutCfg().equals(((FixpackInfo) remoteFixpack).getAgentRolloutCfg())) {
							// agentRollout cfg update
							AgentRolloutCfg agentRolloutCfg = localFixpack.getAgentRolloutCfg();
							String fallbackVersion = Objects.toString(agentRolloutCfg.getFallbackVersion(), null);
							changeRequest.addFixpackCommand(new ChangeAgentRolloutCfgCommand(id, localFixpack.getAgentRolloutCfg()));

							// copy agentres if necessary
							if (!localFixpack.isRolloutComplete()
									&& (remoteFixpack == null
									|| !hasAgentResForVersion(remoteFixpack.getAgentResources(), fallbackVersion))) {
								// An install command for this id exists only if one was created
								// earlier in this same iteration. The fallback file is attached to
								// it, so no second install command is created.
								InstallUpdateCommand installUpdateCommand = (InstallUpdateCommand) changeRequest.getCommandByIdAndType(id, InstallationChangeCommand.ChangeType.INSTALL);
								if (isFallbackAgentResAvailable(fallbackVersion, installUpdateCommand, agentResBundles))
									continue;

								AgentResBundle agentresFallback = agentResourceProvider.getAgentresForVersion(Version.parseVersion(fallbackVersion));
								if (agentresFallback == null) {
									LOGGER.warning(String.format("Could not find an agentres fallback file for version '%s' of FixPack '%s', this may lead to errors when using selective agent rollout", fallbackVersion, id));
								} else {
									// The descriptor version is parsed from the fixpack id, so ids
									// must be parseable as versions.
									UpdateFileCopyDescriptor fileCopyDescriptor = new UpdateFileCopyDescriptor(FileBase.FileType.agentRes, agentresFallback.getFile(), Version.parseVersion(id), UpdateType.FIXPACK);
									if (installUpdateCommand == null) {
										changeRequest.addFixpackCommand(InstallationChangeCommands.createFixpackInstallCommand(id, Arrays.asList(fileCopyDescriptor)));
									} else {
										installUpdateCommand.addFile(fileCopyDescriptor);
									}
								}
							}
						}
					}
				}
			}
		}

		// Runs even when the versions differ at minor level, but not after the early returns
		// above.
		addDeleteCommandsForMissingFixpacks(localState.getLocalFixpacks(), localState.getRemoteFixpacks(), changeRequest);

		return changeRequest;
	}

	/**
	 * Compares the printed version text with the fallback string, so the string must match
	 * Version's text form exactly. findAgentResForVersion compares parsed versions instead.
	 */
	private boolean isFallbackAgentResAvailable(String fallbackVersion, InstallUpdateCommand<UpdateFileCopyDescriptor> installUpdateCommand, Collection<AgentResBundle> agentResBundles) {
		// agentres files that are already available are in the given list
		for (AgentResBundle agentResBundle : agentResBundles) {
			if (agentResBundle.getVersion().toString().equals(fallbackVersion)) {
				debugLogger.debugLogFormat(Level.INFO, "Fallback agentres '%s' is already available on the remote side", fallbackVersion);
				return true;
			}
		}

		if (installUpdateCommand == null)
			return false;
		// check files from the installUpdateCommand
		for (UpdateFileCopyDescriptor ufcd : installUpdateCommand.getInstallationFiles()) {
			if (ufcd.isAgentRes() && getAgentResVersion(ufcd).equals(fallbackVersion)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * A path that cannot be parsed yields "<unknown>", so that file counts as not matching the
	 * fallback.
	 */
	private String getAgentResVersion(UpdateFileCopyDescriptor ufcd) {
		try {
			return AgentResBundle.createFromAgentresPath(ufcd.getFile().toPath()).getVersion().toString();
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Failed to parse version of agentres", e);
			return "<unknown>";
		}
	}

	private boolean hasAgentResForVersion(Collection<AgentResBundle> remoteAgentResBundles, String fallbackVersion) {
		return findAgentResForVersion(remoteAgentResBundles, fallbackVersion) != null;
	}

	/**
	 * The string is parsed and compared as an OSGi version, so differently written strings for the
	 * same version still match.
	 */
	private AgentResBundle findAgentResForVersion(Collection<AgentResBundle> remoteAgentResBundles, String fallbackVersion) {
		VersionAdapter parsedVersion = VersionAdapter.parseVersion(fallbackVersion);
		for (AgentResBundle agentResBundle : remoteAgentResBundles) {
			if (agentResBundle.getVersion().equals(parsedVersion.toOsgiVersion())) {
				return agentResBundle;
			}
		}
		return null;
	}

	/**
	 * Same as the public variant, but without an automatic Collector upgrade.
	 */
	FixpackChangeRequest createChangeRequest(VersionedUpdateBundleProvider remoteFixpacks, UpdateBundleState localState) {
		return createChangeRequest(remoteFixpacks, localState, UpgradeCommandCreator.NO_AUTO_COLLECTOR_UPGRADE);
	}

	/**
	 * Both arguments must be non-null. A mismatch is logged together with the name of this plugin
	 * instance.
	 */
	boolean hasActiveStateMismatch(UpdateInfo local, final UpdateInfo remote) {
		if (local.isActive() != remote.isActive()) {
			LOGGER.info(String.format("Local fixpack '%s' is %s, but the fixpack is %s on the %s side", local.getId(), FixpackUtil.describeActiveState(local.isActive()), FixpackUtil.describeActiveState(remote.isActive()), pluginInstance.name()));
			return true;
		}

		return false;
	}

	/**
	 * Creates commands for a request that installs bundles or an entire fixpack from the given bundle-alike object. This should be called
	 * when the fixpack is entirely missing on the remote side.
	 *
	 * @param localInfo		the local object that contains the bundles to be installed and the fixpack metadata.
	 * @param id			the id of the fixpack.
	 * @param agentResBundles the remote agentres files.
	 * @return the commands that need to be executed.
	 */
	private Collection<InstallationChangeCommand> createInstallCommands(final LocalFixpackInfo localInfo, final String id, Collection<AgentResBundle> agentResBundles) {
		// needsInstallation already requires an active fixpack, so whenever an install command is
		// returned, the activate command follows it.
		if (!needsInstallation(localInfo))
			return Collections.emptyList();

		LOGGER.info(String.format("The fixpack '%s' is not installed on the '%s' site, installation necessary", id, pluginInstance.name()));
		// Files come from the rollout manager, which is given the remote agentres files. A
		// reinstall instead copies each bundle's own file.
		Iterable<UpdateFileCopyDescriptor> descriptors = createCopyDescriptors(localInfo.getId(), FixpackUtil.getBundlesForInstance(localInfo, pluginInstance), agentResBundles, false);
		List<InstallationChangeCommand> commands = new ArrayList<>();
		commands.add(InstallationChangeCommands.createFixpackInstallCommand(localInfo.getVersion().toString(), descriptors));
		if (localInfo.isActive())
			commands.add(InstallationChangeCommands.createActivateFixpackCommand(id));

		return commands;
	}

	private boolean hasMismatchedBundles(final UpdateInfo localInfo, final UpdateInfo remoteInfo) {
		Collection<UpdateBundle> mismatchedBundles = getMismatchedBundles(localInfo, remoteInfo);
		return !mismatchedBundles.isEmpty();
	}

	private Collection<InstallationChangeCommand> createReinstallCommands(final LocalFixpackInfo localInfo, final String id, UpdateInfo remote, Collection<AgentResBundle> agentResBundles) {
		if (!needsInstallation(localInfo))
			return Collections.emptyList();

		LOGGER.warning(String.format("The fixpack '%s' is not correctly installed on the '%s' site, reinstallation necessary", id, pluginInstance.name()));

		// Only the mismatched bundles are copied again, not the whole fixpack.
		Iterable<UpdateFileCopyDescriptor> descriptors = createCopyDescriptors(localInfo.getId(), getMismatchedBundles(localInfo, remote), agentResBundles, true);
		return Collections.singleton(InstallationChangeCommands.createFixpackInstallCommand(localInfo.getVersion().toString(), descriptors));
	}

	/**
	 * Creates delete commands for all remote fixpacks for which no local fixpack can be found.
	 *
	 * @param localFixpacks			the local or installed fixpacks.
	 * @param remoteFixpacks		the remote fixpacks.
	 * @param changeRequest         the change request to which the delete commands shall be added.
	 */
	void addDeleteCommandsForMissingFixpacks(Iterable<LocalFixpackInfo> localFixpacks, Iterable<FixpackInfo> remoteFixpacks, FixpackChangeRequest changeRequest) {
		// Remote fixpacks already marked for deletion are left alone. A null delete command is
		// dropped.
		for (UpdateInfo remoteFixpack : remoteFixpacks) {
			String id = remoteFixpack.getId();
			FixpackInfo localFixpack = FixpackUtil.findFixpackById(id, localFixpacks);
			if (!remoteFixpack.shouldBeDeleted() && isNull(localFixpack)) {
				addCommandIfPresent(changeRequest, InstallationChangeCommands.createDeleteCommand(UpdateType.FIXPACK, id));
			}
		}
	}

	private void addCommandIfPresent(FixpackChangeRequest changeRequest, InstallationChangeCommand command) { if (command != null) changeRequest.addFixpackCommand(command); }

	/**
	 * Compares only up to the minor level.
	 */
	boolean isSameMinorVersion(Version left, Version right) {
		return left.equals(right, Version.Level.minor);
	}

	private Iterable<UpdateFileCopyDescriptor> createCopyDescriptors(String id, Collection<UpdateBundle> bundles, Collection<AgentResBundle> agentResBundles, boolean reinstall) {
		Collection<UpdateFileCopyDescriptor> copyDescriptors = new ArrayList<>();
		for (UpdateBundle bundle : bundles) {
			final File file;
			FixpackResourceType resourceType = bundle.getResourceType();

			if (reinstall)
				file = bundle.getFile();
			else
				file = getRolloutFile(id, bundle, agentResBundles);
			// Only core bundles and agentres are supported. Any other type throws, which aborts
			// creation of the whole request.
			switch (resourceType) {
				case CORE_BUNDLE:
					copyDescriptors.add(createCoreBundleDescriptor(file, id));
					break;
				case AGENTRES:
					copyDescriptors.add(createAgentResDescriptor(file, id));
					break;
				default:
					throw new IllegalArgumentException(String.format("The resource type '%s' of fixpack bundle '%s' is not supported", resourceType, bundle));
			}
		}
		return copyDescriptors;
	}

	private File getRolloutFile(String id, UpdateBundle bundle, Collection<AgentResBundle> agentResBundles) {
		return fixpackCenter.getRolloutManager().getRolloutFileFor(UpdateType.FIXPACK, id, bundle, agentResBundles);
	}

	UpdateFileCopyDescriptor createCoreBundleDescriptor(File file, String id) {
		return createFileCopyDescriptor(FileBase.FileType.coreBundle, file, id);
	}

	UpdateFileCopyDescriptor createAgentResDescriptor(File file, String id) {
		return createFileCopyDescriptor(FileBase.FileType.agentRes, file, id);
	}

	private UpdateFileCopyDescriptor createFileCopyDescriptor(FileBase.FileType fileType, File file, String id) {
		return new UpdateFileCopyDescriptor(fileType, file, Version.parseVersion(id), UpdateType.FIXPACK);
	}

	private boolean needsInstallation(LocalFixpackInfo localInfo) {
		// Nothing is installed for inactive fixpacks, for fixpacks whose local installation
		// failed, or when this instance has no bundles.
		return localInfo.isActive() && !localInfo.hasInstallationFailed() && hasBundlesForTarget(localInfo);
	}

	private boolean hasBundlesForTarget(LocalFixpackInfo localInfo) {
		// The target is derived from the string form of the plugin instance.
		return !localInfo.getUpdateBundlesForTarget(FixpackBundleTarget.fromString(pluginInstance.toString())).isEmpty();
	}


	private Collection<UpdateBundle> getMismatchedBundles(UpdateInfo localInfo, UpdateInfo remoteInfo) {
		Collection<UpdateBundle> bundles = FixpackUtil.getBundlesForInstance(localInfo, pluginInstance);
		// Remote bundles are not filtered by instance. Only the local side is restricted to this
		// plugin instance.
		Collection<UpdateBundle> remoteBundles = remoteInfo.getAllUpdateResources();
		List<UpdateBundle> mismatched = new ArrayList<>();

		for (UpdateBundle bundle : bundles) {
			UpdateBundle remoteBundle = FixpackUtil.findMatchingBundle(bundle, remoteBundles);
			if (remoteBundle == null) {
				LOGGER.warning(String.format("The bundle '%s' is missing on the '%s' side", bundle.getSymbolicName(), pluginInstance.name()));
				mismatched.add(bundle);
			} else if (!bundle.getChecksum().equals(remoteBundle.getChecksum())) {
				LOGGER.warning(String.format("The checksum of the bundle '%s' does not match", bundle.getSymbolicName()));
				mismatched.add(bundle);
			}
		}

		return mismatched;
	}

	static boolean isNull(Object object) {
		return object == null;
	}

	VersionAdapter getAgentVersion() {
		return agentVersion;
	}

	VersionAdapter getCollectorVersion() {
		return collectorVersion;
	}

	FixpackCenter getFixpackCenter() {
		return fixpackCenter;
	}
}
