/*
 * Holds the client's persistent settings and its file-system layout. A static initializer resolves
 * the fixed directories and files once, when the class loads. It starts from the Eclipse
 * configuration and install locations, and system properties or the test environment can override
 * the session and conf directories. The constructor then seeds the user-changeable directories
 * from those defaults. Setters store a value and report the old and new values through the
 * superclass's firePropertyChange. saveState writes directories, settings, dashboards, images,
 * plugin-project and measure-picker state into a memento tree, and restoreValidatedState reads the
 * same keys back through the setters.
 */
package com.dynatrace.diagnostics.client.domain.configuration.client;

import com.dynatrace.diagnostics.client.ClientTestEnvironment;
import com.dynatrace.diagnostics.client.dashboard.DashboardStorageEntry;
import com.dynatrace.diagnostics.client.domain.configuration.application.measure.measurepicker.MeasurePickerState;
import com.dynatrace.diagnostics.client.domain.integration.ide.IDERecord;
import com.dynatrace.diagnostics.pde.PluginProjectConfig;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardLocation;
import com.dynatrace.diagnostics.sdk.dashboard.internal.DashboardStorageConfigInterface;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.GenericMemento;
import com.dynatrace.diagnostics.sdk.memento.MementoBuilder;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectBuilder;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Version;

/**
 * As a DashboardStorageConfigInterface, it keeps the last-opened dashboard list that
 * getLastOpenedDashboards exposes and that addDashboardsMemento persists.
 */
public class ClientConfig extends AbstractEditableConfig implements DashboardStorageConfigInterface {
	
	/**
	 * Serves as both the root memento attribute and the property-change name; saveState writes it
	 * only when night mode is on, so a missing attribute restores as DEFAULT_NIGHT_MODE.
	 */
	public static final String PROPERTY_NIGHT_MODE = "nightmode";
	private static final Boolean DEFAULT_NIGHT_MODE = false;
	
	/**
	 * Follows the same write-only-when-true pattern as night mode; restoreValidatedState reads a
	 * missing attribute as false.
	 */
	private static final String PROPERTY_USE_DASHBOARD_LOCATION_FOR_STATUSLINE = "usedashboardlocation";
	
	public static final String MEMENTO_TYPE_ID = "client";
	
	/**
	 * Each constant is both an attribute name inside the "webservice" setting memento and the
	 * property-change name its setter fires, so renaming one changes the stored format and the
	 * events listeners receive.
	 */
	public static final String ATTRIBUTE_WEBSERVICE_ENABLED = "httpenabled";
	public static final String ATTRIBUTE_WEBSERVICE_REQUIRE_SSL = "httpssl";
	public static final String ATTRIBUTE_WEBSERVICE_HTTP_PORT = "httpport";
	public static final String ATTRIBUTE_WEBSERVICE_HTTP_ADDRESS = "httpaddress";
	public static final String ATTRIBUTE_WEBSERVICE_HTTPS_PORT = "httpsport";
	public static final String ATTRIBUTE_WEBSERVICE_HTTPS_ADDRESS = "httpsaddress";

	/**
	 * Restore passes the current field value as the fallback, so these initial values stay in
	 * effect for configs saved without the matching attributes.
	 */
	private static final boolean FILTERONLARGESESSIONS_DEFAULT = true;
	private static final boolean CHECKFORPLUGINS_DEFAULT = true;
	private static final boolean EVENTNOTIFICATION_DEFAULT = true;
	
	/**
	 * Initial value of the "width" attribute on the "dashboards" memento child.
	 */
	private static final int DASHBOARD_CONTROL_WIDTH_DEFAULT = 200;
	
	/**
	 * Taken from the test environment if system property "testBundle" is set,
	 * otherwise from the corresponding system properties if present.
	 */
	private static File presetConfigPath = null;
	/**
	 * A null value means no override, and the static initializer then uses the "conf" and
	 * "sessions" subdirectories of directoryRoot.
	 */
	private static File presetSessionDirectory = null;
	
	/**
	 * The static paths are computed once at class initialization from system properties read at
	 * that moment; setting those properties afterwards does not move them.
	 */
	public static final File directoryRoot;
	private static final File directoryRootInstall;
	private static final File directorySession;
	private static final File directoryCache;
	private static final File directoryDoc;
	private static final File directoryConf;
	
	/**
	 * The instance fields below are seeded from these defaults, which remain unchanged when the
	 * user chooses other directories.
	 */
	private static final File defaultDirectoryReport;
	private static final File defaultDirectoryDownload;
	private static final File defaultDirectoryLog;
	private static final File defaultDirectoryDashboards;
	private static final File defaultDirectoryPlugins;
	
	private static final File directoryOutput;
	private static final File directoryLib;
	private static final File directoryTemp;
	private static final File directoryManual;
	private static final File directoryEula;
	private static final File directoryImageExternal;
	private static final File directoryImageCache;
	
	private static final File fileConfiguration;
	private static final File fileManual;
	private static final File fileEula;
	
	/**
	 * The templates live under defaultDirectoryReport, not under the report directory chosen with
	 * setDirectoryReport.
	 */
	private static final File fileReportDesignTemplate;
	private static final File fileReportDesignTemplateTree;
	private static final File fileReportDesignTemplateSummary;
	private static final File fileReportDesignTemplateSingleSummary;

	/**
	 * These per-instance locations are overwritten from the "directories" memento on restore, and
	 * each has a setter that takes a path string.
	 */
	private File directoryReport;
	private File directoryDownload;
	private File directoryLog;
	private File directoryDashboards;
	private File directoryPlugins;
	
	/**
	 * These are derived from the report directory; setDirectoryReport rebuilds all three so they
	 * follow a newly chosen directory.
	 */
	private File fileCompanyLogo;
	private File fileDynatraceLogo;
	private File directoryReportImage;
	
