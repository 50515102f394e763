/*
 * Keeps the in-memory list of locally installed fixpacks and answers lookups on it by version, id,
 * bundle or activation state. It also maps update types and versions to folders on disk and
 * decides whether a restart is needed. Disk state comes from the BootstrapService: reloadFixpacks
 * asks it to rescan, maps the result to LocalFixpackInfo objects and swaps the volatile fixpacks
 * reference. Rollout configurations are carried over from the previous objects on each reload. The
 * static instance and listener list let other code reach the current center and be told when it is
 * replaced. State-change listeners are notified through a bounded thread pool.
 */
package com.dynatrace.diagnostics.bootstrap;

import com.dynatrace.diagnostics.bootstrap.hook.BasicFixpackInfo;
import com.dynatrace.diagnostics.bootstrap.hook.BasicUpdateInfo;
import com.dynatrace.diagnostics.bootstrap.hook.BootstrapService;
import com.dynatrace.diagnostics.bootstrap.hook.UpgradeInfo;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoAdapter;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.util.modern.Version;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

public class BaseFixpackCenter implements FixpackCenter, LocalUpdateInfoChangeListener {
	/**
	 * Capacity of the notifier executor's work queue, taken from a system property with a default
	 * of 2000. When the queue is full, ThreadPoolExecutor's default rejection policy throws
	 * RejectedExecutionException.
	 */
	private static final int maxPendingNotifications = Integer.getInteger("com.dynatrace.diagnostics.bootstrap.fixpack.listener.maxPendingNotifications", 2000);
	private static final int threadPoolSize = 3;
	/**
	 * Per-notification timeout handed to the change-state notifier, read from a system property
	 * and interpreted in minutes (default 60).
	 */
	private static final int notifyTimeoutInMin = Integer.getInteger("com.dynatrace.diagnostics.bootstrap.fixpack.listener.timeoutInMin", 60);
	/**
	 * Reverses natural ordering so the greatest element sorts first; getNewestFixpack relies on
	 * this to pick the newest fixpack.
	 */
	private static final Comparator<Object> reverseComparator = Collections.reverseOrder();
	private static final String osgiLogNameFormat = "%s_osgi.log";
	private static final LogMultiplexer logger = LogMultiplexer.create(BaseFixpackCenter.class.getName());
	/**
	 * Shared by every instance because it is static. Copy-on-write lets setInstance iterate it
	 * while other threads add or remove listeners.
	 */
	private static final CopyOnWriteArrayList<FixpackListener> fixpackListeners = new CopyOnWriteArrayList();
	/**
	 * Read and written only inside the static synchronized methods, so the class lock guards it.
	 */
	private static FixpackCenter instance;
	public static final String FIXPACK_ROOT_DIR = "updates";
	/**
	 * Replaced as a whole rather than mutated, so readers iterating it always see one consistent
	 * snapshot.
	 */
	private volatile Collection<LocalFixpackInfo> fixpacks;
	private final BootstrapService bootstrapService;
	private final UpdateToFixpackInfoMapper updateToFixpackInfoMapper;
	private final CopyOnWriteArraySet<FixpackChangeStateListener> changeStateListeners;
	private final BundleService bundleService;
	/**
	 * Captured once at construction; later changes to the bootstrap service's used upgrade are not
	 * reflected here.
	 */
	private final LocalUpdateInfo usedUpgrade;
	/**
	 * Default matcher that accepts every agent for every fixpack, used until
	 * setAgentRolloutMatcher installs another one.
	 */
	private static final AgentRolloutMatcher matchAllRolloutMatcher = new AgentRolloutMatcher() {
		@Override
		public boolean isMatching(LocalFixpackInfo fixpack, AgentMatchDesc desc) {
			return true;
		}
	};
	private AgentRolloutMatcher rolloutMatcher;
	private final FixpackChangeStateListenerNotifier changeStateNotifier;
	private RolloutManager rolloutManager;

	protected BaseFixpackCenter(BootstrapService bootstrapService, UpdateToFixpackInfoMapper updateToFixpackInfoMapper, BundleService bundleService) {
		// Delegates with a notifier pool of three threads that may idle for 60 seconds before
		// exiting.
		this(bootstrapService, updateToFixpackInfoMapper, bundleService, createNotifierExecutor(3, 60L, TimeUnit.SECONDS));
	}

