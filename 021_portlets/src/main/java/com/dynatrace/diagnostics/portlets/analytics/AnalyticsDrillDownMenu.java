/*
 * Builds a context menu of drill-down actions, each of which opens a new portlet based on the
 * current portlet's selection. Each time the menu is shown, all items are removed and updateMenu
 * rebuilds them from the protected hooks (path identifiers, selected records, timeframe, threads),
 * which return null unless overridden. If that leaves the menu empty, a disabled Empty entry is
 * shown instead. Registry portlet types are offered when they support timeframe or thread
 * filtering, need no special APIs, or support an API found in the selected paths. Their actions
 * are sorted by name and grouped by diagnostics category. Running an action posts an
 * AddPortletToDashboardRequest with references chosen by display mode, a filter from
 * DrillDownFilterGenerator and the selected records.
 */
package com.dynatrace.diagnostics.portlets.analytics;

import com.dynatrace.diagnostics.core.datacenter.shared.ExtendedPathIdentifier;
import com.dynatrace.diagnostics.core.datacenter.shared.PurePathState;
import com.dynatrace.diagnostics.sdk.analytics.AnalyticsDescriptorInterface;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractDataProvider;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeRegistry;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.GenericFilterConfig;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.TimeframeFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.internal.DiagnosticsCategory;
import com.dynatrace.diagnostics.sdk.dashboard.requests.AddPortletToDashboardRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveRequestResponseIdentifier;
import com.dynatrace.diagnostics.sdk.sessions.DataSourceReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.sdk.ui.actions.DashboardDrillDownMenu;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.ThreadFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.ThreadFilterCriterion.ThreadEntry;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsPortletConfig;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsPortletConfig.DisplayMode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;

public class AnalyticsDrillDownMenu extends MenuManager {

	/**
	 * Placeholder entry kept disabled. The same instance is re-added whenever a rebuild leaves the
	 * menu empty.
	 */
	private AbstractAction emptyEnry = new AbstractAction("Empty") {
	};
	/**
	 * Supplies the portlet config, portlet id and session reference, and carries the posted
	 * requests.
	 */
	private AbstractDataProvider<?, ?> dataProvider;
	/**
	 * Built once from the portlet config at construction and shared by every action that
	 * updateMenu creates.
	 */
	private DrillDownFilterGenerator drillDownFilterGenerator;

	public AnalyticsDrillDownMenu(AbstractDataProvider<?, ?> dataProvider) {
		this(dataProvider, "Drill Down");

	}

	public AnalyticsDrillDownMenu(AbstractDataProvider<?, ?> dataProvider, String title) {
		super(title);
		this.dataProvider = dataProvider;
		this.emptyEnry.setEnabled(false);
		// The initial Empty item gives the menu content before it is first shown. With
		// remove-all-when-shown set, every opening clears the items so that the listener can
		// rebuild them.
		add(this.emptyEnry);
		setRemoveAllWhenShown(true);
		addMenuListener(new InternalMenuListener());
		this.drillDownFilterGenerator = new DrillDownFilterGenerator(dataProvider.getPortletConfig());
	}

	private class InternalMenuListener implements IMenuListener {

		@Override
		public void menuAboutToShow(final IMenuManager manager) {
			updateMenu();
			// updateMenu can return without adding anything: in Difference mode, or when no path
			// is finished and the selection gives no timeframe or threads. The disabled
			// placeholder then fills the menu.
			if (isEmpty()) {
				add(emptyEnry);
			}
		}

	}

	/**
	 * One menu entry per target portlet type. It captures the selection state when the menu is
	 * built, so running it later uses what was selected when the menu opened.
	 */
	private class InternalDrillDownAction extends AbstractAction {

		private Collection<ExtendedPathIdentifier> pathIdentifiers;
		private Collection<?> selectedRecords;

		private PortletTypeInterface targetType;
		private LocationIndependentTimeframe timeFrameBySelection;
		private Collection<ThreadEntry> threadsBySelection;
		private Collection<ThreadEntry> availableThreads;
		private DrillDownFilterGenerator filterGenerator;

