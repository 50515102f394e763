/*
 * Builds and drives the main client window: a horizontal sash holding a cockpit tab folder on the
 * left and an analysis tab folder on the right, where the first analysis tab is a welcome page and
 * later tabs are closable analysis views. Most view-opening methods first read the session in a
 * background job, then build the tab on the UI thread and optionally hand the new view to a
 * callback; the direct overloads build the tab on the calling thread instead. Static helpers log
 * exceptions and show dialogs through the default display, and initialize starts helper threads,
 * runs startup authentication and hooks session imports. The constructor must run first, then
 * setTheme and createContent, before any analysis view is opened.
 */
package com.dynatrace.diagnostics.browser.client;

import com.dynatrace.diagnostics.browser.client.actions.StartTracingFFAction;
import com.dynatrace.diagnostics.browser.client.actions.StartTracingIEAction;
import com.dynatrace.diagnostics.browser.client.sow.SowDataHandler;
import com.dynatrace.diagnostics.browser.client.userauthentication.UserAuthenticationController;
import com.dynatrace.diagnostics.browser.client.userauthentication.UserAuthenticationControllerImpl;
import com.dynatrace.diagnostics.browser.client.views.AnalysisData;
import com.dynatrace.diagnostics.browser.client.views.AnalysisView;
import com.dynatrace.diagnostics.browser.client.views.CockpitView;
import com.dynatrace.diagnostics.browser.client.views.NotesView;
import com.dynatrace.diagnostics.browser.client.views.WelcomeView;
import com.dynatrace.diagnostics.browser.client.views.autoanalysis.AutoAnalysisView;
import com.dynatrace.diagnostics.browser.client.views.hotspot.HotspotView;
import com.dynatrace.diagnostics.browser.client.views.network.NetworkView;
import com.dynatrace.diagnostics.browser.client.views.purepath.JavaScriptView;
import com.dynatrace.diagnostics.browser.client.views.state.PurePathViewState;
import com.dynatrace.diagnostics.browser.client.views.timeline.AjaxTimelineView;
import com.dynatrace.diagnostics.browser.client.views.timeline.TimelineOptions;
import com.dynatrace.diagnostics.browser.client.views.userexperience.UserExperienceView;
import com.dynatrace.diagnostics.browser.client.warnings.ParentComposite;
import com.dynatrace.diagnostics.browser.dashlet.BrowserDiagnostics;
import com.dynatrace.diagnostics.browser.server.AgentConfiguration;
import com.dynatrace.diagnostics.browser.server.AgentConnection;
import com.dynatrace.diagnostics.browser.server.Server;
import com.dynatrace.diagnostics.browser.server.ServerConfiguration;
import com.dynatrace.diagnostics.browser.server.metadata.MetaFunction;
import com.dynatrace.diagnostics.browser.server.model.Activity;
import com.dynatrace.diagnostics.browser.server.model.NetworkRequest;
import com.dynatrace.diagnostics.browser.server.model.Page;
import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.ui.theme.AbstractTheme;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import java.net.BindException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

@SuppressWarnings("restriction")
public class ClientComposite {
	/**
	 * Receives the view once it has been created and set up on the UI thread after the session
	 * load job finishes.
	 */
	public static interface Callback<T> {
		void callback(T result);
	}