	/**
	 * With empty-string initial values, a fresh config saves and restores "" rather than null for
	 * these attributes.
	 */
	private String explorerRegistrationCode = "";
	private String explorerRegistrationFirstName = "";
	private String explorerRegistrationLastName = "";
	private String explorerRegistrationCompany = "";
	private String explorerRegistrationEmail = "";
	
	/**
	 * These are saved together as one "setting" child whose id is "logging".
	 */
	private int logfileMaxFiles = 5;
	private boolean isLogfileAppend = true;
	private Level fileLogLevel = Level.INFO;
	private Level consoleLogLevel = Level.INFO;
	/**
	 * isLogfileOutputHtml compares this with "html" case-insensitively, so "HTML" counts too; any
	 * other string is stored as given and treated as not html.
	 */
	private String logfileOutput = "plain";
	
	private boolean isFilterRequiredOnLargeSessions = FILTERONLARGESESSIONS_DEFAULT;
	
	private boolean isCheckForPlugins = CHECKFORPLUGINS_DEFAULT;
	
	private boolean isEventNotificationEnabled = EVENTNOTIFICATION_DEFAULT;
	
	private int dashboardControlWidth = DASHBOARD_CONTROL_WIDTH_DEFAULT;
	
	/**
	 * The initial values equal the constants returned by getIDEIntegrationPluginServerDefaultPort
	 * and getIDEIntegrationPluginServerDefaultHost, which stay fixed when these fields change.
	 */
	private int ideIntegrationPluginServerPort = 30698;
	private String ideIntegrationPluginServerHost = "127.0.0.1";
	/**
	 * The setter, saveState and restore all call getAbsolutePath on this field, so it must stay
	 * non-null.
	 */
	private File reflectorExecuteable = new File("C:\\reflector\\reflector.exe");
	
	private String truesightHost = "";
	
	private PluginProjectConfig pluginProjectConfig = new PluginProjectConfig();
	
	/**
	 * The OSGi empty version renders as "0.0.0", which is what an unsaved config reports under the
	 * "images" child.
	 */
	private String imagesVersion = Version.emptyVersion.toString();
	
	/**
	 * setLastOpenedDashboards replaces this list, while readDashboardsMemento clears and refills
	 * it in place; the getter returns the live list, so callers that modify it change what
	 * addDashboardsMemento saves.
	 */
	private List<DashboardStorageEntry> lastOpenedDashboards = new ArrayList<DashboardStorageEntry>();
	
	/**
	 * saveState does not write this collection; the reference from getSelectedIDERecords is its
	 * only access point.
	 */
	private Collection<IDERecord> selectedIDERecords = new ArrayList<IDERecord>();
	
	private boolean isNightModeEnabled;
	
	private MeasurePickerState measurePickerState = new MeasurePickerState();
	
	private boolean useDashboardLocationForStatusLineComponent;
	
	/**
	 * The listen-address setters turn null into "", and the fields start as "", so both addresses
	 * are never null.
	 */
	private boolean isEnableWebServer = true;
	private boolean httpRequiresSSL = false;
	private int httpPort = 8030;
	private int httpsPort = 8031;
	private String httpListenAddress = "";
	private String httpsListenAddress = "";
	
	static {
		// A test bundle takes precedence, and when it is set the two path properties below are not
		// consulted at all.
		if(System.getProperty("testBundle") != null) {
			presetConfigPath = new File(ClientTestEnvironment.getClientConfigPath());
			presetSessionDirectory = new File(ClientTestEnvironment.getClientSessionsPath());
		}
		else {
			if(System.getProperty("com.dynatrace.diagnostics.client.config.path") != null)
				presetConfigPath = new File(System.getProperty("com.dynatrace.diagnostics.client.config.path"));
				
			if(System.getProperty("com.dynatrace.diagnostics.client.session.path") != null)
				presetSessionDirectory = new File(System.getProperty("com.dynatrace.diagnostics.client.session.path"));
		}

		// The parent of the Eclipse configuration location becomes the root, so conf, sessions,
		// cache, temp and reports sit beside it; a configuration at /opt/app/client/configuration
		// gives the root /opt/app/client.
		directoryRoot = new File(new File(Platform.getConfigurationLocation().getURL().getFile()).getParent());
		directoryRootInstall = new File(Platform.getInstallLocation().getURL().getFile());
		// Session and conf honour the presets, and defaultDirectoryDownload,
		// defaultDirectoryDashboards and defaultDirectoryPlugins are built from them below, so
		// those follow the overrides too.
		directorySession = presetSessionDirectory != null ? presetSessionDirectory : new File(directoryRoot, "sessions");
		directoryCache = new File(directoryRoot, "cache");
		// The ".." segment stays in the File as written; only canonical-path calls such as the
		// ones in getPath resolve it.
		directoryDoc = new File(directoryRoot, "../doc");
		directoryConf = presetConfigPath != null ? presetConfigPath : new File(directoryRoot, "conf");

		defaultDirectoryReport = new File(directoryRoot, "reports");
		// Offline downloads sit inside the session directory, so a preset session path also moves
		// them.
		defaultDirectoryDownload = new File(directorySession, "offline");
		defaultDirectoryLog = new File(directoryRoot, System.getProperty("javawebstart.version") != null ? "./log/client" : "log/client");
		defaultDirectoryDashboards = new File(directoryConf, "dashboards");
		defaultDirectoryPlugins = new File(directoryConf, "plugins");

		directoryOutput = new File(directoryCache, "out");
		// The lib directory comes from the install location, which can differ from the
		// configuration-based root.
		directoryLib = new File(directoryRootInstall, "lib");
		directoryTemp = new File(directoryRoot, "temp");
		directoryManual = new File(directoryDoc, "manual");
		directoryEula = directoryDoc;
		directoryImageExternal = new File(directoryRoot, "images");
		// A relative File with no parent is resolved against the JVM working directory, not
		// directoryRoot.
		directoryImageCache = new File("img");

		// This is a static field, so getFileConfiguration can be called before any ClientConfig
		// exists.
		fileConfiguration = new File(directoryConf, "client.config.xml");
		fileManual = new File(directoryManual, "QuickStartGuide.pdf");
		fileEula = new File(directoryEula, "eula.txt");
		
		fileReportDesignTemplate = new File(defaultDirectoryReport, "dtTemplJdbc.rptdesign");
		fileReportDesignTemplateTree = new File(defaultDirectoryReport, "dtTemplJdbcTree.rptdesign");
		fileReportDesignTemplateSummary = new File(defaultDirectoryReport, "dtTemplSummary.rptdesign");
		fileReportDesignTemplateSingleSummary = new File(defaultDirectoryReport, "dtTemplSingleSummary.rptdesign");
	}
	
