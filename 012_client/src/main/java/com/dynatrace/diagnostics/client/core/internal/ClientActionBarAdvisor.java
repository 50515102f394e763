/*
 * Sets up a workbench window's menus, cool bar and status line, and registers the client's global
 * actions. The constructor registers the actions: five in every mode and more outside browser
 * diagnostics mode. It also links the dashlet filter control's focus to the delete action and
 * subscribes to the menucontributors extension point, whose contributors are instantiated and
 * grouped by menu id. The workbench later calls fillMenuBar, which builds the Help menu and runs
 * the contributors stored under its id. fillCoolBar keeps the cool bar and starts following
 * portlet activation. fillStatusLine shows the server status component unless the client is in
 * viewer mode. applyTheme recolors the filter control and that component, and dispose detaches the
 * trackers and extension listeners.
 */
package com.dynatrace.diagnostics.client.core.internal;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.IMenuManagerContributor;
import com.dynatrace.diagnostics.client.core.actions.AboutAction;
import com.dynatrace.diagnostics.client.core.actions.CommunityPortalAction;
import com.dynatrace.diagnostics.client.core.actions.DeleteAction;
import com.dynatrace.diagnostics.client.core.actions.ExitAction;
import com.dynatrace.diagnostics.client.core.actions.ForumAction;
import com.dynatrace.diagnostics.client.core.actions.KnowledgeBaseAction;
import com.dynatrace.diagnostics.client.core.actions.LicenseConfigurationAction;
import com.dynatrace.diagnostics.client.core.actions.OnlineHelpAction;
import com.dynatrace.diagnostics.client.core.actions.RefreshAllAction;
import com.dynatrace.diagnostics.client.core.actions.ShowHelpContentsAction;
import com.dynatrace.diagnostics.client.core.actions.SwitchDebugModeAction;
import com.dynatrace.diagnostics.client.core.actions.ToggleFullScreenAction;
import com.dynatrace.diagnostics.client.core.internal.statusline.ServerStatusLineComponent;
import com.dynatrace.diagnostics.client.dashboard.PortletUIAdapter;
import com.dynatrace.diagnostics.client.dashboard.actions.ActivateNextFolderAction;
import com.dynatrace.diagnostics.client.dashboard.actions.ActivatePreviousFolderAction;
import com.dynatrace.diagnostics.client.dashboard.actions.AddPortletAction;
import com.dynatrace.diagnostics.client.dashboard.actions.CloseActiveDashboardAction;
import com.dynatrace.diagnostics.client.dashboard.actions.HideAllHeadersAction;
import com.dynatrace.diagnostics.client.dashboard.actions.NewDashboardAction;
import com.dynatrace.diagnostics.client.dashboard.actions.QuickMenuBarControlAction;
import com.dynatrace.diagnostics.client.dashboard.actions.SaveDashboardAction;
import com.dynatrace.diagnostics.client.dashboard.actions.SelectNextDashletInActiveFolderAction;
import com.dynatrace.diagnostics.client.dashboard.actions.SelectPreviousDashletInActiveFolderAction;
import com.dynatrace.diagnostics.client.dashboard.actions.ShowAllHeadersAction;
import com.dynatrace.diagnostics.client.dashboard.actions.dashlet.CloseActiveDashletAction;
import com.dynatrace.diagnostics.client.details.FocusSummaryTooltipAction;
import com.dynatrace.diagnostics.discovery.Discovery;
import com.dynatrace.diagnostics.discovery.ExtensionInfo;
import com.dynatrace.diagnostics.discovery.ExtensionListener;
import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractPortletViewer;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.internal.DashletFilterControl;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.sdk.ui.actions.DashletActionExtensionTracker;
import com.dynatrace.diagnostics.sdk.ui.theme.AbstractTheme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.graphics.Color;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.jdom2.Element;

/**
 * 
 * Registers the client's global actions and fills the cool bar and the status
 * line of the workbench window.
 * 
 */
public class ClientActionBarAdvisor extends ActionBarAdvisor {

	private static final Logger log = Logger.getLogger(ClientActionBarAdvisor.class.getName());

