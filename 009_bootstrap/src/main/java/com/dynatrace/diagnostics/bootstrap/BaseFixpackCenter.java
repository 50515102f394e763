/*
 * Keeps the in-memory list of locally installed fixpacks and answers queries about it. Disk
 * locations, upgrades and rescans are delegated to the BootstrapService. A reload asks the
 * bootstrap service to rescan, rebuilds the list through the UpdateToFixpackInfoMapper and swaps
 * it into a volatile field, so lookup methods iterate a snapshot without locking.
 * notifyUpdateEnabled deactivates every other fixpack and requests a clean-up file, and listener
 * notification is handed to a FixpackChangeStateListenerNotifier backed by a small daemon thread
 * pool. A static slot holds the process-wide instance, and static listeners are told whenever it
 * is set.
 */
package com.dynatrace.diagnostics.bootstrap;

import com.dynatrace.diagnostics.bootstrap.hook.BasicFixpackInfo;
import com.dynatrace.diagnostics.bootstrap.hook.BasicUpdateInfo;
import com.dynatrace.diagnostics.bootstrap.hook.BootstrapService;
import com.dynatrace.diagnostics.bootstrap.hook.UpgradeInfo;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoAdapter;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.util.modern.Version;
import com.google.common.base.Optional;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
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

public class BaseFixpackCenter implements AgentRolloutCfgProvider, FixpackCenter, LocalUpdateInfoChangeListener
{
	/**
	 * Bounds the notifier executor's work queue; read from a system property, default 2000. Once
	 * that many notifications are waiting, ThreadPoolExecutor's default policy rejects further
	 * submissions with RejectedExecutionException.
	 */
	private static final int maxPendingNotifications = Integer.getInteger("com.dynatrace.diagnostics.bootstrap.fixpack.listener.maxPendingNotifications", 2000);
	
	private static final int notifierThreadCount = 3;
	/**
	 * Timeout in minutes handed to the state-change notifier; read from a system property, default
	 * 60.
	 */
	private static final int notificationTimeoutInMin = Integer.getInteger("com.dynatrace.diagnostics.bootstrap.fixpack.listener.timeoutInMin", 60); 
	/**
	 * Reverse of natural ordering, so the TreeSet in getNewestFixpack puts the greatest fixpack
	 * first; the elements must be Comparable, or adding them throws ClassCastException.
	 */
	private static final Comparator<Object> reverseOrder = Collections.reverseOrder();
	private static final String osgiLogFileNameFormat = "%s_osgi.log";
	
	private static final LogMultiplexer logger = LogMultiplexer.create(BaseFixpackCenter.class.getName());
	
	/**
	 * Static and copy-on-write, so setInstance can iterate it while other threads add or remove
	 * listeners without a ConcurrentModificationException.
	 */
	private static final CopyOnWriteArrayList<FixpackListener> fixpackListeners = new CopyOnWriteArrayList<FixpackListener>();
	
	/**
	 * Process-wide center; read and written only inside the class-level synchronized methods.
	 */
	private static FixpackCenter instance;
	
	public static final String FIXPACK_ROOT_DIR = "updates";
	
	private static final String productPropertyKey = "eclipse.product";
	private static final String productIdPropertyKey = "com.dynatrace.diagnostics.client.productId";

	/**
	 * Replaced wholesale and never changed in place; volatile, so the unsynchronized lookup loops
	 * always see one complete collection, either the old one or the new one.
	 */
	private volatile Collection<LocalFixpackInfo> fixpacks;
	private final BootstrapService bootstrapService;
	private final UpdateToFixpackInfoMapper fixpackInfoMapper;
	private final CopyOnWriteArraySet<FixpackChangeStateListener> stateChangeListeners;
	private final BundleService bundleService;
	/**
	 * Captured once at construction and never refreshed by later reloads; null when the bootstrap
	 * service reports no used upgrade.
	 */
	private final LocalUpdateInfo usedUpgrade;
	private final FixpackChangeStateListenerNotifier stateChangeNotifier;
	/**
	 * Holds the fallback implementation built in the constructor until setRolloutManager replaces
	 * it.
	 */
	private RolloutManager rolloutManager;
	/**
	 * Null unless this is the client product or setAgentRolloutCfgProvider has been called; the
	 * rollout delegate methods near the end dereference it without a check.
	 */
	private AgentRolloutCfgProvider agentRolloutCfgProvider;
	