	/**
	 * The logo and image paths are built from defaultDirectoryReport in the same way that
	 * setDirectoryReport builds them from a chosen directory.
	 */
	public ClientConfig() {
		super();
		this.directoryReport = defaultDirectoryReport;
		this.directoryDownload = defaultDirectoryDownload;
		this.directoryLog = defaultDirectoryLog;
		this.directoryDashboards = defaultDirectoryDashboards;
		this.directoryPlugins = defaultDirectoryPlugins;
		this.fileCompanyLogo = new File(defaultDirectoryReport, "companyLogo.jpg");
		this.fileDynatraceLogo = new File(defaultDirectoryReport, "dynatraceLogo.jpg");
		this.directoryReportImage = new File(defaultDirectoryReport, "image");
	}

	public String getExplorerRegistrationFirstName() {
		return explorerRegistrationFirstName;
	}
	
	/**
	 * Each registration setter fires under the same key that saveState and restore use as the
	 * attribute name in the "settings" memento.
	 */
	public void setExplorerRegistrationFirstName(String name) {
		String oldValue = explorerRegistrationFirstName;
		explorerRegistrationFirstName = name;
		firePropertyChange("firstname", oldValue, name);
	}

	public String getExplorerRegistrationLastName() {
		return explorerRegistrationLastName;
	}
	
	public void setExplorerRegistrationLastName(String name) {
		String oldValue = explorerRegistrationLastName;
		explorerRegistrationLastName = name;
		firePropertyChange("lastname", oldValue, name);
	}
	
	public String getExplorerRegistrationCompany() {
		return explorerRegistrationCompany;
	}
	
	public void setExplorerRegistrationCompany(String company) {
		String oldValue = explorerRegistrationCompany;
		explorerRegistrationCompany = company;
		firePropertyChange("company", oldValue, company);
	}
	
	public String getExplorerRegistrationEmail() {
		return explorerRegistrationEmail;
	}
	
	public void setExplorerRegistrationEmail(String email) {
		String oldValue = explorerRegistrationEmail;
		explorerRegistrationEmail = email;
		firePropertyChange("email", oldValue, email);
	}
	
	public String getExplorerRegistrationCode() {
		return explorerRegistrationCode;
	}
	
	public void setExplorerRegistrationCode(String code) {
		String oldValue = explorerRegistrationCode;
		explorerRegistrationCode = code;
		firePropertyChange("registrationcode", oldValue, code);
	}
	
	public Level getConsoleLogLevel() {
		return consoleLogLevel;
	}

	/**
	 * The event names "console" and "level" match the attribute names in the "logging" setting
	 * memento.
	 */
	public void setConsoleLogLevel(Level consoleLogLevel) {
		Level oldValue = this.consoleLogLevel;
		this.consoleLogLevel = consoleLogLevel;
		firePropertyChange("console", oldValue, consoleLogLevel);
	}

	public Level getFileLogLevel() {
		return fileLogLevel;
	}

	public void setFileLogLevel(Level fileLogLevel) {
		Level oldValue = this.fileLogLevel;
		this.fileLogLevel = fileLogLevel;
		firePropertyChange("level", oldValue, fileLogLevel);
	}

	public boolean isLogfileAppend() {
		return isLogfileAppend;
	}

	public void setLogfileAppend(boolean isLogfileAppend) {
		boolean oldValue = this.isLogfileAppend;
		this.isLogfileAppend = isLogfileAppend;
		firePropertyChange("append", oldValue, isLogfileAppend);
	}

	public int getLogfileMaxFiles() {
		return logfileMaxFiles;
	}

	public void setLogfileMaxFiles(int logfileMaxFiles) {
		int oldValue = this.logfileMaxFiles;
		this.logfileMaxFiles = logfileMaxFiles;
		firePropertyChange("maxfiles", oldValue, logfileMaxFiles);
	}
	
	public String getLogfileOutput() {
		return logfileOutput;
	}

	public void setLogfileOutput(String logfileOutput) {
		String oldValue = this.logfileOutput;
		this.logfileOutput = logfileOutput;
		firePropertyChange("output", oldValue, logfileOutput);
	}
	
	/**
	 * This requires logfileOutput to be non-null, because equalsIgnoreCase is called on it.
	 */
	public boolean isLogfileOutputHtml() {
		return logfileOutput.equalsIgnoreCase("html");
	}

	public File getDirectoryDownload() {
		// When testBundle is set, the default offline directory is returned whatever
		// setDirectoryDownload stored, and since saveState calls this getter, that default is also
		// what gets persisted.
		if(System.getProperty("testBundle") != null)
			return defaultDirectoryDownload;
		else
			return directoryDownload;
	}

	public void setDirectoryDownload(String directoryDownload) {
		File oldValue = this.directoryDownload;
		// The event carries File objects, and the string must be non-null for the File
		// constructor.
		this.directoryDownload = new File(directoryDownload);
		firePropertyChange("offlinesessions", oldValue, this.directoryDownload);
	}

