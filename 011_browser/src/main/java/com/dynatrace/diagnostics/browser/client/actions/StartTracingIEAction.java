package com.dynatrace.diagnostics.browser.client.actions;

import com.dynatrace.diagnostics.browser.client.ClientConfiguration;
import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.browser.client.views.autoanalysis.AutoAnalysisExport;
import com.dynatrace.diagnostics.client.dialog.DialogCenter;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;

public class StartTracingIEAction extends StartTracingAction {
	
	public StartTracingIEAction(){		
		super(MessageConstants.ACTION_START_TRACING, "toolbar/ie_32.png");
	}
	private static final Logger LOG = Logger.getLogger(AutoAnalysisExport.class.getName());
	
	private static final String REGKEY_IE = "Software\\Microsoft\\Internet Explorer\\Main";
	private static final String REGKEY_TABPROCGROWTH = "TabProcGrowth";
	
	private static final String REGKEY_TABPROCGROWTH_REQVAL_DEFAULT = "0";
	private static final String REGKEY_TABPROCGROWTH_REQVAL_IE10_64BIT = "1";
	
	private static final String REGKEY_64BIT = "Software\\dynaTrace\\InternetExplorerAgent";
	private static final String REGVAL_64BIT = "ae64Bit";
	private static final String REGVAL_64BIT_VAL = "true";
	
	private static final String REGKEY_SVCVERSION = "SOFTWARE\\Microsoft\\Internet Explorer";
	private static final String REGVAL_SVCVERSION = "svcVersion";
	
	private static boolean isIE10 = false;
	private static boolean is64Bit = false;
	