	static ThreadPoolExecutor createNotifierExecutor(int poolSize, long keepAlive, TimeUnit timeUnit) {
		// Threads are daemons, so pending notifications do not keep the JVM alive. The queue is
		// bounded by maxPendingNotifications.
		ThreadPoolExecutor notifierExecutor = new ThreadPoolExecutor(poolSize, poolSize, keepAlive, timeUnit, new LinkedBlockingQueue(maxPendingNotifications), (new ThreadFactoryBuilder()).setDaemon(true).setNameFormat("FixPack-Notifier-Thread-%d").build());
		// Lets even core threads time out, so an idle pool shrinks to zero threads instead of
		// holding them forever.
		notifierExecutor.allowCoreThreadTimeOut(true);
		return notifierExecutor;
	}

	protected BaseFixpackCenter(BootstrapService bootstrapService, UpdateToFixpackInfoMapper updateToFixpackInfoMapper, BundleService bundleService, ExecutorService notifierExecutor) {
		this.rolloutMatcher = matchAllRolloutMatcher;
		this.bootstrapService = bootstrapService;
		this.updateToFixpackInfoMapper = updateToFixpackInfoMapper;
		// Starts empty, so lookups return null or false until updateFixpackInfos or setFixpacks
		// runs.
		this.fixpacks = Collections.emptyList();
		this.changeStateListeners = new CopyOnWriteArraySet();
		this.bundleService = bundleService;
		// A null used upgrade from the bootstrap service stays null here.
		this.usedUpgrade = this.toPersistedUpgrade(bootstrapService.getUsedUpgrade());
		this.changeStateNotifier = new FixpackChangeStateListenerNotifier(notifierExecutor, notifyTimeoutInMin, TimeUnit.MINUTES);
		// Placeholder manager that hands back the bundle's own file and logs a warning on every
		// call. setRolloutManager is expected to replace it.
		this.rolloutManager = new RolloutManager() {
			@Override
			public File getRolloutFileFor(UpdateType updateType, String activeFixpackId, UpdateBundle updateBundle, Collection<AgentResBundle> allLocalCollectors) {
				logger.logMessage(Level.WARNING, "Default rollout manager is used, however a custom rollout manager should be used");
				return updateBundle.getFile();
			}

			@Override
			public boolean startPrepareRolloutFiles(Version agentVersion) {
				return true;
			}

			@Override
			public void endPrepareRolloutFiles(Version agentVersion) {
			}
		};
	}

	private PersistedUpgradeInfo toPersistedUpgrade(BasicUpdateInfo u) {
		return u == null ? null : new PersistedUpgradeInfo(u);
	}

	@Override
	public void updateFixpackInfos() {
		try {
			// Always rescans through the bootstrap service, and turns the checked
			// BootstrappingException into an unchecked IllegalStateException for callers.
			this.reloadFixpacks(true);
		} catch (BootstrappingException e) {
			throw new IllegalStateException("Error while loading the fixpack information from disk", e);
		}
	}

	void reloadFixpacks(boolean useBootstrapperService) throws BootstrappingException {
		if (useBootstrapperService) {
			// The rescan must happen before loadFixpackInfos, which reads the service's current
			// fixpack list.
			this.bootstrapService.reloadUpdates();
		}

		try {
			// The previous snapshot is kept so that configurations set on the old objects can be
			// copied onto their freshly mapped replacements.
			Collection<LocalFixpackInfo> oldFixpacks = this.fixpacks;
			this.fixpacks = this.loadFixpackInfos();
			this.copyAgentRolloutCfgs(this.fixpacks, oldFixpacks);
		} catch (IOException | ParseException e) {
			throw new BootstrappingException("Failure while creating fixpack infos", e);
		}
	}

