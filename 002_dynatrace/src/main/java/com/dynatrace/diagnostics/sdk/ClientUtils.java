package com.dynatrace.diagnostics.sdk;

import com.dynatrace.diagnostics.sdk.core.JobManagerInterface;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardInterface;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardManagerInterface;
import com.dynatrace.diagnostics.sdk.dashboard.HumanInterface;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardFeeder;
import com.dynatrace.diagnostics.sdk.dashboard.internal.DashboardConfigManagerInterface;
import com.dynatrace.diagnostics.sdk.dashboard.internal.UIThreadExecutorInterface;
import com.dynatrace.diagnostics.sdk.events.RefreshEvent;
import com.dynatrace.diagnostics.sdk.dashboard.internal.FontDescriptor;
import com.dynatrace.diagnostics.sdk.dashboard.internal.FontStyle;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.sessions.LiveSessionReference;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableImage;
import com.dynatrace.diagnostics.sdk.ui.theme.AbstractTheme;
import com.dynatrace.diagnostics.sdk.ui.usagestat.UsageStatisticsInterface;
import com.dynatrace.diagnostics.sdk.ui.utils.ClientsideHelperInterface;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.util.compatible.Version;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.SystemUtils;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.progress.IProgressConstants;

/**
 * Static holder for client-wide state. Each field keeps its initial value (null, false or its
 * initializer) until its setter is called, so getters can return null.
 */
public class ClientUtils {

	private static final String	borlandEdition		= "borland";//$NON-NLS-1$
	private static final String	microfocusEdition	= "microfocus";//$NON-NLS-1$
	private static final String	monitoringEdition	= "monitoring";//$NON-NLS-1$
	private static final String	demoEdition			= "demo";//$NON-NLS-1$
	private static final String coradiantEdition    = "coradiant";//$NON-NLS-1$
	private static final String workstationEdition	= "workstation";//$NON-NLS-1$
	private static final String browserDiagnosticsEdition = "ajax";//$NON-NLS-1$
	/** the client mode of the start (simple, full, monitoring, viewer), set by the ini file's -D line */
	private static final String CLIENT_MODE_PROPERTY = "com.dynatrace.diagnostics.client.mode";//$NON-NLS-1$

	/** path of the decompiler binary, null if none is installed */
	private static String jadBinary;

	private static final Logger logger = Logger.getLogger(ClientUtils.class.getName());

	private static IStatusLineManager	statusLineManager;

	private static Display						display;

	private static Shell								clientShell;

	private static boolean								debugMode;

	private static boolean								running;

	private static boolean						showSummaryTooltips		= true;

	private static DashboardManagerInterface	dashboardManager;

	private static boolean								useChartCache;

	private static ThemeProvider				themeProvider;
	

	private static UIThreadExecutorInterface uiThreadExecutor;
	
	private static boolean						trueSightConfigured		= false;

	private static PreferenceStore				preferenceStore			= null;

	private static HumanInterface				humanInterface			= null;
	
	private static JobManagerInterface		jobManagerInterface;

	private static Control						statusLineControl		= null;

	private static ClipboardFeeder				clipboardFeeder			= null;		// Helper class that copies object data to system
																				// clipboard
	private static boolean						localHelpAvailable;									// if the help is only available as web version, the
																				// value is false.
	private static boolean								kioskMode				= false;			// kiosk-mode

	private static String								systemFont				= "";								// default
																												// empty

	private static int									systemFontSize			= 8;								// default size for system
																												// font

	private static UsageStatisticsInterface		usageStatistics;									// Usage statistics tracking for UI elements
																												// (tab usage, button clicks)

	private static File								tempDir;

	private static String							knowledgeBaseUrl;
	private static String							supportUrl;
	private static String							onlineHelpUrl;
	private static String							contextHelpShortcutText;

	private static CursorProvider				cursorProvider;

	private static ClientsideHelperInterface	clientsideHelper;									// provides methods to uncouple some
																												// base.utils.platform functions

