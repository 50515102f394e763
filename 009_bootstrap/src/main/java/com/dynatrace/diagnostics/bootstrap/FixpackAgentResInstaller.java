/*
 * Copies agent resource files into the lib folder below an installation directory, naming each
 * target with the bundle's buildFileName. An existing target is never overwritten or compared, and
 * a failed copy is only logged, so installAll moves on to the next resource.
 */
package com.dynatrace.diagnostics.bootstrap;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Level;

class FixpackAgentResInstaller {
	private static final LogMultiplexer logger = LogMultiplexer.create(FixpackAgentResInstaller.class.getName());
	private final Path installDir;

	FixpackAgentResInstaller(File rootInstallationDirectory) {
		this.installDir = rootInstallationDirectory.toPath();
	}

	void installAll(Iterable<AgentResBundle> agentres) {
		// This iterates once to test for emptiness and again in the loop below, so the argument
		// must be iterable more than once.
		if (!agentres.iterator().hasNext()) {
			if (BootstrapConstants.DEBUG_FIXPACK_INSTALLATION.getValue()) {
				logger.info("Cannot install agentres, because no Agentres set");
			}
			return;
		}
		for (AgentResBundle agentresBundle : agentres) {
			install(agentresBundle);
		}
	}

	void install(AgentResBundle agentResSource) {
		Path targetFile = resolveAgentResPath(installDir, agentResSource.buildFileName());

		copyIfAbsent(agentResSource.getFile().toPath(), targetFile);
	}

	private Path resolveAgentResPath(Path rootInstallationFolder, String agentResFileName) {
		Path targetInstallFolder = rootInstallationFolder.resolve("lib");
		// A missing lib folder throws IllegalStateException, which escapes installAll and skips
		// all remaining resources.
		if (!Files.exists(targetInstallFolder)) {
			throw new IllegalStateException(String.format("The agentres lib folder '%s' does not exist", targetInstallFolder.toAbsolutePath()));
		}
		return targetInstallFolder.resolve(agentResFileName);
	}

	private void copyIfAbsent(Path srcFile, Path targetFile) {
		// A file of the same name counts as installed even if its contents differ from the source.
		if (Files.exists(targetFile)) {
			if (BootstrapConstants.DEBUG_FIXPACK_INSTALLATION.getValue()) {
				logger.info(String.format("Agentres '%s' already exists, copying not necessary", targetFile.toAbsolutePath()));
			}
			return;
		}

		if (BootstrapConstants.DEBUG_FIXPACK_INSTALLATION.getValue()) {
			logger.info(String.format("Copying agentres '%s' to '%s'", srcFile.toAbsolutePath(), targetFile.toAbsolutePath()));
		}
		copyFile(srcFile, targetFile);
	}

	private void copyFile(Path srcFile, Path targetFile) {
		try {
			// Without copy options, Files.copy fails with FileAlreadyExistsException if the target
			// appeared after the existence check. That is an IOException, so it ends in the
			// warning below.
			Files.copy(srcFile, targetFile);
		} catch (IOException e) {
			String message = String.format(
					"Failed to copy agentres '%s' to '%s'. It is possible that another dT instance is concurrently copying the same file causing the exception.",
					srcFile.toAbsolutePath(), targetFile.toAbsolutePath());
			// it might be the case that the file exists even if it was checked before as two server instances might copy
			// the same agentres to the running directory simultaneously
			logger.log(Level.WARNING, message);
		}
	}
}
