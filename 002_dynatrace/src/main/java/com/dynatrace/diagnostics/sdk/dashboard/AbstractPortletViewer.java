package com.dynatrace.diagnostics.sdk.dashboard;

import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPartSite;

import com.dynatrace.diagnostics.core.datacenter.shared.ExtendedPathIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.TimeframeFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardFeeder;
import com.dynatrace.diagnostics.sdk.dashboard.internal.ContextMenuFactory;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryDetailsProvider;
import com.dynatrace.diagnostics.sdk.ui.components.filter.FilterProvider;
import com.dynatrace.diagnostics.sdk.ui.components.filter.Filterable;
import com.dynatrace.diagnostics.sdk.ui.theme.AbstractTheme;

/**
 * Base of the viewers of dashlets: shows the data of a dashlet's data provider in SWT controls.
 * A viewer follows its dashlet's settings ({@link #configChanged(PropertyChangeEvent)}) and data
 * model ({@link #dataModelChanged()}, always called in the UI thread) until it is disposed, and
 * may offer pages of its own in the dashlet's customize dialog.
 *
 * @param <PC> the settings of the dashlet
 * @param <DP> the data provider of the dashlet
 */
public abstract class AbstractPortletViewer<PC extends PortletConfig<?>, DP extends DataProviderInterface> {

	/** The open viewers by the settings of their dashlet. */
	private static final Map<PortletConfig<?>, AbstractPortletViewer<?, ?>> VIEWERS = new WeakHashMap<PortletConfig<?>, AbstractPortletViewer<?, ?>>();

	protected final PortletInterface portlet;
	protected final ViewerControllerInterface controller;

	private IWorkbenchPartSite site;
	private ISelectionProvider selectionProvider;
	private boolean disposed;
	private volatile boolean initialized;
	/** The controls whose content can be filtered, with what filters them, in the order they were registered. */
	private final Map<Control, Filterable> filterableControls = new LinkedHashMap<Control, Filterable>();
	private Control activeFilterableControl;
	private SummaryDetailsProvider<?> summaryContentProvider;

