package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.logging.Logger;

/**
 * Holds a per-user property map (user -> property name -> values) and saves it as a
 * "userproperties" element with nested "user", "property" and "value" children.
 */
public class UserPropertiesConfig extends AbstractEditableConfig {

	private static final Logger LOGGER = Logger.getLogger(UserPropertiesConfig.class.getName());
	
	public static final String MEMENTO_TYPE_ID = "userpropertiesconfig";
	
	private static final String USER_PROPERTIES_ELEMENT = "userproperties";
	private static final String USER_ELEMENT = "user";
	private static final String ID_ATTRIBUTE = "id";
	private static final String PROPERTY_ELEMENT = "property";
	private static final String PROPERTY_NAME_ATTRIBUTE = "name";
	private static final String VALUE_ELEMENT = "value";
	private static final String VALUE_NAME_ATTRIBUTE = "name";
	private static final String RUNTIME_REVISION_ATTRIBUTE = "runtimerevision";
	
	/** The name of the default user properties file */
	public static final String DEFAULT_CONFIG_FILE_NAME = "userproperties.xml";

	/** The maximum number of user entries in a user properties file */
	public static final int MAX_NUMBER_ENTRIES = 10000;

	/** The maximum number of properties for a single user in a user properties file */
	public static final int MAX_NUMBER_PROPERTIES = 10000;
	
	/**
	 * The edit methods drop empty value lists and users with no properties left;
	 * restoreValidatedState and the setters can still store empty ones.
	 */
	private Map<String, Map<String, List<String>>> userProperties;

	public UserPropertiesConfig() {
		super();
		userProperties = new HashMap<String, Map<String, List<String>>>();
	}
	
	/**
	 * This returns the live map, not a copy, so caller changes alter this config.
	 */
	public Map<String, Map<String, List<String>>> getUserProperties() {
		return userProperties;
	}
	
	public void setUserProperties(Map<String, Map<String, List<String>>> userProperties) {
		// The map is stored as given. saveState accepts a null map, but the edit methods need a
		// non-null one.
		this.userProperties = userProperties;
	}
	
	public void setUserProperties(String user, Map<String, List<String>> userProperty) {
		this.userProperties.put(user, userProperty);
	}
	
	/**
	 * Add or remove a property value for a specified user.
	 * 
	 * @param user
	 * 	  The user.
	 * @param editMode
	 * 	  How to modify the property (adding or removing).
	 * @param property
	 * 	  The name of the property to modify.
	 * @param value
	 * 	  The value to add to/remove from the property.
	 */
	public void editUserProperty(String user, UserPropertiesConstants.EDIT_MODE editMode, String property, String value) {				
		// Any mode other than ADD, including null, removes.
		if (editMode == UserPropertiesConstants.EDIT_MODE.ADD) {
			addUserProperty(user, property, value);
		} else {
			removeUserProperty(user, property, value);
		}
	}
	
	/**
	 * Adds a property to a specified user.
	 * @param user
	 * 		The user
	 * @param property
	 * 		The property to be added
	 * @param value
	 * 		The value to be added.
	 */
	private void addUserProperty(String user, String property, String value) {
		
		// Missing user and property entries are created as needed.
		Map<String, List<String>> props = this.userProperties.get(user);
		if (props == null) {
			props = new HashMap<String, List<String>>();
			this.userProperties.put(user, props);
		}
		
		List<String> values = props.get(property);
		if (values == null) {
			values = new ArrayList<String>();
			props.put(property, values);
		}
		// Values added here are never duplicated; adding an existing value does nothing.
		if (!values.contains(value)) {
			values.add(value);
		}
	}

	/**
	 * Removes a property from a specified user.
	 *  
	 * @param user
	 * 		The user
	 * @param property
	 * 		The user's property
	 * @param value
	 * 		The value which should be removed from the specified property.
	 */
	private void removeUserProperty(String user, String property, String value) {
		// Retrieve user
		Map<String, List<String>> props = this.userProperties.get(user);
		// An unknown user or property is ignored.
		if (props == null) {
			return;
		}
		
		// Retrieve property
		List<String> values = props.get(property);
		if (values == null) {
			return;
		}
		
		// Remove value
		if (values.contains(value)) {
			// Only the first equal value is removed. Lists restored from a file may still hold
			// duplicates.
			values.remove(value);
			
			// If there are no old values left, the property shall be removed completely.
			if (values.size() == 0) {
				props.remove(property);
			}
		}
		
		// If there's no data left associated with the user, remove the user as well.
		if (props.isEmpty()) {
			this.userProperties.remove(user);
		}
	}
	