	private static volatile FlagProvider				flagProvider;

	private static DashboardConfigManagerInterface	dashboardConfigManager;

	private static File								clientConfigDirectory;

	/**
	 * Read once when the class loads. Changing the system property later has no effect.
	 */
	public static final boolean ENABLE_UI_SPY = Boolean.parseBoolean(System
			.getProperty("com.dynatrace.diagnostics.client.uispy", "false"));

	/**
	 * Created lazily by setConfigMode. While it is null, isConfigMode treats every mode as off.
	 */
	private static Map<String, Boolean>	configModes;								// set of config modes that are activated in
																								// the client


	public static PreferenceStore getPreferenceStore() {
		return preferenceStore;
	}

	public static void setPreferenceStore(PreferenceStore preferenceStore) {
		ClientUtils.preferenceStore = preferenceStore;
	}

	public static HumanInterface getHumanInterface() {
		return humanInterface;
	}

	public static void setHumanInterface(HumanInterface humanInterface) {
		ClientUtils.humanInterface = humanInterface;
	}
	
	public static void setJobManagerInterface(JobManagerInterface jobManagerInterface) {
		ClientUtils.jobManagerInterface = jobManagerInterface;
	}

	public static Control getStatusLineControl() {
		return statusLineControl;
	}

	public static void setStatusLineControl(Control statusLineControl) {
		ClientUtils.statusLineControl = statusLineControl;
	}

	public static boolean isDebugMode() {
		return debugMode;
	}

	public static void setDebugMode(boolean debugMode) {
		ClientUtils.debugMode = debugMode;
	}

	public static boolean isTrueSightConfigured() {
		return trueSightConfigured;
	}

	public static void setTrueSightConfigured(boolean trueSightConfigured) {
		ClientUtils.trueSightConfigured = trueSightConfigured;
	}

	public static boolean isShowSummaryTooltips() {
		return showSummaryTooltips;
	}

	public static void setShowSummaryTooltips(boolean showSummaryTooltips) {
		ClientUtils.showSummaryTooltips = showSummaryTooltips;
	}

	/**
	 * Whether to use virtual (lazy loading) tables.<br>
	 * Always true.
	 * 
	 * @return true
	 */
	public static boolean useVirtualTrees() {
		return true;
	}

	/**
	 * Set increment for a scrollbar to 15 and page increment to 50.
	 * 
	 * @param bar
	 *            scrollbar instance
	 */
	public static void fixScrollbarStepping(ScrollBar bar) {
		bar.setIncrement(15);
		bar.setPageIncrement(50);
	}

	/**
	 * The update is posted with asyncExec, so this returns before the message appears. If the
	 * status line manager or the display is unset, the call only logs.
	 */
	public static void setStatusLineMessage(final String message) {
		if (statusLineManager != null) {
			if (display != null) {
				display.asyncExec(new Runnable() {

					@Override
					public void run() {

						statusLineManager.setMessage(message);

						// The runnable runs later, so the control may already be disposed by then.
						// The theme colours are applied again after every message.
						if (statusLineControl != null && !statusLineControl.isDisposed() && themeProvider != null) {
							themeProvider.applyThemeRecursively(statusLineControl, themeProvider.getForegroundColor(),
									themeProvider.getToolbarBackgroundColor());
						}
					}
				});
			} else {
				logger.warning("No client display.");
			}
		} else {
			logger.warning("No status line manger found.");
		}
	}

	/**
	 * Check for open dialogs based on the Shell and SWT Display instances.
	 * 
	 * @return true if a dialog is open, false otherwise
	 */
	public static boolean isDialogOpen() {
		// If either the shell or the display is unset, no dialog is reported.
		if (clientShell != null && display != null) {
			/*
			 * Possible false positives: the active shell differs from the
			 * client shell whenever any other shell is active.
			 */
			return !(clientShell == getClientActiveShell());
		}

		return false;
	}

