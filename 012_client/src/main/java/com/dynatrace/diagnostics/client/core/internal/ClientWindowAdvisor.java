package com.dynatrace.diagnostics.client.core.internal;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationRegistry;
import com.dynatrace.diagnostics.client.core.internal.banner.CustomBanner;
import com.dynatrace.diagnostics.client.core.internal.quickmenu.QuickMenuManager;
import com.dynatrace.diagnostics.client.core.jobs.JobManager;
import com.dynatrace.diagnostics.client.dashboard.ClientDashboardManagerInterface;
import com.dynatrace.diagnostics.client.dashboard.DashboardUIControl;
import com.dynatrace.diagnostics.client.dashboard.PerspectiveDashboardViewer;
import com.dynatrace.diagnostics.client.dashboard.bar.DashboardBar;
import com.dynatrace.diagnostics.client.dashboard.presentation.PortletFolderPresentationManager;
import com.dynatrace.diagnostics.client.domain.configuration.client.ClientConfigManager;
import com.dynatrace.diagnostics.discovery.Discovery;
import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardInterface;
import com.dynatrace.diagnostics.sdk.dashboard.internal.PortletView;
import com.dynatrace.diagnostics.sdk.ui.theme.AbstractTheme;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.util.compatible.Version;

import java.io.File;
import java.lang.reflect.Method;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.CoolBar;
import org.eclipse.swt.widgets.CoolItem;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.internal.HeapStatus;
import org.eclipse.ui.internal.WorkbenchPage;
import org.eclipse.ui.internal.layout.CacheWrapper;
import org.eclipse.ui.internal.layout.LayoutUtil;
import org.eclipse.ui.internal.util.PrefUtil;

/**
 * Workbench window advisor that builds the shell in three rows: a top composite (banner with the
 * CoolBar on the left, dashboard controls on the right, and the dashboard bar below), a main
 * composite (quick menu bar plus the page composite), and a bottom composite (status line,
 * separators, optional heap status, progress control). It also applies the theme to all of them.
 */
public class ClientWindowAdvisor extends WorkbenchWindowAdvisor {

	private static final String SYS_PROP_ECLIPSE_PRODUCT = "eclipse.product"; //$NON-NLS-1$

	private static final String CLIENT = "com.dynatrace.diagnostics.client.productId"; //$NON-NLS-1$

	private static final String WS = "com.dynatrace.diagnostics.ws.productId"; //$NON-NLS-1$

	/**
	 * Default window title.
	 */
	public static final String DEFAULT_WINDOW_TITLE = Version.getClientName();

	private String titleSeparator = " - "; //$NON-NLS-1$

	private ClientActionBarAdvisor actionBarAdvisor = null;
	private IWorkbenchWindow activeWindow = null;
	private ProgressControl progressControl = null;
	private DashboardUIControl dashboardUIControl = null;
	
	private Shell shell;
	private Composite topComposite;
	private CustomBanner banner;
	private CoolBar mainCoolBar;
	private Composite pageComposite;
	private Composite mainComposite;
	private Composite bottomComposite;
	private Menu menuBar;
	private DashboardBar dashboardBar;
	private Control dashboardBarControl;
	private ClientDashboardManagerInterface dashboardManager;
	private QuickMenuManager quickMenuManager;
	private PerspectiveDashboardViewer dashboardViewer;
	private Point lastShellSize = new Point(0, 0);
	private Control statusLineControl;

	public ClientWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		super(configurer);
		customizeWorkbenchWindowConfigurer(configurer);
		activeWindow = configurer.getWindow();

		// colors the client composite once the first perspective is activated
		final IPerspectiveListener perspectiveListener = new IPerspectiveListener() {
			public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
				// Assumes the page is the internal WorkbenchPage, because getClientComposite is
				// not on IWorkbenchPage. Any other implementation fails the cast.
				WorkbenchPage workbenchPage = (WorkbenchPage) page;
				Composite clientComposite = workbenchPage.getClientComposite();
				if (clientComposite != null && !clientComposite.isDisposed()) {
					Color backgroundColor = Client.getTheme().getClientBackgroundColor();
					clientComposite.setBackground(backgroundColor);
				}
				// The listener removes itself, so only the first activation colors the client
				// composite.
				activeWindow.removePerspectiveListener(this);
			}
			
