/*
 * Describes one bundle of an update by symbolic name and version, with an optional file, checksum
 * and set of targets. The factory methods read name and version from a bundle file's manifest or
 * from a BaseBundle and attach the file, which must exist. The checksum is either set explicitly
 * or computed from the file on request. Equality and hashing use the stored checksum together with
 * name and version. A bundle with no targets counts as matching every target.
 */
package com.dynatrace.diagnostics.bootstrap;

import com.dynatrace.diagnostics.bootstrap.hook.BaseBundle;
import com.dynatrace.diagnostics.bootstrap.hook.BundleManifest;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

import org.osgi.framework.Version;

/**
 * A bundle that can be installed as part of an update. It provides a version,
 * a symbolic name and an optional checksum.
 */
public class UpdateBundle {
            
	private static final LogMultiplexer logger = LogMultiplexer.create(UpdateBundle.class.getName());

	public static final String NO_CHECKSUM_SET = "<NO_CHECKSUM>";

	/**
	 * Substring that isHotPluggable searches for in the symbolic name.
	 */
	private static String hotPluggableMarker = ".knowledgesensor.";

    private final String symbolicName;

    private final Version version;

    /**
     * Optional until setFile is called; getFile throws while it is null.
     */
    private File file;

    /**
     * Holds the NO_CHECKSUM_SET sentinel until setChecksum stores a value.
     */
    private String checksum = NO_CHECKSUM_SET;
    
    /**
     * Starts as an empty EnumSet; an empty set means the bundle applies to every target.
     */
    private final Set<FixpackBundleTarget> bundleTargets;
    
    /**
     * A regular file yields a plain UpdateBundle, and any other existing path, such as a
     * directory, yields an UpdateFileBundle. The result is cast unchecked to whatever T the caller
     * expects, so a mismatched T fails at the caller with a ClassCastException.
     */
    @SuppressWarnings("unchecked")
    public static <T extends UpdateBundle> T createFromFile(File file) throws IOException, ParseException {
        if (!file.exists()) {
            throw new IllegalArgumentException(String.format("The bundle file '%s' does not exist",
                    file.getAbsolutePath()));
        }
        
        BundleManifest manifest = BundleManifest.parseManifestForFile(file);
        
        UpdateBundle ub;
        if (file.isFile()) {
        	ub = new UpdateBundle(manifest.getSymbolicName(), manifest.getVersion());
        } else {
        	ub = new UpdateFileBundle(manifest.getSymbolicName(), manifest.getVersion());
        }
        ub.setFile(file);
        
        return (T) ub;
    }

    public static UpdateBundle createFromBaseBundle(BaseBundle bundle) {
        String symbolicName = bundle.getSymbolicName();
        Version version = bundle.getVersion();
        UpdateBundle updateBundle = new UpdateBundle(symbolicName, version);
        updateBundle.setFile(bundle.getBundleFile());

        return updateBundle;
    }

    public UpdateBundle(final String symbolicName, final Version version) {
        this.symbolicName = symbolicName;
        this.version = version;
        this.bundleTargets = EnumSet.noneOf(FixpackBundleTarget.class);
    }

    public String getSymbolicName() {
        return symbolicName;
    }

    public Version getVersion() {
        return version;
    }

    /**
     * Rejects a file that does not exist at the time of the call; the check is not repeated later.
     */
    public void setFile(File file) {
        if (!file.exists()) {
            throw new IllegalArgumentException(String.format("Cannot add bundle file '%s', the file does not exist",
                    file.getAbsolutePath()));
        }

        this.file = file;
    }

    public File getFile() {
        return Objects.requireNonNull(file, "The bunle file must be set before it can be used");
    }

    /**
     * A value stored with setChecksum is returned directly. Otherwise the checksum is computed
     * from the file on each call and not stored, so equals and hashCode keep seeing the sentinel.
     * Without a file, or when computation fails with a logged warning, the sentinel is returned.
     */
    public String getChecksum() {
        if (checksum != NO_CHECKSUM_SET) {
            return checksum;
        }

        if (file == null) {
            return NO_CHECKSUM_SET;
        }

        String result;
        try {
            result = ChecksumProvider.INSTANCE.computeChecksum(new FileMetaInfo(file.toPath()));
        } catch (IOException ioex) {
            logger.logMessageAndException(Level.WARNING,
                    String.format("Could not get checksum for file '%s'", file.getAbsolutePath()), ioex);
            return NO_CHECKSUM_SET;
        } catch (ExecutionException exex) {
            logger.logMessageAndException(Level.WARNING,
                    String.format("Could not get checksum for file '%s'", file.getAbsolutePath()),
                    exex.getCause() != null ? exex.getCause() : exex);
            return NO_CHECKSUM_SET;
        }

        return result;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    /**
     * Uses the stored checksum field, not getChecksum, so changing it with setChecksum changes the
     * hash; avoid doing that while the bundle sits in a hash-based collection.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (checksum == null ? 0 : checksum.hashCode());
        result = prime * result + (symbolicName == null ? 0 : symbolicName.hashCode());
        result = prime * result + (version == null ? 0 : version.hashCode());
        return result;
    }

    /**
     * Compares exact classes, so an UpdateBundle never equals an UpdateFileBundle with the same
     * values; the file is not compared.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        UpdateBundle other = (UpdateBundle) obj;
        if (checksum == null) {
            if (other.checksum != null)
                return false;
        } else if (!checksum.equals(other.checksum))
            return false;
        if (symbolicName == null) {
            if (other.symbolicName != null)
                return false;
        } else if (!symbolicName.equals(other.symbolicName))
            return false;
        if (version == null) {
            if (other.version != null)
                return false;
        } else if (!version.equals(other.version))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "UpdateBundle [symbolicName=" + symbolicName + ", version=" + version + ", checkSum=" + checksum + "]";
    }

    /**
     * Checks if this bundle is a hot-pluggable bundle, identified by a marker in
     * its symbolic name.
     *
     * @return <code>true</code> if the symbolic name contains the hot-pluggable
     *         marker
     */
    public boolean isHotPluggable() {
        return symbolicName.contains(hotPluggableMarker);
    }
    
    /**
     * Always CORE_BUNDLE for this class.
     */
    public FixpackResourceType getResourceType() {
        return FixpackResourceType.CORE_BUNDLE;
    }
    
    public void addBundleTarget(FixpackBundleTarget target) {
    	bundleTargets.add(target);
    }
    
	/**
	 * Read-only view backed by the target set, so later addBundleTarget calls show through.
	 */
	public Iterable<FixpackBundleTarget> getBundleTargets() {
		return Collections.unmodifiableCollection(bundleTargets);
	}
	
	/**
	 * An empty target set matches any target and logs an info message on every such call.
	 */
	public boolean hasTarget(FixpackBundleTarget target) {
		if (bundleTargets.isEmpty()) {
			logger.logInfo(String.format("Bundle '%s' does not contain any targets, it is assumed that it is for all dT components", toString()));
			return true;
		}
		return bundleTargets.contains(target);
	}
}
