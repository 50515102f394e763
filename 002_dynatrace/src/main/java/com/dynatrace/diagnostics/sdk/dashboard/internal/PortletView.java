/*
 * Shows one dashlet of the active dashboard in a workbench view: init looks the dashlet up by the
 * view's secondary id, and createPartControl builds the viewer its type names and gives it the
 * site, menus, toolbar and theme. The active dashboard, default theme, human interface and set of
 * open views are static and shared by all views. setActiveDashboard walks the open views and tells
 * each view's state listeners when its dashboard leaves or becomes active. The message methods
 * pass straight to the shared human interface, which must be set before any of them runs.
 */
package com.dynatrace.diagnostics.sdk.dashboard.internal;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractPortletViewer;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInitializationException;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.ViewerControllerInterface;
import com.dynatrace.diagnostics.sdk.dashboard.ViewerStateListener;
import com.dynatrace.diagnostics.sdk.ui.theme.AbstractTheme;

/**
 * The workbench view that shows one dashlet of the active dashboard. The view's secondary id is
 * the id of the dashlet; the view makes the viewer that the dashlet's type names and serves as
 * its controller.
 */
public class PortletView extends ViewPart implements ViewerControllerInterface {

	private static final Logger logger = Logger.getLogger(PortletView.class.getName());

	private static volatile HumanInterface humanInterface;
	private static volatile DashboardInterface activeDashboard;
	private static volatile AbstractTheme defaultTheme;
	/** the open views */
	private static final Set<PortletView> VIEWS = new CopyOnWriteArraySet<PortletView>();

	/**
	 * Stays null when there was no active dashboard at init, no secondary id, or no dashlet with
	 * that id; createPartControl then only shows a label.
	 */
	private PortletInterface portlet;
	private AbstractPortletViewer<?, ?> viewer;
	private final List<ViewerStateListener> stateListeners = new ArrayList<ViewerStateListener>();

	public static void setHumanInterface(HumanInterface humanInterface) {
		PortletView.humanInterface = humanInterface;
	}

	public static DashboardInterface getActiveDashboard() {
		return activeDashboard;
	}

	/**
	 * Makes the dashboard the one whose dashlets the views show; the viewers of the old and the
	 * new dashboard are told that they became inactive or active.
	 */
	public static void setActiveDashboard(DashboardInterface dashboard) {
		// The new value is stored before the identity check, so setting the same dashboard again
		// fires nothing. Example: switching from A to B deactivates views of A, activates views of
		// B, and leaves views of other dashboards alone.
		DashboardInterface old = activeDashboard;
		activeDashboard = dashboard;
		if (old == dashboard) {
			return;
		}
		// VIEWS is copy-on-write, so views opened or disposed during this loop neither break it
		// nor show up in it.
		for (PortletView view : VIEWS) {
			DashboardInterface viewDashboard = view.portlet == null ? null : view.portlet.getDashboard();
			if (viewDashboard == null) {
				continue;
			}
			if (viewDashboard == old) {
				view.fireStateChanged(false);
			} else if (viewDashboard == dashboard) {
				view.fireStateChanged(true);
			}
		}
	}

	public static void setDefaultTheme(AbstractTheme theme) {
		defaultTheme = theme;
	}