		private InternalDrillDownAction(DrillDownFilterGenerator filterGenerator, PortletTypeInterface targetType,
				Collection<ExtendedPathIdentifier> pathIdentifiers, Collection<?> selectedRecords,
				LocationIndependentTimeframe timeFrameBySelection, Collection<ThreadEntry> availableThreads,
				Collection<ThreadEntry> threadsBySelection) {
			super();
			this.filterGenerator = filterGenerator;
			this.targetType = targetType;
			// A null collection becomes an empty list, so the filter generator always receives a
			// non-null path collection.
			if (pathIdentifiers == null) {
				this.pathIdentifiers = new ArrayList<ExtendedPathIdentifier>(0);
			} else {
				this.pathIdentifiers = pathIdentifiers;
			}
			this.selectedRecords = selectedRecords;
			this.timeFrameBySelection = timeFrameBySelection;
			this.threadsBySelection = threadsBySelection;
			this.availableThreads = availableThreads;
			setImageReference(targetType.getIcon());
		}

		@Override
		public String getText() {
			return this.targetType.getName();
		}

		public DiagnosticsCategory getDiagnosticsCategory() {
			return this.targetType.getDiagnosticsCategory();
		}

		public void runWithEvent(Event event) {
			// Holding Shift while choosing the entry flips the dashboard's open-in-new-dashboard
			// setting below.
			boolean shiftPressed = (event.stateMask & SWT.SHIFT) != 0;
			AddPortletToDashboardRequest request = new AddPortletToDashboardRequest(dataProvider.getPortletId(),
					InteractiveRequestResponseIdentifier.AddPortlet);
			request.setPortletType(this.targetType);
			PortletConfig<?> portletConfig = AnalyticsDrillDownMenu.this.dataProvider.getPortletConfig();
			// Both the source and the target are comparable, so the target follows the display
			// mode. In Difference mode it gets both the base and the compare references.
			if (portletConfig.getType().isComparable() && targetType.isComparable()
					&& portletConfig instanceof AnalyticsPortletConfig) {
				DisplayMode displayMode = ((AnalyticsPortletConfig) portletConfig).getDisplayMode();
				switch (displayMode) {
				case Base:
					request.setSourceReference(getDataProviderSourceReference());
					request.setSessionReference(getDataProviderSessionReference());
					break;
				case Compare:
					request.setSourceReference(getDataProviderCompareSourceReference());
					request.setSessionReference(getDataProviderCompareSessionReference());
					break;
				case Difference:
					request.setSourceReference(getDataProviderSourceReference());
					request.setSessionReference(getDataProviderSessionReference());
					request.setCompareSourceReference(getDataProviderCompareSourceReference());
					request.setCompareSessionReference(getDataProviderCompareSessionReference());
					break;
				}
			} else if (portletConfig.getType().isComparable() && portletConfig instanceof AnalyticsPortletConfig) {
				DisplayMode displayMode = ((AnalyticsPortletConfig) portletConfig).getDisplayMode();
				switch (displayMode) {
				case Base:
					request.setSourceReference(getDataProviderSourceReference());
					request.setSessionReference(getDataProviderSessionReference());
					break;
				case Compare:
					request.setSourceReference(getDataProviderCompareSourceReference());
					request.setSessionReference(getDataProviderCompareSessionReference());
					break;
				case Difference:
					return;
				}
			} else {
				// Non-comparable sources and configs that are not analytics configs use the base
				// source and session.
				request.setSourceReference(getDataProviderSourceReference());
				request.setSessionReference(getDataProviderSessionReference());
			}

			DashboardConfig dashboardConfig = portletConfig.getDashboardConfig();
			boolean openInNewDasboard = dashboardConfig.getOpenDrillDownInNewDashboard();
			// Example: with the setting true and Shift held, the result is false, so the portlet
			// is added to the current dashboard.
			if (shiftPressed) {
				// invert the userconfig-setting depending on the state of the
				// shift-Key
				openInNewDasboard = !openInNewDasboard;
			}

			// The generator turns the captured timeframe, paths, records and threads into criteria
			// that suit the target type.
			Set<AbstractFilterCriterion> targetFilterCriteria = filterGenerator.createDashletDrillDownTargetFilterCriteria(
					this.timeFrameBySelection, this.pathIdentifiers, this.selectedRecords, this.threadsBySelection,
					this.availableThreads, this.targetType);
			GenericFilterConfig targetFilterConfig = new GenericFilterConfig();
			targetFilterConfig.addCriteria(targetFilterCriteria);
			request.setFilterConfig(targetFilterConfig);

			request.setOpenInNewDashboard(openInNewDasboard);
			// The records collection is wrapped as the single array element, so the target
			// receives the collection itself.
			request.setInitialData(new Object[] { this.selectedRecords });
			AnalyticsDrillDownMenu.this.dataProvider.postRequest(request, null);
		}
	}

