package com.dynatrace.diagnostics.bootstrap;

import com.dynatrace.diagnostics.bootstrap.hook.FixpackLocationProvider;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.File;
import java.util.Collection;

/**
 * Central fixpack and update management.
 *
 * This interface provides access to managed update information and the life cycle of the update area.
 */
public interface FixpackCenter extends FixpackLocationProvider {
	/**
	 * Updates the fixpack infos: reads the update folder again and uses the update info plugin to gather fixpack
	 * information.
	 */
	void updateFixpackInfos();

	/**
	 * Returns the update folder, from which all fixpacks are read.
	 *
	 * @return the update folder
	 */
	File getFixpackFolder();

	/**
	 * Returns all fixpacks ({@link LocalFixpackInfo}s) that are managed.
	 *
	 * @return a collection of the fixpacks that are currently managed
	 */
	Collection<LocalFixpackInfo> getFixpacks();

	/**
	 * Returns true if and only if the bundle with the given name and version belongs to a fixpack and is therefore an
	 * update bundle.
	 *
	 * @param bundleName
	 *            The name of the bundle.
	 * @param bundleVersion
	 *            The version of the bundle.
	 * @return Returns <code>true</code> if and only if the bundle with the given name and version belongs to a fixpack.
	 */
	boolean isFixpackBundle(String bundleName, String bundleVersion);

	/**
	 * Returns the version of the software that was originally installed. It may differ from the version of the
	 * currently loaded bundles when a fixpack is installed.
	 *
	 * @return the original version
	 */
	Version getOriginalVersion();

	/**
	 * Returns the fixpack that is currently used. May be {@code null} if no fixpack is used.
	 *
	 * @return returns the currently used fixpack or {@code null} if no fixpack is used
	 */
	LocalFixpackInfo getActiveUsedFixpack();

	/**
	 * Return the fixpack (if any) with the given ID.
	 *
	 * @param fixpackId
	 *            the ID of the fixpack to look for
	 * @return the found fixpack or {@code null} if none was found
	 */
	LocalFixpackInfo getFixpackById(String fixpackId);

	/**
	 * @return the path to the update logs directory
	 */
	File getLogDir();

	/**
	 * Adds a {@link FixpackChangeStateListener} to the {@link FixpackCenter}. The listeners will be called upon every
	 * status change of any fixpack.
	 *
	 * @param listener
	 *            the listener that should be added.
	 */
	void addFixpackChangeStateListener(FixpackChangeStateListener listener);

	/**
	 * Removes a {@link FixpackChangeStateListener} from the {@link FixpackCenter}. The listener will no longer be called
	 * upon fixpack status changes.
	 *
	 * @param listener
	 *            the listener that should be removed.
	 */
	void removeFixpackChangeStateListener(FixpackChangeStateListener listener);

	/**
	 * Changes the state of the fixpack denoted by the given fixpack ID.
	 *
	 * @param fixpackId
	 *            the ID of the fixpack to change the state
	 * @param establishingUseIfPossible
	 *            whether to start using this FixPack. This is possible if and only if there is no FixPack used
	 * @param fixReason
	 *            the reason you want to change the state of the fixpack, must not be {@code null} when
	 *            {@code establishingUseIfPossible} is set to {@code true}
	 * @return {@code true} iff anything was changed
	 */
	boolean changeFixpackState(String fixpackId, boolean establishingUseIfPossible, String fixReason);

	/**
	 * @param bundleVersion
	 *            the {@link org.osgi.framework.Version} of the fixpack to search for
	 * @return the {@link FixpackInfo} matching the given version or {@code null} if no locally installed
	 *         fixpack has this version
	 */
	FixpackInfo getFixpackByVersion(org.osgi.framework.Version bundleVersion);

	/**
	 * Returns the folder for the fixpack with the given id, or null if the fixpackId is not found. Shorter fixpack IDs
	 * are allowed as long as they are unambiguous (like 'something/babe' would be for
	 * 'something/babecafe/00010101-000001-0001/srv'). It is possible that this method returns {@code null} even though
	 * a fixpack with the given ID has been installed. This might happen if the fixpack was extracted manually.
	 *
	 * @param fixpackId
	 *            the id of the fixpack to return the folder for
	 * @return the fixpack folder, or null if not found
	 */
	File getFolderForFixpack(String fixpackId);

	/**
	 * @return {@code true} iff a fixpack is currently used
	 */
	boolean isFixpackInUse();

	/**
	 * @return {@code true} if a restart of the dashboard is required to use the new state of the {@link FixpackCenter}
	 */
	boolean isRestartRequired();

