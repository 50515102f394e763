package com.dynatrace.diagnostics.bootstrap;

import com.dynatrace.diagnostics.bootstrap.hook.BundleManifest;
import com.dynatrace.diagnostics.util.validation.Nullable;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.osgi.framework.Version;

/**
 * An agent resource update bundle. The version is parsed from the {@code Implementation-Version:} header of
 * the agentres.jar.
 */
public class AgentResBundle extends UpdateBundle {

	private static final LogMultiplexer log = LogMultiplexer.create(AgentResBundle.class.getName());
	
	/**
	 * Glob used both to list JARs and, through getVersionedFileName, to build a file name.
	 */
	private static final String agentresJarPattern = "agentres*.jar";
	
	/** The fixed targets of every agentres bundle */
	private static Collection<FixpackBundleTarget> defaultTargets = Arrays.asList( //
			new FixpackBundleTarget[] { FixpackBundleTarget.SERVER, FixpackBundleTarget.COLLECTOR } //
	);

	/**
	 * Only createFromAgentresPath attaches a file, after its manifest version has been read.
	 */
	private AgentResBundle(Version version, File jarFile) {
		super("agentres", version);
		setFile(jarFile);
	}

	public AgentResBundle(Version version) {
		super("agentres", version);
	}

	/**
	 * Creates a bundle from the given agentres JAR, reading its version from the manifest.
	 * 
	 * @param agentresPath
	 * @return the bundle, or null if the file is missing, no JAR or has no readable version
	 */
	@Nullable
	public static AgentResBundle createFromAgentresPath(final Path agentresPath) {
		// Rejects missing paths and names not ending in .jar, logging a warning instead of
		// throwing.
		if (!Files.exists(agentresPath) || !agentresPath.toString().endsWith(".jar")) {
			log.logWarning(String.format("The given Agentres lib file '%s' does not exist or is not a JAR bundle", agentresPath.toAbsolutePath()));
			return null;
		}
		
		final BundleManifest mf = BundleManifest.parseManifestForFile(agentresPath.toFile());
		// A manifest without a usable Implementation-Version yields null, not an exception.
		if (mf.isImplementationVersionUnknown()) {
			log.logWarning(String.format("Failed to read the MANIFEST.MF file of the agentres '%s'", agentresPath.toAbsolutePath()));
			return null;
		}
		return new AgentResBundle(mf.getImplementationVersion(), agentresPath.toFile());
	}

	public static Collection<AgentResBundle> getAgentResesFromPath(Path bundleDir)
            throws IOException, ParseException, BootstrappingException {

		final Collection<Path> agentresPaths = listAgentresJars(bundleDir);
		// HashSet, so bundles equal under equals and hashCode collapse into one; unreadable JARs
		// are skipped.
		final Set<AgentResBundle> agentresFiles = new HashSet<AgentResBundle>();
		
		for (final Path agentresPath : agentresPaths) {
			final AgentResBundle bundle = AgentResBundle.createFromAgentresPath(agentresPath);
			if (bundle != null) {
				agentresFiles.add(bundle);
			}
		}
		return agentresFiles;
	}

	static Collection<Path> listAgentresJars(final Path bundleDir) throws BootstrappingException {
		// A missing directory yields an empty list; listing failures become
		// BootstrappingException.
		if (!Files.exists(bundleDir)) {
			return Collections.emptyList();
		}

		// try-with-resources closes the stream; paths are copied out before it closes.
		try (final DirectoryStream<Path> dirStream = Files.newDirectoryStream(bundleDir, agentresJarPattern)) {
			final List<Path> result = new ArrayList<>();
			for (final Path agentresPath : dirStream) {
				result.add(agentresPath);
			}
			return result;
		} catch (IOException e) {
			throw new BootstrappingException(String.format("Error while loading agentres from '%s'", bundleDir.toAbsolutePath()), e);
		}
	}

	@Override
	public FixpackResourceType getResourceType() {
		return FixpackResourceType.AGENTRES;
	}

	/**
	 * Checks if this target exists in the list of targets for this bundle.
	 * 
	 * @param target
	 * @return true if this bundle has this target, false otherwise
	 */
	@Override
	public boolean hasTarget(final FixpackBundleTarget target) {
		return defaultTargets.contains(target);
	}

	@Override
	public void addBundleTarget(final FixpackBundleTarget unused) {
		// Targets are fixed to SERVER and COLLECTOR for every agentres bundle.
		throw new UnsupportedOperationException("For the agentres bundle the targets cannot be set");
	}

	@Override
	public Iterable<FixpackBundleTarget> getBundleTargets() {
		return defaultTargets;
	}

	String getVersionedFileName() {
		// For example, version 1.2.3 gives agentres-1.2.3.jar.
		return agentresJarPattern.replace("*", "-" + getVersion());
	}

	@Override
	public String toString() {
		return "AgentResBundle [getVersion()=" + getVersion() + ", getChecksum()=" + getChecksum() + "]";
	}

}