	public File getDirectoryLog() {
		return directoryLog;
	}

	public void setDirectoryLog(String directoryLog) {
		File oldValue = this.directoryLog;
		this.directoryLog = new File(directoryLog);
		firePropertyChange("logging", oldValue, this.directoryLog);
	}
	
	public File getDirectoryReport() {
		return directoryReport;
	}
	
	/**
	 * Only one event, named "reports", is fired, even though the image directory and both logo
	 * files are rebuilt under the new directory.
	 */
	public void setDirectoryReport(String directoryReport) {
		File oldValue = this.directoryReport;
		this.directoryReport = new File(directoryReport);
		this.directoryReportImage = new File(directoryReport, "image");
		this.fileCompanyLogo = new File(directoryReport, "companyLogo.jpg");
		this.fileDynatraceLogo = new File(directoryReport, "dynatraceLogo.jpg");
		firePropertyChange("reports", oldValue, this.directoryReport);
	}

	public File getDirectoryConf() {
		return directoryConf;
	}
	
	public File getDirectoryCache() {
		return directoryCache;
	}
	
	public File getDirectoryEula() {
		return directoryEula;
	}
	
	public File getDirectoryImageCache() {
		return directoryImageCache;
	}

	public File getDirectoryImageExternal() {
		return directoryImageExternal;
	}
	
	public File getDirectoryManual() {
		return directoryManual;
	}
	
	public File getDirectoryOutput() {
		return directoryOutput;
	}

	public File getDirectoryRoot() {
		return directoryRoot;
	}
	
	public File getDirectorySession() {
		return directorySession;
	}

	public static File getFileConfiguration() {
		return fileConfiguration;
	}
	
	public File getFileEula() {
		return fileEula;
	}
	
	public File getFileManual() {
		return fileManual;
	}
	
	public File getFileReportDesignTemplate() {
		return fileReportDesignTemplate;
	}
	
	public File getFileReportDesignTemplateTree() {
		return fileReportDesignTemplateTree;
	}
	
	public File getFileReportDesignTemplateSingleSummary() {
		return fileReportDesignTemplateSingleSummary;
	}
	
	public File getFileReportDesignTemplateSummary() {
		return fileReportDesignTemplateSummary;
	}
	
	/**
	 * Returns the path relative to the root directory, or the canonical path
	 * if absolute paths are requested by system property.
	 */
	public String getPath(File path) {
		// Only the exact string "true" enables absolute paths; "TRUE", "yes" or an unset property
		// give the relative form.
		boolean absolutePaths = System.getProperty("com.dynatrace.diagnostics.client.config.paths.absolute", "false").equals("true");
		if (absolutePaths) {
			String absolutePath = null;
			try {
				// The canonical form resolves "." and ".." segments; if that fails, toString
				// returns the path as it was constructed.
				absolutePath = path.getCanonicalPath();
			} catch (IOException ioe) {
				absolutePath = path.toString();
			}
			return absolutePath;
		} else {
			return getRelativePath(path);
		}
	}
	
	/**
	 * The root prefix is removed with String.replace, which drops every occurrence of that text. A
	 * path outside the root, such as /data/reports with root /opt/app/client, comes back unchanged
	 * as an absolute path.
	 */
	private String getRelativePath(File path) {
		String relativePath = null, absoluteCurrentPath = null;
		try {
			//get the absolute & canonical path
			relativePath = path.getCanonicalPath();
			// The trailing separator makes only a whole directory prefix match. With root
			// /opt/app/client, the path /opt/app/client2/x keeps its full path, and the root
			// itself comes back as /opt/app/client, not "".
			absoluteCurrentPath = getDirectoryRoot().getCanonicalPath() + File.separator;
		} catch(java.io.IOException e) {
			//fall back to the absolute paths if the canonical ones cannot be resolved
			relativePath = path.getAbsolutePath();
			// In this fallback the prefix is the root's absolute path. With root /opt/app/client
			// and path /opt/app/client/log, the result is "log".
			absoluteCurrentPath = getDirectoryRoot().getAbsolutePath() + File.separator;
		}
		
		//get the difference
		return relativePath.replace(absoluteCurrentPath, "");
	}

	public File getDirectoryLib() {
		return directoryLib;
	}
	
	public File getDirectoryTemp() {
		return directoryTemp;
	}

	public File getDefaultDirectoryDownload() {
		return defaultDirectoryDownload;
	}
	
	public File getDefaultDirectoryLog() {
		return defaultDirectoryLog;
	}
	
	public File getDefaultDirectoryReport() {
		return defaultDirectoryReport;
	}
	
	public File getDirectoryReportImage() {
		return directoryReportImage;
	}
	
	public File getFileCompanyLogo() {
		return fileCompanyLogo;
	}
	
	public File getFileDynatraceLogo() {
		return fileDynatraceLogo;
	}

	public void setFilterRequiredOnLargeSessions(boolean isFilterRequiredOnLargeSessions) {
		boolean oldValue = this.isFilterRequiredOnLargeSessions;
		this.isFilterRequiredOnLargeSessions = isFilterRequiredOnLargeSessions;
		firePropertyChange("filterlarge", oldValue, isFilterRequiredOnLargeSessions);
	}
	
	public boolean isFilterRequiredOnLargeSessions() {
		return isFilterRequiredOnLargeSessions;
	}
	
	public void setCheckForPlugins(boolean isCheckForPlugins) {
		boolean oldValue = this.isCheckForPlugins;
		this.isCheckForPlugins = isCheckForPlugins;
		firePropertyChange("checkforplugins", oldValue, isCheckForPlugins);
	}
	
	public boolean isCheckForPlugins() {
		return isCheckForPlugins;
	}
	
