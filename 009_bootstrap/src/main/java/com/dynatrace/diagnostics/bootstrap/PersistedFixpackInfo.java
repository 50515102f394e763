/*
 * Wraps a persisted BasicFixpackInfo as a local fixpack, delegating status queries and state
 * changes to it. The constructor copies version and in-use flag into the superclass, turns each
 * stored BaseBundle into an UpdateBundle and adds the fix descriptions parsed from fixpackinfo.xml
 * in the fixpack directory. Activation and deactivation go to the wrapped info first, and only a
 * successful change is reported to the LocalUpdateInfoChangeListener. Rollout configuration is
 * stored and read through the AgentRolloutCfgProvider, keyed by the version parsed from getId().
 */
package com.dynatrace.diagnostics.bootstrap;

import com.dynatrace.diagnostics.bootstrap.hook.BaseBundle;
import com.dynatrace.diagnostics.bootstrap.hook.BasicFixpackInfo;
import com.dynatrace.diagnostics.bootstrap.hook.ErrorFileAccess;
import com.google.common.base.Optional;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;

import org.osgi.framework.Version;

/**
 * Implementations for known updates.
 */
class PersistedFixpackInfo extends AbstractFixpackInfo implements LocalFixpackInfo {

	private static final LogMultiplexer logger = LogMultiplexer.create(PersistedFixpackInfo.class.getName());

	private final BasicFixpackInfo fixpackInfo;
	private final LocalUpdateInfoChangeListener updateInfoChangeListener;
	private final AgentRolloutCfgProvider rolloutCfgProvider;


	/**
	 * Creates a Fixpack to control an active/inactive state
	 * @param fixpackInfo - the status information
	 * @param updateInfoChangeListener informs when the information is changed
	 * @param rolloutCfgProvider provides the agent rollout configuration
	 */
	PersistedFixpackInfo(final BasicFixpackInfo fixpackInfo, final LocalUpdateInfoChangeListener updateInfoChangeListener,
			final AgentRolloutCfgProvider rolloutCfgProvider) {
		// The superclass gets its version and in-use state once, here, while getVersion() below
		// always reads the wrapped info.
		super(fixpackInfo.getVersion(), fixpackInfo.isInUse());

		this.fixpackInfo = Objects.requireNonNull(fixpackInfo);
		this.updateInfoChangeListener = Objects.requireNonNull(updateInfoChangeListener);
		this.rolloutCfgProvider = Objects.requireNonNull(rolloutCfgProvider);

		for (final BaseBundle updateBundle : fixpackInfo.getUpdateBundles()) {
			addUpdateBundle(UpdateBundle.createFromBaseBundle(updateBundle));
		}
		// The fix descriptions come from the fixpackinfo.xml file directly inside the directory
		// reported by the wrapped info.
		addAllFixes(FixpackMetaInfoParser.parseFixDescFromFixPackInfoFile(new File(fixpackInfo.getDirectory(), "fixpackinfo.xml")));
	}


	@Override
	public void setInitializationFailed(final Throwable throwable) {
		this.fixpackInfo.setInstallationFailed(throwable);
	}

	@Override
	public Version getVersion() {
		return fixpackInfo.getVersion();
	}

	@Override
	public String getId() {
		return getVersion().toString();
	}

	@Override
	public boolean hasInstallationFailed() {
		return fixpackInfo.hasInstallationFailed();
	}

	@Override
	public File getDirectory() {
		return fixpackInfo.getDirectory();
	}

	@Override
	public Date getActivationDate() {
		return fixpackInfo.getActivationDate();
	}

	@Override
	public boolean activate(final long time, final String username) {
		// The listener is told only when the wrapped info reports that activation succeeded; on
		// false nothing is notified.
		if (this.fixpackInfo.activate(time, username)) {
			updateInfoChangeListener.notifyUpdateEnabled(getVersion());
			return true;
		}
		return false;
	}

	@Override
	public boolean deactive() {
		return deactive(true);
	}

	@Override
	public boolean deactive(final boolean deactivateUpdate) {
		// If the wrapped info refuses to deactivate, the method returns false before any
		// notification.
		if (fixpackInfo.deactivate() == false) {
			return false;
		}

		// Passing false changes the persisted state without telling the listener; the no-argument
		// deactive() always notifies.
		if (deactivateUpdate) {
			updateInfoChangeListener.notifyUpdateDisabled(getVersion());
		}
		return true;
	}

	@Override
	public boolean isActive() {
		return fixpackInfo.isActive();
	}

	Version getFallbackVersion() {
		return this.fixpackInfo.getFallbackVersion();
	}

	@Override
	public Date getCreationDate() {
		return readCreationDate(getDirectory());
	}

	/**
	 * Returns null when the directory is missing, when no attribute view yields attributes, or
	 * when reading fails with an IOException (logged as a warning).
	 */
	private Date readCreationDate(final File directory) {
		if (!directory.exists()) {
			return null;
		}

		final Path path = directory.toPath();

		try {
			final BasicFileAttributes attr = Files.getFileAttributeView(path, BasicFileAttributeView.class).readAttributes();

			if (attr == null) {
				return null;
			}

			// If the file system keeps no creation time, the JDK returns an
			// implementation-specific value such as the last-modified time or the epoch.
			final FileTime ft = attr.creationTime();

			return new Date(ft.toMillis());
		} catch (IOException | InvalidPathException e) {
			logger.logWithCause(Level.WARNING, "Could not determine creation date for " + path.toAbsolutePath(), e);
		}

		return null;
	}

	@Override
	public boolean isFixpackIgnored() {
		// A fixpack counts as ignored exactly when it is not active.
		return !this.isActive();
	}

	@Override
	public boolean delete() {
		return this.fixpackInfo.setToBeDeleted();
	}

	@Override
	public boolean shouldBeDeleted() {
		return this.fixpackInfo.shouldBeDeleted();
	}

	@Override
	public Collection<UpdateBundle> getUpdateBundlesForTarget(FixpackBundleTarget bundleTarget) {
		// A bundle with no targets passes hasTarget for every target, so such bundles appear in
		// every result.
		List<UpdateBundle> updateBundles = new ArrayList<>();
		for (UpdateBundle bundle : getAllUpdateResources()) {
			if (bundle.hasTarget(bundleTarget)) {
				updateBundles.add(bundle);
			}
		}
		return updateBundles;
	}

	@Override
	public ErrorFileAccess.InitializationFailure getInitializationFailure() {
		return this.fixpackInfo.getInitializationFailure();
	}

	@Override
	public boolean setAgentRolloutCfg(final AgentRolloutCfg cfg) {
		// The OSGi version string from getId() is reparsed into the util.modern Version the
		// provider uses as its key, e.g. "7.2.0" parses back to the same numbers.
		return this.rolloutCfgProvider.setAgentRolloutCfg(com.dynatrace.diagnostics.util.modern.Version.parseVersion(getId()), cfg, getDirectory());
	}

	@Override
	public AgentRolloutCfg getAgentRolloutCfg() {
		final Optional<AgentRolloutCfg> rolloutCfg = this.rolloutCfgProvider.getRolloutCfg(com.dynatrace.diagnostics.util.modern.Version.parseVersion(getId()));
		if (rolloutCfg.isPresent()) {
			return rolloutCfg.get();
		}

		// Outside the client product, a missing configuration trips an AssertionError when
		// assertions are enabled; otherwise null is returned.
		if (!BaseFixpackCenter.isClientProduct()) {
			assert false : String.format("The update '%s' does not contain a agent rollout configuration", getId()); //$NON-NLS-1$
		}

		return null;
	}
}