	protected BaseFixpackCenter(final BootstrapService bootstrapService, final UpdateToFixpackInfoMapper fixpackInfoMapper, final BundleService bundleService)
	{
		// Three fixed notifier threads that end after 60 idle seconds.
		this(bootstrapService, fixpackInfoMapper, bundleService, createNotifierExecutor(notifierThreadCount, 60L, TimeUnit.SECONDS));
	}
	
	/**
	 * Fixed-size pool (core equals max) with a bounded queue, so extra work waits instead of
	 * spawning threads. The daemon threads, named FixPack-Notifier-Thread-N, do not keep the JVM
	 * alive, and allowCoreThreadTimeOut lets even core threads end after the idle timeout, so an
	 * idle center holds no threads.
	 */
	static ThreadPoolExecutor createNotifierExecutor(final int threadCount, final long timeout, TimeUnit unit)
	{
		final ThreadPoolExecutor executor = new ThreadPoolExecutor(threadCount, threadCount,
				timeout, unit, new LinkedBlockingQueue<Runnable>(
				maxPendingNotifications), 
				new ThreadFactoryBuilder().setDaemon(true).setNameFormat("FixPack-Notifier-Thread-%d").build());
		executor.allowCoreThreadTimeOut(true);

		return executor;
	}
	
	protected BaseFixpackCenter(final BootstrapService bootstrapService, final UpdateToFixpackInfoMapper fixpackInfoMapper, final BundleService bundleService, final ExecutorService notifierExecutor)
	{
		this.bootstrapService = bootstrapService;
		this.fixpackInfoMapper = fixpackInfoMapper;
		this.fixpacks = Collections.emptyList();
		this.stateChangeListeners = new CopyOnWriteArraySet<FixpackChangeStateListener>();
		this.bundleService = bundleService;
		this.usedUpgrade = wrapUpgradeInfo(bootstrapService.getUsedUpgrade());
		this.stateChangeNotifier = new FixpackChangeStateListenerNotifier(notifierExecutor, notificationTimeoutInMin, TimeUnit.MINUTES);
		// Fallback rollout manager: it logs a warning and returns the update bundle's own file,
		// and both prepare hooks succeed without doing anything.
		this.rolloutManager = new RolloutManager()
		{
			@Override
			public File getRolloutFileFor(final UpdateType type, final String bundleSymbolicName,
					final UpdateBundle updateBundle,
					final Collection<AgentResBundle> agentResBundles)
			{
				logger.log(Level.WARNING, 
						"Default rollout manager is used, however a custom rollout manager should be used");
				
				return updateBundle.getFile();
			}

			@Override
			public boolean startPrepareRolloutFiles(final Version version) {
				return true;
			}

			@Override
			public void endPrepareRolloutFiles(final Version version) {
				//do nothing
			}
		};
		
		initRolloutCfgProvider();
	}
	
	private void initRolloutCfgProvider()
	{
		//only the client product gets its own rollout configuration provider here
		if (!isClientProduct())
		{
			return;
		}
		
		agentRolloutCfgProvider = new ClientAgentRolloutCfgProvider();
	}
	
	/**
	 * True only when the eclipse.product system property equals the exact string held in
	 * productIdPropertyKey; a missing property gives false because Objects.equals accepts null.
	 */
	static boolean isClientProduct()
	{
		return Objects.equals(System.getProperty(productPropertyKey), productIdPropertyKey);
	}
	
	private PersistedUpgradeInfo wrapUpgradeInfo(final BasicUpdateInfo value)
	{
		// Passes null through, so callers can tell that no upgrade exists.
		return value == null ? null : new PersistedUpgradeInfo(value);
	}

	@Override
	public synchronized void updateFixpackInfos()
	{
		try
		{
			// Reload everything
			reloadFixpackInfos(true);
		} catch (BootstrappingException e)
		{
			// Rethrows unchecked so that callers of this method, which declares no exceptions,
			// still get the original cause.
			throw new IllegalStateException("Error while loading the fixpack information from disk", e);
		}
	}

	/**
	 * When reloadInBootstrapModule is true, the bootstrap service rescans first so the mapper sees
	 * fresh data; false reuses what the service already holds. The method is synchronized together
	 * with updateFixpackInfos and getFixpacks, so reloads never interleave. I/O and parse errors
	 * become a BootstrappingException.
	 */
	synchronized void reloadFixpackInfos(final boolean reloadInBootstrapModule) throws BootstrappingException
	{
		if (reloadInBootstrapModule)
			bootstrapService.reloadUpdates();

		try
		{
			// Assigned before the rollout configs load, so if loading them fails, the new fixpack
			// list is already in place.
			fixpacks = loadFixpackInfos();
			
			//load rollout configurations
			if (agentRolloutCfgProvider != null)
			{
				agentRolloutCfgProvider.loadRolloutConfigs();
			}
		} catch (IOException | ParseException e)
		{
			throw new BootstrappingException("Failure while creating fixpack infos", e);
		}
	}