	/**
	 * Returns the user properties for a specified user.
	 * 
	 * @param user
	 * 		The user
	 * 
	 * @return
	 * 		A {@link Map} (containing the properties as Strings and values as List of Strings) 
	 * 		of all properties defined for the supplied user.
	 */
	public Map<String, List<String>> getUserProperties(String user) {
		
		// A known user gets the live map. An unknown user gets a new empty map that is not stored,
		// so changes to it are lost.
		if (this.userProperties.containsKey(user)) {
			return this.userProperties.get(user);
		}
		return new HashMap<String, List<String>>();
	}
	
	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	public void saveState(MementoInterface mi, MementoCacheInterface mementoCache) {
		
		MementoInterface userPropertiesMemento = mi.createChild(USER_PROPERTIES_ELEMENT);
		
		long runtimeRevision = this.getRuntimeRevision();
		// The revision is written only when positive. Restore reads a missing attribute as 0, so 0
		// still comes back unchanged.
		if(runtimeRevision > 0){
			userPropertiesMemento.putLong(RUNTIME_REVISION_ATTRIBUTE, runtimeRevision);
		}
		
		Iterator<Entry<String, Map<String, List<String>>>> it;
		Iterator<Entry<String, List<String>>> it2;
		Iterator<String> it3;
		
		// A null map still writes an empty "userproperties" element.
		if (userProperties != null) {
			it = userProperties.entrySet().iterator();
			while (it.hasNext()) {
				Entry<String, Map<String, List<String>>> entry = it.next();
				String user = entry.getKey();
				MementoInterface userMemento = userPropertiesMemento.createChild(USER_ELEMENT);
				userMemento.putString(ID_ATTRIBUTE, user);
				
				it2 = entry.getValue().entrySet().iterator();
				while (it2.hasNext()) {
					Entry<String, List<String>> entry2 = it2.next();
					String property = entry2.getKey();
					MementoInterface propMemento = userMemento.createChild(PROPERTY_ELEMENT);
					propMemento.putString(PROPERTY_NAME_ATTRIBUTE, property);
					
					// An empty value list writes a property element with no value children.
					it3 = entry2.getValue().iterator();
					while (it3.hasNext()) {
						String propertyValue = it3.next();
						MementoInterface valueMemento = propMemento.createChild(VALUE_ELEMENT);
						valueMemento.putString(VALUE_NAME_ATTRIBUTE, propertyValue);
					}
				}
			}
		}
	}

	protected void restoreValidatedState(MementoInterface savedMemento, StatefulObjectCacheInterface restoredCache) {
		
		// Restoring replaces the whole map; nothing from the previous state is kept.
		this.userProperties = new HashMap<String, Map<String,List<String>>>();
		
		MementoInterface userPropertiesMemento = savedMemento.getChild(USER_PROPERTIES_ELEMENT);
		
		// get runtime revision
		this.setRuntimeRevision(userPropertiesMemento.getLong(RUNTIME_REVISION_ATTRIBUTE, 0));
		
		MementoInterface[] userMementos = userPropertiesMemento.getChildren(USER_ELEMENT);
		
		MementoInterface[] userPropertyMementos;
		MementoInterface[] propertyValueMementos;
		
		Map<String, List<String>> userProperty;
		List<String> propertyValues;
		
		String userId;
		
		// Guard against oversized user properties files.
		int userCount = 0;
		
		for (MementoInterface userMemento : userMementos) {
			
			// Only the first MAX_NUMBER_ENTRIES users are read
			userCount++;
			// The counter is raised before the check, so exactly MAX_NUMBER_ENTRIES users are
			// read. The next one logs one warning and stops reading.
			if (userCount > MAX_NUMBER_ENTRIES) {
				LOGGER.warning("The number of user entries for the user properties file is larger than the maximal number of user entries (" +
								MAX_NUMBER_ENTRIES + "). Only the first " + MAX_NUMBER_ENTRIES + " entries will be used.");
				break;
			}
			
			// A user without an id attribute is stored under the null key. A repeated id replaces
			// the earlier user's properties.
			userId = userMemento.getString(ID_ATTRIBUTE, null);
			userProperty = new HashMap<String, List<String>>();
			userPropertyMementos = userMemento.getChildren(PROPERTY_ELEMENT);
			
			// Guard against oversized user properties files.
			int propertyCount = 0;
			
			for (MementoInterface propertyMemento : userPropertyMementos) {
				
				// Only the first MAX_NUMBER_PROPERTIES properties of a user are read
				propertyCount++;
				// The same rule applies per user: at most MAX_NUMBER_PROPERTIES properties are
				// read, and the rest are skipped.
				if (propertyCount > MAX_NUMBER_PROPERTIES) {
					LOGGER.warning("The number of properties for a single user in the properties file is larger than the maximal number of user properties (" +
							   		MAX_NUMBER_PROPERTIES + "). Only the first " + MAX_NUMBER_PROPERTIES + " property entries will be used.");
					break;
				}
					
				
				propertyValues = new ArrayList<String>();
				propertyValueMementos = propertyMemento.getChildren(VALUE_ELEMENT);
				for (MementoInterface valueMemento : propertyValueMementos) {
					// A value without a name attribute is read as "". Duplicates are kept, unlike
					// in addUserProperty.
					propertyValues.add(valueMemento.getString(VALUE_NAME_ATTRIBUTE, ""));
				}
				
				// A property without a name is stored under "". A repeated name replaces the
				// earlier values.
				userProperty.put(propertyMemento.getString(PROPERTY_NAME_ATTRIBUTE, ""), propertyValues);
			}
			
			this.userProperties.put(userId, userProperty);
		}
	}
}
