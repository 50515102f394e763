package com.dynatrace.diagnostics.bootstrap;

import com.dynatrace.diagnostics.bootstrap.hook.FixpackLocationProvider;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.File;
import java.util.Collection;

public interface FixpackCenter extends FixpackLocationProvider {
	void updateFixpackInfos();

	File getFixpackFolder();

	Collection<LocalFixpackInfo> getFixpacks();

	/**
	 * The version is passed as a string and parsed as an OSGi bundle version.
	 */
	boolean isFixpackBundle(String bundleSymbolicName, String bundleVersion);

	Version getOriginalVersion();

	LocalFixpackInfo getActiveUsedFixpack();

	LocalFixpackInfo getFixpackById(String id);

	File getLogDir();

	void addFixpackChangeStateListener(FixpackChangeStateListener listener);

	void removeFixpackChangeStateListener(FixpackChangeStateListener listener);

	boolean changeFixpackState(String fixpackId, boolean newState, String reason);

	FixpackInfo getFixpackByVersion(org.osgi.framework.Version version);

	@Override
	File getFolderForFixpack(String fixpackVersion);

	boolean isFixpackInUse();

	boolean isRestartRequired();

	File getUpdateFolder(UpdateType type, String updateVersion);

	BundleService getBundleService();

	UpdateInfo getUsedUpgrade();

	LocalUpdateInfo getNewestUpgrade();

	boolean isDummy();

	LocalUpdateInfo getUpdate(UpdateType type, org.osgi.framework.Version version);

	LocalUpdateInfo getUpgradeByVersion(org.osgi.framework.Version version);

	/**
	 * Like getUpdate, but creates the update folder and a fresh info object when the version is
	 * unknown.
	 */
	LocalUpdateInfo getAndCreateUpdate(UpdateType type, org.osgi.framework.Version version);

	Iterable<UpdateResult> notifyFixpackChangeListeners(boolean activate);

	boolean isAgentSuitedForAgentResourcesOfFixpack(AgentMatchDesc agentMatchDesc, LocalFixpackInfo fixpackInfo);

	void setAgentRolloutMatcher(AgentRolloutMatcher matcher);

	FixpackInfo getActiveFixpack();

	RolloutManager getRolloutManager();

	void setRolloutManager(RolloutManager rolloutManager);

	/**
	 * The ids, callback and progress object let callers limit which listeners are notified and
	 * track completion per listener.
	 */
	Iterable<UpdateResult> notifyFixpackChangeListeners(boolean activate, Collection<Integer> fixpackListenerIds, FixpackChangeStateListenerNotifier.FixpackSyncToOneListenerCompletedCallback callback, ProgressInfoInterface progress);
}
