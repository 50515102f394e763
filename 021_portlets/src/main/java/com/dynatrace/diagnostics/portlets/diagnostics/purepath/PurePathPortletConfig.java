package com.dynatrace.diagnostics.portlets.diagnostics.purepath;

import com.dynatrace.diagnostics.core.datacenter.shared.PathInfo;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.layout.AgentVisualizationConfig;
import com.dynatrace.diagnostics.layout.VisualizationConfigProvider;
import com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.PurePathViewConfiguration;
import com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.PurePathViewConfigurationWrapper;
import com.dynatrace.diagnostics.portlets.system.SystemPortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeRegistry;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartTypes;
import com.dynatrace.diagnostics.server.shared.LegendPosition;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsPortletConfig;

/**
 * Configuration for the dynaTrace PurePath portlet.
 */
public class PurePathPortletConfig extends AnalyticsPortletConfig<PathInfo, PurePathDataModelConfig> implements VisualizationConfigProvider {

	/** property for details tree updates */
	protected static final String PROPERTY_DISPLAY_MODE_DETAILS = "showDetails";
	/** property purepath table updates */
	protected static final String PROPERTY_DISPLAY_MODE_PUREPATHS = "showPurePaths";
	/** property for hot spot table updates */
	protected static final String PROPERTY_DISPLAY_MODE_HOTSPOTS = "showHotSpots";
	
	/** the property for the details layout */
	protected static final String PROPERTY_DETAILS_LAYOUT = "detailsLayout";
	/** the property for the hot spot layout */
	protected static final String PROPERTY_HOTSPOTS_LAYOUT = "hotSpotsLayout";
	
	private SystemPortletConfig systemPortletConfig = null;
	
	/**
	 * Layouts are {first, second} size shares, and a zero share hides that section.
	 */
	private static final int[] SHOW_DETAILS_LAYOUT = new int[] { 50, 50 };
	private static final int[] HIDE_DETAILS_LAYOUT = new int[] { 100, 0 };

	/**
	 * The layout fields hold the passed array itself, often one of these shared constants. Arrays
	 * returned by the getters must therefore not be modified.
	 */
	private int[] detailsLayout = SHOW_DETAILS_LAYOUT;
	
	private static final int[] SHOW_HOTSPOTS_LAYOUT = new int[] { 0, 100 };
	private static final int[] SHOW_PUREPATHS_HOTSPOTS_LAYOUT = new int[] { 75, 25 };
	private static final int[] SHOW_PUREPATHS_LAYOUT = new int[] { 100, 0 };

	private int[] hotSpotsLayout = SHOW_PUREPATHS_HOTSPOTS_LAYOUT;
	
	private PurePathViewConfiguration hotSpotViewConfiguration = new PurePathViewConfiguration();

	/**
	 * The view configuration for the HotSpot view.
	 * 
	 * @return the view configuration
	 */
	public PurePathViewConfiguration getHotSpotViewConfiguration() {
		return hotSpotViewConfiguration;
	}

	/**
	 * Constructor.
	 * 
	 * @param type the portlet type
	 */
	public PurePathPortletConfig(PortletTypeInterface type) {

		super(type);
		initApiChartConfig();
		initHotSpotViewConfiguration();
		// Both init steps run before the flag is cleared, so the defaults they set do not count as
		// changes.
		setDeepDirty(false);
	}
	
	/**
	 * Initializes the chart configuration for the API chart.
	 */
	private void initApiChartConfig() {
		
		ChartConfiguration apiChartConfig = getChartConfiguration();
		
		apiChartConfig.setChartType(ChartTypes.PIE_CHART);
	    apiChartConfig.setShowLegend(true);
	    apiChartConfig.setLegendPosition(LegendPosition.Right);
	    apiChartConfig.setZoomable(false);
	    apiChartConfig.setShowTitle(true);
	    apiChartConfig.setShowTooltips(false);
	}
	