	public void setEventNotificationEnabled(boolean isEventNotificationEnabled) {
		boolean oldValue = this.isEventNotificationEnabled;
		this.isEventNotificationEnabled = isEventNotificationEnabled;
		firePropertyChange("notifyevent", oldValue, isEventNotificationEnabled);
	}
	
	public boolean isEventNotificationEnabled() {
		return isEventNotificationEnabled;
	}
	
	/**
	 * The event name "width" matches the attribute that addDashboardsMemento writes.
	 */
	public void setDashboardControlWidth(int dashboardControlWidth) {
		int oldValue = this.dashboardControlWidth;
		this.dashboardControlWidth = dashboardControlWidth;
		firePropertyChange("width", oldValue, dashboardControlWidth);
	}
	
	public int getDashboardControlWidth() {
		return dashboardControlWidth;
	}
	
	public int getIDEIntegrationPluginServerPort() {
		return ideIntegrationPluginServerPort;
	}
	
	public void setIDEIntegrationPluginServerPort(int port) {
		// ClientConfig.this is this same instance, and the event name "port" matches the attribute
		// in the "ideintegration" setting.
		int oldValue = ClientConfig.this.ideIntegrationPluginServerPort;
		ideIntegrationPluginServerPort = port;
		firePropertyChange("port", oldValue, port);
	}
	
	public void setIDEIntegrationPluginServerHost(String host) {
		String oldValue = ClientConfig.this.ideIntegrationPluginServerHost;
		ideIntegrationPluginServerHost = host;
		firePropertyChange("host", oldValue, host);
	}
	
	public String getIDEIntegrationPluginServerHost() {
		return ideIntegrationPluginServerHost;
	}
	
	public void setReflectorExecuteable(File executeable) {
		File oldValue = ClientConfig.this.reflectorExecuteable;
		reflectorExecuteable = executeable;
		// Unlike the directory setters, this event carries absolute path strings rather than File
		// objects, so both the old file and the new one must be non-null.
		firePropertyChange("reflectorexecuteable", oldValue.getAbsolutePath(), executeable.getAbsolutePath());
	}
	
	public File getReflectorExecuteable() {
		return reflectorExecuteable;
	}
	
	public void setTrueSightHost(String truesightBaseURL) {
		String oldValue = ClientConfig.this.truesightHost;
		this.truesightHost = truesightBaseURL;
		firePropertyChange("truesighthost", oldValue, truesightBaseURL);
	}

	public String getTrueSightHost() {
		return truesightHost;
	}
	
	public PluginProjectConfig getPluginProjectConfig() {
		return pluginProjectConfig;
	}

	/**
	 * The event name "pde" matches the memento child that holds this object's state.
	 */
	public void setPluginProjectConfig(PluginProjectConfig pluginProjectConfig) {
		PluginProjectConfig oldValue = this.pluginProjectConfig;
		this.pluginProjectConfig = pluginProjectConfig;
		firePropertyChange("pde", oldValue, pluginProjectConfig);
	}
	
	/**
	 * This returns the fixed initial value and does not read the field, so it is unaffected by
	 * setIDEIntegrationPluginServerPort.
	 */
	public int getIDEIntegrationPluginServerDefaultPort() {
		return 30698;
	}
	
	public String getIDEIntegrationPluginServerDefaultHost() {
		return "127.0.0.1";
	}
	
	public Collection<IDERecord> getSelectedIDERecords() {
		return selectedIDERecords;
	}

	public File getDashboardsPath() {
		return directoryDashboards;
	}
	
	public void setDashboardsPath(String absolutePath) {
		File oldValue = this.directoryDashboards;
		this.directoryDashboards = new File(absolutePath);
		firePropertyChange("dashboards", oldValue, this.directoryDashboards);
	}
	
	public File getPluginsPath() {
		return directoryPlugins;
	}
	
	/**
	 * This only replaces the field, firing no property change, and the plugins directory is not
	 * among the directories saveState writes.
	 */
	public void setPluginsPath(String absolutePath) {
		this.directoryPlugins = new File(absolutePath);
	}
	
	public File getDefaultDirectoryDashboards() {
		return defaultDirectoryDashboards;
	}
	
	public String getImagesVersion() {
		return this.imagesVersion;
	}
	