	private Collection<LocalFixpackInfo> loadFixpackInfos() throws BootstrappingException, IOException, ParseException
	{
		// The mapper gets the raw fixpack data plus this center twice; its result is wrapped
		// read-only before it is published.
		return Collections.unmodifiableCollection(this.fixpackInfoMapper.loadFixpacks(this.bootstrapService.getFixpacks(), this, this));
	}

	@Override
	public File getFixpackFolder()
	{
		return this.bootstrapService.getFixpackDir();
	}
	
	File getUpgradeDir()
	{
		return this.bootstrapService.getUpgradeDir();
	}

	@Override
	public synchronized Collection<LocalFixpackInfo> getFixpacks()
	{
		// Return an unmodifiable collection. The elements need not to be unmodifiable.
		return Collections.unmodifiableCollection(this.fixpacks);
	}
	
	/**
	 * Parses the version using the fixpack rules; an unparsable string is logged and counts as not
	 * a fixpack bundle. Otherwise it returns true as soon as any loaded fixpack contains that
	 * symbolic name and version.
	 */
	@Override
	public boolean isFixpackBundle(final String symbolicName, final String versionString)
	{
		final org.osgi.framework.Version version;
		try
		{
			version = BundleUtil.parseFixpackVersion(versionString);
		} catch (final ParseException e)
		{
			logger.logWithCause(Level.WARNING, String.format("'%s' is not a valid version", versionString), e);
			return false;
		}
		for (final FixpackInfo fixpackInfo : fixpacks) {
			if (fixpackInfo.hasBundle(symbolicName, version))
				return true;
		}
		return false;
	}

	/**
	 * Never returns null. If nothing has been set yet, it logs a warning and installs a
	 * NonDoingFixpackCenter, which a later setInstance replaces.
	 */
	public static synchronized FixpackCenter getInstance()
	{
		if (instance == null)
		{
			logger.warn("The fixpack center has not been initialized");
			instance = new NonDoingFixpackCenter();
		}
		return instance;
	}

	/**
	 * Listeners are called synchronously while the class lock is held, so a slow listener blocks
	 * getInstance and addFixpackListener callers until it returns.
	 */
	static synchronized void setInstance(FixpackCenter instance)
	{
		BaseFixpackCenter.instance = instance;
		for (FixpackListener listener : fixpackListeners)
		{
			listener.fixpackCenterSet(instance);
		}
	}
	
	@Override
	public Version getOriginalVersion()
	{
		// Goes through the string form to convert the bootstrap module's version type into the
		// modern Version type.
		return Version.parseVersion(this.bootstrapService.getOriginalVersion().toString());
	}
	
	/**
	 * Publishes a new list directly, bypassing the mapper; the volatile field makes it visible to
	 * readers at once.
	 */
	void setFixpacks(final Collection<LocalFixpackInfo> newFixpacks)
	{
		this.fixpacks = newFixpacks;
	}

	/**
	 * Returns the first fixpack, in list order, that reports being in use, or null if none does.
	 */
	@Override
	public LocalFixpackInfo getActiveUsedFixpack()
	{
		for (final LocalFixpackInfo fixpackInfo : fixpacks) {
			if (fixpackInfo.isFixpackInUse())
				return fixpackInfo;
		}
		return null;
	}
	
	/**
	 * Runs under the class lock, so a late listener is told about an existing instance right away
	 * and then registered, and no setInstance can run between the callback and the registration.
	 */
	public static synchronized void addFixpackListener(FixpackListener listener)
	{
		if (BaseFixpackCenter.instance != null)
		{
			listener.fixpackCenterSet(instance);
		}
		fixpackListeners.add(listener);
	}

	@Override
	public LocalFixpackInfo getFixpackByVersion(org.osgi.framework.Version version)
	{
		// Linear scan by exact version equality; returns null when nothing matches.
		for (final LocalFixpackInfo fixpackInfo : fixpacks)
		{
			if (fixpackInfo.getVersion().equals(version))
			{
				return fixpackInfo;
			}
		}
		return null;
	}

