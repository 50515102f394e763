package com.dynatrace.diagnostics.sdk.dashboard;

import com.dynatrace.diagnostics.sdk.dashboard.configuration.PortletFolderDesignConfig;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.AbstractFilterConfig;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.DashboardFilterConfig;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.layout.DashboardLayout;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.ObjectCopyException;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The saved settings of a dashboard: id, name, description, group, icon, view options and its
 * portlets, in order. Each portlet is saved as a child memento {@value PortletConfig#MEMENTO_TYPE}
 * and made again by its type on restore; a portlet whose type is unknown is left out (and
 * logged).
 */
public class DashboardConfig extends AbstractDashboardPartConfig {

	private static final Logger logger = Logger.getLogger(DashboardConfig.class.getName());

	public static final String MEMENTO_TYPE = "dashboard"; //$NON-NLS-1$

	public static final String PROPERTY_NAME = DashboardConfig.class.getName() + ".name"; //$NON-NLS-1$
	public static final String PROPERTY_PORTLETS = DashboardConfig.class.getName() + ".portlets"; //$NON-NLS-1$

	private static final String ATTRIBUTE_ID = "id"; //$NON-NLS-1$
	private static final String ATTRIBUTE_NAME = "name"; //$NON-NLS-1$
	private static final String ATTRIBUTE_DESCRIPTION = "description"; //$NON-NLS-1$
	private static final String ATTRIBUTE_GROUP = "group"; //$NON-NLS-1$
	private static final String ATTRIBUTE_ICON_BUNDLE = "iconBundle"; //$NON-NLS-1$
	private static final String ATTRIBUTE_ICON_PATH = "icon"; //$NON-NLS-1$
	private static final String ATTRIBUTE_SPLIT_CHARTS = "splitCharts"; //$NON-NLS-1$
	private static final String ATTRIBUTE_DRILLDOWN_NEW_DASHBOARD = "openDrillDownInNewDashboard"; //$NON-NLS-1$
	private static final String ATTRIBUTE_LOCATION_AS_SOURCE = "useLocationAsSource"; //$NON-NLS-1$

	private UUID id = UUID.randomUUID();
	private String name;
	private String description = ""; //$NON-NLS-1$
	private String groupName;
	private ImageReference icon = new ImageReference("defaultdb.gif"); //$NON-NLS-1$
	private boolean splitCharts;
	private boolean openDrillDownInNewDashboard;
	private boolean useDashboardLocationAsSourceReference;
	private final List<PortletConfig<?>> portletConfigs = new ArrayList<PortletConfig<?>>();
	private DashboardLayout layout = new DashboardLayout(this);

	public DashboardConfig() {
		setDirtyStateHandling(true);
		filterConfig.addPropertyChangeListener(filterDirtyListener);
	}

	@Override
	public DashboardConfig copy() throws ObjectCopyException {
		return (DashboardConfig) super.copy();
	}

	public UUID getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		String old = this.name;
		this.name = name;
		firePropertyChange(PROPERTY_NAME, old, name);
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public ImageReference getIcon() {
		return icon;
	}

	public void setIcon(ImageReference icon) {
		this.icon = icon;
	}

	public boolean isSplitCharts() {
		return splitCharts;
	}

	public void setSplitCharts(boolean splitCharts) {
		this.splitCharts = splitCharts;
	}

	public boolean getOpenDrillDownInNewDashboard() {
		return openDrillDownInNewDashboard;
	}

	public void setOpenDrillDownInNewDashboard(boolean openDrillDownInNewDashboard) {
		this.openDrillDownInNewDashboard = openDrillDownInNewDashboard;
	}

	/** The dashlet settings, in a list of their own. */
	public List<PortletConfig<?>> getPortletConfigs() {
		return new ArrayList<PortletConfig<?>>(portletConfigs);
	}

	/** The dashlet settings of the id; null if the dashboard has none of it. */
	public PortletConfig<?> getPortletConfigById(UUID portletId) {
		for (PortletConfig<?> portletConfig : portletConfigs) {
			if (portletConfig.getId().equals(portletId)) {
				return portletConfig;
			}
		}
		return null;
	}

	public void addPortletConfig(PortletConfig<?> portletConfig) {
		Set<ContentType> oldContentTypes = getContentTypes();
		portletConfigs.add(portletConfig);
		addSubConfig(portletConfig);
		// the dashboard's filter learns the criterion types of the dashlet that it has none of yet
		for (AbstractFilterCriterion criterion : new ArrayList<AbstractFilterCriterion>(portletConfig.getFilterConfig().getAllCriteria())) {
			if (filterConfig.getCriterion(criterion.getClass()) == null) {
				filterConfig.applyCriteria(new AbstractFilterCriterion[] { criterion });
			}
		}
		portletConfig.setDashboardConfig(this);
		firePropertyChange(PROPERTY_PORTLETS, null, portletConfig);
		firePropertyChange(PROPERTY_CONTENT_TYPES, oldContentTypes, getContentTypes());
	}

	public void removePortletConfig(PortletConfig<?> portletConfig) {
		Set<ContentType> oldContentTypes = getContentTypes();
		if (portletConfigs.remove(portletConfig)) {
			removeSubConfig(portletConfig);
			layout.removePortletConfig(portletConfig);
			portletConfig.setDashboardConfig(null);
			firePropertyChange(PROPERTY_PORTLETS, portletConfig, null);
			firePropertyChange(PROPERTY_CONTENT_TYPES, oldContentTypes, getContentTypes());
		}
	}

	/** Fired when the kinds of data the dashlets show change (old and new set). */
	public static final String PROPERTY_CONTENT_TYPES = "contenttypes"; //$NON-NLS-1$

	/** The kinds of data the dashboard's dashlets show. */
	public Set<ContentType> getContentTypes() {
		Set<ContentType> contentTypes = EnumSet.noneOf(ContentType.class);
		for (PortletConfig<?> portletConfig : portletConfigs) {
			if (portletConfig.getContentType() != null) {
				contentTypes.add(portletConfig.getContentType());
			}
		}
		return contentTypes;
	}

	/** The folders the dashlets are laid out in. */
	public DashboardLayout getLayout() {
		return layout;
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		memento.putUUID(ATTRIBUTE_ID, id);
		putOptional(memento, ATTRIBUTE_NAME, name);
		putOptional(memento, ATTRIBUTE_DESCRIPTION, description);
		putOptional(memento, ATTRIBUTE_GROUP, groupName);
		if (icon != null) {
			memento.putString(ATTRIBUTE_ICON_BUNDLE, icon.getBundleName());
			memento.putString(ATTRIBUTE_ICON_PATH, icon.getPath());
		}
		memento.putBoolean(ATTRIBUTE_SPLIT_CHARTS, splitCharts);
		memento.putBoolean(ATTRIBUTE_DRILLDOWN_NEW_DASHBOARD, openDrillDownInNewDashboard);
		memento.putBoolean(ATTRIBUTE_LOCATION_AS_SOURCE, useDashboardLocationAsSourceReference);
		getAutoRefreshConfig().saveState(memento);
		saveDataSource(memento, cache);
		reportConfig.saveState(memento.createChild(ReportConfig.MEMENTO_TYPE), cache);
		for (PortletConfig<?> portletConfig : portletConfigs) {
			portletConfig.saveState(memento.createChild(PortletConfig.MEMENTO_TYPE), cache);
		}
		layout.saveState(memento.createChild(DashboardLayout.MEMENTO_TYPE));
		memento.putUUID(ATTRIBUTE_REVISION, revision);
		memento.putEnum(ATTRIBUTE_MODE, mode);
		memento.putEnum(ATTRIBUTE_DASHBOARD_TYPE, dashboardType);
		memento.putBoolean(ATTRIBUTE_LOCKED, locked);
		memento.putBoolean(ATTRIBUTE_LOCALIZATION, localizationEnabled);
		putOptional(memento, ATTRIBUTE_LAYOUT_ENGINE, layoutEngineID);
		putOptional(memento, ATTRIBUTE_LICENSE_EDITION, licenseEditionId);
		designConfig.saveState(memento.createChild(PortletFolderDesignConfig.MEMENTO_TYPE), cache);
	}

	private static void putOptional(MementoInterface memento, String key, String value) {
		if (value != null) {
			memento.putString(key, value);
		}
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		id = memento.getUUID(ATTRIBUTE_ID, id);
		name = memento.getString(ATTRIBUTE_NAME, name);
		description = memento.getString(ATTRIBUTE_DESCRIPTION, description);
		groupName = memento.getString(ATTRIBUTE_GROUP, groupName);
		String iconPath = memento.getString(ATTRIBUTE_ICON_PATH);
		if (iconPath != null) {
			String bundle = memento.getString(ATTRIBUTE_ICON_BUNDLE, ImageReference.SDK_BUNDLE);
			icon = new ImageReference(bundle, iconPath);
		}
		splitCharts = memento.getBoolean(ATTRIBUTE_SPLIT_CHARTS, splitCharts);
		openDrillDownInNewDashboard = memento.getBoolean(ATTRIBUTE_DRILLDOWN_NEW_DASHBOARD, openDrillDownInNewDashboard);
		useDashboardLocationAsSourceReference = memento.getBoolean(ATTRIBUTE_LOCATION_AS_SOURCE, useDashboardLocationAsSourceReference);
		getAutoRefreshConfig().restoreState(memento);
		restoreDataSource(memento, cache);
		MementoInterface report = memento.getChild(ReportConfig.MEMENTO_TYPE);
		if (report != null) {
			reportConfig.restoreState(report, cache);
		}
		// a dashlet that stays keeps its config, so that the open dashboard's dashlets and its layout hold the same configs
		List<PortletConfig<?>> previousConfigs = new ArrayList<PortletConfig<?>>(portletConfigs);
		portletConfigs.clear();
		for (PortletConfig<?> previous : previousConfigs) {
			removeSubConfig(previous);
		}
		for (MementoInterface child : memento.getChildren(PortletConfig.MEMENTO_TYPE)) {
			try {
				PortletConfig<?> portletConfig = null;
				for (PortletConfig<?> previous : previousConfigs) {
					if (previous.getId().equals(child.getUUID(PortletConfig.ATTRIBUTE_ID, null))
							&& previous.getType().getId().equals(child.getString(PortletConfig.ATTRIBUTE_TYPE))) {
						portletConfig = previous;
						portletConfig.restoreState(child, cache);
					}
				}
				if (portletConfig == null) {
					portletConfig = PortletConfig.createFromMemento(child, cache, this);
				}
				portletConfigs.add(portletConfig);
				addSubConfig(portletConfig);
			} catch (PortletInitializationException e) {
				logger.log(Level.WARNING, "Dashlet of dashboard '" + name + "' left out: " + e.getMessage(), e);
			}
		}
		MementoInterface layoutMemento = memento.getChild(DashboardLayout.MEMENTO_TYPE);
		if (layoutMemento != null) {
			layout.restoreState(layoutMemento, portletConfigs.toArray(new PortletConfig<?>[portletConfigs.size()]));
		} else {
			layout.removeAllFolders();
		}
		revision = memento.getUUID(ATTRIBUTE_REVISION, revision);
		mode = memento.getEnum(ATTRIBUTE_MODE, DashboardMode.class, DashboardMode.EDIT);
		dashboardType = memento.getEnum(ATTRIBUTE_DASHBOARD_TYPE, DashboardType.class, DashboardType.DEFAULT);
		locked = memento.getBoolean(ATTRIBUTE_LOCKED, false);
		localizationEnabled = memento.getBoolean(ATTRIBUTE_LOCALIZATION, true);
		layoutEngineID = memento.getString(ATTRIBUTE_LAYOUT_ENGINE, null);
		licenseEditionId = memento.getString(ATTRIBUTE_LICENSE_EDITION, null);
		MementoInterface design = memento.getChild(PortletFolderDesignConfig.MEMENTO_TYPE);
		if (design != null) {
			designConfig.restoreState(design, cache);
		}
	}

	public static final String PROPERTY_DATA_SOURCE = "source"; //$NON-NLS-1$
	public static final String PROPERTY_SESSION_REFERENCE = "sessionRef"; //$NON-NLS-1$
	public static final String PROPERTY_COMPARE_DATA_SOURCE = DashboardConfig.class.getName() + ".compareDataSource"; //$NON-NLS-1$

	/** Gives the dashboard and its dashlets new ids, e.g. for a copy saved beside the original. */
	public void regenerateId() {
		id = UUID.randomUUID();
		for (PortletConfig<?> portletConfig : portletConfigs) {
			portletConfig.regenerateId();
		}
	}

	// ---- report settings

	private final ReportConfig reportConfig = new ReportConfig();

	public ReportConfig getReportConfig() {
		return reportConfig;
	}

	// ---- data source and filters

	private static final String MEMENTO_SOURCE = AbstractSourceReference.MEMENTO_TYPE;
	private static final String MEMENTO_SESSION = "session"; //$NON-NLS-1$
	private static final String MEMENTO_COMPARE = "compare"; //$NON-NLS-1$

	private AbstractSourceReference sourceReference;
	private SessionReference sessionReference;
	private AbstractSourceReference compareSourceReference;
	private SessionReference compareSessionReference;
	private final DashboardFilterConfig filterConfig = new DashboardFilterConfig();
	private final FilterConfigListeners filterConfigListeners = new FilterConfigListeners(filterConfig);
	/** A change that makes the dashboard's filter dirty marks the dashboard modified (not while the filter is restored). */
	private final transient PropertyChangeListener filterDirtyListener = event -> {
		if (filterConfig.isDirty()) {
			setDirty(true);
		}
	};
	private final DashboardFilterConfig compareFilterConfig = new DashboardFilterConfig();
	private final FilterConfigListeners compareFilterConfigListeners = new FilterConfigListeners(compareFilterConfig);

	public AbstractSourceReference getSourceReference() {
		return sourceReference;
	}

	/** Whether the data comes from the server the dashboard is stored on; it is set as the source when the dashboard is stored there. */
	public boolean getUseDashboardLocationAsSourceReference() {
		return useDashboardLocationAsSourceReference;
	}

	public void setUseDashboardLocationAsSourceReference(boolean useDashboardLocationAsSourceReference) {
		this.useDashboardLocationAsSourceReference = useDashboardLocationAsSourceReference;
	}

	public void setSourceReference(AbstractSourceReference sourceReference) {
		AbstractSourceReference old = this.sourceReference;
		this.sourceReference = sourceReference;
		firePropertyChange(PROPERTY_DATA_SOURCE, old, sourceReference);
	}

	public SessionReference getSessionReference() {
		return sessionReference;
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
		return compareSourceReference;
	}

	public SessionReference getCompareSessionReference() {
		return compareSessionReference;
	}

	/** Sets the source and session that the data is compared with; nulls for no comparison. */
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

	public void setCompareDataSource(AbstractSourceReference sourceReference, SessionReference sessionReference) {
		AbstractSourceReference old = this.compareSourceReference;
		SessionReference oldSession = this.compareSessionReference;
		this.compareSourceReference = sourceReference;
		this.compareSessionReference = sessionReference;
		firePropertyChange(PROPERTY_COMPARE_DATA_SOURCE, old, sourceReference);
		firePropertyChange(PROPERTY_COMPARE_DATA_SOURCE, oldSession, sessionReference);
	}

	/** Whether data is compared with a second source or session. */
	public boolean hasComparisonData() {
		return getCompareSourceReference() != null || getCompareSessionReference() != null;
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

	public DashboardFilterConfig getFilterConfig() {
		return filterConfig;
	}

	public DashboardFilterConfig getCompareFilterConfig() {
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
			filterConfig.removePropertyChangeListener(filterDirtyListener);
			filterConfig.restoreState(child, cache);
			filterConfig.addPropertyChangeListener(filterDirtyListener);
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

	// ---- layout, mode, revision and kind of dashboard

	public static final String PROPERTY_MODE = DashboardConfig.class.getName() + ".mode"; //$NON-NLS-1$

	private static final String ATTRIBUTE_REVISION = "revision"; //$NON-NLS-1$
	private static final String ATTRIBUTE_MODE = "mode"; //$NON-NLS-1$
	private static final String ATTRIBUTE_DASHBOARD_TYPE = "dashboardType"; //$NON-NLS-1$
	private static final String ATTRIBUTE_LOCKED = "locked"; //$NON-NLS-1$
	private static final String ATTRIBUTE_LOCALIZATION = "localizationEnabled"; //$NON-NLS-1$
	private static final String ATTRIBUTE_LAYOUT_ENGINE = "layoutEngine"; //$NON-NLS-1$
	private static final String ATTRIBUTE_LICENSE_EDITION = "licenseEdition"; //$NON-NLS-1$

	/** The kinds of dashboards: an ordinary one, the zero dashboard, its context (child) dashboards and dump dashboards. */
	public enum DashboardType {
		DEFAULT, ZERO, ZERO_CONTEXT, ZERO_DUMP
	}

	private UUID revision = UUID.randomUUID();
	private DashboardMode mode = DashboardMode.EDIT;
	private DashboardType dashboardType = DashboardType.DEFAULT;
	private boolean locked;
	private boolean localizationEnabled = true;
	private String layoutEngineID;
	private String licenseEditionId;
	private final PortletFolderDesignConfig designConfig = new PortletFolderDesignConfig();

	public void setLayout(DashboardLayout layout) {
		this.layout = layout;
	}

	public DashboardMode getMode() {
		return mode;
	}

	public void setMode(DashboardMode mode) {
		DashboardMode old = this.mode;
		this.mode = mode;
		firePropertyChange(PROPERTY_MODE, old, mode);
	}

	/** The revision of the stored state; a new one is given each time the dashboard is stored. */
	public UUID getRevision() {
		return revision;
	}

	public void regenerateRevision() {
		changeRevisionByTimestamp(System.currentTimeMillis());
	}

	/**
	 * Gives the dashboard a new revision that carries the time it was made at (milliseconds since
	 * 1970) as its most significant bits.
	 */
	public void changeRevisionByTimestamp(long timestamp) {
		revision = new UUID(timestamp, UUID.randomUUID().getLeastSignificantBits());
	}

	/** The time a revision was made at (milliseconds since 1970): its most significant bits. */
	public static long getTimestampOfRevision(UUID revision) {
		return revision == null ? 0 : revision.getMostSignificantBits();
	}

	/** Whether the layout of the dashboard may not be changed. */
	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public boolean isLocalizationEnabled() {
		return localizationEnabled;
	}

	public void setLocalizationEnabled(boolean localizationEnabled) {
		this.localizationEnabled = localizationEnabled;
	}

	/** The id of the engine that lays out the folders; null for the default one. */
	public String getLayoutEngineID() {
		return layoutEngineID;
	}

	public void setLayoutEngineID(String layoutEngineID) {
		this.layoutEngineID = layoutEngineID;
	}

	/** The edition of the licence of the server the dashboard was last shown with (it chooses the pictures of a start page); null if not known. */
	public String getLicenseEditionId() {
		return licenseEditionId;
	}

	public void setLicenseEditionId(String licenseEditionId) {
		this.licenseEditionId = licenseEditionId;
	}

	/** How the folders draw their headers. */
	public PortletFolderDesignConfig getDesignConfig() {
		return designConfig;
	}

	private transient List<DirtyStateChangeListener> dirtyStateChangeListeners;

	public synchronized void addDirtyStateChangeListener(DirtyStateChangeListener listener) {
		if (dirtyStateChangeListeners == null) {
			dirtyStateChangeListeners = new java.util.concurrent.CopyOnWriteArrayList<DirtyStateChangeListener>();
		}
		if (!dirtyStateChangeListeners.contains(listener)) {
			dirtyStateChangeListeners.add(listener);
		}
	}

	public synchronized void removeDirtyStateChangeListener(DirtyStateChangeListener listener) {
		if (dirtyStateChangeListeners != null) {
			dirtyStateChangeListeners.remove(listener);
		}
	}

	/** Tells the dirty state listeners when the dashboard becomes dirty or clean. */
	@Override
	public void setDirty(boolean dirty) {
		boolean oldDirty = isDirty();
		super.setDirty(dirty);
		boolean newDirty = isDirty();
		List<DirtyStateChangeListener> listeners = dirtyStateChangeListeners;
		if (listeners != null && oldDirty != newDirty) {
			DirtyStateChangeEvent event = new DirtyStateChangeEvent(this, oldDirty, newDirty);
			for (DirtyStateChangeListener listener : listeners) {
				listener.dirtyStateChange(event);
			}
		}
	}

	/** Sets the flags of the dashboard's parts and filter; its own, which its tab shows, changes through {@link #setDirty(boolean)} alone. */
	@Override
	public void setDeepDirty(boolean dirty) {
		filterConfig.setDeepDirty(dirty);
		for (AbstractEditableConfig subConfig : getSubConfigs()) {
			subConfig.setDeepDirty(dirty);
		}
	}

	public boolean isTypeZero() {
		return dashboardType == DashboardType.ZERO;
	}

	public void setTypeZero() {
		dashboardType = DashboardType.ZERO;
	}

	public boolean isTypeZeroContext() {
		return dashboardType == DashboardType.ZERO_CONTEXT;
	}

	public void setTypeZeroContext() {
		dashboardType = DashboardType.ZERO_CONTEXT;
	}

	public boolean isTypeZeroDump() {
		return dashboardType == DashboardType.ZERO_DUMP;
	}

	public void setTypeZeroDump() {
		dashboardType = DashboardType.ZERO_DUMP;
	}

	/** Whether the data sources of a dashboard and of its dashlets can be reached. */
	public static class ValidationResult {

		private final boolean dashboardValid;
		private final int numberOfInvalidPortlets;

		public ValidationResult(boolean dashboardValid, int numberOfInvalidPortlets) {
			this.dashboardValid = dashboardValid;
			this.numberOfInvalidPortlets = numberOfInvalidPortlets;
		}

		public boolean isDashboardValid() {
			return dashboardValid;
		}

		public int getNumberOfInvalidPortlets() {
			return numberOfInvalidPortlets;
		}
	}

	/**
	 * Checks the data sources against the sources that can be reached, each with its sessions: the
	 * dashboard's own source (and session), and the one of each dashlet that has a source of its
	 * own. A part without source is valid.
	 */
	public ValidationResult validateDataSource(Map<AbstractSourceReference, List<SessionReference>> sourceSessionReferences) {
		boolean dashboardValid = isDataSourceValid(getSourceReference(), getSessionReference(), sourceSessionReferences);
		int invalidPortlets = 0;
		for (PortletConfig<?> portletConfig : portletConfigs) {
			if (portletConfig.getUseDashboardSourceReference()) {
				continue;
			}
			if (!isDataSourceValid(portletConfig.getSourceReference(), portletConfig.getSessionReference(), sourceSessionReferences)) {
				invalidPortlets++;
			}
		}
		return new ValidationResult(dashboardValid, invalidPortlets);
	}

	private static boolean isDataSourceValid(AbstractSourceReference source, SessionReference session,
			Map<AbstractSourceReference, List<SessionReference>> sourceSessionReferences) {
		if (source == null) {
			return true;
		}
		if (sourceSessionReferences == null || !sourceSessionReferences.containsKey(source)) {
			return false;
		}
		if (session == null) {
			return true;
		}
		List<SessionReference> sessions = sourceSessionReferences.get(source);
		if (sessions != null) {
			for (SessionReference available : sessions) {
				if (available != null && available.matchSessionReference(session)) {
					return true;
				}
			}
		}
		return false;
	}
}