	/**
	 * The event name "version" matches the attribute of the "images" memento child.
	 */
	public void setImagesVersion(String imagesVersion) {
		String oldValue = this.imagesVersion;
		this.imagesVersion = imagesVersion;
		firePropertyChange("version", oldValue, imagesVersion);
	}
	
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	/**
	 * Every value goes through its setter, so each one fires a property change. Where a section or
	 * attribute is missing, the current value is passed as the fallback and the setting is left as
	 * it was. The "dashboards" child is read without a presence check, so the memento must contain
	 * it.
	 */
	protected void restoreValidatedState(final MementoInterface memento, final StatefulObjectCacheInterface statefulObjectCache) {
		MementoInterface directoriesMemento = memento.getChild("directories");
		if(directoriesMemento != null) {
			MementoInterface[] directoryMementos = directoriesMemento.getChildren("directory");
			if(directoryMementos != null) {
				for(MementoInterface directoryMemento : directoryMementos) {
					// Entries without a path are skipped, and ids other than the four known ones
					// are ignored; if an id repeats, the later entry wins.
					String path = directoryMemento.getString("path", null);
					if(path != null) {
						String id = directoryMemento.getString("id", null);
						
						if ("logging".equals(id)) setDirectoryLog(path);
						if ("reports".equals(id)) setDirectoryReport(path);
						if ("offlinesessions".equals(id)) setDirectoryDownload(path);
						if ("dashboards".equals(id)) setDashboardsPath(path);
					}
				}
			}
		}
		
		MementoInterface settingsMemento = memento.getChild("settings");
		if(settingsMemento != null) {
			setFilterRequiredOnLargeSessions(settingsMemento.getBoolean("filterlarge", isFilterRequiredOnLargeSessions()));
			setCheckForPlugins(settingsMemento.getBoolean("checkforplugins", isCheckForPlugins()));
			setEventNotificationEnabled(settingsMemento.getBoolean("notifyevent", isEventNotificationEnabled()));
			setExplorerRegistrationCode(settingsMemento.getString("registrationcode", getExplorerRegistrationCode()));
			setExplorerRegistrationFirstName(settingsMemento.getString("firstname", getExplorerRegistrationFirstName()));
			setExplorerRegistrationLastName(settingsMemento.getString("lastname", getExplorerRegistrationLastName()));
			setExplorerRegistrationCompany(settingsMemento.getString("company", getExplorerRegistrationCompany()));
			setExplorerRegistrationEmail(settingsMemento.getString("email", getExplorerRegistrationEmail()));
		
			MementoInterface[] settingMementos = settingsMemento.getChildren("setting");
			if(settingMementos != null) {
				for(MementoInterface settingMemento : settingMementos) {
					// A setting with no id, or an unknown id, matches no branch and changes
					// nothing.
					final String id = settingMemento.getString("id", null);
					
					if("logging".equals(id)) {
						setLogfileMaxFiles(settingMemento.getInteger("maxfiles", getLogfileMaxFiles()));
						setLogfileAppend(settingMemento.getBoolean("append", isLogfileAppend()));
						setLogfileOutput(settingMemento.getString("output", getLogfileOutput()));
						// Level.parse accepts names such as "INFO" or numbers such as "800", which
						// also gives INFO; an unrecognised value throws IllegalArgumentException,
						// which leaves this method before the later settings are restored.
						String level = settingMemento.getString("level", getFileLogLevel().getName());
						setFileLogLevel(Level.parse(level));
						level = settingMemento.getString("console", getConsoleLogLevel().getName());
						setConsoleLogLevel(Level.parse(level));
					}
					else if("ideintegration".equals(id)) {
						setIDEIntegrationPluginServerHost(settingMemento.getString("host", getIDEIntegrationPluginServerHost()));
						setIDEIntegrationPluginServerPort(settingMemento.getInteger("port", getIDEIntegrationPluginServerPort()));
						// The fallback is the current file's absolute path, so a missing attribute
						// wraps the same path again in a new File.
						setReflectorExecuteable(new File(settingMemento.getString("reflectorexecuteable", getReflectorExecuteable().getAbsolutePath())));
					}
					else if("externaltools".equals(id)) {
						setTrueSightHost(settingMemento.getString("truesighthost", getTrueSightHost()));
					}					
					else if ("webservice".equals(id)) {
						// These keys are the ATTRIBUTE_WEBSERVICE_* constants, which saveState
						// writes and the setters use as event names.
						setEnableWebServer(settingMemento.getBoolean(ATTRIBUTE_WEBSERVICE_ENABLED, isEnableWebServer()));
						setHttpRequiresSSL(settingMemento.getBoolean(ATTRIBUTE_WEBSERVICE_REQUIRE_SSL, getHttpRequiresSSL()));
						setHttpPort(settingMemento.getInteger(ATTRIBUTE_WEBSERVICE_HTTP_PORT, getHttpPort()));
						setHttpPort(settingMemento.getInteger(ATTRIBUTE_WEBSERVICE_HTTP_PORT, getHttpPort()));
						setHttpsPort(settingMemento.getInteger(ATTRIBUTE_WEBSERVICE_HTTPS_PORT, getHttpsPort()));
						setHttpListenAddress(settingMemento.getString(ATTRIBUTE_WEBSERVICE_HTTP_ADDRESS, getHttpListenAddress()));
						setHttpsListenAddress(settingMemento.getString(ATTRIBUTE_WEBSERVICE_HTTPS_ADDRESS, getHttpsListenAddress()));
					}
				}
			}
		}
		
		final MementoInterface pluginProjectMemento = memento.getChild("pde");
		if(pluginProjectMemento != null) {
			// The existing PluginProjectConfig is updated in place with the same cache rather than
			// replaced, so references to it stay valid.
			pluginProjectConfig.restoreState(pluginProjectMemento, statefulObjectCache);
		}
		
		readDashboardsMemento(memento);

		MementoInterface imagesMemento = memento.getChild("images");
		if(imagesMemento != null) {
			setImagesVersion(imagesMemento.getString("version", getImagesVersion()));
		}
		
		// Night mode is an attribute of the root memento, not of a child.
		setNightModeEnabled(memento.getBoolean(PROPERTY_NIGHT_MODE, DEFAULT_NIGHT_MODE));
		
		final MementoInterface measurePickerStateMemento = memento.getChild("measurepickerstate");
		// The value that restoreObjectState returns is the one installed by setMeasurePickerState.
		// A missing "measurepickerstate" child is handed to the cache as null.
		MeasurePickerState restoredMeasurePickerState = new MeasurePickerState();
		restoredMeasurePickerState = statefulObjectCache.restoreObjectState(measurePickerStateMemento,
				restoredMeasurePickerState);
		setMeasurePickerState(restoredMeasurePickerState);
		
		setUseDashboardLocationForStatusLine(memento.getBoolean(PROPERTY_USE_DASHBOARD_LOCATION_FOR_STATUSLINE, false));
	}