	/**
	 * Row counts are not shown while a dialog is open. Example: 5 visible and 0 selected shows
	 * only the visible text. 5 visible and 2 selected combines both texts.
	 */
	public static void setStatusLineMessageRowCount(int visibleRows, int selectedRows) {
		if (display == null) {
			return;
		}

		if (isDialogOpen()) {
			return;
		}

		String visible;

		if (visibleRows == 1) {
			visible = Messages.ClientUtils_STATUS_LINE_TEXT_SINGLE_VISIBLE_ROW_IN_ACTIVE_TABLE;
		} else {
			visible = TextUtils.merge(Messages.ClientUtils_STATUS_LINE_TEXT_MULTIPLE_ROWS_VISIBLE_IN_ACTIVE_TABLE,
					visibleRows);
		}

		String selected;

		// With zero selected rows, no selection text is added at all.
		if (selectedRows == 0) {
			selected = ""; //$NON-NLS-1$
		} else if (selectedRows == 1) {
			selected = Messages.ClientUtils_STATUS_LINE_TEXT_SINGLE_SELECTED_ROW_IN_ACTIVE_TABLE;
		} else {
			selected = TextUtils.merge(
					Messages.ClientUtils_STATUS_LINE_TEXT_MULTIPLE_SELECTED_ROWS_IN_ACTIVE_TABLE,
					selectedRows);
		}

		if (selected.isEmpty()) {
			setStatusLineMessage(visible);
		} else {
			setStatusLineMessage(TextUtils.formatTextWithAdditionalInfo(visible, selected));
		}
	}

	public static void setClientShell(Shell clientShell) {
		ClientUtils.clientShell = clientShell;
	}

	public static Shell getClientShell() {
		return clientShell;
	}

	public static void setDashboardConfigManager(DashboardConfigManagerInterface dashboardConfigManager) {
		ClientUtils.dashboardConfigManager = dashboardConfigManager;
	}

	public static DashboardConfigManagerInterface getDashboardConfigManager() {
		return dashboardConfigManager;
	}

	public static void setClientConfigDirectory(File clientConfigDirectory) {
		ClientUtils.clientConfigDirectory = clientConfigDirectory;
	}

	public static File getClientConfigDirectory() {
		return clientConfigDirectory;
	}

	/**
	 * Get the active shell used by the client.
	 * 
	 * For Linux, when the active shell is the client shell, the first visible
	 * child shell with a title is returned instead.
	 * 
	 * @return The active shell
	 */
	public static Shell getClientActiveShell() {
		// The display must be set, because unlike isDialogOpen there is no null check here. On
		// Linux, when the client shell is active, the first undisposed, visible child shell with a
		// non-empty title wins. If none qualifies, the display's active shell is returned.
		if (Platform.getOS().equals(Platform.OS_LINUX) && display.getActiveShell() == clientShell) {
			Shell[] currentShells = getClientShell().getShells();

			if (currentShells == null || currentShells.length == 0) {
				return clientShell;
			}

			for (Shell s : currentShells) {
				if (!s.isDisposed() && s.getVisible() && s.getText() != null && !s.getText().isEmpty()) {
					return s;
				}
			}
		}

		return display.getActiveShell();
	}

	public static void setDisplay(Display display) {
		ClientUtils.display = display;
	}

	public static Display getDisplay() {
		return display;
  }

	public static void setStatusLineManager(IStatusLineManager statusLineManager) {
		ClientUtils.statusLineManager = statusLineManager;
	}

	public static void setDashboardManager(DashboardManagerInterface dashboardManager) {
		ClientUtils.dashboardManager = dashboardManager;
	}

	public static DashboardManagerInterface getDashboardManager() {
		return dashboardManager;
	}

	public static boolean isRunning() {
		return running;
	}

	public static void setRunning(boolean running) {
		ClientUtils.running = running;
	}

	public static void setUseChartCache(boolean cache) {
		ClientUtils.useChartCache = cache;
	}

	public static boolean isUseChartCache() {
		return useChartCache;
	}

	public static ThemeProvider getThemeProvider() {
		return themeProvider;
	}