	@Override
	public LocalFixpackInfo getFixpackById(final String fixpackId)
	{
		// A null id gives null; an unparsable id is logged and also gives null.
		if (fixpackId == null)
			return null;
		try
		{
			return getFixpackByVersion(BundleUtil.parseFixpackVersion(fixpackId));
		} catch (final ParseException e)
		{
			logger.logWithCause(Level.WARNING, String.format("Could not parse fixpack version '%s'", fixpackId), e);
			return null;
		}
	}

	@Override
	public LocalUpdateInfo getUpgradeByVersion(org.osgi.framework.Version version)
	{
		// Queries the bootstrap service on every call instead of caching; each match gets a new
		// PersistedUpgradeInfo wrapper.
		for (final BasicUpdateInfo upgradeInfo : this.bootstrapService.getUpgrades())
		{
			if (upgradeInfo.getVersion().equals(version))
			{
				return new PersistedUpgradeInfo(upgradeInfo);
			}
		}
		return null;
	}

	@Override
	public File getLogDir()
	{
		return this.bootstrapService.getLogDir();
	}
	
	public static List<FixpackListener> getFixpackListeners()
	{
		// Read-only view over the live list, so later additions and removals show through it.
		return Collections.unmodifiableList(fixpackListeners);
	}
	
	/**
	 * Removing a listener that is not registered has no effect.
	 */
	public static void removeFixpackListeners(FixpackListener... listeners)
	{
		for (final FixpackListener listener : listeners)
		{
			fixpackListeners.remove(listener);
		}
	}
	
	/**
	 * For example, "server" becomes "server_osgi.log".
	 */
	static String getOsgiLogFileName(final String fileWithoutExtension)
	{
		return String.format(osgiLogFileNameFormat, fileWithoutExtension);
	}
	
	@Override
	public void addFixpackChangeStateListener(final FixpackChangeStateListener listener)
	{
		this.stateChangeListeners.add(listener);
	}
	
	/**
	 * Looks up the fixpack for the version, or creates its folder and a new info object if the
	 * version is unknown. It then either activates the fixpack with the current time and remote
	 * host, or deactivates it. A malformed version string makes Version.parseVersion throw
	 * IllegalArgumentException. Returns whatever activate or deactive reports as a change.
	 */
	@Override
	public boolean changeFixpackState(final String fixpackVersion, final boolean activate, final String remoteHostName)
	{
		final LocalFixpackInfo persistedFixpackInfo = (LocalFixpackInfo)getOrCreateUpdate(UpdateType.FIXPACK, org.osgi.framework.Version.parseVersion(fixpackVersion));
		
		final boolean stateChaged; 
		if (activate)
		{
			stateChaged = persistedFixpackInfo.activate(System.currentTimeMillis(), remoteHostName);
		}
		else
		{
			stateChaged = persistedFixpackInfo.deactive();
		}
		
		return stateChaged;
	}
	
	/**
	 * Compares each fixpack's id with the given name, so the name must use the same form as the
	 * ids. Every other loaded fixpack is deactivated with deactive(false), and each deactivation
	 * is logged when the debug flag is on.
	 */
	private void deactivateOtherFixpacks(final String exceptFixpackNamed)
	{
		for (final LocalFixpackInfo otherFixpack : this.fixpacks)
		{
			if (!exceptFixpackNamed.equals(otherFixpack.getId()))
			{
				if (BootstrapConstants.DEBUG_FIXPACK_INSTALLATION.getValue())
					logger.info(String.format("Deactivate fixpack '%s'", otherFixpack.getId()));
				otherFixpack.deactive(false);
			}
		}
	}

	@Override
	public void removeFixpackChangeStateListener(final FixpackChangeStateListener listener)
	{
		this.stateChangeListeners.remove(listener);
	}

	@Override
	public File getFolderForFixpack(final String fixpackId)
	{
		return getUpdateFolder(UpdateType.FIXPACK, fixpackId);
	}

	/**
	 * Builds the directory name from a prefix plus the raw version string. For example, FIXPACK
	 * with "1.2.3" gives update_1.2.3 under the fixpack folder, and UPGRADE gives upgrade_1.2.3
	 * under the upgrade folder. Any other type throws IllegalArgumentException, and no folder is
	 * created here.
	 */
	@Override
	public File getUpdateFolder(final UpdateType type, final String version)
	{
		switch (type)
		{
			case FIXPACK:
				return new File(this.getFixpackFolder(), "update_" + version);
			case UPGRADE:
				return new File(this.getUpgradeDir(), "upgrade_" + version);
			default:
				throw new IllegalArgumentException(String.format("%s '%s' is not supported", UpdateType.class.getSimpleName(), type.name()));
		}
	}
	