	/**
	 * Writes TabProcGrowth under HKCU. It writes "1" only when IE10 or later runs on 64-bit, and
	 * "0" otherwise. It returns false if the key cannot be opened or the write throws.
	 */
	private static boolean setupRegistry() {
		int hKey = 0;
		try {
			// HKEY_CURRENT_USER, KEY_ALL_ACCESS
			hKey = RegUtil.RegOpenKey(-2147483647, REGKEY_IE, 983103)[0];
			if (hKey==0) {
				return false;
			}
			
			// setting for 64-bit processes only. on 32-bit this is always "0"
			RegUtil.RegSetValueEx( 
					hKey,
					REGKEY_TABPROCGROWTH, 
					getTabProcGrowthValue()
			);
			
			return true;
		} catch (Exception e) {
			// whatever is going wrong
			e.printStackTrace();
			return false;
		} finally {
			if (hKey!=0) {
				try {
					RegUtil.RegCloseKey(hKey);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private static void setupRegistryHandling() {
		if (!setupRegistry()) {
			// asyncExec runs the warning on the display thread, which SWT widgets require, without
			// blocking the launch.
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					MessageBox msg = new MessageBox(Display.getDefault().getActiveShell(), SWT.ICON_WARNING);
					msg.setMessage(MessageConstants.LAUNCHCONFIGDIALOG_REG_UNWRITABLE);
					msg.setText(MessageConstants.MESSAGE_TEXT_WARNING);
					msg.open();
				}
			});
		}
	}
	
	public static String findIexploreExe() {
		String exe = getClientConfig().getInternetExplorerExe();
		// A configured path is accepted if it is non-empty and ends in ".exe". The check is
		// case-sensitive, and the file's existence is not checked here.
		if (exe!=null 
				&& exe.length()>0
				&& exe.endsWith(".exe")) {
			// existance is not checked -> existing check will do the setting
		} else {

			// retrieve if not already set
			String programDirectory = getEnvIgnoreCase("ProgramFiles(x86)");
		
			if (programDirectory == null) {
				// Vista/Windows 7 32Bit don't have this one 
				programDirectory = getEnvIgnoreCase("ProgramFiles");
				if (programDirectory == null) {
					// what if we got a version neither x86 nor x64?
					programDirectory="C:\\Program Files";
				}
			}

			if (new File(programDirectory + "\\Internet Explorer\\iexplore.exe").exists()) {
				exe = programDirectory + "\\Internet Explorer\\iexplore.exe";
				// The found path is stored, so later calls take the configured branch and skip the
				// lookup.
				ClientConfiguration config = getClientConfig();
				config.setInternetExplorerExe(exe);
				updateClientConfig(config);
			} else {
				// null tells createProcessBuilder that no browser could be launched.
				return null;
			}
		}
		return exe;
	}

	@Override
	protected String getExeName() {
		return "iexplore.exe";
	}

	@Override
	protected ProcessBuilder createProcessBuilder() {
		String exe = findIexploreExe();
		
		// Returning null skips the launch when no iexplore.exe was found.
		if ( exe == null ) {
			return null;
		} else {
			
			// check for IE10 and handle tab issue
			// the problem have to be handled BEFORE the starting of the IE as it can otherwise automatically change the setting
			if (detectIE10Installed() && isIE10) {	// always detect
				// Same pattern: detection refreshes is64Bit before it is read. is64Bit is only
				// refreshed on this path, when IE10 or later was found.
				if (detect64BitWindows() && is64Bit) {
		        	// the issue has to be solved for 64-bit systems only
					// otherwise the reg.key TabProcGrowth has no influence
					
					try {
						// Any line of the task list containing "iexplore.exe" counts, so a running
						// IE triggers the "close all instances" notice.
						if (isIERunning()) {
							DialogCenter.openInformation(
									MessageConstants.LAUNCHCONFIGDIALOG_CLOSE_ALL_IE_INSTANCES);
						}
					} catch (Exception e) {
						// just continue, the registry works even if this is not working
						DialogCenter.openDontShowAgainInformationDialog(
								"closeOtherIE10Instances", 
								MessageConstants.LAUNCHCONFIGDIALOG_ENSURE_NO_IE_RUNNING
							);
					}
				}
			}
			
			// handle registry settings for IE10
			setupRegistryHandling();
			
			return new ProcessBuilder(
					exe,
					"about:blank"
			);
		}
	}
	
	
	/* *********************************************************************************************
	 * PRIVATE METHODS FOR DETECTION OF IE10
	 * ********************************************************************************************* */
	
	private boolean detectIE10Installed() {
		int hKey = 0;
		try {
			hKey = openVersionKey();
			
			if (hKey == 0) { // open failed
				LOG.severe("Detecting IE version failed: Opening key HKLM\\" + REGKEY_SVCVERSION + " for reading failed.");
				return false;
			}
			
			String strValue = getSvcVersion(hKey);
			if (strValue == null) {
				// no such value
				isIE10 = false;
			} else {
				// svcVersion = x.?.?.?, e.g. 9.9.9200.20581
				int posDot = strValue.indexOf('.');
				// "9.11.9600.1" gives 9, which is not IE10; "11.0.9600" gives 11, which is. A
				// value without a dot makes substring throw, so the method returns false.
				Integer majorVersion = Integer.parseInt(strValue.substring(0, posDot));
				if (majorVersion == null) {
					// could not parse
					isIE10 = false;
				} else {
					isIE10 = (majorVersion >= 10); // detect IE10 or higher
				}
			}
			
			// true means detection ran, even when svcVersion was missing and isIE10 was reset to
			// false.
			return true;
		} catch (Exception e) {
			LOG.log(Level.SEVERE, "Detecting IE version failed: " + e.getMessage(), e);
			return false;
		} finally {
			try {
				closeKey(hKey);
			} catch (Exception e) {
				LOG.warning("Exception closing registry key: " + e.getMessage());
			}
		}
	}
	
	// registry access is kept in overridable methods
	public int openVersionKey() throws Exception {
		// HKEY_LOCAL_MACHINE, KEY_READ
		return RegUtil.RegOpenKey(-2147483646, REGKEY_SVCVERSION, 131097)[0];
	}
	
	public void closeKey(int hKey) throws Exception {
		// Zero means the key was never opened, so the finally blocks can call this
		// unconditionally.
		if (hKey != 0) {
			RegUtil.RegCloseKey(hKey);
		}
	}
	
	public String getSvcVersion(int hKey) throws Exception {
		return RegUtil.RegQueryStringValue(hKey, REGVAL_SVCVERSION);
	}
	
	
	// =================================================================================================
	
	/**
	 * Detect if we're running in 64 bit mode.
	 */
	private boolean detect64BitWindows() {
		int hKey = 0;
		try {
			hKey = open64BitKey();
			
			if (hKey == 0) { // open failed
				LOG.severe("Detecting operating system bitness failed: Opening key HKCU\\" + REGKEY_64BIT + " for reading failed.");
				return false;
			}
			
			String strValue = getRegEntry64Bit(hKey);
			// A missing value leaves is64Bit unchanged.
			if (strValue == null) {
				// no such value
				return false;
			} else {
				// Matches "true" ignoring case and surrounding whitespace, so " TRUE " counts.
				is64Bit = REGVAL_64BIT_VAL.equalsIgnoreCase(strValue.trim());
			}
			
			return true;
		} catch (Exception e) {
			LOG.log(Level.SEVERE, "Detecting operating system bitness failed: " + e.getMessage(), e);
			return false;
		} finally {
			try {
				closeKey(hKey);
			} catch (Exception e) {
				LOG.warning("Exception closing registry key: " + e.getMessage());
			}
		}
	}
	
	// registry access is kept in overridable methods
	public int open64BitKey() throws Exception {
		// HKEY_CURRENT_USER, KEY_READ
		return RegUtil.RegOpenKey(-2147483647, REGKEY_64BIT, 131097)[0];
	}
	
	public String getRegEntry64Bit(int hKey) throws Exception {
		return RegUtil.RegQueryStringValue(hKey, REGVAL_64BIT);
	}
	
	
	// =================================================================================================
	
	/**
	 * @return {@code true} if there's 1 or more IE instances running
	 */
	private boolean isIERunning() throws IOException {
		StringBuffer taskListBuffer = getTaskList();
		return taskListBuffer.toString().contains("iexplore.exe");
	}
	
	/**
	 * @return the list of running tasks in the OS
	 */
	public StringBuffer getTaskList() throws IOException {
		Process proc = null;
		StringBuffer stringBuffer = new StringBuffer();

		String line;
		proc = Runtime.getRuntime().exec("tasklist");

		// Get process list.
		BufferedReader input = new BufferedReader(new InputStreamReader(proc.getInputStream()));


		try {
			// Only standard output is read, until end of stream. Each line is stored with a
			// trailing "\n".
			while ( ( line = input.readLine() ) != null ) {
				stringBuffer.append( line );
				stringBuffer.append( "\n" );
			}
		} finally {
			input.close();
		}
		
		return stringBuffer;
	}
	
	
	private static String getTabProcGrowthValue() {
		if (isIE10 && is64Bit) {
			return REGKEY_TABPROCGROWTH_REQVAL_IE10_64BIT;
		}
		return REGKEY_TABPROCGROWTH_REQVAL_DEFAULT;
	}

	@Override
	protected boolean isSupportedBrowserVersion() {
		return true;
	}

	@Override
	protected String getUnsupportedBrowserVersionMessage() {
		return "Your Internet Explorer version is not supported. "
			+ "AJAX Edition supports Internet Explorer 6 to 10.";
	}
}
