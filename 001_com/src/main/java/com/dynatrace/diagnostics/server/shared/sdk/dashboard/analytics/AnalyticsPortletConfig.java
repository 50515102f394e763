/*
 * Configures an analytics portlet: its display mode, its analyzer parameters and a lazily created
 * chart configuration, all persisted through mementos. Analyzer parameters are swapped in
 * applyAnalyzerParameters, which moves one shared listener from the old parameters object to the
 * new one. That listener forwards every change inside the parameters to the data model's table
 * configuration and re-announces it as an analyzerParameters change. Both display mode and
 * analyzer parameter changes fire property events, and both property names are added to the set
 * that requires a refresh. Adding a compare session switches comparable types to Difference, and
 * losing comparison data falls back to Base.
 */
package com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics;

import com.dynatrace.diagnostics.sdk.analytics.AnalyticsDescriptorInterface;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.ContentType;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.diagnostics.DiagnosticsPortletConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.LegendComposition;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;
import com.dynatrace.diagnostics.util.serializer.SerializerTestConstructor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

@SerializedBy(value = "com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory")
public class AnalyticsPortletConfig<TDMT, ADMC extends AnalyticsDataModelConfig<TDMT>> extends DiagnosticsPortletConfig<ADMC> {

	private static final Logger logger = Logger.getLogger(AnalyticsPortletConfig.class.getName());
	
	
	public ContentType getContentType() {
		return ContentType.PurePathBased;
	}


	public static enum DisplayMode {
		Base,
		Compare,
		Difference
	}
	
	private DisplayMode displayMode = DisplayMode.Base;
	public static final String PROPERTY_DISPLAY_MODE = "displayMode";
	public static final String PROPERTY_ANALYZER_PARAMETERS = "analyzerParameters";
	
	private AnalyzerParameters analyzerParameters;
	
	private ChartConfiguration chartConfiguration;
	
	private PropertyChangeListener propertyChangeListener;
	
	/**
	 * Empty constructor for tests only
	 */
	@SerializerTestConstructor
	protected AnalyticsPortletConfig(){ super(); }
	
	public AnalyticsPortletConfig(PortletTypeInterface type) {
		super(type);
		// informListeners is false so construction fires no event; the defaults are null when the
		// portlet type has no analytics descriptor.
		applyAnalyzerParameters(createDefaultAnalyzerParameters(), false);
	}
	
	@SuppressWarnings("unchecked")
	public ChartConfiguration getChartConfiguration() {
		// Created on first access: defaults are applied, then the dirty flag is cleared so they do
		// not count as a change, then it is registered as a sub config. saveState writes the chart
		// only once it exists.
		if (chartConfiguration == null) {
			chartConfiguration = new ChartConfiguration();
			initChartConfiguration(chartConfiguration);
			chartConfiguration.setDeepDirty(false);
			addSubConfig(chartConfiguration);
		}
		return chartConfiguration;
	}
	
	protected void initChartConfiguration(ChartConfiguration chartConfiguration) {
		chartConfiguration.setZoomable(false);
		chartConfiguration.setLimitItems(true);
		LegendComposition legendComposition = chartConfiguration.getLegendComposition();
		legendComposition.setLegendComponent(LegendComposition.LegendLocation.Legend, LegendComposition.LegendComponent.SPLITTINGS, false);
		legendComposition.setLegendComponent(LegendComposition.LegendLocation.Pie, LegendComposition.LegendComponent.MEASURE, true);
	}
	
	public AnalyzerType getAnalyzerType() {
		return getType().getAnalyzerType();
	}
	
	public AnalyzerParameters getAnalyzerParameters() {
		return analyzerParameters;
	}
	
	public void setAnalyzerParameters(AnalyzerParameters newAnalyzerParameters) {
		applyAnalyzerParameters(newAnalyzerParameters, true);
	}
	
	private void applyAnalyzerParameters(AnalyzerParameters newAnalyzerParameters, boolean informListeners){
		AnalyzerParameters oldAnalyzerParameters = analyzerParameters;
		
		analyzerParameters = newAnalyzerParameters;
		if (newAnalyzerParameters != null) {
			newAnalyzerParameters.addPropertyChangeListener(getPropertyChangeListener());
		}
		
		if (oldAnalyzerParameters != null) {
			oldAnalyzerParameters.removePropertyChangeListener(getPropertyChangeListener());
		}
		
		// No event when both are null or when both exist with equal state; e.g. null to parameters
		// fires, parameters to an equal-state copy does not.
		if (informListeners) {
			if (oldAnalyzerParameters != null || newAnalyzerParameters != null) {
				if (oldAnalyzerParameters != null && newAnalyzerParameters != null) {
					if (!oldAnalyzerParameters.hasEqualState(newAnalyzerParameters)) {
						firePropertyChange(PROPERTY_ANALYZER_PARAMETERS, oldAnalyzerParameters, newAnalyzerParameters);
					}
				} else {
					firePropertyChange(PROPERTY_ANALYZER_PARAMETERS, oldAnalyzerParameters, newAnalyzerParameters);
				}
			}
		}

		
	}
	
