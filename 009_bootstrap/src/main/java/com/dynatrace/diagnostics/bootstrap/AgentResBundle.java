/*
 * Represents an agentres JAR as an update bundle whose symbolic name is always "agentres". The
 * version comes from the JAR manifest. The bundle is marked minified when the JAR has no "native/"
 * entry. getAgentResesFromPath lists files in a folder that match agentres*.jar and builds a
 * bundle for each, skipping the ones createFromAgentresPath rejects. The targets are fixed to
 * SERVER and COLLECTOR for all instances and cannot be changed.
 */
package com.dynatrace.diagnostics.bootstrap;

import com.dynatrace.diagnostics.bootstrap.hook.BundleManifest;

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
import java.util.jar.JarFile;
import java.util.logging.Level;

import javax.annotation.Nullable;

import org.osgi.framework.Version;

public class AgentResBundle extends UpdateBundle {

    /**
     * Entry name looked up in the JAR; hasNoNativeFolder appends '/' because JAR directory entries
     * end with a slash.
     */
    private static final String nativeFolder = "native";

    private static final LogMultiplexer logger2 = LogMultiplexer.create(AgentResBundle.class.getName());

    /**
     * The same glob filters the directory listing and, with '*' replaced, builds file names in
     * buildFileName.
     */
    private static final String agentresFilePattern = "agentres*.jar";

    /**
     * Static and shared by every instance; addBundleTarget refuses changes, so hasTarget and
     * getBundleTargets always report these two.
     */
    private static Collection<FixpackBundleTarget> bundleTargets = Arrays.asList(FixpackBundleTarget.SERVER,
            FixpackBundleTarget.COLLECTOR);

    /**
     * True when the JAR has no "native/" entry, as decided in isFileMinified.
     */
    private final boolean minified;

    /**
     * Creates the bundle and sets the given JAR file.
     *
     * @param version
     *            the agentres version
     */
    private AgentResBundle(final Version version, final File jarbundle,
                           final boolean minfied) {
        this(version, minfied);
        // The file is set only after the delegated constructor has set the name and version.
        setFile(jarbundle);
    }

    /**
     * Use this constructor only if you want to set the file afterwards.
     *
     * @param version
     *            the agentres version
     */
    public AgentResBundle(final Version version, final boolean minified) {
        // Every instance has the same symbolic name, so lookups by name cannot tell agentres
        // versions apart; lookups by name and version can.
        super("agentres", version);
        this.minified = minified;
    }

    /**
     * Asserts if the {@link Path} is a Path to an AgentRes bundle and creates a {@link BundleManifest}
     * of the jar if so.
     *
     * @param agentresBundlePath
     *            path to the agentres JAR
     * @return the bundle or {@code null} if the path is no readable agentres JAR
     * @see BundleManifest#parseManifestForFile(File)
     */
    @Nullable
    public static AgentResBundle createFromAgentresPath(final Path agentresBundlePath) {
        // With the flag false, the path must also end with ".jar".
        return createFromAgentresPath(agentresBundlePath, false);
    }

    @Nullable
    public static AgentResBundle createFromAgentresPath(final Path agentresBundlePath,
                                                        final boolean hasDownloadedAgent51) {
        // Reads as !exists || (!flag && !endsWith(".jar")): the file must always exist, but
        // hasDownloadedAgent51 waives the suffix check.
        if (!Files.exists(agentresBundlePath) || !hasDownloadedAgent51 && !agentresBundlePath.toString().endsWith(".jar")) {
            logger2.warn(String.format("The given Agentres lib file '%s' does not exist or is not a JAR bundle",
                    agentresBundlePath.toAbsolutePath()));
            return null;
        }
        final BundleManifest manifest = BundleManifest.parseManifestForFile(agentresBundlePath.toFile());
        // A manifest without a known implementation version yields null rather than a bundle with
        // an unknown version.
        if (manifest.isImplementationVersionUnknown()) {
            logger2.warn(String.format("Failed to read the MANIFEST.MF file of the agentres '%s'",
                    agentresBundlePath.toAbsolutePath()));
            return null;
        }
        // Opens the JAR a second time, after the manifest read, to look for the native folder.
        final boolean minified2 = isFileMinified(agentresBundlePath);

        return new AgentResBundle(manifest.getImplementationVersion(), agentresBundlePath.toFile(), minified2);
    }