	/**
	 * Runs on its own thread (started in initialize) so the version check doesn't block the UI;
	 * only the dialog is posted back to the UI thread.
	 */
	private class UpdateChecker implements Runnable {
		@Override
		public void run() {
			if (!BrowserDiagnostics.CLIENT.isUpToDate()) {
				// The dialog must be built on the UI thread, while this check runs on a background
				// thread.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						String[] buttons = new String[] { "Download...", "Cancel" };
						int option = LinkMessageDialog.showLinkMessage(Display.getCurrent().getActiveShell(),
								MessageConstants.DIALOG_TITLE_NEW_VERSION, TextUtils.merge(
										MessageConstants.MSG_NEW_VERSION_AVAILABLE,
										BrowserDiagnostics.CLIENT.getAvailableVersion(), BrowserDiagnostics.CLIENT
												.getInstalledVersion(), MessageConstants.URL_RELEASENOTES),
								MessageDialog.INFORMATION, buttons);
						// Index 0 is "Download..." in the buttons array; Cancel or closing the
						// dialog opens nothing.
						if (option == 0) {
							if (BrowserDiagnostics.CLIENT.isBeta()) {
								openURL(MessageConstants.URL_DOWNLOAD_BETA);
							} else {
								openURL(MessageConstants.URL_DOWNLOAD_CURRENT);
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Logs under the name of the Server class, not this class, so records from here appear under
	 * that logger.
	 */
	private static final Logger log = Logger.getLogger(Server.class.getName());

	private final Display display;
	private final Shell shell;
	private SashForm main;
	private CTabFolder cockpitFolder;
	private CTabFolder analysisFolder;
	private final CockpitView cockpit;
	/**
	 * Holds the NotesView built in the constructor; this class never reads it again.
	 */
	@SuppressWarnings("unused")
	private final NotesView notes;
	private AbstractTheme theme;
	private ScriptBrowser browser;
	/**
	 * Static and created lazily by getIniFileHandler, so one handler is shared by all static Xmx
	 * helpers.
	 */
	private static IniFileHandler iniFileHandler;

	/**
	 * Image and color managers are initialized with the display before the cockpit and notes views
	 * are constructed; the cockpit's widgets are only built later in createContent.
	 */
	public ClientComposite(final Display display, final Shell shell) {
		this.display = display;
		this.shell = shell;
		ImageManager.initialize(display);

		ColorManager.initialize(display);

		cockpit = new CockpitView(this, BrowserDiagnostics.SERVER);
		notes = new NotesView(this);
	}

	public void createContent(final Composite parent) {
		// Both tab folders are added as children of this sash, so their creation order fixes
		// cockpit on the left and analysis on the right.
		main = new SashForm(parent, SWT.HORIZONTAL | SWT.SMOOTH);

		cockpitFolder = new CTabFolder(main, SWT.TOP | SWT.FLAT);
		cockpitFolder.setBorderVisible(true);
		cockpitFolder.setSimple(true);
		// Selected tabs get a vertical gradient: highlight shadow up to 25% of the height, then
		// fading to the widget background at 100%.
		cockpitFolder.setSelectionBackground(
				new Color[] { display.getSystemColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW),
						display.getSystemColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW),
						display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND) }, new int[] { 25, 100 }, true);

		analysisFolder = new CTabFolder(main, SWT.TOP | SWT.FLAT);
		analysisFolder.setBorderVisible(true);
		analysisFolder.setSimple(true);
		analysisFolder.setSelectionBackground(
				new Color[] { display.getSystemColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW),
						display.getSystemColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW),
						display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND) }, new int[] { 25, 100 }, true);
		// Closing a tab through its close button goes through disposeItem, so the view is disposed
		// along with its widgets.
		analysisFolder.addCTabFolder2Listener(new CTabFolder2Adapter() {
			@Override
			public void close(final CTabFolderEvent event) {
				disposeItem((CTabItem) event.item);
			}
		});

		createCockpitView();
		createWelcomeView();

		// Disposal of the analysis folder is used as the window shutdown hook: agent listeners are
		// cleared first, then every agent is logged off and the server is stopped.
		analysisFolder.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(final DisposeEvent e) {
				BrowserDiagnostics.SERVER.clearAgentListeners(); // suppress all "agent no longer available"
				// messages due to the following logoffs
				List<AgentConnection> agents = new ArrayList<AgentConnection>(BrowserDiagnostics.SERVER.getAgents());
				for (AgentConnection agent : agents) {
					try {
						agent.logoff();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				BrowserDiagnostics.SERVER.stop();
			}
		});
		// Double-clicking a tab toggles maximization; a normal selection tells the cockpit which
		// session the selected view belongs to, or null for a tab without an AnalysisView such as
		// the welcome tab.
		analysisFolder.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetDefaultSelected(final SelectionEvent e) {
				maximizeAnalysisFolder();
			}

