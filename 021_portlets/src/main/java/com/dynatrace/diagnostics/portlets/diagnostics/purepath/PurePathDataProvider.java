package com.dynatrace.diagnostics.portlets.diagnostics.purepath;

import com.dynatrace.diagnostics.core.analytics.PureNodeAnalyzerParameters;
import com.dynatrace.diagnostics.core.analytics.Record;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultRecordInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.core.datacenter.shared.PathInfo;
import com.dynatrace.diagnostics.core.datacenter.shared.PurePathState;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.portlets.system.BasicSystemDataProvider;
import com.dynatrace.diagnostics.portlets.system.SystemPortletConfig;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;
import com.dynatrace.diagnostics.sdk.core.MemoryHeapState;
import com.dynatrace.diagnostics.sdk.dashboard.DataModelInterface;
import com.dynatrace.diagnostics.sdk.dashboard.DataModelSorter;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeRegistry;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.PortletFilterConfig;
import com.dynatrace.diagnostics.sdk.dashboard.events.PortletRequestEvent;
import com.dynatrace.diagnostics.sdk.dashboard.requests.AddPortletToDashboardRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveRequestResponseIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.requests.MemoryManagedObjectContainer;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletRequestInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletResponseInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.RequestResponseType;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.tree.Filter;
import com.dynatrace.diagnostics.server.shared.ExecPathSelector;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;
import com.dynatrace.diagnostics.core.datacenter.shared.PurePathNodeInfoIdentifier;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.types.purepath.PathInfoInterface;
import com.dynatrace.diagnostics.server.shared.request.DecompileMethodRequest;
import com.dynatrace.diagnostics.server.shared.request.InstrumentationWizardRequest;
import com.dynatrace.diagnostics.server.shared.request.OpenInIdeRequest;
import com.dynatrace.diagnostics.server.shared.request.OpenIntegrationLink;
import com.dynatrace.diagnostics.server.shared.request.SubscribeMeasureRequest;
import com.dynatrace.diagnostics.server.shared.request.TransactionRequest;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultInterface;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsDataModelSorter;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsPortletConfig;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsPortletDataProvider;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyzerRequest;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyzerResponse;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyzerResultRecordProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The data provider for PurePath-related data, and all portlets therefore.
 * Data models are being used for PurePath data and aggregated node data.
 */
public class PurePathDataProvider extends AnalyticsPortletDataProvider<PathInfo, PurePathDataModelConfig, PurePathDataModel> {

	/**
	 * The property change listeners fired if the node data model changed.
	 */
	public static final String PROPERTY_NODE_DATA_MODEL_CHANGED = "nodeDataModelChanged";

	/** System container portlet settings */
	private SystemPortletConfig systemPortletConfig;
	/**
	 * System container data provider handling all non-analyzer responses and internal requests.
	 */
	private BasicSystemDataProvider systemDataProvider;

	/**
	 * The table data model for aggregated node data.
	 */
	private PureNodeDataModel pureNodeDataModel;

	/**
	 * Specific data model sorter for aggregated node data.
	 * Handles the flow when sorting and filtering.
	 */
	private DataModelSorter<NodeInfo> pureNodeDataModelSorter;

	/**
	 * Timestamp of the filter configuration used for the last node data request.
	 * Used to skip a new request if neither the selected path nor the filter changed.
	 */
	private long filterConfigTimestamp = -1L;

	/**
	 * Comparator for sequence diagram selection.
	 * <p><b>Important notice:</b><br>
	 * This field must not be <code>static</code> as it operates on the PurePath table configuration.
	 */
	private Comparator<PathInfo> sequenceDiagramPathSorter = new Comparator<PathInfo>() {
		public int compare(PathInfo o1, PathInfo o2) {
			// The ordering comes from the live PurePath table configuration and compares on column
			// index 11. Because of this, the comparator has to be bound to this instance.
			return getTableConfiguration().compare(o1, o2, 11);
		}
	};

