package com.dynatrace.diagnostics.client;

import com.dynatrace.diagnostics.agent.sdk.AgentSDKFactory;
import com.dynatrace.diagnostics.agent.sdk.TaggingSDK;
import com.dynatrace.diagnostics.client.caffeine.CaffeineClientInterface;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.CommunicationRegistry;
import com.dynatrace.diagnostics.client.communication.CommunicationRegistryListener;
import com.dynatrace.diagnostics.client.communication.ConnectEvent;
import com.dynatrace.diagnostics.client.communication.ServerCommunicationManager;
import com.dynatrace.diagnostics.client.communication.SessionEstablishmentAdapter;
import com.dynatrace.diagnostics.client.communication.SessionEstablishmentListener;
import com.dynatrace.diagnostics.client.communication.local.LocalDashboardConfigManager;
import com.dynatrace.diagnostics.client.core.actions.ActionServiceImpl;
import com.dynatrace.diagnostics.client.core.actions.ImportSessionActionToNewDashboard;
import com.dynatrace.diagnostics.client.core.internal.ClientActionBarAdvisor;
import com.dynatrace.diagnostics.client.core.internal.ClientMemoryManager;
import com.dynatrace.diagnostics.client.core.internal.ClientWindowAdvisor;
import com.dynatrace.diagnostics.client.core.internal.ClientWorkbenchAdvisor;
import com.dynatrace.diagnostics.client.core.internal.ThemeEnforcer;
import com.dynatrace.diagnostics.client.core.internal.quickmenu.QuickMenuManager;
import com.dynatrace.diagnostics.client.core.jobs.AbstractJob;
import com.dynatrace.diagnostics.client.core.jobs.JobFeedbackAdapter;
import com.dynatrace.diagnostics.client.core.jobs.JobFeedbackListener;
import com.dynatrace.diagnostics.client.core.jobs.JobManager;
import com.dynatrace.diagnostics.client.dashboard.ClientDashboardManagerInterface;
import com.dynatrace.diagnostics.client.dashboard.DashboardManager;
import com.dynatrace.diagnostics.client.dashboard.actions.OpenDashboardsAction;
import com.dynatrace.diagnostics.client.dashboard.bar.DashboardBar;
import com.dynatrace.diagnostics.sdk.ui.theme.DefaultTheme;
import com.dynatrace.diagnostics.client.dashboard.presentation.theme.VistaTheme;
import com.dynatrace.diagnostics.client.dialog.DialogCenter;
import com.dynatrace.diagnostics.client.domain.configuration.client.ClientConfig;
import com.dynatrace.diagnostics.client.domain.configuration.client.ClientConfigManager;
import com.dynatrace.diagnostics.client.domain.configuration.client.ServerConnectionConfig;
import com.dynatrace.diagnostics.client.domain.integration.ClientIntegration;
import com.dynatrace.diagnostics.client.domain.integration.ide.IDEIntegrationManager;
import com.dynatrace.diagnostics.client.preferences.ClientPreferenceStore;
import com.dynatrace.diagnostics.client.reporting.ReportManager;
import com.dynatrace.diagnostics.client.resources.SysConfig;
import com.dynatrace.diagnostics.client.util.HelpManager;
import com.dynatrace.diagnostics.client.util.InterclientCommunication;
import com.dynatrace.diagnostics.client.util.LicenseUtils;
import com.dynatrace.diagnostics.client.webservices.JettyStarter;
import com.dynatrace.diagnostics.communication.tcp.session.Session;
import com.dynatrace.diagnostics.communication.tcp.session.SessionManagerListener;
import com.dynatrace.diagnostics.core.datacenter.SessionUtils;
import com.dynatrace.diagnostics.discovery.Discovery;
import com.dynatrace.diagnostics.discovery.ExtensionInfo;
import com.dynatrace.diagnostics.discovery.ExtensionListener;
import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.ThemeProvider;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeRegistry;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.CopySupportingInterface;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.PasteSupportingInterface;
import com.dynatrace.diagnostics.sdk.dashboard.internal.DashboardConfigManagerInterface;
import com.dynatrace.diagnostics.sdk.dashboard.internal.HumanInterface;
import com.dynatrace.diagnostics.sdk.dashboard.internal.PortletView;
import com.dynatrace.diagnostics.sdk.dashboard.internal.UIThreadExecutorInterface;
import com.dynatrace.diagnostics.sdk.ui.actions.ActionService;
import com.dynatrace.diagnostics.sdk.ui.theme.AbstractTheme;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.interfaces.ServerAccessProvider;
import com.dynatrace.diagnostics.server.interfaces.ServerInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpRecordInfo;
import com.dynatrace.diagnostics.util.compatible.JvmInfo;
import com.dynatrace.diagnostics.util.compatible.Version;
import com.dynatrace.diagnostics.util.modern.FileTools;
import com.dynatrace.diagnostics.util.modern.WebstartUtils;
import com.dynatrace.diagnostics.util.modern.logging.RootLogger;
import com.dynatrace.diagnostics.util.modern.TemporaryFileManager;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryPoolMXBean;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.misc.Policy;
import org.jdom2.Element;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * The Client main class for use by an eclipse framework.
 * This is the main Application for the Dynatrace Client, implements the
 * IApplication by eclipse.
 * It also is used as a basic locator service, access client component instances
 * using the Client class and its statically initialized attributes and methods.
 *
 */
