package com.dynatrace.diagnostics.client.dashboard;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.core.internal.banner.CustomBanner;
import com.dynatrace.diagnostics.client.dashboard.actions.OpenDashboardsAction;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardInterface;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.sdk.ui.theme.AbstractTheme;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.CoolBar;
import org.eclipse.swt.widgets.CoolItem;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.internal.layout.CacheWrapper;

/**
 * Dashboard tabs controller for application UI. This class manipulates tabs, creates tabs actions, moves active tab to
 * visible position (tabs move forth and back by selecting tabs), and so on. It implements
 * {@code DashboardStateListener} interface for updating UI tabs at the time of replacing, selecting, adding and
 * removing opened dashboards.
 *
 */
public class DashboardUIControl implements DashboardStateListener {

	// gui parents
	private CustomBanner topBar = null;
	private CoolItem coolItem;
	private CoolBar coolBar = null;

	private Composite mainComposite = null;

	private ToolBarManager toolBarManager = null;

	/**
	 * One tab item per open dashboard, keyed by dashboard id; opened() ignores ids already
	 * present, so a dashboard never gets two tabs.
	 */
	private Map<UUID, DashboardContributionItem> dashboardActions = new HashMap<UUID, DashboardContributionItem>(0);
	/**
	 * The tab currently shown as active, or null when no open dashboard is active; activated()
	 * keeps exactly one tab activated.
	 */
	private DashboardContributionItem activeDashboardAction = null;

	private ClientDashboardManagerInterface dashboardManagerInterface = null;

	/**
	 * Updater of tabs dirty state.
	 */
	private final DashboardUIControlDirtyStateUpdater dirtyStateUpdater = new DashboardUIControlDirtyStateUpdater();
	/** Stored theme. Used to reapply stored theme. */
	private AbstractTheme theme;

	/**
	 * Constructor.
	 *
	 * @param clientDasboardManager the client dashboard manager
	 */
	public DashboardUIControl(ClientDashboardManagerInterface clientDasboardManager) {
		this.dashboardManagerInterface = clientDasboardManager;
	}

	/**
	 * Sets the visibility of this dashboard user interface control.
	 *
	 * @param visible true for visible, false otherwise.
	 */
	public void setVisible(boolean visible) {
		mainComposite.setVisible(visible);
	}