	/**
	 * Constructor. Creates the data provider for PurePath-related data, and all portlets therefore.
	 * @param portletConfig The related portlet configuration.
	 */
	@SuppressWarnings("serial")
	public PurePathDataProvider(PortletConfig<PurePathDataModelConfig> portletConfig) {
		super(portletConfig);

		// This sorter works on the node table configuration and the node data model, separate from
		// the PurePath sorter created in createDataModelSorter.
		pureNodeDataModelSorter = new AnalyticsDataModelSorter<NodeInfo>(this) {

			protected TableConfiguration<NodeInfo> getTableConfiguration() {
				PurePathPortletConfig purePathPortletConfig = getPurePathPortletConfig();
				// Without a PurePath portlet config there is no table configuration, and null is
				// returned; a config without data model settings gets the default ones.
				if (purePathPortletConfig != null) {
					return getDataModelConfig().getPureNodeTableConfig();
				}
				return null;
			}

			@SuppressWarnings("rawtypes")
			protected DataModelInterface getDataModel() {
				return getPureNodeDataModel();
			}

			protected void columnSortChanged(int column, int sortOrder) {
				super.columnSortChanged(column, sortOrder);
				// The color palette is tied to the sort column, so it is rebuilt on every sort
				// change before listeners are notified.
				pureNodeDataModel.updateColorPalette(column);
				fireNodeDataModelChanged(pureNodeDataModel);
			}

			protected void forceFilter() {
				PureNodeDataModel pureNodeDataModel = getPureNodeDataModel();
				Filter filter = pureNodeDataModel.getFilter();
				// An inactive filter clears the model instead of filtering with the node table
				// configuration.
				if (filter.isActive()) {
					PureNodeTableConfig tableConfiguration = getDataModelConfig().getPureNodeTableConfig();
					pureNodeDataModel.filter(tableConfiguration);
				} else {
					pureNodeDataModel.clearFilter();
				}
			}

		};

		this.pureNodeDataModel = new PureNodeDataModel() {

			public void applyFilter(String filterText) {
				// An identical filter text returns early, so no refiltering happens and no change
				// event is fired.
				if (hasEqualFilter(filterText)) {
					return;
				}

				super.applyFilter(filterText);

				PureNodeTableConfig tableConfiguration = getDataModelConfig().getPureNodeTableConfig();
				// The filter is applied with the node table configuration taken from the current
				// data model config.
				super.filter(tableConfiguration);

				fireNodeDataModelChanged(this);
			}

			@Override
			public void clearFilter() {
				super.clearFilter();
				fireNodeDataModelChanged(this);
			}

		};

		if (portletConfig != null) {
			// The cast goes through Object because the generic portlet config type and
			// PurePathPortletConfig are unrelated to the compiler. With a null config, the system
			// config and the system data provider stay null.
			this.systemPortletConfig = ((PurePathPortletConfig) (Object) portletConfig).getSystemPortletConfig();
			systemPortletConfig.setDataSource(portletConfig.getSourceReference(), portletConfig.getSessionReference());
			systemDataProvider = new BasicSystemDataProvider(systemPortletConfig);
			systemDataProvider.setParentDataProvider(this);
		}
	}

	/**
	 * Returns the system container data provider.
	 * @return The system container data provider.
	 */
	public BasicSystemDataProvider getSystemDataProvider() {
		return systemDataProvider;
	}

	/**
	 * Returns the system container portlet settings.
	 * @return The system container portlet settings.
	 */
	public SystemPortletConfig getSystemPortletConfig() {
		return systemPortletConfig;
	}

	protected PurePathDataModelConfig createDefaultDataModelConfig() {
		return new PurePathDataModelConfig(new PurePathTableConfig());
	}

	/**
	 * Whether the path model tells the listeners of this provider when a filter is applied to or
	 * cleared from it.
	 */
	protected boolean fireDataModelChangedOnFilterChange() {
		return true;
	}

	/**
	 * Creates a default data model for {@link PathInfo} objects.
	 * Overrides <code>applyFilter(String)</code> so as to fire a notification about possible new filter.
	 */
	@SuppressWarnings("serial")
	protected PurePathDataModel createDefaultDataModel(String displayName) {
		return new PurePathDataModel() {

			public void applyFilter(String filterText) {
				// An identical filter text returns early, so the selection is kept and no event is
				// fired.
				if (hasEqualFilter(filterText)) {
					return;
				}

				super.applyFilter(filterText);

				TableConfiguration<PathInfo> tableConfiguration = getTableConfiguration();
				super.filter(tableConfiguration);
				// After filtering, the selection is cleared, since selected paths may no longer be
				// visible.
				clearSelectedObjects();

				// Listeners are notified only when fireDataModelChangedOnFilterChange() allows it.
				// This holds both for applying and for clearing a filter.
				if (fireDataModelChangedOnFilterChange()) {
					fireDataModelChanged(this, this);
				}
			}

			public void clearFilter() {
				super.clearFilter();
				if (fireDataModelChangedOnFilterChange()) {
					fireDataModelChanged(this, this);
				}
			}

		};
	}