public class Client implements IApplication,
		InterclientCommunication.InterClientCommunicationListener, HumanInterface, ThemeProvider,
		UIThreadExecutorInterface, ClientAccessorInterface, CaffeineClientInterface {

	/* constants for the memory log output */
	private static final String MEMORY_M_PERM = "M perm";
	private static final String MEMORY_M_HEAP = "M heap, ";
	private static final String MEMORY = "memory: ";
	private static final String MEMORY_MEG = "m";
	private static final String MEMORY_M_XX_PERM_SIZE = "m -XX:PermSize=";
	private static final String MEMORY_M_XX_MAX_PERM_SIZE = "M -XX:MaxPermSize=";
	private static final String MEMORY_M_XMS = "M -Xms";
	private static final String MEMORY_XMX = "memory: -Xmx";
	/* flag that indicates that the registration dialog will be shown by default. */
    private static final boolean SHOW_VIEWER_REGISTER_DIALOG = false;

    /* name of the system property that allows to control client's auto connect functionality */
	private static final String NO_AUTO_CONNECT_VM_ARGUMENT = "noAutoConnect";
	
	/* properties used to redirect the client's config and session paths */
	public static final String CLIENT_CONFIG_PATH_REDIRECT_PROPERTY_NAME = "com.dynatrace.diagnostics.client.config.path";
	public static final String CLIENT_SESSION_PATH_REDIRECT_PROPERTY_NAME = "com.dynatrace.diagnostics.client.session.path";	
	
	private static final String AJAX_EDITION_SESSION_EXTENSION = ".dtas";
	private static String ajaxEditionSessionFile;
	
	/** the currently valid logger */
	private static Logger logger = Logger.getLogger(Client.class.getName());
	/** the valid preference store */
	private static ClientPreferenceStore preferencesStore = null;
	/**
	 * whether the OS resources should be tracked (enabled by setting
	 * the JVM property "com.dynatrace.diagnostics.trackOSResources")
	 */
	private static boolean isOSResourceTrackingEnabled = false;

	private static ClientWorkbenchAdvisor advisor = null;
	private static ReportManager reportManager = null;
	private static ArrayList<String> commandLineArgs = null;
	private static Display display = null;
	private static Clipboard clipboard = null;
	private static CopySupportingInterface copySupportingObject = null;
	private static PasteSupportingInterface pasteSupportingObject = null;
	private static AbstractTheme defaultTheme = new DefaultTheme();
	private static AbstractTheme nightModeTheme = new VistaTheme();
	private static IDEIntegrationManager ideIntegrationManager = null;
	// for testing only
	public static ServerInterface TESTServerInterface = null;
	public static List<DumpRecordInfo> TESTDumpRecordInfos = null;
	public static DumpSessionInfo TESTDumpMainInfo = null;
	
	private static DashboardManager dashboardManager;
	private static DashboardConfigManagerInterface dashboardConfigManager;
	private static Vector<ClientWindowStateListener> windowStateListeners = new Vector<ClientWindowStateListener>();
	private static TemporaryFileManager temporaryFileManager;
	private static AjaxEditionSessionHandler ajaxEditionSessionHandler;
	private static Timer timer;
	private static Timer licenseWorkstationTimer = null;
	
	private static TaggingSDK taggingSDK;
	
	/**
	 * this constructor should initialize configuration
	 * either configuration from the jnlp parameters or from the user input
	 */
	public Client() {
		/* this check is necessary to allow client tests to create test configuration
		 * before the client is initialized
		 */
		if (ClientTestEnvironment.isRunningAClientTestBundle()) {
			// The test configuration has to be in place before initConfiguration first reads the
			// client configuration.
			ClientTestEnvironment.initTestConfiguration();
		}

		// The human interface is registered before configuration loading, so dialogs requested
		// during that step have a target.
		ClientUtils.setHumanInterface(this);
		// allow server nodes bundles to use our human interface.
		initConfiguration();
	}

	/**
	 * initializes logging and the client configuration
	 */
	private void initConfiguration() {
		// The log directory has to exist before the logger is set up to write files into it.
		getClientConfig().getDirectoryLog().mkdirs();
		// The logger is set up first, so every later startup step can already log to file.
		initLogger(getClientConfig());

		/* intro and environment information */
		if (logger.isLoggable(Level.INFO)) {
			StringBuilder builder = new StringBuilder();
			builder.append("-----------------------------------------------------------------------------");
			logger.info(builder.toString());
			builder = new StringBuilder();
			builder.append(" ");
			builder.append(Version.getClientName());
			builder.append(" ");
			builder.append(Version.getCopyright());
			builder.append(" ");
			builder.append(Version.getCompany());
			logger.info(builder.toString());
			builder = new StringBuilder();
			builder.append("-----------------------------------------------------------------------------");
			logger.info(builder.toString());
			builder = new StringBuilder();
			builder.append(" version ");
			if(isBrowserDiagnostics()) {
				builder.append(Version.getBrowserDiagnosticsVersion());
			} else {
				builder.append(Version.getVersion());
			}
			builder.append(".");
			builder.append(Version.getBuildNumber());
			builder.append(" ");
			builder.append(Version.getPatchLevel());
			builder.append(" built ");
			builder.append(Version.getBuildDate());
			logger.info(builder.toString());
			logger.info("");
			builder = new StringBuilder();
			builder.append("platform: ");
			builder.append(System.getProperty("os.name"));
			builder.append(" ");
			builder.append(System.getProperty("os.version"));
			builder.append(", ");
			builder.append(System.getProperty("os.arch"));
			builder.append(JvmInfo.is64BitVM() ? " 64bit" : "");
			logger.info(builder.toString());
		}

		// This runs after logging is set up, so a server added from webstart properties is logged
		// and stored.
		addJwsServerToConfig();

		showMemoryRecommendations();

		// The temp directory is wiped on every start. Anything kept there does not survive a
		// restart.
		initTemporaryDirectory();

		File dirRoot = getClientConfig().getDirectoryRoot();
		// Exposes the client root as a system property for code that reads system properties
		// rather than the client configuration.
		System.setProperty("com.dynatrace.diagnostics.platformroot", dirRoot.getAbsolutePath());

		ClientMemoryManager clientMemoryManager = ClientMemoryManager.getInstance();
		// The client memory manager threshold is set at 70 percent of heap.
		clientMemoryManager.setHeapMemoryThresholdPct(70);
	}

	/**
	 * initializes (and clears the temporary directory on startup)
	 */
	private void initTemporaryDirectory() {
		File tempPath = getClientConfig().getDirectoryTemp();
		// clear temp directory on startup
		if (!FileTools.deleteDirectory(tempPath))
			logger.info("Unable to clear temporary directory");
		tempPath.mkdirs();
		// Managed temporary files live in the "managed" subfolder, created after the temp
		// directory is wiped, so the manager always starts empty.
		temporaryFileManager = new TemporaryFileManager(new File(tempPath, "managed"));
	}

	/**
	 * shows the memory size recommendations
	 */
	private void showMemoryRecommendations() {
		MemoryMXBean memBean = null;
		List<MemoryPoolMXBean> memPoolBeans = null;
		try {
			memBean = ManagementFactory.getMemoryMXBean();
			memPoolBeans = ManagementFactory.getMemoryPoolMXBeans();

			long curMaxPermSize = -1;
			long curInitPermSize = -1;

			for (MemoryPoolMXBean bean : memPoolBeans) {
				// Only the first memory pool whose name contains "Perm" is used. On a JVM with no
				// such pool both perm values stay -1, and the summary line leaves perm out.
				if (bean.getName().indexOf("Perm") == -1) // not containing a static memory area 
					continue;
				
				// A pool without usage data keeps the -1 markers. The scan still stops at this
				// first matching pool.
				if (bean.getUsage() != null) {
					curMaxPermSize = bean.getUsage().getMax();
					curInitPermSize = bean.getUsage().getInit();
				}

				break;
			}

			// Byte counts are turned into megabytes. For example, 268435456 bytes becomes 256. The
			// -1 marker is kept as it is.
			if (curMaxPermSize != -1) {
				curMaxPermSize = curMaxPermSize / 1024 / 1024;
			}
			if (curInitPermSize != -1) {
				curInitPermSize = curInitPermSize / 1024 / 1024;
			}

			// Bytes to megabytes, for example -Xmx2048m gives 2147483648 bytes and then 2048.
			long curMaxHeapSize = memBean.getHeapMemoryUsage().getMax();
			if (curMaxHeapSize != -1) {
				curMaxHeapSize = curMaxHeapSize / 1024 / 1024;
			}
			long curInitHeapSize = memBean.getHeapMemoryUsage().getInit() / 1024 / 1024;

			// recommended values are: reservation of 512 [mb] total physical memory
			long recommendHeapSize = 512;

			// detailed output on FINE level, summary otherwise
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, MEMORY_XMX + curMaxHeapSize + MEMORY_M_XMS + curInitHeapSize + MEMORY_M_XX_MAX_PERM_SIZE
						+ curMaxPermSize + MEMORY_M_XX_PERM_SIZE + curInitPermSize + MEMORY_MEG);
			} else  {
				if (curMaxPermSize != -1) {
					logger.log(Level.INFO, MEMORY + curMaxHeapSize + MEMORY_M_HEAP + curMaxPermSize + MEMORY_M_PERM);
				} else {
					logger.log(Level.INFO, MEMORY + curMaxHeapSize + MEMORY_M_HEAP);
				}				
			}

			// warning level if something is lower than recommended
			if (curMaxHeapSize != -1 && curMaxHeapSize < recommendHeapSize) {
				// The warning is logged when the heap maximum is below 512 MB. For example, a 256
				// MB maximum logs both lines.
				logger.log(Level.WARNING, "memory recommendations for total physical memory size: " + recommendHeapSize + " [mb]");
				logger.log(Level.WARNING, "please check your memory settings for the client configuration");
			}
		}
		catch (Throwable t) {
			// This check is best effort. Any failure, Errors included, is only logged and never
			// stops the client from starting.
			logger.log(Level.WARNING, "unable to retrieve memory recommendations", t);
		}
	}

	/**
	 * Indicates whether the logger has been created. Not
     * synchronized! Use only when you really need it and are aware
     * of possible multithreading problems.
     */
	public static boolean hasLoggerBeenCreated() {
		return loggerCreated;
	}

	/**
	 * Volatile so that a value written by the startup thread can be seen by other threads calling
	 * hasLoggerBeenCreated.
	 */
	private static volatile boolean loggerCreated = false;
	
	
	private static ClientIniFileManager iniFileParser;
	
	/**
	 * initializes logging with the default configuration
	 *
	 * @param clientConfig --
	 *            the active client configuration
	 */
	private void initLogger(ClientConfig clientConfig) {
		/* initialize the logger to save everything into log-output file */
		try {
			File logFile = clientConfig.getDirectoryLog();
			// Each log file is capped at 10 * 1024 * 1024 = 10485760 bytes. The number of files
			// kept comes from the configuration.
			RootLogger.init(logFile, this.getClass().getSimpleName(), clientConfig.isLogfileOutputHtml(), 10 * 1024 * 1024,
					clientConfig.getLogfileMaxFiles(), clientConfig.isLogfileAppend(), clientConfig
							.getConsoleLogLevel(), clientConfig.getFileLogLevel());
		} catch (Exception e) { // fail-safe
			Logger.getLogger(Logger.GLOBAL_LOGGER_NAME).severe(e.getMessage());
		}
		// The flag is set even when setup threw, so it means that setup was attempted, not that it
		// worked.
		loggerCreated = true;
	}
	
	
	public static TaggingSDK getTaggingSDK() {
		return taggingSDK;
	}
	/**
	 * Starts the eclipse part of the Dynatrace Client.<br />Please refer to {@link IApplication#start(IApplicationContext)}
	 */
	public Object start(IApplicationContext applicationContext) throws Exception {
		
		// The tagging SDK must exist before any runnable goes through runInDisplayThread. The
		// display field is only assigned later in start, so the display check there also
		// guarantees taggingSDK is set.
		AgentSDKFactory.initialize();
		taggingSDK = AgentSDKFactory.createTaggingSDK();
		
		/* load splash screen as soon as possible */
		PlatformUI.getPreferenceStore().setValue("SHOW_PROGRESS_ON_STARTUP", true);

		/* collect command line arguments */
		commandLineArgs = new ArrayList<String>();
		String[] args = ((String[]) applicationContext.getArguments().get("application.args"));
		for (String cmd : args) {
			commandLineArgs.add(cmd);
		}

		// The -reuse flag only decides, here, whether to hand the arguments to a running master
		// client. It is removed so the later argument handling does not see it.
		boolean isReuse = commandLineArgs.contains("-reuse");
		commandLineArgs.remove("-reuse");

		checkJvmProperties();

		// This has to be set before PlatformUI.createDisplay below, which creates the display.
		if (isOSResoucreTrackingEnabled()) {
			Policy.DEBUG_SWT_GRAPHICS = true;
		}

		// The display must exist before the theme library, the clipboard and the workbench, which
		// all take it.
		display = PlatformUI.createDisplay();

		if (!ThemeEnforcer.initLibrary(display)) {
			logWarning("Could not load theme enforcing library");
		}
				
		
		// check if this is a master client
		InterclientCommunication.initialize();

		if (InterclientCommunication.isLibraryAvailable()) {
			try {
				// The first client to start becomes master and receives the arguments of later
				// clients through receivedData.
				boolean isMasterClient = InterclientCommunication.checkFirstclient();
				if (isMasterClient) { // become master-client
					InterclientCommunication.setCommunicationListener(this);
				} else if (isReuse) { // another master-client instance is running, but we should reuse it
					// transmit our data to the other client

					// convert List<String> to String[]
					String[] cmdData = new String[commandLineArgs.size()];
					for (int i = 0; i < cmdData.length; i++) {
						cmdData[i] = commandLineArgs.get(i);
					}
					// A non-master started with -reuse forwards its remaining arguments to the
					// master and exits without creating the workbench. A non-master without -reuse
					// goes on as an independent client.
					InterclientCommunication.sendMessage(cmdData);
	
					return IApplication.EXIT_OK;
				}
			}
            catch(Throwable e) {
            	// Any failure here, including a missing native library, is logged and startup
            	// continues without inter-client communication.
            	logWarning("Initializing inter-client communication failed (disabling inter-client and silkperformer communication for this session): "
                        + (e.getMessage() != null ? e.getMessage() : e.getClass().getName()));
            }
        }

		advisor = new ClientWorkbenchAdvisor();
		// The clipboard is tied to this display and is disposed in the finally block below.
		clipboard = new Clipboard(display);

		/* register the newly created action service to allow framework independent ActionService implementations to be used with it */
		Bundle bundle = Platform.getBundle("com.dynatrace.diagnostics.client");
		BundleContext bundleContext = bundle.getBundleContext();
		// ActionServiceImpl is published as an OSGi service under the ActionService interface
		// name, with no service properties.
		bundleContext.registerService(
				ActionService.class.getName(),
				ActionServiceImpl.instance(),
				new Hashtable<String, Object>());

		/* IDE integration is not started for browser diagnostics */
		if(!isBrowserDiagnostics()) {
			try {
				initializeIDEIntegrationManager();
			} catch (Exception e) {
				logWarning("IDEIntegrationManager could not be initialized", e);
			}
			// If construction failed above, the field stays null. The IDE server is then not
			// started, and getIDEIntegrationManager returns null.
			if(ideIntegrationManager != null) {
					try {
						ideIntegrationManager.startIDEIntegrationServer();
					} catch (IOException e) {
						logWarning("IDEIntegrationManager could not be started", e);
					}
			}
		}		
				
		ClientTestEnvironment.loadTestBundle();

		// These static hooks are set before createAndRunWorkbench blocks, so code that runs while
		// the workbench starts up already finds them.
		PortletView.setHumanInterface(this);
		ClientUtils.setJadBinary(SysConfig.getInstance().getJadBinary());
		ClientUtils.setDebugMode(getDebugModeFromPreferenceStore());
		ClientUtils.setShowSummaryTooltips(getPreferenceStore().getBoolean("showHTMLTooltips"));
		ClientUtils.setUseChartCache(useChartCache());
		ClientUtils.setThemeProvider(this);
		ClientUtils.setUIThreadExecutor(this);
		ClientUtils.setIsLocalHelpAvailable(HelpManager.isLocalHelpAvailable());

		// for a branded coradiant installation force simple client mode
		if (ClientUtils.isEditionCoradiant()) {
			System.setProperty("com.dynatrace.diagnostics.client.mode", "simple");
		}

		if (ClientUtils.isClientModeSimple()) {
			PortletTypeRegistry.getInstance().setPortletTypesToIgnore(new String[] {
			        "com.dynatrace.diagnostics.portlets.memory.main.TotalMemory",
			        "com.dynatrace.diagnostics.portlets.memory.selective.SelectiveMemory",
			        "com.dynatrace.diagnostics.portlets.thread.Thread" });
		}

		if (ClientUtils.isViewerMode()) {
			PortletTypeRegistry typeRegistry = PortletTypeRegistry.getInstance();
			// The viewer-mode entry is added after the simple-mode list is set, so both lists
			// apply when both modes are on.
			typeRegistry.addPortletTypesToIgnore(
					new String[] { "com.dynatrace.diagnostics.client.domain.path.instrumentation.SensorConfiguration" }
			);
			typeRegistry.setExplicitSystemPortletTypes(
					new String[] { "com.dynatrace.diagnostics.portlets.system.System" }
			);
		}

		/* enable detached views, otherwise maximized views will overwrite quick menu and scoreboard bars, and sometimes we like to see views together */
		PlatformUI.getPreferenceStore().setValue("ENABLE_DETACHED_VIEWS", true);

		if (!isBrowserDiagnostics()) {
			registerClientAccessorInterface();
		}

		/* attach listeners for extensions provided by extension point name 'com.dynatrace.diagnostics.client.startup' */
		ExtensionListener extensionListener = new ExtensionListener() {

			// Null extension info is ignored. For any other extension, the "class" attribute of
			// its first config element names the startup handler.
			@Override
			public void extensionAdded(ExtensionInfo extensionInfo) {
				try {
					if (extensionInfo == null) {
						return;
					}
					Element[] configs = extensionInfo.getConfigs();
					/* launch the startup handler for the given extension */
					String className = configs[0].getAttribute("class").getValue();
					Class<?> clazz;
					ClientStartupHandler handler;
					clazz = extensionInfo.loadClass(className);
					// The handler class needs a public no-argument constructor and must implement
					// ClientStartupHandler. If it does not, the catch below logs it.
					handler = (ClientStartupHandler) clazz.newInstance();
					handler.startup();
				} catch (Throwable t) {
					// Failures are caught per extension, so one broken startup handler does not
					// stop the others.
					if (logger.isLoggable(Level.WARNING)) {
						logger.log(Level.WARNING, "Unable to launch Startup Handler for extension: " + extensionInfo.getBundleName(), t);
					}
				}
			}

			@Override
			public void extensionChanged(ExtensionInfo extensionInfo) {}

			@Override
			public void extensionRemoved(ExtensionInfo extensionInfo) {}

			@Override
			public void serviceShutdown() {}

			@Override
			public String getExtensionPointId() {
				return "com.dynatrace.diagnostics.client.startup";
			}

		};
		Discovery.instance().addExtensionListener(extensionListener);

		// createAndRunWorkbench blocks until the workbench closes. A restart request becomes
		// EXIT_RESTART for the Equinox launcher.
		try {
			/* the follow statement blocks until the Workbench is closed */
			if (PlatformUI.createAndRunWorkbench(display, advisor) == PlatformUI.RETURN_RESTART) {
				return IApplication.EXIT_RESTART;
			}
			return IApplication.EXIT_OK;
		} catch (Exception e) {// throw the exception
			logger.log(Level.SEVERE, "Cannot create and run workbench", e);
			throw e;
		} finally {
			// cleanup display
			if (!clipboard.isDisposed() && !display.isDisposed()) {
				// The clipboard is only disposed while the display is still alive, because it
				// belongs to that display.
				clipboard.dispose();
			}
			if (!display.isDisposed()) {
				display.dispose();
			}
			// Pairs with the initialize call at the top of start. It runs on every exit path after
			// the try, including exceptions.
			AgentSDKFactory.uninitialize();
		}
    }

	/**
	 * converts the string value of the property identified by <code>name</code> into an integer value,
	 * returns <code>defaultValue</code> if the specified name is not available in system properties
	 * or the value of the property cannot be converted into an integer
	 *
	 * @param name name of system property which holds the attribute
	 * @param defaultValue return value if property cannot be found in system properties or converted
	 */
	private int getSystemProperty(String name, int defaultValue) {
		// An unset or non-numeric property gives defaultValue. For example, "abc" gives the
		// default.
		String value = System.getProperty(name);

		if (value == null)
			return defaultValue;

		try {
			return Integer.parseInt(value);
		}
		catch (NumberFormatException nfe) {
			return defaultValue;
		}
	}
	
	/**
	 * returns <code>true</code> only if the property identified by <code>name</code> has the string value "true",
	 * otherwise <code>false</code>; <code>defaultValue</code> is not used
	 *
	 * @param name name of system property which holds the attribute
	 * @param defaultValue not used
	 */
	private boolean getSystemProperty(String name, boolean defaultValue) {
		// Only the exact text "true" counts, so "TRUE" or "yes" give false.
		return Boolean.TRUE.toString().equals(System.getProperty(name));
	}

	/**
	 * adds the server passed via webstart system properties to the client configuration
	 */
	private void addJwsServerToConfig() {
		// Only webstart launches outside viewer mode bring a server from system properties.
		if (WebstartUtils.isWebstart() && !ClientUtils.isViewerMode()) {
			String serverAddress = System.getProperty("com.dynatrace.client.config.server");
			String serverPort = System.getProperty("com.dynatrace.client.config.server.port");
			String serverName = System.getProperty("com.dynatrace.client.config.server.name");
			String userName = System.getProperty("com.dynatrace.client.config.user.name");
			int tunnelPort = getSystemProperty("com.dynatrace.client.config.tunnel.port", 0);
			boolean isTunnelledConnection = getSystemProperty("com.dynatrace.client.config.tunnel.enabled", false);
			// Both address and port are required. Otherwise nothing is added.
			if (serverAddress != null && serverPort != null) {
				ServerConnectionConfig connectionConfig = new ServerConnectionConfig();
				connectionConfig.setServerAddress(serverAddress);
				// Precondition: the port property must be numeric. A NumberFormatException here is
				// not caught, so it escapes the constructor.
				connectionConfig.setServerPort(Integer.parseInt(serverPort));
				if(serverName != null && serverName.length() > 0) {
				    connectionConfig.setServerName(serverName);
				}
				connectionConfig.setTunnelPort(tunnelPort);
				connectionConfig.setTunnelledConnection(isTunnelledConnection);
				// User configured via Webstart as a possible initial user on
				// the configured server.
				connectionConfig.setUserId("");
				// The password is always empty and never remembered, so the user has to log in on
				// first connect.
				connectionConfig.setPassword("");
				if (userName != null) {
					connectionConfig.setUserId(userName);
				}
				connectionConfig.setRememberPassword(false);

				CommunicationRegistry communicationRegistry = CommunicationRegistry.getInstance();
				ServerCommunicationManager communicationManager = communicationRegistry.getCommunicationManager(connectionConfig.getServerAddress(),
				                                                                                                connectionConfig.getServerPort());
				// A server with the same address and port is only registered once. Repeated
				// webstart launches do not add duplicates or store the configuration again.
				if (communicationManager == null) {
					communicationManager = communicationRegistry.createServerCommunicationManager(connectionConfig);
					// The server reference is requested before the manager is added to the
					// registry.
					communicationManager.getServerReference();
					communicationRegistry.addServerCommunicationManager(communicationManager);
					getConfigManager().storeCurrentConfiguration();
				}
			}
		}

	}
	/**
	 * Stop is called by eclipse if the Client is stopping. There are no currently disposable instances that need special treatment.
	 */
	public void stop() {}
	
	/**
	 * checks the JVM properties and writes INFO message to the log output
	 */
	private void checkJvmProperties() {
		// Read before the display is created, so the SWT graphics debug flag in start is set in
		// time.
		isOSResourceTrackingEnabled =
			Boolean.parseBoolean(System.getProperty("com.dynatrace.diagnostics.trackOSResources", "false"));

		// UI test runs always track OS resources, whatever the property says.
		if (ClientTestEnvironment.RUNNING_UI_TESTS) {
			isOSResourceTrackingEnabled = true;
		}

		if (logger.isLoggable(Level.INFO)) {
			if (isOSResourceTrackingEnabled) {
				logger.info("OS resource tracking is enabled");
			}
		}
	}

	/**
	 * Close the Client.
	 *
	 * @return true if the Client has been closed
	 */
	public static boolean close() {
		return PlatformUI.getWorkbench().close();
	}

	/**
	 * gets the action bar advisor
	 *
	 * @return the current client action bar advisor
	 */
	public static ClientActionBarAdvisor getActionBarAdvisor() {
		return advisor.getWindowAdvisor().getActionBarAdvisor();
	}

	/**
	 * sets the status line message
	 * @param msg the message
	 */
	public static void setStatusLineMessage(final String msg) {
		advisor.getWindowAdvisor().getActionBarAdvisor().getStatusLineManager().setMessage(msg);
	}

	/** @returns the status line manager */
	public static IStatusLineManager getStatusLineManager() {
		return advisor.getWindowAdvisor().getActionBarAdvisor().getStatusLineManager();
	}

	/** @returns the coolbar manager */
	public static ICoolBarManager getCoolBarManager() {
		return advisor.getWindowAdvisor().getActionBarAdvisor().getCoolBarManager();
	}

	/**
	 * gets the window advisor
	 * @return the current client window advisor
	 */
	public static ClientWindowAdvisor getWindowAdvisor() {
		return advisor.getWindowAdvisor();
	}
	/**
	 * Returns the active dashboard which is displayed.
	 *
	 * @return DashboardInterface the active dashboard
	 */
	public static DashboardInterface getVisualizedDashboard() {
		return advisor.getWindowAdvisor().getVisualizedDashboard();
	}

	/**
	 * Gets the shell of the currently active window.<br>
	 * Shorthand for <code>{@link #getActiveWorkbenchWindow()}.getShell()</code>
	 * @return the shell of the currently active window
	 */
	public static Shell getShell() {
		return getActiveWorkbenchWindow().getShell();
	}

	/**
	 * @return the client configuration for the current session
	 */
	public static ClientConfig getClientConfig() {
		return ClientConfigManager.getInstance().getClientConfig();
	}

	/**
	 * gets the configuration manager
	 *
	 * @return the client configuration manager
	 */
	public static ClientConfigManager getConfigManager() {
		return ClientConfigManager.getInstance();
	}

	/**
	 * Gets the main bundle
	 * @return the main bundle
	 */
	public static Bundle getBundle() {
		return Activator.getDefault().getBundle();
	}

	/**
	 * Gets the resource url for the specified resource from the client bundle
	 * @param resource
	 * @return the resource url for the specified resource from the client bundle
	 */
	public static URL getResource(String resource) {
		return getBundle().getResource(resource);
	}

	/**
	 * Gets the currently active shell
	 * @return active shell
	 */
	public static Shell getActiveShell() {
		return getShell();
	}

	/**
	 * @return true if a dialog is active.
	 */
	public static boolean isDialogActive() {
		// True whenever the active shell is not the main window shell, and that includes the case
		// where no shell is active at all.
		return display.getActiveShell() != advisor.getActiveWorkbench().getActiveWorkbenchWindow().getShell();
	}

	/**
	 * Returns the current default theme instance for the client
	 *
	 * @return the current default theme instance for the client
	 */
	public static AbstractTheme getTheme() {
		// The night mode setting is checked on every call, so a change applies the next time a
		// theme is requested. Both theme instances are shared across the client.
		if (getClientConfig().isNightModeEnabled()) {
			return nightModeTheme;
		}
		return defaultTheme;
	}

	/**
	 * Applies the specified background and foreground color to the given control and all contained child controls
	 *
	 * @param control
	 * @param foregroundColor
	 * @param backgroundColor
	 */
	public void applyThemeRecursively(Control control, Color foregroundColor, Color backgroundColor) {
		getTheme().applyToRecursively(control, foregroundColor, backgroundColor);
	}


	/** @return the display */
	public static Display getDisplay() {
		return display;
	}

	/** @return true if the display is initialized, otherwise false */
	public static boolean hasDisplay() {
		return display != null;
	}

	/** @return true if the current thread is the display thread */
	public static boolean isDisplayThread() {
		return getDisplay().getThread() == Thread.currentThread();
	}

	/** @return true if the client is running, false otherwise */
	public static boolean isRunning() {
		return ClientUtils.isRunning();
	}

	@Override
	public void runInUIThread(Runnable runnable, boolean runAsync) {
		runInDisplayThread(runnable, runAsync);
	}

	/** @see Client#runInUIThread(Runnable, boolean) */
	public static void runInDisplayThread(Runnable runnable, boolean runAsync) {
		Display display = getDisplay();

		// When there is no display yet, or it has been disposed, the runnable is dropped without
		// notice. This holds for both the synchronous and the asynchronous case, and callers get
		// no error.
		if ((display != null) && !display.isDisposed()) {
			// The runnable is wrapped and the client path is linked before dispatch, so the code
			// that runs on the display thread stays tied to the calling thread's path.
			Runnable taggedRunnable = taggingSDK.createServerPathRunnable(runnable);
			taggingSDK.linkClientPath(runAsync);
			if (runAsync) {
				display.asyncExec(taggedRunnable);
			} else {
				// syncExec blocks the caller until the display thread has run the wrapped
				// runnable.
				display.syncExec(taggedRunnable);
			}
		}
	}

	/** @returns the standard system font */
	public static Font getSystemFont() {
		return getDisplay().getSystemFont();
	}
	/**
	 * Returns the Dynatrace Client clipboard instance associated with the client workbench.
	 * @return the Dynatrace Client clipboard instance associated with the client workbench.
	 */
	public static Clipboard getClipboard() {
		return clipboard;
	}

	/** @return the dashboard manager */
	public static ClientDashboardManagerInterface getDashboardManager() {
		// Created on first use and not synchronized, so the first call should come from one
		// thread.
		if (dashboardManager == null) {
			if (!isRunning()) {
				// Before the workbench runs, no manager is created and the call throws instead.
				throw new IllegalStateException("Client workbench is not running. Failed to create dashboard manager.");
			}
			dashboardManager = new DashboardManager();
			ClientUtils.setDashboardManager(dashboardManager);
		}

		return dashboardManager;
	}

	/** @returns the dashboard config manager (current only the local)*/
	public static DashboardConfigManagerInterface getDashboardConfigManager() {
		if (dashboardConfigManager == null) {
			dashboardConfigManager = new LocalDashboardConfigManager();
		}

		return dashboardConfigManager;
	}

	/**
	 *
	 * @return <code>IWorkbenchWindow</code><br/>
	 * The current workbench window.
	 */
	public static IWorkbenchWindow getActiveWorkbenchWindow(){
		return advisor.getWindowAdvisor().getActiveWindow();
	}

	/**
	 * gets the quick menu manager
	 *
	 * @return the quick menu manager
	 */
	public static QuickMenuManager getQuickMenuManager() {
		return advisor.getWindowAdvisor().getQuickMenuManager();
	}

	/**
	 * @return The current workbench.
	 */
	public static IWorkbench getActiveWorkbench() {
		return advisor.getActiveWorkbench();
	}

	/** @return the preference store */
	public static ClientPreferenceStore getPreferenceStore() {
		if (preferencesStore == null) {
			// The field is assigned before the defaults are set. initializeDefaultPreferences
			// calls getPreferenceStore again, and with the field still null that would recurse
			// forever.
			preferencesStore = new ClientPreferenceStore();
			initializeDefaultPreferences();
			ClientUtils.setPreferenceStore(preferencesStore);
		}
		return preferencesStore;
	}

	/** resets the preference store */
	public static void resetPreferenceStore() {
		// The stored preferences are the client.properties file in the conf directory.
		File clientPropertiesFile = new File(getClientConfig().getDirectoryConf() + "/" + "client.properties");
		if (clientPropertiesFile.exists()) {
			boolean deleted = clientPropertiesFile.delete();
			if (!deleted) {
				StringBuilder stringBuilder = new StringBuilder();
				stringBuilder.append("Could not delete ");
				stringBuilder.append("\"");
				stringBuilder.append(clientPropertiesFile.getAbsolutePath());
				stringBuilder.append("\"");
				MessageDialog.openWarning(getShell(), "Failed to reset Preferences", stringBuilder.toString());
			}
		}

		// The store is dropped even when the file could not be deleted. The next
		// getPreferenceStore builds a fresh store and re-registers it with ClientUtils.
		preferencesStore = null;
	}

	/** Initializes the default preferences */
	private static void initializeDefaultPreferences() {
		getPreferenceStore().setDefault("debug", false);
		getPreferenceStore().setDefault("showWorkflowBar", true);
		// In browser diagnostics mode the sidebar keys get no defaults here.
		if (isBrowserDiagnostics()) {
			// important or we have an empty quick menu
			getPreferenceStore().setDefault("showQuickMenuBar", false);
			// important or we have an empty dashboards combo
			getPreferenceStore().setDefault("showDashboardBar", false);
		} else {
			getPreferenceStore().setDefault("showQuickMenuBar", true);
			getPreferenceStore().setDefault("sidebarwidth", 250);
			getPreferenceStore().setDefault("sidebarvis", true);
			getPreferenceStore().setDefault("sidebarpin", true);
			getPreferenceStore().setDefault("showDashboardBar", true);
		}
		getPreferenceStore().setDefault("showHTMLTooltips", true);
		getPreferenceStore().setDefault("useChartDoubleBuffer", true);
		getPreferenceStore().setDefault("useChartCache", true);
	}

	/** @return whether the client is running in debug mode */
	public static boolean isDebugMode() {
		return ClientUtils.isDebugMode();
	}


	private static boolean getDebugModeFromPreferenceStore() {
		return getPreferenceStore().getBoolean("debug");
	}

	/** @return whether the client is running in viewer mode */
	public static boolean isViewerMode() {
		return ClientUtils.isViewerMode();
	}

	/** @return whether the client is running as browser diagnostics */
	public static boolean isBrowserDiagnostics() {
		return ClientUtils.isBrowserDiagnostics();
	}

	/** @return whether the client is running in workstation mode */
	public static boolean isWorkstation() {
		return ClientUtils.isWorkstation();
	}

	/** @return whether the client is running in event notification mode */
	public static boolean isEventNotificationEnabled() {
		return getClientConfig().isEventNotificationEnabled();
	}

	/**
	 * @return true if the client should function in kiosk mode.
	 */
	public static boolean isKioskMode() {
		return "kiosk".equals(System.getProperty("com.dynatrace.client.mode"));
	}

	/**
	 *
	 * @return <code>boolean</code><br/>
	 * <code>true</code> when the VM property -Dcom.dynatrace.diagnostics.trackOSResources = <code>true</code>
	 * is set, otherwise <code>false</code>.
	 */
	public static boolean isOSResoucreTrackingEnabled(){
		return isOSResourceTrackingEnabled;
    }

	/** @return whether the workflow bar is displayed */
	public static boolean isShowingWorkflowBar() {
		return getPreferenceStore().getBoolean("showWorkflowBar");
	}

	/** @return whether the dashboard bar is displayed */
	public static boolean isShowingDashboardBar() {
		return getPreferenceStore().getBoolean("showDashboardBar");
	}

	/** @return the dashboard bar mode */
	public static DashboardBar.Mode getDashboardBarMode() {
		// The first declared constant is the fallback mode. It is returned when the preference is
		// empty or cannot be parsed.
		DashboardBar.Mode mode = DashboardBar.Mode.values()[0];

		try {
			String name = getPreferenceStore().getString("dashboardMode");
			if (name != null && name.length() > 0) {
				mode = DashboardBar.Mode.valueOf(name);
			}
		}
		catch (Exception e) {
			logger.log(
				Level.WARNING, "Error while retrieving preference \"" + "dashboardMode" + "\"" +
					" from client's preference store.", e);
			// An unknown name makes valueOf throw. The stored value is then overwritten with the
			// fallback name, so the next call reads a valid mode and does not log this again.
			getPreferenceStore().setValue("dashboardMode", mode.name());
			logger.log(Level.INFO, "Corrupted value for preference \"" + "dashboardMode" + "\"" +
				" has been replaced by default value.");
		}

		return mode;
	}

	/** @return whether the quick menu bar is displayed */
	public static boolean isShowingQuickMenuBar() {
		return getPreferenceStore().getBoolean("showQuickMenuBar");
	}

	/** sets the state of the quick menu bar */
	public static void setShowingQuickMenuBar(boolean show) {
		getPreferenceStore().setValue("showQuickMenuBar", show);
	}

	/** @return the soft sidebar width */
	public static int getQuickMenuBarShellWidth() {
		return getPreferenceStore().getInt("sidebarwidth");
	}

	/** sets the soft sidebar width */
	public static void setQuickMenuBarShellWidth(int width) {
		getPreferenceStore().setValue("sidebarwidth", width);
	}

	/** @return whether the quick menu bar shell is visible */
	public static boolean isQuickMenuBarShellVisible() {
		return getPreferenceStore().getBoolean("sidebarvis");
	}

	/** sets whether the quick menu bar shell is visible */
	public static void setQuickMenuBarShellVisible(boolean visible) {
		getPreferenceStore().setValue("sidebarvis", visible);
	}

	/** @return whether the quick menu bar shell is pined */
	public static boolean isQuickMenuBarShellPinned() {
		return getPreferenceStore().getBoolean("sidebarpin");
	}

	/** sets whether the quick menu bar shell is pinned */
	public static void setQuickMenuBarShellPinned(boolean pinned) {
		getPreferenceStore().setValue("sidebarpin", pinned);
	}

	/** @return whether the HTML tooltips are shown */
	public static boolean isShowingHTMLTooltips() {
		return getPreferenceStore().getBoolean("showHTMLTooltips");
	}

	/** @return whether all charts use double buffering or not */
	public static boolean useChartDoubleBuffering() {
		return getPreferenceStore().getBoolean(
			"useChartDoubleBuffer");
	}

	/** @return whether all charts use caching or not */
	public static boolean useChartCache() {
		return getPreferenceStore().getBoolean(
			"useChartCache");
	}

	/** @return whether trees should be virtualized and therefore drawn on demand */
	public static boolean useVirtualTrees() {
		return ClientUtils.useVirtualTrees();
	}

	/**
	 * turns the JFace error dialogs on / off
	 *
	 * @param ignoreErrors
	 *
	 * whether JFace errors are ignored
	 */
	private static void setJFaceErrorReporting(boolean ignoreErrors) {
		SafeRunnable.setIgnoreErrors(ignoreErrors);
	}

	/**
	 * Sets the window title.
	 *
	 * @param title to be displayed (null resets to default title)
	 */
	public static void setWindowTitle(String title) {
		advisor.getWindowAdvisor().setWindowTitle(title);
	}

	/** Restores the default window title. */
	public static void restoreWindowTitle() {
		advisor.getWindowAdvisor().restoreWindowTitle();
	}

	/** logs a debug message with INFO level if the Client is set to debug mode */
	public static void logDebug(String msg) {
		if(isDebugMode())
			logger.log(Level.INFO, "[DEBUG] " + msg);
	}

	/** logs a debug message with INFO level if the Client is set to debug mode */
	public static void logDebug(String msg, Throwable throwable) {
		if(isDebugMode())
			logger.log(Level.INFO, "[DEBUG] " + msg, throwable);
	}

    public static void logFine(String msg) {
        logger.log(Level.FINE, msg);
    }
    
	public static void logFiner(String msg) {
		logger.log(Level.FINER, msg);
	}

	public static void logFinest(String msg) {
		logger.log(Level.FINEST, msg);
	}
	
	/** logs an info message with INFO level */
	public static void logInfo(String msg) {
		logger.log(Level.INFO, msg);
	}

	/** logs an info message with INFO level */
	public static void logInfo(String msg, Throwable throwable) {
		logger.log(Level.INFO, msg, throwable);
	}

	public static void logSevere(String msg) {
		logger.log(Level.SEVERE, msg);
	}
	
	/** logs an error message with SEVERE level */
	public static void logSevere(String msg, Throwable throwable) {
		logger.log(Level.SEVERE, msg, throwable);
	}

	/** logs an error message with a warn(ing) level */
	public static void logWarning(String msg, Throwable throwable) {
		logger.log(Level.WARNING, msg, throwable);
	}

	public static void logWarning(String msg) {
		logger.log(Level.WARNING, msg);
	}

	/**  @returns the IDEIntegrationManager, which allows IDE plugin communication */
	public static IDEIntegrationManager getIDEIntegrationManager() {
		return ideIntegrationManager;
	}

	/** Initializes IDEIntegrationManager, which allows IDE plugin communication */
	private static void initializeIDEIntegrationManager() {
		// Precondition: the host value is not null, because equals is called on it directly.
		String host = getClientConfig().getIDEIntegrationPluginServerHost();
		int port = getClientConfig().getIDEIntegrationPluginServerPort();

		// An empty host binds the IDE integration server to all interfaces.
		if (host.equals("")) {
			// Any interface.
			ideIntegrationManager = new IDEIntegrationManager(port);
		} else {
			try {
				// A host that does not resolve falls back to all interfaces instead of failing.
				InetAddress address = InetAddress.getByName(host);
				ideIntegrationManager = new IDEIntegrationManager(port, address);
			} catch (UnknownHostException e) {
				// If the address is wrong, use any interface.
				ideIntegrationManager = new IDEIntegrationManager(port);
			}
		}
	}

	/** @returns the report manager which is one per client (not for each server) */
	public static ReportManager getReportManager() {
		// Created on first use. cleanUpReportManager clears the field, so the next call creates a
		// new manager.
		if (reportManager == null) {
			initializeReportManager();
		}
		return reportManager;
	}

	/** Initializes the report manager */
	public static void initializeReportManager(){
		reportManager = new ReportManager(getClientConfig().getDirectoryReport());
	}

	/** cleans up the report manager */
	public static void cleanUpReportManager(){
		if(reportManager != null){
			reportManager.cleanUp();
			reportManager = null;
		}
	}

	/**
	 * Checks whether we are on Windows.
	 *
	 * @return True if the platform is Windows.
	 */
	public static boolean isWin32() {
		return "win32".equals(Platform.getOS());
	}

	/**
	 * Checks wether we are on Linux.
	 *
	 * @return True if the platform is Linux.
	 */
	public static boolean isLinux() {
		return "linux".equals(Platform.getOS());
	}

	/**
	 * Any value of the noAutoConnect property, even an empty one, turns auto-connect off for this
	 * JVM.
	 */
	protected static void performAutoConnect() {
		// allow user to deactivate auto-connect for the current JVM session
		boolean autoConnectDeactivated = System.getProperty(NO_AUTO_CONNECT_VM_ARGUMENT) != null;

		if (logger.isLoggable(Level.INFO) && autoConnectDeactivated) {
			logger.info("Automatic connection is disabled");
		}

		// Viewer and workstation clients never connect automatically.
		if (!(isViewerMode() || isWorkstation()) && !autoConnectDeactivated) {
			CommunicationRegistry.getInstance().performAutoConnect();
		}
	}

	/**
	 * indicates that the main application Window is open and ready to
	 * process input
	 */
	public static void mainWindowOpened() {
		// JFace error dialogs are suppressed unless debug mode is on.
		setJFaceErrorReporting(!isDebugMode());
		// Only viewer mode ends the splash screen at this point.
		if (isViewerMode()) {
			// after loading started
			Platform.endSplash();
		}
		PreferenceManager pm = getActiveWorkbench().getPreferenceManager();
		pm.remove("org.eclipse.help.ui.browsersPreferencePage"); // remove external browser preference
		/* handle the initially given command line arguments */
		handleInitialCommandLineArguments();

		getActiveWorkbenchWindow().getShell().forceActive();

		/* check if a config load issue was reported during startup */
		checkForConfigurationLoadErrors();

		activateDefaultDashboard();

		if (!ClientTestEnvironment.isRunningAClientTestBundle()) {
			// The dashboardManager field is read directly here. It is not null because
			// activateDefaultDashboard, called just above, goes through getDashboardManager and
			// creates it on first use.
			final AbstractJob<?> loadLastOpenedDashboards = dashboardManager.loadLastOpenedDashboards();
			if (loadLastOpenedDashboards != null) {
				// Auto-connect is delayed until the job restoring the last opened dashboards has
				// finished, so connecting starts after those dashboards are back. If no job is
				// returned, or in a client test bundle, it connects at once.
				loadLastOpenedDashboards.addJobChangeListener(new JobChangeAdapter() {

					@Override
					public void done(IJobChangeEvent event) {
						performAutoConnect();
					}

				});
			}
			else {
				performAutoConnect();
			}
		}
		else {
			performAutoConnect();
		}
		
		ClientUtils.setDisplay(getDisplay());
		ClientUtils.setClientShell(getShell());
		ClientUtils.setStatusLineManager(getStatusLineManager());

		String trueSightHost = getConfigManager().getClientConfig().getTrueSightHost();
		ClientUtils.setTrueSightConfigured(trueSightHost != null && trueSightHost.length() > 0);

		// select all text of a text field on Ctrl+A
		getDisplay().addFilter(SWT.KeyDown, new Listener() {
			@Override
			public void handleEvent(Event e) {
		         // MOD1 maps to Ctrl, or Command on macOS. The state mask must match exactly, so
		         // Ctrl+Shift+A is not caught. Only plain Text widgets match, not subclasses.
		         if (e.stateMask == SWT.MOD1 && e.keyCode == 'a' && e.widget.getClass() == Text.class) {
		                ((Text)e.widget).selectAll();
		          }
			}
		 });

		if (ClientTestEnvironment.RUNNING_SIMULATION) {
			notifyListenersMainWindowOpen();
		}
	}

	/** Activates the default dashboard if one is selected. */
	public synchronized static void activateDefaultDashboard(){
		if (getDashboardManager().hasDefaultDashboard()) {
			// Runs synchronously, so this returns only after the default dashboard has been
			// activated, unless there is no display.
			runInDisplayThread(new Runnable() {
				@Override
				public void run() {
					dashboardManager.activateDefaultDashboard();
				}
			}, false);
		}
	}

	/** Launches the embedded server (if used in the Client setup) */
	public static void launchEmbeddedServer(){
		JobFeedbackListener<Object> serverStartupFeedbackListener = new JobFeedbackAdapter<Object>() {
			@Override
			public void jobFinished(Object owner, Object result){
			}

			@Override
			public void jobFinishedWithErrors(Object owner, final Throwable throwable){
				runInDisplayThread(new Runnable() {
					@Override
					public void run(){
						logSevere("Failed to start server", throwable);
						MessageDialog.openError(getShell(), "Startup Error", TextUtils.merge("An error occurred during {0} startup. " +
							"Please check log files to locate the problem. {1} will exit now.", new Object[] { Version.getServerName(), Version.getClientName() }));
						// If the embedded server cannot start, the client shows an error and then
						// closes. A successful start needs no feedback.
						close();
					}
				}, false);
			}
		};
		ServerStartupJob serverStartupJob = new ServerStartupJob(serverStartupFeedbackListener);
		logInfo("Starting embedded server...");
		// A short-priority user job, so the platform shows its progress to the user.
		serverStartupJob.setPriority(Job.SHORT);
		serverStartupJob.setUser(true);
		JobManager.instance().schedule(serverStartupJob);

	}

	/** Shuts down the embedded server (if used in the Client setup) */
	public static void shutdownEmbeddedServer(){
		JobFeedbackListener<Object> serverShutdownFeedbackListener = new JobFeedbackAdapter<Object>() {
			@Override
			public void jobFinished(Object owner, Object result){
			}

			@Override
			public void jobFinishedWithErrors(Object owner, final Throwable throwable) {
				runInDisplayThread(new Runnable() {
					@Override
					public void run() {
						logSevere("Failed to shutdown server", throwable);
						MessageDialog.openError(getShell(), "Shutdown Error", TextUtils.merge("An error occurred during {0} shutdown. " +
							"Please check log files to locate the problem. {1} will exit now.", new Object[] { Version.getServerName(), Version.getClientName() }));
						close();
					}
				}, false);
			}
		};
		ServerShutdownJob serverShutdownJob = new ServerShutdownJob(serverShutdownFeedbackListener);
		logInfo("Stopping embedded server...");
		serverShutdownJob.setPriority(Job.SHORT);
		serverShutdownJob.setUser(true);
		JobManager.instance().schedule(serverShutdownJob);
	}

	/** handles all command line arguments at startup */
	public static void handleInitialCommandLineArguments() {
		handleCommandLineArguments(commandLineArgs);
	}

	/**
	 * handles the given command line arguments
	 *
	 * @param args List<String> the command line arguments
	 */
	public static void handleCommandLineArguments(Collection<String> args) {
		// copy the collection to prevent modifications to the incoming collection
		ArrayList<String> commandLineArguments = new ArrayList<String>(args);

		/* log received commands */
		String arguments = null;
		if (isDebugMode()) {
			arguments = new String("Received commands: ");
			for (String cmd : commandLineArguments) {
				arguments = arguments + cmd + ": ";
			}
			logInfo(arguments);
		}

		// ignore reuse argument, has already been used
		if (commandLineArguments.contains("-reuse")) {
			commandLineArguments.remove("-reuse");
		}

		if (!isViewerMode()) {
			if (commandLineArguments.contains("-dashboard")) {
				int cmdIndex = commandLineArguments.indexOf("-dashboard");
				// Precondition: -dashboard must be followed by a value. This lookup is outside the
				// try, so a trailing -dashboard throws IndexOutOfBoundsException out of the
				// method. The same applies to -searchpath, -showapi and -appsessionname.
				String dashboardArgument = commandLineArguments.get(cmdIndex + 1);
				boolean success = false;
				try {
					if (dashboardArgument != null && !dashboardArgument.isEmpty()) {
						String dashboardFileName = new String(dashboardArgument);
						// A bare name gets the suffix appended, for example "ops" becomes
						// "ops.dashboard.xml". A name already ending in the suffix is used as
						// given.
						if(!dashboardFileName.endsWith(".dashboard.xml")) {
							dashboardFileName += ".dashboard.xml";
						}
						success = OpenDashboardsAction.instance().openDashboardFromPath(dashboardFileName, false);
					}
					if (!success) {
						logWarning("Failed to open dashboard: " + dashboardArgument);
					}
					else {
						logInfo("Opened dashboard: " + dashboardArgument);
				}
				}
				catch (Throwable t) {
					logSevere("Failed to open dashboard: " + dashboardArgument, t);
				}
				commandLineArguments.remove("-dashboard");
				commandLineArguments.remove(dashboardArgument);
			}
			if (commandLineArguments.contains("-searchpath")) {
				int cmdIndex = commandLineArguments.indexOf("-searchpath");
				String searchPurePathArg = commandLineArguments.get(cmdIndex + 1);
				ClientIntegration.openPurePath(searchPurePathArg);

				commandLineArguments.remove("-searchpath");
				commandLineArguments.remove(searchPurePathArg);
			}
			if (commandLineArguments.contains("-showapi")) {
				int cmdIndex = commandLineArguments.indexOf("-showapi");
				String showApiArg = commandLineArguments.get(cmdIndex + 1);
				ClientIntegration.openApiBreakdown(showApiArg);
				commandLineArguments.remove("-showapi");
				commandLineArguments.remove(showApiArg);
			}
			if (commandLineArguments.contains("-startrecording")) {
				String sessionRecordingName;
				int cmd1Index = commandLineArguments.indexOf("-startrecording");
				// Fewer than cmd1Index + 2 elements means nothing follows the flag. For example,
				// the list [-startrecording] has size 1 and index 0, and 1 < 2, so the recording
				// is named "Session".
				if (commandLineArguments.size() < cmd1Index + 2) { // next command not found
					sessionRecordingName = "Session";
				} else {
					sessionRecordingName = commandLineArguments.get(cmd1Index + 1);
				}
				// -lock is a flag: it is read and removed with the arguments below.
				boolean isSessionLocked = commandLineArguments.contains("-lock");
				if (commandLineArguments.contains("-appsessionname")) {
					int cmd2Index = commandLineArguments.indexOf("-appsessionname");
					String appSessionName = commandLineArguments.get(cmd2Index + 1);
					ClientIntegration.startSessionRecording(sessionRecordingName, appSessionName, isSessionLocked, true);
					commandLineArguments.remove("-appsessionname");
					commandLineArguments.remove(appSessionName);
				} else {
					ClientIntegration.startSessionRecording(sessionRecordingName, null, isSessionLocked, true);
				}
				commandLineArguments.remove("-startrecording");
				commandLineArguments.remove(sessionRecordingName);
				commandLineArguments.remove("-lock");
			}
			if (commandLineArguments.contains("-stoprecording")) {
				if (commandLineArguments.contains("-appsessionname")) {
					int cmdIndex = commandLineArguments.indexOf("-appsessionname");
					String appSessionName = commandLineArguments.get(cmdIndex + 1);
					ClientIntegration.stopSessionRecording(appSessionName);
					commandLineArguments.remove("-appsessionname");
					commandLineArguments.remove(appSessionName);
				} else {
					ClientIntegration.stopSessionRecording(null);
				}
				commandLineArguments.remove("-stoprecording");
			}
			if (commandLineArguments.contains("-currentsessionid")) {
				int cmdIndex = commandLineArguments.indexOf("-appsessionname");
				String appSessionName = cmdIndex >= 0 ? commandLineArguments.get(cmdIndex + 1) : null;
				ClientIntegration.findCurrentRecordingSession(appSessionName);
				commandLineArguments.remove("-currentsessionid");
				commandLineArguments.remove("-appsessionname");
				commandLineArguments.remove(appSessionName);
			}
			if (commandLineArguments.contains("-maximize")) {
				runInDisplayThread(new Runnable() {
					@Override
					public void run() {
						getShell().setMaximized(true);
					}
				}, false);
				commandLineArguments.remove("-maximize");
			}
						
			logger.info("com.dynatrace.client.mode=" + System.getProperty("com.dynatrace.client.mode"));
			int dashboardSwitchInterval = -1;
			// The kiosk mode system property wins over a -kiosk argument and always uses 30000 ms.
			// A -kiosk argument passed with it stays in the list and is later reported as an
			// unknown command.
			if (isKioskMode()) {
				dashboardSwitchInterval = 30000;
				getDashboardManager().activateKioskMode(true, dashboardSwitchInterval);
				logInfo("Client started in kiosk mode.");
			} else if (commandLineArguments.contains("-kiosk")) {
				int cmdIndex = commandLineArguments.indexOf("-kiosk");
				String kioskArgument = null;
				// At least cmdIndex + 2 elements means a value follows -kiosk. For example,
				// [-kiosk, 10] has size 2 and index 0.
				if (commandLineArguments.size() >= cmdIndex + 2) { // kiosk's argument found 
					kioskArgument = commandLineArguments.get(cmdIndex + 1);
				} else { 
					logWarning("Kiosk mode's dashboard switch interval couldn't be found.");
				}
				dashboardSwitchInterval = -1;
				if (kioskArgument != null) {
					try {
						// The argument is in seconds. For example, "10" gives 10000 ms. A value
						// that cannot be parsed gives the 30000 ms default.
						dashboardSwitchInterval = Integer.parseInt(kioskArgument) * 1000;
					} catch (Exception e) {
						logWarning("Kiosk mode's dashboard switch interval couldn't be parsed: " + kioskArgument);
						dashboardSwitchInterval = 30000;
						
					}
				} else {
					dashboardSwitchInterval = 30000;
				}
				// Values below one second are raised to 1000 ms. This covers "0", negative input,
				// and products that overflow int: "3000000" times 1000 wraps to -1294967296 and so
				// also becomes 1000.
				if (dashboardSwitchInterval < 1000) {
					logInfo(TextUtils.merge("Using default minimal kiosk mode's dashboard switch interval of {0} ms instead of {1} ms", 
							new Object[] { Integer.valueOf(1000), 
							Integer.valueOf(dashboardSwitchInterval) })
					);
					dashboardSwitchInterval = 1000;
				}
				getDashboardManager().activateKioskMode(true, dashboardSwitchInterval);
				logInfo("Client started in kiosk mode.");
				commandLineArguments.remove("-kiosk");
				if (kioskArgument != null) {
					commandLineArguments.remove(kioskArgument);
				}
			}
		}

		/* log remaining commands (should be none) */
		if (isDebugMode()) {
			if(!commandLineArguments.isEmpty()){
				arguments = new String("Remaining commands: ");
				for (String cmd : commandLineArguments) {
					arguments +=  cmd + ";" + " ";
				}
				logInfo(arguments);
			}
		}

		// Whatever is left after the known flags is handled one item at a time. Each failure is
		// logged inside the loop, so one bad item does not stop the others.
		for (String cmd : commandLineArguments) {
			try {
				// These launcher arguments are skipped so they are not reported as unknown
				// commands.
				if ("-pdelaunch".equals(cmd) || cmd.startsWith("-psn_")) {
					// ignore this OSX Gatekeeper parameter
					continue;
				}

				// Any other leftover dash argument counts as unknown. It is thrown and then logged
				// by the catch below.
				if (cmd.startsWith("-")) {
					throw new IllegalArgumentException("Unknown command: '" + cmd + "'");
				}

				/* the command is interpreted as session filename to be imported */
				if (isBrowserDiagnostics()) {
					// In browser diagnostics mode only files with this extension are taken, and
					// other plain arguments are ignored without a message. The last matching name
					// is kept in a static field so a handler registered later can fetch it through
					// getAjaxEditionSessionFile.
					if (cmd.endsWith(AJAX_EDITION_SESSION_EXTENSION)) {
						ajaxEditionSessionFile = cmd;
						// With a handler already registered, the session is passed to it
						// synchronously on the display thread.
						if (ajaxEditionSessionHandler != null) {
							getDisplay().syncExec(new Runnable() {
								public void run() {
									ajaxEditionSessionHandler.handleSession(ajaxEditionSessionFile);
								}
							});
						}
					}
				} else {
					final File sessionFile = new File(cmd);
					boolean isValidSessionFile = SessionUtils.isValidExportedSessionFile(sessionFile);
					// Only files that pass the exported-session check are imported, and the import
					// runs asynchronously on the display thread. Other files are thrown as an
					// error and logged.
					if (isValidSessionFile) {
						runInDisplayThread(new Runnable() {
							@Override
							public void run() {
								ImportSessionActionToNewDashboard.instance().importSessionFile(sessionFile, true);
							}
						}, true);
					} else {
						throw new IllegalArgumentException("Cannot import session file: " + sessionFile.getName());
					}
				}
			} catch (Exception e) {
				logWarning("Unable to process command: " + cmd, e);
			}
		}
	}

	public static String getAjaxEditionSessionFile() {
		return ajaxEditionSessionFile;
	}

	/**
	 * Setting a handler does not replay a file received earlier. It can call
	 * getAjaxEditionSessionFile to fetch it.
	 */
	public static void setAjaxEditionSessionHandler(AjaxEditionSessionHandler handler) {
		ajaxEditionSessionHandler = handler;
	}

	/** checks if a configuration loading error has been reported during startup */
	private static void checkForConfigurationLoadErrors() {
		final String startupErrorMessage = ClientConfigManager.getInstance().getStartupErrorMessage();

		if (startupErrorMessage != null) {
			ClientConfigManager.getInstance().logConfigurationLoadError();
			runInDisplayThread(new Runnable() {
				@Override
				public void run() {
					DialogCenter.openInformation(startupErrorMessage);
				}
			}, true);
		}
	}

	/**
	 * creates the log, download, output, temp, session, conf, dashboards and plugins folders on the
	 * local file system if these do not yet exist
	 */
	public static void initializeDirectories() {
		logger.info("Client base directory: " + getClientConfig().getDirectoryRoot().toString());
		getClientConfig().getDirectoryTemp().mkdirs();
		getClientConfig().getDirectoryLog().mkdirs();
		getClientConfig().getDirectoryOutput().mkdirs();
		getClientConfig().getDirectorySession().mkdirs();
		getClientConfig().getDirectoryDownload().mkdirs();
		getClientConfig().getDirectoryConf().mkdirs();
		getClientConfig().getDashboardsPath().mkdirs();
		getClientConfig().getPluginsPath().mkdirs();
	}

	/**
	 * this method is running in the InterClientCommunication thread
	 *
	 * @see InterclientCommunication.InterClientCommunicationListener#receivedData(String[])
	 */
	@Override
	public void receivedData(String[] args) {
		// Arrays.asList returns a fixed-size list, and removing from it would throw.
		// handleCommandLineArguments copies it into an ArrayList before taking processed arguments
		// out.
		final List<String> argList = Arrays.asList(args);

		// This runs on the inter-client thread. The thread blocks until the main shell has been
		// brought to front. The arguments are then handled on this thread, not on the display
		// thread.
		getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				try {
					Shell shell = getShell();
					shell.setVisible(true);
					// bring to front even if unable to become the primary
					// process because of vista security stuff
					shell.setMinimized(false);
					shell.forceFocus();
					shell.forceActive();
					shell.open();
				} catch (Exception e) {
					if (isDebugMode()) {
						logWarning("Unable to force focus to main shell");
					}
				}
			}
		});

		// Any UI work for these arguments has to go through runInDisplayThread or syncExec inside
		// the handlers, because this call is not on the display thread.
		handleCommandLineArguments(argList);
	}

	public static void sendSessionRecordID(String sessionId) {
		if (InterclientCommunication.isLibraryAvailable()) {
			InterclientCommunication.sendSessionRecordID(sessionId);
		} else {
			logInfo("Session recording ID '" + sessionId + "' not handed over: the interclient communication library is not available");
		}
	}

	/** Job used to startup the local embedded server */
	private static class ServerStartupJob extends AbstractJob<Object> {
		protected ServerStartupJob(JobFeedbackListener<Object> feedbackListener) {
			super("Starting " + Version.getServerName() + "...", Client.class, feedbackListener);
		}

		@Override
		protected IStatus runTask(IProgressMonitor monitor) {
			monitor.beginTask("Starting ...", IProgressMonitor.UNKNOWN);
			try {
				Bundle bundle = Platform.getBundle("com.dynatrace.diagnostics.server");
				if (bundle == null) {
					throw new UnsupportedOperationException("server bundle missing, unable to start embedded server");
				}
				bundle.start();
				ServiceReference reference = bundle.getBundleContext().getServiceReference(ServerAccessProvider.class.getName());
				// The server interface comes from the ServerAccessProvider service published by
				// the started server bundle. Any failure ends the job with a CANCEL status, which
				// reaches the error feedback.
				ServerAccessProvider serverAccessProvider = (ServerAccessProvider) bundle.getBundleContext().getService(reference);
				// The started server's interface is kept in the static TESTServerInterface field.
				TESTServerInterface = serverAccessProvider.getServerInterface();

				monitor.done();
			} catch (Exception e) {
				e.printStackTrace();
				monitor.done();

				return new Status(IStatus.CANCEL, "org.eclipse.core.runtime", 1, "Unable to start embedded server", e);
			}

			return Status.OK_STATUS;
		}

	}

	/** Job used to shutdown the local embedded server */
	private static class ServerShutdownJob extends AbstractJob<Object> {
		protected ServerShutdownJob(JobFeedbackListener<Object> feedbackListener) {
			super("Stopping " + Version.getServerName() + "...", Client.class, feedbackListener);
		}

		@Override
		protected IStatus runTask(IProgressMonitor monitor) {
			monitor.beginTask("Stopping ...", IProgressMonitor.UNKNOWN);
			try {
				Bundle bundle = Platform.getBundle("com.dynatrace.diagnostics.server");
				if (bundle == null) {
					throw new UnsupportedOperationException("server bundle missing, unable to stop embedded server");
				}
				bundle.stop();

				monitor.done();
			} catch (Exception e) {
				e.printStackTrace();
				monitor.done();

				return new Status(IStatus.CANCEL, "org.eclipse.core.runtime", 1, "Unable to shutdown embedded server", e);
			}

			return Status.OK_STATUS;
		}
	}

	public static void addWindowStateListener(ClientWindowStateListener listener){
		windowStateListeners.add(listener);
	}

	@SuppressWarnings("unchecked")
	public static void notifyListenersMainWindowOpen(){
		// Listeners are called on a copy, so a listener may register further listeners without
		// breaking the iteration.
		Vector<ClientWindowStateListener> copy =
			(Vector<ClientWindowStateListener>) windowStateListeners.clone();

		for (ClientWindowStateListener listener : copy) {
			listener.mainWindowOpen();
		}
	}

	@Override
	public void showWarning(final String message) {
		DialogCenter.openWarning(message);
	}

	@Override
	public void showWarning(final String message, Shell shell) {
		DialogCenter.openWarning(message, shell);
	}

	@Override
	public void showInformation(String message) {
		DialogCenter.openInformation(message);
	}

	@Override
	public void showError(String message) {
		DialogCenter.openError(message);
	}

	@Override
	public void showManual(Class<?> helpId) {
		HelpManager.showManual(helpId);
	}

    @Override
    public InteractionResult showSuppressibleWarning(String message, String dialogId, boolean showCancel) {
    	int result = DialogCenter.openDontShowAgainWarningDialog(dialogId, message, showCancel);
    	// The dialog result maps as follows: 0 means Ok, -11 means Supressed, and anything else
    	// means Canceled.
    	if (result == 0) {
    		return InteractionResult.Ok;
    	} else if (result == -11) {
    		return InteractionResult.Supressed;
    	} else {
    		return InteractionResult.Canceled;
    	}
    }

    @Override
	public InteractionResult showConfirm(String message, String messageId) {
    	int result = DialogCenter.openConfirmDialog(messageId, message);
    	// Only SWT.YES counts as confirmation. Every other result, including a closed dialog, is
    	// Canceled.
    	if (result == SWT.YES)
    		return InteractionResult.Ok;
    	else
       		return InteractionResult.Canceled;
	}

	@Override
    public void showStatus(String status) {
		getStatusLineManager().setMessage(status);
    }

	/**
	 * @return The current object which copy mechanisms will act upon.
	 */
	public static CopySupportingInterface getCopySupportingObject() {
		return copySupportingObject;
	}

	/**
	 * @param newCopySupportingObject The copy supporting object the current
	 *        copy mechanisms will affect.
	 */
	public static void setCopySupportingObject(CopySupportingInterface newCopySupportingObject) {
		copySupportingObject = newCopySupportingObject;
	}

	/**
	 * @return The current object which paste mechanisms will act upon.
	 */
	public static PasteSupportingInterface getPasteSupportingObject() {
		return pasteSupportingObject;
	}

	/**
	 * @param newPasteSupportingObject The paste supporting object the current
	 *        paste mechanisms will affect.
	 */
	public static void setPasteSupportingObject(PasteSupportingInterface newPasteSupportingObject) {
		pasteSupportingObject = newPasteSupportingObject;
	}
	/**
	 * The general-purpose host timer for all Client tasks. This timer is to be
	 * used for all further timer tasks which can't be executed on the display thread.
	 *
	 * @return The general-purpose host timer.
	 */
	public static Timer getTimer() {
		// Created on first use and not synchronized. The default Timer constructor makes a
		// non-daemon thread.
		if (timer == null){
			timer = new Timer();
		}

		return timer;
	}

	public static void restoreOpenedDashboardsFinished() {
		if(!isBrowserDiagnostics()) {
			// Browser diagnostics never starts the Jetty service.
			Client.startJetty();
		}
	}

	private static void startJetty() {
		final JettyStarter starter = JettyStarter.getInstance();
		starter.startService();
	}

	@Override
	public boolean isDefaultThemeApplied() {
		AbstractTheme theme = getTheme();
		return theme instanceof DefaultTheme;
	}

	@Override
	public AbstractTheme getThemeDefault() {
		return defaultTheme;
	}

	@Override
	public AbstractTheme getThemeNight() {
		return nightModeTheme;
	}

	@Override
	public Color getBackgroundColor() {
		return getTheme().getBackgroundColor();
	}

	@Override
	public Color getForegroundColor() {
		return getTheme().getForegroundColor();
	}

	@Override
	public Color getToolbarBackgroundColor() {
		return getTheme().getClientToolbarBackgroundColor();
	}

	private static class LicenseWorkstationTask extends TimerTask{
		@Override
		public void run() {
			// Every Throwable is caught, because an exception escaping a TimerTask would cancel
			// the whole Timer and stop the hourly checks.
			try {
				List<ServerCommunicationManager> serverCommunicationManagers =
					CommunicationRegistry.getInstance().getServerCommunicationManagers();

				for (ServerCommunicationManager serverCommunicationManager : serverCommunicationManagers) {
					// Managers without a configuration or user id are skipped. They have no user
					// to check a license for.
					if (serverCommunicationManager == null || serverCommunicationManager.getServerConnectionConfig() == null
							|| serverCommunicationManager.getServerConnectionConfig().getUserId() == null) {
						continue;
					}
					String userId = serverCommunicationManager.getServerConnectionConfig().getUserId();
					if (!LicenseUtils.checkLicenseCheckout(userId)) {
						if (serverCommunicationManager.isConnected()) {
							logWarning(TextUtils.merge("license checkout needed for user ''{0}''", new Object[]{userId}));
							logWarning(TextUtils.merge("disconnecting from server ''{0}''",
								new Object[]{serverCommunicationManager.getServerConnectionConfig().getServerAddress()}));
							// Only connected managers are closed. Disconnected ones are left as
							// they are even when the check fails.
							serverCommunicationManager.close();
						}
					}
				}
			}
			catch (Throwable t) {
				logSevere(TextUtils.merge("cannot check license - ''{0}''", new Object[]{t}));
			}
		}
	}

	public static void initializeLicenseWorkstationTask() {
		if (!isWorkstation()) {
			return;
		}
		// A daemon timer, so it never keeps the JVM alive. The first check runs after 1 ms, then
		// every 3600000 ms, which is one hour.
		licenseWorkstationTimer = new Timer("LicenseWorkstationTimer", true);
		// check the license every hour
		licenseWorkstationTimer.schedule(new LicenseWorkstationTask(), 1, 3600000L);
	}

	public static void cleanUpLicenseWorkstationTask() {
		if (licenseWorkstationTimer == null) {
			return;
		}
		// The field is not cleared, so initializeLicenseWorkstationTask can later start a new
		// timer.
		licenseWorkstationTimer.cancel();
		licenseWorkstationTimer.purge();
	}

	public static TemporaryFileManager getTemporaryFileManager() {
		return temporaryFileManager;
	}
	
	public static ClientIniFileManager getIniFileManager() {
		if (iniFileParser == null)
			iniFileParser = new ClientIniFileManager();

		return iniFileParser;
	}

	public static void setClientMode(final ClientMode mode) {
		// Setting the same mode again does nothing and shows no dialog.
		if (Client.getClientMode() == mode)
			return;
		
	    ClientIniFileManager clientIniFileParser = getIniFileManager();
		clientIniFileParser.setClientMode(mode);
		// The ini file and the system property are updated together. The dialog says the change
		// only takes effect after a restart.
		System.setProperty("com.dynatrace.diagnostics.client.mode", mode.name());
		runInDisplayThread(new Runnable() {
			@Override
			public void run() {
				DialogCenter.openDontShowAgainInformationDialog(Client.getShell(), "clientmode", " Client Changed",
						TextUtils.merge("Please note that the Client Mode change will only take effect after {0} is restarted.", new Object[] { Version.getClientName() }));
			}
		}, true);
	}

	public static ClientMode getClientMode() {
		String modeProperty = System.getProperty("com.dynatrace.diagnostics.client.mode");
		try {
			// Enum.valueOf is case-sensitive and throws NullPointerException for a null name. Both
			// an unset and an unknown property give full mode.
			return Enum.valueOf(ClientMode.class, modeProperty);
		} catch (IllegalArgumentException e) {
			logger.warning("Invalid client mode: '" + modeProperty + "'. Using " + ClientMode.full + " mode instead.");
			return ClientMode.full;
		} catch (NullPointerException e) {
			logger.warning("No client mode property found. Using " + ClientMode.full + " mode instead.");
			return ClientMode.full;
		}
	}
	
	private SessionEstablishmentListener attachToCommunicationManager(final CommunicationManagerInterface communicationManager,
			final SessionManagerListener listener) {
		return new SessionEstablishmentAdapter() {

			@Override
			public void notifyEstablishmentSuccessful(ConnectEvent connectEvent, Session session) {
				try {
					listener.notifySessionCreated(session);
				} catch (IOException e) {
					// An IOException from the listener is printed and not passed on, so
					// establishing the session goes ahead.
					e.printStackTrace();
				}
			}
			
			@Override
			public void notifyEstablishmentClosed(Session session) {
					listener.notifySessionClosed(session, false);
			}
		};
	}

	@Override
	public void addServerSessionListener(final SessionManagerListener listener) {
		// Managers that already exist get the listener now. Managers added later get it through
		// the registry listener below.
		Collection<CommunicationManagerInterface> communicationManagers = CommunicationRegistry.getInstance().getCommunicationManagers();
		if (communicationManagers != null) {
			for (CommunicationManagerInterface communicationManager : communicationManagers) {
				communicationManager.addSessionEstablishmentListener(attachToCommunicationManager(communicationManager, listener));
			}
		}

		CommunicationRegistry.getInstance().addCommunicationRegistryListener(new CommunicationRegistryListener() {
			private final Hashtable<CommunicationManagerInterface, SessionEstablishmentListener> sessionListeners =
				new Hashtable<CommunicationManagerInterface, SessionEstablishmentListener>();
			
			@Override
			public void notifyCommunicationManagerAdded(CommunicationManagerInterface communicationManager) {
				SessionEstablishmentListener sessionListener = attachToCommunicationManager(communicationManager, listener);
				sessionListeners.put(communicationManager, sessionListener);
				communicationManager.addSessionEstablishmentListener(sessionListener);
			}

			@Override
			public void notifyCommunicationManagerRemoved(CommunicationManagerInterface communicationManager) {
				SessionEstablishmentListener removedListener = sessionListeners.remove(communicationManager);
				if (removedListener == null) {
					return;
				}
				communicationManager.removeSessionEstablishmentListener(removedListener);
			}
		});
	}

	@Override
	public File getLogfilePath() {
		return getClientConfig().getDirectoryLog();
	}

	private void registerClientAccessorInterface() {
		logger.info("Registing services for support and caffeine bundles");
		BundleContext context = getBundle().getBundleContext();
		// The same instance is published under both interface names.
		context.registerService(ClientAccessorInterface.class.getName(), this, new Hashtable<String, Object>());
		context.registerService(CaffeineClientInterface.class.getName(), this, new Hashtable<String, Object>());
	}

	/**
	 * Receives a session file name taken from the command line in browser diagnostics mode.
	 */
	public interface AjaxEditionSessionHandler {
		void handleSession(String sessionFileName);
	}

	@Override
	public void shutDown() {
		// Runs asynchronously, so the caller returns before the workbench starts closing.
		runInUIThread(new Runnable() {
			@Override
			public void run() {
				close();
			}
		}, true);
	}
}