	public static final String STATUS_LINE_COMPONENT_ID_COM = "COMMUNICATION_STATUS_LINE_ID"; //$NON-NLS-1$
	/**
	 * Id of the server status component created in fillStatusLine; unlike the communication id it
	 * is not visible outside this class.
	 */
	private static final String STATUS_LINE_COMPONENT_ID_SERVER = "SERVER_STATUS_LINE_ID"; //$NON-NLS-1$

	/**
	 * Null until the workbench calls fillStatusLine, so getStatusLineManager returns null before
	 * then.
	 */
	private IStatusLineManager statusLineManager = null;
	/**
	 * Null until fillCoolBar runs; the portlet listener reads this field at activation time, not
	 * when the listener is created.
	 */
	private ICoolBarManager coolBarManager = null;
	private DashletActionExtensionTracker tracker = null;
	/**
	 * Replaced on every portlet activation with a non-null viewer; only the newest instance has
	 * live listeners.
	 */
	private DashletActionExtensionTracker toolbarExtensionTracker = null;
	private DashletFilterControl dashletFilterControl;
	private AbstractAction emptyActionEnry = null;
	private ServerStatusLineComponent serverStatusLineComponent;
	/**
	 * Contributors grouped by the menu manager id they report; every read and write synchronizes
	 * on the map itself.
	 */
	private HashMap<String, ArrayList<IMenuManagerContributor>> contributors = new HashMap<String, ArrayList<IMenuManagerContributor>>();
	private PortletUIAdapter portletUIListener;
	private ExtensionListener contributorExtensionListener;

	/**
	 * @see ActionBarAdvisor#ActionBarAdvisor(org.eclipse.ui.application.IActionBarConfigurer)
	 */
	public ClientActionBarAdvisor(IActionBarConfigurer configurer) {
		super(configurer);

		dashletFilterControl = DashletFilterControl.getInstance();
		// While the filter field has focus the global delete action is unregistered, and it is
		// registered again on focus loss, so the delete binding is global only outside that field.
		dashletFilterControl.setFocusListener(new DashletFilterControl.DashletFilterControlFocusListener() {
			public void focusGained() {
				DeleteAction.instance().unregister();
			}

			public void focusLost() {
				DeleteAction.instance().register();
			}
		});

		emptyActionEnry = new AbstractAction("Empty") { //$NON-NLS-1$
		};
		emptyActionEnry.setEnabled(false);

		/*
		 * #############################################################
		 * ////////// This section registers all Actions as global Actions //////
		 * #############################################################
		 */

		// these actions are for ALL different usage modes
		register(ExitAction.instance());
		register(SwitchDebugModeAction.instance());
		register(FocusSummaryTooltipAction.instance());
		register(RefreshAllAction.instance());
		register(ToggleFullScreenAction.instance());

		// these actions are not used in browser diagnostics mode
		if (!ClientUtils.isBrowserDiagnostics()) {
			register(NewDashboardAction.instance());
			register(SaveDashboardAction.instance());

			register(ShowAllHeadersAction.instance());
			register(HideAllHeadersAction.instance());
			register(QuickMenuBarControlAction.instance());

			register(CloseActiveDashletAction.instance());
			register(CloseActiveDashboardAction.instance());

			register(AddPortletAction.instance());

			register(SelectNextDashletInActiveFolderAction.instance());
			register(SelectPreviousDashletInActiveFolderAction.instance());

			register(ActivateNextFolderAction.instance());
			register(ActivatePreviousFolderAction.instance());
		}
		// Runs after all action registration; contributors reported before fillMenuBar runs are
		// the ones the Help menu picks up, because the menu is filled only once.
		setupContributorExtensionPoint();
	}

	@Override
	protected void fillMenuBar(IMenuManager menuBar) {
		// The second argument is the menu id, "&Help", which activateMenuManagerContributors uses
		// as the lookup key, so a contributor must report exactly that string to reach this menu.
		MenuManager helpMenu = new MenuManager("&Help", "&Help"); //$NON-NLS-1$ //$NON-NLS-2$
		helpMenu.add(ShowHelpContentsAction.instance());
		helpMenu.add(OnlineHelpAction.instance());
		helpMenu.add(KnowledgeBaseAction.instance());
		helpMenu.add(ForumAction.instance());
		helpMenu.add(CommunityPortalAction.instance());
		helpMenu.add(new Separator());
		helpMenu.add(LicenseConfigurationAction.instance());
		helpMenu.add(new Separator());
		helpMenu.add(AboutAction.instance());
		// the contributors of the client's menucontributors extension point add to the menu of their id
		activateMenuManagerContributors(helpMenu);
		// the menus that plugin.xml contributes (File) go in after the additions marker, before Help
		menuBar.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		// Added after the additions marker, so Help stays after any menus contributed there.
		menuBar.add(helpMenu);
	}

