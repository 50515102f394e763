package com.dynatrace.diagnostics.browser.client.actions;

import com.dynatrace.diagnostics.browser.client.ClientComposite;
import com.dynatrace.diagnostics.browser.client.ClientConfiguration;
import com.dynatrace.diagnostics.browser.client.ImageManager;
import com.dynatrace.diagnostics.browser.client.LaunchConfiguration;
import com.dynatrace.diagnostics.browser.client.LaunchConfigurationEntry;
import com.dynatrace.diagnostics.browser.client.LinkMessageDialog;
import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.browser.client.preferences.LaunchConfigDialog;
import com.dynatrace.diagnostics.browser.client.preferences.NewRunConfigDialog;
import com.dynatrace.diagnostics.browser.dashlet.BrowserDiagnostics;
import com.dynatrace.diagnostics.browser.server.AgentConfiguration;
import com.dynatrace.diagnostics.browser.server.AgentConnection;
import com.dynatrace.diagnostics.browser.server.AgentListener;
import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;

/**
 * Base action that starts a browser in tracing mode.
 * 
 */
public abstract class StartTracingAction extends AbstractDashletUiAction implements SelectionListener {

	/**
	 * Session ids are the prefix, a counter, the separator, then the entry name; e.g. the third
	 * launch overall of an entry named "Shop" gives "_ae_3!Shop".
	 */
	public static final String SESSION_PREFIX = "_ae_";
	public static final String SESSION_NAME_SEPARATOR = "!";

	/**
	 * Time span to wait for an agent to connect before a warning message is shown 
	 */
	public static final int AGENT_CONNECTION_WAIT_TIME = 7000;

	/**
	 * Set by a menu choice or by exec; once set it is reused by later runs without asking again,
	 * until a menu action replaces it.
	 */
	protected volatile LaunchConfigurationEntry entryToLaunch = null;

	private MenuItem editMenuItem;
	private MenuItem newRunMenuItem;
	/**
	 * The drop-down menu built last. JFace asks for a new menu creator each time the drop-down
	 * opens, so the menu is kept here and not in the creator.
	 */
	private Menu menu = null;

	protected String currSessionId;

	/**
	 * Static, so all subclasses share one counter and session numbers keep rising across browser
	 * types.
	 */
	private static int sessionCount = 0;

	public StartTracingAction(String name, String icon) {
		super(name, ImageManager.getReference(icon));
		this.setIsUsingGlobalHotKey();
		this.setText(name);
		this.setId(getClass().getName());
		this.setActionDefinitionId(getClass().getName());
		// register action on client
		Client.getActionBarAdvisor().registerAction(this);
	}

	@Override
	public String getToolTipText() {
		// The tooltip names the most recently launched entry; with no entries it falls back to the
		// dialog button title.
		LaunchConfigurationEntry[] sortedLaunchConfigs = getSortedLaunchConfigs();
		if (sortedLaunchConfigs.length == 0) {
			return MessageConstants.LAUNCHCONFIGDIALOG_BUTTON_TITLE0;
		}
		return TextUtils.merge(getText(), new Object[] { sortedLaunchConfigs[0].getName() });
	}

	public IMenuCreator getMenuCreator() {
		return new IMenuCreator() {
			public Menu getMenu(Menu parent) {
				// No submenu form is offered; the entries only appear as a drop-down on a control.
				return null;
			}

			public Menu getMenu(Control parent) {
				// Rebuilt each time the drop-down opens, so entries follow the current config and
				// order. The edit and new-run fields are overwritten, so selection compares
				// against the items of the latest menu.
				if (StartTracingAction.this.menu != null) {
					StartTracingAction.this.menu.dispose();
				}
				Menu menu = new Menu(parent);

				// create items for each entry
				LaunchConfigurationEntry[] entries = getSortedLaunchConfigs();
				for (LaunchConfigurationEntry entry : entries) {
					MenuItem menuItem = new MenuItem(menu, SWT.PUSH);
					menuItem.setText(entry.getName());
					menuItem.setData(entry);
					menuItem.addSelectionListener(StartTracingAction.this);
				}
				// A separator only when entries exist, so an empty list does not start with a
				// divider.
				if (entries.length > 0)
					new MenuItem(menu, SWT.SEPARATOR);

				editMenuItem = new MenuItem(menu, SWT.PUSH);
				editMenuItem.setText(MessageConstants.LAUNCHCONFIGDIALOG_BUTTON_TITLE0);
				editMenuItem.addSelectionListener(StartTracingAction.this);

				newRunMenuItem = new MenuItem(menu, SWT.PUSH);
				newRunMenuItem.setText(MessageConstants.STARTTRACINGACTION_NEW_RUN_CONFIG);
				newRunMenuItem.addSelectionListener(StartTracingAction.this);
				// Kept so dispose() can release the most recently built menu.
				StartTracingAction.this.menu = menu;
				return menu;
			}

			public void dispose() {
				if (menu != null) {
					menu.dispose();
				}
			}
		};
	}