	/**
	 * For each fixpack in the new collection, looks up the predecessor with the same id and copies
	 * its rollout configuration. If there is no predecessor, or its configuration is null, the new
	 * fixpack keeps whatever it already had.
	 */
	void copyAgentRolloutCfgs(Collection<LocalFixpackInfo> collectionToUpdate, Collection<LocalFixpackInfo> collectionWithPredecessors) {
		Iterator iterator = collectionToUpdate.iterator();

		while(iterator.hasNext()) {
			LocalFixpackInfo fixpackToUpdate = (LocalFixpackInfo)iterator.next();
			AgentRolloutCfg agentRolloutCfg = this.findAgentRolloutCfg(fixpackToUpdate.getId(), collectionWithPredecessors);
			if (agentRolloutCfg != null) {
				fixpackToUpdate.setAgentRolloutCfg(agentRolloutCfg);
			}
		}

	}

	/**
	 * Linear search that returns the configuration of the first fixpack whose id equals the given
	 * id. It returns null both when no id matches and when the match has no configuration.
	 */
	private AgentRolloutCfg findAgentRolloutCfg(String id, Collection<LocalFixpackInfo> collection) {
		Iterator iterator = collection.iterator();

		LocalFixpackInfo fxPack;
		do {
			if (!iterator.hasNext()) {
				return null;
			}

			fxPack = (LocalFixpackInfo)iterator.next();
		} while(!fxPack.getId().equals(id));

		return fxPack.getAgentRolloutCfg();
	}

	private Collection<LocalFixpackInfo> loadFixpackInfos() throws BootstrappingException, IOException, ParseException {
		// Passes this center to the mapper along with the raw fixpacks. The result is wrapped
		// read-only before it becomes the shared snapshot.
		Collection<? extends LocalFixpackInfo> fixpackInfos = this.updateToFixpackInfoMapper.mapToFixpackInfos(this.bootstrapService.getFixpacks(), this);
		return Collections.unmodifiableCollection(fixpackInfos);
	}

	@Override
	public File getFixpackFolder() {
		return this.bootstrapService.getFixpackDir();
	}

	File getUpgradeFolder() {
		return this.bootstrapService.getUpgradeDir();
	}

	@Override
	public Collection<LocalFixpackInfo> getFixpacks() {
		// Returns a read-only view of the snapshot current at call time; a later reload does not
		// change what the caller holds.
		return Collections.unmodifiableCollection(this.fixpacks);
	}

	@Override
	public boolean isFixpackBundle(String bundleSymbolicName, String bundleVersionString) {
		org.osgi.framework.Version bundleVersion;
		try {
			// An unparsable version string is logged and answered with false rather than an
			// exception.
			bundleVersion = BundleUtil.parseBundleVersion(bundleVersionString);
		} catch (ParseException e) {
			logger.logMessageAndException(Level.WARNING, String.format("'%s' is not a valid version", bundleVersionString), e);
			return false;
		}

		// True as soon as any fixpack reports the bundle with this name and parsed version; false
		// when none does or the list is empty.
		Iterator iterator = this.fixpacks.iterator();

		FixpackInfo fxpClient;
		do {
			if (!iterator.hasNext()) {
				return false;
			}

			fxpClient = (FixpackInfo)iterator.next();
		} while(!fxpClient.hasBundle(bundleSymbolicName, bundleVersion));

		return true;
	}

	/**
	 * If nothing was set yet, installs a NonDoingFixpackCenter so callers never get null. A later
	 * setInstance replaces it.
	 */
	public static synchronized FixpackCenter getInstance() {
		if (instance == null) {
			logger.logWarning("The fixpack center has not been initialized");
			instance = new NonDoingFixpackCenter();
		}

		return instance;
	}

	/**
	 * Replaces the instance and calls fixpackCenterSet on every registered listener while holding
	 * the class lock.
	 */
	static synchronized void setInstance(FixpackCenter fixpackCenter) {
		instance = fixpackCenter;
		Iterator iterator = fixpackListeners.iterator();

		while(iterator.hasNext()) {
			FixpackListener fixpackListener = (FixpackListener)iterator.next();
			fixpackListener.fixpackCenterSet(fixpackCenter);
		}

	}

	@Override
	public com.dynatrace.diagnostics.util.modern.Version getOriginalVersion() {
		// Converts between the two Version types via their string form.
		return com.dynatrace.diagnostics.util.modern.Version.parseVersion(this.bootstrapService.getOriginalVersion().toString());
	}

	/**
	 * Swaps the snapshot directly, without the rollout-configuration carry-over that
	 * reloadFixpacks performs.
	 */
	void setFixpacks(Collection<LocalFixpackInfo> fixpacks) {
		this.fixpacks = fixpacks;
	}

