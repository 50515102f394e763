/*
 * Supplies the data behind an analytics dashlet. It builds analyzer requests from the portlet's
 * filter configuration, posts them as portlet request events, and routes each analyzer response
 * into one of three data models chosen by display mode: the base model held by the superclass, the
 * compare model and a computed difference model. A refresh always fills in a base request and,
 * when comparison data exists, posts a second request for the compare session as its own event.
 * Every request carries the display mode ordinal as its data model id, and that id later selects
 * the model, the warning slot and the memory-managed record provider for the matching response.
 * The export methods reuse the same translation from active filter criteria to an exec path
 * selector.
 */
package com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics;

import com.dynatrace.diagnostics.core.analytics.DifferenceProvider;
import com.dynatrace.diagnostics.core.analytics.DifferentiableRecord;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.BaseRecord;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultInterface.ErrorType;
import com.dynatrace.diagnostics.core.datacenter.shared.VisitsRecordProvider;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;
import com.dynatrace.diagnostics.sdk.core.MemoryHeapState;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.DataModelSorter;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInitializationException;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.ProgressComponentInfo;
import com.dynatrace.diagnostics.sdk.dashboard.SourceType;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.DashboardFilterConfig;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilterConfigInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.GenericFilterConfig;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.PortletFilterConfig;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.PurePathFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.TimeframeFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.dashletwarnings.AbstractDashletWarning;
import com.dynatrace.diagnostics.sdk.dashboard.dashletwarnings.AbstractDashletWarning.WarningType;
import com.dynatrace.diagnostics.sdk.dashboard.dashletwarnings.LicenseStatusWarning;
import com.dynatrace.diagnostics.sdk.dashboard.dashletwarnings.WarningAnalyzerException;
import com.dynatrace.diagnostics.sdk.dashboard.dashletwarnings.WarningInsufficientLicense;
import com.dynatrace.diagnostics.sdk.dashboard.dashletwarnings.WarningInsufficientPermission;
import com.dynatrace.diagnostics.sdk.dashboard.dashletwarnings.WarningLowClientMemory;
import com.dynatrace.diagnostics.sdk.dashboard.dashletwarnings.WarningLowServerMemory;
import com.dynatrace.diagnostics.sdk.dashboard.dashletwarnings.WarningPathReadErrors;
import com.dynatrace.diagnostics.sdk.dashboard.dashletwarnings.WarningUnknownSession;
import com.dynatrace.diagnostics.sdk.dashboard.diagnostics.DiagnosticsDataProvider;
import com.dynatrace.diagnostics.sdk.dashboard.events.PortletRequestEvent;
import com.dynatrace.diagnostics.sdk.dashboard.requests.CustomPortletRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.CustomPortletResponse;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveSessionBasedRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.MemoryManagedObjectContainer;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletRequestInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletResponseInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.ReAnalyzeSessionRequest;
import com.dynatrace.diagnostics.sdk.events.RefreshEvent;
import com.dynatrace.diagnostics.sdk.filter.DefaultFilter;
import com.dynatrace.diagnostics.sdk.memento.ObjectCopyException;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.security.PermissionDeniedException;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;
import com.dynatrace.diagnostics.server.shared.ExecPathSelector;
import com.dynatrace.diagnostics.server.shared.ExecPathSelector.Mode;
import com.dynatrace.diagnostics.server.shared.request.ExportPurePathsRequest;
import com.dynatrace.diagnostics.server.shared.request.ExportPurePathsRequest.ExportMode;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.AnalyzerTaskHandler;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.DefaultAnalyzerResult;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.TopXFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsPortletConfig.DisplayMode;
import com.dynatrace.diagnostics.util.serializer.SerializerTestConstructor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implementation of {@link DiagnosticsDataProvider} for analytics based portlets.
 * 
 *
 * @param <TDMT> Type of Rows contained in the {@link TableConfiguration}
 * @param <ADMC> Type of Data Model configuration {@link AnalyticsDataModelConfig}
 * @param <ADM> Type of Data Model {@link AnalyticsDataModelInterface}
 * 
 *
 */