	@Override
	protected void fillCoolBar(ICoolBarManager coolBar) {
		this.coolBarManager = coolBar;
		// Must follow the assignment above, because the listener created there pushes toolbar
		// entries into coolBarManager.
		createCoolbarExtensionTracker();
	}

	private void createCoolbarExtensionTracker() {

		portletUIListener = new PortletUIAdapter() {

			@Override
			public void activated(final PortletInterface activePortlet, final AbstractPortletViewer<?, ?> activePortletViewer) {
				// An activation without a viewer keeps the current tracker and its toolbar
				// entries.
				if (activePortletViewer != null) {

					// update dashlet listener
					if (toolbarExtensionTracker != null) {
						// Detaches the previous portlet's tracker first so toolbar actions of an
						// inactive dashlet stop reaching the cool bar.
						toolbarExtensionTracker.removeAllListeners();
					}

					// Tracks the dashboard toolbar action extension point for the newly active
					// portlet and its viewer.
					toolbarExtensionTracker = new DashletActionExtensionTracker("com.dynatrace.diagnostics.sdk.dashboardToolbarAction", activePortletViewer.getPortlet(),
					        (AbstractPortletViewer<?, ?>) activePortletViewer);
					toolbarExtensionTracker.addListener(new CoolbarExtensionListener(coolBarManager));
				}
			}

		};

		// The listener is kept in a field so dispose can remove it from the dashboard manager.
		Client.getDashboardManager().addPortletUIListener(portletUIListener);
	}

	/**
	 * Registers the given action as a global action.
	 * 
	 * @param action
	 *            the action which we want to register
	 */
	public void registerAction(IAction action) {
		// Public entry so code outside the advisor can add global actions through the same hot-key
		// marking as register.
		register(action);
	}

	/**
	 * Register a DynaTrace action
	 * 
	 * @param action
	 *            the action which we want to register
	 */
	@Override
	protected void register(IAction action) {
		// AbstractAction instances are flagged as using a global hot key before the workbench
		// registers them; other IAction types pass through unchanged.
		if (action instanceof AbstractAction) {
			((AbstractAction) action).setIsUsingGlobalHotKey();
		}
		super.register(action);
	}

	@Override
	protected void fillStatusLine(IStatusLineManager statusLine) {
		statusLineManager = statusLine;

		// Created even in viewer mode, because applyTheme themes this component without checking;
		// in viewer mode it is just not placed on the status line or refreshed.
		serverStatusLineComponent = new ServerStatusLineComponent(STATUS_LINE_COMPONENT_ID_SERVER);
		if (!Client.isViewerMode()) {
			serverStatusLineComponent.addToStatusLine(statusLineManager);
			serverStatusLineComponent.enableRefresh();
		}
	}

	/**
	 * This gets the statusLineManager
	 * 
	 * @return the status line manager
	 */
	public IStatusLineManager getStatusLineManager() {
		return this.statusLineManager;
	}

	/**
	 * This gets the coolBarManager
	 * 
	 * @return the cool bar manager
	 */
	public ICoolBarManager getCoolBarManager() {
		return this.coolBarManager;
	}

	public void applyTheme() {

		// Requires fillStatusLine to have run, since serverStatusLineComponent is only assigned
		// there.
		AbstractTheme theme = Client.getTheme();

		Color bgColor = theme.getClientToolbarBackgroundColor();
		Color fgColor = theme.getForegroundColor();

		// dashlet filter control
		if (dashletFilterControl != null && dashletFilterControl.getFilterControl() != null) {
			dashletFilterControl.getFilterControl().setBackground(bgColor);
			dashletFilterControl.setBackground(bgColor);
			dashletFilterControl.setForeground(fgColor);
		}

		serverStatusLineComponent.applyTheme(theme);
	}