	/**
	 * Creates a {@link DataModelSorter} for {@link PathInfo} as AnalyticsDataModelSorter overrides <code>getTableConfiguration()</code>
	 * regarding current {@link PortletConfig} and table settings.
	 */
	@SuppressWarnings("serial")
	protected DataModelSorter<?> createDataModelSorter() {
		return new AnalyticsDataModelSorter<PathInfo>(this) {
			protected TableConfiguration<PathInfo> getTableConfiguration() {
				PurePathPortletConfig purePathPortletConfig = getPurePathPortletConfig();
				if (purePathPortletConfig != null) {
					return purePathPortletConfig.getDataModelConfig().getTableConfiguration();
				}
				return null;
			}

			protected void forceFilter() {
				@SuppressWarnings("unchecked")
				PurePathDataModel purePathDataModel = (PurePathDataModel) getDataModel();
				Filter filter = purePathDataModel.getFilter();
				// This mirrors the node sorter, but uses the PurePath table configuration.
				if (filter.isActive()) {
					TableConfiguration<PathInfo> tableConfiguration = getTableConfiguration();
					purePathDataModel.filter(tableConfiguration);
				} else {
					purePathDataModel.clearFilter();
				}
			}
		};
	}

	/**
	 * Returns the specific PurePath portlet configuration.
	 * @return The specific PurePath portlet configuration.
	 */
	public PurePathPortletConfig getPurePathPortletConfig() {
		return (PurePathPortletConfig) (Object) getPortletConfig();
	}

	/**
	 * {@inheritDoc}
	 */
	public void setInitialParameters(Object[] param) {
		super.setInitialParameters(param);
		if (param != null) {
			// Only Record elements inside Collection parameters are collected. Null rows and all
			// other parameter types are skipped.
			ArrayList<Record> recordsByDrillDown = new ArrayList<Record>();
			for (Object o : param) {
				if (o instanceof Collection<?>) {
					@SuppressWarnings("unchecked")
					Collection<Record> collection = (Collection<Record>) o;
					for (Object row : collection) {
						if (row != null && row instanceof Record) {
							recordsByDrillDown.add((Record) row);
						}
					}
				}
			}
			// With no records found, the node model keeps any drill-down records it already had.
			if (!recordsByDrillDown.isEmpty()) {
				getPureNodeDataModel().setRecordsByDrillDown(recordsByDrillDown);
			}
		}
	}

	/**
	 * Returns the table data model for aggregated node data.
	 * @return The table data model for aggregated node data.
	 */
	public PureNodeDataModel getPureNodeDataModel() {
		return pureNodeDataModel;
	}

	/**
	 * Returns the specific data model sorter for aggregated node data.
	 * @return The specific data model sorter for aggregated node data.
	 */
	public DataModelSorter<NodeInfo> getPureNodeDataModelSorter() {
		return pureNodeDataModelSorter;
	}

	/**
	 * Passes analyzer responses to the superclass and all other responses to the system data provider.
	 * @param portletResponse The asynchron incoming response.
	 */
	public void notifyResponseReceived(PortletResponseInterface portletResponse) {
		if (portletResponse instanceof AnalyzerResponse) {
			super.notifyResponseReceived(portletResponse);
		} else {
			// All non-analyzer responses, including internal ones, are delegated to the system
			// data provider.
			systemDataProvider.notifyResponseReceived(portletResponse);
		}
	}

	/**
	 * Creates the refresh requests of the system data provider and of this data provider.
	 * @param requestEvent The refresh event.
	 */
	public void createRefreshRequest(PortletRequestEvent requestEvent) {
		// The system data provider creates its refresh requests before this provider creates its
		// own.
		systemDataProvider.createRefreshRequest(requestEvent);
		super.createRefreshRequest(requestEvent);
	}

	/**
	 * Creates a new specific portlet response object corresponding to the request type.
	 * <p>Internal responses are created by the system data provider.</p>
	 *
	 * @param requestResponseType The request/response class type.
	 * @param requestId The identifier of the request triggering the delivery of a new portlet response.
	 * @return The portlet response's object.
	 */
	public PortletResponseInterface createPortletResponse(
			RequestResponseType requestResponseType, int requestId) {
		// Internal responses are created by the system data provider, matching the routing in
		// notifyResponseReceived.
		if (requestResponseType == RequestResponseType.Internal) {
			return systemDataProvider.createPortletResponse(requestResponseType, requestId);
		}
		return super.createPortletResponse(requestResponseType, requestId);
	}