	/**
	 * Create and initialize user interface.
	 *
	 * @param topBar the top bar as parent component to the dashboard tabs
	 */
	public void createControl(CustomBanner topBar) {
		this.topBar = topBar;
		// The top bar is wrapped so the tab area is a separate child control that can be placed on
		// the banner's right side.
		CacheWrapper compositeWrapper = new CacheWrapper(topBar);
		mainComposite = compositeWrapper.getControl();
		coolBar = new CoolBar(mainComposite, SWT.FLAT);
		coolItem = new CoolItem(coolBar, SWT.DROP_DOWN);
		CacheWrapper coolBarWrapper = new CacheWrapper(coolBar);
		toolBarManager = new ToolBarManager(SWT.FLAT | SWT.RIGHT | SWT.HORIZONTAL);
		toolBarManager.createControl(coolBarWrapper.getControl());
		// The cool item holds the wrapped toolbar; its DROP_DOWN style is what lets the chevron
		// arrow reach the selection listener below.
		coolItem.setControl(coolBarWrapper.getControl());
		coolBar.setLocked(true);

		// add chevron button for open dashboards naivigation
		toolBarManager.add(OpenDashboardsAction.instanceNoText());
		toolBarManager.update(true);

		coolBar.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				setCoolItemSize();
			}
		});
		coolItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (e.detail == SWT.ARROW) {
					handleChevron();
				}
			}
		});
		// A zero minimum lets the cool item shrink below the toolbar's preferred width when the
		// banner is narrow.
		coolItem.setMinimumSize(0, 0);
		showToolbar();
		updateToobar();
	}

	/**
	 * Handle resize of cool item.
	 */
	private void setCoolItemSize() {
		ToolBar toolbar = toolBarManager.getControl();
		if (toolbar.isDisposed()) {
			return;
		}
		// Row height is the tallest embedded control; tool items without a control add nothing,
		// and 0 means a single row.
		int rowHeight = 0;
		ToolItem[] toolItems = toolbar.getItems();
		for (int i = 0; i < toolItems.length; i++) {
			Control control = toolItems[i].getControl();
			if (control != null && !control.isDisposed()) {
				rowHeight = Math.max(rowHeight, control.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
			}
		}
		Rectangle area = coolBar.getClientArea();
		// Integer division already truncates; for example, a 50 px area with 22 px rows gives 2
		// rows.
		int rows = rowHeight <= 0 ? 1 : (int) Math.max(1, Math.floor(area.height / rowHeight));
		// The item is sized to the toolbar's full preferred size only in the one-row case; with
		// more rows its size is left unchanged.
		if (rows == 1) {
			Point p = toolbar.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			coolItem.setSize(coolItem.computeSize(p.x, p.y));
			return;
		}
	}

	/**
	 * Show dashboard tab bar in application window.
	 */
	private void showToolbar() {
		topBar.setRight(mainComposite);
		// The banner is as high as its left side unless the right one asks for its own height; the tab
		// area takes its preferred height (the left tool bar may be empty).
		topBar.setRightMinimumSize(new Point(0, SWT.DEFAULT));
		// Fixed initial width reserved on the banner's right side for the tab area.
		topBar.setRightWidth(200);
		UiUtils.resizeControl(toolBarManager.getControl());
	}

	/**
	 * Update toolbar manager action items.
	 */
	private void updateToobar() {
		IContributionItem[] items = toolBarManager.getItems();
		for (IContributionItem contributionItem : items) {
			contributionItem.update();
		}
		setCoolItemSize();
		toolBarManager.getControl().redraw();
	}

	/**
	 * Check where dashboard item is visible.
	 *
	 * @param toolItem dashboard item to check
	 * @return true if dashboard visible, false otherwise.
	 */
	private boolean isItemVisible(DashboardContributionItem toolItem) {
		Rectangle barBounds = toolBarManager.getControl().getBounds();
		Control control = toolItem.getControl();
		if (control != null && !control.isDisposed()) {
			Rectangle itemBounds = control.getBounds();
			// Only a fully contained tab counts as visible; a tab clipped at the bar's edge
			// returns false.
			return barBounds.intersection(itemBounds).equals(itemBounds);
		}
		return false;
	}

	/**
	 * Apply stored theme.
	 */
	private void reapplyTheme() {
		if (theme != null) {
			Client.runInDisplayThread(new Runnable() {

				@Override
				public void run() {
					applyTheme(theme);
				}
			}, true);
		}
	}

	/**
	 * Override theme. Here is the proper place since tab controller owns background color of dashboard's.
	 * @param theme theme for apply to tab controller and dashboard(s)
	 */
	public void applyTheme(AbstractTheme theme) {
		this.theme = theme;
		Color backgroundColor = theme.getClientToolbarBackgroundColor();
		if (coolBar != null && !coolBar.isDisposed()) {
			coolBar.setBackground(backgroundColor);
		}
		if (coolItem != null && !coolItem.isDisposed()) {
			Control coolItemControl = coolItem.getControl();
			if (coolItemControl != null && !coolItemControl.isDisposed()) {
				UiUtils.setBackgroundRecursively(coolItemControl, backgroundColor);
			}
		}

		IContributionItem[] items = toolBarManager.getItems();
		for (IContributionItem item : items) {
			// This is an exact class match, so subclasses and the open-dashboards button are not
			// themed here.
			if (DashboardContributionItem.class.equals(item.getClass())) {
				((DashboardContributionItem) item).applyTheme(theme);
			}
		}
	}

	/**
	 * Handle chevron.
	 * TODO should be reviewed.
	 */
	public void handleChevron() {
		// Both the cool item and the tools are converted to display coordinates so their bounds
		// can be compared.
		Rectangle itemBounds = coolItem.getBounds();
		Point pt = coolBar.toDisplay(new Point(itemBounds.x, itemBounds.y));
		itemBounds.x = pt.x;
		itemBounds.y = pt.y;

		ToolBar toolBar = toolBarManager.getControl();
		ToolItem[] tools = toolBar.getItems();
		int toolCount = tools.length;
		int i = 0;

		// Find the first tool item that is not fully contained in the
		// cool item.
		for (; i < toolCount; i++) {
			Rectangle toolBounds = tools[i].getBounds();
			pt = toolBar.toDisplay(new Point(toolBounds.x, toolBounds.y));
			toolBounds.x = pt.x;
			toolBounds.y = pt.y;
			Rectangle intersection = itemBounds.intersection(toolBounds);
			if (!intersection.equals(toolBounds)) {
				break;
			}
		}

		final MenuManager menuManager = new MenuManager();
		// Every tool from the first clipped one onward goes into the menu, in toolbar order; tools
		// without a DashboardContributionItem as data are skipped.
		for (int j = i; j < toolCount; j++) {
			ToolItem toolItem = tools[j];
			if (!(toolItem.getData() instanceof DashboardContributionItem)) {
				continue;
			}
			DashboardContributionItem dashboardContributionItem = (DashboardContributionItem) toolItem.getData();
			menuManager.add(new DashboardChevronAction(dashboardContributionItem));
		}

		menuManager.update(true);

		final Menu menu = menuManager.createContextMenu(coolBar);
		menu.addMenuListener(new MenuAdapter() {
			@Override
			public void menuHidden(MenuEvent e) {
				menu.getDisplay().asyncExec(new Runnable() {
					@Override
					public void run() {
						menuManager.dispose();
					}
				});
			}
		});
		menu.setVisible(true);
	}

	/**
	 * Action for chevron.
	 */
	public class DashboardChevronAction extends AbstractAction {
		private DashboardContributionItem contributionItem;

		/**
		 * Constructor.
		 * @param contributionItem contributionItem for chevron action binding
		 */
		public DashboardChevronAction(DashboardContributionItem contributionItem) {
			super(contributionItem.getDashboard().getName(), AbstractAction.AS_PUSH_BUTTON);
			setId(getClass().getName());
			this.contributionItem = contributionItem;
			// Only inactive tabs can be picked from the menu; isEnabled() recomputes this so a
			// later activation is reflected.
			setEnabled(!contributionItem.isActive());
		}

		@Override
		public boolean isEnabled() {
			return !contributionItem.isActive();
		}

		@Override
		public void run() {
			contributionItem.internalRun();
		}

		@Override
		public ImageDescriptor getImageDescriptor() {
			DashboardInterface dashboard = contributionItem.getDashboard();
			ImageReference icon = dashboard.getIcon();
			return ImageManager.instance().getImageDescriptor(icon);
		}
	}

	@Override
	public void opened(DashboardInterface dashboard) {
		if (dashboardActions.containsKey(dashboard.getId())) {
			return;
		}
		DashboardContributionItem dashboardContributionItem = new DashboardContributionItem(dashboard);
		dashboardActions.put(dashboard.getId(), dashboardContributionItem);
		toolBarManager.add(dashboardContributionItem);
		// The theme is reapplied so the new tab picks up the stored colours; nothing happens
		// before applyTheme was first called.
		reapplyTheme();
		updateToolBarManager();
		// This must run after the put, because the item is looked up from the map; otherwise no
		// listener is registered.
		dirtyStateUpdater.startDirtyStateUpdating(dashboard, getDashboardContributionItem(dashboard));
	}

	@Override
	public void replaced(DashboardInterface newDashboard, DashboardInterface oldDashboard) {
		DashboardContributionItem oldContributionItem = getDashboardContributionItem(oldDashboard);
		// Only a tracked old dashboard has its tab swapped; the new tab inherits its active state
		// and keeps its toolbar position through replaceItem.
		if (oldContributionItem != null) {
			dashboardActions.remove(oldDashboard.getId());
			DashboardContributionItem newContributionItem = new DashboardContributionItem(newDashboard);
			dashboardActions.put(newDashboard.getId(), newContributionItem);
			if (oldContributionItem.isActive()) {
				newContributionItem.activate();
				activeDashboardAction = newContributionItem;
			}
			toolBarManager.replaceItem(oldContributionItem.getId(), newContributionItem);
			reapplyTheme();
			updateToolBarManager();
		}
		if (oldDashboard != null) {
			dirtyStateUpdater.stopDirtyStateUpdating(oldDashboard);
		}
		if (newDashboard != null) {
			// If the new dashboard has no tab in the map, the lookup yields null and no dirty
			// listener is created.
			dirtyStateUpdater.startDirtyStateUpdating(newDashboard, getDashboardContributionItem(newDashboard));
		}
	}

	@Override
	public void activated(DashboardInterface newActiveDashboard, DashboardInterface oldActiveDashboard) {
		// Re-activating the same dashboard is a no-op; a null new dashboard clears the active tab.
		if (newActiveDashboard != null && newActiveDashboard.equals(oldActiveDashboard)) {
			return;
		}
		DashboardContributionItem newActiveDashboardAction = getDashboardContributionItem(newActiveDashboard);

		// This also returns when both are null, or when the new dashboard has no tab.
		if (activeDashboardAction == newActiveDashboardAction) {
			return;
		}
		// deactivate old dashboard
		if (activeDashboardAction != null) {
			// The old tab is deactivated before the new one is activated, so at most one tab is
			// active at a time.
			activeDashboardAction.deactivate();
		}
		activeDashboardAction = newActiveDashboardAction;
		if (activeDashboardAction != null) {
			activeDashboardAction.activate();
			Client.runInDisplayThread(new Runnable() {

				@Override
				public void run() {
					ToolBar toolbar = toolBarManager.getControl();
					if (toolbar.isDisposed()) {
						return;
					}
					// The field is read when the runnable executes, so it may have changed since
					// it was scheduled.
					if (activeDashboardAction != null && !isItemVisible(activeDashboardAction)) {
						ensureActiveActionVisible();
					}
				}
			}, true);
		}
		reapplyTheme();
		updateToolBarManager();
	}

	/**
	 * Get dashboard contribution item from map containing tuples (UUID id, DashboardContributionItem dashboardAction).
	 * @param dashboard dashboard for contribution item search.
	 * @return contribution item or null
	 */
	private DashboardContributionItem getDashboardContributionItem(DashboardInterface dashboard) {
		if (dashboard == null) {
			return null;
		}
		return dashboardActions.get(dashboard.getId());
	}

	/**
	 * Make active dashboard visible.
	 */
	private void ensureActiveActionVisible() {
		IContributionItem removedItem = toolBarManager.remove(activeDashboardAction);
		if (removedItem != null) {
			// Index 1 puts the tab right after the open-dashboards button at index 0.
			toolBarManager.insert(1, activeDashboardAction);
			toolBarManager.update(false);
			// The manager's order is updated to match the tab's new first place.
			dashboardManagerInterface.moveOpenedDashboardToFirstPosition(activeDashboardAction.getDashboard());
		}
	}

	/**
	 * Update toolbar manager in the UI thread. The cool item is sized after the update: a changed
	 * number of tabs makes the manager pack the tab bar to a size its wrapper has cached.
	 */
	private void updateToolBarManager() {
		updateToolBarManager(new Runnable() {
			@Override
			public void run() {
				toolBarManager.update(false);
				setCoolItemSize();
			}
		});
	}

	/**
	 * Update toolbar manager.
	 *
	 * @param runnable in UI thread
	 */
	private void updateToolBarManager(Runnable runnable) {
		Client.runInDisplayThread(runnable, true);
	}

	@Override
	public void closed(DashboardInterface dashboard) {
		DashboardContributionItem item = getDashboardContributionItem(dashboard);
		// Untracked or null dashboards are ignored, so closing twice is harmless.
		if (item == null) {
			return;
		}
		dashboardActions.remove(dashboard.getId());
		toolBarManager.remove(item);
		updateToolBarManager();
		dirtyStateUpdater.stopDirtyStateUpdating(dashboard);
	}
}