	/**
	 * True only when a selection timeframe exists and the target type lists
	 * TimeframeFilterCriterion among its supported criteria.
	 */
	private boolean supportsTimeframeFiltering(PortletTypeInterface portletType, LocationIndependentTimeframe timeFrame) {
		if (timeFrame == null) {
			return false;
		}
		Set<Class<? extends AbstractFilterCriterion>> supportedFilterCriterionTypes = portletType.getSupportedFilterCriterionTypes();
		return supportedFilterCriterionTypes.contains(TimeframeFilterCriterion.class);
	}

	/**
	 * True only when the selection gave threads and the target type lists ThreadFilterCriterion
	 * among its supported criteria.
	 */
	private boolean supportedThreadFiltering(PortletTypeInterface portletType, Collection<ThreadEntry> threads) {
		if (threads == null) {
			return false;
		}
		Set<Class<? extends AbstractFilterCriterion>> supportedFilterCriterionTypes = portletType.getSupportedFilterCriterionTypes();
		return supportedFilterCriterionTypes.contains(ThreadFilterCriterion.class);
	}

	/**
	 * Runs on each show after all items have been removed, and appends the entries in category
	 * groups.
	 */
	private void updateMenu() {

		PortletConfig<?> portletConfig = this.dataProvider.getPortletConfig();

		HashSet<String> filteredApis = new HashSet<String>();
		Collection<?> selectedRecords = this.getSelectedRecords();
		LocationIndependentTimeframe timeFrameBySelection = null;
		Collection<ThreadEntry> threadsBySelection = null;
		Collection<ThreadEntry> availableThreads = null;
		boolean finished = false;
		boolean isDifferentialDrillDown = portletConfig.getType().isComparable()
				&& (portletConfig instanceof AnalyticsPortletConfig)
				&& ((AnalyticsPortletConfig) portletConfig).getDisplayMode() == DisplayMode.Difference;
		// In Difference mode the method returns at once, so no drill-down entries are offered.
		if (isDifferentialDrillDown) {
			return;
		}

		Collection<ExtendedPathIdentifier> pathIdentifiers = this.getPathIdentifiers();
		if (pathIdentifiers != null) {
			for (ExtendedPathIdentifier pathIdentifier : pathIdentifiers) {
				int state = pathIdentifier.getState();
				// finished becomes true as soon as any one path is no longer processing. Example:
				// one processing path and one done path give true.
				finished |= !PurePathState.isPurePathProcessing(state);
				// API strings from all paths merge into one set, which is used later to match
				// portlet types that support special APIs.
				String[] apiStrings = pathIdentifier.getApiStrings();
				if (apiStrings == null || apiStrings.length == 0) {
					continue;
				}
				for (String api : apiStrings) {
					filteredApis.add(api);
				}

			}

		}
		// A selection that yields a timeframe or threads enables the entries even when there are
		// no paths or every path is still processing.
		if (selectedRecords != null && !selectedRecords.isEmpty()) {
			timeFrameBySelection = this.getTimeFrameBySelection(selectedRecords);
			if (timeFrameBySelection != null) {
				finished = true;
			}

			threadsBySelection = this.getThreadsBySelection(selectedRecords);
			if (threadsBySelection != null) {
				// Available threads are fetched only when the selection yields threads.
				availableThreads = getAvailableThreads();
				finished = true;
			}
		}
		// With nothing to drill into, the menu stays empty and the listener adds the placeholder.
		if (!finished) {
			return;
		}

		// Both lists are later merged and sorted together. The split only records which test
		// admitted a type; special-API types are appended after the others before the sort.
		List<PortletTypeInterface> supportingAllPortletTypes = new ArrayList<PortletTypeInterface>();
		List<PortletTypeInterface> supportingSpecialPortletTypes = new ArrayList<PortletTypeInterface>();

		Collection<PortletTypeInterface> portletTypes = PortletTypeRegistry.getInstance().getUserPortletTypes();
		for (PortletTypeInterface portletType : portletTypes) {
			// Types hidden from the drill-down menu are never offered.
			if (!portletType.isAvailableInDrillDownMenu()) {
				continue;
			}
			if (isDifferentialDrillDown && !portletType.isComparable()) {
				continue;
			}
			boolean supportsTimeframeFiltering = supportsTimeframeFiltering(portletType, timeFrameBySelection);

			// The tests run in order: timeframe, threads, then the analytics descriptor, and the
			// first one that passes admits the type. A type without a descriptor that fails both
			// filter tests is left out.
			if (supportsTimeframeFiltering) {
				supportingAllPortletTypes.add(portletType);
				continue;
			}

			boolean supportsThreadsFiltering = supportedThreadFiltering(portletType, threadsBySelection);

			if (supportsThreadsFiltering) {
				supportingAllPortletTypes.add(portletType);
				continue;
			}

			AnalyticsDescriptorInterface analyticsDescriptor = portletType.getAnalyticsDescriptor();
			if (analyticsDescriptor == null) {
				continue;
			}
			boolean supportsSpecialApis = analyticsDescriptor.supportsSpecialApis();

			// A descriptor that needs no special APIs admits the type whatever the paths contain.
			if (!supportsSpecialApis) {
				supportingAllPortletTypes.add(portletType);
				continue;
			}

			String[] supportedSpecialApis = analyticsDescriptor.getSupportedSpecialApis();
			if (supportedSpecialApis == null) {
				continue;
			}

			// Example: paths with APIs {A, B} and a type supporting {C, B} match on B. The break
			// stops at the first match, so the type is added once.
			for (String supportedSpecialApi : supportedSpecialApis) {
				if (filteredApis.contains(supportedSpecialApi)) {
					supportingSpecialPortletTypes.add(portletType);
					break;
				}
			}

		}

		List<InternalDrillDownAction> allActions = new ArrayList<InternalDrillDownAction>();

		// all actions sorted into DiagnosticsCategories
		List<InternalDrillDownAction> otherActions = new ArrayList<InternalDrillDownAction>();
		List<InternalDrillDownAction> performanceActions = new ArrayList<InternalDrillDownAction>();
		List<InternalDrillDownAction> eventsActions = new ArrayList<InternalDrillDownAction>();
		List<InternalDrillDownAction> runtimeActions = new ArrayList<InternalDrillDownAction>();

		// generate drilldown-actions for the supporting portlet-types
		for (PortletTypeInterface targetType : supportingAllPortletTypes) {
			allActions.add(new InternalDrillDownAction(this.drillDownFilterGenerator, targetType, pathIdentifiers, selectedRecords,
					timeFrameBySelection, availableThreads, threadsBySelection));
		}

		for (PortletTypeInterface targetType : supportingSpecialPortletTypes) {
			allActions.add(new InternalDrillDownAction(this.drillDownFilterGenerator, targetType, pathIdentifiers, selectedRecords,
					timeFrameBySelection, availableThreads, threadsBySelection));
		}

		// sort the drilldown-actions alphabetically
		Collections.sort(allActions, new Comparator<InternalDrillDownAction>() {
			@Override
			public int compare(InternalDrillDownAction o1, InternalDrillDownAction o2) {
				return o1.getText().compareToIgnoreCase(o2.getText());
			}
		});

		// sort drilldown-actions into the matchin DiagnosticsCategory
		for (InternalDrillDownAction internalDrillDownAction : allActions) {
			DiagnosticsCategory category = internalDrillDownAction.getDiagnosticsCategory();
			if (category == DiagnosticsCategory.Performance) {
				performanceActions.add(internalDrillDownAction);
				continue;
			}

			if (category == DiagnosticsCategory.Events) {
				eventsActions.add(internalDrillDownAction);
				continue;
			}

			if (category == DiagnosticsCategory.Runtime) {
				runtimeActions.add(internalDrillDownAction);
				continue;
			}

			otherActions.add(internalDrillDownAction);
		}

		// add no category drilldown-actions
		for (InternalDrillDownAction internalDrillDownAction : otherActions) {
			this.add(internalDrillDownAction);
		}

		// Groups follow in the order other, performance, events, runtime, and a separator is added
		// whether or not the next group has entries.
		this.add(new Separator());
		for (InternalDrillDownAction internalDrillDownAction : performanceActions) {
			this.add(internalDrillDownAction);
		}

		this.add(new Separator());
		for (InternalDrillDownAction internalDrillDownAction : eventsActions) {
			this.add(internalDrillDownAction);
		}

		this.add(new Separator());
		for (InternalDrillDownAction internalDrillDownAction : runtimeActions) {
			this.add(internalDrillDownAction);
		}

		// Extra dashboard drill-down entries are appended only when there are path identifiers.
		// Their data source again follows the display mode.
		if (pathIdentifiers != null && pathIdentifiers.size() > 0) {

			DataSourceReference dataSource = null;

			if (portletConfig.getType().isComparable() && portletConfig instanceof AnalyticsPortletConfig) {
				DisplayMode displayMode = ((AnalyticsPortletConfig) portletConfig).getDisplayMode();
				switch (displayMode) {
				case Base:
					dataSource = new DataSourceReference(this.getDataProviderSourceReference(), this.getDataProviderSessionReference());
					break;
				case Compare:
					dataSource = new DataSourceReference(this.getDataProviderCompareSourceReference(),
							this.getDataProviderCompareSessionReference());
					break;
				case Difference:
					return;
				}
			} else {
				dataSource = new DataSourceReference(this.getDataProviderSourceReference(), this.getDataProviderSessionReference());
			}

			DashboardDrillDownMenu dashboardDrillDownMenu = new DashboardDrillDownMenu(
					(PortletConfig) this.dataProvider.getPortletConfig(), dataSource, (AbstractDataProvider) this.dataProvider,
					pathIdentifiers);
			List<AbstractAction> actions = dashboardDrillDownMenu.createActions();
			// A separator goes in only when the extra menu produced entries.
			if (actions.size() > 0) {
				this.add(new Separator());
			}
			for (AbstractAction action : actions) {
				this.add(action);

			}
		}

	}