	/**
	 * Applies memory management to the response of a default refresh request.
	 * <p>For node analyzer requests the data of the node data model is reused as memory-managed container
	 * of the response; all other analyzer types are handled by the superclass.</p>
	 */
	protected void applyMemoryManagementToResponse(
			PortletRequestInterface portletRequest,
			PortletResponseInterface portletResponse) {
		int requestId = portletRequest.getRequestId();
		// Only default refresh requests get memory management. Any other request id leaves the
		// response untouched, including in the superclass.
		if (AnalyticsPortletDataProvider.isDefaultRefreshRequest(requestId)) {
			AnalyzerRequest analyzerRequest = (AnalyzerRequest) portletRequest;
			AnalyzerType analyzerType = analyzerRequest.getAnalyzerType();
			if (analyzerType == AnalyzerType.purePathNode) {
				AnalyzerResponse analyzerResponse = (AnalyzerResponse) portletResponse;
				// For the default node refresh, the node model's reusable data becomes the
				// memory-managed container of the response. The model is then cleared and
				// listeners are notified before the result is filled in, so views show an empty
				// table rather than stale rows.
				MemoryManagedObjectContainer<NodeInfo> data = new MemoryManagedObjectContainer<NodeInfo>(pureNodeDataModel.getReusableData(), pureNodeDataModel);
				pureNodeDataModel.clear();
				fireNodeDataModelChanged(pureNodeDataModel);
				AnalyzerResultRecordProvider recordProvider =
					AnalyzerResultRecordProvider.getRecordProviderByAnalyzerType(analyzerType, data);
				analyzerResponse.setResponseObjectProvider(recordProvider);
			} else {
				super.applyMemoryManagementToResponse(portletRequest, portletResponse);
			}
		}
	}

	/**
	 * Processes the result of an executed analysis.
	 * @param analyzerResponse The analyzer response.
	 * @param analyzerResult The analyzer result.
	 */
	protected void handleAnalyzerResult(AnalyzerResponse analyzerResponse, AnalyzerResultInterface analyzerResult) {
		// Results of this provider's own analyzer type go to the superclass. PurePath node results
		// fill the node model, and any other type is ignored here.
		if (analyzerResponse.getAnalyzerType() == getAnalyzerType()) {
			super.handleAnalyzerResult(analyzerResponse, analyzerResult);
		} else if (analyzerResponse.getAnalyzerType() == AnalyzerType.purePathNode) {
			PureNodeDataModel pureNodeDataModel = getPureNodeDataModel();
			if (analyzerResult != null) {
				Collection<? extends AnalyzerResultRecordInterface> result = analyzerResult.getResult();
				// A non-null but empty result changes the model only when the memory state is not
				// Ok and an error message exists. In that case a single pseudo node carries the
				// message, marked with the API "Exception". Otherwise setData is not called and
				// the model keeps its current content.
				if (result != null && result.size() == 0) {
					AnalyzerResultRecordProvider memoryMgr = analyzerResponse.isMemoryUsageControlled();
					String errorMessage = analyzerResponse.getErrorMessage();
					if (memoryMgr != null && memoryMgr.getMemoryState() != MemoryHeapState.Ok && errorMessage != null) {
						NodeInfo errorRec = new NodeInfo();
						errorRec.setSpecialMethodName(PurePathNodeInfoIdentifier.PUREPATHNODEANALYZER_LOG_MESSAGE, errorMessage);
						errorRec.setApis(new String[] { "Exception" });
						ArrayList<NodeInfo> errorMsgList = new ArrayList<NodeInfo>();
						errorMsgList.add(errorRec);
						pureNodeDataModel.setData(errorMsgList);
					}
				} else {
					pureNodeDataModel.setData((Collection<NodeInfo>) result);
				}
			} else {
				// A missing result clears the node table with an empty list rather than leaving
				// the old nodes.
				pureNodeDataModel.setData(new ArrayList<NodeInfo>());
			}
			// The order matters: data is sorted first, then the tree structure is built or
			// cleared, then the color palette follows the current sort column, and only then are
			// listeners notified.
			pureNodeDataModelSorter.sort();

			showDetails();

			PureNodeTableConfig pureNodeTableConfig = getDataModelConfig().getPureNodeTableConfig();
			int currentSortColumn = pureNodeTableConfig.getColumnIndexToSort();
			pureNodeDataModel.updateColorPalette(currentSortColumn);

			fireNodeDataModelChanged(pureNodeDataModel);
		}
	}