	@Override
	public boolean isFixpackInUse()
	{
		return getActiveUsedFixpack() != null;
	}
	
	/**
	 * A restart is required in three cases: the fixpack in use is no longer active; nothing is in
	 * use but some fixpack is active; or both exist and the fixpack chosen by getNewestFixpack has
	 * a different version from the one in use. If nothing is in use and nothing is active, the
	 * result is false.
	 */
	@Override
	public boolean isRestartRequired()
	{
		final FixpackInfo usedFixpack = getActiveUsedFixpack();
		if (usedFixpack != null && !usedFixpack.isActive())
		{
			return true;
		}
		final List<FixpackInfo> activeFixpacks = getActiveFixpacks();
		if (usedFixpack == null && !activeFixpacks.isEmpty())
		{
			return true;
		}
		final FixpackInfo nativeFixpack = getNewestFixpack(activeFixpacks);
		if (usedFixpack != null && nativeFixpack != null)
		{
			return !Objects.equals(nativeFixpack.getVersion(), usedFixpack.getVersion());
		}
		
		return false;
	}
	
	/**
	 * Copies the list into a TreeSet with reversed natural order and takes the first element,
	 * which is the greatest. Entries that compare equal collapse into one. Null or empty input
	 * gives null.
	 */
	static FixpackInfo getNewestFixpack(List<FixpackInfo> fixpackInfos)
	{
		if (fixpackInfos != null && !fixpackInfos.isEmpty())
		{
			SortedSet<FixpackInfo> sortedSet = new TreeSet<FixpackInfo>(reverseOrder);
			sortedSet.addAll(fixpackInfos);
			return sortedSet.iterator().next();
		}
		return null;
	}

	/**
	 * Returns the first active fixpack in list order, not the newest one; null when none is
	 * active.
	 */
	@Override
	public FixpackInfo getActiveFixpack()
	{
		Collection<FixpackInfo> activeFixpacks = getActiveFixpacks();
		if (activeFixpacks.isEmpty())
		{
			return null;
		}
		return activeFixpacks.iterator().next();
	}
	
	/**
	 * Builds a fresh list from the current snapshot on each call, so callers may modify it.
	 */
	private List<FixpackInfo> getActiveFixpacks()
	{
		List<FixpackInfo> nativeFixpacks = new ArrayList<FixpackInfo>();
		for (FixpackInfo fixpackInfo : fixpacks)
		{
			if (fixpackInfo.isActive())
			{
				nativeFixpacks.add(fixpackInfo);
			}
		}
		return nativeFixpacks;
	}
	
	@Override
	public BundleService getBundleService()
	{
		return this.bundleService;
	}

	@Override
	public UpdateInfo getUsedUpgrade()
	{
		return usedUpgrade;
	}

	@Override
	public LocalUpdateInfo getNewestUpgrade()
	{
		return wrapUpgradeInfo(this.bootstrapService.getNewestUpgrade());
	}

	@Override
	public boolean isDummy()
	{
		return false;
	}
	
	/**
	 * Fixpacks come from the loaded list and upgrades straight from the bootstrap service; any
	 * other type throws IllegalArgumentException.
	 */
	@Override
	public LocalUpdateInfo getUpdate(final UpdateType updateType, final org.osgi.framework.Version version)
	{
		switch (updateType)
		{
			case FIXPACK:
				return getFixpackByVersion(version);
			case UPGRADE:
				return getUpgradeByVersion(version);
			default:
				throw new IllegalArgumentException(String.format("The update type '%s' is not supported", updateType));
		}
	}

	/**
	 * Returns the existing entry when one is known. Otherwise it makes sure the update folder
	 * exists, throwing IllegalStateException if mkdirs fails, and builds a fresh info object over
	 * that folder. For fixpacks, this center is passed twice, as in loadFixpackInfos.
	 */
	@Override
	public LocalUpdateInfo getOrCreateUpdate(final UpdateType updateType, final org.osgi.framework.Version version)
	{
		final LocalUpdateInfo existingUpdate = getUpdate(updateType, version);
		if (existingUpdate != null)
		{
			return existingUpdate;
		}
		
		final File updateDir = getUpdateFolder(updateType, version.toString());
		// isDirectory is checked first so that an existing folder is accepted, since mkdirs
		// returns false when the folder is already there.
		if (!updateDir.isDirectory() && !updateDir.mkdirs())
		{
			throw new IllegalStateException(String.format("Could not create update folder '%s'", updateDir.getAbsolutePath())); 
		}
		
		switch (updateType)
		{
			case FIXPACK:
				return new PersistedFixpackInfo(new BasicFixpackInfo(version, updateDir), this, this);
			case UPGRADE:
				return new PersistedUpgradeInfo(new UpgradeInfo(version, updateDir));
			default:
				throw new IllegalArgumentException(String.format("The update type '%s' is not supported", updateType));
		}
	}