	@Override
	public LocalFixpackInfo getActiveUsedFixpack() {
		// Returns the first fixpack in iteration order that reports being in use, or null when
		// none is.
		Iterator iterator = this.fixpacks.iterator();

		LocalFixpackInfo fxPack;
		do {
			if (!iterator.hasNext()) {
				return null;
			}

			fxPack = (LocalFixpackInfo)iterator.next();
		} while(!fxPack.isFixpackInUse());

		return fxPack;
	}

	/**
	 * Synchronized with setInstance, so a listener added concurrently is called exactly once for
	 * the current instance: either here or from setInstance, never both and never neither.
	 */
	public static synchronized void addFixpackListener(FixpackListener fixpackListener) {
		if (instance != null) {
			fixpackListener.fixpackCenterSet(instance);
		}

		fixpackListeners.add(fixpackListener);
	}

	@Override
	public LocalFixpackInfo getFixpackByVersion(org.osgi.framework.Version version) {
		Iterator iterator = this.fixpacks.iterator();

		LocalFixpackInfo fx;
		do {
			if (!iterator.hasNext()) {
				return null;
			}

			fx = (LocalFixpackInfo)iterator.next();
		} while(!fx.getVersion().equals(version));

		return fx;
	}

	@Override
	public LocalFixpackInfo getFixpackById(String id) {
		// The id is the fixpack's version string. A null or unparsable id yields null, and a parse
		// failure is also logged.
		if (id == null) {
			return null;
		} else {
			try {
				return this.getFixpackByVersion(BundleUtil.parseBundleVersion(id));
			} catch (ParseException e) {
				logger.logMessageAndException(Level.WARNING, String.format("Could not parse fixpack version '%s'", id), e);
				return null;
			}
		}
	}

	@Override
	public LocalUpdateInfo getUpgradeByVersion(org.osgi.framework.Version version) {
		// Queries the bootstrap service on each call and wraps the match in a new
		// PersistedUpgradeInfo, so two calls return distinct objects.
		Collection<? extends BasicUpdateInfo> updates = this.bootstrapService.getUpgrades();
		Iterator iterator = updates.iterator();

		BasicUpdateInfo u;
		do {
			if (!iterator.hasNext()) {
				return null;
			}

			u = (BasicUpdateInfo)iterator.next();
		} while(!u.getVersion().equals(version));

		return new PersistedUpgradeInfo(u);
	}

	@Override
	public File getLogDir() {
		return this.bootstrapService.getLogDir();
	}

	/**
	 * Read-only view backed by the live static list, so it reflects later additions and removals.
	 */
	public static List<FixpackListener> getFixpackListeners() {
		return Collections.unmodifiableList(fixpackListeners);
	}

	/**
	 * Removes each given listener; listeners that were never registered are ignored.
	 */
	public static void removeFixpackListeners(FixpackListener... fixpackListeners) {
		FixpackListener[] listenerArray = fixpackListeners;
		int count = fixpackListeners.length;

		for(int index = 0; index < count; ++index) {
			FixpackListener fixpackListener = listenerArray[index];
			BaseFixpackCenter.fixpackListeners.remove(fixpackListener);
		}

	}

	/**
	 * For example, "Server" gives "Server_osgi.log".
	 */
	static String getOsgiLogFileName(String productName) {
		return String.format("%s_osgi.log", productName);
	}

	@Override
	public void addFixpackChangeStateListener(FixpackChangeStateListener changeStateListener) {
		this.changeStateListeners.add(changeStateListener);
	}

	@Override
	public boolean changeFixpackState(String fixpackId, boolean newState, String reason) {
		// Creates the fixpack folder and info if the id is unknown. Version.parseVersion throws
		// IllegalArgumentException for a malformed id, so the id must be a valid OSGi version
		// string.
		LocalFixpackInfo fixpack = (LocalFixpackInfo)this.getAndCreateUpdate(UpdateType.FIXPACK, org.osgi.framework.Version.parseVersion(fixpackId));
		boolean success;
		if (newState) {
			success = fixpack.activate(System.currentTimeMillis(), reason);
		} else {
			success = fixpack.deactive();
		}

		return success;
	}