	/**
	 * Fires a property change event for the property {@link #PROPERTY_NODE_DATA_MODEL_CHANGED} with the node data model as the new value.
	 * @param newModel The new table data model for aggregated node data.
	 */
	protected void fireNodeDataModelChanged(PureNodeDataModel newModel) {
		firePropertyChange(PROPERTY_NODE_DATA_MODEL_CHANGED, null, newModel);
	}

	/**
	 * Sets currently selected table items. For a single selected path the node data is requested,
	 * otherwise the node data model is cleared.
	 * @param selectedItems The items which are further selected.
	 */
	public void setSelectedItems(List<PathInfo> selectedItems) {
		// The previous selection is copied before super.setSelectedItems replaces it, so the
		// comparison below sees the old state even if the model hands out its live list.
		List<PathInfo> oldSelectedItems = new ArrayList<PathInfo>();
		List<PathInfo> oldSelectedItemsList = getDataModel().getSelectedItems();
		if (oldSelectedItemsList != null) {
			oldSelectedItems.addAll(oldSelectedItemsList);
		}
		super.setSelectedItems(selectedItems);

		// Anything other than exactly one selected path, including null or empty, clears the node
		// table.
		if (selectedItems != null && selectedItems.size() == 1) {
			PathInfo selectedPath = selectedItems.get(0);

			// A single null entry returns without clearing the node model, so the nodes of the
			// previous path stay visible.
			if (selectedPath == null) {
				return;
			}

			PortletFilterConfig filterConfig = getAnalyticsPortletConfig().getFilterConfig();

			if (oldSelectedItems.size() == 1) {
				PathInfo oldSelectedPathInfo = oldSelectedItems.get(0);
				// The node request is skipped only when all of these hold: the same single path
				// was selected before, that path had already completed, its node count is
				// unchanged, and the filter configuration has the same timestamp as the last
				// request. A path that is still running, or whose node count has grown, is
				// therefore requested again.
				if (oldSelectedPathInfo != null && oldSelectedPathInfo.equals(selectedPath) && PurePathState.isPurePathCompleted(oldSelectedPathInfo.getState()) && oldSelectedPathInfo.getNodeCount() == selectedPath.getNodeCount() && filterConfigTimestamp == filterConfig.getTimestamp()) {
					return;
				}
			}

			// The timestamp is recorded before the request is posted, so a repeated selection of
			// the same completed path under this filter skips the next request.
			filterConfigTimestamp = filterConfig.getTimestamp();
			AnalyzerRequest analyzerRequest = (AnalyzerRequest) (Object) createDefaultRefreshRequest();
			AnalyticsPortletConfig.DisplayMode displayMode = AnalyticsPortletConfig.DisplayMode.Base;
			if (getPurePathPortletConfig().isComparable() && getPurePathPortletConfig().hasComparisonData()) {
				displayMode = AnalyticsPortletConfig.DisplayMode.Compare;
			}
			// the filter configuration travels with the request, as with the dashlet's other analyses
			attachFilter(analyzerRequest, displayMode);
			DefaultExecPathSelector filter = getExecPathSelector();
			// The selector is narrowed to the single chosen path, so the node analyzer returns
			// only that path's nodes.
			filter.setMode(ExecPathSelector.Mode.singleSelection);
			filter.setPathIdentifier(selectedPath.getPathIdentifier());
			analyzerRequest.setFilter(filter);
			analyzerRequest.setSessionReference(getSessionReference());
			analyzerRequest.setAnalyzerType(AnalyzerType.purePathNode);
			analyzerRequest.setAnalyzerParameters(new PureNodeAnalyzerParameters());
			// The data model id sent to the server is the ordinal of the display mode. It is
			// Compare only when the portlet is comparable and has comparison data, and Base
			// otherwise.
			analyzerRequest.setDataModelId(displayMode.ordinal());
			postRequest(analyzerRequest, null);
		} else {
			PureNodeDataModel pureNodeDataModel = getPureNodeDataModel();
			pureNodeDataModel.clear();
			fireNodeDataModelChanged(pureNodeDataModel);
		}
	}

	/**
	 * Requests a measure subscription for the selected <code>PathInfo</code> items.
	 * @param pathInfos The selected paths.
	 */
	public void subscribeMeasureForPathInfos(Collection<PathInfo> pathInfos) {
		SubscribeMeasureRequest request = new SubscribeMeasureRequest(getPortletConfig().getId());
		request.setPathInfos(new ArrayList<PathInfoInterface>(pathInfos));
		// Path-based requests use mode 2, while the node-based variants below use mode 1 together
		// with the owning path.
		request.setMode((byte) 2);
		request.setSessionReference(getPortletConfig().getSessionReference());
		postRequest(request, null);
	}