	/**
	 * Uses the version string as the id of the fixpack to keep, so every other loaded fixpack is
	 * deactivated; then the bootstrap service writes its clean-up file.
	 */
	@Override
	public void notifyUpdateEnabled(org.osgi.framework.Version version)
	{
		deactivateOtherFixpacks(version.toString());
		bootstrapService.createCleanUpFile();
	}

	@Override
	public void notifyUpdateDisabled(org.osgi.framework.Version version)
	{
		bootstrapService.createCleanUpFile();
	}

	/**
	 * Shorthand that passes an empty list of listener ids, the NIL_CALLBACK and a
	 * ProgressInfoAdapter.
	 */
	@Override
	public Iterable<UpdateResult> notifyFixpackChangeListeners(final boolean doStateChangeNotifications)
	{
		return notifyFixpackChangeListeners(doStateChangeNotifications, Collections.<Integer>emptyList(), 
				FixpackChangeStateListenerNotifier.FixpackSyncToOneListenerCompletedCallback.NIL_CALLBACK, 
				new ProgressInfoAdapter());
	}
	
	@Override
	public Iterable<UpdateResult> notifyFixpackChangeListeners(final boolean doStateChangeNotifications, 
			final Collection<Integer> listenerIds,
			final FixpackChangeStateListenerNotifier.FixpackSyncToOneListenerCompletedCallback callback,
			final ProgressInfoInterface procInfo)
	{
		// Hands the live listener set and the current fixpack snapshot to the notifier.
		return stateChangeNotifier.notifyListeners(this.stateChangeListeners, this.fixpacks, listenerIds, doStateChangeNotifications, callback, procInfo);
	}

	@Override
	public RolloutManager getRolloutManager()
	{
		return this.rolloutManager;
	}
	
	@Override
	public void setRolloutManager(final RolloutManager rolloutManager)
	{
		this.rolloutManager = rolloutManager;
	}

	/**
	 * Delegates to the provider and relies on it having been set; see the field note.
	 */
	@Override
	public boolean isAutomaticAgentUpdateEnabled()
	{
		return this.agentRolloutCfgProvider.isAutomaticAgentUpdateEnabled();
	}
	
	@Override
	public Optional<AgentRolloutCfg> getRolloutCfg(final Version version)
	{
		return this.agentRolloutCfgProvider.getRolloutCfg(version);
	}
	
	/**
	 * Always throws UnsupportedOperationException; this center does not store rollout
	 * configurations itself.
	 */
	@Override
	public boolean setAgentRolloutCfg(final Version version, final AgentRolloutCfg serverUpdateContent, final File rolloutFile)
	{
		throw new UnsupportedOperationException();
	}
	
	@Override
	public void setAgentRolloutCfgProvider(final AgentRolloutCfgProvider provider)
	{
		this.agentRolloutCfgProvider = provider;
	}
	
	@Override
	public void loadRolloutConfigs()
	{
		this.agentRolloutCfgProvider.loadRolloutConfigs();
	}
	
	/**
	 * Provider used for the client product: automatic agent updates always count as enabled, every
	 * rollout configuration lookup returns Guava's absent Optional, and loading does nothing.
	 */
	private static class ClientAgentRolloutCfgProvider implements AgentRolloutCfgProvider
	{
		@Override
		public boolean isAutomaticAgentUpdateEnabled()
		{
			return true;
		}
		
		@Override
		public boolean setAgentRolloutCfg(final Version version, final AgentRolloutCfg serverUpdateContent, final File rolloutFile)
		{
			// With assertions enabled this fails with an AssertionError; otherwise the call just
			// returns false.
			assert false : "This method hould never be called within the Client";
			return false;
		}
		
		@Override
		public Optional<AgentRolloutCfg> getRolloutCfg(final Version version)
		{
			//client does not need this configuration
			return Optional.fromNullable(null);
		}
		
		@Override
		public void loadRolloutConfigs()
		{
			//client does not need this configurations
		}
	}
}