	/**
	 * Initializes the view configuration for the HotSpot view.
	 */
	private void initHotSpotViewConfiguration() {
		
		hotSpotViewConfiguration.setHierarchyRendererType(PurePathViewConfiguration.HierarchyRenderType.None);
		hotSpotViewConfiguration.setPathStructureVisible(false);
		hotSpotViewConfiguration.setValueRenderSet(PurePathViewConfiguration.ValueRenderSet.APIColoring);
		addSubConfig(new PurePathViewConfigurationWrapper(hotSpotViewConfiguration));
	}
	
	/**
	 * Returns whether details are visible.
	 * 
	 * @return <code>true</code> if details are visible
	 */
	public boolean isShowingDetails() {
		
		// Details count as visible whenever the second share is nonzero, not only for the exact
		// {50,50} layout.
		return detailsLayout[1] > 0;
	}

	/**
	 * Sets details visible/nonvisible.
	 * 
	 * @param show <code>true</code> to show details
	 */
	public void setShowDetails(boolean show) {

		// This guard keeps a visible custom split such as {60,40} from being reset to {50,50}.
		if (isShowingDetails() != show) {
			if (show) {
				setDetailsLayout(SHOW_DETAILS_LAYOUT);
			} else {
				setDetailsLayout(HIDE_DETAILS_LAYOUT);
			}
		}
	}
	
	/**
	 * Returns the layout of the details section. This can be either {100,0} (no Details) or {50,50}.
	 * 
	 * @return the details layout
	 */
	public int[] getDetailsLayout() {
		
		return detailsLayout;
	}

	/**
	 * Sets the details layout. This can be either {100,0} (no Details) or {50,50}.
	 * 
	 * @param layout the details layout
	 */
	public void setDetailsLayout(int[] layout) {
		
		// Only the length is checked. Values are compared by ratio, so {1,1} is treated as
		// unchanged from {50,50}: the field keeps {50,50} and no event fires.
		if (layout.length != 2) {
			throw new IllegalArgumentException("Incorrect length " + layout.length);
		}
		if (!hasSameRatio(detailsLayout, layout)) {
			int[] oldValue = detailsLayout;
			detailsLayout = layout;
			firePropertyChange(PROPERTY_DETAILS_LAYOUT, oldValue, detailsLayout);
			// Visibility is derived from the second share, the same test isShowingDetails uses.
			firePropertyChange(PROPERTY_DISPLAY_MODE_DETAILS, oldValue[1] > 0, layout[1] > 0);
		}
	}

	/**
	 * Compares the ratio between {x,y} values in the two layout configurations.
	 * 
	 * @param first the first layout
	 * @param second the second layout
	 * @return true, if both layouts share the same ratio
	 */
	private boolean hasSameRatio(int[] first, int[] second) {
		
		// Float division makes a zero second share give Infinity instead of throwing. For example,
		// {100,0} gives Infinity, {50,50} gives 1.0 and {0,100} gives 0.0.
		float firstRatio = 1.0f * first[0] / first[1];
		float secondRatio = 1.0f * second[0] / second[1];
		return Math.abs(firstRatio - secondRatio) < 0.0000001;
	}

	/**
	 * Specifies whether the {@link PurePathPanel} is currently shown.
	 * 
	 * @return true, if and only if displayed
	 */
	public boolean isShowingPurePaths() {
		
		return hotSpotsLayout[0] > 0;
	}

	/**
	 * Defines whether the {@link PurePathPanel} will be shown.
	 * 
	 * @param show true, if and only if enabled
	 */
	public void setShowPurePaths(boolean show) {
		
		// Hiding the PurePaths leaves only hot spots, {0,100}. Showing them returns to the {75,25}
		// split.
		if (isShowingPurePaths() != show) {
			if (show) {
				setHotSpotsLayout(SHOW_PUREPATHS_HOTSPOTS_LAYOUT);
			} else {
				setHotSpotsLayout(SHOW_HOTSPOTS_LAYOUT);
			}
		}
	}
	