	/**
	 * Requests a transaction for the selected <code>PathInfo</code> items.
	 * @param pathInfos The selected paths.
	 */
	public void createTransactionForPathInfos(Collection<PathInfo> pathInfos) {
		TransactionRequest request = new TransactionRequest(getPortletConfig().getId());
		request.setPathInfos(new ArrayList<PathInfoInterface>(pathInfos));
		request.setMode((byte) 2);
		request.setSessionReference(getPortletConfig().getSessionReference());
		postRequest(request, null);
	}

	/**
	 * Requests a measure subscription for the selected <code>NodeInfo</code> items.
	 * @param pathInfo The path of the selected nodes.
	 * @param nodeInfos The selected nodes.
	 */
	public void subscribeMeasureForNodeInfos(PathInfo pathInfo, Collection<NodeInfo> nodeInfos) {
		SubscribeMeasureRequest request = new SubscribeMeasureRequest(getPortletConfig().getId());
		request.setPathInfo(pathInfo);
		request.setNodeInfos(new ArrayList<NodeInfoInterface>(nodeInfos));
		// Node-based requests carry both the owning path and the selected nodes.
		request.setMode((byte) 1);
		request.setSessionReference(getPortletConfig().getSessionReference());
		postRequest(request, null);
	}

	/**
	 * Requests a transaction for the selected <code>NodeInfo</code> items.
	 * @param pathInfo The path of the selected nodes.
	 * @param nodeInfos The selected nodes.
	 */
	public void createTransactionForNodeInfos(PathInfo pathInfo, Collection<NodeInfo> nodeInfos) {
		TransactionRequest request = new TransactionRequest(getPortletConfig().getId());
		request.setPathInfo(pathInfo);
		request.setNodeInfos(new ArrayList<NodeInfoInterface>(nodeInfos));
		request.setMode((byte) 1);
		request.setSessionReference(getPortletConfig().getSessionReference());
		postRequest(request, null);
	}

	/**
	 * Opens a sequence diagram for a PurePath or NodePaths view.
	 * @param selection The selection for which a sequence diagram shall be created.
	 */
	public void openSequenceDiagramViewer(List<PathInfo> selection) {
		SessionReference sessionReference = getPortletConfig().getSessionReference();

		AddPortletToDashboardRequest request = new AddPortletToDashboardRequest(getPortletConfig().getId(), InteractiveRequestResponseIdentifier.AddPortlet);
		// The portlet type is looked up by its registered id string. This must match the id under
		// which the sequence diagram portlet is registered.
		request.setPortletType(PortletTypeRegistry.getInstance().getPortletType("com.dynatrace.diagnostics.sdviewer.SequenceDiagram"));
		request.setSessionReference(sessionReference);
		// The sequence diagram receives the selection together with the root node of the current
		// node model, so it reflects the nodes currently loaded.
		request.setInitialData(new Object[] { selection, getPureNodeDataModel().getRootNode() });
		postRequest(request, null);
	}

	/**
	 * Selects the given items for the sequence diagram. If the selection is empty, the last path
	 * of the base data model, sorted by the sequence diagram comparator, is selected instead.
	 * @param selectedItems The sequence diagram selection.
	 * @return The last selected item, or <code>null</code> if no data is available.
	 */
	public PathInfo setSequenceDiagramInput(List<PathInfo> selectedItems) {
		// A null or empty selection, or one whose first entry is null, is replaced by the last
		// path of the Base data model in comparator order. With no Base data, nothing is selected
		// and null is returned.
		if (selectedItems == null || selectedItems.isEmpty() || selectedItems.get(0) == null) {
			selectedItems = new ArrayList<PathInfo>(1);
			PurePathDataModel dataModel = getDataModel(AnalyticsPortletConfig.DisplayMode.Base);
			List<PathInfo> modelData = dataModel.getData();
			if (modelData.isEmpty()) {
				return null;
			}
			// This sorts the list returned by getData() in place.
			Collections.sort(modelData, sequenceDiagramPathSorter);
			selectedItems.add(modelData.get(modelData.size() - 1));
		}
		setSelectedItems(selectedItems);
		// The last element is returned. For a caller-supplied list that is its last entry, not
		// necessarily the first one.
		return selectedItems.get(selectedItems.size() - 1);
	}