	/**
	 * Calls deactive(false) on every fixpack whose id differs from the given one; the matching
	 * fixpack is left untouched.
	 */
	private void deactivateOtherFixpacks(String activeFixpackId) {
		Iterator iterator = this.fixpacks.iterator();

		while(iterator.hasNext()) {
			LocalFixpackInfo fxpc = (LocalFixpackInfo)iterator.next();
			if (!activeFixpackId.equals(fxpc.getId())) {
				if (BootstrapConstants.debugFixpackInstallation.getValue()) {
					logger.logInfo(String.format("Deactivate fixpack '%s'", fxpc.getId()));
				}

				fxpc.deactive(false);
			}
		}

	}

	@Override
	public void removeFixpackChangeStateListener(FixpackChangeStateListener changeStateListener) {
		this.changeStateListeners.remove(changeStateListener);
	}

	@Override
	public File getFolderForFixpack(String fixpackVersion) {
		return this.getUpdateFolder(UpdateType.FIXPACK, fixpackVersion);
	}

	@Override
	public File getUpdateFolder(UpdateType type, String updateVersion) {
		// Example: FIXPACK with "7.0.1" gives <fixpack dir>/update_7.0.1, and UPGRADE with the
		// same version gives <upgrade dir>/upgrade_7.0.1.
		Object folderName;
		File upgradeRoot;
		switch(type) {
			case FIXPACK:
				upgradeRoot = this.getFixpackFolder();
				folderName = "update_";
				break;
			case UPGRADE:
				upgradeRoot = this.getUpgradeFolder();
				folderName = "upgrade_";
				break;
			default:
				// Reached only for an UpdateType constant other than FIXPACK and UPGRADE.
				throw new IllegalArgumentException(String.format("%s '%s' is not supported", UpdateType.class.getSimpleName(), type.name()));
		}

		folderName = (String)folderName + updateVersion;
		return new File(upgradeRoot, (String)folderName);
	}

	@Override
	public boolean isFixpackInUse() {
		return this.getActiveUsedFixpack() != null;
	}

	@Override
	public boolean isRestartRequired() {
		FixpackInfo currentUsedFixpack = this.getActiveUsedFixpack();
		if (currentUsedFixpack != null && !currentUsedFixpack.isActive()) {
			return true;
		} else {
			List<FixpackInfo> activeFixpacks = this.collectActiveFixpacks();
			if (currentUsedFixpack == null && !activeFixpacks.isEmpty()) {
				return true;
			} else {
				FixpackInfo newestActiveFixpack = getNewestFixpack(activeFixpacks);
				if (currentUsedFixpack != null && newestActiveFixpack != null) {
					return !Objects.equals(newestActiveFixpack.getVersion(), currentUsedFixpack.getVersion());
				} else {
					return false;
				}
			}
		}
	}

	/**
	 * Null or empty input gives null. Otherwise the elements are sorted by reversed natural order
	 * and the first one, the greatest, is returned. The elements must be mutually Comparable, or
	 * TreeSet throws ClassCastException.
	 */
	static FixpackInfo getNewestFixpack(List<FixpackInfo> all) {
		if (all != null && !all.isEmpty()) {
			SortedSet<FixpackInfo> ordered = new TreeSet(BaseFixpackCenter.reverseComparator);
			ordered.addAll(all);
			return (FixpackInfo)ordered.iterator().next();
		} else {
			return null;
		}
	}

	@Override
	public FixpackInfo getActiveFixpack() {
		// Returns the first active fixpack in snapshot order, not necessarily the newest one; null
		// when none is active.
		Collection<FixpackInfo> activeFixpacks = this.collectActiveFixpacks();
		return activeFixpacks.isEmpty() ? null : (FixpackInfo)activeFixpacks.iterator().next();
	}

	private List<FixpackInfo> collectActiveFixpacks() {
		List<FixpackInfo> activeFixpacks = new ArrayList();
		Iterator iterator = this.fixpacks.iterator();

		while(iterator.hasNext()) {
			FixpackInfo fi = (FixpackInfo)iterator.next();
			if (fi.isActive()) {
				activeFixpacks.add(fi);
			}
		}

		return activeFixpacks;
	}

	@Override
	public BundleService getBundleService() {
		return this.bundleService;
	}