	@Override
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
		// The volatile field is read once so the null check and the lookup use the same dashboard.
		DashboardInterface dashboard = activeDashboard;
		String portletId = site.getSecondaryId();
		if (dashboard != null && portletId != null) {
			portlet = dashboard.getPortletById(portletId);
		}
		if (portlet != null) {
			// the folder presentation finds the dashlet of a part by this property
			setPartProperty("portletId", portletId); //$NON-NLS-1$
			setPartName(portlet.getName());
			setTitleToolTip(portlet.getDescription());
		}
		// Even a view without a dashlet is registered; the null check in setActiveDashboard skips
		// it.
		VIEWS.add(this);
	}

	@Override
	public void createPartControl(Composite parent) {
		if (portlet == null) {
			new Label(parent, SWT.NONE).setText("The dashlet is not part of the active dashboard.");
			return;
		}
		try {
			// On failure viewer stays null, so setFocus and dispose skip it.
			viewer = createViewer();
		} catch (PortletInitializationException e) {
			logger.log(Level.WARNING, "Cannot show dashlet " + portlet.getName(), e);
			// An exception with no message is shown by its toString instead.
			new Label(parent, SWT.WRAP).setText(e.getMessage() == null ? e.toString() : e.getMessage());
			return;
		}
		viewer.setSite(getSite());
		viewer.createContent(parent);
		ISelectionProvider selectionProvider = viewer.getSelectionProvider();
		if (selectionProvider != null) {
			getSite().setSelectionProvider(selectionProvider);
		}
		// the viewer sets the context menus on its own controls
		viewer.createContextMenu(new MenuManager());
		viewer.createContextMenus(MenuManager::new);
		viewer.extendToolbar(getViewSite().getActionBars().getToolBarManager());
		// Runs after extendToolbar so the viewer's new toolbar items are shown.
		getViewSite().getActionBars().updateActionBars();
		// Only a theme set before this call is applied to the new viewer.
		if (defaultTheme != null) {
			viewer.applyTheme(defaultTheme);
		}
	}

	private AbstractPortletViewer<?, ?> createViewer() throws PortletInitializationException {
		PortletTypeInterface type = portlet.getConfig().getType();
		// A null type also fails this test, giving a message that names 'null'.
		if (!(type instanceof PortletType)) {
			throw new PortletInitializationException("Dashlet type '" + type + "' names no viewer");
		}
		PortletType portletType = (PortletType) type;
		// The viewer class is made through a constructor taking (PortletInterface,
		// ViewerControllerInterface), passed this view's dashlet and the view itself as its
		// controller.
		return portletType.create(portletType.getViewerClassName(), "viewer", AbstractPortletViewer.class, new Class<?>[] {
				PortletInterface.class, ViewerControllerInterface.class }, portlet, this);
	}

	public PortletInterface getPortlet() {
		return portlet;
	}

	public AbstractPortletViewer<?, ?> getViewer() {
		return viewer;
	}

	@Override
	public void setFocus() {
		if (viewer != null) {
			viewer.setFocus();
		}
	}

	@Override
	public void dispose() {
		// Removing first stops setActiveDashboard from firing events at a view being disposed.
		VIEWS.remove(this);
		if (viewer != null) {
			viewer.dispose();
		}
		super.dispose();
	}

	private void fireStateChanged(boolean activated) {
		List<ViewerStateListener> listeners;
		// Listeners are copied under the lock and called outside it, so a listener may add or
		// remove listeners during its callback.
		synchronized (stateListeners) {
			listeners = new ArrayList<ViewerStateListener>(stateListeners);
		}
		for (ViewerStateListener listener : listeners) {
			if (activated) {
				listener.activated();
			} else {
				listener.deactivated();
			}
		}
	}

	@Override
	public void runInDisplayThread(Runnable runnable, boolean async) {
		Display display = Display.getDefault();
		if (async) {
			// asyncExec returns at once; syncExec waits until the runnable has run in the UI
			// thread.
			display.asyncExec(runnable);
		} else {
			display.syncExec(runnable);
		}
	}

	@Override
	public boolean isActivated() {
		// Compares by identity, as setActiveDashboard does, so the answer matches the events fired
		// there.
		return portlet != null && activeDashboard != null && portlet.getDashboard() == activeDashboard;
	}

	@Override
	public void addStateListener(ViewerStateListener listener) {
		synchronized (stateListeners) {
			stateListeners.add(listener);
		}
	}

	@Override
	public void removeStateListener(ViewerStateListener listener) {
		synchronized (stateListeners) {
			stateListeners.remove(listener);
		}
	}

	@Override
	public void showInformation(String message) {
		humanInterface.showInformation(message);
	}

	@Override
	public void showWarning(String message) {
		humanInterface.showWarning(message);
	}

	@Override
	public void showWarning(String message, Shell shell) {
		humanInterface.showWarning(message, shell);
	}

	@Override
	public void showError(String message) {
		humanInterface.showError(message);
	}

	@Override
	public void showManual(Class<?> helpId) {
		humanInterface.showManual(helpId);
	}

	@Override
	public void showStatus(String status) {
		humanInterface.showStatus(status);
	}

	@Override
	public InteractionResult showConfirm(String message, String messageId) {
		return humanInterface.showConfirm(message, messageId);
	}

	@Override
	public InteractionResult showSuppressibleWarning(String message, String dialogId, boolean showCancel) {
		return humanInterface.showSuppressibleWarning(message, dialogId, showCancel);
	}
}