	/**
	 * The flag is stored in the portlet config, so later node results (see handleAnalyzerResult)
	 * build or clear the tree accordingly.
	 */
	void showDetails(boolean showingDetails) {
		getPurePathPortletConfig().setShowDetails(showingDetails);
		showDetails();
	}

	void showDetails() {
		boolean showingDetails = getPurePathPortletConfig().isShowingDetails();
		if (showingDetails) {
			// The tree is built from the data currently in the node model. It is rebuilt after
			// each new node result.
			pureNodeDataModel.createTreeStructure();
		} else {
			pureNodeDataModel.clearTreeStructure();
		}
	}

	/**
	 * Sets the selected node elements.
	 * @param selectedNodes The selected node elements.
	 */
	void setSelectedNodes(List<NodeInfo> selectedNodes) {
		PureNodeDataModel pureNodeDataModel = getPureNodeDataModel();
		pureNodeDataModel.setSelectedItems(selectedNodes);
	}

	/**
	 * Opens the instrumentation wizard in 'refine with callees' mode.
	 * @param nodeInfos The selected nodes.
	 */
	public void refineWithCallees(Collection<NodeInfo> nodeInfos) {
		InstrumentationWizardRequest request = new InstrumentationWizardRequest(getPortletConfig().getId());
		request.setSessionReference(getPortletConfig().getSessionReference());
		request.setMetaMethodsMap(getMetaMethodsMap(nodeInfos));
		// All three wizard actions send the same map of methods grouped by API and differ only in
		// the mode byte.
		request.setMode((byte) 0);
		postRequest(request, null);
	}

	/**
	 * Opens the instrumentation wizard in 'exclude methods' mode.
	 * @param nodeInfos The selected nodes.
	 */
	public void excludeMethods(Collection<NodeInfo> nodeInfos) {
		InstrumentationWizardRequest request = new InstrumentationWizardRequest(getPortletConfig().getId());
		request.setSessionReference(getPortletConfig().getSessionReference());
		request.setMetaMethodsMap(getMetaMethodsMap(nodeInfos));
		request.setMode((byte) 1);
		postRequest(request, null);
	}

	/**
	 * Opens the instrumentation wizard in 'include methods' mode.
	 * @param nodeInfos the selected nodes.
	 */
	public void includeMethods(Collection<NodeInfo> nodeInfos) {
		InstrumentationWizardRequest request = new InstrumentationWizardRequest(getPortletConfig().getId());
		request.setSessionReference(getPortletConfig().getSessionReference());
		request.setMetaMethodsMap(getMetaMethodsMap(nodeInfos));
		request.setMode((byte) 2);
		postRequest(request, null);
	}

	/**
	 * Executes an decompile request for a method.
	 * @param nodeInfo The node element for which the decompile request should be made.
	 */
	public void decompileMethodByteCode(NodeInfo nodeInfo) {
		if (nodeInfo == null) {
			return;
		}
		DecompileMethodRequest request = new DecompileMethodRequest(getPortletConfig().getId());
		request.setMetaMethod(nodeInfo.getMetaMethod());
		request.setMode((byte) 0);
		postRequest(request, null);
	}

	/**
	 * Executes an IL decompile request for a method.
	 * @param nodeInfo The node element for which the IL decompile request should be made.
	 */
	public void decompileMethodIlCode(NodeInfo nodeInfo) {
		if (nodeInfo == null) {
			return;
		}
		DecompileMethodRequest request = new DecompileMethodRequest(getPortletConfig().getId());
		request.setMetaMethod(nodeInfo.getMetaMethod());
		request.setMode((byte) 4);
		postRequest(request, null);
	}

	/**
	 * Executes a source decompile request for a method.
	 * @param nodeInfo The node element for which the souce decompile request should be made.
	 */
	public void decompileMethodSourceCode(NodeInfo nodeInfo) {
		if (nodeInfo == null) {
			return;
		}
		DecompileMethodRequest request = new DecompileMethodRequest(getPortletConfig().getId());
		request.setMetaMethod(nodeInfo.getMetaMethod());
		request.setMode((byte) 1);
		postRequest(request, null);
	}

	/**
	 * Executes a mixed decompile request for a method.
	 * @param nodeInfo The node element for which the decompile request should be made.
	 */
	public void decompileMethodMixed(NodeInfo nodeInfo) {
		if (nodeInfo == null) {
			return;
		}
		DecompileMethodRequest request = new DecompileMethodRequest(getPortletConfig().getId());
		request.setMetaMethod(nodeInfo.getMetaMethod());
		request.setMode((byte) 2);
		postRequest(request, null);
	}