	/**
	 * Children are written in this order: directories, settings holding four setting children,
	 * dashboards, images, pde and the measure-picker state. Night mode and the status-line flag
	 * are root attributes written only when true. Restore looks each child up by name, so the
	 * order here does not affect reading. Directory paths pass through getPath and are relative to
	 * the root unless absolute paths are requested.
	 */
	public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {
		// directories
		GenericMemento directoriesMemento = new GenericMemento("directories");
		memento.addChild(directoriesMemento);
		addDirectoryMemento(directoriesMemento, "logging", getPath(getDirectoryLog()));
		addDirectoryMemento(directoriesMemento, "reports", getPath(getDirectoryReport()));
		addDirectoryMemento(directoriesMemento, "offlinesessions", getPath(getDirectoryDownload()));
		addDirectoryMemento(directoriesMemento, "dashboards", getPath(getDashboardsPath()));

		// settings
		GenericMemento settingsMemento = new GenericMemento("settings");
		settingsMemento.putBoolean("filterlarge", isFilterRequiredOnLargeSessions());
		settingsMemento.putBoolean("checkforplugins", isCheckForPlugins());
		settingsMemento.putBoolean("notifyevent", isEventNotificationEnabled());
		settingsMemento.putString("registrationcode", getExplorerRegistrationCode());
		settingsMemento.putString("firstname", getExplorerRegistrationFirstName());
		settingsMemento.putString("lastname", getExplorerRegistrationLastName());
		settingsMemento.putString("company", getExplorerRegistrationCompany());
		settingsMemento.putString("email", getExplorerRegistrationEmail());
		memento.addChild(settingsMemento);
			
		// logging
		GenericMemento settingMemento = new GenericMemento("setting");
		settingMemento.putString("id", "logging");
		settingMemento.putInteger("maxfiles", getLogfileMaxFiles());
		settingMemento.putBoolean("append", isLogfileAppend());
		settingMemento.putString("output", getLogfileOutput());
		settingMemento.putString("level", getFileLogLevel().getName());
		settingMemento.putString("console", getConsoleLogLevel().getName());
		settingsMemento.addChild(settingMemento);
		
		// ideintegration
		settingMemento = new GenericMemento("setting");
		settingMemento.putString("id", "ideintegration");
		settingMemento.putString("host", getIDEIntegrationPluginServerHost());
		settingMemento.putInteger("port", getIDEIntegrationPluginServerPort());
		settingMemento.putString("reflectorexecuteable", getReflectorExecuteable().getAbsolutePath());
		settingsMemento.addChild(settingMemento);	
		
		// externaltools
		settingMemento = new GenericMemento("setting");
		settingMemento.putString("id", "externaltools");
		settingMemento.putString("truesighthost", getTrueSightHost());
		settingsMemento.addChild(settingMemento);	
		
		// webservice
		settingMemento = new GenericMemento("setting");
		settingMemento.putString("id", "webservice");
		settingMemento.putBoolean(ATTRIBUTE_WEBSERVICE_ENABLED, isEnableWebServer());
		settingMemento.putBoolean(ATTRIBUTE_WEBSERVICE_REQUIRE_SSL, getHttpRequiresSSL());
		settingMemento.putInteger(ATTRIBUTE_WEBSERVICE_HTTP_PORT, getHttpPort());
		settingMemento.putInteger(ATTRIBUTE_WEBSERVICE_HTTPS_PORT, getHttpsPort());
		settingMemento.putString(ATTRIBUTE_WEBSERVICE_HTTP_ADDRESS, getHttpListenAddress());
		settingMemento.putString(ATTRIBUTE_WEBSERVICE_HTTPS_ADDRESS, getHttpsListenAddress());
		settingsMemento.addChild(settingMemento);
		
		addDashboardsMemento(memento);
		
		GenericMemento imagesMemento = new GenericMemento("images");
		imagesMemento.putString("version", getImagesVersion());
		memento.addChild(imagesMemento);
		
		final MementoInterface pluginProjectsMemento = memento.createChild("pde");
		getPluginProjectConfig().saveState(pluginProjectsMemento, mementoCache);
		
		if (isNightModeEnabled()) {
			memento.putBoolean(PROPERTY_NIGHT_MODE, true);
		}
		
		// Restore looks this child up under the name "measurepickerstate", so the memento returned
		// by MeasurePickerState.saveState has to carry that name.
		memento.addChild(getMeasurePickerState().saveState());
		
		if (isUseDashboardLocationForStatusLineComponent()) {
			memento.putBoolean(PROPERTY_USE_DASHBOARD_LOCATION_FOR_STATUSLINE, true);
		}
	}
	
	/**
	 * Writes one "dashboard" child per list entry, in list order. Each child records the name, the
	 * active flag, the location type as text and the location string, which
	 * DashboardLocation.createFromPersistableStrings turns back into a location on read.
	 */
	private void addDashboardsMemento(MementoInterface memento) {
		GenericMemento dashboardsMemento = new GenericMemento("dashboards");
		dashboardsMemento.putInteger("width", getDashboardControlWidth());

		for (DashboardStorageEntry entry : this.lastOpenedDashboards) {
			MementoInterface dashboardMemento = new GenericMemento("dashboard");
			dashboardMemento.putString("name", entry.getName());
			dashboardMemento.putBoolean("active", entry.isActive());
			dashboardMemento.putString("type", entry.getDashboardLocation().getType().toString());
			dashboardMemento.putString("location", entry.getDashboardLocation().getLocation());
			dashboardsMemento.addChild(dashboardMemento);
		}
		
		memento.addChild(dashboardsMemento);
	}
	
	/**
	 * The list is cleared and refilled in place, so references handed out earlier by
	 * getLastOpenedDashboards see the restored entries. A missing name, type or location arrives
	 * as null, and a missing active flag as false.
	 */
	private void readDashboardsMemento(MementoInterface memento) {
		MementoInterface dashboardsMemento = memento.getChild("dashboards");
		setDashboardControlWidth(dashboardsMemento.getInteger("width", getDashboardControlWidth()));

		this.lastOpenedDashboards.clear();
		
		for (MementoInterface dashboardMemento : dashboardsMemento.getChildren("dashboard")) {
			String name = dashboardMemento.getString("name", null);
			boolean isActive = dashboardMemento.getBoolean("active", false);
			String type = dashboardMemento.getString("type", null);
			String location = dashboardMemento.getString("location", null);

			DashboardStorageEntry entry = new DashboardStorageEntry(name, DashboardLocation.createFromPersistableStrings(type, location), isActive);
			this.lastOpenedDashboards.add(entry);
		}
	}
	