			@Override
			public void widgetSelected(final SelectionEvent e) {
				Object data = analysisFolder.getSelection().getData();
				if (data instanceof AnalysisView) {
					AnalysisView view = (AnalysisView) data;
					cockpit.setSelectedSession(view.getFactory());
				} else {
					cockpit.setSelectedSession(null);
				}
			}
		});

		// Gives the cockpit one fifth and the analysis folder four fifths of the width (1 of 5 and
		// 4 of 5).
		main.setWeights(new int[] { 1, 4 });

		// Index 0 is the welcome tab in the analysis folder and the single cockpit tab in the
		// cockpit folder.
		analysisFolder.setSelection(0);
		cockpitFolder.setSelection(0);
	}

	/**
	 * Toggles between the analysis folder filling the whole sash and both folders showing side by
	 * side.
	 */
	private void maximizeAnalysisFolder() {
		if (main.getMaximizedControl() == null) {
			main.setMaximizedControl(analysisFolder);
		} else {
			main.setMaximizedControl(null);
		}
	}

	private void createCockpitView() {

		CTabItem tab = new CTabItem(cockpitFolder, SWT.NONE);
		// Pads the title with a space on each side.
		tab.setText(" " + MessageConstants.TAB_COCKPIT + " ");
		tab.setToolTipText(MessageConstants.TAB_COCKPIT_TOOLTIP);

		// Zero margins and FILL_BOTH let the cockpit content use the whole tab area.
		Composite composite = new Composite(cockpitFolder, SWT.NONE);

		GridLayout gridLayout = new GridLayout();
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		composite.setLayout(gridLayout);

		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		cockpit.createContent(display, shell, composite);

		tab.setControl(composite);
	}

	/**
	 * Created without SWT.CLOSE and as the first tab, so the welcome page stays at index 0, which
	 * the close menu actions skip; createContent ignores the returned view.
	 */
	private WelcomeView createWelcomeView() {

		CTabItem tab = new CTabItem(analysisFolder, SWT.NONE);
		tab.setText(" " + MessageConstants.TAB_WELCOME + " ");

		WelcomeView view = new WelcomeView();

		Composite composite = new Composite(analysisFolder, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		view.createContent(display, shell, composite);

		tab.setControl(composite);

		return view;
	}

	/**
	 * Builds the tab at once on the calling thread without the load job; createAnalysisView reads
	 * data.getSession() directly.
	 */
	public AutoAnalysisView createAutoAnalysisView(AnalysisData data) {
		AutoAnalysisView view = new AutoAnalysisView(data, this);
		createAnalysisView(MessageConstants.TAB_PERFORMANCEREPORT, "analyse.gif",
				MessageConstants.TAB_PERFORMANCEREPORT_TOOLTIP, data, view);
		return view;
	}

	/**
	 * Loads the session in the background, then on the UI thread refuses to open the report when
	 * the session has no network requests or no pages.
	 */
	public void createAutoAnalysisView(final AnalysisData data, final Callback<JavaScriptView> callback) {
		loadSessionWithProgress(data, new Runnable() {
			@Override
			@SuppressWarnings("synthetic-access")
			public void run() {
				// Network requests are checked before pages, so a session with requests but no
				// pages gets the second message; either message ends the runnable without creating
				// a tab.
				if (data.getSession().getNetworkRequests().size() == 0) {
					LinkMessageDialog.showLinkMessage(ClientUtils.getClientShell(), "Information",
							"This session does not contain any recorded web site activity.\nPlease record a new session and browse at least to one URL. If this problem persists please consult the <a>Troubleshooting Tips</a>.",
							MessageDialog.INFORMATION, new LinkMessageDialog.TroubleShootingSelectionListener());
					return;
				}

				if (data.getSession().getPages().size() == 0) {
					LinkMessageDialog.showLinkMessage(ClientUtils.getClientShell(), "Information",
							"This session does not contain any page activities.\nPlease record a new session and browse at least to one URL. If this problem persists please consult the <a>Troubleshooting Tips</a>.",
							MessageDialog.INFORMATION, new LinkMessageDialog.TroubleShootingSelectionListener());
					return;
				}

				createAutoAnalysisView(data);
			}
		});
	}

	/**
	 * Same load and empty-session checks as the auto analysis overload, then opens a user
	 * experience report labelled with the given session name.
	 */
	public void createUserExperienceReportView(final AnalysisData data, final String sessionName) {
		loadSessionWithProgress(data, new Runnable() {
			@Override
			@SuppressWarnings("synthetic-access")
			public void run() {
				if (data.getSession().getNetworkRequests().size() == 0) {
					LinkMessageDialog.showLinkMessage(ClientUtils.getClientShell(), "Information",
							"This session does not contain any recorded web site activity.\nPlease record a new session and browse at least to one URL. If this problem persists please consult the <a>Troubleshooting Tips</a>.",
							MessageDialog.INFORMATION, new LinkMessageDialog.TroubleShootingSelectionListener());
					return;
				}

				if (data.getSession().getPages().size() == 0) {
					LinkMessageDialog.showLinkMessage(ClientUtils.getClientShell(), "Information",
							"This session does not contain any page activities.\nPlease record a new session and browse at least to one URL. If this problem persists please consult the <a>Troubleshooting Tips</a>.",
							MessageDialog.INFORMATION, new LinkMessageDialog.TroubleShootingSelectionListener());
					return;
				}

				UserExperienceView view = new UserExperienceView(data, ClientComposite.this, sessionName);
				createAnalysisView(MessageConstants.TAB_USER_EXPERIENCE_REPORT, "UE_Report_16x16.png",
						MessageConstants.TAB_USER_EXPERIENCE_REPORT_TOOLTIP, data, view);
			}
		});
	}

	/**
	 * Creates and shows the view at once; the drill-down methods rely on getting it back
	 * immediately to set filters and the model.
	 */
	public JavaScriptView createPurePathView(AnalysisData data) {
		JavaScriptView view = new JavaScriptView(data, this);
		createAnalysisView(MessageConstants.TAB_PUREPATHS, "path.gif", MessageConstants.TAB_PUREPATHS_TOOLTIP, data,
				view);
		return view;
	}

	/**
	 * After the load job, creates the view, clears its model with null and then passes it to the
	 * callback, if one is given, on the UI thread.
	 */
	public void createPurePathView(final AnalysisData data, final Callback<JavaScriptView> callback) {
		loadSessionWithProgress(data, new Runnable() {
			@Override
			public void run() {
				JavaScriptView view = createPurePathView(data);
				view.setModel(null);
				if (callback != null) {
					callback.callback(view);
				}
			}
		});
	}

	/**
	 * The captured MIME types are read from the server's agent configuration once, when the view
	 * is created.
	 */
	public NetworkView createNetworkView(AnalysisData data) {
		NetworkView view = new NetworkView(data, this, BrowserDiagnostics.SERVER.getConfig().getAgentConfig()
				.getCapturedMimeTypes());
		createAnalysisView(MessageConstants.TAB_NETWORKREQUESTS, "network/webrequest.gif",
				MessageConstants.TAB_NETWORKREQUESTS_TOOLTIP, data, view);
		return view;
	}

	public void createNetworkView(final AnalysisData data, final Callback<NetworkView> callback) {
		loadSessionWithProgress(data, new Runnable() {
			@Override
			public void run() {
				NetworkView view = createNetworkView(data);
				view.setModel(null);
				if (callback != null) {
					callback.callback(view);
				}
			}
		});
	}

	public HotspotView createHotspotView(final AnalysisData data) {
		HotspotView view = new HotspotView(data, this);
		createAnalysisView(MessageConstants.TAB_HOTSPOTS, "methodstat.gif", MessageConstants.TAB_HOTSPOTS_TOOLTIP,
				data, view);
		return view;
	}

	public void createHotspotView(final AnalysisData data, final Callback<HotspotView> callback) {
		loadSessionWithProgress(data, new Runnable() {
			@Override
			public void run() {
				HotspotView view = createHotspotView(data);
				view.setModel(null);
				if (callback != null) {
					callback.callback(view);
				}
			}
		});
	}

	/**
	 * Shared tab builder: the view's content goes inside a ParentComposite that also serves as its
	 * warning area, the theme is applied to the whole tree before the view overrides parts of it,
	 * and the view is stored as tab data so selection, refresh and disposeItem can find it. The
	 * tab is selected before the session is handed to the view.
	 */
	private void createAnalysisView(String title, String image, String tooltip, AnalysisData data, AnalysisView view) {
		CTabItem tab = new CTabItem(analysisFolder, SWT.CLOSE);
		tab.setText(title);
		tab.setImage(ImageManager.getImage(image));
		tab.setToolTipText(tooltip);

		ParentComposite parent = new ParentComposite(analysisFolder, SWT.NONE);

		view.createContent(display, shell, parent.getComponentForView());
		view.setWarningComposite(parent);
		// Requires setTheme to have been called; with no theme set this throws a
		// NullPointerException.
		theme.applyToRecursively(parent);
		view.overrideTheme();

		tab.setControl(parent);
		tab.setData(view);

		view.createContextMenus(new MenuBuilder());

		analysisFolder.setSelection(tab);
		view.setSession(data.getSession());
	}

	/**
	 * Builds the timeline tab inline with the same steps as createAnalysisView, but without a
	 * tooltip and with page splitting and domain display turned on.
	 */
	public void createTimeLineView(final AnalysisData data, final Callback<AjaxTimelineView> callback) {

		loadSessionWithProgress(data, new Runnable() {
			@Override
			@SuppressWarnings("synthetic-access")
			public void run() {
				CTabItem tab = new CTabItem(analysisFolder, SWT.CLOSE);
				tab.setText("Timeline");
				tab.setImage(ImageManager.getImage("timeline.png"));
				TimelineOptions options = new TimelineOptions();
				options.isSplitPages = true;
				options.isShowDomains = true;
				AjaxTimelineView view = new AjaxTimelineView(data, ClientComposite.this, options, true);

				ParentComposite parent = new ParentComposite(analysisFolder, SWT.NONE);

				view.createContent(display, shell, parent.getComponentForView());
				view.setWarningComposite(parent);
				theme.applyToRecursively(parent);
				view.overrideTheme();

				tab.setControl(parent);
				tab.setData(view);

				view.createContextMenus(new MenuBuilder());

				analysisFolder.setSelection(tab);
				view.setSession(data.getSession());

				if (callback != null) {
					callback.callback(view);
				}
			}
		});

	}

	/**
	 * Reads the session in a background Job with the monitor registered on Client, then posts
	 * clientRunnable to the UI thread through Client.exec; if loading throws, the runnable is
	 * never posted.
	 */
	private void loadSessionWithProgress(final AnalysisData data, final Runnable clientRunnable) {
		Job job = new Job("Reading Session") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				Client.setProgressMonitor(monitor);
				try {
					try {
						// Called for its loading effect off the UI thread; the result is discarded
						// and the runnable later calls getSession itself.
						data.getSession();
					} finally {
						// Cleared in finally so the monitor is unregistered and marked done even
						// when loading fails.
						Client.setProgressMonitor(null);
						monitor.done();
					}
					display.asyncExec(new Runnable() {
						@Override
						public void run() {
							Client.exec(clientRunnable);
						}
					});
				} catch (OutOfMemoryError e) {
					handleOOM(e);
				} catch (Throwable e) {
					handleException(e);
				}
				// Always reports OK, since failures are already shown through the handlers above.
				return Status.OK_STATUS;
			}
		};
		Client.execAsync(job);
	}

	/**
	 * Shows an out-of-memory dialog that includes the current Xmx when the ini file could be read
	 * (-1 otherwise), with a link that raises the setting by 128 and writes it back. Example: Xmx
	 * 512 becomes 640, and the confirmation shows 640.
	 */
	public static void handleOOM(OutOfMemoryError e) {
		final int xmx = getXmx();
		String msg;
		if (xmx != -1) {
			msg = TextUtils.merge(MessageConstants.MSG_OOM_ERROR_TEXT, String.valueOf(xmx));
		} else {
			msg = MessageConstants.MSG_OOM_ERROR_TEXT_WITHOUT_XMX;
		}
		showErrorMessage(MessageConstants.MSG_OOM_ERROR_TITLE, msg, new SelectionAdapter() {
			@Override
			@SuppressWarnings("synthetic-access")
			public void widgetSelected(SelectionEvent e) {
				int newXmx = xmx + 128;
				try {
					setXmx(newXmx);
					showMessage(MessageConstants.MSG_XMX_CHANGED_TITLE,
							TextUtils.merge(MessageConstants.MSG_XMX_CHANGED_TEXT, String.valueOf(newXmx)),
							SWT.ICON_INFORMATION, false);
				} catch (Exception e1) {
					// On a failed write the dialog names the error, the old and the intended
					// value, and the failure is logged as well.
					showErrorMessage(MessageConstants.MSG_XMX_CHANGE_FAILED_TITLE, TextUtils.merge(
							MessageConstants.MSG_XMX_CHANGE_FAILED_TEXT, e1.getMessage(), String.valueOf(xmx),
							String.valueOf(newXmx)));
					log.log(Level.SEVERE, "Cannot write xmx to ini file: ", e1);
				}
			}
		});
		// Logs the error without a second popup, since the dialog above is already shown.
		handleException(e, false);
	}

	/**
	 * Created on first use and reused by both getXmx and setXmx.
	 */
	private static IniFileHandler getIniFileHandler() {
		if (iniFileHandler == null) {
			iniFileHandler = new IniFileHandler();
		}
		return iniFileHandler;
	}

	/**
	 * Returns -1 when the ini file can't be read, which handleOOM uses to choose the message
	 * without a value.
	 */
	private static int getXmx() {
		try {
			return getIniFileHandler().getXmx();
		} catch (Exception e) {
			log.log(Level.SEVERE, "Cannot read Xmx from ini file: ", e);
			return -1;
		}
	}

	private static void setXmx(int newXmx) throws Exception {
		getIniFileHandler().setXmx(newXmx);
	}

	public void drillDownIntoPurePaths(AnalysisData analysisData) {
		createPurePathView(analysisData);
	}

	/**
	 * Enables the JavaScript, network and rendering filters before setting the page as model, so
	 * the given activities can be found under any filter.
	 */
	public void drillDownIntoPurePathView(AnalysisData analysisData, Page page, Set<Activity> activities) {
		JavaScriptView view = createPurePathView(analysisData);
		view.getJavaScriptFilter().setAll(true);
		view.getNetworkFilter().setAll(true);
		view.getRenderingFilter().setAll(true);
		view.setModel(page);
		view.findActivities(activities);
	}

	/**
	 * Same as the activity drill-down, but with rendering hidden, then locates the single network
	 * request.
	 */
	public void drillDownIntoPurePaths(AnalysisData analysisData, Page page, NetworkRequest request) {
		JavaScriptView view = createPurePathView(analysisData);
		view.getJavaScriptFilter().setAll(true);
		view.getNetworkFilter().setAll(true);
		view.getRenderingFilter().setAll(false);
		view.setModel(page);
		view.find(request);
	}

	/**
	 * Goes through the load job, so showNetworkRequests runs on the UI thread after the view's
	 * model was reset to null.
	 */
	public void drillDownIntoNetwork(AnalysisData analysisData, final Page page, final Set<NetworkRequest> requests) {
		createNetworkView(analysisData, new Callback<NetworkView>() {
			@Override
			public void callback(NetworkView view) {
				view.showNetworkRequests(page, requests);
			}
		});
	}

	public void drillDownIntoHotspotsOfPage(AnalysisData data, final Page page, final Activity activity) {
		createHotspotView(data, new Callback<HotspotView>() {
			@Override
			public void callback(HotspotView view) {
				view.showAllOccurencesInPage(page, activity);
			}
		});
	}

	public void drillDownIntoHotspotsOfSession(AnalysisData data, final Activity activity) {
		createHotspotView(data, new Callback<HotspotView>() {
			@Override
			public void callback(HotspotView view) {
				view.showAllOccurencesInSession(activity);
			}
		});
	}

	public void drillDownIntoPurePaths(AnalysisData data, PurePathViewState config) {
		JavaScriptView view = createPurePathView(data);
		view.setState(config);
	}

	/**
	 * Hands the shell's native handle, cast to int, to the server before starting it; a port
	 * already in use gets its own message naming the agent port, and any other failure gets the
	 * generic popup.
	 */
	public void fillContent() {
		try {
			BrowserDiagnostics.SERVER.setClientWindowHandle((int) shell.handle);
			BrowserDiagnostics.SERVER.start();
		} catch (BindException e) {
			showErrorMessage(MessageConstants.MESSAGE_TEXT_WARNING,
					"Could not bind to agent port (" + BrowserDiagnostics.SERVER.getConfig().getAgentPort() + ")");
		} catch (Exception e) {
			handleException(e);
		}
	}

	public static void handleException(Throwable e) {
		handleException(e, true);
	}

	/**
	 * Always logs at SEVERE with the stack trace; the popup uses the exception's simple class name
	 * and an empty string when it has no message.
	 */
	public static void handleException(Throwable e, boolean showPopup) {
		log.log(Level.SEVERE, "An unhandled exception occured: " + e.getMessage(), e);
		if (showPopup) {
			String msg = e.getMessage();
			msg = msg == null ? "" : msg;
			showErrorMessage("Unhandled Exception", "An unhandled exception (" + e.getClass().getSimpleName()
					+ ") occured: " + msg);
		}
	}

	/**
	 * Must run on the UI thread, since Display.getCurrent() is null elsewhere; the public
	 * overloads ensure this with syncExec. Only error, information and MessageDialog.WARNING types
	 * open a dialog; any other type shows nothing.
	 */
	private static void showMessage(String title, String msg, int type) {
		switch (type) {
		case SWT.ICON_ERROR:
			MessageDialog.openError(Display.getCurrent().getActiveShell(), title, msg);
			break;
		case SWT.ICON_INFORMATION:
			MessageDialog.openInformation(Display.getCurrent().getActiveShell(), title, msg);
			break;
		case MessageDialog.WARNING:
			MessageDialog.openWarning(Display.getCurrent().getActiveShell(), title, msg);
			break;
		default:
			// do nothing
		}
	}

	public static void showErrorMessage(final String title, final String msg) {
		showErrorMessage(title, msg, false);
	}

	/**
	 * syncExec runs the dialog on the UI thread and blocks the caller until it has run, so this
	 * may be called from any thread.
	 */
	public static void showMessage(final String title, final String msg, int type, boolean hasLink) {
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				if (hasLink) {
					LinkMessageDialog.showLinkMessage(Display.getCurrent().getActiveShell(), title, msg, type);
				} else {
					showMessage(title, msg, type);
				}
			}
		});
	}

	public static void showErrorMessage(final String title, final String msg, boolean hasLink) {
		showMessage(title, msg, SWT.ICON_ERROR, hasLink);
	}

	/**
	 * With a listener the message is shown as a link dialog that reports link clicks to it; with
	 * null it falls back to a plain dialog.
	 */
	public static void showMessage(final String title, final String msg, int type, final SelectionListener listener) {
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					LinkMessageDialog.showLinkMessage(Display.getCurrent().getActiveShell(), title, msg,
							type, listener);
				} else {
					showMessage(title, msg, type);
				}
			}
		});
	}

	public static void showErrorMessage(final String title, final String msg, SelectionListener listener) {
		showMessage(title, msg, SWT.ICON_ERROR, listener);
	}

	/**
	 * Null data does nothing. Only one script browser is kept: an open one is reused and focused
	 * on the function, and a new one is created only when none exists or the last was disposed.
	 */
	public void openScriptBrowser(final AnalysisData data, final MetaFunction metaFunction) {
		if (data != null) {
			loadSessionWithProgress(data, new Runnable() {
				@Override
				public void run() {
					if (browser != null && !browser.isDisposed()) {
						browser.show(metaFunction);
						browser.setFocus();
					} else {
						browser = new ScriptBrowser(display, shell, data, data.getApiHost());
						browser.open(metaFunction);
					}
				}
			});
		}
	}

	/**
	 * Only refreshes the selected tab, and only when it holds an AnalysisView; the welcome tab is
	 * ignored.
	 */
	public void refreshSession() {
		Object data = analysisFolder.getSelection().getData();

		if (data instanceof AnalysisView) {
			AnalysisView view = (AnalysisView) data;
			view.refresh();
		}
	}

	/**
	 * Builds the analysis folder's menu: maximize (the default action), then close, close others
	 * and close all, each of which leaves the welcome tab at index 0 in place.
	 */
	public void createContextMenus(MenuBuilder builder) {
		builder.start();

		builder.action(MessageConstants.MENU_ITEM_MAXIMIZE, null, new Runnable() {
			@Override
			public void run() {
				maximizeAnalysisFolder();
			}
		}).setDefaultAction(true);

		builder.seperator();

		builder.action(MessageConstants.MENU_ITEM_CLOSE, null, new Runnable() {
			@Override
			public void run() {
				int selection = analysisFolder.getSelectionIndex();
				// Index 0 is the welcome tab and -1 means nothing is selected; neither is closed.
				if (selection > 0) {
					disposeItem(analysisFolder.getItem(selection));
				}
			}
		});

		builder.action(MessageConstants.MENU_ITEM_CLOSE_OTHERS, null, new Runnable() {
			@Override
			@SuppressWarnings("synthetic-access")
			public void run() {
				int selection = analysisFolder.getSelectionIndex();
				// Items are collected before any is disposed, because disposing shifts later
				// indices. Example: four tabs with index 2 selected closes indices 1 and 3.
				List<CTabItem> items = new ArrayList<CTabItem>();
				for (int i = 1; i < analysisFolder.getItemCount(); i++) {
					if (i != selection) {
						items.add(analysisFolder.getItem(i));
					}
				}

				for (CTabItem item : items) {
					disposeItem(item);
				}
			}
		});

		builder.action(MessageConstants.MENU_ITEM_CLOSE_ALL, null, new Runnable() {
			@Override
			@SuppressWarnings("synthetic-access")
			public void run() {
				// Takes the items as an array first, so disposing doesn't change what the loop
				// walks; starting at 1 keeps the welcome tab.
				CTabItem[] items = analysisFolder.getItems();
				for (int i = 1; i < items.length; i++) {
					disposeItem(items[i]);
				}
			}
		});

		builder.build(analysisFolder);
	}

	/**
	 * Disposes the tab's widget tree, then its AnalysisView if it has one, then the tab itself.
	 */
	private void disposeItem(CTabItem item) {
		Control control = item.getControl();

		if (control != null) {
			control.dispose();
		}

		Object data = item.getData();
		if (data instanceof AnalysisView) {
			AnalysisView view = (AnalysisView) data;
			view.dispose();
		}

		item.dispose();
	}

	public void createContextMenu(MenuManager menuManager) {
		cockpit.createContextMenu(menuManager);
	}

	public Display getDisplay() {
		return display;
	}

	public CockpitView getCockpit() {
		return cockpit;
	}

	public void setTheme(AbstractTheme theme) {
		this.theme = theme;
	}

	/**
	 * An empty set does nothing. Otherwise each URL is excluded in the agent configuration, the
	 * configuration is pushed to the server and then stored, and a dialog lists the excluded URLs.
	 * Must be called on the UI thread because of Display.getCurrent(); any failure goes to the
	 * generic popup.
	 */
	public static void excludeURLs(final Set<String> excludedURLs) {
		try {
			if (excludedURLs.size() > 0) {
				ServerConfiguration config = BrowserDiagnostics.SERVER.getConfig();
				AgentConfiguration agentConfig = config.getAgentConfig();
				for (String url : excludedURLs) {
					agentConfig.excludeUrl(url);
				}
				BrowserDiagnostics.SERVER.updateConfig(config);
				config.store();

				StringBuilder sb = new StringBuilder();
				sb.append("Succesfully excluded the following JavaScript files from instrumentation:\n\n");
				for (String url : excludedURLs) {
					sb.append(url);
					sb.append("\n");
				}
				sb.append("\nThe new instrumentation rules will be applied starting with the next session. You can also configure the instrumentation in the preferences.");
				MessageDialog.openInformation(Display.getCurrent().getActiveShell(),
						"Excluded script from instrumentation", sb.toString());
			}
		} catch (Exception e) {
			handleException(e);
		}
	}

	/**
	 * Opens the URL in the workbench browser with id "diagnosticsBrowser"; a malformed URL or
	 * browser failure shows a popup and returns false.
	 */
	public static boolean openURL(String url) {
		try {
			PlatformUI.getWorkbench().getBrowserSupport().createBrowser("diagnosticsBrowser").openURL(new URL(url));
			return true;
		} catch (Exception ex) {
			handleException(ex);
			return false;
		}
	}

	/**
	 * Starts the browser executable search and the update check on background threads before
	 * authentication, so both run even if startup then exits.
	 */
	public void initialize() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				StartTracingFFAction.findFirefoxExe();
				StartTracingIEAction.findIexploreExe();
			}
		}, "BrowserFinderThread").start();

		new Thread(new UpdateChecker()).start();

		final UserAuthenticationController authController = new UserAuthenticationControllerImpl();

		// Authentication runs on the calling thread; MAY_NOT_CONTINUE ends the JVM with status -1
		// before the SOW loader and session import are set up.
		final UserAuthenticationController.StartupResult result = authController.startUpAuthentication();

		if (result == UserAuthenticationController.StartupResult.MAY_NOT_CONTINUE) {
			System.exit(-1);
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				SowDataHandler.initSOW(false);
			}
		}, "SOWLoaderThread").start();

		// Deferred to the UI loop, so a session file given at startup is imported into the cockpit
		// once pending UI work has run.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (com.dynatrace.diagnostics.client.Client.getAjaxEditionSessionFile() != null) {
					cockpit.importSessionDirect(com.dynatrace.diagnostics.client.Client.getAjaxEditionSessionFile());
				}
			}
		});

		// Registers the cockpit as the target for session files handed over while the client is
		// already running.
		com.dynatrace.diagnostics.client.Client.setAjaxEditionSessionHandler(
				new com.dynatrace.diagnostics.client.Client.AjaxEditionSessionHandler() {

			@Override
			public void handleSession(String sessionFilePath) {
				cockpit.importSessionDirect(sessionFilePath);
			}
		});
	}
}