	private void addMenuManagerContributor(IMenuManagerContributor contributor) {
		if (contributor == null) {

			return;
		}
		// A contributor without a menu id cannot be looked up later, so it is dropped.
		String menuManagerId = contributor.getMenuManagerId();
		if (menuManagerId == null) {
			return;
		}
		synchronized (contributors) {
			ArrayList<IMenuManagerContributor> contributorsForId = contributors.get(menuManagerId);
			if (contributorsForId == null) {
				// Lists are created lazily with room for one entry; the same contributor is not
				// checked for duplicates and is stored again if added twice.
				contributorsForId = new ArrayList<IMenuManagerContributor>(1);
				contributors.put(menuManagerId, contributorsForId);
			}
			contributorsForId.add(contributor);
		}
	}

	private void removeMenuManagerContributor(IMenuManagerContributor contributor) {

		if (contributor == null) {
			return;
		}
		String menuManagerId = contributor.getMenuManagerId();
		if (menuManagerId == null) {
			return;
		}
		synchronized (contributors) {
			ArrayList<IMenuManagerContributor> contributorsForId = contributors.get(menuManagerId);
			if (contributorsForId == null) {
				return;
			}
			contributorsForId.remove(contributor);
			if (contributorsForId.isEmpty()) {
				contributors.remove(menuManagerId);
			}
		}
	}

	/**
	 * Runs every contributor stored under the menu's id, in the order they were added, while
	 * holding the map lock for the whole loop.
	 */
	private void activateMenuManagerContributors(IMenuManager menuManager) {
		if (menuManager == null) {
			return;
		}
		String menuManagerId = menuManager.getId();
		if (menuManagerId == null) {
			return;
		}
		synchronized (contributors) {
			ArrayList<IMenuManagerContributor> contributorsForId = contributors.get(menuManagerId);
			if (contributorsForId == null || contributorsForId.isEmpty()) {
				return;
			}
			for (IMenuManagerContributor contributor : contributorsForId) {
				if (contributor == null) {
					continue;
				}
				try {
					contributor.contribute(menuManager);
				} catch (Throwable t) {
					if (log.isLoggable(Level.WARNING)) {
						log.log(Level.WARNING, "MenuManagerContributor is erronous.", t); //$NON-NLS-1$
					}
				}
			}
		}

	}

	private void setupContributorExtensionPoint() {
		// Each added extension names its contributor class in the "class" attribute of its first
		// config element; the class is loaded through the extension and created with its
		// no-argument constructor.
		contributorExtensionListener = new ExtensionListener() {

			public void extensionAdded(ExtensionInfo extensionInfo) {
				try {
					if (extensionInfo == null) {
						return;
					}
					Element[] configs = extensionInfo.getConfigs();
					String className = configs[0].getAttribute("class").getValue(); //$NON-NLS-1$
					addMenuManagerContributor((IMenuManagerContributor) extensionInfo.loadClass(className).newInstance());
				} catch (Throwable t) {
					if (log.isLoggable(Level.WARNING)) {
						log.log(Level.WARNING, "Unable to instantiate menu manager contributor.", t); //$NON-NLS-1$
					}
				}
			}

			// Changes and removals are ignored, so a contributor stays in the map once added.
			public void extensionChanged(ExtensionInfo extensionInfo) {
			}

			public void extensionRemoved(ExtensionInfo extensionInfo) {
			}

			public String getExtensionPointId() {
				return "com.dynatrace.diagnostics.client.menucontributors"; //$NON-NLS-1$
			}

			public void serviceShutdown() {
			}

		};
		Discovery.instance().addExtensionListener(contributorExtensionListener);
	}

	@Override
	public void dispose() {
		if (tracker != null) {
			tracker.removeAllListeners();
		}
		if (toolbarExtensionTracker != null) {
			toolbarExtensionTracker.removeAllListeners();
		}
		if (contributorExtensionListener != null) {
			Discovery.instance().removeListener(contributorExtensionListener);
			// Cleared so a second dispose does not try to remove the listener again.
			contributorExtensionListener = null;
		}
		if (portletUIListener != null) {
			Client.getDashboardManager().removePortletUIListener(portletUIListener);

		}
		// The base dispose runs last, after this advisor's listeners are detached.
		super.dispose();
	}

}
