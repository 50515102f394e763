/*
 * Installs one update by copying its files into the local update of the command's type and
 * version, which is created first if needed. Files are copied in the order they were added:
 * agentres files into the update's lib folder, all others into its plugins folder. An agentres
 * file that does not exist here is fetched through the AgentResourceProvider by the version in its
 * name. The first missing agentres or failed copy ends the run with a failure result.
 */
package com.dynatrace.diagnostics.core.fixpack;

import com.dynatrace.diagnostics.bootstrap.AgentResBundle;
import com.dynatrace.diagnostics.bootstrap.FixpackCenter;
import com.dynatrace.diagnostics.bootstrap.LocalUpdateInfo;
import com.dynatrace.diagnostics.bootstrap.UpdateResult;
import com.dynatrace.diagnostics.bootstrap.UpdateType;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Copies files into the local update of this command's type and version, creating the update if
 * needed: core bundles into its "plugins" folder, agentres into its "lib" folder.
 */
public class InstallUpdateCommand<T extends UpdateFileProvider> extends AbstractInstallationChangeCommand {

	private static final Logger logger = Logger.getLogger(InstallUpdateCommand.class.getName());

	/** The name of an agentres file, e.g. "agentres-7.0.0.jar", with its version as group 1. */
	private static final Pattern AGENTRES_NAME = Pattern.compile("agentres-(.+)\\.jar");

	private final List<T> installationFiles = new ArrayList<T>();
	/**
	 * Defaults to a provider that knows no agentres, so a missing agentres fails the install
	 * unless a provider was set.
	 */
	private AgentResourceProvider agentResourceProvider = AgentResourceProvider.NIL_AGENT_RESOURCE_PROVIDER;

	InstallUpdateCommand(final String updateVersion, final UpdateType updateType, final Iterable<? extends T> files) {
		super(updateVersion, ChangeType.INSTALL, updateType);
		for (T file : files) {
			addFile(file);
		}
	}

	public void addFile(final T file) {
		installationFiles.add(file);
	}

	public Collection<T> getInstallationFiles() {
		return Collections.unmodifiableList(installationFiles);
	}

	/**
	 * Sets where agentres files come from that this command names but that do not exist on this
	 * side.
	 */
	public void setAgentResourceProvider(final AgentResourceProvider agentResourceProvider) {
		this.agentResourceProvider = agentResourceProvider;
	}

	@Override
	public UpdateResult executeCommand(final String executorId, final FixpackCenter fpCtr) {
		// The command keeps its version as a string; it is parsed and turned into an OSGi version
		// to find or create the update.
		final LocalUpdateInfo update = fpCtr.getOrCreateUpdate(getUpdateType(), VersionAdapter.parseVersion(getUpdateVersion()).toOsgiVersion());
		for (T installationFile : installationFiles) {
			File source = installationFile.getFile();
			// Only agentres files that are missing here are looked up; any other missing file goes
			// on to the copy and fails there with an IOException.
			if (installationFile.isAgentRes() && !source.isFile()) {
				source = findAgentRes(source);
				if (source == null) {
					return GenericUpdateResult.createUpdateFailedResult(executorId, InstallationChangeCommandMessages.InstallUpdateCommand_MISSING_AGENTRES_MESSAGE,
							installationFile.getFile().getName(), getUpdateVersion());
				}
			}
			final Path targetDir = update.getDirectory().toPath().resolve(installationFile.isAgentRes() ? "lib" : "plugins");
			// Uses the name of the file actually copied, which for a looked-up agentres is the
			// name of the provider's file, not the name given in the command.
			final Path target = targetDir.resolve(source.getName());
			try {
				Files.createDirectories(targetDir);
				// REPLACE_EXISTING lets the command run again over a partly installed update;
				// createDirectories does nothing when the folder already exists.
				Files.copy(source.toPath(), target, StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				logger.warning(String.format("Failed to copy '%s' to '%s': %s", source, target, e));
				// Stops at the first failed file; files copied before it stay in the update.
				return GenericUpdateResult.createUpdateFailedResult(executorId, InstallationChangeCommandMessages.InstallUpdateCommand_FAILED_TO_COPY_FILE_MESSAGE,
						source.getName(), getUpdateType().toLowerCase(), getUpdateVersion());
			}
		}
		return createSuccessfulUpdateResult(executorId);
	}

	private File findAgentRes(final File missing) {
		// For "agentres-7.0.0.jar" group 1 is "7.0.0"; a name such as "agentres.jar" does not
		// match and gives null.
		final Matcher matcher = AGENTRES_NAME.matcher(missing.getName());
		if (!matcher.matches()) {
			return null;
		}
		final AgentResBundle agentRes = agentResourceProvider.getAgentresForVersion(Version.parseVersionTolerant(matcher.group(1)));
		return agentRes == null ? null : agentRes.getFile();
	}

	@Override
	public boolean isRestartRequired() {
		// The copied files take effect without a restart, unlike a state change of a fixpack.
		return false;
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this).append("updateType", getUpdateType()).append("changeType", getChangeType())
				.append("updateVersion", getUpdateVersion()).append("files", installationFiles).build();
	}
}