	public static AbstractTheme getTheme() {
		if (themeProvider != null) {
			// Chooses between the two themes using the provider's flag. Returns null when no
			// provider is set.
			return themeProvider.isDefaultThemeApplied() ? themeProvider.getThemeDefault() : themeProvider.getThemeNight();
		}
		return null;
	}

	public static void setThemeProvider(ThemeProvider themeProvider) {
		ClientUtils.themeProvider = themeProvider;
	}

	/**
	 * Edition names are compared case-insensitively against Version.getEdition().
	 */
	public static boolean isEditionCoradiant() {
		return Version.getEdition().equalsIgnoreCase(coradiantEdition);
	}

	public static boolean isEditionDemo() {
		return Version.getEdition().equalsIgnoreCase(demoEdition);
	}

	public static boolean isEditionMonitoring() {
		return Version.getEdition().equalsIgnoreCase(monitoringEdition);
	}

	public static boolean isEditionMicrofocus() {
		// Both the microfocus and the borland edition names count as this edition.
		return Version.getEdition().equalsIgnoreCase(microfocusEdition)
				|| Version.getEdition().equalsIgnoreCase(borlandEdition);
	}

	/** the client of the browser diagnostics edition */
	public static boolean isBrowserDiagnostics() {
		return Version.getEdition().equalsIgnoreCase(browserDiagnosticsEdition);
	}

	/** the client that runs its own embedded server, licensed by a checkout from a server */
	public static boolean isWorkstation() {
		return Version.getEdition().equalsIgnoreCase(workstationEdition);
	}

	/** a viewer build, or a client started in the (old) viewer mode */
	public static boolean isViewerMode() {
		return Boolean.parseBoolean(Version.getIsViewer()) || "viewer".equals(System.getProperty(CLIENT_MODE_PROPERTY));
	}

	public static boolean isClientModeSimple() {
		return "simple".equals(System.getProperty(CLIENT_MODE_PROPERTY));
	}

	public static String getJadBinary() {
		return jadBinary;
	}

	public static void setJadBinary(String jadBinary) {
		ClientUtils.jadBinary = jadBinary;
	}

	/**
	 * Returns the active dashboard config
	 * 
	 * @return the active dashboard config or null is none exists
	 */
	public static DashboardConfig getActiveDashboardConfig() {
		DashboardManagerInterface dm = getDashboardManager();
		if (dm != null) {
			DashboardInterface d = dm.getActiveDashboard();
			if (d != null) {
				return d.getConfig();
			}
		}
		return null;
	}

	/**
	 * Sets this ClientUtils functionality an {@link UIThreadExecutorInterface}.
	 * 
	 * @param uiThreadExecutor UIThreadExecutorInterface
	 */
	public static void setUIThreadExecutor(UIThreadExecutorInterface uiThreadExecutor) {
		ClientUtils.uiThreadExecutor = uiThreadExecutor;
	}
	
	
	/**
	 * Delegates to the set UIThreadExecutorInterface.
	 * 
	 * @param uiRunnable Runnable
	 * @param uithread boolean
	 */
	public static void runInUIThread(Runnable uiRunnable, boolean uithread) {
		// setUIThreadExecutor must have been called first, since there is no null check. The
		// boolean is passed through unchanged.
		uiThreadExecutor.runInUIThread(uiRunnable, uithread);
	}

	public static boolean isLocalHelpAvailable() {
		return localHelpAvailable;
	}

	public static void setIsLocalHelpAvailable(boolean available) {
		localHelpAvailable = available;
	}

	/**
	 * Returns true if the current os is win32, otherwise false.
	 */
	public static boolean isWin32() {
		// Returns false whenever the Eclipse platform is not running, even on Windows.
		if (Platform.isRunning()) {
			return Platform.OS_WIN32.equals(Platform.getOS());
		}

		return false;
	}

	/**
	 * Returns true if the current os is win32 and windows xp, otherwise false.
	 */
	public static boolean isWindowsXP() {
		if (isWin32()) {
			String osName = System.getProperty("os.name");
			if (osName != null) {
				return osName.contains("Windows XP");
			}
		}
		return false;
	}
	