	/**
	 * Returns the folder below the current install directory where updates are stored. For updates of type {@link UpdateType#BUG_FIX} the namePattern needs to
	 * match the bug fixe date in yyyyyMMdd-HHmm format. If this folder does not exist, {@code null} is returned.
	 */
	File getUpdateFolder(UpdateType type, String namePattern);

	/**
	 * Returns the {@link BundleService} used by the center.
	 *
	 * @return an instance of {@link BundleService} used by the {@link FixpackCenter}
	 */
	BundleService getBundleService();

	/**
	 * Returns the currently used update or <code>null</code> if no update is installed.
	 *
	 * @return The currently used update
	 */
	UpdateInfo getUsedUpgrade();

	/**
	 * Returns the newest <code>Upgrade</code> (informational, non functional updates). The newest upgrade could possibly
	 * not be the use one, as there could be a newer update installed as well. In this case the newer FixPack is optimal.
	 *
	 * @return The newest installed non-functional upgrade. <code>null</code> if no upgrades are installed.
	 */
	LocalUpdateInfo getNewestUpgrade();

	/**
	 * {@code true} iff this is a dummy instance.
	 *
	 * @return dummy status of the {@link FixpackCenter}
	 */
	boolean isDummy();

	/**
	 * Returns the {@link LocalUpdateInfo} for the update with the given version. If version is {@code null} the latest
	 * update is returned.
	 *
	 * @param version
	 *            the version of the update to return
	 * @return the update matching the version or {@code null}
	 */
	LocalUpdateInfo getUpdate(UpdateType type, org.osgi.framework.Version version);

	/**
	 * Returns the {@link UpdateInfo} having the given version. If version is {@code null} the latest update is match.
	 * The search is limited to upgrades.
	 *
	 * @param version
	 *            which update version is searched for
	 * @return the {@link LocalUpdateInfo} having the update Version or {@code null}
	 */
	LocalUpdateInfo getUpgradeByVersion(org.osgi.framework.Version version);

	/**
	 * Returns update having the given version. If the update is not exists, the updateFolder will be inspected and the
	 * update will be created. If that fails as well, <code>null</code> will be return. After that, an upgrade must
	 * be explicitly installed on node in order to change the system's version.
	 *
	 * @param version
	 *            The update version
	 * @return {@link LocalUpdateInfo} having the given version or <code>null</code>
	 */
	LocalUpdateInfo getOrCreateUpdate(final UpdateType type, final org.osgi.framework.Version version);
	
	/**
	 * The name the fixpack commands use for {@link #getOrCreateUpdate(UpdateType, org.osgi.framework.Version)}.
	 */
	default LocalUpdateInfo getAndCreateUpdate(final UpdateType type, final org.osgi.framework.Version version) {
		return getOrCreateUpdate(type, version);
	}

	/**
	 * Updates the listeners about the change of the state for the fixpacksto be changed. This method will execute the
	 * listeners one by one, depending if the method is anchored in the calling thread or if the single listeners will
	 * be called in their own Thread.
	 *
	 * @param synchronous
	 *            Used to determine, if the listeners should be executed one by one or in separate threads.
	 * @return A collection with all results of the axecuted listeners.
	 */
	Iterable<UpdateResult> notifyFixpackChangeListeners(boolean synchronous);

	/**
	 * @return the active fixpack or {@code null}
	 */
	FixpackInfo getActiveFixpack();

	/**
	 * Updates the listeners about the change of the state for the fixpacksto be changed. This method will execute the
	 * listeners one by one, depending if the method is anchored in the calling thread or if the single listeners will
	 * be called in their own Thread.
	 *
	 * @param synchronous
	 *            used to determine, if the listeners should be executed one by one or in separate threads.
	 * @param progressInfo
	 *            the progress info for the whole operation, not thread safe
	 * @return A collection with all results of the axecuted listeners.
	 */
	Iterable<UpdateResult> notifyFixpackChangeListeners(boolean synchronous, Collection<Integer> listenerTimeouts,
			FixpackChangeStateListenerNotifier.FixpackSyncToOneListenerCompletedCallback callback, ProgressInfoInterface progressInfo);

	/**
	 * @return the {@link RolloutManager} for this {@link FixpackCenter}
	 *
	 */
	RolloutManager getRolloutManager();

	/**
	 * Sets the {@link RolloutManager} for this {@link FixpackCenter}.
	 *
	 * @param rolloutManager
	 *            the {@link RolloutManager} that the {@link FixpackCenter} should use
	 */
	void setRolloutManager(RolloutManager rolloutManager);

	/**
	 * This interface declares no matching getter. The provider is only handed in here, like the
	 * rollout manager.
	 */
	void setAgentRolloutCfgProvider(AgentRolloutCfgProvider agentRolloutCfgProvider);
}