    /**
     * On an I/O error it logs and returns false (not minified), unless assertions are enabled for
     * this class; in that case it throws AssertionError.
     */
    private static boolean isFileMinified(final Path agentresBundlePath) throws AssertionError {
        boolean minified = false;

        try {
            minified = hasNoNativeFolder(agentresBundlePath);
        } catch (final IOException ioe) {
            final String msg = "Failed to determine whether agentres '" + agentresBundlePath.toAbsolutePath()
                    + "' is minified";
            logger2.logWithCause(Level.WARNING, msg, ioe);
            if (AgentResBundle.class.desiredAssertionStatus()) {
                throw new AssertionError(msg, ioe);
            }
        }

        return minified;
    }

    private static boolean hasNoNativeFolder(final Path agentresBundlePath) throws IOException {
        try (JarFile agentresJar = new JarFile(agentresBundlePath.toFile())) {
            // getEntry returns null when the entry is absent, so true means minified.
            return agentresJar.getEntry(nativeFolder + '/') == null;
        }
    }

    /**
     * Returns an empty set when the folder is missing; files that createFromAgentresPath rejects
     * are logged there and left out, and listing errors surface as BootstrappingException.
     */
    public static Collection<AgentResBundle> getAgentResesFromPath(final Path fixpackTempDir)
            throws IOException, ParseException, BootstrappingException {
        final Collection<Path> agentresJars = listAgentresJars(fixpackTempDir);
        final Set<AgentResBundle> ret = new HashSet<>();
        for (final Path agentresJar : agentresJars) {
            final AgentResBundle agentresBundle = AgentResBundle.createFromAgentresPath(agentresJar);
            if (agentresBundle != null) {
                ret.add(agentresBundle);
            }
        }
        return ret;
    }

    /**
     *
     * @param dir
     *            the folder to search in
     * @return a (possibly shared) collection containing {@link Path} objects to <b>all</b> files matching the
     *         <i>agentres*</i> pattern within the folder {@code dir}.
     * @throws BootstrappingException
     */
    static Collection<Path> listAgentresJars(final Path dir) throws BootstrappingException {
        // A missing folder is treated as holding no agentres files rather than as an error.
        if (!Files.exists(dir)) {
            return Collections.emptyList();
        }
        // The glob is matched against names directly in this folder only; subfolders are not
        // searched.
        try (DirectoryStream<Path> directoryStream = Files.newDirectoryStream(dir, agentresFilePattern)) {
            final List<Path> ret = new ArrayList<>();
            for (final Path path : directoryStream) {
                ret.add(path);
            }
            return ret;
        } catch (final IOException ioe) {
            // Any I/O error while listing is wrapped together with the folder path.
            throw new BootstrappingException(
                    String.format("Error while loading agentres from '%s'", dir.toAbsolutePath()), ioe);
        }
    }

    @Override
    public FixpackResourceType getResourceType() {
        return FixpackResourceType.AGENTRES;
    }

    @Override
    public boolean hasTarget(final FixpackBundleTarget target) {
        return bundleTargets.contains(target);
    }

    @Override
    public void addBundleTarget(final FixpackBundleTarget target) {
        throw new UnsupportedOperationException("For the agentres bundle the targets cannot be set");
    }

    @Override
    public Iterable<FixpackBundleTarget> getBundleTargets() {
        return bundleTargets;
    }

    /**
     * @return {@code true} if the agentres is minified, {@code false} otherwise
     */
    public boolean isMinified() {
        return minified;
    }

    String buildFileName() {
        // Example: version 1.2.3 turns "agentres*.jar" into "agentres-1.2.3.jar".
        return agentresFilePattern.replace("*", "-" + getVersion());
    }

    @Override
    public String toString() {
        // Leaves out the file and the minified flag.
        return "AgentResBundle [getVersion()=" + getVersion() + ", getChecksum()=" + getChecksum() + "]";
    }

}