	/**
	 * Returns null unless overridden. Null means no paths, so only the selection can enable the
	 * entries.
	 */
	protected Collection<ExtendedPathIdentifier> getPathIdentifiers() {
		return null;
	}

	/**
	 * Null means the selection gives no timeframe, so timeframe filtering does not admit any type.
	 */
	protected LocationIndependentTimeframe getTimeFrameBySelection(Collection<?> selectedRecords) {
		return null;
	}

	/**
	 * Null means no threads, and getAvailableThreads is then never called.
	 */
	protected Collection<ThreadEntry> getThreadsBySelection(Collection<?> selectedRecords) {
		return null;
	}

	protected Collection<ThreadEntry> getAvailableThreads() {
		return null;
	}

	/**
	 * Null or empty skips both the timeframe lookup and the thread lookup.
	 */
	protected Collection<?> getSelectedRecords() {
		return null;
	}

	/**
	 * The base source comes from the portlet config, but the base session comes from the data
	 * provider. Both compare references come from the config.
	 */
	private AbstractSourceReference getDataProviderSourceReference() {
		return dataProvider.getPortletConfig().getSourceReference();
	}

	protected SessionReference getDataProviderSessionReference() {
		return dataProvider.getSessionReference();
	}

	private AbstractSourceReference getDataProviderCompareSourceReference() {
		return dataProvider.getPortletConfig().getCompareSourceReference();
	}

	private SessionReference getDataProviderCompareSessionReference() {
		return dataProvider.getPortletConfig().getCompareSessionReference();
	}
}