	/**
	 * A single lazily created instance is reused so the remove call in applyAnalyzerParameters
	 * finds the same listener that an earlier call added.
	 */
	private PropertyChangeListener getPropertyChangeListener(){
		if (propertyChangeListener == null ){
			propertyChangeListener = new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					AnalyticsDataModelConfig<TDMT> dataModelConfig = getDataModelConfig();
					if (dataModelConfig != null) {
						TableConfiguration<?> tableConfig = dataModelConfig.getTableConfiguration();
						if (tableConfig != null) {
							tableConfig.handleConfigurationChangeEvent(evt);
						}
					}
					// The parameters object changed in place, so the old and new objects are the
					// same; null is passed as the old value and the current parameters as the new
					// one.
					firePropertyChange(PROPERTY_ANALYZER_PARAMETERS, null, getAnalyzerParameters());
				}
			};
		}
		
		return propertyChangeListener;
	}

	/**
	 * Creates an analyzer parameter instance from the analytics descriptor of the portlet type.
	 * @return The created instance or null if the portlet type has no analytics descriptor.
	 */
	protected AnalyzerParameters createDefaultAnalyzerParameters(){
		AnalyticsDescriptorInterface analyticsDescriptor = getType().getAnalyticsDescriptor();
		if (analyticsDescriptor != null){
			return analyticsDescriptor.createDefaultAnalyzerParameters();
		}
		return null;
	}
	
	/**
	 * @return Whether this Dashlet is currently in Single or Comparison mode
	 */
	public DisplayMode getDisplayMode() {
		return displayMode;
	}
	
	/**
	 * Set the DisplayMode
	 * @param d
	 */
	public void setDisplayMode(DisplayMode d) {
		// Non-comparable types accept only Base; any other mode is logged and ignored, with no
		// field change and no event.
		if (!getType().isComparable() && d != DisplayMode.Base) {
			logger.warning("Attempting to set DisplayMode " + d + ", but this Dashlet does not support comparison.");
			return;
		}
		DisplayMode oldValue = displayMode;
		displayMode = d;
		firePropertyChange(PROPERTY_DISPLAY_MODE, oldValue, d);
	}
	
	/** Whether the viewer selects the records of the data model's selection again after each refresh. */
	public boolean reselectItemsOnRefresh() {
		return true;
	}

	/**
	 * @return Whether this Analytics Dashlet supports data comparison in general or not
	 */
	public boolean isComparable() {
		return getType().isComparable();
	}
	
	@Override
	public void setCompareDataSource(AbstractSourceReference source, SessionReference compareSession) {
		// Evaluated before the super call so it reflects the state before this change: true only
		// when no compare session was set and one is now given.
		boolean compareSessionAdded = (compareSessionReference == null && compareSession != null);
		super.setCompareDataSource(source, compareSession);
		
		if (compareSessionAdded && getType().isComparable()) {
			setDisplayMode(DisplayMode.Difference);
		}
		// Runs whether or not a session was just added; e.g. clearing the compare source while in
		// Difference drops back to Base.
		if (!hasComparisonData() && getDisplayMode() != DisplayMode.Base) {
			setDisplayMode(DisplayMode.Base);
		}
	}
	
	@Override
	public void saveState(MementoInterface target, MementoCacheInterface cache) {
		super.saveState(target, cache);
		// Stored under "displayMode"; restoreValidatedState reads it back with Base as the
		// default.
		target.putEnum("displayMode", getDisplayMode());
		AnalyzerParameters analyzerParameters = getAnalyzerParameters();
		if(analyzerParameters!=null){
			cache.addMementoChild(target, analyzerParameters);
		}
		
		if(chartConfiguration != null)
		{
			//we don't want to save the data source selection, because it would not match with the selected table columns
			chartConfiguration.getChartSourceConfigurations().clear();
			cache.addMementoChild(target, chartConfiguration);
		}
	}
	
	@Override
	public void restoreValidatedState(MementoInterface source, StatefulObjectCacheInterface cache){
		super.restoreValidatedState(source, cache);
		// Routed through setDisplayMode, so a stored non-Base mode is rejected for a
		// non-comparable type and an event is fired.
		setDisplayMode(source.getEnum("displayMode", DisplayMode.Base));
		MementoInterface analyzerParameters = source.getChild("analyzerparameters");
		if (analyzerParameters != null) {
			// The memento is restored into a fresh default instance; if the type has no analytics
			// descriptor the stored parameters are skipped, and otherwise listeners are informed
			// only when the state differs.
			AnalyzerParameters newParameters = createDefaultAnalyzerParameters();
			if (newParameters != null){
				newParameters = cache.restoreObjectState(analyzerParameters, newParameters);
				applyAnalyzerParameters(newParameters, true);
			}
		}
		
		MementoInterface chart = source.getChild("chart");
		if (chart != null) {
			// The getter first builds the chart with its defaults, then the memento overrides
			// them.
			getChartConfiguration().restoreState(chart, cache);
		}
	}
	
	@Override
	public Set<String> getPropertiesRequiringRefresh() {
		// A copy is made so the set returned by the superclass is not modified.
		HashSet<String> properties = new HashSet<String>(super.getPropertiesRequiringRefresh());
		properties.add(PROPERTY_ANALYZER_PARAMETERS);
		properties.add(PROPERTY_DISPLAY_MODE);
		return properties;
	}

}
