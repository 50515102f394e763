/*
 * Holds agent visualization display settings (symbol image size and label font size) and owns one
 * SystemVisualData sub-config with the per-session layouts. Once attached to a parent portlet
 * config, it listens for "sessionRef" changes and switches the visual data to the new session id.
 * The visual data is created on first access or rebuilt from a memento. saveState writes the two
 * sizes and nests the visual data as a child memento. restoreValidatedState reads them back in the
 * same shape and ends by clearing the dirty flag.
 */
package com.dynatrace.diagnostics.layout;

import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.util.serializer.IgnoredBySerializers;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class AgentVisualizationConfig extends AbstractEditableConfig {

	public static final String MEMENTO_TYPE_ID = "visualizationconfig";
	public static final String PROPERTY_AGENT_SYMBOL_IMAGE_SIZE = "agentsymbolimagesize";
	public static final String PROPERTY_AGENT_LABEL_FONT_SIZE = "agentlabelfontsize";
	private int agentSymbolImageSize = 64;
	private int agentLabelFontSize = 10;

	/**
	 * Not carried by the client/server serializer; setParentPortletConfig creates a new listener
	 * each time it runs.
	 */
	@IgnoredBySerializers("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private PropertyChangeListener sessionReferencePropertyChangedListener;
	private SystemVisualData visualData;
	/**
	 * Excluded from every serializer, so it stays null until setParentPortletConfig is called.
	 */
	@IgnoredBySerializers("ANY")
	private PortletConfig<?> parentPortletConfig;

	/**
	 * Leaves visualData null; getVisualData later builds it from the parent's session.
	 */
	public AgentVisualizationConfig(PortletConfig<?> portletConfig) {
		setParentPortletConfig(portletConfig);
	}

	/**
	 * Creates and registers the visual data at once; this instance has no parent and no listener.
	 */
	public AgentVisualizationConfig(String uniqueSessionId) {
		visualData = new SystemVisualData(uniqueSessionId);
		addSubConfig(visualData);
	}

	public void setParentPortletConfig(PortletConfig<?> portletConfig) {
		// Detach the listener from the previous parent first, so that parent stops driving session
		// switches here. portletConfig must not be null, because the listener is added to it
		// below.
		if (parentPortletConfig != null && sessionReferencePropertyChangedListener != null) {
			parentPortletConfig.removePropertyChangeListener(sessionReferencePropertyChangedListener);
		}
		parentPortletConfig = portletConfig;

		sessionReferencePropertyChangedListener = new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {

				// Events for other properties are ignored. A null session reference leaves the
				// visual data on its old session.
				if (evt.getPropertyName().equals("sessionRef")) {

					SessionReference sessionReference = parentPortletConfig.getSessionReference();
					// The cast needs the parent to implement VisualizationConfigProvider;
					// otherwise this throws ClassCastException.
					if (sessionReference != null) {
						// trigger the correct session id so that we can load the correct visual data
						((VisualizationConfigProvider) parentPortletConfig).getVisualizationConfig().getVisualData()
								.setSessionId(sessionReference.getUniqueSessionId());
					}
				}
			}
		};

		parentPortletConfig.addPropertyChangeListener(sessionReferencePropertyChangedListener);
	}

	public PortletConfig<?> getParentPortletConfig() {
		return parentPortletConfig;
	}

	public SystemVisualData getVisualData() {
		// Created once, on demand. Its session id is "Unknown" when there is no parent or the
		// parent has no session reference.
		if (visualData == null) {
			visualData = new SystemVisualData(parentPortletConfig != null
					&& parentPortletConfig.getSessionReference() != null ? parentPortletConfig.getSessionReference()
					.getUniqueSessionId() : "Unknown");
			addSubConfig(visualData);
		}
		return visualData;
	}

	public int getAgentSymbolImageSize() {
		return agentSymbolImageSize;
	}

	public void setAgentSymbolImageSize(int agentSymbolImageSize) {
		int oldValue = this.agentSymbolImageSize;
		this.agentSymbolImageSize = agentSymbolImageSize;
		// Old and new values are passed so listeners can see what changed.
		firePropertyChange(AgentVisualizationConfig.PROPERTY_AGENT_SYMBOL_IMAGE_SIZE, oldValue, agentSymbolImageSize);
	}

	public int getAgentLabelFontSize() {
		return agentLabelFontSize;
	}

	public void setAgentLabelFontSize(int agentLabelFontSize) {
		int oldValue = this.agentLabelFontSize;
		this.agentLabelFontSize = agentLabelFontSize;
		firePropertyChange(AgentVisualizationConfig.PROPERTY_AGENT_LABEL_FONT_SIZE, oldValue, agentLabelFontSize);
	}

	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {
		memento.putInteger(PROPERTY_AGENT_SYMBOL_IMAGE_SIZE, agentSymbolImageSize);
		memento.putInteger(PROPERTY_AGENT_LABEL_FONT_SIZE, agentLabelFontSize);
		// Goes through getVisualData rather than the field, so the visual data is created if
		// absent and a child memento is always written.
		mementoCache.addMementoChild(memento, getVisualData());
	}

	public void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface statefulObjectCache) {

		// The current values serve as defaults when the memento lacks a key. The setters fire
		// change events.
		setAgentSymbolImageSize(memento.getInteger(PROPERTY_AGENT_SYMBOL_IMAGE_SIZE, agentSymbolImageSize));
		setAgentLabelFontSize(memento.getInteger(PROPERTY_AGENT_LABEL_FONT_SIZE, agentLabelFontSize));

		MementoInterface child = memento.getChild(SystemVisualData.MEMENTO_TYPE_ID);
		// The visual data is replaced only when the memento has a child for it. The old one is
		// removed from the sub-configs first, so two are never registered.
		if (child != null) {

			SystemVisualData systemVisualData = new SystemVisualData();
			if (visualData != null) {
				removeSubConfig(visualData);
			}
			visualData = statefulObjectCache.restoreObjectState(child, systemVisualData);
			addSubConfig(visualData);

		}

		// Runs last, after the setters and sub-config changes above.
		setDirty(false);
	}

	public boolean renameSystemProfile(String oldName, String newName) {

		// Applies only when this config currently shows the renamed profile. setSessionId(newName)
		// first gives newName fresh empty maps. The key rename then replaces them with the old
		// profile's layouts and makes those current again.
		if (visualData != null && visualData.getSessionId().equals(oldName)) {

			// change the session reference id in the visual data of this agent visualization

			visualData.setSessionId(newName);

			// rename the system profile key

			visualData.updateVisualDataForSystemProfileName(oldName, newName);

			return true;
		}

		return false;
	}

	public boolean renameAgentGroup(String uniqueSessionId, AgentGroupReference reference, String newKeyId,
		String oldKeyId) {

		// Nothing has been laid out yet, so there is nothing to rename.
		if (visualData == null) {
			return false;
		}

		return visualData.renameAgentGroup(uniqueSessionId, reference, newKeyId, oldKeyId);
	}

}
