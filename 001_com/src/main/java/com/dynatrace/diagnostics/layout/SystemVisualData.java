/*
 * Keeps layout rectangles for agent groups and agent instances per unique session id. Each stored
 * entry pairs a group map with an instance map, and the two current* maps point at the entry of
 * currentSessionId, so bounds setters edit the stored entry directly. setSessionId switches those
 * maps, creating empty ones for an unseen session. saveState writes one "layouts" child per
 * session plus the current session id and zoom; restoreValidatedState rebuilds the maps from those
 * children and then selects the saved session. Edits fire property events named grouplayout,
 * agentlayout or layout.
 */
package com.dynatrace.diagnostics.layout;

import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.dashboard.resources.Rectangle;
import com.dynatrace.diagnostics.sdk.memento.GenericMemento;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.IgnoredBySerializers;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.AbstractMap;
import java.util.AbstractMap.SimpleEntry;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map.Entry;
import java.util.Set;
import java.util.logging.Logger;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class SystemVisualData extends AbstractEditableConfig {

	private static final Logger logger = Logger.getLogger(SystemVisualData.class.getName());

	public static final String MEMENTO_TYPE_ID = "visualdata";
	private static final String PROPERTY_LAYOUTS = "layouts";
	public static final String PROPERTY_AGENT_LAYOUT = "agentlayout";
	public static final String PROPERTY_GROUP_LAYOUT = "grouplayout";
	public static final String PROPERTY_LAYOUT = "layout";

	private static final String ATTRIBUTE_SESSION_ID = "sessionid";
	private static final String ATTRIBUTE_ID = "id";
	private static final String ATTRIBUTE_POSITION_X = "posx";
	private static final String ATTRIBUTE_POSITION_Y = "posy";
	private static final String ATTRIBUTE_WIDTH = "width";
	private static final String ATTRIBUTE_HEIGHT = "height";
	private static final String ATTRIBUTE_ZOOM = "zoom";

	private double zoom = 1.0;

	/**
	 * While true, fireLayoutChanged sends no events.
	 */
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private boolean initialLayout = false;

	/**
	 * Maps session id to an entry: key = group bounds by group id, value = instance bounds by
	 * "groupId:agentId". Entry maps are the same objects the current* fields use.
	 */
	@IgnoredBySerializers("ANY")
	private HashMap<String, SimpleEntry<LinkedHashMap<String, Rectangle>, LinkedHashMap<String, Rectangle>>> storedLayoutData = null;
	/**
	 * The group map of the current session, shared with its stored entry.
	 */
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private LinkedHashMap<String, Rectangle> currentAgentGroupsLayoutData = null;
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private LinkedHashMap<String, Rectangle> currentAgentInstancesLayoutData = null;
	private String currentSessionId = null;
	/**
	 * Set only by restoreValidatedState; isNew returns its negation.
	 */
	private boolean isRestored = false;

	/**
	 * No session is selected yet, and these current maps are not stored until a session id is set.
	 */
	public SystemVisualData() {
		currentAgentGroupsLayoutData = new LinkedHashMap<String, Rectangle>();
		currentAgentInstancesLayoutData = new LinkedHashMap<String, Rectangle>();
		storedLayoutData = new HashMap<String, SimpleEntry<LinkedHashMap<String, Rectangle>, LinkedHashMap<String, Rectangle>>>();
		isRestored = false;
	}

	public SystemVisualData(String uniqueSessionId) {
		this();
		// The current maps go into the stored entry, so later bounds edits land in
		// storedLayoutData.
		storedLayoutData.put(uniqueSessionId, new AbstractMap.SimpleEntry<LinkedHashMap<String, Rectangle>, LinkedHashMap<String, Rectangle>>(
			currentAgentGroupsLayoutData, currentAgentInstancesLayoutData));
		currentSessionId = uniqueSessionId;
	}

	public String getSessionId() {
		return currentSessionId;
	}

	public Set<String> getSessionIds() {
		// A live view of the current map; trim and restore replace the map, so a set obtained
		// earlier stops tracking it.
		return storedLayoutData.keySet();
	}

	public AbstractMap.SimpleEntry<LinkedHashMap<String, Rectangle>, LinkedHashMap<String, Rectangle>> getLayoutDataForSystemProfile(
		ApplicationConfig systemProfile) {
		// Returns null for a session with no stored layout; the profile must have a session
		// reference.
		return storedLayoutData.get(systemProfile.getSessionReference().getUniqueSessionId());
	}

	public void setSessionId(String sessionId) {

		// Selecting the same id again keeps the current maps untouched.
		if (currentSessionId != null && currentSessionId.equals(sessionId)) {
			return;
		}

		currentSessionId = sessionId;
		SimpleEntry<LinkedHashMap<String, Rectangle>, LinkedHashMap<String, Rectangle>> currentLayoutData = storedLayoutData.get(sessionId);
		// An unseen session gets new empty maps, stored at once, so later edits are kept under
		// that id.
		if (currentLayoutData == null) {
			currentAgentGroupsLayoutData = new LinkedHashMap<String, Rectangle>();
			currentAgentInstancesLayoutData = new LinkedHashMap<String, Rectangle>();
			storedLayoutData.put(sessionId, new AbstractMap.SimpleEntry<LinkedHashMap<String, Rectangle>, LinkedHashMap<String, Rectangle>>(
				currentAgentGroupsLayoutData, currentAgentInstancesLayoutData));
		} else {
			currentAgentGroupsLayoutData = currentLayoutData.getKey();
			currentAgentInstancesLayoutData = currentLayoutData.getValue();
		}
	}

	public double getZoom() {
		return zoom;
	}

	public void setZoom(double zoom) {
		double oldValue = this.zoom;
		this.zoom = zoom;
		// Zoom changes are reported under the general "layout" name with boxed values.
		firePropertyChange(SystemVisualData.PROPERTY_LAYOUT, Double.valueOf(oldValue), Double.valueOf(zoom));
	}

	public Rectangle getBoundsForAgentGroup(String agentGroupId) {
		return currentAgentGroupsLayoutData.get(agentGroupId);
	}

	public void setBoundsForAgentGroup(String agentGroupId, Rectangle bounds) {
		// put returns the previous bounds or null, which becomes the event's old value.
		Rectangle oldValue = currentAgentGroupsLayoutData.put(agentGroupId, bounds);
		firePropertyChange(SystemVisualData.PROPERTY_GROUP_LAYOUT, oldValue, bounds);
	}

	public Rectangle getBoundsForAgent(String agentGroupId, String agentId) {
		return currentAgentInstancesLayoutData.get(createCurrentAgentInstanceLayoutDataKey(agentGroupId, agentId));
	}

	private String createCurrentAgentInstanceLayoutDataKey(String agentGroupId, String agentId) {
		// For example, group "g1" and agent "a7" give "g1:a7".
		return agentGroupId + ":" + agentId;
	}

	private String[] parseCurrentAgentInstanceLayoutDataKey(String key) {

		// An id containing ':' yields more than two parts and is rejected: "g:1:a" splits into 3.
		// "g1:" splits into just ["g1"], because split drops trailing empty strings.
		String[] keyParts = key.split(":");
		if (keyParts.length != 2) {
			logger.warning("'" + key + "' is an invalid key for the agent instance layout map.");
			return null;
		}

		return keyParts;
	}

	public void setBoundsForAgent(String agentGroupId, String agentId, Rectangle bounds) {
		Rectangle oldValue = currentAgentInstancesLayoutData.put(createCurrentAgentInstanceLayoutDataKey(agentGroupId, agentId), bounds);
		firePropertyChange(SystemVisualData.PROPERTY_AGENT_LAYOUT, oldValue, bounds);
	}

	/**
	 * Lets listeners know, that bounds for any agent or group has changed
	 * 
	 * @param oldValue may be null
	 * @param newValue may be null
	 */
	public void fireLayoutChanged(Object oldValue, Object newValue) {
		// Reported under the agent layout name for both groups and agents.
		if (!initialLayout) {
			firePropertyChange(SystemVisualData.PROPERTY_AGENT_LAYOUT, oldValue, newValue);
		}
	}

	public boolean isNew() {
		return !isRestored;
	}

	public void trim(ApplicationConfig systemProfile) {
		// At most one entry survives, hence capacity 1.
		HashMap<String, SimpleEntry<LinkedHashMap<String, Rectangle>, LinkedHashMap<String, Rectangle>>> newStoredLayoutData = new HashMap<String, SimpleEntry<LinkedHashMap<String, Rectangle>, LinkedHashMap<String, Rectangle>>>(
			1);
		String uniqueSessionId = systemProfile.getSessionReference().getUniqueSessionId();
		SimpleEntry<LinkedHashMap<String, Rectangle>, LinkedHashMap<String, Rectangle>> layoutData = storedLayoutData.get(uniqueSessionId);
		if (layoutData != null) {
			newStoredLayoutData.put(uniqueSessionId, layoutData);
		}
		// Every other session's layouts are dropped. currentSessionId and the current maps are not
		// changed.
		storedLayoutData = newStoredLayoutData;
	}

	public void updateVisualDataForSystemProfile(ApplicationConfig systemProfile,
		SimpleEntry<LinkedHashMap<String, Rectangle>, LinkedHashMap<String, Rectangle>> layoutData) {

		// Adds or replaces the profile's entry and makes its maps current. currentSessionId is
		// left as it was.
		SimpleEntry<LinkedHashMap<String, Rectangle>, LinkedHashMap<String, Rectangle>> oldValue = storedLayoutData.put(
			systemProfile.getSessionReference().getUniqueSessionId(), layoutData);

		currentAgentGroupsLayoutData = layoutData.getKey();
		currentAgentInstancesLayoutData = layoutData.getValue();

		firePropertyChange(SystemVisualData.PROPERTY_LAYOUT, oldValue, layoutData);
	}

	public void updateVisualDataForSystemProfileName(String oldName, String newName) {

		// When oldName has no layouts, nothing changes and no event fires.
		SimpleEntry<LinkedHashMap<String, Rectangle>, LinkedHashMap<String, Rectangle>> layoutData = storedLayoutData.remove(oldName);

		if (layoutData != null) {

			// The old value is whatever newName held before, for example the empty maps
			// setSessionId just created for it.
			SimpleEntry<LinkedHashMap<String, Rectangle>, LinkedHashMap<String, Rectangle>> oldValue = storedLayoutData.put(newName,
				layoutData);

			currentAgentGroupsLayoutData = layoutData.getKey();
			currentAgentInstancesLayoutData = layoutData.getValue();
			firePropertyChange(SystemVisualData.PROPERTY_LAYOUT, oldValue, layoutData);
		}
	}

	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface statefulObjectCache) {

		// Start from empty state, so nothing from before the restore remains.
		currentAgentGroupsLayoutData = new LinkedHashMap<String, Rectangle>();
		currentAgentInstancesLayoutData = new LinkedHashMap<String, Rectangle>();
		storedLayoutData = new HashMap<String, SimpleEntry<LinkedHashMap<String, Rectangle>, LinkedHashMap<String, Rectangle>>>(1);

		MementoInterface[] layoutsChildren = memento.getChildren(PROPERTY_LAYOUTS);

		if (layoutsChildren != null && layoutsChildren.length > 0) {

			for (MementoInterface layoutsMemento : layoutsChildren) {

				LinkedHashMap<String, Rectangle> groups = new LinkedHashMap<String, Rectangle>();
				// Layout blocks without a session id are filed under "Unknown".
				String sessionId = layoutsMemento.getString(SystemVisualData.ATTRIBUTE_SESSION_ID, "Unknown");
				MementoInterface groupLayoutMemento = layoutsMemento.getChild(PROPERTY_GROUP_LAYOUT);

				if (groupLayoutMemento != null) {

					MementoInterface[] layoutEntryMementos = groupLayoutMemento.getChildren(SystemVisualData.PROPERTY_LAYOUT);

					if (layoutEntryMementos != null && layoutEntryMementos.length > 0) {

						for (MementoInterface layoutEntryMemento : layoutEntryMementos) {

							String id = layoutEntryMemento.getString(SystemVisualData.ATTRIBUTE_ID, "Unknown");
							// Missing coordinates default to 0 and a missing size to 40, matching
							// newBounds.
							int x = layoutEntryMemento.getInteger(SystemVisualData.ATTRIBUTE_POSITION_X, 0);
							int y = layoutEntryMemento.getInteger(SystemVisualData.ATTRIBUTE_POSITION_Y, 0);
							int width = layoutEntryMemento.getInteger(SystemVisualData.ATTRIBUTE_WIDTH, 40);
							int height = layoutEntryMemento.getInteger(SystemVisualData.ATTRIBUTE_HEIGHT, 40);
							Rectangle bounds = new Rectangle(x, y, width, height);
							groups.put(id, bounds);
						}

					}
				}

				// Agent ids are read as saved, already in "groupId:agentId" form.
				LinkedHashMap<String, Rectangle> agents = new LinkedHashMap<String, Rectangle>();
				MementoInterface agentLayoutMemento = layoutsMemento.getChild(PROPERTY_AGENT_LAYOUT);

				if (agentLayoutMemento != null) {

					MementoInterface[] layoutEntryMementos = agentLayoutMemento.getChildren(SystemVisualData.PROPERTY_LAYOUT);

					if (layoutEntryMementos != null && layoutEntryMementos.length > 0) {

						for (MementoInterface layoutEntryMemento : layoutEntryMementos) {

							String id = layoutEntryMemento.getString(SystemVisualData.ATTRIBUTE_ID, "Unknown");
							int x = layoutEntryMemento.getInteger(SystemVisualData.ATTRIBUTE_POSITION_X, 0);
							int y = layoutEntryMemento.getInteger(SystemVisualData.ATTRIBUTE_POSITION_Y, 0);
							int width = layoutEntryMemento.getInteger(SystemVisualData.ATTRIBUTE_WIDTH, 40);
							int height = layoutEntryMemento.getInteger(SystemVisualData.ATTRIBUTE_HEIGHT, 40);
							Rectangle bounds = new Rectangle(x, y, width, height);
							agents.put(id, bounds);
						}

					}
				}

				// If two blocks carry the same session id, the later one wins.
				storedLayoutData.put(sessionId, new AbstractMap.SimpleEntry<LinkedHashMap<String, Rectangle>, LinkedHashMap<String, Rectangle>>(
					groups, agents));

			}

		}

		// Cleared so setSessionId cannot return early and must point the current maps at the
		// restored entry. A missing id selects "Unknown" with new empty maps.
		currentSessionId = null;
		setSessionId(memento.getString(SystemVisualData.ATTRIBUTE_SESSION_ID, "Unknown"));
		// Assigned directly, so the restore fires no zoom event.
		zoom = memento.getDouble(SystemVisualData.ATTRIBUTE_ZOOM, 1.0);

		isRestored = true;
	}

	public void saveState(MementoInterface memento, MementoCacheInterface localCache) {

		// Sessions come out in HashMap order; within a session, bounds keep insertion order.
		Set<String> keys = storedLayoutData.keySet();
		for (String key : keys) {
			SimpleEntry<LinkedHashMap<String, Rectangle>, LinkedHashMap<String, Rectangle>> entry = storedLayoutData.get(key);

			// One "layouts" child per session, tagged with its id; restoreValidatedState reads the
			// same structure back.
			GenericMemento layoutsMemento = new GenericMemento(PROPERTY_LAYOUTS);
			layoutsMemento.putString(SystemVisualData.ATTRIBUTE_SESSION_ID, key);

			GenericMemento groupLayoutMemento = new GenericMemento(PROPERTY_GROUP_LAYOUT);
			LinkedHashMap<String, Rectangle> groups = entry.getKey();
			Set<Entry<String, Rectangle>> groupEntries = groups.entrySet();
			for (Entry<String, Rectangle> groupEntry : groupEntries) {

				String id = groupEntry.getKey();
				Rectangle bounds = groupEntry.getValue();
				// Each rectangle becomes one "layout" child holding the id, x, y, width and height
				// attributes that restore reads.
				GenericMemento layoutEntryMemento = new GenericMemento(PROPERTY_LAYOUT);
				layoutEntryMemento.putString(SystemVisualData.ATTRIBUTE_ID, id);
				layoutEntryMemento.putInteger(SystemVisualData.ATTRIBUTE_POSITION_X, bounds.getX());
				layoutEntryMemento.putInteger(SystemVisualData.ATTRIBUTE_POSITION_Y, bounds.getY());
				layoutEntryMemento.putInteger(SystemVisualData.ATTRIBUTE_WIDTH, bounds.getWidth());
				layoutEntryMemento.putInteger(SystemVisualData.ATTRIBUTE_HEIGHT, bounds.getHeight());

				groupLayoutMemento.addChild(layoutEntryMemento);
			}
			layoutsMemento.addChild(groupLayoutMemento);

			GenericMemento agentLayoutMemento = new GenericMemento(PROPERTY_AGENT_LAYOUT);
			LinkedHashMap<String, Rectangle> agents = entry.getValue();
			Set<Entry<String, Rectangle>> agentEntries = agents.entrySet();
			for (Entry<String, Rectangle> agentEntry : agentEntries) {

				String id = agentEntry.getKey();
				Rectangle bounds = agentEntry.getValue();
				GenericMemento layoutEntryMemento = new GenericMemento(PROPERTY_LAYOUT);
				layoutEntryMemento.putString(SystemVisualData.ATTRIBUTE_ID, id);
				layoutEntryMemento.putInteger(SystemVisualData.ATTRIBUTE_POSITION_X, bounds.getX());
				layoutEntryMemento.putInteger(SystemVisualData.ATTRIBUTE_POSITION_Y, bounds.getY());
				layoutEntryMemento.putInteger(SystemVisualData.ATTRIBUTE_WIDTH, bounds.getWidth());
				layoutEntryMemento.putInteger(SystemVisualData.ATTRIBUTE_HEIGHT, bounds.getHeight());

				agentLayoutMemento.addChild(layoutEntryMemento);
			}
			layoutsMemento.addChild(agentLayoutMemento);

			memento.addChild(layoutsMemento);

		}

		// With no session selected the id is omitted, and restore then falls back to "Unknown".
		if (currentSessionId != null) {
			memento.putString(SystemVisualData.ATTRIBUTE_SESSION_ID, currentSessionId);
		}
		memento.putDouble(SystemVisualData.ATTRIBUTE_ZOOM, zoom);
	}

	public static Rectangle newBounds() {
		// Same 40x40-at-origin defaults that restore uses for missing size attributes.
		return new Rectangle(0, 0, 40, 40);
	}

	public void setInitialLayout(boolean initialLayout) {
		this.initialLayout = initialLayout;
	}

	public boolean isInitialLayout() {
		return initialLayout;
	}

	public boolean renameAgentGroup(String uniqueSessionId, AgentGroupReference reference, String newKeyId, String oldKeyId) {

		boolean renamed = false;

		// Works on the named session's stored entry, which may differ from the current one; an
		// unknown session gives false.
		SimpleEntry<LinkedHashMap<String, Rectangle>, LinkedHashMap<String, Rectangle>> entry = storedLayoutData.get(uniqueSessionId);

		if (entry != null) {
			renamed = renameAgentGroup(newKeyId, oldKeyId, entry.getKey(), entry.getValue());
		}

		return renamed;
	}

	private boolean renameAgentGroup(String newKeyId, String oldKeyId, LinkedHashMap<String, Rectangle> agentGroupsLayoutData,
		LinkedHashMap<String, Rectangle> agentInstancesLayoutData) {

		boolean renamed = false;

		// The moved group goes to the end of insertion order and overwrites any bounds already
		// under newKeyId.
		Rectangle agentGroupRectangle = agentGroupsLayoutData.remove(oldKeyId);

		if (agentGroupRectangle != null) {
			agentGroupsLayoutData.put(newKeyId, agentGroupRectangle);
			renamed = true;
		}

		// Renamed instance keys are held aside and added after the loop, because putting into the
		// map while iterating it would throw ConcurrentModificationException; iterator.remove is
		// the permitted removal.
		HashMap<String, Rectangle> newEntries = new HashMap<String, Rectangle>();

		Iterator<Entry<String, Rectangle>> iterator = agentInstancesLayoutData.entrySet().iterator();
		while (iterator.hasNext()) {

			Entry<String, Rectangle> entry = iterator.next();
			String key = entry.getKey();

			if (key != null) {

				// this key is in the following format: <AgentGroupId>:<AgentId>
				String[] keyParts = parseCurrentAgentInstanceLayoutDataKey(key);

				if (keyParts != null) {

					String agentGroupId = keyParts[0];
					String agentId = keyParts[1];

					// With old id "g1" and new id "g2", key "g1:a7" is removed and "g2:a7" is
					// added with the same bounds.
					if (agentGroupId != null && agentGroupId.equals(oldKeyId)) {
						iterator.remove();

						newEntries.put(createCurrentAgentInstanceLayoutDataKey(newKeyId, agentId), entry.getValue());
						renamed = true;
					}
				}
			}
		}
		agentInstancesLayoutData.putAll(newEntries);

		// True when the group or any of its instances moved.
		return renamed;
	}
}
