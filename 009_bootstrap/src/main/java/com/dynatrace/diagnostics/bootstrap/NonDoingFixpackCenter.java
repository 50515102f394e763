/*
 * Stands in for the fixpack center where fixpacks cannot be handled. Every query reports that
 * there is nothing: it returns null, false, an empty collection or an empty iterable. Every change
 * request is refused or ignored. The only state it keeps is the rollout manager, which is stored
 * and handed back as given. isDummy returns true so that callers can tell this center apart from a
 * working one.
 */
package com.dynatrace.diagnostics.bootstrap;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.File;
import java.util.Collection;
import java.util.Collections;

/**
 * The fixpack center used where fixpacks cannot be handled (no bootstrap service, or its start
 * failed): it knows no fixpacks and changes nothing.
 */
class NonDoingFixpackCenter implements FixpackCenter {

	/**
	 * The field is volatile, so a manager set on one thread is visible to getRolloutManager on
	 * another.
	 */
	private volatile RolloutManager rolloutManager;

	@Override
	public void updateFixpackInfos() {
		// nothing to update
	}

	@Override
	public File getFixpackFolder() {
		return null;
	}

	@Override
	public Collection<LocalFixpackInfo> getFixpacks() {
		return Collections.emptyList();
	}

	@Override
	public boolean isFixpackBundle(String bundleName, String bundleVersion) {
		return false;
	}

	@Override
	public Version getOriginalVersion() {
		// With no fixpack applied, the running version counts as the original one.
		return Version.current;
	}

	@Override
	public LocalFixpackInfo getActiveUsedFixpack() {
		// Null here means no fixpack is active, so callers must handle null.
		return null;
	}

	@Override
	public LocalFixpackInfo getFixpackById(String fixpackId) {
		return null;
	}

	@Override
	public File getLogDir() {
		return null;
	}

	@Override
	public void addFixpackChangeStateListener(FixpackChangeStateListener listener) {
		// no changes to tell
	}

	@Override
	public void removeFixpackChangeStateListener(FixpackChangeStateListener listener) {
		// no changes to tell
	}

	@Override
	public boolean changeFixpackState(String fixpackId, boolean establishingUseIfPossible, String fixReason) {
		// It always returns false, which tells the caller the state change did not happen.
		return false;
	}

	@Override
	public FixpackInfo getFixpackByVersion(org.osgi.framework.Version bundleVersion) {
		return null;
	}

	@Override
	public File getFolderForFixpack(String fixpackId) {
		return null;
	}

	@Override
	public boolean isFixpackInUse() {
		return false;
	}

	@Override
	public boolean isRestartRequired() {
		return false;
	}

	@Override
	public File getUpdateFolder(UpdateType type, String namePattern) {
		return null;
	}

	@Override
	public BundleService getBundleService() {
		return null;
	}

	@Override
	public UpdateInfo getUsedUpgrade() {
		return null;
	}

	@Override
	public LocalUpdateInfo getNewestUpgrade() {
		return null;
	}

	@Override
	public boolean isDummy() {
		// It returns true so that callers can skip fixpack work when they receive this center.
		return true;
	}

	@Override
	public LocalUpdateInfo getUpdate(UpdateType type, org.osgi.framework.Version version) {
		return null;
	}

	@Override
	public LocalUpdateInfo getUpgradeByVersion(org.osgi.framework.Version version) {
		return null;
	}

	@Override
	public LocalUpdateInfo getOrCreateUpdate(UpdateType type, org.osgi.framework.Version version) {
		// Even this "create" call returns null, because there is no update folder to create in.
		return null;
	}

	@Override
	public Iterable<UpdateResult> notifyFixpackChangeListeners(boolean synchronous) {
		// The iterable is empty, so callers that loop over the listener results do nothing.
		return Collections.emptyList();
	}

	@Override
	public FixpackInfo getActiveFixpack() {
		return null;
	}

	@Override
	public Iterable<UpdateResult> notifyFixpackChangeListeners(boolean synchronous, Collection<Integer> listenerTimeouts,
			FixpackChangeStateListenerNotifier.FixpackSyncToOneListenerCompletedCallback callback, ProgressInfoInterface progressInfo) {
		return Collections.emptyList();
	}

	@Override
	public RolloutManager getRolloutManager() {
		return rolloutManager;
	}

	@Override
	public void setRolloutManager(RolloutManager rolloutManager) {
		this.rolloutManager = rolloutManager;
	}

	/**
	 * The provider is dropped, so this center never reads or stores a rollout configuration.
	 */
	@Override
	public void setAgentRolloutCfgProvider(AgentRolloutCfgProvider agentRolloutCfgProvider) {
		// no rollout without fixpacks
	}
}
