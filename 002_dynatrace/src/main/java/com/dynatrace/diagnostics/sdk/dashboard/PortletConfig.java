package com.dynatrace.diagnostics.sdk.dashboard;

import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.CoreMeasureReference;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.AbstractFilterConfig;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.TimeframeFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.PortletFilterConfig;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.sessions.LiveSessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The saved settings of one portlet (dashlet) of a dashboard: its type, id, name, whether it
 * shows the data source of its dashboard, and the settings of its data model (DMC), which is
 * saved as child memento {@value #MEMENTO_DATA_MODEL}. Subclasses add their own settings and
 * are made by their portlet type with a constructor that takes the type.
 */
public abstract class PortletConfig<DMC extends DataModelConfig> extends AbstractDashboardPartConfig {

	public static final String MEMENTO_TYPE = "portlet"; //$NON-NLS-1$
	public static final String MEMENTO_DATA_MODEL = "dataModel"; //$NON-NLS-1$
	public static final String ATTRIBUTE_TYPE = "type"; //$NON-NLS-1$
	static final String ATTRIBUTE_ID = "id"; //$NON-NLS-1$
	private static final String ATTRIBUTE_NAME = "name"; //$NON-NLS-1$
	private static final String ATTRIBUTE_DESCRIPTION = "description"; //$NON-NLS-1$
	private static final String ATTRIBUTE_USE_DASHBOARD_DATA_SOURCE = "useDashboardDataSource"; //$NON-NLS-1$
	private static final String MEMENTO_DASHBOARD_LINK = "dashboardLink"; //$NON-NLS-1$
	private static final String ATTRIBUTE_LINK_LOCATION = "location"; //$NON-NLS-1$
	public static final String PROPERTY_DASHBOARD_LINKS = PortletConfig.class.getName() + ".dashboardLinks"; //$NON-NLS-1$

	public static final String PROPERTY_NAME = PortletConfig.class.getName() + ".name"; //$NON-NLS-1$

	private static PortletTypeRegistryInterface portletTypeRegistry;

	private final PortletTypeInterface type;
	private UUID id = UUID.randomUUID();
	private String name;
	private boolean useDashboardDataSource = true;
	private DMC dataModelConfig;
	private final List<DashboardLink> dashboardLinks = new ArrayList<DashboardLink>();

	public PortletConfig(PortletTypeInterface type) {
		this.type = type;
		this.name = type != null ? type.getName() : null;
		if (type != null) {
			// the dashlet's filters take the criteria of the types its dashlet type names only
			Set<Class<? extends AbstractFilterCriterion>> supportedTypes = type.getSupportedFilterCriterionTypes();
			filterConfig.setSupportedTypes(supportedTypes);
			compareFilterConfig.setSupportedTypes(supportedTypes);
		}
		addSubConfig(filterConfig);
		addSubConfig(compareFilterConfig);
		addSubConfig(sashConfig);
		filterConfig.addPropertyChangeListener(savedSettingsListener);
		compareFilterConfig.addPropertyChangeListener(savedSettingsListener);
		sashConfig.addPropertyChangeListener(SashSettingsConfig.PROPERTY_DISPLAY_OPTION, savedSettingsListener);
	}

	/** A configuration without type (for serializer tests). */
	protected PortletConfig() {
		this(null);
	}

	/** The dashboards the dashlet links to, in their order. */
	public List<DashboardLink> getDashboardLinks() {
		return new ArrayList<DashboardLink>(dashboardLinks);
	}

	public void setDashboardLinks(Collection<DashboardLink> links) {
		List<DashboardLink> old = getDashboardLinks();
		dashboardLinks.clear();
		if (links != null) {
			dashboardLinks.addAll(links);
		}
		firePropertyChange(PROPERTY_DASHBOARD_LINKS, old, getDashboardLinks());
	}

	/** The properties whose change makes the portlet get its data again. */
	public Set<String> getPropertiesRequiringRefresh() {
		return new HashSet<String>(Arrays.asList(PROPERTY_DATA_SOURCE, PROPERTY_SESSION_REFERENCE, PROPERTY_COMPARE_DATA_SOURCE));
	}

	/** The registry that portlet configurations are restored through. */
	public static synchronized PortletTypeRegistryInterface getPortletTypeRegistry() {
		if (portletTypeRegistry == null) {
			portletTypeRegistry = PortletTypeRegistry.getInstance();
		}
		return portletTypeRegistry;
	}

	public static synchronized void setPortletTypeRegistry(PortletTypeRegistryInterface registry) {
		portletTypeRegistry = registry;
	}

	/**
	 * Makes the configuration that a memento saved by {@link #saveState(MementoInterface, MementoCacheInterface)}
	 * holds: by its type through the registry, then restored from the memento, as a dashlet of the
	 * dashboard (whose data source it may use while it is restored); a saved data model is restored
	 * into the data model configuration that the type's data provider gives it.
	 */
	public static PortletConfig<?> createFromMemento(MementoInterface memento, StatefulObjectCacheInterface cache,
			DashboardConfig dashboardConfig) throws PortletInitializationException {
		String typeId = memento.getString(ATTRIBUTE_TYPE);
		PortletTypeInterface type = typeId == null ? null : getPortletTypeRegistry().getPortletType(typeId);
		if (type == null) {
			throw new PortletInitializationException("Unknown dashlet type '" + typeId + "'");
		}
		PortletConfig<?> config = type.createPortletConfig();
		config.setDashboardConfig(dashboardConfig);
		if (memento.getChild(MEMENTO_DATA_MODEL) != null) {
			type.createDataProvider(config);
		}
		config.restoreState(memento, cache);
		return config;
	}

	public PortletTypeInterface getType() {
		return type;
	}

	/**
	 * A copy (as the filter and properties dialogs edit) is a new configuration of the same type and dashboard, made by the
	 * type; its data provider gives it a data model config of its own, which the saved state is restored into.
	 */
	@Override
	protected AbstractStatefulObject createInstanceForCopy() {
		if (type == null) {
			return super.createInstanceForCopy();
		}
		try {
			PortletConfig<?> copy = type.createPortletConfig();
			copy.setDashboardConfig(dashboardConfig);
			if (dataModelConfig != null) {
				type.createDataProvider(copy).getDataModelConfig();
			}
			return copy;
		} catch (PortletInitializationException e) {
			throw new UnsupportedOperationException("copy not supported for " + getClass().getName(), e);
		}
	}

	public UUID getId() {
		return id;
	}

	/** Gives the dashlet a new id, as its dashboard's copy does ({@link DashboardConfig#regenerateId()}). */
	void regenerateId() {
		id = UUID.randomUUID();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		setName(name, true);
	}

	/** Sets the name, telling the listeners of the change only if notify is set. */
	public void setName(String name, boolean notify) {
		String old = this.name;
		this.name = name;
		if (notify) {
			firePropertyChange(PROPERTY_NAME, old, name);
		}
	}

	public boolean requiresSessionReference() {
		return type != null && type.requiresSessionReference();
	}

	public boolean getUseDashboardSourceReference() {
		return useDashboardDataSource;
	}

	public void setUseDashboardDataSource(boolean useDashboardDataSource) {
		this.useDashboardDataSource = useDashboardDataSource;
	}

	public DMC getDataModelConfig() {
		return dataModelConfig;
	}

	public void setDataModelConfig(DMC dataModelConfig) {
		this.dataModelConfig = dataModelConfig;
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {
		if (type != null) {
			memento.putString(ATTRIBUTE_TYPE, type.getId());
		}
		memento.putUUID(ATTRIBUTE_ID, id);
		if (name != null) {
			memento.putString(ATTRIBUTE_NAME, name);
		}
		if (getDescription() != null) {
			memento.putString(ATTRIBUTE_DESCRIPTION, getDescription());
		}
		memento.putBoolean(ATTRIBUTE_USE_DASHBOARD_DATA_SOURCE, useDashboardDataSource);
		memento.putBoolean(ATTRIBUTE_USE_DASHBOARD_COMPARE_DATA_SOURCE, useDashboardCompareDataSource);
		memento.putBoolean(ATTRIBUTE_ADD_FILTER_INFO, addFilterInfo);
		if (icon != null) {
			memento.putString(ATTRIBUTE_ICON_BUNDLE, icon.getBundleName());
			memento.putString(ATTRIBUTE_ICON_PATH, icon.getPath());
		}
		getAutoRefreshConfig().saveState(memento);
		memento.putBoolean(ATTRIBUTE_SPECIFIC_AUTO_REFRESH, useSpecificAutoRefreshConfig);
		if (redirectDashboardId != null) {
			memento.putUUID(ATTRIBUTE_REDIRECT_DASHBOARD, redirectDashboardId);
		}
		saveDataSource(memento, mementoCache);
		for (DashboardLink link : dashboardLinks) {
			MementoInterface child = memento.createChild(MEMENTO_DASHBOARD_LINK);
			child.putString(ATTRIBUTE_NAME, link.getName());
			child.putString(ATTRIBUTE_LINK_LOCATION, link.getLocationString());
		}
		reportConfig.saveState(memento.createChild(ReportConfig.MEMENTO_TYPE), mementoCache);
		sashConfig.saveState(memento.createChild(SashSettingsConfig.MEMENTO_TYPE), mementoCache);
		if (dataModelConfig != null) {
			dataModelConfig.saveState(memento.createChild(MEMENTO_DATA_MODEL), mementoCache);
		}
	}

	/**
	 * Restores the settings saved; the data model settings only into a data model configuration
	 * that this configuration already holds.
	 */
	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface statefulObjectCache) {
		id = memento.getUUID(ATTRIBUTE_ID, id);
		name = memento.getString(ATTRIBUTE_NAME, name);
		setDescription(memento.getString(ATTRIBUTE_DESCRIPTION, getDescription()));
		useDashboardDataSource = memento.getBoolean(ATTRIBUTE_USE_DASHBOARD_DATA_SOURCE, useDashboardDataSource);
		useDashboardCompareDataSource = memento.getBoolean(ATTRIBUTE_USE_DASHBOARD_COMPARE_DATA_SOURCE, useDashboardCompareDataSource);
		addFilterInfo = memento.getBoolean(ATTRIBUTE_ADD_FILTER_INFO, addFilterInfo);
		String iconPath = memento.getString(ATTRIBUTE_ICON_PATH);
		if (iconPath != null) {
			icon = new ImageReference(memento.getString(ATTRIBUTE_ICON_BUNDLE, ImageReference.SDK_BUNDLE), iconPath);
		}
		getAutoRefreshConfig().restoreState(memento);
		useSpecificAutoRefreshConfig = memento.getBoolean(ATTRIBUTE_SPECIFIC_AUTO_REFRESH, useSpecificAutoRefreshConfig);
		redirectDashboardId = memento.getUUID(ATTRIBUTE_REDIRECT_DASHBOARD, redirectDashboardId);
		restoreDataSource(memento, statefulObjectCache);
		dashboardLinks.clear();
		for (MementoInterface link : memento.getChildren(MEMENTO_DASHBOARD_LINK)) {
			dashboardLinks.add(new DashboardLink(link.getString(ATTRIBUTE_NAME), link.getString(ATTRIBUTE_LINK_LOCATION)));
		}
		MementoInterface report = memento.getChild(ReportConfig.MEMENTO_TYPE);
		if (report != null) {
			reportConfig.restoreState(report, statefulObjectCache);
		}
		MementoInterface sash = memento.getChild(SashSettingsConfig.MEMENTO_TYPE);
		if (sash != null) {
			sashConfig.restoreState(sash, statefulObjectCache);
		}
		MementoInterface dataModel = memento.getChild(MEMENTO_DATA_MODEL);
		if (dataModel != null && dataModelConfig != null) {
			dataModelConfig.restoreState(dataModel, statefulObjectCache);
		}
	}

	public static final String PROPERTY_DATA_SOURCE = "source"; //$NON-NLS-1$
	public static final String PROPERTY_SESSION_REFERENCE = "sessionRef"; //$NON-NLS-1$
	public static final String PROPERTY_COMPARE_DATA_SOURCE = PortletConfig.class.getName() + ".compareDataSource"; //$NON-NLS-1$
	private static final String ATTRIBUTE_USE_DASHBOARD_COMPARE_DATA_SOURCE = "useDashboardCompareDataSource"; //$NON-NLS-1$

	private transient DashboardConfig dashboardConfig;
	private boolean useDashboardCompareDataSource = true;
	private final Map<String, Object> initialParameters = new LinkedHashMap<String, Object>();

	/** The dashboard the dashlet belongs to; null while it belongs to none. */
	public DashboardConfig getDashboardConfig() {
		return dashboardConfig;
	}

	public void setDashboardConfig(DashboardConfig dashboardConfig) {
		this.dashboardConfig = dashboardConfig;
		reportConfig.setParent(dashboardConfig == null ? null : dashboardConfig.getReportConfig());
		filterConfig.setDashboardFilterConfig(dashboardConfig == null ? null : dashboardConfig.getFilterConfig());
		compareFilterConfig.setDashboardFilterConfig(dashboardConfig == null ? null : dashboardConfig.getCompareFilterConfig());
	}

	/** A changed dashlet marks its dashboard modified too, before its own flag, so that the dashboard's tab is told. */
	@Override
	public void setDirty(boolean dirty) {
		if (dirty && dashboardConfig != null) {
			dashboardConfig.setDirty(true);
		}
		super.setDirty(dirty);
	}

	/**
	 * A change that makes the dashlet's filters or its display mode dirty marks the dashlet modified, while it is one of its
	 * dashboard's dashlets (not a copy that a dialog edits, nor while its dashboard restores it).
	 */
	private final transient PropertyChangeListener savedSettingsListener = event -> {
		if (((AbstractEditableConfig) event.getSource()).isDirty() && dashboardConfig != null && dashboardConfig.getPortletConfigs().contains(this)) {
			setDirty(true);
		}
	};

	public boolean getUseDashboardCompareDataSource() {
		return useDashboardCompareDataSource;
	}

	public void setUseDashboardCompareDataSource(boolean useDashboardCompareDataSource) {
		this.useDashboardCompareDataSource = useDashboardCompareDataSource;
	}

	/** The parameters the dashlet was opened with (e.g. by a link); the live map. */
	@Override
	public void setInitialParametersMap(Map<String, Object> initialParametersMap) {
		if (initialParametersMap != initialParameters) {
			initialParameters.clear();
			if (initialParametersMap != null) {
				initialParameters.putAll(initialParametersMap);
			}
		}
	}

	@Override
	public Map<String, Object> getInitialParametersMap() {
		return initialParameters;
	}

	/** the data a dashlet of a dashboard still to be opened starts with (see {@link #getInitialParameters()}) */
	private transient Object[] initialData;

	/** The data the dashlet is opened with when its dashboard is opened; null for none. */
	public Object[] getInitialParameters() {
		return initialData;
	}

	public void setInitialParameters(Object[] initialData) {
		this.initialData = initialData;
	}

	// ---- kind of data and drill-down

	private static final String ATTRIBUTE_REDIRECT_DASHBOARD = "redirectDashboard"; //$NON-NLS-1$

	private UUID redirectDashboardId;

	/** The kind of data the dashlet shows; subclasses tell theirs. */
	public ContentType getContentType() {
		return ContentType.Other;
	}

	/** The dashboard a click on the dashlet opens; null for none. */
	public UUID getRedirectDashboardId() {
		return redirectDashboardId;
	}

	public void setRedirectDashboardId(UUID redirectDashboardId) {
		this.redirectDashboardId = redirectDashboardId;
	}

	// ---- report settings

	private ReportConfig reportConfig = new ReportConfig();

	public ReportConfig getReportConfig() {
		return reportConfig;
	}

	/** Puts the given report settings in place of the dashlet's own; they inherit from its dashboard's. */
	public void setReportConfig(ReportConfig reportConfig) {
		this.reportConfig = reportConfig;
		reportConfig.setParent(dashboardConfig == null ? null : dashboardConfig.getReportConfig());
	}

	// ---- chart and table split of dashlets that show both

	private final SashSettingsConfig sashConfig = new SashSettingsConfig();

	public SashSettingsConfig getSashConfig() {
		return sashConfig;
	}

	// ---- data source and filters

	private static final String MEMENTO_SOURCE = AbstractSourceReference.MEMENTO_TYPE;
	private static final String MEMENTO_SESSION = "session"; //$NON-NLS-1$
	private static final String MEMENTO_COMPARE = "compare"; //$NON-NLS-1$

	private AbstractSourceReference sourceReference;
	private SessionReference sessionReference;
	private AbstractSourceReference compareSourceReference;
	protected SessionReference compareSessionReference;
	private final PortletFilterConfig filterConfig = new PortletFilterConfig();
	private final FilterConfigListeners filterConfigListeners = new FilterConfigListeners(filterConfig);
	private final PortletFilterConfig compareFilterConfig = new PortletFilterConfig();
	private final FilterConfigListeners compareFilterConfigListeners = new FilterConfigListeners(compareFilterConfig);

	public AbstractSourceReference getSourceReference() {
		return useDashboardDataSource && dashboardConfig != null ? dashboardConfig.getSourceReference() : sourceReference;
	}

	public void setSourceReference(AbstractSourceReference sourceReference) {
		AbstractSourceReference old = this.sourceReference;
		this.sourceReference = sourceReference;
		firePropertyChange(PROPERTY_DATA_SOURCE, old, sourceReference);
	}

	public SessionReference getSessionReference() {
		return useDashboardDataSource && dashboardConfig != null ? dashboardConfig.getSessionReference() : sessionReference;
	}

	public void setSessionReference(SessionReference sessionReference) {
		SessionReference old = this.sessionReference;
		this.sessionReference = sessionReference;
		firePropertyChange(PROPERTY_SESSION_REFERENCE, old, sessionReference);
	}

	/** Sets where the data comes from: the source and, for session data, the session. */
	public void setDataSource(AbstractSourceReference sourceReference, SessionReference sessionReference) {
		setSourceReference(sourceReference);
		setSessionReference(sessionReference);
	}

	public AbstractSourceReference getCompareSourceReference() {
		return useDashboardCompareDataSource && dashboardConfig != null ? dashboardConfig.getCompareSourceReference() : compareSourceReference;
	}

	public SessionReference getCompareSessionReference() {
		return useDashboardCompareDataSource && dashboardConfig != null ? dashboardConfig.getCompareSessionReference() : compareSessionReference;
	}

	public void setCompareSourceReference(AbstractSourceReference compareSourceReference) {
		AbstractSourceReference old = this.compareSourceReference;
		this.compareSourceReference = compareSourceReference;
		firePropertyChange(PROPERTY_COMPARE_DATA_SOURCE, old, compareSourceReference);
	}

	public void setCompareSessionReference(SessionReference compareSessionReference) {
		SessionReference old = this.compareSessionReference;
		this.compareSessionReference = compareSessionReference;
		firePropertyChange(PROPERTY_COMPARE_DATA_SOURCE, old, compareSessionReference);
	}

	/** Sets the source and session that the data is compared with; nulls for no comparison. */
	public void setCompareDataSource(AbstractSourceReference sourceReference, SessionReference sessionReference) {
		AbstractSourceReference old = this.compareSourceReference;
		this.compareSourceReference = sourceReference;
		SessionReference oldSession = this.compareSessionReference;
		this.compareSessionReference = sessionReference;
		firePropertyChange(PROPERTY_COMPARE_DATA_SOURCE, old, sourceReference);
		firePropertyChange(PROPERTY_COMPARE_DATA_SOURCE, oldSession, sessionReference);
	}

	private static final String ATTRIBUTE_ADD_FILTER_INFO = "addFilterInfo"; //$NON-NLS-1$
	public static final String PROPERTY_ADD_FILTER_INFO = PortletConfig.class.getName() + ".addFilterInfo"; //$NON-NLS-1$

	/** whether the dashlet's title shows the summary of its filter after its name */
	private boolean addFilterInfo;

	public boolean getAddFilterInfo() {
		return addFilterInfo;
	}

	public void setAddFilterInfo(boolean addFilterInfo) {
		boolean old = this.addFilterInfo;
		this.addFilterInfo = addFilterInfo;
		firePropertyChange(PROPERTY_ADD_FILTER_INFO, old, addFilterInfo);
	}

	private static final String ATTRIBUTE_ICON_BUNDLE = "iconBundle"; //$NON-NLS-1$
	private static final String ATTRIBUTE_ICON_PATH = "icon"; //$NON-NLS-1$

	/** the dashlet's own image (e.g. chosen where it was opened from); null for its type's */
	private ImageReference icon;

	public ImageReference getIcon() {
		return icon;
	}

	public void setIcon(ImageReference icon) {
		this.icon = icon;
	}

	/** Whether data is compared with a second source or session. */
	public boolean hasComparisonData() {
		return getCompareSourceReference() != null || getCompareSessionReference() != null;
	}

	/** Fired when the height the dashlet would like to have changes (old and new value). */
	public static final String PROPERTY_PREFERRED_HEIGHT = PortletConfig.class.getName() + ".preferredHeight"; //$NON-NLS-1$

	/** The height in pixels the dashlet would like to have; -1 for no preference. */
	public int getPreferredHeight() {
		return -1;
	}

	protected void firePreferredHeightChanged(int oldHeight, int newHeight) {
		firePropertyChange(PROPERTY_PREFERRED_HEIGHT, oldHeight, newHeight);
		for (SizeListenerInterface listener : getSizeListeners()) {
			listener.preferredHeightChanged(oldHeight, newHeight);
		}
	}

	/** hear the changes of the preferred height (e.g. the folder showing the dashlet) */
	private transient List<SizeListenerInterface> sizeListeners;

	public synchronized void addSizeListener(SizeListenerInterface listener) {
		if (sizeListeners == null) {
			sizeListeners = new ArrayList<SizeListenerInterface>(1);
		}
		if (listener != null && !sizeListeners.contains(listener)) {
			sizeListeners.add(listener);
		}
	}

	public synchronized void removeSizeListener(SizeListenerInterface listener) {
		if (sizeListeners != null) {
			sizeListeners.remove(listener);
		}
	}

	private synchronized List<SizeListenerInterface> getSizeListeners() {
		return sizeListeners == null ? new ArrayList<SizeListenerInterface>(0) : new ArrayList<SizeListenerInterface>(sizeListeners);
	}

	/** Whether the dashlet's data comes from the source and session. */
	public boolean matchesDataSource(AbstractSourceReference sourceReference, SessionReference sessionReference) {
		AbstractSourceReference ownSource = getSourceReference();
		SessionReference ownSession = getSessionReference();
		return ownSession != null && ownSession.matchSessionReference(sessionReference)
				&& (ownSource == null ? sourceReference == null : ownSource.equals(sourceReference));
	}

	/**
	 * Follows the renaming of a system profile: the dashlet's own sessions that are live sessions
	 * of the profile take the new name.
	 *
	 * @return whether anything was renamed
	 */
	public boolean renameSystemProfile(String oldName, String newName) {
		if (oldName == null || newName == null) {
			return false;
		}
		boolean renamed = false;
		for (SessionReference reference : new SessionReference[] { sessionReference, compareSessionReference }) {
			if (reference instanceof LiveSessionReference && reference.matchUniqueSessionId(oldName)) {
				((LiveSessionReference) reference).setSystemId(newName);
				renamed = true;
			}
		}
		return renamed;
	}

	/**
	 * Follows the renaming of a measure of the source and session; the settings held here name
	 * no measure, subclasses that do rename theirs.
	 *
	 * @return whether anything was renamed
	 */
	public boolean renameMeasure(AbstractSourceReference sourceReference, SessionReference sessionReference, CoreMeasureReference<?> reference,
			String newName, String oldName) {
		return false;
	}

	/** Follows the renaming of an agent group of the dashlet's data source in its filters. */
	public boolean renameAgentGroup(AbstractSourceReference sourceReference, SessionReference sessionReference, AgentGroupReference reference,
			String newKeyId, String oldKeyId) {
		boolean renamed = false;
		if (matchesDataSource(sourceReference, sessionReference)) {
			for (AbstractFilterCriterion criterion : filterCriteria()) {
				renamed = criterion.renameAgentGroup(reference, oldKeyId, newKeyId) || renamed;
			}
		}
		return renamed;
	}

	/** Follows the renaming of a business transaction of the dashlet's data source in its filters. */
	public boolean renameBusinessTransaction(AbstractSourceReference sourceReference, SessionReference sessionReference, String newBttName,
			String oldBttName) {
		boolean renamed = false;
		if (matchesDataSource(sourceReference, sessionReference)) {
			for (AbstractFilterCriterion criterion : filterCriteria()) {
				renamed = criterion.renameBusinessTransaction(oldBttName, newBttName) || renamed;
			}
		}
		return renamed;
	}

	/** Follows the renaming of an incident rule of the dashlet's data source in its filters. */
	public boolean renameIncidentRule(AbstractSourceReference sourceReference, SessionReference sessionReference, String newRuleName,
			String oldRuleName) {
		boolean renamed = false;
		if (matchesDataSource(sourceReference, sessionReference)) {
			for (AbstractFilterCriterion criterion : filterCriteria()) {
				renamed = criterion.renameIncidentRule(oldRuleName, newRuleName) || renamed;
			}
		}
		return renamed;
	}

	/** The criteria of the dashlet's filter and of its compare filter. */
	private List<AbstractFilterCriterion> filterCriteria() {
		List<AbstractFilterCriterion> criteria = new ArrayList<AbstractFilterCriterion>(filterConfig.getAllCriteria());
		criteria.addAll(compareFilterConfig.getAllCriteria());
		return criteria;
	}

	private static final String ATTRIBUTE_SPECIFIC_AUTO_REFRESH = "specificAutoRefresh"; //$NON-NLS-1$

	private boolean useSpecificAutoRefreshConfig;

	/** Whether the dashlet refreshes by itself at all; dashlets without data to refresh say no. */
	public boolean isAutoRefreshEnabled() {
		return true;
	}

	/** Whether the dashlet refreshes by its own settings rather than by its dashboard's. */
	public boolean getUseSpecificAutoRefreshConfig() {
		return useSpecificAutoRefreshConfig;
	}

	public void setUseSpecificAutoRefreshConfig(boolean useSpecificAutoRefreshConfig) {
		this.useSpecificAutoRefreshConfig = useSpecificAutoRefreshConfig;
	}

	/** The listener is told when the filter changes. */
	public void addFilterConfigListener(FilterConfigListener listener) {
		filterConfigListeners.add(listener);
	}

	public void removeFilterConfigListener(FilterConfigListener listener) {
		filterConfigListeners.remove(listener);
	}

	/** The listener is told when the compare filter changes. */
	public void addCompareFilterConfigListener(FilterConfigListener listener) {
		compareFilterConfigListeners.add(listener);
	}

	public void removeCompareFilterConfigListener(FilterConfigListener listener) {
		compareFilterConfigListeners.remove(listener);
	}

	public PortletFilterConfig getFilterConfig() {
		return filterConfig;
	}

	// ---- the timeframe of the session that the shown data covers ("diagnose timeframe")

	private transient long diagnoseTimeframeStart = -1;
	private transient long diagnoseTimeframeEnd = -1;
	private transient String autoTimeframeSummary;

	/** Start of the time the last data covers, in milliseconds since 1970; -1 if unknown. */
	public long getDiagnoseTimeframeStart() {
		return diagnoseTimeframeStart;
	}

	/** End of the time the last data covers, in milliseconds since 1970; -1 if unknown. */
	public long getDiagnoseTimeframeEnd() {
		return diagnoseTimeframeEnd;
	}

	/** Takes the time the data that has just arrived covers; -1 for an unknown bound. */
	public void updateDiagnoseTimeframe(long start, long end) {
		diagnoseTimeframeStart = start;
		diagnoseTimeframeEnd = end;
		diagnoseTimeframeUpdated();
	}

	/** Called when the diagnose timeframe changed; subclasses update their timeframe summary. Nothing by default. */
	protected void diagnoseTimeframeUpdated() {
	}

	/** The timeframe criterion of the dashlet's filter; a new one (the automatic timeframe) if the filter has none. */
	public TimeframeFilterCriterion getTimeframeFilterCriterion() {
		TimeframeFilterCriterion criterion = filterConfig.getCriterion(TimeframeFilterCriterion.class);
		return criterion != null ? criterion : new TimeframeFilterCriterion();
	}

	@Override
	public String getAutoTimeframeSummary() {
		return autoTimeframeSummary;
	}

	/** Sets what the dashlet says of the timeframe it shows and tells the listeners of a change. */
	protected void setAutoTimeframeSummary(String summary) {
		String old = autoTimeframeSummary;
		autoTimeframeSummary = summary;
		if (old == null ? summary != null : !old.equals(summary)) {
			fireAutoTimeframeSummaryChange(new AutoTimeframeSummaryChangeEvent(this, old, summary));
		}
	}

	public PortletFilterConfig getCompareFilterConfig() {
		return compareFilterConfig;
	}

	private void saveDataSource(MementoInterface memento, MementoCacheInterface cache) {
		if (sourceReference != null) {
			sourceReference.saveState(memento.createChild(MEMENTO_SOURCE), cache);
		}
		if (sessionReference != null) {
			sessionReference.saveState(memento.createChild(MEMENTO_SESSION), cache);
		}
		filterConfig.saveState(memento.createChild(AbstractFilterConfig.MEMENTO_TYPE), cache);
		MementoInterface compare = memento.createChild(MEMENTO_COMPARE);
		if (compareSourceReference != null) {
			compareSourceReference.saveState(compare.createChild(MEMENTO_SOURCE), cache);
		}
		if (compareSessionReference != null) {
			compareSessionReference.saveState(compare.createChild(MEMENTO_SESSION), cache);
		}
		compareFilterConfig.saveState(compare.createChild(AbstractFilterConfig.MEMENTO_TYPE), cache);
	}

	private void restoreDataSource(MementoInterface memento, StatefulObjectCacheInterface cache) {
		MementoInterface child = memento.getChild(MEMENTO_SOURCE);
		sourceReference = child == null ? null : AbstractSourceReference.restoreStateStatically(child, cache);
		child = memento.getChild(MEMENTO_SESSION);
		sessionReference = child == null ? null : SessionReference.restoreStateStatically(child, cache);
		child = memento.getChild(AbstractFilterConfig.MEMENTO_TYPE);
		if (child != null) {
			filterConfig.restoreState(child, cache);
		}
		MementoInterface compare = memento.getChild(MEMENTO_COMPARE);
		compareSourceReference = null;
		compareSessionReference = null;
		if (compare != null) {
			child = compare.getChild(MEMENTO_SOURCE);
			compareSourceReference = child == null ? null : AbstractSourceReference.restoreStateStatically(child, cache);
			child = compare.getChild(MEMENTO_SESSION);
			compareSessionReference = child == null ? null : SessionReference.restoreStateStatically(child, cache);
			child = compare.getChild(AbstractFilterConfig.MEMENTO_TYPE);
			if (child != null) {
				compareFilterConfig.restoreState(child, cache);
			}
		}
	}

	// ---- refresh on change and place in the layout

	private transient volatile boolean requiresRefresh;
	private transient DashboardManagerInterface.RequiresRefreshThreadInspector requiresRefreshThreadInspector;

	/**
	 * A change of one of the {@link #getPropertiesRequiringRefresh() properties requiring a
	 * refresh} marks the dashlet to get its data again; the inspector, if set, is asked first
	 * whether the change comes from the UI thread.
	 */
	@Override
	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		if (propertyName != null && (oldValue == null ? newValue != null : !oldValue.equals(newValue))
				&& getPropertiesRequiringRefresh().contains(propertyName)) {
			DashboardManagerInterface.RequiresRefreshThreadInspector inspector = requiresRefreshThreadInspector;
			if (inspector != null) {
				inspector.isUiThread(Thread.currentThread());
			}
			requiresRefresh = true;
		}
		super.firePropertyChange(propertyName, oldValue, newValue);
	}

	/** Whether a property was changed that requires the dashlet to get its data again. */
	public boolean requiresRefresh() {
		return requiresRefresh;
	}

	/** Sets (or clears) the mark that the dashlet must get its data again. */
	public void setDeepRequiresRefresh(boolean requiresRefresh) {
		this.requiresRefresh = requiresRefresh;
	}

	public void setRequiresRefreshThreadInspector(DashboardManagerInterface.RequiresRefreshThreadInspector requiresRefreshThreadInspector) {
		this.requiresRefreshThreadInspector = requiresRefreshThreadInspector;
	}

	/** The id of the folder of the dashboard's layout that holds the dashlet; null if none does. */
	public String getFolderId() {
		if (dashboardConfig == null || dashboardConfig.getLayout() == null) {
			return null;
		}
		com.dynatrace.diagnostics.sdk.dashboard.layout.PortletFolder folder = dashboardConfig.getLayout().getFolderOf(this);
		return folder == null ? null : folder.getId();
	}
}