	/**
	 * Executes a decompile request for a method in Reflector.
	 * @param nodeInfo The node element for which the decompile request should be made.
	 */
	public void decompileInReflector(NodeInfo nodeInfo) {
		if (nodeInfo == null) {
			return;
		}
		DecompileMethodRequest request = new DecompileMethodRequest(getPortletConfig().getId());
		request.setMetaMethod(nodeInfo.getMetaMethod());
		request.setMode((byte) 10);
		postRequest(request, null);
	}

	/**
	 * Executes a request to save the byte code of a method.
	 * @param nodeInfo The node element for which the request should be made.
	 */
	public void saveMethodByteCode(NodeInfo nodeInfo) {
		if (nodeInfo == null) {
			return;
		}
		DecompileMethodRequest request = new DecompileMethodRequest(getPortletConfig().getId());
		request.setMetaMethod(nodeInfo.getMetaMethod());
		request.setMode((byte) 3);
		postRequest(request, null);
	}

	private Collection<MetaMethod> getMetaMethods(Collection<NodeInfo> nodeInfos) {
		List<MetaMethod> metaMethods = new ArrayList<MetaMethod>();
		for (NodeInfo nodeInfo : nodeInfos) {
			if (nodeInfo == null) {
				continue;
			}
			MetaMethod metaMethod = nodeInfo.getMetaMethod();
			if (metaMethod == null || metaMethods.contains(metaMethod)) {
				continue;
			}
			metaMethods.add(metaMethod);
		}
		return metaMethods;
	}

	/**
	 * Methods are grouped by the node's most significant API. Nodes that are null or have no meta
	 * method are skipped, duplicates within a group are kept, and a null API becomes a null key.
	 * Empty input gives an empty map.
	 */
	private Map<String, List<MetaMethod>> getMetaMethodsMap(Collection<NodeInfo> nodeInfos) {
		Map<String, List<MetaMethod>> metaMethods = new HashMap<String, List<MetaMethod>>();
		for (NodeInfo nodeInfo : nodeInfos) {
			if (nodeInfo == null) {
				continue;
			}
			MetaMethod metaMethod = nodeInfo.getMetaMethod();
			if (metaMethod == null) {
				continue;
			}
			String api = nodeInfo.getMostSignificantApi();
			List<MetaMethod> list = metaMethods.get(api);
			if (list == null) {
				list = new ArrayList<MetaMethod>();
			}
			list.add(metaMethod);
			// The put is needed for a newly created list. For an existing list it re-stores the
			// same reference.
			metaMethods.put(api, list);
		}
		return metaMethods;
	}

	/**
	 * {@inheritDoc}
	 */
	public void applyFilter(String filterText) {
		//see createDefaultDataModel() and createDataModelSorter()
	}

	/**
	 * {@inheritDoc}
	 */
	public void forceFilter() {
		//see createDefaultDataModel() and createDataModelSorter()
	}

	/**
	 * {@inheritDoc}
	 */
	public void clearFilter() {
		//see createDefaultDataModel() and createDataModelSorter()
	}

	/**
	 * Returns whether this portlet supports filters.
	 * @return Always <code>true</code>.
	 */
	public boolean isFilterable() {
		return true;
	}

	/**
	 * Filtering is handled by the data models, so no filter expression is kept here.
	 * @return Always <code>null</code>.
	 */
	public String getCurrentFilter() {
		return null;
	}

	/**
	 * Requests an integration link for the given paths.
	 * @param pathids List of paths to open
	 */
	public void openInCoradiant(List<PathInfo> pathids) {
		// A null list posts nothing, while an empty list is still sent.
		if (pathids == null) {
			return;
		}
		OpenIntegrationLink request = new OpenIntegrationLink(getPortletId(), pathids);
		request.setSessionReference(getPortletConfig().getSessionReference());
		postRequest(request, null);
	}

	/**
	 * Opens the method in the IDE.
	 * Makes a request.
	 * @param nodeInfo the nodeInfo to open
	 */
	public void openInIde(NodeInfo nodeInfo) {
		if (nodeInfo == null) {
			return;
		}
		OpenInIdeRequest request = new OpenInIdeRequest(getPortletId(), nodeInfo.getMetaMethod());
		postRequest(request, null);
	}
}