	@Override
	public UpdateInfo getUsedUpgrade() {
		return this.usedUpgrade;
	}

	@Override
	public LocalUpdateInfo getNewestUpgrade() {
		return this.toPersistedUpgrade(this.bootstrapService.getNewestUpgrade());
	}

	@Override
	public boolean isDummy() {
		return false;
	}

	@Override
	public LocalUpdateInfo getUpdate(UpdateType type, org.osgi.framework.Version version) {
		switch(type) {
			case FIXPACK:
				return this.getFixpackByVersion(version);
			case UPGRADE:
				return this.getUpgradeByVersion(version);
			default:
				throw new IllegalArgumentException(String.format("The update type '%s' is not supported", type));
		}
	}

	@Override
	public LocalUpdateInfo getAndCreateUpdate(UpdateType type, org.osgi.framework.Version version) {
		// An already known update is returned as is. Otherwise the folder is created and a new
		// info object is built, but it is not added to the fixpacks snapshot until the next
		// reload.
		LocalUpdateInfo result = this.getUpdate(type, version);
		if (result != null) {
			return result;
		} else {
			File updateFolder = this.getUpdateFolder(type, version.toString());
			// An existing directory is accepted as is. Creation fails only when the path is not a
			// directory and mkdirs returns false, for example because of a file with that name.
			if (!updateFolder.isDirectory() && !updateFolder.mkdirs()) {
				throw new IllegalStateException(String.format("Could not create update folder '%s'", updateFolder.getAbsolutePath()));
			} else {
				switch(type) {
					case FIXPACK:
						return new PersistedFixpackInfo(new BasicFixpackInfo(version, updateFolder), this);
					case UPGRADE:
						return new PersistedUpgradeInfo(new UpgradeInfo(version, updateFolder));
					default:
						throw new IllegalArgumentException(String.format("The update type '%s' is not supported", type));
				}
			}
		}
	}

	@Override
	public void notifyUpdateEnabled(org.osgi.framework.Version version) {
		// Enabling one fixpack deactivates all others by id, then asks the bootstrap service for a
		// clean-up file.
		this.deactivateOtherFixpacks(version.toString());
		this.bootstrapService.createCleanUpFile();
	}

	@Override
	public void notifyUpdateDisabled(org.osgi.framework.Version version) {
		this.bootstrapService.createCleanUpFile();
	}

	@Override
	public Iterable<UpdateResult> notifyFixpackChangeListeners(boolean activate) {
		// Convenience overload that notifies every listener, with no ids, the no-op callback and a
		// fresh progress adapter.
		return this.notifyFixpackChangeListeners(activate, Collections.emptyList(), FixpackChangeStateListenerNotifier.FixpackSyncToOneListenerCompletedCallback.NIL_CALLBACK, new ProgressInfoAdapter());
	}

	@Override
	public Iterable<UpdateResult> notifyFixpackChangeListeners(boolean activate, Collection<Integer> fixpackListenerIds, FixpackChangeStateListenerNotifier.FixpackSyncToOneListenerCompletedCallback callback, ProgressInfoInterface progress) {
		// Hands the current snapshot and the live listener set to the notifier.
		return this.changeStateNotifier.notifyListeners(this.changeStateListeners, this.fixpacks, fixpackListenerIds, activate, callback, progress);
	}

	@Override
	public boolean isAgentSuitedForAgentResourcesOfFixpack(AgentMatchDesc resourceAgentMatchDesc, LocalFixpackInfo fixpackInfo) {
		// A null fixpack counts as suitable for any agent; otherwise the current rollout matcher
		// decides.
		return fixpackInfo == null ? true : this.rolloutMatcher.isMatching(fixpackInfo, resourceAgentMatchDesc);
	}

	@Override
	public void setAgentRolloutMatcher(AgentRolloutMatcher matcher) {
		// Rejects null with NullPointerException, so rolloutMatcher is never null.
		this.rolloutMatcher = Objects.requireNonNull(matcher, "The passed agent rollout matcher must not be null");
	}

	@Override
	public RolloutManager getRolloutManager() {
		return this.rolloutManager;
	}

	@Override
	public void setRolloutManager(RolloutManager rolloutManager) {
		this.rolloutManager = rolloutManager;
	}

}