	/**
	 * Specifies whether the {@link HotSpotPanel} is currently shown.
	 * 
	 * @return true, if and only if displayed
	 */
	public boolean isShowingHotSpots() {
		
		return hotSpotsLayout[1] > 0;
	}

	/**
	 * Defines whether the {@link HotSpotPanel} will be shown.
	 * 
	 * @param show true, if and only if enabled
	 */
	public void setShowHotSpots(boolean show) {
		
		// Hiding hot spots gives {100,0}, and showing them restores {75,25}. These setters cannot
		// hide both sections at once.
		if (isShowingHotSpots() != show) {
			if (show) {
				setHotSpotsLayout(SHOW_PUREPATHS_HOTSPOTS_LAYOUT);
			} else {
				setHotSpotsLayout(SHOW_PUREPATHS_LAYOUT);
			}
		}
	}
	
	/**
	 * Returns the layout of the hot spot section. This can be either {100,0} (no hot spots),
	 * {0,100} (only hotspots) or {75,25} (both paths and hot spots).
	 * 
	 * @return the hot spot layout
	 */
	public int[] getHotSpotsLayout() {
		
		return hotSpotsLayout;
	}

	/**
	 * Sets the hot spot layout. This can be either {100,0} (no hot spots), {0,100} (only hotspots) or {75,25} (both paths and hot spots).
	 * 
	 * @param layout the hot spot layout
	 */
	public void setHotSpotsLayout(int[] layout) {
		
		if (layout.length != 2) {
			throw new IllegalArgumentException("Incorrect length " + layout.length);
		}
		if (!hasSameRatio(hotSpotsLayout, layout)) {
			int[] oldValue = hotSpotsLayout;
			hotSpotsLayout = layout;
			// The layout event fires first, then PurePath visibility from the first share, then
			// hot spot visibility from the second.
			firePropertyChange(PROPERTY_HOTSPOTS_LAYOUT, oldValue, hotSpotsLayout);
			firePropertyChange(PROPERTY_DISPLAY_MODE_PUREPATHS, oldValue[0] > 0, layout[0] > 0);
			firePropertyChange(PROPERTY_DISPLAY_MODE_HOTSPOTS, oldValue[1] > 0, layout[1] > 0);
		}
	}
	
	/**
	 * Sets the portlet configuration for system portlets.
	 * 
	 * @param systemPortletConfig the portlet configuration
	 */
	public void setSystemPortletConfig(SystemPortletConfig systemPortletConfig) {
		
		this.systemPortletConfig = systemPortletConfig;
	}
	
	/**
	 * Created lazily on first access from the registry's System portlet type. Restoring a
	 * visualization config goes through here.
	 */
	public SystemPortletConfig getSystemPortletConfig() {
		
		if (systemPortletConfig == null) {
			systemPortletConfig = new SystemPortletConfig(PortletTypeRegistry.getInstance().getPortletType("com.dynatrace.diagnostics.portlets.system.System"));
		}
		return systemPortletConfig;
	}
	
	@Override
	public void saveState(MementoInterface memento,	MementoCacheInterface mementoCache) {
	
		super.saveState(memento, mementoCache);
		
		memento.putIntegerArray(PROPERTY_DETAILS_LAYOUT, detailsLayout);
		// systemPortletConfig is tested first because getVisualizationConfig reads that field
		// without a null check.
		if ((systemPortletConfig != null) && (getVisualizationConfig() != null)) {
			mementoCache.addMementoChild(memento, getVisualizationConfig());
		}
		memento.putIntegerArray(PROPERTY_HOTSPOTS_LAYOUT, hotSpotsLayout);
		mementoCache.addMementoChild(memento, hotSpotViewConfiguration);
	}