	/**
	 * Returns true if the OS Version is greater than Windows XP
	 */
	public static boolean isWindowsVersionGreaterThanXP() {
	  
	  if (!SystemUtils.IS_OS_WINDOWS) {
	    return false;
	  }
	  
		String osVersion = System.getProperty("os.version");
		if (osVersion != null) {
			try {
				// Only the integer part decides. "6.1" gives 6 and true, "5.1" gives 5 and false,
				// "10.0" gives 10 and true. An unparseable version gives false.
				return (int) Double.parseDouble(osVersion) >= 6;
			} catch (NumberFormatException nfe) {
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Returns true if the current os is Windows Vista, otherwise false.
	 */
	public static boolean isWindowsVista() {
		if (isWin32()) {
			String osName = System.getProperty("os.name");
			if (osName != null && osName.contains("Windows Vista")) {
				String version = System.getProperty("os.version");
				if (version != null) {
					return version.contains("6.0");
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns true if the current os is Windows 7, otherwise false.
	 */
	public static boolean isWindows7() {
		if (isWin32()) {
			String osName = System.getProperty("os.name");
			if (osName != null && (osName.contains("Windows Vista") || osName.contains("Windows 7"))) {
				String version = System.getProperty("os.version");
				if (version != null) {
					return version.contains("6.1");
				}
			}
		}
		return false;
	}

	/**
	 * Returns true if the current os is linux, otherwise false.
	 */
	public static boolean isLinux() {
		// Unlike isWin32, this checks the client's own running flag. It stays false until
		// setRunning(true) has been called.
		if (!isRunning()) { return false; }
		return Platform.OS_LINUX.equals(Platform.getOS());
	}
	
	/**
	 * returns the GTK version as a string like "3.x.x" or null if it can't be
	 * determined.
	 */
	public static String getGTKVersion() {
		return getGTKVersion(false);
	}

	/**
	 * returns the GTK version as a string like "3.x.x" or null if it can't be
	 * determined.
	 * This method can be configured so that it accepts an OS other than Linux.
	 * In this case the caller has to make sure it uses this method only for
	 * Linux (since the GTK version is a Linux thing).
	 * @param allowGTK: if true the GTK version is determined, if false this
	 * call is equivalent to calling the method withour parameter. 
	 */
	public static String getGTKVersion(boolean allowGTK) {
		// Without allowGTK this returns null off Linux, and also before the client is marked
		// running, because isLinux checks the running flag.
		if (!(allowGTK || isLinux())) { return null; }
		
		int gtkVer = readGtkVersion(allowGTK);
		// A read failure (-1) and zero both yield null.
		if (gtkVer > 0) {
			// Example: 202757 splits into 3, 24 and 5, giving "3.24.5".
			return getGtkMajorVersion(gtkVer) + "." + getGtkMinorVersion(gtkVer) + "." + getGtkMicroVersion(gtkVer); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			return null;
		}
	}
	
	/**
	 * @param allowGTK: if true the GTK version is determined, if false this
	 * method returns -1 unless running on Linux
	 * @return -1 if an error occurred or the "calculated" GTK version, is
	 * calculated the following way:
	 * <code>
	 * (OS.GTK_MAJOR_VERSION << 16) +
     * (OS.GTK_MINOR_VERSION << 8) +
     * OS.GTK_MICRO_VERSION;
     * </code>
     * extract major, minor and the micro version with following methods:
     * <code>
     * major: version >> 16 <br/>
	 * minor: (version & 0xFFFF) >> 8<br/>
	 * micro: version & 0xFF<br/>     *  
     * </code>
	 */
	private static int readGtkVersion(boolean allowGTK) {
		if (!(allowGTK || isLinux())) { return -1; }
		
		try {
			// The class is looked up by name at runtime. If the class or field is missing, or the
			// value is not an Integer, the catch logs and returns -1.
			Class<?> clazz = Class.forName("org.eclipse.swt.internal.gtk.OS"); //$NON-NLS-1$
			Field field = clazz.getDeclaredField("GTK_VERSION"); //$NON-NLS-1$
			field.setAccessible(true);
			// For a static field, the argument passed to get is ignored.
			Integer value = (Integer) field.get(clazz);
			
			return value == null ? -1 : value.intValue();
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Failed to determine GTK version.", ex); //$NON-NLS-1$
			return -1;
		}
	}

	private static int getGtkMajorVersion(int value) {
		// Example: (3 << 16) + (24 << 8) + 5 = 202757, and 202757 >> 16 = 3.
		return value >> 16;
	}

	private static int getGtkMinorVersion(int value) {
		// The mask removes the major part first: 202757 & 0xFFFF = 6149, and 6149 >> 8 = 24.
		return (value & 0xFFFF) >> 8;
	}

	private static int getGtkMicroVersion(int value) {
		// Example: 202757 & 0xFF = 5.
		return value & 0xFF;
	}
    
  
	/**
	 * Returns true if the current os is Mac OS X, otherwise false.
	 */
	public static boolean isMacOSX() {
		// Like isLinux, this returns false until the client's running flag is set.
		if (!isRunning()) { return false; }
		return Platform.OS_MACOSX.equals(Platform.getOS());
	}


    public static void setKioskMode(boolean km) {
        kioskMode = km;
    }

    public static boolean isKioskMode() {
        return kioskMode;
    }

	public static ClipboardFeeder getClipboardFeeder() {
		return clipboardFeeder;
	}

	public static void setClipboardFeeder(ClipboardFeeder clipboardFeeder) {
		ClientUtils.clipboardFeeder = clipboardFeeder;
	}

	public static String getSystemFont() {
		return systemFont;
	}

	public static void setSystemFont(String systemFontString) {
		ClientUtils.systemFont = systemFontString;
	}

	public static int getSystemFontSize() {
		return systemFontSize;
	}

	public static void setSystemFontSize(int systemFontSize) {
		ClientUtils.systemFontSize = systemFontSize;
	}

	public static FontDescriptor getSystemFontDescriptor() {
		return new FontDescriptor(systemFont, systemFontSize, FontStyle.NORMAL);
	}

	public static FontDescriptor getSystemFontDescriptor(int sizeAdder, FontStyle style) {
		// sizeAdder is added to the base size. With base 8, an adder of 2 gives 10 and -1 gives 7.
		// No lower bound is applied.
		return new FontDescriptor(systemFont, systemFontSize + sizeAdder, style);
	}

	public static FontDescriptor getSystemFontBoldDescriptor() {
		return new FontDescriptor(systemFont, systemFontSize, FontStyle.BOLD);
	}

	public static FontDescriptor getSystemFontItalicDescriptor() {
		return new FontDescriptor(systemFont, systemFontSize, FontStyle.ITALIC);
	}

	/**
	 * Example: for a.b.Outer$1 this returns "Outer$1 - a.b". Nested and anonymous classes keep
	 * their $ suffix.
	 */
	public static String getControlName(Object o) {
		String fullClassName = o.getClass().getName();
		int idx = fullClassName.lastIndexOf('.');
		String packageName = fullClassName.substring(0, idx);
		String name = fullClassName.substring(idx + 1);
		return name + " - " + packageName; //$NON-NLS-1$
	}

	public static UsageStatisticsInterface getUsageStatistics() {
		return usageStatistics;
	}

	public static void setUsageStatistics(UsageStatisticsInterface usageStatistics) {
		ClientUtils.usageStatistics = usageStatistics;
	}

	public static ClientsideHelperInterface getClientsideHelper() {
		return clientsideHelper;
	}

	public static void setClientsideHelper(ClientsideHelperInterface clientsideHelper) {
		ClientUtils.clientsideHelper = clientsideHelper;
	}

	public static File getTempDir() {
		return tempDir;
	}

	public static void setTempDir(File tempDir) {
		ClientUtils.tempDir = tempDir;
	}

	public static Image getImageFromTableImage(TableImage tableImage) {
		return ImageManager.instance().getImage(tableImage.getSharedImageId());
	}
	
	/*
	 * Community user id
	 */
	public static String getCommunityUsername() {
		PreferenceStore prefs = ClientUtils.getPreferenceStore();
		// Never returns null. A missing store or a missing value both give an empty string.
		if (prefs == null) { return ""; }
		
		String username = prefs.getString("community.user.id"); //$NON-NLS-1$
		if (username == null) { return ""; }
		
		return username;
	}
	
	public static void storeCommunityUsername(String username) {
		PreferenceStore prefs = ClientUtils.getPreferenceStore();
		// Skipped silently when no preference store is set. The store is not saved here.
		if (prefs == null) { return; }
		prefs.setValue("community.user.id", username); //$NON-NLS-1$
	}

	/**
	 * Enables/disables a control. On Mac OS X disabled labels additionally get
	 * a gray foreground color; otherwise the foreground color of labels is reset.
	 * 
	 * @param c
	 * @param enable
	 */
	public static void setEnabledWithWorkaroundMacOSX(boolean enable, Control c) {
		if (c == null) { return; }
		// Nothing happens if the control already has the requested state, so the foreground
		// changes only on a real transition.
		if (c.getEnabled() != enable) {
			c.setEnabled(enable);
			if (c instanceof Label) {
				// Display.getCurrent() returns null off the UI thread, so this branch must run on
				// the UI thread.
				if ((!enable) && Platform.isRunning() && Platform.OS_MACOSX.equals(Platform.getOS())) {
					// on MacOSX labels are greyed out by setting the foreground color
					c.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
				} else {
					// default - set the color to NULL
					c.setForeground(null);
				}
			}
		}
	}

	public static String getKnowledgeBaseUrl() {
		return knowledgeBaseUrl;
	}

	public static void setKnowledgeBaseUrl(String knowledgeBaseUrl) {
		ClientUtils.knowledgeBaseUrl = knowledgeBaseUrl;
	}

	public static String getSupportUrl() {
		return supportUrl;
	}

	public static void setSupportUrl(String supportUrl) {
		ClientUtils.supportUrl = supportUrl;
	}
  
  public static String getOnlineHelpUrl() {
    return onlineHelpUrl;
  }

  public static void setOnlineHelpUrl(String onlineHelpUrl) {
    ClientUtils.onlineHelpUrl = onlineHelpUrl;
  }

  public static void setContextHelpShortcutText(String text) {
		contextHelpShortcutText = text;
	}

	public static String getContextHelpShortcutText() {
		return contextHelpShortcutText;
	}

	/**
	 * checks if the job was set as minimized previously via ClientUtils.jobMinimized().
	 * @param job the job to be checked
	 * @param defaultMinimizedState the default state, which will be set if it was not
	 * set as minimized previously.
	 * @return the minimized state of the job.
	 */
	public static boolean checkJobMinimizedState(Job job, boolean defaultMinimizedState) {

		boolean minimized = defaultMinimizedState;

		if (job == null) {
			return minimized;
		}

		// PROPERTY_IN_DIALOG holds the inverse of minimized. When it is unset, the default is
		// written to the job, so later calls return that same state even if a different default is
		// passed.
		Boolean isInDialog = (Boolean)job.getProperty(IProgressConstants.PROPERTY_IN_DIALOG);
		if (isInDialog != null) {
			minimized = !isInDialog.booleanValue();
		} else {
			// if there was no state set before, we store our desired initial state
			job.setProperty(IProgressConstants.PROPERTY_IN_DIALOG, !defaultMinimizedState);
		}

		return minimized;
	}

	/**
	 * shows a progress dialog for the given job.
	 * @param job must not be null!
	 */
	public static void showProgressDialogForJob(final Job job) {
		if(job == null) {
			throw new IllegalArgumentException("Job must not be null!"); //$NON-NLS-1$
		}
		// A null job is rejected here, before anything is handed to runInUIThread.
		runInUIThread(new Runnable() {
			
			public void run() {
				// The workbench preference is written before the dialog is shown. It stays false
				// afterwards.
				WorkbenchPlugin.getDefault().getPreferenceStore().setValue("RUN_IN_BACKGROUND",false); //$NON-NLS-1$
				PlatformUI.getWorkbench().getProgressService().showInDialog(null, job);
			}
		}, true);
		
	}
	
	/**
	 * notify the job manager, that the next time a job
	 * minimizes it's progress dialog, it should show
	 * its progress in the background.
	 * @param job the job that is already running or not even started yet
	 * @param minimized if true, the job progress should be minimized, when it is shown
	 */
	public static void jobMinimized(Job job, boolean minimized) {
		// Without a job manager, the request is only logged and then dropped. It is not queued for
		// later.
		if(jobManagerInterface == null) {
			logger.warning("The minimized state of the Job " + job.getName() + " could not be set to " + minimized + " because the jobManagerInterface was null (no instance of JobManager was created yet).");
			return;
		}
		jobManagerInterface.jobMinimized(job, minimized);
	}

	public static CursorProvider getCursorProvider() {
		return cursorProvider;
	}

	public static void setCursorProvider(CursorProvider cursorProvider) {
		ClientUtils.cursorProvider = cursorProvider;
	}

	/**
	 * flagProvider is the only volatile field in this class. Only its updates are guaranteed
	 * visible to other threads without further synchronization.
	 */
	public static void setFlagProvider(FlagProvider flagProvider) {
		ClientUtils.flagProvider = flagProvider;
	}

	public static FlagProvider getFlagProvider() {
		return flagProvider;
	}

	/**
	 * Find out if a Zigzag Dialog is currently visible -- based on the data
	 * stored in the AbstractZigzagShell class.
	 * 
	 * @return
	 */
	public static boolean isZigzagShellVisible() {
		if (clientShell != null) {
			// Only direct child shells of the client shell are checked. Any non-null value stored
			// under the key counts, whatever its type.
			Shell[] activeShells = clientShell.getShells();
			for (Shell as : activeShells) {
				Object data = as.getData("AbstractZigzagShell_Property"); //$NON-NLS-1$
				if (data != null) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Return the {@link LiveSessionReference} of the currently selected dashboard. or null if it is not a Live Session.
	 * @return
	 */
	public static LiveSessionReference getLiveSessionForActiveDashboard() {
		Object o = null;
		DashboardManagerInterface dm = getDashboardManager();
		if (dm != null) {
			DashboardInterface d = dm.getActiveDashboard();
			if (d != null) {
				DashboardConfig dc = d.getConfig();
				// Returns null when the session is not a live session, and also when there is no
				// manager or no active dashboard.
				o = dc.getSessionReference();
				if (o instanceof LiveSessionReference) {
					return (LiveSessionReference)o;
				}
			}
		}
		return null;
	}

	public static boolean isConfigMode(String modeName) {
		// containsKey runs first, so an unknown mode reads as false instead of unboxing null.
		// Stored values are never null, because put receives an autoboxed boolean.
		return configModes != null && configModes.containsKey(modeName) && configModes.get(modeName);
	}
	
	public static void setConfigMode(String modeName, boolean isActive) {
		// Null or empty names are ignored. The map is a plain HashMap with no synchronization.
		if(modeName == null || modeName.equals("")) {
			return;
		}
		if(configModes == null) {
			configModes = new HashMap<String, Boolean>();
		}
		configModes.put(modeName, isActive);
	}

	public static void updateInfoBar() {
		if(dashboardManager != null) {
			if(dashboardManager.getActivePortlet() != null) {
				// Only the active portlet is refreshed, using the Auto trigger.
				dashboardManager.getActivePortlet().refreshData(RefreshEvent.RefreshEventTrigger.Auto);
			}
		}
	}
}