	private final PropertyChangeListener configListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent event) {
			if (!disposed) {
				configChanged(event);
			}
		}
	};

	private final PropertyChangeListener dataProviderListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent event) {
			if (!AbstractDataProvider.PROPERTY_DATA_MODEL.equals(event.getPropertyName())) {
				return;
			}
			controller.runInDisplayThread(new Runnable() {
				@Override
				public void run() {
					if (!disposed) {
						initialized = true;
						dataModelChanged();
					}
				}
			}, true);
		}
	};

	public AbstractPortletViewer(PortletInterface portlet, ViewerControllerInterface controller) {
		this.portlet = portlet;
		this.controller = controller;
		PortletConfig<?> config = portlet.getConfig();
		if (config != null) {
			config.addPropertyChangeListener(configListener);
			synchronized (VIEWERS) {
				VIEWERS.put(config, this);
			}
		}
		DataProviderInterface dataProvider = portlet.getDataProvider();
		if (dataProvider != null) {
			dataProvider.addPropertyChangeListener(dataProviderListener);
		}
	}

	/** The open viewer of the dashlet with the settings; null if there is none. */
	public static AbstractPortletViewer<?, ?> getViewer(PortletConfig<?> portletConfig) {
		synchronized (VIEWERS) {
			return VIEWERS.get(portletConfig);
		}
	}

	/** Makes the controls of the viewer in the parent. */
	public abstract void createContent(Composite parent);

	/** A setting of the dashlet has changed. */
	protected abstract void configChanged(PropertyChangeEvent event);

	/** The data model of the data provider has changed; called in the UI thread. */
	protected abstract void dataModelChanged();

	public PortletInterface getPortlet() {
		return portlet;
	}

	@SuppressWarnings("unchecked")
	public PC getPortletConfig() {
		return (PC) portlet.getConfig();
	}

	@SuppressWarnings("unchecked")
	public DP getDataProvider() {
		return (DP) portlet.getDataProvider();
	}

	/**
	 * The provider of the summary tooltips and details of the rows the viewer shows, made on first
	 * use by the dashlet's type ({@link PortletTypeInterface#createSummaryContentProvider()}).
	 */
	@SuppressWarnings("unchecked")
	public <T> SummaryDetailsProvider<T> getSummaryContentProvider() {
		if (summaryContentProvider == null) {
			PortletConfig<?> config = portlet.getConfig();
			PortletTypeInterface type = config == null ? null : config.getType();
			try {
				summaryContentProvider = type != null ? type.createSummaryContentProvider() : new SummaryDetailsProvider<Object>();
			} catch (PortletInitializationException e) {
				throw new IllegalStateException(e.getMessage(), e);
			}
			summaryContentProvider.setViewer(this);
			summaryContentProvider.setDataProvider(portlet.getDataProvider());
		}
		return (SummaryDetailsProvider<T>) summaryContentProvider;
	}

	/**
	 * The timeframe a drill-down from the selected records covers: here the timeframe of the
	 * dashlet's filter, or of the dashboard's if the dashlet has none; viewers that know the times
	 * of their records narrow it.
	 */
	protected LocationIndependentTimeframe getTimeFrame(Collection<?> selectedRecords) {
		PortletConfig<?> config = portlet.getConfig();
		if (config == null) {
			return null;
		}
		TimeframeFilterCriterion criterion = config.getFilterConfig() == null ? null : config.getFilterConfig().getCriterion(TimeframeFilterCriterion.class);
		if (criterion == null && config.getDashboardConfig() != null && config.getDashboardConfig().getFilterConfig() != null) {
			criterion = config.getDashboardConfig().getFilterConfig().getCriterion(TimeframeFilterCriterion.class);
		}
		return criterion == null ? null : criterion.getTimeframe();
	}

	public ViewerControllerInterface getController() {
		return controller;
	}

	public IWorkbenchPartSite getSite() {
		return site;
	}

	public void setSite(IWorkbenchPartSite site) {
		this.site = site;
	}

	/** Brings the viewer to the front: gives it the focus. */
	public void activate() {
		setFocus();
	}

	public void setFocus() {
	}

	public ISelectionProvider getSelectionProvider() {
		return selectionProvider;
	}

	protected void setSelectionProvider(ISelectionProvider selectionProvider) {
		this.selectionProvider = selectionProvider;
	}

	/** The paths of the records selected in the viewer; empty for viewers without paths. */
	public Collection<ExtendedPathIdentifier> getSelectedPathIdentifiers() {
		return Collections.emptyList();
	}

	/** Adds the viewer's entries to the context menu of its controls. */
	public void createContextMenu(MenuManager menuManager) {
	}

	/** Adds the viewer's entries to the context menus the factory makes. */
	public void createContextMenus(ContextMenuFactory factory) {
	}

	/** Adds the viewer's entries to the dashlet's toolbar. */
	/** Whether the viewer has something to copy now; a viewer that copies overrides the three copy methods. */
	public boolean isCopyOptionEnabled() {
		return false;
	}

	/** The formats the viewer copies to the clipboard. */
	public Transfer[] getSupportedCopyTransfers() {
		return new Transfer[0];
	}

	/** Hands the data to copy to the feeder. */
	public void provideCopyDataSet(ClipboardFeeder clipboardFeeder) {
	}

	public void extendToolbar(IToolBarManager toolBar) {
	}

	/**
	 * Adds a menu of the dashboards the dashlet links to (none when it links to none); choosing one
	 * asks the client to open it.
	 */
	protected void addDashboardLinkMenu(MenuManager menuManager) {
		final PC portletConfig = getPortletConfig();
		if (portletConfig == null || portletConfig.getDashboardLinks().isEmpty()) {
			return;
		}
		MenuManager linkMenu = new MenuManager("Open Dashboard"); //$NON-NLS-1$
		for (final DashboardLink link : portletConfig.getDashboardLinks()) {
			linkMenu.add(new org.eclipse.jface.action.Action(link.getName()) {
				@Override
				public void run() {
					((com.dynatrace.diagnostics.sdk.dashboard.internal.Portlet) getPortlet()).postRequest(
							new com.dynatrace.diagnostics.sdk.dashboard.requests.ActivateDashboardRequest(portletConfig.getId(), link, null, false, null, null));
				}
			});
		}
		menuManager.add(linkMenu);
	}

	/** Checks the user's rights on the dashlet's source, through its data provider; null without one. */
	public com.dynatrace.diagnostics.sdk.security.PermissionChecker getPermissionChecker() {
		final DP dataProvider = getDataProvider();
		if (dataProvider == null) {
			return null;
		}
		return new com.dynatrace.diagnostics.sdk.security.PermissionChecker() {
			@Override
			public boolean hasPermission(com.dynatrace.diagnostics.sdk.security.Permission... permissions) {
				return dataProvider.hasPermission(permissions);
			}
		};
	}

	/** Checks the user's rights on the sessions of the dashlet's source, through its data provider; null without one. */
	public com.dynatrace.diagnostics.sdk.security.SystemPermissionChecker getSystemPermissionChecker() {
		final DP dataProvider = getDataProvider();
		if (dataProvider == null) {
			return null;
		}
		return new com.dynatrace.diagnostics.sdk.security.SystemPermissionChecker() {
			@Override
			public boolean hasPermission(com.dynatrace.diagnostics.sdk.security.Permission... permissions) {
				return dataProvider.hasPermission(permissions);
			}

			@Override
			public boolean hasSystemPermission(SessionReference sessionReference, com.dynatrace.diagnostics.sdk.security.Permission... permissions) {
				return dataProvider.hasSystemPermission(sessionReference, permissions);
			}

			@Override
			public boolean hasAnySystemPermission(SessionReference sessionReference) {
				for (com.dynatrace.diagnostics.sdk.security.Permission permission : com.dynatrace.diagnostics.sdk.security.Permission.getBuiltInPermissions()) {
					if (permission.getUsage() == com.dynatrace.diagnostics.sdk.security.Permission.USAGE_SYSTEM_PROFILE
							&& dataProvider.hasSystemPermission(sessionReference, permission)) {
						return true;
					}
				}
				return false;
			}
		};
	}

	/** Adds the copy action, which copies the selected rows for a spreadsheet, to the context menu. */
	public void addExcelExportContextMenu(MenuManager menuManager, org.eclipse.jface.action.IAction copyAction) {
		if (copyAction != null) {
			menuManager.add(copyAction);
		}
	}

	public void applyTheme(AbstractTheme theme) {
	}

	public void dashboardModeChanged(DashboardMode newMode) {
	}

	/** The names of the viewer's own pages in the customize dialog; none by default. */
	public String[] getCustomizePageNames() {
		return new String[0];
	}

	/** The controls of the named customize page; null for a name the viewer does not know. */
	public Composite createCustomizeControls(String pageName, Composite parent, PC configuration, ContextHelpAreaComponent contextHelp) {
		return null;
	}

	public String getCustomizePageHintText(String pageName) {
		return null;
	}

	public String getCustomizePageTitle(String pageName) {
		return null;
	}

	/** Whether the viewer has shown data: its data model has changed at least once since it was made. */
	public boolean isInitialized() {
		return initialized;
	}

	public boolean isDisposed() {
		return disposed;
	}

	/**
	 * Makes the content of the control filterable: while the control has the focus (or, before any
	 * has had it, the first registered one) the filter text of the dashlet goes to the provider.
	 */
	public void registerFilterableControl(Control control, FilterProvider provider) {
		registerFilterableControl(control, (Filterable) provider, false);
	}

	/** As {@link #registerFilterableControl(Control, FilterProvider)}, for a data model. */
	public void registerFilterableControl(Control control, com.dynatrace.diagnostics.sdk.filter.FilterProvider provider) {
		registerFilterableControl(control, provider, false);
	}

	/**
	 * As {@link #registerFilterableControl(Control, FilterProvider)}; the provider is a
	 * {@link FilterProvider} or a data model's {@link com.dynatrace.diagnostics.sdk.filter.FilterProvider}.
	 * With <code>active</code> the control is the one filtered until another gets the focus.
	 */
	public void registerFilterableControl(final Control control, Filterable provider, boolean active) {
		if (control == null || provider == null || control.isDisposed()) {
			return;
		}
		boolean known = filterableControls.containsKey(control);
		filterableControls.put(control, provider);
		if (active || activeFilterableControl == null || activeFilterableControl.isDisposed()) {
			activeFilterableControl = control;
		}
		if (!known) {
			control.addListener(SWT.FocusIn, e -> activeFilterableControl = control);
			control.addListener(SWT.Dispose, e -> {
				filterableControls.remove(control);
				if (activeFilterableControl == control) {
					activeFilterableControl = filterableControls.isEmpty() ? null : filterableControls.keySet().iterator().next();
				}
			});
		}
	}

	/** What filters the control that has (or last had) the focus, or null if nothing is filterable. */
	public Filterable getActiveFilterProvider() {
		if (activeFilterableControl == null) {
			return null;
		}
		return filterableControls.get(activeFilterableControl);
	}

	/** Whether the dashlet has content that can be filtered now. */
	public boolean isFilterable() {
		Filterable provider = getActiveFilterProvider();
		return provider != null && provider.isFilterable();
	}

	/** Filters the active content by the text; null or empty clears the filter. */
	public void applyFilter(String filter) {
		Filterable provider = getActiveFilterProvider();
		if (provider == null || !provider.isFilterable()) {
			return;
		}
		if (filter == null || filter.isEmpty()) {
			provider.clearFilter();
		} else if (!hasEqualFilter(provider, filter)) {
			provider.applyFilter(filter);
		}
	}

	private static boolean hasEqualFilter(Filterable provider, String filter) {
		if (provider instanceof FilterProvider) {
			return ((FilterProvider) provider).hasEqualFilter(filter);
		}
		return provider instanceof com.dynatrace.diagnostics.sdk.filter.FilterProvider
				&& ((com.dynatrace.diagnostics.sdk.filter.FilterProvider) provider).hasEqualFilter(filter);
	}

	/**
	 * The sessions that copying, pasting and deleting in the dashlet act on, for the permission
	 * checks: the session of the dashlet; null if it has none.
	 */
	public SessionReference[] getSessionReferences() {
		SessionReference sessionReference = getPortletConfig() == null ? null : getPortletConfig().getSessionReference();
		return sessionReference == null ? null : new SessionReference[] { sessionReference };
	}

	/** Whether the client runs in viewer mode, where settings cannot be edited. */
	protected boolean isViewer() {
		return ClientUtils.isViewerMode();
	}

	/** Stops following the dashlet's settings and data. */
	public void dispose() {
		disposed = true;
		PortletConfig<?> config = portlet.getConfig();
		if (config != null) {
			config.removePropertyChangeListener(configListener);
			synchronized (VIEWERS) {
				if (VIEWERS.get(config) == this) {
					VIEWERS.remove(config);
				}
			}
		}
		DataProviderInterface dataProvider = portlet.getDataProvider();
		if (dataProvider != null) {
			dataProvider.removePropertyChangeListener(dataProviderListener);
		}
	}
}