	@Override
	public void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface statefulObjectCache) {
		
		super.restoreValidatedState(memento, statefulObjectCache);
		// A memento without this entry falls back to the default. setDetailsLayout throws if the
		// stored array does not have exactly two entries.
		setDetailsLayout(memento.getIntegerArray(PROPERTY_DETAILS_LAYOUT, SHOW_DETAILS_LAYOUT));
		
		MementoInterface child = memento.getChild("visualizationconfig");
		// The system config is created, restored and bound to this portlet's source and session
		// only when the memento holds a visualization config. The session id is set after the data
		// source, and sessionReference must be set by then.
		if (child != null) {
			SystemPortletConfig sysPortletConfig = getSystemPortletConfig();
			sysPortletConfig.setVisualizationConfig(statefulObjectCache.restoreObjectState(child, sysPortletConfig.getVisualizationConfig()));
			sysPortletConfig.setDataSource(getSourceReference(), getSessionReference());
			sysPortletConfig.getVisualizationConfig().getVisualData().setSessionId(getSessionReference().getUniqueSessionId());
		}
		
		setHotSpotsLayout(memento.getIntegerArray(PROPERTY_HOTSPOTS_LAYOUT, SHOW_PUREPATHS_HOTSPOTS_LAYOUT));
		// Looked up by the view config's memento type id. When it is absent, the settings from
		// initHotSpotViewConfiguration stay.
		MementoInterface viewConfiguration = memento.getChild(hotSpotViewConfiguration.getMementoTypeId());
		if (viewConfiguration != null) {
			hotSpotViewConfiguration.restoreState(viewConfiguration, statefulObjectCache);
		}
	}

	/**
	 * This and the following delegating methods require systemPortletConfig to be set, either by
	 * setSystemPortletConfig or by an earlier getSystemPortletConfig, since they read the field
	 * directly.
	 */
	@Override
	public AgentVisualizationConfig getVisualizationConfig() {
		
		return systemPortletConfig.getVisualizationConfig();
	}

	@Override
	public void setVisualizationConfig(AgentVisualizationConfig visualizationConfig) {
		
		systemPortletConfig.setVisualizationConfig(visualizationConfig);
	}

	@Override
	public AgentVisualizationConfig getVisualizationConfig(ApplicationConfig systemProfile) {
		
		return systemPortletConfig.getVisualizationConfig(systemProfile);
	}

	@Override
	public void updateVisualizationConfigForSystemProfile(AgentVisualizationConfig visualizationConfig, ApplicationConfig systemProfile) {
		
		systemPortletConfig.updateVisualizationConfigForSystemProfile(visualizationConfig, systemProfile);
	}
	
	@Override
	public boolean renameSystemProfile(String oldName, String newName) {
	
		// The superclass rename runs first. The visualization rename sits left of || so it still
		// runs when the superclass has already renamed.
		boolean renamed = super.renameSystemProfile(oldName, newName);
		if ((oldName != null) && (newName != null)) {
			AgentVisualizationConfig visualizationConfig = (systemPortletConfig != null) ? getVisualizationConfig() : null;
			if (visualizationConfig != null) {
				renamed = visualizationConfig.renameSystemProfile(oldName, newName) || renamed;
			}
		}
		return renamed;
	}

	@Override
	public boolean renameAgentGroup(AbstractSourceReference sourceReference, SessionReference sessionReference, AgentGroupReference reference, String newKeyId, String oldKeyId) {
		
		boolean renamed = super.renameAgentGroup(sourceReference, sessionReference, reference, newKeyId, oldKeyId);
		
		AgentVisualizationConfig visualizationConfig = (systemPortletConfig != null) ? getVisualizationConfig() : null;
		AbstractSourceReference currentSourceReference = getSourceReference();
		// The visualization config is renamed only when the given source equals this portlet's
		// source. In that case true is returned regardless of the rename's result.
		if (visualizationConfig != null && currentSourceReference != null && currentSourceReference.equals(sourceReference)) {
			visualizationConfig.renameAgentGroup(sessionReference.getUniqueSessionId(), reference, newKeyId, oldKeyId);
			return true;
		}
		return renamed;
	}
}