public class AnalyticsPortletDataProvider<TDMT, ADMC extends AnalyticsDataModelConfig<TDMT>, ADM extends AnalyticsDataModelInterface<TDMT>>
		extends DiagnosticsDataProvider<ADMC, ADM> {

	/**
	 * Shared by all instances. Analyzer errors are logged at the level that getLogLevel picks for
	 * their error type.
	 */
	private final static Logger logger = Logger.getLogger(AnalyticsPortletDataProvider.class.getName());

	/**
	 * Holds the results for the compare session, and getDataModel(DisplayMode.Compare) returns it.
	 * It is created by the overridable factory during field initialization, which runs before any
	 * subclass constructor body, so an override must not depend on subclass fields.
	 */
	private ADM compareDataModel = createDefaultDataModel("-");
	/**
	 * Filled only by createDifferenceList and cleared by handleAnalyzerResult when comparison is
	 * not possible. It is returned through an unchecked cast for DisplayMode.Difference.
	 */
	private AnalyticsDataModelInterface<DifferentiableRecord<TDMT>> differenceDataModel = createDefaultDifferenceModel();
	protected DefaultFilter currentFilter = new DefaultFilter();
	/**
	 * May be null. The provider only stores this value for callers through the final getter and
	 * setter at the end of the class.
	 */
	private ProgressComponentInfo progressInfo;

	/**
	 * Last Warnings indexed by {@link DisplayMode#ordinal()}. Cached to be available for portlet
	 * views when switching between different views in a portlet.
	 */
	private AbstractDashletWarning[] warningsByMode = { null, null, null };

	/**
	 * @param portletConfig associated portlet configuration
	 */
	public AnalyticsPortletDataProvider(PortletConfig<ADMC> portletConfig) {
		super(portletConfig);
	}

	/**
	 * Framework constructor
	 */
	@SuppressWarnings("unused")
	@SerializerTestConstructor
	protected AnalyticsPortletDataProvider() {
		super();
	}

	/**
	 * Builds the config around the table configuration that the portlet type creates. If the type
	 * cannot create it, the failure is logged as a warning and null is returned, so callers must
	 * cope with a missing config.
	 */
	@Override
	protected ADMC createDefaultDataModelConfig() {
		// Read before the try so that the type id is still available for the log message in the
		// catch block.
		PortletTypeInterface type = getPortletConfig().getType();
		try {
			@SuppressWarnings("unchecked")
			TableConfiguration<TDMT> tableConfig = (TableConfiguration<TDMT>) getPortletConfig().getType().createTableConfig();
			// The unchecked cast yields a plain AnalyticsDataModelConfig. A subclass whose ADMC is
			// a narrower type still gets this plain instance unless it overrides the method.
			@SuppressWarnings("unchecked")
			ADMC config = (ADMC) new AnalyticsDataModelConfig<TDMT>(tableConfig);
			return config;
		} catch (PortletInitializationException e) {
			logger.log(Level.WARNING, "Failed to create table configuration for '" + type.getId() + "'", e);
		}
		return null;
	}

	/**
	 * Override in order to handle creation of customized data models
	 * 
	 * @param name
	 * @return new data model instance
	 */
	@Override
	protected ADM createDefaultDataModel(String name) {
		// The name argument is not used here. Each call returns a fresh AnalyticsDataModel, cast
		// unchecked to ADM.
		@SuppressWarnings("unchecked")
		ADM dataModel = (ADM) new AnalyticsDataModel<TDMT>();
		return dataModel;
	}

	@Override
	protected DataModelSorter<?> createDataModelSorter() {
		// Each call builds a new sorter and hands it this provider.
		return new AnalyticsDataModelSorter<TDMT>(this);
	}

	/**
	 * Override in order to handle creation of customized difference model
	 * 
	 * @return new data model instance or <b>null</b> if no difference model is available
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected AnalyticsDataModelInterface<DifferentiableRecord<TDMT>> createDefaultDifferenceModel() {
		// Reuses the base factory, so by default the difference model has the same class as the
		// base model, and the raw cast reinterprets its rows as DifferentiableRecords. Like
		// compareDataModel, it is called from a field initializer.
		return (AnalyticsDataModelInterface) createDefaultDataModel("-");
	}

	/**
	 * Returns the analytics portlet configuration associated with this data provider
	 * 
	 * @return portlet configuration
	 */
	public AnalyticsPortletConfig<TDMT, ADMC> getAnalyticsPortletConfig() {
		// The erased cast checks only for AnalyticsPortletConfig. A portlet config of any other
		// type fails here with ClassCastException, and every getter below depends on this method.
		@SuppressWarnings("unchecked")
		AnalyticsPortletConfig<TDMT, ADMC> config = (AnalyticsPortletConfig<TDMT, ADMC>) getPortletConfig();
		return config;
	}

	/**
	 * Returns the table configuration that is used to display analysis results
	 * 
	 * @return {@link TableConfiguration}
	 */
	public TableConfiguration<TDMT> getTableConfiguration() {
		// isComparable and createDifferenceList both rely on this value, and createDifferenceList
		// casts it to DifferenceProvider.
		return getDataModelConfig().getTableConfiguration();
	}

	/**
	 * Returns the analyzer type
	 * 
	 * @return analyzer type
	 */
	public final AnalyzerType getAnalyzerType() {
		// Final, so requests built here and the type check in handleAnalyzerResult always read the
		// analyzer type from the same config.
		return getAnalyticsPortletConfig().getAnalyzerType();
	}

	/**
	 * Convenience method for {@link AnalyticsPortletConfig#getSessionReference()}
	 * 
	 * @return This portlet's session reference
	 */
	public SessionReference getSessionReference() {
		return getAnalyticsPortletConfig().getSessionReference();
	}

	/**
	 * Convenience method for {@link AnalyticsPortletConfig#getCompareSessionReference()}
	 * 
	 * @return This portlet's compare session reference
	 */
	public SessionReference getCompareSessionReference() {
		return getAnalyticsPortletConfig().getCompareSessionReference();
	}

	/**
	 * Convenience method for {@link AnalyticsPortletConfig#getCompareSourceReference()}
	 * 
	 * @return This portlet's compare source reference
	 */
	public AbstractSourceReference getCompareSourceReference() {
		return getAnalyticsPortletConfig().getCompareSourceReference();
	}

	/**
	 * Convenience method for {@link AnalyticsPortletConfig#getAnalyzerParameters()}
	 * 
	 * @return This portlets {@link AnalyzerParameters}
	 */
	protected AnalyzerParameters getAnalyzerParameters() {
		// Returns the live config object. createAnalyzerRequest copies it before attaching it to a
		// request, and doCreateRefreshRequest later changes only that copy.
		return getAnalyticsPortletConfig().getAnalyzerParameters();
	}

	/**
	 * Gets the portlets configured {@link DisplayMode}
	 * 
	 * @return {@link DisplayMode}
	 */
	protected DisplayMode getDisplayMode() {
		// Decides which model getDataModel() returns and which filter set applyExportSettings and
		// getExecPathSelector read.
		return getAnalyticsPortletConfig().getDisplayMode();
	}

	/**
	 * Comparison is possible only when the table configuration implements DifferenceProvider,
	 * which supplies the keys and differentials that createDifferenceList uses.
	 */
	public boolean isComparable() {
		return getTableConfiguration() instanceof DifferenceProvider;
	}

	/**
	 * Gets the data model depending on the provider's configured {@link #getDisplayMode()
	 * display mode}
	 */
	@Override
	public ADM getDataModel() {
		// When the display mode is Difference, this returns the difference model cast to ADM, so
		// callers get DifferentiableRecord rows under the ADM type.
		return getDataModel(getDisplayMode());
	}

	/**
	 * @param displayMode
	 * @return data model for given display mode or <code>null</code> if unknown display mode
	 */
	@SuppressWarnings("unchecked")
	public ADM getDataModel(DisplayMode displayMode) {
		// The base model lives in the superclass, while compare and difference are held here. A
		// null display mode makes the switch throw NullPointerException.
		switch (displayMode) {
		case Base:
			return super.getDataModel();
		case Compare:
			return compareDataModel;
		case Difference:
			return (ADM) differenceDataModel;
		}
		// Reached only for a DisplayMode constant that none of the cases above handles.
		return null;
	}

	/**
	 * The refresh paths in this class pass -1 here through the four-argument
	 * createAnalyzerRequest.
	 */
	protected CustomPortletRequest createCustomRequest(int requestId) {
		return new AnalyzerRequest(getPortletId(), requestId);
	}

	/**
	 * Pairs with createCustomRequest. For refresh ids, applyMemoryManagementToResponse and
	 * notifyResponseReceived cast responses to AnalyzerResponse.
	 */
	public CustomPortletResponse createCustomResponse(int responseId) {
		return new AnalyzerResponse(responseId);
	}

	/**
	 * Builds the base refresh request into the given event. When the config is comparable and has
	 * comparison data, it also posts a separate event for the compare session. The two requests
	 * differ in data model id, and that id later routes each response to its own model.
	 */
	public void doCreateRefreshRequest(PortletRequestEvent portletRequestEvent, RefreshEvent refreshEvent) {
		String portletName = getPortletConfig().getName();
		// The same description is reused for the compare event so that both show the same portlet
		// name.
		String eventDescription = TextUtils.merge(Messages.AnalyticsPortletDataProvider_REFRESHING_PORTLET_EVENT_DESCRIPTION, portletName);
		portletRequestEvent.setEventDescription(eventDescription);

		AnalyzerRequest portletRequest = createAnalyzerRequest(DisplayMode.Base, getSessionReference(), getAnalyzerType(),
				getAnalyzerParameters());
		// Forcing exact analysis sets the analysis rate to 1 on this request's filter only.
		// attachFilter builds a new selector for every request, so the portlet configuration is
		// not changed.
		if (refreshEvent.forceExactAnalysis()) {
			portletRequest.getFilter().setPathAnalysisRate(1);
		}
		// Guards against null parameters. createAnalyzerRequest leaves them unset when the config
		// has none or when copying fails.
		if (portletRequest.getAnalyzerParameters() != null) {
			portletRequest.getAnalyzerParameters().setRequireDrilldownData(refreshEvent.isRequireDrilldownData());
		}
		portletRequestEvent.setPortletRequest(portletRequest);

		// make sure we also refresh compare data model
		if (getAnalyticsPortletConfig().isComparable() && getAnalyticsPortletConfig().hasComparisonData()) {
			// The compare request travels in its own event with the compare source and session
			// references attached, not in the event passed in.
			PortletRequestEvent e2 = createPortletRequestEvent();

			// attach compare session / source reference
			e2.setSourceReference(getCompareSourceReference());
			e2.setSessionReference(getCompareSessionReference());
			e2.setEventDescription(eventDescription);
			AnalyzerRequest compareRequest = createAnalyzerRequest(DisplayMode.Compare, getCompareSessionReference(), getAnalyzerType(),
					getAnalyzerParameters());
			// Exact analysis applies to the compare request as well, through its own selector.
			if (refreshEvent.forceExactAnalysis()) {
				compareRequest.getFilter().setPathAnalysisRate(1);
			}
			e2.setPortletRequest(compareRequest);
			postEvent(e2);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final PortletResponseInterface createPortletResponse(PortletRequestInterface portletRequest) {
		// Final, so the memory-managed record provider is always applied after the superclass
		// builds the response. Subclasses change this step through
		// applyMemoryManagementToResponse.
		PortletResponseInterface response = super.createPortletResponse(portletRequest);
		applyMemoryManagementToResponse(portletRequest, response);
		return response;
	}

	/**
	 * Sets a suitable {@link AnalyzerResultRecordProvider record provider} on the given response
	 * which handles analyzer results with memory management.
	 * 
	 * @param portletRequest
	 * @param portletResponse
	 */
	protected void applyMemoryManagementToResponse(PortletRequestInterface portletRequest, PortletResponseInterface portletResponse) {
		// Other request ids keep the response exactly as the superclass built it. For refresh ids,
		// the request and response are cast to the analyzer types.
		if (isDefaultRefreshRequest(portletRequest.getRequestId())) {
			AnalyzerRequest analyzerRequest = (AnalyzerRequest) portletRequest;
			AnalyzerType analyzerType = analyzerRequest.getAnalyzerType();
			// The data model id is the display mode ordinal set in createAnalyzerRequest. A
			// request built for Compare carries Compare.ordinal() and maps back to Compare, while
			// an id outside the enum range throws ArrayIndexOutOfBoundsException.
			DisplayMode displayMode = DisplayMode.values()[analyzerRequest.getDataModelId()];
			AnalyticsDataModelInterface<?> dataModel = getDataModel(displayMode);
			// Wraps the target model together with its reusable data, so the record provider
			// chosen for this analyzer type works against the model this response will fill.
			MemoryManagedObjectContainer managedObjectContainer = new MemoryManagedObjectContainer(dataModel.getReusableData(), dataModel);
			AnalyzerResponse customResponse = (AnalyzerResponse) portletResponse;
			customResponse.setResponseObjectProvider(AnalyzerResultRecordProvider.getRecordProviderByAnalyzerType(analyzerType,
					managedObjectContainer));
		}
	}

	/**
	 * Exports the {@link PathIdentifier}s given using {@link ExportPurePathsRequest}
	 * 
	 * @param pathIdentifiers
	 * @param storeOnly
	 */
	public void exportPurePaths(Collection<? extends PathIdentifier> pathIdentifiers, boolean storeOnly) {
		// Each export builds its own request and posts it as a new portlet request event. The
		// identifiers are copied into a new list, so later changes to the caller's collection do
		// not reach the request.
		ExportPurePathsRequest request = new ExportPurePathsRequest(getPortletId(), ExportMode.Paths);
		request.setPathIdentifiers(new ArrayList<PathIdentifier>(pathIdentifiers));
		applyExportSettings(request, storeOnly);
		PortletRequestEvent e = createPortletRequestEvent();
		e.setPortletRequest(request);
		postEvent(e);
	}

	/**
	 * Exports the {@link PathIdentifier}s given using {@link ExportPurePathsRequest}
	 * 
	 * @param storeOnly
	 */
	/** Keeps the records selected in the viewer as the selection of the data model. */
	@SuppressWarnings("unchecked")
	public void setSelectedItems(java.util.List<TDMT> selectedItems) {
		// Applies the selection to the model for the current display mode, and only when that
		// model supports selection. Otherwise the call does nothing.
		ADM dataModel = getDataModel();
		if (dataModel instanceof com.dynatrace.diagnostics.sdk.datamodel.FullFeaturedDataModelInterface) {
			((com.dynatrace.diagnostics.sdk.datamodel.FullFeaturedDataModelInterface<TDMT>) dataModel).setSelectedObjects(selectedItems);
		}
	}

	/**
	 * Unlike exportPurePaths, this passes the caller's collection on as is instead of copying it
	 * into a new list.
	 */
	public void exportPurePathsAndTimeSeries(Collection<PathIdentifier> pathIdentifiers, boolean storeOnly) {
		ExportPurePathsRequest request = new ExportPurePathsRequest(getPortletId(), ExportMode.PathsAndTimeseries);
		request.setPathIdentifiers(pathIdentifiers);
		applyExportSettings(request, storeOnly);
		PortletRequestEvent e = createPortletRequestEvent();
		e.setPortletRequest(request);
		postEvent(e);
	}

	/**
	 * Visit exports select by visit ids instead of path identifiers. The visits' timeframe is
	 * applied after the shared export settings.
	 */
	public void exportVisits(VisitsRecordProvider.VisitIdsAndTimeframe idsAndTF, boolean storeOnly) {
		ExportPurePathsRequest req = new ExportPurePathsRequest(getPortletId(), ExportPurePathsRequest.ExportMode.VisitsAndRelatedPaths);
		req.setVisitIds(idsAndTF.getVisitIds());
		applyExportSettings(req, storeOnly);
		// Runs after applyExportSettings, so the visits' timeframe replaces any timeframe that the
		// filter criteria put on the selector.
		req.getExecPathSelector().setTimeframe(idsAndTF.getTimeframe());
		PortletRequestEvent e = createPortletRequestEvent();
		e.setPortletRequest(req);
		postEvent(e);
	}

	/**
	 * Picks the compare session and filters in Compare display mode, and the base session and
	 * filters otherwise. The Difference mode therefore takes the base branch.
	 */
	private void applyExportSettings(ExportPurePathsRequest exportRequest, boolean storeOnly) {
		exportRequest.setStoreOnly(storeOnly);

		AnalyticsPortletConfig<TDMT, ADMC> portletConfig = getAnalyticsPortletConfig();

		SessionReference sessionReference;
		PortletFilterConfig portletFilterConfig;
		DashboardFilterConfig dashboardFilterConfig;

		if (getDisplayMode() == DisplayMode.Compare) {
			sessionReference = getCompareSessionReference();
			portletFilterConfig = portletConfig.getCompareFilterConfig();
			dashboardFilterConfig = portletConfig.getDashboardConfig().getCompareFilterConfig();
		} else {
			sessionReference = getSessionReference();
			portletFilterConfig = portletConfig.getFilterConfig();
			dashboardFilterConfig = portletConfig.getDashboardConfig().getFilterConfig();
		}

		exportRequest.setSessionReference(sessionReference);

		// Attach the ExecPathSelector only, if the dashlet has data at all.
		// If the dashlet is just initialized or analysis hasn't finished yet, this is not our case!
		if (!getDataModel().getData().isEmpty()) {
			// The emptiness check above reads the model for the current display mode, which in
			// Difference mode is the difference model.
			DefaultExecPathSelector selector = createExecPathSelector(portletFilterConfig, dashboardFilterConfig);
			exportRequest.setExecPathSelector(selector);
		}
	}

	/**
	 * @return pre-configured {@link DefaultExecPathSelector} for this portlet
	 */
	@Deprecated
	public DefaultExecPathSelector getExecPathSelector() {
		PortletFilterConfig portletFilterConfig;
		DashboardFilterConfig dashboardFilterConfig;

		AnalyticsPortletConfig<TDMT, ADMC> portletConfig = getAnalyticsPortletConfig();
		// Unlike applyExportSettings, this rejects a Difference display mode with
		// IllegalArgumentException instead of falling back to the base filters.
		DisplayMode displayMode = getDisplayMode();
		if (displayMode == DisplayMode.Base) {
			portletFilterConfig = portletConfig.getFilterConfig();
			dashboardFilterConfig = portletConfig.getDashboardConfig().getFilterConfig();
		} else if (displayMode == DisplayMode.Compare) {
			portletFilterConfig = portletConfig.getCompareFilterConfig();
			dashboardFilterConfig = portletConfig.getDashboardConfig().getCompareFilterConfig();
		} else {
			throw new IllegalArgumentException("Invalid DisplayMode");
		}

		return createExecPathSelector(portletFilterConfig, dashboardFilterConfig);
	}

	/**
	 * Creates a pre-configured {@link DefaultExecPathSelector} for this portlet
	 * 
	 * @deprecated Delegates to {@link #getExecPathSelector(DefaultExecPathSelector, FilterConfigInterface)}; the dashboard
	 *             filter config is not used.
	 */
	@Deprecated
	private static final DefaultExecPathSelector createExecPathSelector(FilterConfigInterface portletFilterConfig,
			FilterConfigInterface dashboardFilterConfig) {
		// Builds a fresh selector on every call, so a request can change its own selector without
		// affecting others.
		DefaultExecPathSelector selector = new DefaultExecPathSelector();
		return getExecPathSelector(selector, portletFilterConfig);
	}
	
	/**
	 * Tries to configure the given {@link DefaultExecPathSelector} for the given {@link FilterConfigInterface}.<br />
	 * Currently we handle {@link TimeframeFilterCriterion} and {@link PurePathFilterCriterion}
	 * 
	 * @param selector selector to be configured <em>in situ</em>
	 * @param portletFilterConfig
	 * @return configured selector
	 */
	@Deprecated
	public static final DefaultExecPathSelector getExecPathSelector(DefaultExecPathSelector selector, FilterConfigInterface portletFilterConfig) {
		// Sets one mode flag per recognised criterion, then reduces the flags to a single selector
		// mode. A timeframe combines with at most one path mode, preferring path selection, then
		// paths by name, then sub paths.
		Set<Mode> modes = new HashSet<ExecPathSelector.Mode>();
		// Only active criteria count, so inactive criteria leave the selector untouched.
		Collection<AbstractFilterCriterion> criteria = portletFilterConfig.getActiveCriteria();
		Map<Class<? extends AbstractFilterCriterion>, AbstractFilterCriterion> criteriaByClasses = new HashMap<Class<? extends AbstractFilterCriterion>, AbstractFilterCriterion>(
				criteria.size());
		for (AbstractFilterCriterion criterion : criteria) {
			Class<? extends AbstractFilterCriterion> criterionClass = criterion.getClass();
			// Matches the exact class, so subclasses of these criteria are not recognised.
			if (TimeframeFilterCriterion.class.equals(criterionClass)) {
				LocationIndependentTimeframe timeframe = ((TimeframeFilterCriterion) criterion).getTimeframe();
				// The timeframe is written to the selector at once. When several timeframe
				// criteria are active, the last one iterated wins.
				modes.add(Mode.timeSelection);
				selector.setTimeframe(timeframe);
			}
			if (PurePathFilterCriterion.class.equals(criterionClass)) {
				PurePathFilterCriterion pathCriterion = (PurePathFilterCriterion) criterion;
				PurePathFilterCriterion.PurePathFilterMode mode = pathCriterion.getMode();
				switch (mode) {
				// Both selected-path modes replace the selector's path identifiers, so with
				// several path criteria only the last one's paths remain.
				case selectedPaths:
					addSelectedPaths(pathCriterion, selector);
					modes.add(Mode.pathSelection);
					break;
				case selectedSubPaths:
					addSelectedPaths(pathCriterion, selector);
					modes.add(Mode.subPathSelection);
					break;
				case pathsByName:
					selector.setNamePattern(pathCriterion.getNamePattern());
					modes.add(Mode.pathsByName);
					break;
				// These two modes only restrict the selection to paths with an end time and add no
				// mode flag. On their own they leave the selector's mode unchanged.
				case pathsWithEndtime:
					selector.setOnlyPathsWithEndtime(true);
					break;
				case selectedMeasures:
					selector.setOnlyPathsWithEndtime(true);
					break;
				}
			}
			criteriaByClasses.put(criterion.getClass(), criterion);
		}

		// For example, a timeframe plus a pathsByName criterion gives the flags {timeSelection,
		// pathsByName}, so the mode becomes timeSelectionAndPathsByName. A timeframe with both
		// selected paths and a name pattern still picks timeAndPathSelection.
		if (modes.contains(Mode.timeSelection)) {
			if (modes.contains(Mode.pathSelection)) {
				selector.setMode(Mode.timeAndPathSelection);
			} else if (modes.contains(Mode.pathsByName)) {
				selector.setMode(Mode.timeSelectionAndPathsByName);
			} else if (modes.contains(Mode.subPathSelection)) {
				selector.setMode(Mode.timeAndSubPathSelection);
			} else {
				selector.setMode(Mode.timeSelection);
			}
		} else { // no timeframe
			// With neither a timeframe nor a path flag, no mode is set and the selector keeps its
			// default.
			if (modes.contains(Mode.pathSelection)) {
				selector.setMode(Mode.pathSelection);
			} else if (modes.contains(Mode.pathsByName)) {
				selector.setMode(Mode.pathsByName);
			} else if (modes.contains(Mode.subPathSelection)) {
				selector.setMode(Mode.subPathSelection);
			}
		}
		return selector;
	}

	/**
	 * Handles the different externally stored modes depending on display mode
	 * 
	 * @param type
	 * @param parameters
	 * @param displayMode
	 * @return configured request
	 */
	protected AnalyzerRequest createAnalyzerRequest(DisplayMode displayMode, SessionReference sessionReference, AnalyzerType type,
			AnalyzerParameters parameters) {
		// Requests built through this overload carry request id -1, which createCustomRequest
		// passes to the AnalyzerRequest.
		return createAnalyzerRequest(displayMode, sessionReference, type, parameters, -1);
	}

	/**
	 * Handles the different externally stored modes depending on display mode
	 * 
	 * @param type
	 * @param parameters
	 * @param displayMode
	 * @param requestId used as unique identification for given
	 *            {@link PortletRequestInterface#getRequestId()}
	 * @return configured request
	 */
	protected AnalyzerRequest createAnalyzerRequest(DisplayMode displayMode, SessionReference sessionReference, AnalyzerType type,
			AnalyzerParameters parameters, int requestId) {
		// Assumes createCustomRequest returns an AnalyzerRequest. A subclass override that returns
		// another type fails here with ClassCastException.
		AnalyzerRequest portletRequest = (AnalyzerRequest) createCustomRequest(requestId);
		// This ordinal is the data model id that applyMemoryManagementToResponse, updateWarnings
		// and handleAnalyzerResult later turn back into a DisplayMode.
		portletRequest.setDataModelId(displayMode.ordinal());
		portletRequest.setSessionReference(sessionReference);
		portletRequest.setAnalyzerType(type);
		if (parameters != null) {
			try {
				// The parameters are copied so that changes made to the request, such as the
				// drilldown flag set during refresh, stay out of the portlet config. If the copy
				// fails, only a warning is logged and the request goes out without parameters.
				portletRequest.setAnalyzerParameters((AnalyzerParameters) parameters.copy());
			} catch (ObjectCopyException e) {
				if (logger.isLoggable(Level.WARNING)) {
					PortletConfig<?> config = getPortletConfig();
					logger.log(Level.WARNING,
							TextUtils.merge("Failed to copy analyzer parameters for dashlet ''{0}'' (id={1})", config.getName(), config.getId()));
				}
			}
		}
		// The filter is attached last. A Difference display mode throws IllegalArgumentException
		// here, so only Base and Compare requests can be built.
		attachFilter(portletRequest, displayMode);
		return portletRequest;
	}

	protected void attachFilter(AnalyzerRequest portletRequest, DisplayMode displayMode) {
		// Keeps TopX criteria in the filter config that is pushed to the server.
		attachFilter(portletRequest, displayMode, false);
	}

	/**
	 * Attaches <em>push</em> filter for requests depending on given display mode<br/>
	 * This filter will be exclusively used for server-side filter during analysis
	 * 
	 * @param portletRequest request to attach filter
	 * @param displayMode indicates modes for push filter
	 * @param skipTopXAlgorithm if <code>true</code>, {@link TopXFilterCriterion}s are not attached
	 */
	protected void attachFilter(AnalyzerRequest portletRequest, DisplayMode displayMode, boolean skipTopXAlgorithm) {
		AnalyticsPortletConfig<TDMT, ADMC> portletConfig = getAnalyticsPortletConfig();
		PortletFilterConfig portletFilterConfig;
		DashboardFilterConfig dashboardFilterConfig;
		if (displayMode == DisplayMode.Base) {
			portletFilterConfig = portletConfig.getFilterConfig();
			dashboardFilterConfig = portletConfig.getDashboardConfig().getFilterConfig();
		} else if (displayMode == DisplayMode.Compare) {
			portletFilterConfig = portletConfig.getCompareFilterConfig();
			dashboardFilterConfig = portletConfig.getDashboardConfig().getCompareFilterConfig();
		} else {
			// Difference has no filter configuration of its own, so no push filter can be built
			// for it.
			throw new IllegalArgumentException("Invalid DisplayMode");
		}
		// The selector comes from the portlet filter config only, and the dashboard filter config
		// passed along is not read.
		portletRequest.setFilter(createExecPathSelector(portletFilterConfig, dashboardFilterConfig));
		GenericFilterConfig filterConfig = new GenericFilterConfig();
		Collection<AbstractFilterCriterion> criteria = portletFilterConfig.getActiveCriteria();
		filterConfig.setTimestamp(portletFilterConfig.getTimestamp());

		// Copy the criteria so that the request does not share them with the portlet configuration.
		Set<AbstractFilterCriterion> copiedCriteria = new HashSet<AbstractFilterCriterion>(criteria.size());
		for (AbstractFilterCriterion criterion : criteria) {
			// TopX criteria are matched by exact class and dropped only when skipTopXAlgorithm is
			// set.
			if (skipTopXAlgorithm == true && criterion.getClass() == TopXFilterCriterion.class) {
				continue;
			}
			try {
				// A criterion that cannot be copied is left out with a warning instead of failing
				// the request. The server then filters with fewer criteria than the portlet has
				// configured.
				AbstractFilterCriterion copy = (AbstractFilterCriterion) criterion.copy();
				copiedCriteria.add(copy);
			} catch (ObjectCopyException e) {
				logger.log(Level.WARNING, "Filter Criterion cannot be copied: " + criterion.getTypeId());
			}
		}
		filterConfig.addCriteria(copiedCriteria);
		portletRequest.setFilterConfig(filterConfig);
	}

	/**
	 * Duplicate identifiers in the criterion's array collapse into one set entry, and the selector
	 * receives the new set rather than the array.
	 */
	private static void addSelectedPaths(PurePathFilterCriterion pathCriterion, DefaultExecPathSelector selector) {
		PathIdentifier[] pathIdentifiers = pathCriterion.getSelectedPathIdentifiers();
		Set<PathIdentifier> pathIdentifierSet = new HashSet<PathIdentifier>(pathIdentifiers.length);
		for (PathIdentifier pathIdentifier : pathIdentifiers) {
			pathIdentifierSet.add(pathIdentifier);
		}
		selector.setPathIdentifiers(pathIdentifierSet);
	}

	public static AbstractDashletWarning getWarning(ErrorType errorType, PortletConfig<?> portlet, boolean isComparingDataProvider,
			AnalyzerResultInterface analyzerResponse) {
		return getWarning(errorType, portlet, null, null, null, isComparingDataProvider, analyzerResponse);
	}

	/**
	 * Maps an analyzer error type to the dashlet warning to show. canceled and
	 * record_limit_reached yield null, meaning no warning, and any type not listed falls back to a
	 * generic analyzer exception warning.
	 */
	public static AbstractDashletWarning getWarning(ErrorType errorType, PortletConfig<?> config, AbstractSourceReference sourceReference,
			SessionReference sessionReference, String result, boolean isComparingDataProvider, AnalyzerResultInterface analyzerResult) {

		// instantiate warning depending on errorType
		switch (errorType) {

		case insufficient_license:
			return new WarningInsufficientLicense(sourceReference, sessionReference, result, config, isComparingDataProvider);

		case missing_permission:
			// No permission exception is available here, so a typed null selects the matching
			// constructor overload.
			return new WarningInsufficientPermission(sourceReference, sessionReference, result, config, isComparingDataProvider,
					(PermissionDeniedException) null);

		case license_expired:
			return new LicenseStatusWarning(sourceReference, sessionReference, result, config, isComparingDataProvider,
					WarningType.license_expired);
		case init_session_unknown:
			return new WarningUnknownSession(sourceReference, sessionReference, result, config, isComparingDataProvider);
		case canceled:
		case record_limit_reached:
			return null;
		case low_server_memory:
			// Low memory is reported as client memory when the portlet's source reference is
			// local. A null config or source reference is reported as server memory.
			if (config != null && config.getSourceReference() != null && config.getSourceReference().getType() == SourceType.local) {
				return new WarningLowClientMemory(sourceReference, sessionReference, result, config, isComparingDataProvider);
			} else {
				return new WarningLowServerMemory(sourceReference, sessionReference, result, config, isComparingDataProvider);
			}
		default:
			return new WarningAnalyzerException(sourceReference, sessionReference, result, config, isComparingDataProvider);
		}
	}

	/**
	 * Updates the dashlet warnings from the analyzer result of the given response.
	 * 
	 * @param analyzerResult
	 */
	private void updateWarnings(AnalyzerResponse response, AnalyzerResultInterface analyzerResult) {
		// Clears the previous warning first, so a response without problems leaves no stale
		// warning behind.
		if (getLastWarning() != null) {
			clearLastWarningAndFirePropertyChangeEvent(getLastWarning().getWarningType());
		}

		Collection<?> resultObjects = analyzerResult.getResult();
		// When a record provider is present, its memory state is checked below against
		// MemoryHeapState.Ok. When it is null, only the error type can signal low client memory.
		AnalyzerResultRecordProvider objectProvider = response.isMemoryUsageControlled();
		DisplayMode displayMode;
		AbstractDashletWarning dashletWarning = null;

		int index = response.getDataModelId();
		if (index < 0 || index >= DisplayMode.values().length) {
			// fall back to the base model for an out-of-range data model id
			index = 0;
		}
		displayMode = DisplayMode.values()[index];
		// Errors are logged at a level chosen per error type, so expected outcomes such as
		// cancellation stay at FINE.
		if (analyzerResult.hasError()) {
			// log error and generate default warning
			String portletName = getPortletConfig().getName();
			String message = analyzerResult.getErrorMessage();
			ErrorType errorType = analyzerResult.getErrorType();
			Level level = getLogLevel(errorType);
			String logMessage = "A problem occurred while running analyzer '" + portletName + "': " + message;
			logger.log(level, logMessage);
			dashletWarning = getWarning(errorType, getPortletConfig(), displayMode == DisplayMode.Compare, analyzerResult);
		}
		// Low client memory overrides any analyzer warning. The result collection obtained above
		// is cleared, a garbage collection is requested, and the response receives an error
		// message.
		if ((objectProvider != null && objectProvider.getMemoryState() != MemoryHeapState.Ok)
				|| analyzerResult.getErrorType() == AnalyzerResultInterface.ErrorType.low_client_memory) {
			// Insufficient client memory
			if (resultObjects != null) {
				resultObjects.clear();
			}
			// try gc
			System.gc();
			// error message
			String portletName = getPortletConfig().getName();
			response.setErrorMessage(TextUtils.merge(
					com.dynatrace.diagnostics.sdk.dashboard.dashletwarnings.Messages.LOW_CLIENT_MEMORY_CANNOT_LOAD_PORTLET_DATA_ERROR_MESSAGE,
					portletName));
			logger.log(Level.WARNING, "Low Client Memory: '" + portletName + "' failed to fully complete request.");
			dashletWarning = new WarningLowClientMemory(getPortletConfig(), false);
		}

		// Remember the warning for the data model of this response
		warningsByMode[index] = dashletWarning;

		// Show warning for currently displayed model
		AbstractDashletWarning warning;
		// With comparison data, the slot order decides precedence: the first non-null warning in
		// ordinal order wins. A warning stored for the base model therefore hides a compare
		// warning, even when this response belongs to the compare model.
		if (getPortletConfig().hasComparisonData()) {
			// Fetch first non-null warning, so portlet can display warning for currently selected model
			// or the most important warning for a comparison available
			AbstractDashletWarning mostImportantWarning = null;
			for (AbstractDashletWarning dw : this.warningsByMode) {
				if (dw != null) {
					mostImportantWarning = dw;
					break;
				}
			}
			warning = mostImportantWarning;
		} else {
			warning = dashletWarning;
		}

		// Special case: ignored read errors
		if (warning == null && analyzerResult.getNumberOfIgnoredReadErrors() > 0) {
			// Read errors are shown only when no other warning applies, and they use the count
			// from this response alone.
			warning = new WarningPathReadErrors(getPortletConfig(), displayMode == DisplayMode.Compare, analyzerResult.getNumberOfIgnoredReadErrors());
		}

		if (warning != null) {
			setLastWarningAndFirePropertyChangeEvent(warning);
		} else {
			clearLastWarningAndFirePropertyChangeEvent(null);
		}
	}

	/**
	 * Expected or user-caused outcomes log at FINE. Every other error type, including any type
	 * added later, logs at WARNING.
	 */
	private Level getLogLevel(ErrorType errorType) {
		Level level;
		switch (errorType) {
		case license_expired:
		case canceled:
		case record_limit_reached:
		case low_client_memory:
			level = Level.FINE;
			break;
		default:
			level = Level.WARNING;
		}
		return level;
	}

	public void notifyResponseReceived(PortletResponseInterface portletResponse) {
		// A null response is ignored entirely, including the session error handling below.
		if (portletResponse == null) {
			return;
		}

		// Session references are updated before any result handling, so requests built from
		// listeners already use the updated reference.
		updateSessionReferences(portletResponse);

		if (isDefaultRefreshRequest(portletResponse.getResponseId())) {
			AnalyzerResponse analyzerResponse = (AnalyzerResponse) portletResponse;

			AnalyzerResultInterface analyzerResult = analyzerResponse.getAnalyzerResult();
			// A missing result is replaced by an empty default result, so updateWarnings and
			// handleAnalyzerResult always receive a non-null result. The availability event fires
			// only for a result that is really present.
			if (analyzerResult == null) {
				analyzerResult = new DefaultAnalyzerResult();
			} else {
				// try to fire the dataAvailabilityChanged event
				Collection<?> data = analyzerResult.getResult();
				firePropertyChange("dataAvailabilityChanged", null, data != null && !data.isEmpty());
			}

			updateWarnings(analyzerResponse, analyzerResult);
			handleAnalyzerResult(analyzerResponse, analyzerResult);
		}

		// handle session error
		if (portletResponse.isSessionError()) {
			// Runs for every response, not only refresh ones, and after updateWarnings. A session
			// error therefore replaces whatever warning the analyzer result set.
			setLastWarningAndFirePropertyChangeEvent(new WarningUnknownSession(getPortletConfig(), false));
		} else {
			// no session error -> previous unknown session warning is obsolete
			clearLastWarningAndFirePropertyChangeEvent(AbstractDashletWarning.WarningType.session_not_found);
		}
	}

	private void updateSessionReferences(PortletResponseInterface portletResponse) {
		// The updated reference replaces the stored base or compare reference only when it equals
		// the current one, so a reference for another session is ignored. When base and compare
		// refer to the same session, both are replaced.
		SessionReference updatedSessionReference = portletResponse.getUpdatedSessionReference();
		if (updatedSessionReference != null) {
			SessionReference sessionReference = getSessionReference();
			if (sessionReference != null && sessionReference.equals(updatedSessionReference)) {
				getAnalyticsPortletConfig().setSessionReference(updatedSessionReference);
			}
			SessionReference compareSessionReference = getCompareSessionReference();
			if (compareSessionReference != null && compareSessionReference.equals(updatedSessionReference)) {
				getAnalyticsPortletConfig().setCompareSessionReference(updatedSessionReference);
			}
		}
	}

	/**
	 * Synchronized so that the base and compare responses cannot interleave while one of them
	 * rebuilds the difference model from both models.
	 */
	protected synchronized void handleAnalyzerResult(AnalyzerResponse response, AnalyzerResultInterface analyzerResult) {
		// Responses whose analyzer type differs from the one currently configured are dropped
		// without touching any model.
		if (response.getAnalyzerType() == getAnalyzerType()) {

			// Routes the result by the data model id carried on the response.
			AnalyticsDataModelInterface<TDMT> currentDataModel = getDataModel(DisplayMode.values()[response.getDataModelId()]);

			// When reanalysis is required, the model is emptied and flagged, and the difference
			// model inherits the flag. A null result empties the model and sets its flag to false.
			if (analyzerResult == null || analyzerResult.isReanalysisRequired()) {

				currentDataModel.setReanalysisRequired(analyzerResult != null && analyzerResult.isReanalysisRequired());
				currentDataModel.setData(new ArrayList<TDMT>());
				// reset differenceDataModel
				differenceDataModel.setReanalysisRequired(currentDataModel.isReanalysisRequired());
			} else {
				// The result collection is handed to the model through an unchecked cast to TDMT
				// rows.
				currentDataModel.setData((Collection<TDMT>) analyzerResult.getResult());
			}

			// create difference list, if in comparing mode
			if (isComparable() && getPortletConfig().hasComparisonData()
					&& (!compareDataModel.getData().isEmpty() || !super.getDataModel().getData().isEmpty())) {
				// The differences are rebuilt whenever either side has data. A base-only result
				// therefore gives a difference list in which every row lacks a compare
				// counterpart.
				createDifferenceList();
			} else {
				// Without comparison, the difference model is emptied so it never shows the rows
				// of an earlier comparison.
				differenceDataModel.clear();
			}

			// update server timestamp of analyzer request
			if (analyzerResult != null) {
				setServerTimestamp(analyzerResult.getServerTimestamp());
			}

			fireDataModelChanged(currentDataModel, currentDataModel);
		}
	}

	/**
	 * Returns an empty array for a null result, never null.
	 */
	protected Object[] getResultRecords(AnalyzerResultInterface analyzerResult) {
		Collection<?> resultList = analyzerResult.getResult();
		if (resultList == null) {
			return new Object[0];
		}
		return resultList.toArray(new Object[resultList.size()]);
	}

	@SuppressWarnings("unchecked")
	protected void createDifferenceList() {
		// Matches rows by key. Base rows go into a map, each compare row is paired with the base
		// row removed under its key (or null), and any base rows left over are paired with null.
		// For example, base {A,B} and compare {B,C} yield (B,B), (null,C) and (A,null), with the
		// leftovers in HashMap order.
		differenceDataModel.clear();

		AnalyticsDataModelInterface<TDMT> dm1 = (AnalyticsDataModelInterface<TDMT>) super.getDataModel();
		AnalyticsDataModelInterface<TDMT> dm2 = compareDataModel;

		DifferenceProvider<TDMT> tableConfig = (DifferenceProvider<TDMT>) getTableConfiguration();

		HashMap<Object, TDMT> map = new HashMap<Object, TDMT>();

		// Base rows that share a diff key overwrite each other, so only the last one for each key
		// is compared.
		for (TDMT row : dm1.getData()) {
			map.put(tableConfig.getObjectKeyForDiffing(row), row);
		}

		ArrayList<DifferentiableRecord<TDMT>> resultList = new ArrayList<>();
		for (TDMT row1 : dm2.getData()) {
			DifferentiableRecord<TDMT> currentRecord = tableConfig.calculateRecordDifferential(map.remove(tableConfig.getObjectKeyForDiffing(row1)),
					row1);
			// The tech type is copied from the compare row here, and from the base row for
			// base-only records below.
			if (row1 instanceof BaseRecord) {
				currentRecord.setTechType(((BaseRecord) row1).getTechType());
			}

			resultList.add(currentRecord);
		}
		for (TDMT tr : map.values()) {
			DifferentiableRecord<TDMT> currentRecord = tableConfig.calculateRecordDifferential(tr, null);
			if (tr instanceof BaseRecord) {
				currentRecord.setTechType(((BaseRecord) tr).getTechType());
			}
			resultList.add(currentRecord);
		}

		differenceDataModel.setData(resultList);

	}

	/**
	 * Only AnalyzerRequests need a permission, which is taken from their analyzer type. Null means
	 * no extra permission is required, for other requests too.
	 */
	public Permission[] getRequiredSystemPermissions(PortletRequestInterface request, SessionReference sessionReference) {
		if (request instanceof AnalyzerRequest) {
			AnalyzerRequest analyzerRequest = (AnalyzerRequest) request;
			Permission permission = AnalyzerTaskHandler.getPermission(analyzerRequest.getAnalyzerType());
			if (permission == null) {
				return null;
			}
			return new Permission[] { permission };
		}
		return null;
	}

	/**
	 * Posts a {@link ReAnalyzeSessionRequest} for this portlet's base and compare model (if both
	 * exist and differ from each other). The requests will be sent to the schedule thread of the
	 * data center. They will trigger a reparse operation of the associated sessions at the data
	 * center.
	 */
	public void postReAnalyzeSessionRequest() {
		AnalyticsPortletConfig<?, ?> apc = getAnalyticsPortletConfig();

		InteractiveSessionBasedRequest portletRequest = new ReAnalyzeSessionRequest(apc.getId(),true);
		SessionReference sessionReference = getSessionReference();
		// The base reanalysis is posted only for a stored session. The compare reanalysis is
		// posted only when it names a different stored session, so the same session is never
		// reparsed twice.
		if (sessionReference != null && sessionReference.getType() == SessionType.stored) {
			portletRequest.setSessionReference(sessionReference);
			postRequest(portletRequest, Messages.AnalyticsPortletDataProvider_ANALYZING_DATA_REQUEST_DESCRIPTION);
		}

		// make sure we also re-parse the compare model
		if (apc.isComparable() && apc.hasComparisonData()) {
			sessionReference = getCompareSessionReference();
			if (sessionReference != null && !sessionReference.equals(getSessionReference()) && sessionReference.getType() == SessionType.stored) {
				InteractiveSessionBasedRequest portletRequest2 = new ReAnalyzeSessionRequest(apc.getId(),true);
				portletRequest2.setSessionReference(sessionReference);
				postRequest(portletRequest2, Messages.AnalyticsPortletDataProvider_ANALYZING_DATA_REQUEST_DESCRIPTION);
			}
		}
	}

	/**
	 * Ensures timeframe is applied to {@link DefaultFilter} of the {@link PortletConfig} and the
	 * {@link DashboardConfig} if the filter config of both instances is identical.
	 */
	@Override
	public void handleUpdatedAutoTimeframe(PortletResponseInterface response, LocationIndependentTimeframe timeframe) {
		// Only responses that carry an analyzer result are routed by data model id. All others use
		// the superclass handling without explicit filter configs, and a Difference id matches
		// neither branch, so it changes no timeframe.
		if (response instanceof AnalyzerResponse && ((AnalyzerResponse) response).getAnalyzerResult() != null) {
			int modeIdx = ((AnalyzerResponse) response).getDataModelId();
			// The dashboard filter config is passed on only when the portlet uses exactly the
			// dashboard's source and session. Otherwise null keeps the timeframe update to the
			// portlet filter.
			if (modeIdx == DisplayMode.Base.ordinal()) {
				PortletFilterConfig portletFilterConfig = getPortletConfig().getFilterConfig();
				DashboardFilterConfig dashboardFilterConfig = null;
				DashboardConfig dbConfig = getPortletConfig().getDashboardConfig();
				if (dbConfig != null) {
					AbstractSourceReference psr = getPortletConfig().getSourceReference();
					SessionReference psref = getPortletConfig().getSessionReference();
					AbstractSourceReference dvsr = dbConfig.getSourceReference();
					SessionReference dvsref = dbConfig.getSessionReference();
					if (psr != null && psref != null && psr.equals(dvsr) && psref.equals(dvsref)) {
						dashboardFilterConfig = dbConfig.getFilterConfig();
					}
				}

				super.handleUpdatedAutoTimeframe(response, timeframe, portletFilterConfig, dashboardFilterConfig);
			} else if (modeIdx == DisplayMode.Compare.ordinal()) {
				// Applies the same rule on the compare side, using the compare filters and compare
				// references.
				PortletFilterConfig portletFilterConfig = getPortletConfig().getCompareFilterConfig();
				DashboardFilterConfig dashboardFilterConfig = null;
				DashboardConfig dbConfig = getPortletConfig().getDashboardConfig();
				if (dbConfig != null) {
					AbstractSourceReference psr = getPortletConfig().getCompareSourceReference();
					SessionReference psref = getPortletConfig().getCompareSessionReference();
					AbstractSourceReference dvsr = dbConfig.getCompareSourceReference();
					SessionReference dvsref = dbConfig.getCompareSessionReference();
					if (psr != null && psref != null && psr.equals(dvsr) && psref.equals(dvsref)) {
						dashboardFilterConfig = dbConfig.getCompareFilterConfig();
					}
				}
				super.handleUpdatedAutoTimeframe(response, timeframe, portletFilterConfig, dashboardFilterConfig);
			}
		} else {
			super.handleUpdatedAutoTimeframe(response, timeframe);
		}
	}

	/**
	 * Gets the progress component info associated with this portlet. This may be <code>null</code>.
	 * 
	 * @return the component info
	 */
	public final ProgressComponentInfo getProgressComponentInfo() {
		return progressInfo;
	}

	/**
	 * Sets the progress component info to be associated with this portlet.
	 * 
	 * @param progressInfo the component info or <code>null</code>.
	 */
	public final void setProgressComponentInfo(ProgressComponentInfo progressInfo) {
		// A plain field store that notifies no listeners.
		this.progressInfo = progressInfo;
	}
}
