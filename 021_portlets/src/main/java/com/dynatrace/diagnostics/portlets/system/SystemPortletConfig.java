/*
 * Holds a system portlet's settings together with one agent visualization config, created on first
 * request and then kept as a sub config whose property changes are refired from this portlet
 * config. Callers can swap that config, derive a copy limited to one system profile, or merge a
 * profile's layout back from another config. Saving always writes the visualization config as a
 * child memento, creating a default one if none exists yet. Restoring reads the
 * "visualizationconfig" child into the current config, reinstalls the result and announces the
 * symbol size and label font size.
 */
package com.dynatrace.diagnostics.portlets.system;

import com.dynatrace.diagnostics.layout.AgentVisualizationConfig;
import com.dynatrace.diagnostics.layout.VisualizationConfigProvider;
import com.dynatrace.diagnostics.portlets.realtime.global.GlobalAgentPortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * This class holds the configuration for a {@link SystemPortlet}.
 *
 */
public class SystemPortletConfig extends GlobalAgentPortletConfig implements VisualizationConfigProvider {
	
	/**
	 * Stays null until getVisualizationConfig or setVisualizationConfig runs; from then on it is
	 * registered as a sub config with the listener attached.
	 */
	private AgentVisualizationConfig agentVisualizationConfig = null;

	/**
	 * Refires each event from the visualization config as a change of this portlet config, so
	 * listeners on the portlet see symbol or font size edits; it is detached whenever the config
	 * is replaced, so a discarded config stops forwarding.
	 */
	private PropertyChangeListener propertyChangeListener = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent evt) {
			SystemPortletConfig.this.firePropertyChange(evt);
		}
	};
	
	/**
	 * Constructor with a reference to it {@link PortletTypeInterface} as parameter.
	 * 
	 * @param type the reference to the {@link PortletTypeInterface}.
	 */
	public SystemPortletConfig(PortletTypeInterface type) {
		super(type);
	}

	public AgentVisualizationConfig getVisualizationConfig() {
		if (agentVisualizationConfig == null) {
			agentVisualizationConfig = new AgentVisualizationConfig(this);
			addSubConfig(agentVisualizationConfig);
			agentVisualizationConfig.addPropertyChangeListener(propertyChangeListener);
		}
		return agentVisualizationConfig;
	}
	
	/**
	 * Returns null when no visualization config was ever created. Otherwise builds a separate copy
	 * keyed by the profile's unique session id, copies state through a save and restore round
	 * trip, keeps the same parent portlet config and trims the copy's layout to the given profile,
	 * leaving the stored config unchanged.
	 */
	public AgentVisualizationConfig getVisualizationConfig(ApplicationConfig systemProfile) {
		if (agentVisualizationConfig == null) {
			return null;
		}
		AgentVisualizationConfig newAgentVisualizationConfig = new AgentVisualizationConfig(systemProfile.getSessionReference().getUniqueSessionId());
		newAgentVisualizationConfig.restoreState(getVisualizationConfig().saveState());
		newAgentVisualizationConfig.setParentPortletConfig(agentVisualizationConfig.getParentPortletConfig());
		
		//update the layout with agent sub configs which fulfill the given system profile and remove the filtered out agent configs
		newAgentVisualizationConfig.getVisualData().trim(systemProfile);

		return newAgentVisualizationConfig;
	}


	/**
	 * A null argument installs a fresh default bound to this portlet. In either case any current config
	 * is first detached from the sub configs and the listener.
	 */
	public void setVisualizationConfig(AgentVisualizationConfig visualizationConfig) {
		// The old config is removed first so it neither stays a sub config nor keeps forwarding
		// events into this portlet.
		if (agentVisualizationConfig != null) {
			removeSubConfig(agentVisualizationConfig);
			agentVisualizationConfig.removePropertyChangeListener(propertyChangeListener);
		}
		if (visualizationConfig == null) {
			agentVisualizationConfig = new AgentVisualizationConfig(this);
		} else {
			agentVisualizationConfig = visualizationConfig;
		}
		addSubConfig(agentVisualizationConfig);
		agentVisualizationConfig.addPropertyChangeListener(propertyChangeListener);
	}

	/**
	 * Reads the stored config directly, so one must already exist. The passed config is cloned via
	 * save and restore under the profile's session id, its layout for that profile is merged into
	 * the stored config's visual data, and only its label font size and symbol size are copied
	 * over.
	 */
	public void updateVisualizationConfigForSystemProfile(AgentVisualizationConfig visualizationConfig, ApplicationConfig systemProfile) {
		AgentVisualizationConfig clonedAgentVisualizationConfig = new AgentVisualizationConfig(systemProfile.getSessionReference().getUniqueSessionId());
		clonedAgentVisualizationConfig.restoreState(visualizationConfig.saveState());
		agentVisualizationConfig.getVisualData().updateVisualDataForSystemProfile(systemProfile, 
				clonedAgentVisualizationConfig.getVisualData().getLayoutDataForSystemProfile(systemProfile));
		//transfer agent visualization config state
		agentVisualizationConfig.setAgentLabelFontSize(visualizationConfig.getAgentLabelFontSize());
		agentVisualizationConfig.setAgentSymbolImageSize(visualizationConfig.getAgentSymbolImageSize());
	}
	
	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {
		super.saveState(memento, mementoCache);
		// Going through the getter rather than the field means a default config is created and
		// saved when none exists yet.
		mementoCache.addMementoChild(memento, getVisualizationConfig());
	}

	@Override
	public void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface statefulObjectCache) {
		super.restoreValidatedState(memento, statefulObjectCache);
		MementoInterface child = memento.getChild("visualizationconfig");
		if (child != null) {
			// Fetching first creates a default config if none exists, so the restore has a target
			// object.
			AgentVisualizationConfig visualizationConfig = getVisualizationConfig();
			setVisualizationConfig(statefulObjectCache.restoreObjectState(child, visualizationConfig));
			// Compares the config fetched before restoring with the one now installed, so
			// listeners are told the restored symbol size and label font size.
			firePropertyChange("agentsymbolimagesize", visualizationConfig.getAgentSymbolImageSize(), agentVisualizationConfig.getAgentSymbolImageSize());
			firePropertyChange("agentlabelfontsize", visualizationConfig.getAgentLabelFontSize(), agentVisualizationConfig.getAgentLabelFontSize());
		}
	}

	/** {@inheritDoc} */
	@Override
	public String getSummary() {
		return getSessionSummary(getSessionReference());
	}
}