	/**
	 * Builds a "directory" child with "id" and "path" attributes, the shape that the directory
	 * loop in restoreValidatedState reads.
	 */
	private void addDirectoryMemento(MementoInterface parent, final String key, final String value) {
		GenericMemento directoryMemento = new GenericMemento("directory");
		directoryMemento.putString("id", key);
		directoryMemento.putString("path", value);
		parent.addChild(directoryMemento);
	}
	
	/**
	 * Looks for a child named by key directly under the given memento and returns its "path"
	 * attribute; the result is null when the memento, the child or the attribute is absent.
	 */
	public String getDirectoryPath(MementoInterface directoriesMemento, String key) {
		if(directoriesMemento != null) {
			MementoInterface directoryMemento = directoriesMemento.getChild(key);
			if (directoryMemento != null) {
				return directoryMemento.getString("path", null);
			}
		}
		return null;
	}

	/**
	 * The copy starts from the public constructor, with default directories and initial settings.
	 */
	protected AbstractStatefulObject createInstanceForCopy() {
		return new ClientConfig();
	}
	
	@Override
	public MementoInterface saveState() {
		return MementoBuilder.saveState(this);
	}

	@Override
	public void restoreState(final MementoInterface memento) {
		StatefulObjectBuilder.restoreState(memento, this);
	}

	public void setNightModeEnabled(boolean isEnabled) {
		final boolean oldValue = isNightModeEnabled;
		this.isNightModeEnabled = isEnabled;
		firePropertyChange(PROPERTY_NIGHT_MODE, oldValue, isEnabled);
	}
	
	public boolean isNightModeEnabled() {
		return isNightModeEnabled;
	}
	
	/**
	 * Instead of firing a property change, this marks the config dirty directly.
	 */
	public void setMeasurePickerState(MeasurePickerState measurePickerState) {
		this.measurePickerState = measurePickerState;
		setDirty(true);
	}
	
	public MeasurePickerState getMeasurePickerState() {
		return measurePickerState;
	}
	
	public List<DashboardStorageEntry> getLastOpenedDashboards() {
		return this.lastOpenedDashboards;
	}
	
	/**
	 * This replaces the list reference without firing an event or setting the dirty flag, and a
	 * later readDashboardsMemento clears whatever list was installed, including one supplied by a
	 * caller.
	 */
	public void setLastOpenedDashboards(List<DashboardStorageEntry> lastOpenedDashboards) {
		this.lastOpenedDashboards = lastOpenedDashboards;
	}
	
	public void setUseDashboardLocationForStatusLine(boolean useDashboardLocation) {
		final boolean oldValue = useDashboardLocationForStatusLineComponent;
		useDashboardLocationForStatusLineComponent = useDashboardLocation;
		firePropertyChange(PROPERTY_USE_DASHBOARD_LOCATION_FOR_STATUSLINE, oldValue, useDashboardLocation);
	}
	
	public boolean isUseDashboardLocationForStatusLineComponent() {
		return this.useDashboardLocationForStatusLineComponent;
	}

	public boolean isEnableWebServer() {
		return isEnableWebServer;
	}

	public void setEnableWebServer(boolean isEnabled) {
		boolean oldValue = this.isEnableWebServer;
		this.isEnableWebServer = isEnabled;
		firePropertyChange(ATTRIBUTE_WEBSERVICE_ENABLED, oldValue, isEnabled);
	}

	public int getHttpPort() {
		return httpPort;
	}

	public void setHttpPort(int httpPort) {
		int oldValue = this.httpPort;
		this.httpPort = httpPort;
		firePropertyChange(ATTRIBUTE_WEBSERVICE_HTTP_PORT, oldValue, httpPort);
	}

	public int getHttpsPort() {
		return httpsPort;
	}

	public void setHttpsPort(int httpsPort) {
		int oldValue = this.httpsPort;
		this.httpsPort = httpsPort;
		firePropertyChange(ATTRIBUTE_WEBSERVICE_HTTPS_PORT, oldValue, httpsPort);
	}

	public boolean getHttpRequiresSSL() {
		return httpRequiresSSL;
	}

	public void setHttpRequiresSSL(boolean httpRequiresSSL) {
		boolean oldValue = this.httpRequiresSSL;
		this.httpRequiresSSL = httpRequiresSSL;
		firePropertyChange(ATTRIBUTE_WEBSERVICE_REQUIRE_SSL, oldValue, httpRequiresSSL);
	}

	public String getHttpListenAddress() {
		return httpListenAddress;
	}

	/**
	 * A null argument becomes "" before the event, so neither the event values nor the saved
	 * attribute are ever null.
	 */
	public void setHttpListenAddress(String httpListenAddress) {
		if (httpListenAddress == null) {
			httpListenAddress = "";
		}
		String oldValue = this.httpListenAddress;
		this.httpListenAddress = httpListenAddress;
		firePropertyChange(ATTRIBUTE_WEBSERVICE_HTTP_ADDRESS, oldValue, httpListenAddress);
	}

	public String getHttpsListenAddress() {
		return httpsListenAddress;
	}

	public void setHttpsListenAddress(String httpsListenAddress) {
		if (httpsListenAddress == null) {
			httpsListenAddress = "";
		}
		String oldValue = this.httpsListenAddress;
		this.httpsListenAddress = httpsListenAddress;
		firePropertyChange(ATTRIBUTE_WEBSERVICE_HTTPS_ADDRESS, oldValue, httpsListenAddress);
	}
}
