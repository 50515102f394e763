package com.dynatrace.diagnostics.bootstrap;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.SortedSet;
import java.util.TreeSet;

import org.osgi.framework.Version;

/**
 * Keeps information about an entire update.
 */
public abstract class AbstractFixpackInfo extends AbstractUpdate implements FixpackInfo {

	private static final LogMultiplexer log = LogMultiplexer.create(AbstractFixpackInfo.class.getName());
	
	/**
	 * The minimum bootstrap {@link Version} an agent needs while a rollout is not complete.
	 */
	private static final Version rolloutMinVersion = new Version("6.0.0.0");
	
	/**
	 * TreeSet keeps fixes in their natural order and drops any that compare equal to one already
	 * present.
	 */
	private final SortedSet<FixDescription> fixes = new TreeSet<>();
	/**
	 * Null until setAgentRolloutCfg succeeds; the rollout queries below dereference it.
	 */
	private AgentRolloutCfg rolloutCfg;
	
	AbstractFixpackInfo(final Version version, final boolean updateInUse) {
		super(version, updateInUse);
	}

	@Override
	public boolean isFixpackInUse() {
		return isUsed();
	}

	@Override
	public int compareTo(final FixpackInfo other) {
		// Ordering uses the version alone, so two fixpacks with equal versions compare as 0.
		return this.getVersion().compareTo(other.getVersion());
	}

	@Override
	public Collection<FixDescription> getFixes() {
		// Read-only view backed by the live set, so later addAllFixes calls show through it.
		return Collections.unmodifiableCollection(this.fixes);
	}

	@Override
	public boolean addAllFixes(final Collection<FixDescription> fixBundle) {
		if (fixBundle == null || fixBundle.isEmpty()) {
			return false;
		}
		// True if at least one fix was new; duplicates alone leave the set unchanged and give
		// false.
		return this.fixes.addAll(fixBundle);
	}
	
	/**
	 * Builds the update folder name.
	 *
	 * @param installRoot
	 *            the install root directory
	 * @param fixpackVersion
	 *            a {@link String} that represents a fixpack version.
	 * @return a {@link java.io.File} that represents the update folder.
	 */
	public static File getFixpackFolder(final File installRoot, final String fixpackVersion) {
		// For root /opt and version "6.5" this yields /opt/update_6.5.
		return new File(installRoot, "update_" + fixpackVersion);
	}

	@Override
	public String getFolderName() {
		return "update_" + this.getId();
	}

	@Override
	public boolean isBundleTargetAffected(final FixpackBundleTarget target) {
		if (target == null) {
			return false;
		}
		for (UpdateBundle bundle : this.getUpdates()) {
			if (bundle == null) {
				continue;
			}
			final Iterable<FixpackBundleTarget> targets = bundle.getBundleTargets();
			if (targets == null) {
				continue;
			}
			for (FixpackBundleTarget possibleTarget : targets) {
				// Reference comparison: only the exact target instance counts, not an equal one.
				if (possibleTarget == target) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public String toString() {
		return "AbstractFixpackInfo [fixpackInUse=" + isUsed() + ", fixpackVersion=" + this.getVersion() + ", fixes=" + this.fixes + ", updateBundles=" + this.getUpdates() + ", agentResources="
				+ getAgentResources() + "]";
	}

	@Override
	public UpdateType getUpdateType() {
		return UpdateType.FIXPACK;
	}

	@Override
	public boolean hasBundle(final String symbolicName, final Version version) {
		for (final UpdateBundle updateBundle : this.getUpdates()) {
			if (symbolicName.equals(updateBundle.getSymbolicName())//
					&& version.equals(updateBundle.getVersion())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public AgentRolloutCfg getAgentRolloutCfg() {
		return this.rolloutCfg;
	}

	@Override
	public boolean setAgentRolloutCfg(AgentRolloutCfg rolloutCfg) {
		if (rolloutCfg == null) {
			return false;
		} else if (!rolloutCfg.isRolloutComplete() && isUsed() && BootstrapConstants.debugFixpackInstallation.getValue()) {
			log.logInfo(String.format("FixPack '%s' uses a controlled FixPack rollout", getId()));
		}
		
		this.rolloutCfg = rolloutCfg;
		return true;
	}

	@Override
	public boolean isRolloutComplete() {
		// Requires a prior setAgentRolloutCfg; otherwise rolloutCfg is null and this dereference
		// throws.
		return this.rolloutCfg.isRolloutComplete();
	}
	
	@Override
	public final boolean isAgentSupported(final ExtendedAgentMatchDesc desc) {
		// Fails fast with a readable message instead of a bare NullPointerException from
		// isRolloutComplete.
		Objects.requireNonNull(this.rolloutCfg, "No agent rollout configuration has been set - cannot determine whether agent is supported or not");
		// A complete rollout skips the bootstrap floor and leaves the decision to the config's
		// matcher.
		if (!isRolloutComplete() && isBootstrapBelowRolloutMinimum(desc)) {
			// while the rollout is incomplete, agents with a bootstrap older than 6.0.0.0 are not supported
			return false;
		}
		return getAgentRolloutCfg().isMatchingAgent(desc);
	}
	
	private boolean isBootstrapBelowRolloutMinimum(final ExtendedAgentMatchDesc desc) {
		return rolloutMinVersion.compareTo(desc.getBootstrapVersion()) > 0;
	}
	
}
