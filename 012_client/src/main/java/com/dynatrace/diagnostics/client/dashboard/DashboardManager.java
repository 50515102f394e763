/*
 * Keeps the client's ordered list of open dashboards and the one that is active, and opens,
 * activates, replaces, closes, resets and restores them while notifying registered
 * DashboardStateListener and portlet UI listeners. A daemon timer ticks once a second and
 * refreshes dashlets of the active dashboard. Dashboard request events go to a worker job
 * dispatcher, and portlet requests go to a helper assistant. Workbench part and window listeners
 * track the active dashlet viewer, and registered dashlet actions follow it. Adding a dashlet
 * picks a target folder and a data source, prompting the user if needed. An optional kiosk mode
 * goes full screen, hides an idle cursor and cycles through the open dashboards on a timer.
 */
package com.dynatrace.diagnostics.client.dashboard;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.ClientTestEnvironment;
import com.dynatrace.diagnostics.client.communication.AsyncSessionMetaDataReceiver;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.CommunicationRegistry;
import com.dynatrace.diagnostics.client.core.jobs.AbstractJob;
import com.dynatrace.diagnostics.client.core.jobs.JobManager;
import com.dynatrace.diagnostics.client.dashboard.actions.SaveDashboardAction;
import com.dynatrace.diagnostics.client.dashboard.configuration.AbstractDashboardPartCustomizeDialog;
import com.dynatrace.diagnostics.client.dashboard.configuration.DashboardCustomizeDialog;
import com.dynatrace.diagnostics.client.dashboard.configuration.DataSourceSelectionDialog;
import com.dynatrace.diagnostics.client.dialog.DialogCenter;
import com.dynatrace.diagnostics.client.domain.configuration.client.ClientConfigManager;
import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractDashboardManager;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractDashboardPartConfig;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractDashletAction;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractPortletViewer;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfigStorageState;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConstants;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardInterface;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardLocation;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardManagerInterface;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardMode;
import com.dynatrace.diagnostics.sdk.dashboard.LocalSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInitializationException;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeRegistry;
import com.dynatrace.diagnostics.sdk.dashboard.events.DashboardRequestEvent;
import com.dynatrace.diagnostics.sdk.dashboard.events.PortletRequestEvent;
import com.dynatrace.diagnostics.sdk.dashboard.internal.Dashboard;
import com.dynatrace.diagnostics.sdk.dashboard.internal.PortletView;
import com.dynatrace.diagnostics.sdk.dashboard.layout.DashboardLayout;
import com.dynatrace.diagnostics.sdk.dashboard.layout.PortletFolder;
import com.dynatrace.diagnostics.sdk.dashboard.layout.RelationType;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletResponseInterface;
import com.dynatrace.diagnostics.sdk.events.RefreshEvent;
import com.dynatrace.diagnostics.sdk.events.InteractionRefreshEvent;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class DashboardManager extends AbstractDashboardManager implements ClientDashboardManagerInterface
{
	/**
	 * Name given to the daemon thread of the once-a-second auto refresh timer created in the
	 * constructor.
	 */
	private static final String AUTO_REFRESH_CLOCK_TIMER = "AutoRefreshClockTimer";
	// mouse idle time after which the cursor is hidden again in kiosk mode
	private static final long MOUSE_IDLE_TIME = 6000;

	/**
	 * Registered on every page of each workbench window opened after construction. It turns part
	 * activation events for PortletView parts into changes of the active portlet viewer, and
	 * reports newly opened dashlet views to the portlet UI listeners.
	 */
	private IPartListener partListener = new IPartListener()
	{
		// Returns null for any part that is not a PortletView, so the callbacks below ignore
		// editors and other views.
		private AbstractPortletViewer<?,?> getPortletViewer(IWorkbenchPart part)
		{
			if (!(part instanceof PortletView)) 
			{
				return null;
			}

			PortletView view = (PortletView)part;
			return view.getViewer();
		}

		
		public void partActivated(IWorkbenchPart part)
		{
			AbstractPortletViewer<?, ?> portletViewer = getPortletViewer(part);
			if (portletViewer != null)
			{
				setActivePortletViewer(portletViewer);
			}
		}

		
		public void partBroughtToTop(IWorkbenchPart part)
		{
			// do nothing
		}

		
		public void partClosed(IWorkbenchPart part)
		{
			// do nothing
		}

		
		// Clears the active viewer only when the deactivated dashlet has the same portlet id as
		// the current active one. A deactivation that arrives after another dashlet became active
		// therefore does not wipe the newer selection.
		public void partDeactivated(IWorkbenchPart part)
		{
			AbstractPortletViewer<?,?> portletViewer = getPortletViewer(part);
			if (portletViewer != null)
			{
				AbstractPortletViewer<?,?> activePortletViewer = getActivePortletViewer();
				if (activePortletViewer != null)
				{
					PortletInterface deactivatedPortlet = portletViewer.getPortlet();
					if (deactivatedPortlet.getId().equals(activePortletViewer.getPortlet().getId()))
					{
						setActivePortletViewer(null);
					}
				}
			}
		}

		
		public void partOpened(IWorkbenchPart part)
		{
			if (part instanceof PortletView)
			{
				PortletView view = (PortletView)part;
				// Holds the listener list lock while iterating, so listeners cannot be added or
				// removed during the loop. Each listener call is wrapped so one failing listener
				// is logged and the remaining ones still get the event.
				synchronized (portletUIListener)
				{
					for (PortletUIListenerInterface listener : portletUIListener)
					{
						try
						{
							listener.viewerInitialized(view.getPortlet(), view.getViewer());
						} 
						catch (Exception e)
						{
							Client.logWarning(e.getLocalizedMessage(), e);
						}
					}
				}
			}
		}
	};

	/**
	 * Kiosk dashboard switch intervals in milliseconds; activateKioskMode rejects anything below
	 * the minimum of one second.
	 */
	public static final int KIOSK_MODE_DASHBOARD_SWITCH_INTERVAL_MIN = 1 * 1000;
	public static final int KIOSK_MODE_DASHBOARD_SWITCH_INTERVAL_DEFAULT = 30 * 1000;

	/**
	 * Kiosk state: the switch timer, the invisible-cursor label, the time of the last real mouse
	 * move, whether the cursor is currently hidden, and a flag that swallows the single move event
	 * caused by moving the cursor programmatically.
	 */
	private Timer kioskModeTimer;
	private Label kioskModeHiderLabel;
	private long kioskModeLastMouseMoveTimeStamp;
	private boolean kioskModeCursorHidden;
	private boolean kioskModeIgnoreMouseMoveWhenHiding;

	/*
	 * 1 second auto refresh interval of dashboard data.
	 */
	private static final int DASHBOARD_DATA_AUTO_REFRESH_INTERVAL = 1000;

	private static final Logger logger = Logger.getLogger(DashboardManager.class.getName());

	/**
	 * Order matters: closing the active dashboard activates the last entry, kiosk mode cycles in
	 * list order, and moveOpenedDashboardToFirstPosition reorders it. Lookups use equals, so two
	 * equal dashboards count as one.
	 */
	private ArrayList<DashboardInterface> openedDashboards = new ArrayList<DashboardInterface>();
	private Set<DashboardStateListener> stateListeners = new HashSet<DashboardStateListener>();
	private DashboardInterface defaultDashboard;
	private DashboardInterface activeDashboard;
	private List<PortletUIListenerInterface> portletUIListener = new ArrayList<PortletUIListenerInterface>();
	private PortletRequestHandlerAssistant portletRequestHandlerAssistant;
	/**
	 * Set on the first call of loadLastOpenedDashboards so the restore job is scheduled at most
	 * once per manager.
	 */
	private boolean lastOpenedDashboardRestored = false;
	private Timer autoRefreshClockTimer = null;
	private PortletWorkerJobDispatcher portletWorkerJobDispatcher;
	/**
	 * Volatile because it is written from workbench part callbacks and read from other threads
	 * through getActivePortlet and getActivePortletViewer.
	 */
	private volatile AbstractPortletViewer<?, ?> activePortletViewer;
	private Set<AbstractDashletAction> activeDashletActions = new HashSet<AbstractDashletAction>();
	/**
	 * Guarded by the activeDashletActions lock; ensures the single adapter that updates dashlet
	 * actions is added only once.
	 */
	private boolean dashletActionAdapterAdded = false;

	/**
	 * Scheduled at a fixed rate of DASHBOARD_DATA_AUTO_REFRESH_INTERVAL by the constructor. Each
	 * tick works in two passes: dashlets flagged as requiring a refresh are collected on the UI
	 * thread and refreshed with a User trigger, then the whole active dashboard gets an
	 * Auto-triggered refresh.
	 */
	private class DashboardAutoRefreshClockTask extends TimerTask
	{

		
		/**
		 * Catches Throwable because an exception escaping a TimerTask cancels the java.util.Timer,
		 * which would stop all later refresh ticks.
		 */
		public void run()
		{
			try
			{
				// Returns early once the client has stopped running, so ticks during shutdown
				// touch no dashboards.
				if (!Client.isRunning())
				{
					return;
				}

				Set<PortletInterface> portletsToRefresh = new HashSet<PortletInterface>();
				/**
				 * We pick all PortletInterface objects from the currently active dashboard
				 * that directly or indirectly require refresh, deep flag is reset and
				 * PortletInterface object is added to portletsToRefresh set
				 */

				Client.runInDisplayThread(new Runnable() {

					
					public void run() 
					{
						// Reads the activeDashboard field directly; a tick with no active
						// dashboard leaves the set empty, so only the Auto refresh below runs.
						if (activeDashboard == null) return;

						PortletInterface[] portlets = activeDashboard.getPortlets();
						for (PortletInterface portletInterface : portlets) {
							PortletConfig<?> portletConfig = portletInterface.getConfig();
							if (portletConfig.requiresRefresh())
							{
								// The requires-refresh flag is cleared while collecting, so each
								// change triggers one User refresh and not one per tick.
								portletConfig.setDeepRequiresRefresh(false);
								portletsToRefresh.add(portletInterface);
							}
						}
					}}
					, false);

				//refreshing selected portlets
				for (PortletInterface portletInterface : portletsToRefresh) 
				{
					portletInterface.refreshData(RefreshEvent.RefreshEventTrigger.User);
				}

				// refresh the time range data of all portlets in case needed
				RefreshEvent refreshEvent = new RefreshEvent(RefreshEvent.RefreshEventTrigger.Auto);
				// Runs on every tick for the active dashboard, independent of the flagged dashlets
				// above.
				refreshActiveDashboardData(refreshEvent);
			}
			catch (Throwable t)
			{
				logger.log(Level.WARNING, "Failed to refresh dashboard data.", t);
			}
		}
	}


	/**
	 * Creates a manager without kiosk mode; the -1 interval is never checked because kiosk mode is
	 * off.
	 */
	public DashboardManager()
	{
		this(false, -1);
	}

	/**
	 * Construction order: the request assistant is created first, then the auto refresh timer
	 * starts with zero delay, so the first tick may run before construction finishes. Workbench
	 * listeners are installed only when the workbench is running, and kiosk mode is applied last.
	 */
	public DashboardManager(boolean runInKioskMode, int dashboardSwitchInterval)
	{
		this.portletRequestHandlerAssistant = new PortletRequestHandlerAssistant(this);
		
		//auto refresh clock timer
		DashboardAutoRefreshClockTask task = new DashboardAutoRefreshClockTask();
		// A daemon timer, so it does not keep the JVM alive at exit.
		this.autoRefreshClockTimer = new Timer(AUTO_REFRESH_CLOCK_TIMER, true);
		this.autoRefreshClockTimer.scheduleAtFixedRate(task, 0, DASHBOARD_DATA_AUTO_REFRESH_INTERVAL);
		
		this.portletWorkerJobDispatcher = new PortletWorkerJobDispatcher();
		// The dispatcher receives the events passed on by handleDashboardRequestEvent.
		this.portletWorkerJobDispatcher.start();

		if (PlatformUI.isWorkbenchRunning())
		{
			// Built-in state listener. On activation it updates the window title and, when the
			// dashboard changed, checks asynchronously whether the data sources of the new
			// dashboard and its dashlets are reachable.
			addStateListener(new DashboardStateListener()
			{
				@Override
				public void activated(DashboardInterface newActiveDashboard, final DashboardInterface oldActiveDashboard)
				{
					if (!Client.isBrowserDiagnostics())
					{
						updateWindowTitle(newActiveDashboard);
					}
					// Identifiers are location plus name, so re-activating the same dashboard, or
					// one with the same location and name, skips the data-source check.
					String newId = getDashboardIdentifier(newActiveDashboard);
					String oldId = getDashboardIdentifier(oldActiveDashboard);
					if (!newId.equals(oldId))
					{
						// New and old dashboard differ
						if (newActiveDashboard != null)
						{
							final DashboardConfig dashboardConfig = newActiveDashboard.getConfig();
							CommunicationRegistry.GetSourceSessionReferencesCallback getSourceSessionReferencesCallback = new CommunicationRegistry.GetSourceSessionReferencesCallback() {

								public void handleSourceSessionReferences(Map<AbstractSourceReference, List<SessionReference>> sourceSessionReferences)
								{
									// Runs in the registry's callback with the reachable session
									// references per source; a dashboard that is valid and has
									// zero invalid dashlets produces no dialog.
									final DashboardConfig.ValidationResult validationResult = dashboardConfig.validateDataSource(sourceSessionReferences);
									if (!validationResult.isDashboardValid() || validationResult.getNumberOfInvalidPortlets() != 0)
									{
										Display display = Client.getDisplay();
										// No display (headless or shutting down) means the warning
										// is dropped silently.
										if ((display == null) || (display.isDisposed()))
										{
											return;
										}

										display.asyncExec(new Runnable() {

											public void run()
											{
												String message = null;
												// Three message cases: dashboard and dashlets
												// invalid, or only the dashboard invalid, ask
												// whether to edit the preferences; only dashlets
												// invalid gives a statement with singular or plural
												// wording chosen by the count, for example 1 gives
												// "1 Dashlet ... has" and 3 gives "3 Dashlets ...
												// have".
												if (!validationResult.isDashboardValid() && validationResult.getNumberOfInvalidPortlets() > 0)
												{
													message = TextUtils.merge("The Data Sources of Dashboard ''{0}'' and {1} of its Dashlets are unreachable. Do you want to edit the Dashboard preferences now?",
														new Object[] {dashboardConfig.getName(), validationResult.getNumberOfInvalidPortlets()});
												} 
												else if (validationResult.getNumberOfInvalidPortlets() > 0)
												{
													if (validationResult.getNumberOfInvalidPortlets() == 1)
													{
														message = TextUtils.merge("{1} Dashlet within Dashboard ''{0}'' has an unreachable Data Source.", new Object[]{dashboardConfig.getName(), validationResult.getNumberOfInvalidPortlets()});
													}
													else
													{
														message = TextUtils.merge("{1} Dashlets within Dashboard ''{0}'' have unreachable Data Sources.", new Object[]{dashboardConfig.getName(), validationResult.getNumberOfInvalidPortlets()});
													}
												}
												else if (!validationResult.isDashboardValid()) 
												{
													message = TextUtils.merge("The Data Source of Dashboard ''{0}'' is unreachable. Do you want to edit the Dashboard preferences now?", new Object[] {dashboardConfig.getName() });
												}
												if (message != null)
												{
													// The dialog id includes the dashboard identifier,
													// so "don't show again" is remembered per dashboard
													// location and name.
													String dialogId = "invaliddatasource" + DashboardManager.this.getDashboardIdentifier(newActiveDashboard);
													// Dashlet-only problems get a plain warning, since
													// that message asks no question; otherwise a Yes/No
													// dialog is shown.
													if (validationResult.isDashboardValid() && validationResult.getNumberOfInvalidPortlets() > 0)
													{
														DialogCenter.openDontShowAgainWarningDialog(Client.getShell(), dialogId, "Invalid Data Source", message, false);
													} 
													else
													{
														int result = DialogCenter.openDontShowAgainWarningDialog(Client.getShell(), dialogId, "Invalid Data Source", message, new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL });
														// Result 0 is the first button, Yes, which opens the
														// dashboard customize dialog on the current config
														// and location.
														if (result == 0)
														{
															DashboardConfig config = newActiveDashboard.getConfig();
															DashboardLocation location = newActiveDashboard.getLocation();
															DashboardCustomizeDialog dialog = new DashboardCustomizeDialog(config, location, Client.getShell(), AbstractDashboardPartCustomizeDialog.DashboardPartCustomizeMode.Customize);
															dialog.open();
														}
													}
												}
											}
										});
									}
								}
							};
							CommunicationRegistry.getInstance().getSourceSessionReferences(getSourceSessionReferencesCallback, dashboardConfig);
						}
					}
				}

				@Override
				public void closed(DashboardInterface dashboard)
				{}

				@Override
				public void opened(DashboardInterface dashboard)
				{}

				// replaceDashboard switches the active dashboard with events suppressed, so this
				// callback re-runs activated only when the replacement has the same id as the
				// dashboard now active.
				@Override
				public void replaced(DashboardInterface newDashboard, DashboardInterface oldDashboard)
				{
					DashboardInterface activeDashboard = getActiveDashboard();
					// replaceDashboard activates the replacement without firing events. This is
					// where the activated callback (title update and data-source check) runs after
					// a replacement, and only when the replacement is the active dashboard.
					if ((activeDashboard != null) && (activeDashboard.getId().equals(newDashboard.getId())))
					{
						activated(newDashboard, activeDashboard);
					}
				}
			});
			// Part listeners are attached per page when a window opens and removed when it closes,
			// so each window's pages report dashlet activation to this manager.
			PlatformUI.getWorkbench().addWindowListener(new IWindowListener()
			{

				
				public void windowActivated(IWorkbenchWindow window) { }

				
				public void windowClosed(IWorkbenchWindow window)
				{
					for (IWorkbenchPage workbenchPage : window.getPages()) 
					{
						workbenchPage.removePartListener(partListener);
					}
				}

				
				public void windowDeactivated(IWorkbenchWindow window) { }

				
				public void windowOpened(IWorkbenchWindow window)
				{
					for (IWorkbenchPage workbenchPage : window.getPages()) 
					{
						workbenchPage.addPartListener(partListener);
					}
				}
			});
		}

		// Runs last so full screen, cursor hiding and switching start only after the listeners are
		// in place.
		activateKioskMode(runInKioskMode, dashboardSwitchInterval);
	}

	/**
	 * Does nothing when kiosk mode is off. When it is on, an interval below one second throws, for
	 * example 500 ms throws while 1000 ms is accepted.
	 */
	public void activateKioskMode(boolean runInKioskMode, int dashboardSwitchInterval)
	{
		if (runInKioskMode)
		{
			if (dashboardSwitchInterval < KIOSK_MODE_DASHBOARD_SWITCH_INTERVAL_MIN)
			{
				throw new IllegalArgumentException();
			}

			activateKioskMode(dashboardSwitchInterval);
		}
	}

	
	/**
	 * Skipped in browser diagnostics mode, where the window title is not driven by the active
	 * dashboard.
	 */
	public synchronized void updateWindowTitle()
	{
		if (!ClientUtils.isBrowserDiagnostics())
		{
			updateWindowTitle(this.activeDashboard);
		}
	}
	
	/**
	 * Returns null for a null location, the communication manager's formatting when one is
	 * registered for that location, and otherwise the raw location string.
	 */
	public static String formatDashboardLocation(final DashboardLocation dashboardLocation)
	{
		if (dashboardLocation == null)
		{
			return null;
		}
		CommunicationManagerInterface communicationManager = CommunicationRegistry.getInstance().getCommunicationManager(dashboardLocation);
		if (communicationManager != null)
		{
			return communicationManager.formatDashboardLocation(dashboardLocation);
		}
		return dashboardLocation.getLocation();
	}

	/**
	 * Always runs on the display thread. The title is the dashboard name, followed by " - " and
	 * the formatted location when there is one; a null dashboard clears the title.
	 */
	private void updateWindowTitle(final DashboardInterface newActiveDashboard)
	{
		Client.runInDisplayThread(new Runnable() {

			
			public void run() {
				if (newActiveDashboard != null) 
				{
					String titleMessage = newActiveDashboard.getName();
					DashboardLocation location = newActiveDashboard.getLocation();
					String formatedLocation = DashboardManager.formatDashboardLocation(location);
					if (formatedLocation != null) 
					{
						titleMessage = titleMessage + " - " + formatedLocation;
					}
					Client.setWindowTitle(titleMessage);
				} 
				else 
				{
					Client.setWindowTitle(null);
				}
			}}
		, true);
	}

	/**
	 * Returns null on any later call. Saved entries are de-duplicated by equals while keeping
	 * their order, and an empty list falls back to a single "Welcome" entry marked active, so the
	 * job always has something to open.
	 */
	public synchronized AbstractJob<?> loadLastOpenedDashboards() {
		if (this.lastOpenedDashboardRestored) {
			return null;
		}
		this.lastOpenedDashboardRestored = true;

		List<DashboardStorageEntry> entries = ClientConfigManager.getInstance().getClientConfig().getLastOpenedDashboards();
		ArrayList<DashboardStorageEntry> loadLastOpenedDashboards = new ArrayList<DashboardStorageEntry>();

		for (DashboardStorageEntry entry : entries)
		{
			if (!loadLastOpenedDashboards.contains(entry))
			{
				loadLastOpenedDashboards.add(entry);
			}
		}

		// If no dashboards have been saved, restore the Welcome dashboard
		if (loadLastOpenedDashboards.isEmpty()) 
		{
			String name = "Welcome";
			DashboardLocation location = Client.getDashboardConfigManager().getDashboardLocation(name);
			DashboardStorageEntry welcomeDashboardEntry = new DashboardStorageEntry(name, location, true);

			loadLastOpenedDashboards.add(welcomeDashboardEntry);
		}

		RestoreOpenedDashboardsJob openDashboardRestoreJob = new RestoreOpenedDashboardsJob(loadLastOpenedDashboards);
		// The job is scheduled at once and also returned, so callers can wait on or track it.
		JobManager.instance().forceSchedule(openDashboardRestoreJob, true);
		return openDashboardRestoreJob;
	}

	
	/**
	 * Dashboards without a location cannot be reopened, so they are left out. The active entry is
	 * found by identity, not equals, and the list replaces whatever the client config held before.
	 */
	public synchronized void storeLastOpenedDashboards() 
	{
		ArrayList<DashboardStorageEntry> openedDashboardEntries = new ArrayList<DashboardStorageEntry>();
		for (DashboardInterface dashboard : this.openedDashboards)
		{
			DashboardLocation location = dashboard.getLocation();
			if (location == null) 
			{
				continue;
			}
			String name = dashboard.getName();
			boolean isActive = dashboard == getActiveDashboard();
			DashboardStorageEntry entry = new DashboardStorageEntry(name, location, isActive);
			openedDashboardEntries.add(entry);
		}

		ClientConfigManager.getInstance().getClientConfig().setLastOpenedDashboards(openedDashboardEntries);
	}

	
	/**
	 * Copies the name and height of the first font data entry of the system font into the
	 * constants; without a display the constants keep their existing values.
	 */
	protected void styleDashboardConstants(DashboardConstants dashboardConstants)
	{
		if (!Client.hasDisplay())
		{
			return;
		}

		Font systemFont = Client.getSystemFont();
		FontData fontData = systemFont.getFontData()[0];
		dashboardConstants.setSystemFont(fontData.getName());
		dashboardConstants.setSystemFontSize(fontData.getHeight());
	}

	
	public void addStateListener(DashboardStateListener listener)
	{
		synchronized (this.stateListeners)
		{
			this.stateListeners.add(listener);
		}
	}

	
	public void removeStateListener(DashboardStateListener listener)
	{
		synchronized (this.stateListeners)
		{
			this.stateListeners.remove(listener);
		}
	}

	
	public synchronized DashboardInterface getDefaultDashboard()
	{
		return this.defaultDashboard;
	}

	/**
	 * Iterates over a copy taken under the lock, so listeners may add or remove listeners inside
	 * their callbacks without a concurrent modification of the set.
	 */
	private void internalActivateDashboard(DashboardInterface newActiveDashboard, DashboardInterface oldActiveDashboard)
	{
		ArrayList<DashboardStateListener> stateListenersClone;
		synchronized (this.stateListeners)
		{
			stateListenersClone = new ArrayList<DashboardStateListener>(this.stateListeners);
		}
		for (DashboardStateListener listener : stateListenersClone)
		{
			listener.activated(newActiveDashboard, oldActiveDashboard);
		}
	}

	private void internalOpenDashboard(DashboardInterface dashboard)
	{
		for (DashboardStateListener listener : this.stateListeners)
		{
			listener.opened(dashboard);
		}
	}

	private void internalCloseDashboard(DashboardInterface dashboard)
	{
		for (DashboardStateListener listener : this.stateListeners)
		{
			listener.closed(dashboard);
		}
	}

	
	/**
	 * Builds a blank dashboard in edit mode with a local data source. Its layout has one folder
	 * "leftFolder" at ratio 0.95 holding a text dashlet. If the text dashlet config cannot be
	 * created, the exception is swallowed and the folder is built with a null config.
	 */
	public DashboardConfig createDefaultDashboardConfig()
	{
		DashboardConfig dashboardConfig = new DashboardConfig();
		dashboardConfig.setName("New Dashboard");

		String folderId = "leftFolder";
		PortletTypeInterface textPortletType = PortletTypeRegistry.getInstance().getPortletType("com.dynatrace.diagnostics.portlets.text.Text");
		PortletConfig<?> textConfig = null;
		try
		{
			textConfig = textPortletType.createPortletConfig();
			dashboardConfig.addPortletConfig(textConfig);
		}
		catch (PortletInitializationException e) {}
		DashboardLayout layout = new DashboardLayout(dashboardConfig);
		dashboardConfig.setLayout(layout);

		dashboardConfig.setMode(DashboardMode.EDIT);

		PortletFolder folder = new PortletFolder(folderId, "DashboardLayout.blankArea", RelationType.LEFT, 0.95f, textConfig);
		layout.addFolder(folder);

		dashboardConfig.setSourceReference(LocalSourceReference.getInstance());

		return dashboardConfig;
	}

	
	/**
	 * The new dashboard is neither opened nor activated here.
	 */
	public DashboardInterface createNewDashboard()
	{
		DashboardConfig dashboardConfig = createDefaultDashboardConfig();
		return new Dashboard(dashboardConfig);
	}

	
	public PortletInterface addPortlet(PortletTypeInterface type, AbstractSourceReference sourceReference, SessionReference sessionReference)
	{
		return addPortlet(type, sourceReference, sessionReference, new Object[0]);
	}

	/**
	 * Fallback order: the folder of the active dashlet if it is visible and not a placeholder;
	 * then the first visible non-placeholder folder; then a new folder placed LEFT at ratio 0.5
	 * beside the first folder with no related folders; then a new blank-area folder at 0.95. Null
	 * is returned only when no dashboard is active.
	 */
	protected PortletFolder getNewPortletTargetFolder()
	{
		PortletFolder folder = null;
		DashboardInterface activeDashboard = getActiveDashboard();
		if (activeDashboard != null)
		{
			// First lookup a new folder based on currently active portlet
			PortletInterface activePortlet = getActivePortlet();
			if (activePortlet != null)
			{
				String activeFolderId = activePortlet.getConfig().getFolderId();
				if (activeFolderId != null)
				{
					DashboardLayout layout = activeDashboard.getConfig().getLayout();
					folder = layout.getFolderById(activeFolderId);
					if (folder == null)
					{
						logger.warning("Cannot find folder of currently active Dashlet.");
					} 
					else if (!folder.isDecorationVisible() || folder.isPlaceholder())
					{
						// A hidden or placeholder folder of the active dashlet is discarded so the
						// search below picks a visible folder.
						folder = null;
					}
				}
			}
			DashboardLayout layout = activeDashboard.getConfig().getLayout();
			if (folder == null || folder.isPlaceholder())
			{
				for (PortletFolder candidate : layout.getFolders())
				{
					// Find the first visible folder which is not a placeholder
					if (!candidate.isDecorationVisible() || candidate.isPlaceholder())
					{
						continue;
					}
					folder = candidate;
					break;
				}
			}
			// As last resort try to find any folder which has no related folders
			if (folder == null)
			{
				for (PortletFolder portletFolder : layout.getFolders())
				{
					if (portletFolder.getRelatedFolders().length == 0)
					{
						// The new folder is positioned relative to the existing folder's id and
						// added to the layout, changing the dashboard as a side effect.
						folder = new PortletFolder(portletFolder.getId(), RelationType.LEFT, 0.5f);
						layout.addFolder(folder);
						break;
					}
				}

			}
			// If still no folder can be found create a new one
			if (folder == null)
			{
				folder = new PortletFolder("DashboardLayout.blankArea", RelationType.LEFT, 0.95f);
				layout.addFolder(folder);
			}
		}
		return folder;
	}

	
	/**
	 * A null source reference makes the dashlet use the dashboard's data source. Any exception
	 * during creation shows an error dialog, is logged, and the method returns null.
	 */
	public PortletInterface addPortlet(PortletTypeInterface type, PortletFolder folder, AbstractSourceReference sourceReference, SessionReference sessionReference, Object[] parameters)
	{
		PortletInterface portlet = null;
		try
		{
			PortletConfig<?> portletConfig = type.createPortletConfig();
			boolean useDashboardSource = sourceReference == null;
			portletConfig.setUseDashboardDataSource(useDashboardSource);
			if (!useDashboardSource)
			{
				portletConfig.setDataSource(sourceReference, sessionReference);
			}
			portlet = addPortlet(portletConfig, folder, parameters);
		} 
		catch (Exception e)
		{
			handleFailedPortletCreation(type, e);
		}
		return portlet;
	}

	
	/**
	 * When no folder is given and the active dashboard has no folders at all, one named "folder"
	 * is created first. The dashlet is added only after the data-source check passes, and the
	 * dashboard is then force-activated so listeners see the change.
	 */
	public PortletInterface addPortlet(PortletConfig<?> portletConfig, PortletFolder folder, Object[] initialData) throws PortletInitializationException
	{
		PortletInterface portlet = null;
		DashboardInterface dashboard = getActiveDashboard();
		if ((folder == null) && (dashboard != null))
		{
			DashboardLayout layout = dashboard.getConfig().getLayout();
			PortletFolder[] folders = layout.getFolders();
			if (folders.length == 0)
			{
				String folderId = "folder";
				folder = new PortletFolder(folderId, "DashboardLayout.blankArea", RelationType.LEFT, 0.95f);
				layout.addFolder(folder);
			}
		}
		if (folder == null)
		{
			folder = getNewPortletTargetFolder();
		}
		// Reached when no dashboard is active; the type name falls back to "Unknown" for the log
		// message.
		if (folder == null)
		{
			String typeName = "Unknown";
			PortletTypeInterface type = portletConfig.getType();
			if (type != null)
			{
				typeName = type.getName();
			}
			logger.warning(TextUtils.merge("No active dashboard found for adding a new dashlet of type: ''{0}''",
					new Object[] { typeName }));
		} 
		else
		{
			if (!hasValidDataSource(portletConfig, dashboard))
			{
				// The user cancelled the data source dialog, so no dashlet is added.
				return null;
			}
			checkDataSourceReuse(dashboard.getConfig(), portletConfig);

			portlet = dashboard.addPortlet(portletConfig, folder, initialData);
			// Forced activation re-runs activation even though this dashboard is already active.
			activateDashboard(dashboard, true);
		}
		return portlet;
	}

	
	/**
	 * Inserts the config at a given position in the folder. Unlike the overload above, exceptions
	 * from adding are caught and reported through the failure dialog, and null is returned.
	 */
	public PortletInterface addPortlet(PortletConfig<?> config, PortletFolder folder, int position)
	{
		PortletTypeInterface type = config.getType();
		PortletInterface newPortlet = null;
		DashboardInterface dashboard = getActiveDashboard();
		if (folder == null)
		{
			folder = getNewPortletTargetFolder();
		}
		if (folder == null)
		{
			logger.warning(TextUtils.merge("No active dashboard found for adding a new dashlet of type: ''{0}''",
					new Object[] { type.getName() }));
		} 
		else
		{
			if (!hasValidDataSource(config, dashboard))
			{
				return null;
			}
			try
			{
				checkDataSourceReuse(dashboard.getConfig(), config);
				newPortlet = dashboard.addPortlet(config, folder, position);
				activateDashboard(dashboard, true);
			} catch (Exception e)
			{
				handleFailedPortletCreation(type, e);
			}
		}
		return newPortlet;
	}

	/**
	 * Prompts only when the dashlet needs a session reference and neither the dashboard nor the
	 * dashlet config has one. On OK the chosen source and session are stored on the dashlet, which
	 * then stops using the dashboard's source; false means cancelled.
	 */
	private boolean hasValidDataSource(PortletConfig<?> config, DashboardInterface dashboard)
	{
		if (!config.requiresSessionReference())
		{
			return true;
		}
		DashboardConfig dashboardConfig = dashboard.getConfig();
		if ((dashboardConfig.getSessionReference() == null) && (config.getSessionReference() == null))
		{
			DataSourceSelectionDialog dialog = new DataSourceSelectionDialog(Client.getActiveShell(),
					"Add Dashlet", "Select a Data Source for the new Dashlet",
					"Please select a Data Source for the new Dashlet. You can change your selection later on in the Dashlet Properties.",
					dashboard.getConfig().getSourceReference(), null);
			int result = dialog.open();
			if (result != 0) //DataSourceSelectionDialog.OK has value zero!
			{
				return false;
			}
			config.setDataSource(dialog.getSourceReference(), dialog.getSessionReference());
			config.setUseDashboardDataSource(false);
		}

		return true;
	}

	/**
	 * Links a dashlet to the dashboard's data source when they match. Equal source and session
	 * sets the dashlet to use the dashboard source; equal source while the dashboard has no
	 * session copies the dashlet's session to the dashboard first. Any other combination leaves
	 * both configs unchanged.
	 */
	private void checkDataSourceReuse(DashboardConfig dashboardConfig, PortletConfig<?> portletConfig)
	{
		if ((dashboardConfig == null) || (portletConfig == null))
		{
			return;
		}
		AbstractSourceReference dashboardSourceReference = dashboardConfig.getSourceReference();
		SessionReference dashboardSessionReference = dashboardConfig.getSessionReference();

		AbstractSourceReference portletSourceReference = portletConfig.getSourceReference();
		SessionReference portletSessionReference = portletConfig.getSessionReference();
		if ((portletSourceReference == null) || (portletSessionReference == null)
				|| (!portletConfig.requiresSessionReference()))
		{
			// no session reference set for that dashlet
			return;
		}
		boolean sourceReferencesEqual = portletSourceReference.equals(dashboardSourceReference);

		boolean sessionReferencesEqual = portletSessionReference.equals(dashboardSessionReference);
		if (sourceReferencesEqual && sessionReferencesEqual)
		{
			portletConfig.setUseDashboardDataSource(true);
		} 
		else if (sourceReferencesEqual && (dashboardSessionReference == null))
		{
			dashboardConfig.setSessionReference(portletSessionReference);
			portletConfig.setUseDashboardDataSource(true);
		}
	}

	/**
	 * Shows a modal error dialog on the active shell and logs the cause with the same message.
	 */
	private void handleFailedPortletCreation(PortletTypeInterface type, Throwable thrown)
	{
		String message = TextUtils.merge("Failed to create new dashlet of type ''{0}''",
				new Object[] { type.getName() });
		MessageDialog.openError(Client.getActiveShell(), "Add Dashlet", message);
		logger.log(Level.WARNING, message, thrown);
	}

	
	public PortletInterface addPortlet(PortletTypeInterface type, AbstractSourceReference sourceReference,
			SessionReference sessionReference, Object[] parameters) 
	{
		return addPortlet(type, null, sourceReference, sessionReference, parameters);
	}

	
	/**
	 * Passing a null default dashboard ends up deactivating the current dashboard.
	 */
	public void activateDefaultDashboard()
	{
		DashboardInterface dashboard = getDefaultDashboard();
		activateDashboard(dashboard);
	}

	
	public synchronized void activateDashboard(DashboardInterface dashboard)
	{
		activateDashboard(dashboard, false);
	}

	
	/**
	 * A forced activation repeats the switch and fires events even if the dashboard is already
	 * active.
	 */
	public synchronized void activateDashboard(DashboardInterface dashboard, boolean forceActivation)
	{
		activateDashboard(dashboard, forceActivation, true);
	}

	/**
	 * Without force, activating the current dashboard again is a no-op. An unopened dashboard is
	 * opened first; if an equal one is already open, that open instance becomes active instead, so
	 * the list never holds two equal dashboards. The old dashboard loses the event delegator and
	 * refresh inspector before the new one gets them.
	 */
	private void activateDashboard(DashboardInterface dashboard, boolean forceActivation, boolean fireEvents)
	{
		if ((this.activeDashboard != null) && (this.activeDashboard.equals(dashboard)) && (!forceActivation))
		{
			return;
		}
		if ((dashboard != null) && (!this.openedDashboards.contains(dashboard)))
		{
			openDashboard(dashboard);
		}
		else if (dashboard != null)
		{
			// an equal dashboard (of the same settings) is open: that one is activated
			dashboard = this.openedDashboards.get(this.openedDashboards.indexOf(dashboard));
		}
		// Previous active dashboard, kept for the listeners' activated callback.
		DashboardInterface oldActiveDashboard = this.activeDashboard;
		if (oldActiveDashboard != null)
		{
			oldActiveDashboard.setDashboardEventDelegator(null);
			// deregister refresh inspector from all dashets
			Collection<PortletConfig<?>> portletConfigs = oldActiveDashboard.getConfig().getPortletConfigs();
			for (PortletConfig<?> portletConfig : portletConfigs)
			{
				portletConfig.setRequiresRefreshThreadInspector(null);
			}
		}
		this.activeDashboard = dashboard;
		if (this.activeDashboard != null)
		{
			this.activeDashboard.setDashboardEventDelegator(this);
			// The initial data refresh runs once per dashboard; markRefreshedDataOnActivation
			// stops later activations from repeating it.
			if (this.activeDashboard.requiresRefreshDataOnActivation())
			{
				refreshActiveDashboardData(new RefreshEvent(RefreshEvent.RefreshEventTrigger.InitialRefresh));
				this.activeDashboard.markRefreshedDataOnActivation();
			}
			// register refresh inspector on all dashets
			Collection<PortletConfig<?>> portletConfigs = this.activeDashboard.getConfig().getPortletConfigs();
			for (PortletConfig<?> portletConfig : portletConfigs)
			{
				portletConfig.setRequiresRefreshThreadInspector(requiresRefreshThreadInspector);
			}
		}
		// replaceDashboard passes false and reports the change through the replaced event instead.
		if (fireEvents)
		{
			internalActivateDashboard(this.activeDashboard, oldActiveDashboard);
		}
	}

	
	/**
	 * Ignores a dashboard that is already open by equals, so opened events fire once per
	 * dashboard.
	 */
	public synchronized void openDashboard(DashboardInterface dashboard)
	{
		if (this.openedDashboards.contains(dashboard)) 
		{
			return;
		}
		this.openedDashboards.add(dashboard);
		internalOpenDashboard(dashboard);
	}

	
	/**
	 * The new dashboard is opened but not activated and appended to the end of the open list.
	 */
	public final DashboardInterface createAndOpenDashboard(DashboardConfig dashboardConfig, DashboardLocation location)
	{
		Dashboard dashboard = new Dashboard(dashboardConfig, location);
		openDashboard(dashboard);
		return dashboard;
	}

	
	public final DashboardInterface createAndActivateDashboard(DashboardConfig dashboardConfig, DashboardLocation location)
	{
		DashboardInterface dashboard = createAndOpenDashboard(dashboardConfig, location);
		activateDashboard(dashboard);
		return dashboard;
	}

	
	public final DashboardInterface createAndActivateDashboard(DashboardConfig dashboardConfig)
	{
		return createAndActivateDashboard(dashboardConfig, null);
	}

	
	/**
	 * A dashboard that is not open is left out, not added.
	 */
	public synchronized void moveOpenedDashboardToFirstPosition(DashboardInterface dashboard)
	{
		boolean removed = this.openedDashboards.remove(dashboard);
		if (removed)
		{
			this.openedDashboards.add(0, dashboard);
		}
	}

	
	/**
	 * Appends an increasing number until the name matches no open dashboard, ignoring case. For
	 * example "Sales" with "sales" and "Sales 1" open becomes "Sales 2"; an unused name is left as
	 * is.
	 */
	public synchronized void validateDashboardName(DashboardConfig config)
	{
		if ((config == null) || (config.getName() == null))
		{
			return;
		}
		String name = config.getName();
		int count = 0;
		while (!isDashboardNameValid(name))
		{
			count++;
			name = config.getName() + " " + count;
		}
		if (count > 0)
		{
			config.setName(name);
		}
	}

	/**
	 * Compares lowercased names against every open dashboard.
	 */
	private boolean isDashboardNameValid(String name)
	{
		for (DashboardInterface dashboard : this.openedDashboards)
		{
			if (name.toLowerCase().equals(dashboard.getName().toLowerCase()))
			{
				return false;
			}
		}
		return true;
	}

	
	public synchronized DashboardInterface getActiveDashboard()
	{
		return this.activeDashboard;
	}

	
	/**
	 * A dirty dashboard asks to save first unless the test flag suppresses it or the platform is
	 * not running. The switch codes carry their SWT meaning in the comments beside them.
	 */
	public synchronized void closeDashboard(DashboardInterface dashboard)
	{
		if (!this.openedDashboards.contains(dashboard))
		{
			return;
		}
		if ((!ClientTestEnvironment.SUPPRESS_EXIT_CONFIRM_DLG)
				&& (dashboard.getConfig().isDirty()) && (Platform.isRunning()))
		{
			int result = DialogCenter.openConfirmCancelDialog("Save Dashboard",
					TextUtils.merge("''{0}'' has been modified. Save changes?", new Object[] { dashboard.getName() }));
			switch (result)
			{
			case 64: //SWT.YES:
				// Yes saves and then falls through into the No case, so both go on to close; every
				// other result cancels and keeps the dashboard open.
				SaveDashboardAction.instance().saveDashboard(dashboard);
			case 128: //SWT.NO:
				break;
			default: 
				return;
			}
		}
		this.openedDashboards.remove(dashboard);
		if (dashboard.equals(this.activeDashboard))
		{
			// Closing the active dashboard activates the last one in the list, or none when the
			// list is now empty.
			if (this.openedDashboards.size() == 0)
			{
				activateDashboard(null);
			} 
			else
			{
				int lastOpened = this.openedDashboards.size() - 1;
				activateDashboard(this.openedDashboards.get(lastOpened));
			}
		}
		// The closed event fires after the new active dashboard has been set.
		internalCloseDashboard(dashboard);
	}

	
	/**
	 * The replacement takes the old one's list position. If the old one was active, the new one is
	 * force-activated without activation events, and a replaced event fires only when the two are
	 * different instances.
	 */
	public synchronized void replaceDashboard(DashboardInterface oldDashboard, DashboardInterface newDashboard)
	{
		int index = this.openedDashboards.indexOf(oldDashboard);
		if (index != -1)
		{
			this.openedDashboards.set(index, newDashboard);
			if (this.activeDashboard == oldDashboard)
			{
				activateDashboard(newDashboard, true, false);
			}
			if (oldDashboard != newDashboard)
			{
				internalReplaceDashboard(newDashboard, oldDashboard);
			}
		}
	}

	private synchronized void internalReplaceDashboard(DashboardInterface newDashboard, DashboardInterface oldDashboard)
	{
		for (DashboardStateListener listener : this.stateListeners)
		{
			listener.replaced(newDashboard, oldDashboard);
		}
	}

	
	public synchronized void setDefaultDashboard(DashboardInterface dashboard)
	{
		this.defaultDashboard = dashboard;
	}
	
	/**
	 * Wraps the config in a new Dashboard without a location; it is not opened.
	 */
	public void setDefaultDashboard(DashboardConfig dashboardConfig)
	{
		Dashboard dashboard = new Dashboard(dashboardConfig);
		setDefaultDashboard(dashboard);
	}

	
	public boolean hasDefaultDashboard()
	{
		return this.defaultDashboard != null;
	}

	
	protected void handleInteractiveRequestEvent(PortletRequestEvent portletRequestEvent)
	{
		this.portletRequestHandlerAssistant.handleInteractiveRequestEvent(portletRequestEvent);
	}

	
	protected void handleInternalRequestEvent(PortletRequestEvent portletRequestEvent)
	{
		this.portletRequestHandlerAssistant.handleInternalRequestEvent(portletRequestEvent);
	}

	
	protected void handleDashboardRequestEvent(DashboardRequestEvent dashboardRequestEvent)
	{
		// Queued to the worker dispatcher rather than handled on the calling thread.
		this.portletWorkerJobDispatcher.registerEvent(dashboardRequestEvent);
	}

	
	/**
	 * Rebuilds the active dashboard from its latest stored state with a new id.
	 */
	public synchronized void resetActiveDashboard()
	{
		DashboardInterface activeDashboard = getActiveDashboard();
		if (activeDashboard != null)
		{
			reset(activeDashboard, activeDashboard.getLatestStoredState(), true);
		}
	}

	
	/**
	 * Builds a fresh config from the memento, optionally with a new id, keeps the old location,
	 * and swaps the new dashboard into the old one's list position through replaceDashboard.
	 */
	public synchronized void reset(DashboardInterface dashboard, MementoInterface state, boolean regenerateId)
	{
		if (dashboard != null)
		{
			DashboardConfig newConfig = new DashboardConfig();
			newConfig.restoreState(state);
			if (regenerateId)
			{
				newConfig.regenerateId();
			}
			Dashboard newDashboard = new Dashboard(newConfig);
			newDashboard.setLocation(dashboard.getLocation());
			replaceDashboard(dashboard, newDashboard);
		}
	}

	
	public void addPortletUIListener(PortletUIListenerInterface listener)
	{
		synchronized (this.portletUIListener)
		{
			this.portletUIListener.add(listener);
		}
	}

	
	public void removePortletUIListener(PortletUIListenerInterface listener)
	{
		synchronized (this.portletUIListener) 
		{
			this.portletUIListener.remove(listener);
		}
	}

	
	/**
	 * Resets the deep-dirty flag on every open dashboard config as a side effect, then returns a
	 * new array in list order.
	 */
	public synchronized DashboardInterface[] getOpenedDashboards()
	{
		for (DashboardInterface dashboard: openedDashboards) 
		{
			dashboard.getConfig().setDeepDirty(false);
		}

		return this.openedDashboards.toArray(new DashboardInterface[this.openedDashboards.size()]);
	}

	
	/**
	 * Reports id and revision of each open dashboard stored at the given location; a null location
	 * gives an empty list.
	 */
	public synchronized List<DashboardConfigStorageState> getOpenedDashboardIdsAndRevisions(DashboardLocation dashboardLocation)
	{
		ArrayList<DashboardConfigStorageState> states = new ArrayList<DashboardConfigStorageState>();
		if (dashboardLocation != null)
		{
			for (DashboardInterface openedDashboard : this.openedDashboards)
			{
				DashboardLocation location = openedDashboard.getLocation();
				if ((location != null) && (dashboardLocation.equals(location)))
				{
					DashboardConfig config = openedDashboard.getConfig();
					DashboardConfigStorageState state = new DashboardConfigStorageState();
					state.setDashboardId(config.getId());
					state.setDashboardRevision(config.getRevision());
					states.add(state);
				}
			}
		}
		return states;
	}

	
	public synchronized boolean isDashboardOpened(String dashboardName, DashboardLocation location)
	{
		for (DashboardInterface dashboard :this.openedDashboards)
		{
			boolean isOpened = dashboard.matchesNameAndLocation(dashboardName, location);
			if (isOpened)
			{
				return true;
			}
		}
		return false;
	}

	
	/**
	 * Names match ignoring case, and the first match in list order wins. A matching dashboard
	 * without a location is returned whatever location was asked for; one with a location must
	 * equal the requested location.
	 */
	public synchronized DashboardInterface getOpenedDashboard(String dashboardName, DashboardLocation location)
	{
		for (DashboardInterface dashboard : this.openedDashboards) 
		{
			String name = dashboard.getName().toLowerCase();
			if (name.equals(dashboardName.toLowerCase()))
			{
				DashboardLocation dashboardLocation = dashboard.getLocation();
				if (dashboardLocation != null) 
				{
					if (dashboardLocation.equals(location))
					{
						return dashboard;
					}
				} 
				else 
				{
					return dashboard;
				}
			}
		}
		return null;
	}

	
	public synchronized DashboardInterface getOpenedDashboard(UUID dashboardId)
	{
		for (DashboardInterface dashboard : this.openedDashboards) 
		{
			if (dashboard.getId().equals(dashboardId))
			{
				return dashboard;
			}
		}
		return null;
	}

	@Override
	public void refreshActiveDashboardDataByInteraction(InteractionRefreshEvent interactionRefreshEvent)
	{
		refreshActiveDashboardData(interactionRefreshEvent);
	}

	/**
	 * Refreshes only the given dashlets, each with the trigger of the event.
	 */
	@Override
	public void refreshActiveDashboardData(RefreshEvent refreshEvent, PortletInterface[] portlets)
	{
		for (PortletInterface portlet : portlets)
		{
			portlet.refreshData(refreshEvent.getTrigger());
		}
	}

	/**
	 * The field is written before the listeners run, so getActivePortletViewer already returns the
	 * new viewer inside callbacks. Listeners are notified from a snapshot, and a failing listener
	 * is logged without stopping the rest.
	 */
	protected void setActivePortletViewer(AbstractPortletViewer<?, ?> activePortletViewer)
	{
		this.activePortletViewer = activePortletViewer;

		PortletUIListenerInterface[] listeners;
		synchronized (this.portletUIListener)
		{
			listeners = this.portletUIListener.toArray(new PortletUIListenerInterface[this.portletUIListener.size()]);
		}

		PortletInterface newActivePortlet = null;
		if (activePortletViewer != null) 
		{
			newActivePortlet = activePortletViewer.getPortlet();
		}
		for (PortletUIListenerInterface listener : listeners) 
		{
			try
			{
				listener.activated(newActivePortlet, activePortletViewer);
			} 
			catch (Exception e)
			{
				Client.logWarning(e.getLocalizedMessage(), e);
			}
		}
	}

	
	public PortletInterface getActivePortlet()
	{
		// Reads the volatile field once, so a concurrent change cannot make the null check and the
		// use see different viewers.
		AbstractPortletViewer<?, ?> viewer = this.activePortletViewer;
		if (viewer == null) 
		{
			return null;
		}
		return viewer.getPortlet();
	}

	
	public AbstractPortletViewer<?, ?> getActivePortletViewer()
	{
		return this.activePortletViewer;
	}

	
	/**
	 * False when no communication manager is registered for the source.
	 */
	public final boolean hasPermission(AbstractSourceReference sourceReference, Permission[] permission)
	{
		CommunicationManagerInterface communicationManager = CommunicationRegistry.getInstance().getCommunicationManager(sourceReference);
		if (communicationManager != null) 
		{
			return communicationManager.hasPermission(permission);
		}
		return false;
	}

	
	/**
	 * Like hasPermission, but checks the permissions for the given session; false when no
	 * communication manager exists for the source.
	 */
	public boolean hasSystemPermission(AbstractSourceReference sourceReference, SessionReference sessionReference, Permission[] permission)
	{
		CommunicationManagerInterface communicationManager = CommunicationRegistry.getInstance().getCommunicationManager(sourceReference);
		if (communicationManager != null) 
		{
			return communicationManager.hasSystemPermission(sessionReference, permission);
		}
		return false;
	}

	
	/**
	 * A newly registered action takes the current viewer at once: disabled with no active viewer,
	 * otherwise bound to it and enabled. The first registration also adds a single adapter that
	 * rebinds or disables every registered action whenever the active viewer changes.
	 */
	public void registerActiveDashletAction(AbstractDashletAction action)
	{
		synchronized (this.activeDashletActions)
		{
			this.activeDashletActions.add(action);
			AbstractPortletViewer<?, ?> activePortletViewer = getActivePortletViewer();
			if (activePortletViewer == null)
			{
				action.setEnabled(false);
			}
			else
			{
				action.setViewer(activePortletViewer);
				action.setEnabled(true);
			}
		    if (!this.dashletActionAdapterAdded)
		    {
		      this.dashletActionAdapterAdded = true;
		      //initialize adapter on first action addition - adapter having one method only
		      addPortletUIListener(new PortletUIAdapter()
		      {
		        
		    	// Runs under the same lock as registration and deregistration, so the set does not
		    	// change during the loop.
		    	public void activated(PortletInterface activePortlet, AbstractPortletViewer<?, ?> activePortletViewer)
		        {
		          synchronized (DashboardManager.this.activeDashletActions)
		          {
		            if (activePortletViewer == null)
		            {
		              for (AbstractDashletAction action : DashboardManager.this.activeDashletActions)
		              {
		              	action.setEnabled(false);
		              }
		            } 
		            else
		            {
		              for (AbstractDashletAction action : DashboardManager.this.activeDashletActions)
		              {
		                action.setViewer(activePortletViewer);
		                action.setEnabled(true);
		              }
		            }
		          }
		        }
		      });
		    }
		}
	}

	
	/**
	 * The adapter stays registered even when no actions remain; it then loops over an empty set.
	 */
	public void deregisterActiveDashletAction(AbstractDashletAction action)
	{
		synchronized (this.activeDashletActions)
		{
			this.activeDashletActions.remove(action);
		}
	}

	// KIOSK MODE STUFF!
	private void activateKioskMode(int dashboardSwitchInterval)
	{
		// Order: full screen first, so the cursor hiding uses the final shell bounds, then the
		// switch timer.
		enterFullScreen();
		hideMouseCursor();
		activateAutoDashboardSwitch(dashboardSwitchInterval);
	}

	/**
	 * Builds a 16 by 16 one-bit image whose pixel value 0 is transparent; the data of a new
	 * ImageData is zero-filled, so every pixel is transparent. The cursor is disposed with the
	 * shell.
	 */
	private Cursor createInvisibleCursor(Shell shell)
	{
		Display display = shell.getDisplay();
		Color white = display.getSystemColor(1);
		Color black = display.getSystemColor(2);

		PaletteData palette = new PaletteData(new RGB[] { white.getRGB(), black.getRGB() });
		ImageData sourceData = new ImageData(16, 16, 1, palette);
		sourceData.transparentPixel = 0;

		final Cursor cursor = new Cursor(display, sourceData, 0, 0);
		shell.addDisposeListener(new DisposeListener()
		{

			
			public void widgetDisposed(DisposeEvent e)
			{
				if (!cursor.isDisposed())
				{
					cursor.dispose();
				}
			}
		});
		return cursor;
	}

	private void enterFullScreen()
	{
		Shell shell = Client.getShell();
		if ((shell == null) || (shell.isDisposed()))
		{
			logger.warning("Failed to enter full screen. Could not determine a valid client shell.");
			return;
		}
		// Already full screen means nothing to do.
		if (!shell.getFullScreen())
		{
			Client.getWindowAdvisor().enterFullScreen(shell);
		}
	}

	/**
	 * Runs once, guarded by the label. A display filter records every mouse move, the label with
	 * the invisible cursor sits on top and captures the mouse, a real move on it shows the cursor,
	 * and a once-a-second timer hides it again after MOUSE_IDLE_TIME of no movement.
	 */
	private void hideMouseCursor()
	{
		if (this.kioskModeHiderLabel != null) 
		{
			return;
		}
		final int HIDDEN_CURSOR_POSITION = 10;

		// collect necessary data
		final Display display = Client.getDisplay();
		final Shell shell = Client.getShell();
		if ((display == null) || (display.isDisposed()) || (shell == null) || (shell.isDisposed()))
		{
			logger.warning("Failed to hide client cursor. Could not determine a valid client shell.");
			return;
		}

		// create a cursor that doesn't show anything
		final Cursor cursor = createInvisibleCursor(shell);

		// listen to all mouse movement events, to be able to determine when the
		// mouse was last moved. if we
		// don't catch this event here, the hider label would get it first
		display.addFilter(5, new Listener()
		{

			
			public void handleEvent(Event event)
			{
				DashboardManager.this.kioskModeLastMouseMoveTimeStamp = System.currentTimeMillis();
			}
		});

		// create a label and move it all the way up in Z order. when the
		// cursor moves over that label,
		// move it to 10,10

		this.kioskModeHiderLabel = new Label(shell, 2048);
		// Excluded from the layout so the label keeps its own bounds and does not shift the
		// shell's other controls.
		GridData gridData = new GridData(4, 4, false, false);
		gridData.exclude = true;
		this.kioskModeHiderLabel.setLayoutData(gridData);
		this.kioskModeHiderLabel.setVisible(false);
		this.kioskModeHiderLabel.setBounds(0, 0, 26, 26);
		this.kioskModeHiderLabel.setCursor(cursor);
		this.kioskModeHiderLabel.addListener(5, new Listener()
		{

			
			public void handleEvent(Event event)
			{
				// if we're ignoring the next move event, reset the flag,
				// otherwise leave hidden mode
				if (DashboardManager.this.kioskModeIgnoreMouseMoveWhenHiding)
				{
					// Consumes the move event caused by setCursorLocation, so that move does not
					// reveal the cursor right after hiding.
					DashboardManager.this.kioskModeIgnoreMouseMoveWhenHiding = false;
				} 
				else if ((DashboardManager.this.kioskModeCursorHidden) && (!display.isDisposed()))
				{
					
					Client.runInDisplayThread(new Runnable() {

						@Override
						public void run() 
						{
							// Showing the cursor restarts the idle clock and releases capture, so
							// the normal cursor appears over the underlying controls.
							DashboardManager.this.kioskModeLastMouseMoveTimeStamp = System.currentTimeMillis();
							DashboardManager.this.kioskModeCursorHidden = false;
							if ((DashboardManager.this.kioskModeHiderLabel != null) && (!DashboardManager.this.kioskModeHiderLabel.isDisposed())) 
							{
								DashboardManager.this.kioskModeHiderLabel.setCapture(false);
							}						
						}}
					, true);
					
				
				}
			}
		});

		// initially, we're not counting moves and we're in hidden mode
		this.kioskModeIgnoreMouseMoveWhenHiding = true;
		// The next move event comes from the programmatic cursor move below, so it is ignored.
		this.kioskModeCursorHidden = true;
		// move cursor to 10,10, that will trigger the first hide
		display.setCursorLocation(shell.getBounds().x + 10, shell.getBounds().y + 10);

		//move the label over the cursor to interact with the workbench window
		this.kioskModeHiderLabel.moveAbove(shell);
		// Capturing the mouse routes move events to the label, which carries the invisible cursor.
		this.kioskModeHiderLabel.setCapture(true);

		// start our timer - idle time is sufficient for getting in
		// hidden mode but not for getting out again, for that we need
		// actual mouse move. hence we scan the global mouse move
		// variable and act upon that
		Timer t = new Timer(true);
		TimerTask task = new TimerTask() {

			@Override
			public void run() 
			{
				if ((!DashboardManager.this.kioskModeCursorHidden) && (!display.isDisposed()))
				{
					Client.runInDisplayThread(new Runnable() {

						
						public void run() 
						{
							// For example, with the last move at time 0, ticks at 1 to 5 seconds
							// do nothing and the tick at 6 seconds hides, since 6000 is not below
							// MOUSE_IDLE_TIME.
							if (System.currentTimeMillis() - DashboardManager.this.kioskModeLastMouseMoveTimeStamp >= MOUSE_IDLE_TIME)
							{
								// move mouse cursor to 10,10, that will
								// trigger the first hide
								DashboardManager.this.kioskModeIgnoreMouseMoveWhenHiding = true;
								DashboardManager.this.kioskModeCursorHidden = true;
								display.setCursorLocation(shell.getBounds().x + 10, shell.getBounds().y + 10);
								if ((DashboardManager.this.kioskModeHiderLabel != null)	&& (!DashboardManager.this.kioskModeHiderLabel.isDisposed())) 
								{
									DashboardManager.this.kioskModeHiderLabel.moveAbove(shell);
									DashboardManager.this.kioskModeHiderLabel.setCapture(true);
								}
							}
						}
					}
					, true
					);
				}
			}
		};
		t.scheduleAtFixedRate(task, 0, 1000);
	}

	/**
	 * Cancels any earlier switch timer, so calling it again keeps a single one, then activates the
	 * next open dashboard every interval milliseconds, with the first switch one interval after
	 * start.
	 */
	private void activateAutoDashboardSwitch(final int interval)
	{
		
		final Display display = Client.getDisplay();
		if ((display == null) || (display.isDisposed())) 
		{
			logger.warning("Failed to start automatic dashboard switching. Could not determine a valid client shell.");
			return;
		}

		if (this.kioskModeTimer != null) 
		{
			this.kioskModeTimer.cancel();
		}
		this.kioskModeTimer = new Timer(true);
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				DashboardInterface activeDashboard = DashboardManager.this.getActiveDashboard();
				// Fetching the list also resets each dashboard's deep-dirty flag, as
				// getOpenedDashboards does.
				DashboardInterface[] openedDashboards = DashboardManager.this.getOpenedDashboards();
				try
				{
					int position;
					// Finds the active dashboard by identity. With A, B, C open and B active the
					// next is C, with C active it wraps to A, and with no active dashboard the
					// loop ends at the length and wraps to A.
					for (position = 0; position < openedDashboards.length; position++)
					{
						if (openedDashboards[position] == activeDashboard)
						{
							break;
						}
					}
					position++;
					if (position > openedDashboards.length - 1)
					{
						position = 0;
					}
					// With no open dashboards index 0 is out of range; the exception is caught
					// below and logged, and the timer keeps running.
					final DashboardInterface dashboard = openedDashboards[position];
					if (!display.isDisposed()) 
					{
						Client.runInDisplayThread(new Runnable() {

							@Override
							public void run()
							{
								if (!display.isDisposed()) 
								{
									// Forced so activation listeners run even when only one
									// dashboard is open and it is already active.
									DashboardManager.this.activateDashboard(dashboard, true);
								}
							}
						}, true);
					}
				}
				catch (Exception e)
				{
					DashboardManager. logger.log(Level.SEVERE, "Failed to activate Dashboard.", e);
				}
			}
		};
		this.kioskModeTimer.scheduleAtFixedRate(task, interval, interval);
	}

	/**
	 * Concatenates the location's string form, when there is one, with the name; null gives the
	 * empty string. Used to compare dashboards and to key the "don't show again" dialog.
	 */
	private String getDashboardIdentifier(DashboardInterface dashboard)
	{
		if (dashboard != null)
		{
			StringBuilder stringBuilder = new StringBuilder();
			DashboardLocation location = dashboard.getLocation();
			if (location != null)
			{
				stringBuilder.append(location);
			}
			stringBuilder.append(dashboard.getName());
			return stringBuilder.toString();
		}
		return "";
	}

	
	/**
	 * For every open dashboard and each of its dashlet configs, refreshes stored-session metadata
	 * only for the base or compare references whose source equals the given one.
	 */
	public synchronized void updateStoredSessionReferences(AbstractSourceReference sourceReference)
	{
		DashboardInterface[] openedDashboards = getOpenedDashboards();
		for (DashboardInterface dashboard : openedDashboards)
		{
			DashboardConfig dashboardConfig = dashboard.getConfig();
			updateStoredSessionReferences(dashboardConfig, sourceReference);

			Collection<PortletConfig<?>> portletConfigs = dashboardConfig.getPortletConfigs();
			for (PortletConfig<?> portletConfig : portletConfigs)
			{
				updateStoredSessionReferences(portletConfig, sourceReference);
			}
		}
	}

	
	/**
	 * Refreshes stored-session metadata for every base and compare reference of the dashboard and
	 * its dashlets, whatever their source.
	 */
	public synchronized void updateStoredSessionReferences(DashboardConfig dashboardConfig)
	{
		updateStoredSessionReferences(dashboardConfig.getSourceReference(), dashboardConfig.getSessionReference());
		updateStoredSessionReferences(dashboardConfig.getCompareSourceReference(), dashboardConfig.getCompareSessionReference());

		Collection<PortletConfig<?>> portletConfigs = dashboardConfig.getPortletConfigs();
		for (PortletConfig<?> portletConfig : portletConfigs)
		{
			updateStoredSessionReferences(portletConfig.getSourceReference(), portletConfig.getSessionReference());
			updateStoredSessionReferences(portletConfig.getCompareSourceReference(), portletConfig.getCompareSessionReference());
		}
	}

	/**
	 * Acts only when both references are present and the session is a stored one. The metadata
	 * arrives through an asynchronous receiver and is written onto the same StoredSessionReference
	 * when it arrives.
	 */
	private void updateStoredSessionReferences(final AbstractSourceReference sourceReference, SessionReference sessionReference)
	{
		if ((sourceReference != null) && (sessionReference != null)
				&& (sessionReference.getType() == SessionType.stored))
		{
			final StoredSessionReference storedSessionReference = (StoredSessionReference)sessionReference;
			AsyncSessionMetaDataReceiver sessionInfoReceiver = new AsyncSessionMetaDataReceiver(sourceReference)
			{
				
				public void sessionMetaDataReceived(StoredSessionMetaData sessionMetaData)
				{
					storedSessionReference.setSessionMetaData(sessionMetaData);
				}
			};
			storedSessionReference.receiveSessionMetaData(sessionInfoReceiver);
		}
	}

	/**
	 * Base and compare references are checked separately, so both are refreshed when both use the
	 * given source.
	 */
	private void updateStoredSessionReferences(AbstractDashboardPartConfig config, AbstractSourceReference sourceReference)
	{
		AbstractSourceReference baseSourceReference = config.getSourceReference();
		if (sourceReference.equals(baseSourceReference))
		{
			updateStoredSessionReferences(baseSourceReference, config.getSessionReference());
		}
		AbstractSourceReference compareSourceReference = config.getCompareSourceReference();
		if (sourceReference.equals(compareSourceReference))
		{
			updateStoredSessionReferences(compareSourceReference, config.getCompareSessionReference());
		}
	}

	
	/**
	 * Gives the quick menu manager a chance only when the base class did not handle the response;
	 * true means one of them handled it.
	 */
	public boolean handlePortletResponse(PortletRequestEvent portletRequestEvent, PortletResponseInterface portletResponse)
	{
		boolean result = super.handlePortletResponse(portletRequestEvent, portletResponse);
		if (!result)
		{
			return Client.getWindowAdvisor().getQuickMenuManager().handlePortletResponse(portletRequestEvent, portletResponse);
		}
		return true;
	}

	/**
	 * Installed on the dashlet configs of the active dashboard. Without a usable display it
	 * returns false; if the current thread is not the display thread it throws, and on the display
	 * thread it returns true.
	 */
	private static final DashboardManagerInterface.RequiresRefreshThreadInspector requiresRefreshThreadInspector = new DashboardManagerInterface.RequiresRefreshThreadInspector()
	{
		public boolean isUiThread(Thread caller)
		{
			Display display = Client.getDisplay();
			if ((display == null) || (display.isDisposed()))
			{
				return false;
			}
			if (Thread.currentThread() != display.getThread())
			{
				throw new SWTException("Invalid thread access. A property requiring the UI to refresh on change, may only be changed inside the UI thread.");
			}
			return true;
		}
	};

	/**
	 * The dispatcher that queues dashboard request events.
	 */
	public PortletWorkerJobDispatcher getPortletWorkerJobDispatcher(){
		return this.portletWorkerJobDispatcher;
	}
}