			public void perspectiveChanged(IWorkbenchPage page,
					IPerspectiveDescriptor perspective, String changeId) {
			}
		};
		activeWindow.addPerspectiveListener(perspectiveListener);

		// dashboard controls and state listeners
		dashboardBar = new DashboardBar();
		dashboardManager = Client.getDashboardManager();
		dashboardUIControl = new DashboardUIControl(dashboardManager);
		dashboardManager.addStateListener(dashboardUIControl);
		dashboardViewer = new PerspectiveDashboardViewer();
		dashboardManager.addStateListener(dashboardViewer);
	}

	public DashboardInterface getVisualizedDashboard() {
		// Returns null only if no viewer exists. The constructor always creates one.
		if (dashboardViewer == null) {
			return null;
		}
		return dashboardViewer.getVisualizedDashboard();
	}

	/**
	 * Replaces the advisor created in createActionBarAdvisor. applyTheme uses whichever was set
	 * last.
	 */
	public void setActionBarAdvisor(ClientActionBarAdvisor actionBarAdvisor) {
		this.actionBarAdvisor = actionBarAdvisor;
	}

	private void customizeWorkbenchWindowConfigurer(IWorkbenchWindowConfigurer configurer) {
		configurer.setPresentationFactory(new DefaultPresentationFactory());
	}

	@Override
	public void preWindowOpen() {
		super.preWindowOpen();

		// set default title
		super.getWindowConfigurer().setTitle(DEFAULT_WINDOW_TITLE);
		// update the dashboard theme
		PortletView.setDefaultTheme(Client.getTheme());

		// create client directories
		Client.initializeDirectories();
	}

	@Override
	public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
		actionBarAdvisor = new ClientActionBarAdvisor(configurer);
		return actionBarAdvisor;
	}

	@Override
	public void createWindowContents(Shell shell) {
		this.shell = shell;
		// Read the stored width before the CoolBar exists, because the CoolBar resize listener
		// overwrites the stored value during the layout further down.
		int bannerWidth = ClientConfigManager.getInstance().getClientConfig()
				.getDashboardControlWidth();
		
		// shell layout with small margins
		GridLayout shellLayout = new GridLayout();
		shellLayout.marginWidth = 2;
		shellLayout.marginHeight = 2;
		shellLayout.verticalSpacing = 2;
		shell.setLayout(shellLayout);

		// menu bar creation
		IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
		// Kept in a field because full screen removes the menu bar and exitFullScreen puts this
		// same instance back.
		menuBar = configurer.createMenuBar();
		shell.setMenuBar(menuBar);

		// upper composite where the toolbar and dashboard controls are
		// located
		topComposite = UiUtils.createComposite(shell, SWT.NONE, 1, SWT.NONE,
				SWT.NONE, SWT.NONE, SWT.NONE, GridData.FILL_HORIZONTAL);
		
		// banner created (this defines the gradient background behind
		// both the toolbar and dashboard controls)
		banner = new CustomBanner(topComposite, SWT.BORDER);
		// set layout
		banner.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		banner.setSimple(false);

		// the cache wrapper is needed to be able to manually resize the control
		CacheWrapper coolbarCacheWrapper = new CacheWrapper(banner);
		// create the toolbar inside the cache wrapper
		mainCoolBar = (CoolBar) configurer.createCoolBarControl(coolbarCacheWrapper.getControl());

		// on resize, store the banner's right width and re-layout the CoolBar
		// when the shell size itself did not change
		mainCoolBar.addListener(SWT.Resize, new Listener() {

			public void handleEvent(Event event) {
				// save right width of banner
				int width = banner.getRightWidth();
				// This runs before the size check, so every CoolBar resize persists the banner's
				// right width, including resizes caused by the shell.
				ClientConfigManager.getInstance().getClientConfig().setDashboardControlWidth(width);

				Rectangle clientArea = Client.getShell().getClientArea();
				// lastShellSize starts at (0, 0), so the first resize event skips
				// LayoutUtil.resize unless the client area is empty. After that, the CoolBar is
				// resized manually only when the shell area matches the previous event.
				if (lastShellSize.x == clientArea.width && lastShellSize.y == clientArea.height) {
					LayoutUtil.resize(mainCoolBar);
				}
				lastShellSize.x = clientArea.width;
				lastShellSize.y = clientArea.height;
			}
		});

		// toolbar on the left side of the banner
		banner.setLeft(coolbarCacheWrapper.getControl());
		// Controls for switching between tabs of the same dashboard
		// and between dashboards
		dashboardUIControl.createControl(banner);

		// creating the second line in the top composite: the system bar
		dashboardBarControl = dashboardBar.createControl(topComposite);
		GridData dashboardBarLayoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		dashboardBarControl.setLayoutData(dashboardBarLayoutData);

		// setting visibility of the dashboard bar
		if (Client.isShowingDashboardBar()) {
			showDashboardBar();
		} else {
			hideDashboardBar();
		}

		// creating the middle composite: this contains the quick menu bar and
		// the page composite - if there are no pages, it will contain the
		// welcome page (underneath the menu and system bar)
		mainComposite = UiUtils.createComposite(shell, SWT.NONE, 3, false,
				SWT.NONE, SWT.NONE, SWT.NONE, SWT.NONE, GridData.FILL_BOTH);

		// create quick menu bar
		quickMenuManager = new QuickMenuManager();
		quickMenuManager.createControl(mainComposite, shell, Client.getQuickMenuBarShellWidth());
		// provide cockpit with data about session
		quickMenuManager.createCockpitSection(CommunicationRegistry.getInstance());
		// add dashlets in case some were loaded already (1st perspective)
		quickMenuManager.createDashletSection();
		// Needs quickMenuManager and mainComposite, so it must stay after both are created.
		showQuickMenuBar(Client.isShowingQuickMenuBar(), Client.isQuickMenuBarShellVisible(), Client
				.isQuickMenuBarShellPinned());

		// get and save page composite
		pageComposite = (Composite) configurer.createPageComposite(mainComposite);
		pageComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

		// create bottom composite where the heap-memory status bar and the
		// progress control are located
		int numColumns = 3;
		// Debug mode adds the heap status and a second separator: 3 columns become 5.
		if (ClientUtils.isDebugMode()) {
			numColumns = 5;
		}
		bottomComposite = UiUtils.createComposite(shell, SWT.NONE, numColumns, false, SWT.NONE, SWT.NONE,
				SWT.NONE, 2, GridData.FILL_HORIZONTAL);

		// status line control creation
		statusLineControl = configurer.createStatusLineControl(bottomComposite);
		ClientUtils.setStatusLineControl(statusLineControl);
		statusLineControl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// Separators take the status line's preferred height so the bottom row lines up.
		Point size = statusLineControl.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		Label sep1 = new Label(bottomComposite, SWT.SEPARATOR);
		GridData data = new GridData();
		data.heightHint = size.y;
		sep1.setLayoutData(data);

		// heap status is show only in debug mode
		HeapStatus heapStatus = null;
		if (ClientUtils.isDebugMode()) {
			heapStatus = new HeapStatus(bottomComposite, PrefUtil.getInternalPreferenceStore());
			heapStatus.setLayoutData(new GridData(3));
			Label sep2 = new Label(bottomComposite, SWT.SEPARATOR);
			data = new GridData();
			data.heightHint = size.y;
			sep2.setLayoutData(data);
			heapStatus.setVisible(true);
		}

		progressControl = new ProgressControl();
		progressControl.createContents(bottomComposite);

		// make composites visible
		banner.setVisible(true);
		statusLineControl.setVisible(true);

		// now layout the shell to draw all of the controls
		shell.layout(true, true);
		// restore the user's preferred width of the right side of the banner
		banner.setRightWidth(bannerWidth);
		
		// apply the current theme
		applyTheme();
		
		// if we are in the browser diagnostics, display only the dashboard area
		// the simplest way is to hide the white area completely
		if (ClientUtils.isBrowserDiagnostics()) {
			// Runs after the restore above, so browser diagnostics always ends with an empty,
			// hidden right side.
			banner.setRightWidth(0);
			banner.getRight().setVisible(false);
			banner.setRight(null);
		}
	}

	public void applyThemeToCoolbar() {
		AbstractTheme theme = Client.getTheme();
		Color backgroundColor = theme.getClientToolbarBackgroundColor();
		// do the top coolbar / toolbar
		if (mainCoolBar != null && !mainCoolBar.isDisposed()) {
			mainCoolBar.setBackground(backgroundColor);
			// the CoolBar contains CoolItems that contain controls
			// the controls are the ToolBar for example
			CoolItem[] items = mainCoolBar.getItems();
			for (CoolItem coolItem : items) {
				Control coolItemcontrol = coolItem.getControl();
				if (coolItemcontrol != null && !coolItemcontrol.isDisposed()) {
					coolItemcontrol.setBackground(backgroundColor);
				}
			}
		}
	}

	public void applyTheme() {
		// No null check here, so createActionBarAdvisor must have run first. quickMenuManager,
		// used at the end, is only set in createWindowContents.
		getActionBarAdvisor().applyTheme();
		AbstractTheme theme = Client.getTheme();
		// shell / shell root
		if (shell != null && !shell.isDisposed()) {
			Color backgroundColor = theme.getClientBackgroundColor();
			shell.setBackground(backgroundColor);

			// page composite / editor composite / tabfolder tabs
			if (pageComposite != null && !pageComposite.isDisposed()) {
				pageComposite.setBackground(backgroundColor);
				Control[] children = pageComposite.getChildren();
				for (Control control : children) {
					control.setBackground(backgroundColor);
				}
			}

			// bottom composite contains status lines and progress bar
			if (bottomComposite != null && !bottomComposite.isDisposed()) {
				UiUtils.setBackgroundRecursively(bottomComposite, backgroundColor);
			}

			// apply theme to status line
			if (statusLineControl != null) {
				// The status line gets the toolbar background even though its parent was just
				// colored with the client background. It runs after the recursive call so it
				// overrides it.
				theme.applyToRecursively(statusLineControl, theme.getForegroundColor(),
						theme.getClientToolbarBackgroundColor());
			}
		}

		// menu bar
		if (menuBar != null && !menuBar.isDisposed()) {
			Color backgroundColor = theme.getClientMenuBackgroundColor();

			// Menu has no public setBackground, so every declared method of that name on the
			// runtime class is invoked reflectively. Any failure is ignored and leaves the menu
			// unthemed.
			Method[] methods = menuBar.getClass().getDeclaredMethods();
			for (Method method : methods) {
				if (method.getName().equals("setBackground")) {
					try {
						// private method, but we don't care in this case
						method.setAccessible(true);
						// menuBar.setBackground(color) will not work here
						method.invoke(menuBar, backgroundColor);
					} catch (Exception e) {
					}
				}
			}
		}

		// top composite contains toolbar and banner
		if (topComposite != null && !topComposite.isDisposed()) {
			Color backgroundColor = theme.getClientToolbarBackgroundColor();
			topComposite.setBackground(backgroundColor);

			// banner + left control
			if (banner != null && !banner.isDisposed()) {
				banner.setBackground(backgroundColor);

				Control leftBanner = banner.getLeft();
				if (leftBanner != null && !leftBanner.isDisposed()) {
					leftBanner.setBackground(backgroundColor);
				}
			}

			applyThemeToCoolbar();

			// apply theme to dashboard UI control
			if (dashboardUIControl != null) {
				dashboardUIControl.applyTheme(theme);
			}

			// apply theme to DashboardBar
			if (dashboardBarControl != null) {
				dashboardBar.applyTheme(theme);
			}
		}

		// apply theme to specific predefined controls
		ThemeEnforcer.applyTheme(theme);
		
		// apply theme to quick menu manager
		quickMenuManager.applyTheme(theme);
	}

	@Override
	public void postWindowCreate() {
		super.postWindowCreate();

		// inits the jobs progress group
		JobManager.instance().init(progressControl);

		ThemeEnforcer.setClientWindowHandle(getActiveWindow().getShell());
		
		if (Client.isWorkstation()) {
			// wait a limited time for the logger to be created
			int i = 0;
			// Waits at most nine one-second sleeps, since ++i stops the loop when i reaches 10. An
			// interrupt is swallowed and the loop goes on, and startup continues whether or not
			// the logger exists.
			while(++i < 10 && !Client.hasLoggerBeenCreated()) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
			}
				
			File clientConfPath = ClientConfigManager.getInstance().getClientConfig().getDirectoryConf();
			String serverConf = clientConfPath.getAbsolutePath();
			String[] sitePaths = new String[] {
				"file://" + serverConf + "/",
				"file://" + serverConf + "/sensors/"
			};
			// temporarily use the workstation product while adding the plugin directories
			System.setProperty(SYS_PROP_ECLIPSE_PRODUCT, WS);
			Discovery.instance().addPluginDirectories(sitePaths);
			// switch back
			System.setProperty(SYS_PROP_ECLIPSE_PRODUCT, CLIENT);
			// launch embedded server
			Client.launchEmbeddedServer();
			
			Client.initializeLicenseWorkstationTask();
		}
	}

	@Override
	public void postWindowOpen() {
		super.postWindowOpen();
		Client.mainWindowOpened();
	}

	@Override
	public void postWindowClose() {
		super.postWindowClose();
		// dispose report manager
		Client.cleanUpReportManager();
		// The embedded server is shut down only in workstation mode, matching where
		// postWindowCreate launches it.
		if (Client.isWorkstation()) {
			Client.logInfo("shutting down embedded server"); //$NON-NLS-1$
			Client.shutdownEmbeddedServer();
			
			Client.cleanUpLicenseWorkstationTask();
		}
	}

	public ProgressControl getProgressControl() {
		return progressControl;
	}

	public ClientActionBarAdvisor getActionBarAdvisor() {
		return actionBarAdvisor;
	}

	/**
	 * @return the active workbench window
	 */
	public IWorkbenchWindow getActiveWindow() {
		return activeWindow;
	}

	public QuickMenuManager getQuickMenuManager() {
		return quickMenuManager;
	}

	public Control getPageComposite() {
		return pageComposite;
	}

	/**
	 * Sets the window title.
	 */
	public void setWindowTitle(String title) {
		// A null title resets to the default. Otherwise the result is DEFAULT_WINDOW_TITLE + " - "
		// + title.
		if (title == null) {
			restoreWindowTitle();
			return;
		}
		super.getWindowConfigurer().setTitle(
				DEFAULT_WINDOW_TITLE + titleSeparator + title);
	}

	/**
	 * Restores the default window title.
	 */
	public void restoreWindowTitle() {
		super.getWindowConfigurer().setTitle(DEFAULT_WINDOW_TITLE);
	}
	
	@Override
	public boolean preWindowShellClose() {
		// Closing the shell is never vetoed.
		return true;
	}
	
	public void showDashboardBar() {
		// Skipped when already visible, so repeated calls do not relayout the shell.
		// hideDashboardBar has no such guard.
		if (!dashboardBarControl.isVisible()) {
			GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
			dashboardBarControl.setLayoutData(layoutData);
			dashboardBarControl.setVisible(true);
			dashboardBar.applyTheme(Client.getTheme());
			Client.getShell().layout();
		}
	}
	
	public void hideDashboardBar() {
		GridData layoutData = new GridData();
		// Exclusion makes GridLayout reserve no space. Hiding alone would leave an empty gap.
		layoutData.exclude = true;
		dashboardBarControl.setLayoutData(layoutData);
		dashboardBarControl.setVisible(false);
		Client.getShell().layout();
	}
	
	public void showQuickMenuBar(boolean isVisible, boolean isShellVisible, boolean isPinned) {
		quickMenuManager.setVisible(isVisible);
		quickMenuManager.setShellVisible(isVisible && isShellVisible);
		quickMenuManager.setPinned(isPinned);
		// apply theme to quick menu manager
		quickMenuManager.applyTheme(Client.getTheme());
		// make sure the composite is properly drawn
		mainComposite.layout();
	}

	public void enterFullScreen(Shell shell) {
		// Relation synchronization is off while the shell switches mode. The finally block turns
		// it back on even if a step throws.
		PortletFolderPresentationManager.getInstance().getRelationSynchronizer().setActive(false);
		try {
			shell.setFullScreen(true);			
			// The menu bar is dropped in full screen. exitFullScreen restores it from menuBar.
			shell.setMenuBar(null);
			hideElementsForFullScreenMode();	
			UiUtils.resizeControl(pageComposite);			
		} finally {
			PortletFolderPresentationManager.getInstance().getRelationSynchronizer().setActive(true);
		}
	}

	public void exitFullScreen(final Shell shell) {
		PortletFolderPresentationManager.getInstance().getRelationSynchronizer().setActive(false);
		try {
			shell.setFullScreen(false);
			shell.setMenuBar(menuBar);
			showElementsAfterFullScreenMode();
		} finally {
			PortletFolderPresentationManager.getInstance().getRelationSynchronizer().setActive(true);
		}
	}

	private void hideElementsForFullScreenMode() {
		GridData bannerLayoutData = (GridData) banner.getLayoutData();
		bannerLayoutData.exclude = true;
		// Excluded controls are not positioned by the layout, so zero bounds keep them from
		// staying drawn at their old place.
		banner.setBounds(0, 0, 0, 0);

		GridData bottomCompositeLayoutData = (GridData) bottomComposite.getLayoutData();
		bottomCompositeLayoutData.exclude = true;
		bottomComposite.setBounds(0, 0, 0, 0);
		
		// if dashboardBar is already hidden, hide also the top composite
		if (!dashboardBarControl.isVisible()) {
			GridData topLayoutData = (GridData) topComposite.getLayoutData();
			topLayoutData.exclude = true;
			topComposite.setBounds(0, 0, 0, 0);
		}
		Client.getShell().layout(true);
	}
	
	private void showElementsAfterFullScreenMode() {
		// Bounds are not reset here. Once the controls are no longer excluded, the layout(true)
		// below places them again.
		GridData bannerLayoutData = (GridData) banner.getLayoutData();
		bannerLayoutData.exclude = false;
		
		GridData bottomCompositeLayoutData = (GridData) bottomComposite.getLayoutData();
		bottomCompositeLayoutData.exclude = false;
		
		// top composite is never hidden in non-fullscreen mode
		GridData topLayoutData = (GridData) topComposite.getLayoutData();
		topLayoutData.exclude = false;
		
		Client.getShell().layout(true);
	}
}