	public int getStyle() {
		return IAction.AS_DROP_DOWN_MENU;
	}

	/**
	 * Main execution method. Starts the browser process with correct <b>createProcessBuilder</b>.
	 * 
	 * @see com.dynatrace.diagnostics.sdk.ui.action.DashletUiAction#exec()
	 * @see {@link #createProcessBuilder()}
	 */
	public void exec() {
		// show new run gui
		if (entryToLaunch == null) {
			// if there are launch configurations get the latest one
			LaunchConfigurationEntry[] sortedLaunchConfigs = getSortedLaunchConfigs();
			// Without an explicit choice the most recently launched entry is used; with none at
			// all the new-run dialog opens in first-time mode, and cancelling it leaves nothing to
			// launch.
			if (sortedLaunchConfigs.length > 0) {
				entryToLaunch = sortedLaunchConfigs[0];
			} else {
				// show wizard
				entryToLaunch = showNewRunConfigDialog(true);
			}
		}

		if (entryToLaunch != null) {
			// Generated before launching so setupEnvironment can pass it as DT_AE_AGENTNAME.
			currSessionId = generateSessionId();
			BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {
				public void run() {
					try {
						// One read of the field for the date and config update below; runBrowser
						// reads the field again.
						LaunchConfigurationEntry entryToLaunch = StartTracingAction.this.entryToLaunch;
						if (entryToLaunch == null)
							return;
						// The new launch date makes this entry sort first next time, which drives
						// the tooltip and the default launch.
						entryToLaunch.setLastLaunchDate(new Date());

						ClientConfiguration config = BrowserDiagnostics.CLIENT.getConfig();

						LaunchConfiguration launchConfig = getLaunchConfig();
						launchConfig.updateLaunchConfiguration(entryToLaunch);
						config.setLaunchConfiguration(launchConfig);
						BrowserDiagnostics.CLIENT.updateConfig(config);
						// Stored before the browser starts, so the launch date persists even if
						// starting fails.
						config.store();

						runBrowser();

						// update the toolTip of the button
						firePropertyChange(IAction.TOOL_TIP_TEXT, null, null);
					} catch (Exception e) {
						// Any failure, including an IOException from runBrowser, ends in this one
						// generic error.
						e.printStackTrace();
						ClientComposite.showErrorMessage("dynaTrace AJAX Edition", "Could not start browser.");
					}
				}
			});
		}
	}

	/**
	 * Returns the name of the browser executable.<br>
	 * E.g. "IEXPLORE.EXE".
	 */
	protected abstract String getExeName();
	
	/**
	 * Checks compatibility with the installed browser.<br> 
	 * Returns <code>false</code> if not compatible; an {@link Exception} is thrown if the version cannot be determined.
	 */
	protected abstract boolean isSupportedBrowserVersion() throws Exception;

	/**
	 * This method has to be overridden to return the {@link ProcessBuilder}<br>
	 * with the defined {@code command}, or <code>null</code> if the browser could not be found.
	 * The {@code environment} variables are set afterwards by {@link #setupEnvironment(Map, LaunchConfigurationEntry)}.
	 */
	protected abstract ProcessBuilder createProcessBuilder();
	
	/**
	 * Used by {@link #runBrowser()} to show a {@link MessageBox} with information about an unsupported browser.
	 */
	protected abstract String getUnsupportedBrowserVersionMessage();
	
	/**
	 * This method starts the process for the browser.<br>
	 * The {@link #createProcessBuilder} method is used to get the {@link ProcessBuilder} to start the process.<br>
	 * If {@link #isSupportedBrowserVersion()} determines that the installed browser version is not supported,
	 * a message is shown and this method won't start the process. 
	 */
	protected void runBrowser() throws IOException {
		// A null builder means the executable was not found; a warning is shown instead of
		// launching.
		ProcessBuilder builder = createProcessBuilder();
		if (builder != null) {
			try {
				// Only an explicit false blocks the launch; if the version cannot be determined
				// the exception is dropped and the launch goes ahead.
				if(!isSupportedBrowserVersion()) {
					// Queued on the UI thread, so this method returns without waiting for the
					// message box.
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							MessageBox msg = new MessageBox(Display.getDefault().getActiveShell(), SWT.ICON_INFORMATION);
							msg.setMessage(getUnsupportedBrowserVersionMessage());
							msg.setText("Information");
							msg.open();
						}
					});
					return;
				}
			} catch (Exception e) {}
			// The environment must be filled before start(), which launches the process with it.
			setupEnvironment(builder.environment(), entryToLaunch);
			
			// A clone is registered with the server as the start config for this launch.
			BrowserDiagnostics.SERVER.addStartConfig((LaunchConfigurationEntry) entryToLaunch.clone());

			// show a hint if no agent connects within the wait time
			final Timer timer = new Timer();
			final AgentListener listener = new AgentListener(){
				public void receivedEvents(AgentConnection agent) {}
				public void pageNavigation(AgentConnection agent, String url) {}
				public void agentRemoved(AgentConnection agent) {}
				// The first agent to connect cancels the hint and unregisters this listener; it is
				// not matched to the browser just started.
				public void agentAdded(AgentConnection agent) {
					timer.cancel();
					BrowserDiagnostics.SERVER.removeAgentListener(this);
				}};
			// Fires once, AGENT_CONNECTION_WAIT_TIME (7000 ms) after scheduling, unless an agent
			// connects first. The timer runs on its own thread, so the dialog is handed to the
			// display thread.
			timer.schedule(new TimerTask(){
				public void run() {
					timer.cancel();
					BrowserDiagnostics.SERVER.removeAgentListener(listener);
					Client.runInDisplayThread(new Runnable(){ public void run() {
						LinkMessageDialog.showLinkMessage(ClientUtils.getClientShell(), "Information", 
								MessageConstants.LAUNCHCONFIGDIALOG_ENSURE_ADDON_ENABLED, SWT.ICON_INFORMATION, new LinkMessageDialog.TroubleShootingSelectionListener());
					}}, false);
				}}, new Date(System.currentTimeMillis()+AGENT_CONNECTION_WAIT_TIME));
			BrowserDiagnostics.SERVER.addAgentListener(listener);
			
			// Timer and listener are set up before start(), so an agent that connects quickly
			// still cancels the hint.
			try {
				addProcess(builder.start());
			} catch (IOException e) {
				timer.cancel(); // make sure not to show the dialog
				BrowserDiagnostics.SERVER.removeAgentListener(listener);
				throw e;
			}
		} else {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					MessageBox msg = new MessageBox(Display.getDefault().getActiveShell(), SWT.ICON_WARNING);
					msg.setMessage("Could not find " + getExeName() + ".\n Please configure the location manually in the preferences dialog.");
					msg.setText(MessageConstants.MESSAGE_TEXT_WARNING);
					msg.open();
				}
			});
		}
	}

	protected String generateSessionId() {
		// Pre-increment, so the first id uses 1. Only called after entryToLaunch has been set.
		return SESSION_PREFIX + (++sessionCount) + SESSION_NAME_SEPARATOR + entryToLaunch.getName();
	}

	/**
	 * Returns the value of an environment variable, looking up its name case insensitively.
	 * 
	 * @return The value returned by {@code System.getenv()} for the given name (case insensitive), or <code>null</code>.
	 */
	protected static String getEnvIgnoreCase(String name) {
		Map<String, String> env = System.getenv();
		// Linear scan so differently cased names still match; if several keys differ only in case,
		// the first one iterated wins.
		for (String key : env.keySet()) {
			if (name.equalsIgnoreCase(key)) {
				return env.get(key);
			}
		}
		return null;
	}

	private LaunchConfigurationEntry showLaunchPreferencesDialog() {
		LaunchConfigDialog dialog = new LaunchConfigDialog(ClientUtils.getClientShell(), getClientConfig(), getLaunchConfig());
		int result = dialog.open();
		// Only SWT.NONE counts as confirmation; any other result gives null and nothing is
		// launched.
		if (result == SWT.NONE) {
			return dialog.getSelectedLaunchConfig();
		}
		return null;
	}

	/**
	 * Returns the launch configuration of the client's configuration.
	 * 
	 * @return the launch configuration of the client's configuration.
	 */
	protected LaunchConfiguration getLaunchConfig() {
		return getClientConfig().getLaunchConfiguration();
	}

	/**
	 * Convenience method to access the client's configuration object
	 * 
	 * @return The configuration object of this client
	 */
	protected static ClientConfiguration getClientConfig() {
		return BrowserDiagnostics.CLIENT.getConfig();
	}

	protected static void updateClientConfig(ClientConfiguration config) {
		BrowserDiagnostics.CLIENT.updateConfig(config);
	}

	/**
	 * Every browser process started by any subclass; stop() destroys them all and empties the
	 * list.
	 */
	private static final List<Process> processes = new ArrayList<Process>();

	protected static void addProcess(Process p) {
		processes.add(p);
	}

	public static void stop() {
		for (Process p : processes) {
			try {
				p.destroy();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		processes.clear();
	}

	/**
	 * @see SelectionListener#widgetDefaultSelected(SelectionEvent)
	 */
	public void widgetDefaultSelected(SelectionEvent event) {
		// Nothing to do here
	}

	/**
	 * @see SelectionListener#widgetSelected(SelectionEvent)
	 */
	public void widgetSelected(SelectionEvent event) {
		if (event.getSource() instanceof MenuItem) {
			MenuItem item = (MenuItem) event.getSource();
			// Identity comparison against the items of the latest menu; every other item carries
			// its entry as data.
			if (item == editMenuItem) {
				setEntryToLaunch(showLaunchPreferencesDialog());
			} else if (item == newRunMenuItem) {
				setEntryToLaunch(showNewRunConfigDialog(false));
			} else {				
				setEntryToLaunch((LaunchConfigurationEntry) item.getData());
			}

			// Cancelling a dialog stores null, which also clears an earlier choice, so the next
			// exec falls back to the most recent entry.
			if (entryToLaunch != null) {
				run();
			}
		}
	}

	protected LaunchConfigurationEntry showNewRunConfigDialog(boolean firstTime) {
		LaunchConfigurationEntry entry = new NewRunConfigDialog(Display.getCurrent().getActiveShell(), firstTime).open();
		// Null means the dialog was cancelled; the configuration stays untouched.
		if (entry == null)
			return null;

		// update configuration - store new entry
		LaunchConfiguration launchConfig = getLaunchConfig();
		// An entry already present is updated in place instead of being added twice.
		if (!launchConfig.contains(entry))
			launchConfig.addLaunchConfiguration(entry);
		else
			launchConfig.updateLaunchConfiguration(entry);
		ClientConfiguration clientConfig = getClientConfig();
		clientConfig.setLaunchConfiguration(launchConfig);
		// A store failure is reported, but the entry is still returned and launched.
		try {
			clientConfig.store();
		} catch (IOException e) {
			ClientComposite.handleException(e);
		}
		return entry;
	}

	public void setEntryToLaunch(LaunchConfigurationEntry entry) {
		this.entryToLaunch = entry;
	}

	/**
	 * Returns the launch configurations, sorted descending.
	 * 
	 * @return the launch configurations, sorted descending.
	 */
	protected LaunchConfigurationEntry[] getSortedLaunchConfigs() {
		LaunchConfigurationEntry[] entries = getLaunchConfig().getLaunchConfigs();
		// Sorts the returned array in place, newest launch date first; every entry needs a last
		// launch date or the comparison throws.
		Arrays.sort(entries, new Comparator<LaunchConfigurationEntry>() {
			public int compare(LaunchConfigurationEntry o1, LaunchConfigurationEntry o2) {
				return o2.getLastLaunchDate().compareTo(o1.getLastLaunchDate());
			}
		});
		return entries;
	}
	
	protected void setupEnvironment(Map<String, String> environment, LaunchConfigurationEntry entry) {
		environment.put("DT_AE_AGENTACTIVE", "true");
		environment.put("DT_AE_AGENTNAME", currSessionId);

		String port = Integer.toString(BrowserDiagnostics.SERVER.getServerPort());
		// The agent reports to the local server, e.g. "localhost:8080" when the server port is
		// 8080.
		environment.put("DT_AE_SERVER", "localhost:" + port);

		environment.put("DT_AE_STARTURL", entry.getUrl());	

		AgentConfiguration config = BrowserDiagnostics.SERVER.getConfig().getAgentConfig();
		
		// Only added when enabled; otherwise the variable is absent.
		if(config.isDisableAgentHeader()) {
			environment.put("DT_DEBUG_DISABLE_AGENT_HEADER", "true");
		}
		
		environment.put("DT_IE_LOGLEVEL", config.getLogLevel());
		environment.put("DT_IE_ENABLE_TRACING", Boolean.toString(config.isTracingEnabled()));
		environment.put("DT_IE_ENABLE_MEMORY_TRACING", Boolean.toString(config.isMemoryTracingEnabled()));
	}

	/**
	 * Search a file case-insensitive in the given directory. If it is a
	 * directory, search recursively.
	 * 
	 * @param dir A directory to search in.
	 * @param name The name of the file to search for (case-insensitive)
	 * @param subdirs Only subdirectories whose name contains this text are searched; <code>null</code> searches all.
	 * @return Returns <code>null</code> if no such file was found, or the file if it is there.
	 */
	protected static File searchFile(File dir, String name, final String subdirs) {
		// listFiles gives null for a non-directory or an I/O error, which counts as no match.
		File[] files = dir.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				// Depth-first in listFiles order, so a match in an earlier subdirectory wins over
				// a later direct child; directories whose name equals the target are returned too.
				if (files[i].getName().equalsIgnoreCase(name))
					return files[i];
				if (files[i].isDirectory() && (subdirs==null || files[i].getName().contains(subdirs))) {
					File match = searchFile(files[i], name, subdirs);
					if (match != null)
						return match;
				}
			}
		}
		return null;
	}
}
