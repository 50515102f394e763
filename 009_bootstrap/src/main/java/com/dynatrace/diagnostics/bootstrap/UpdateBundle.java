/*
 * Describes one bundle of an update by symbolic name and version, plus its file, checksum and set
 * of targets. Instances come from a file on disk, where a directory yields an UpdateFileBundle, or
 * from a BaseBundle. The checksum is either set explicitly or computed as MD5 of the file when
 * asked for. equals and hashCode use the stored checksum field together with name and version.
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
 * Contains information about bundle belonging to a {@link FixpackInfo}.
 */
public class UpdateBundle {

	private static final LogMultiplexer logger = LogMultiplexer.create(UpdateBundle.class.getName());

	public static final String NO_CHECKSUM_SET = "<NO_CHECKSUM>"; // NOSONAR

	/**
	 * isHotPluggable reports true when the symbolic name contains this marker anywhere.
	 */
	private static String hotPluggableMarker = ".knowledgesensor."; // NOSONAR

	private final String symbolicName;
	private final Version version;
	private File file;
	/**
	 * Starts as the NO_CHECKSUM_SET instance itself; getChecksum tests for it by reference.
	 */
	private String checksum = NO_CHECKSUM_SET;
	private final Set<FixpackBundleTarget> bundleTargets;

	/**
	 * A regular file gives a plain UpdateBundle and a directory gives an UpdateFileBundle; the
	 * unchecked cast means asking for the wrong subtype fails with a ClassCastException at the
	 * caller.
	 */
	public static <T extends UpdateBundle> T createFromFile(final File file) throws IOException, ParseException {
		if (!file.exists()) {
			throw new IllegalArgumentException(String.format("The bundle file '%s' does not exist", file.getAbsolutePath()));
		}

		final BundleManifest manifest = BundleManifest.parseManifestForFile(file);

		final UpdateBundle updateBundle;
		if (file.isFile()) {
			updateBundle = new UpdateBundle(manifest.getSymbolicName(), manifest.getVersion());
		} else {
			updateBundle = new UpdateFileBundle(manifest.getSymbolicName(), manifest.getVersion());
		}

		updateBundle.setFile(file);

		@SuppressWarnings("unchecked")
		final T cast = (T) updateBundle;

		return cast;
	}

	/**
	 * Creates a {@code UpdateBundle}
	 *
	 * @param symbolicName  of the bundle
	 * @param version       of the bundle
	 */
	public UpdateBundle(final String symbolicName, final Version version) {
		this.symbolicName = symbolicName;
		this.version = version;
		// An empty target set means the bundle applies to every target, see hasTarget.
		this.bundleTargets = EnumSet.noneOf(FixpackBundleTarget.class);
	}

	/**
	 * Creates an UpdateBundle from a base bundle
	 */
	public static UpdateBundle createFromBaseBundle(final BaseBundle baseBundle) {
		final String symbolicName = baseBundle.getSymbolicName();
		final Version version = baseBundle.getVersion();
		final UpdateBundle updateBundle = new UpdateBundle(symbolicName, version);
		updateBundle.setFile(baseBundle.getBundleFile());
		return updateBundle;
	}

	/**
	 * Getter
	 *
	 * @return name of the bundle
	 */
	public String getSymbolicName() {
		return this.symbolicName;
	}

	/**
	 * Getter
	 *
	 * @return the bundles version
	 */
	public Version getVersion() {
		return this.version;
	}

	public void setFile(File file) {
		// Rejects files that do not exist, so a set file always existed when it was assigned.
		if (!file.exists()) {
			throw new IllegalArgumentException(String.format("Cannot add bundle file '%s', the file does not exist", file.getAbsolutePath()));
		}

		this.file = file;
	}

	public File getFile() {
		// Fails with a NullPointerException carrying this message when no file was set yet.
		return Objects.requireNonNull(this.file, "The bundle file must be set before it can be used");
	}

	/**
	 * Getter
	 *
	 * @return bundles' check sum, {@link #NO_CHECKSUM_SET} if not available
	 */
	public String getChecksum() {
		// Reference comparison: only the original constant instance counts as unset, so an
		// explicitly set checksum is returned as is.
		if (this.checksum != NO_CHECKSUM_SET) { // NOSONAR
			return this.checksum;
		}

		if (this.file == null) {
			return NO_CHECKSUM_SET;
		}

		try {
			// The computed MD5 is not written to the checksum field, so equals and hashCode still
			// see NO_CHECKSUM_SET after this.
			return ChecksumProvider.INSTANCE.getMd5Checksum(new FileMetaInfo(this.file.toPath()));
		} catch (IOException e) {
			logger.logWithCause(Level.WARNING, String.format("Could not get checksum for file '%s'", this.file.getAbsolutePath()), e);
		} catch (ExecutionException e) {
			// The cause is unwrapped from the ExecutionException when present so the log shows the
			// real failure.
			logger.logWithCause(Level.WARNING, String.format("Could not get checksum for file '%s'", this.file.getAbsolutePath()), e.getCause() == null ? e : e.getCause());
		}

		return NO_CHECKSUM_SET;
	}

	public void setChecksum(final String checksum) {
		this.checksum = checksum;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses the field, not getChecksum(), so an unset checksum hashes as the NO_CHECKSUM_SET
		// string.
		result = prime * result + ((this.checksum == null) ? 0 : this.checksum.hashCode());
		result = prime * result + ((this.symbolicName == null) ? 0 : this.symbolicName.hashCode());
		result = prime * result + ((this.version == null) ? 0 : this.version.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Exact class comparison keeps an UpdateBundle from equalling an UpdateFileBundle with the
		// same fields.
		if (getClass() != obj.getClass()) {
			return false;
		}
		final UpdateBundle other = (UpdateBundle) obj;
		if (this.checksum == null) {
			if (other.checksum != null) {
				return false;
			}
		} else if (!this.checksum.equals(other.checksum)) {
			return false;
		}
		if (this.symbolicName == null) {
			if (other.symbolicName != null) {
				return false;
			}
		} else if (!this.symbolicName.equals(other.symbolicName)) {
			return false;
		}
		if (this.version == null) {
			if (other.version != null) {
				return false;
			}
		} else if (!this.version.equals(other.version)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "UpdateBundle [symbolicName=" + this.symbolicName + ", version=" + this.version + ", checkSum=" + this.checksum + "]";
	}

	public boolean isHotPluggable() {
		return symbolicName.contains(hotPluggableMarker);
	}

	public FixpackResourceType getResourceType() {
		return FixpackResourceType.CORE_BUNDLE;
	}

	public void addBundleTarget(final FixpackBundleTarget target) {
		this.bundleTargets.add(target);
	}

	public Iterable<FixpackBundleTarget> getBundleTargets() {
		return Collections.unmodifiableCollection(this.bundleTargets);
	}

	public boolean hasTarget(final FixpackBundleTarget target) {
		// An info message is logged on every call for a bundle without targets, and true is
		// returned for any target.
		if (this.bundleTargets.isEmpty()) {
			logger.info(
					String.format("Bundle '%s' does not contain any targets, it is assumed that it is for all dT components", this.toString()));
			return true;
		}

		return this.bundleTargets.contains(target);
	}
}
