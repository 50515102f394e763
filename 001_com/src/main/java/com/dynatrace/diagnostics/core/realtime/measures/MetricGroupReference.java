/*
 * Refers to a MetricGroup by key id and keeps that group's metric references in a map sorted by
 * key id, with map-like access to them. Static helpers classify a group from its key id against
 * fixed, case-sensitive lists: path-based, end-user and business-transaction groups, plus the API
 * names each group maps to. saveState writes the plugin id, the display name and one child per
 * metric reference; restoreValidatedState reads them back and links each restored MetricReference
 * to this group. Equality and hashing also take in the foreign keys, which are built lazily from
 * monitorPluginId.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.sdk.core.ReferenceObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.server.shared.Localizer;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroup;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.util.serializer.IgnoredBySerializers;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;
import com.dynatrace.diagnostics.util.ui.DisplayableObject;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

@SerializedBy({
	"com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory",
	"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory"
})
public class MetricGroupReference
extends ReferenceObject<MetricGroup>
implements MetricGroupReferenceInterface, DisplayableObject {
	// A TreeMap, so keySet, values and the saved children all come in ascending key id order.
	// Every constructor fills it, and clone gives each copy its own map.
	private Map<String, MetricReferenceInterface> metricReferences = null;
	private static final String MONITOR_PLUGIN_ID_KEY = "monitorpluginid";
	private static final String DISPLAY_NAME_KEY = "displayName";
	
	private String monitorPluginId;
	// Cache of the foreign key array: getForeignKeys builds it from monitorPluginId, and
	// setMonitorPluginId clears it.
	@IgnoredBySerializers("ANY")
	private String[] foreignKeys;
	// Filled lazily by getDisplayName when null. It is not serialized, but it is carried in
	// mementos as a runtime object.
	@IgnoredBySerializers("ANY")
	private String displayName;
	
	public MetricGroupReference() {
		initMetricReferences();
	}
	
	public MetricGroupReference(String keyId, MetricGroup metricGroup) {
		// Leaves the display name null, so the first getDisplayName call localizes it.
		this(keyId, null, metricGroup);
	}
	
	public MetricGroupReference(String keyId, String displayName, MetricGroup metricGroup) {
		super(keyId, metricGroup);
		this.displayName = displayName;
		initMetricReferences();
	}

	@Override
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
	@Override
	public String getDisplayName() {
		if (displayName == null) {
			// Localized once and cached; a later setDisplayName replaces the cached value.
			displayName = Localizer.getLocalizedMetricGroupName(this);
		}
		return displayName;
	}
	
	private void initMetricReferences() {
		metricReferences = new TreeMap<String, MetricReferenceInterface>();
	}

	@Override
	public String getMonitorPluginId() {
		return monitorPluginId;
	}
	
	
	@Override
	public void setMonitorPluginId(String monitorPluginId) {
		this.monitorPluginId = monitorPluginId;
		// Clearing the cache makes the next getForeignKeys call rebuild it from the new id.
		foreignKeys = null;
	}
	
	@Override
	public String getMementoTypeId() {
		return "metricgroupref";
	}
	
	@Override
	protected MetricGroup createDataObjectInstance(MementoInterface m) {
		return new MetricGroup();
	}
	
	@Override
	public String[] getForeignKeys() {
		// For plugin id "p" this returns {"p"}; with no plugin id it returns null.
		if (foreignKeys == null && monitorPluginId != null) {
			foreignKeys = new String[]{monitorPluginId};
		}
		return foreignKeys;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof MetricGroupReference) {
			MetricGroupReference mgri = (MetricGroupReference)o;
			// Only MetricGroupReference instances can be equal, and both the inherited equality
			// and compareForeignKeys must hold.
			return super.equals(o) && compareForeignKeys(mgri);
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		// Combines the inherited hash with the foreign-key hash, in line with equals checking
		// both.
		return super.hashCode() * 13 + hashCodeWithForeignKeys();
	}

	// A reference is path-based when its key id is not in the fixed list and its group, if loaded,
	// has no extension point id. A reference with no loaded data object counts as path-based.
	public static boolean isPathBased(MetricGroupReference metricGroupRef) {
		if (isPathBased(metricGroupRef.getKeyId())) {
			if(metricGroupRef.getDataObjectReadOnly() != null){
				if(metricGroupRef.getDataObjectReadOnly().getExtensionPointId() != null){
					return false;
				}
			}
			return true;
		}
		return false;
	}

	// Path-based unless the key id exactly matches (case-sensitive) one of the listed groups.
	public static boolean isPathBased(String keyId) {
		// Example: "Host Performance" gives false, while "host performance" gives true. A null
		// keyId throws NullPointerException.
		if (
				!keyId.equals("dynaTrace Server Statistics") &&
				!keyId.equals("dynaTrace Collector Statistics") &&
				!keyId.equals("dynaTrace Client Statistics") &&
				!keyId.equals("dynaTrace Collector Job Center Statistics") &&
				!keyId.equals("dynaTrace System Performance") &&
				!keyId.equals(".NET Common Language Runtime") &&
				!keyId.equals("JBoss - JMX") &&
				!keyId.equals("Tomcat - JMX") &&
				!keyId.equals("WebLogic - JMX") &&
				!keyId.equals("Java Virtual Machine") &&
				!keyId.equals("Virtual Machine") &&
				!keyId.equals("WebSphere - PMI") &&
				!keyId.equals("Process Performance") &&
				!keyId.equals("Host Performance") &&
				!keyId.equals("Web Server") &&
				!keyId.equals("Availability") &&
				!keyId.equals("Oracle Database performance") &&
				!keyId.equals("SQL Server Database performance") &&
				!keyId.equals("MySQL Database performance")
		) {
			return true;
		}
		return false;
	}
	
	public static boolean isEndUserMetricGroup(MetricGroupReferenceInterface metricGroupRef) {
		String keyId = metricGroupRef.getKeyId();
		// Exact, case-sensitive match against eight end-user group ids; the reference and its key
		// id must be non-null.
		if (
				keyId.equals("Page Actions") ||
				keyId.equals("Browser Errors") ||
				keyId.equals("Visits") ||
				keyId.equals("Mobile Actions") ||
				keyId.equals("Mobile Web Request Response") ||
				keyId.equals("Mobile Errors") ||
				keyId.equals("Visitors") ||
				keyId.equals("Streaming Media")
		) {
			return true;
		}
		return false;
	}
	
	public boolean isEndUserMetricGroup() {
		return isEndUserMetricGroup(this);
	}
	
	public static boolean isBtmGroup(MetricGroupReferenceInterface metricGroupRef) {
		String keyId = metricGroupRef.getKeyId();
		// Matches exactly three business-transaction group ids, including the splitting-values id
		// onto which getDisplayKeyId maps the other two.
		if (
				keyId.equals("Business Transaction Evaluation/Filter/Grouping Values") ||
				keyId.equals("Business Transactions (Grouping)") ||
				keyId.equals("Business Transaction Evaluation/Filter/Splitting Values") 
		) {
			return true;
		}
		return false;
	}
	
	public boolean isBtmGroup() {
		return isBtmGroup(this);
	}
	
	@Override
	public boolean isPathBased() {
		return isPathBased(this);
	}
	
	@Override
	public boolean isFileSessionSupported() {
		// File sessions are refused when the group is not path-based, has no loaded data object,
		// has an extension point id, is the Availability group, or is reported as dynamic by the
		// MetricGroupFactory instance. Unlike isPathBased, a missing data object gives false here.
		if (!isPathBased()) {
			return false;
		}
		final MetricGroup dataObjectReadOnly = getDataObjectReadOnly();
		if (dataObjectReadOnly == null) {
			return false;
		}
		if(dataObjectReadOnly.getExtensionPointId() != null) {
			return false;
		}
		//Availability Metric Group
		if ("Availability".equals(getKeyId())) {
			return false;
		}
		if (MetricGroupFactory.instance().isDynamicMetricGroupReference(this)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// For key id "Heap" this gives <metricgroup name="Heap" />; the key id is inserted without
		// escaping.
		return new StringBuilder("<metricgroup name=\"").append(getKeyId()).append("\" />").toString();
	}

	public void clear() {
		// Removes all metric references but keeps the same map object.
		metricReferences.clear();
	}

	@Override
	public boolean containsKey(String keyId) {
		return metricReferences.containsKey(keyId);
	}

	public boolean containsValue(MetricReferenceInterface metricReference) {
		return metricReferences.containsValue(metricReference);
	}

	public Set<Map.Entry<String, MetricReferenceInterface>> entrySet() {
		return metricReferences.entrySet();
	}

	@Override
	public MetricReference get(String keyId) {
		// Casts to MetricReference, so a value stored as another MetricReferenceInterface
		// implementation makes this throw ClassCastException. A missing key gives null.
		return (MetricReference) metricReferences.get(keyId);
	}

	public boolean isEmpty() {
		return metricReferences.isEmpty();
	}

	@Override
	public Set<String> keySet() {
		// Returns the live key view; removing a key from it removes the matching reference.
		return metricReferences.keySet();
	}

	/**
	 * uses the key ID
	 */
	@Override
	public MetricReferenceInterface put(String keyId, MetricReferenceInterface metricReference) {
		// Replaces any reference already stored under keyId and returns the old one. The key is
		// not checked against the reference's own key id.
		return this.metricReferences.put(keyId, metricReference);
	}

	@Override
	public int size() {
		return metricReferences.size();
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Collection<MetricReference> values() {
		// Returns a live view cast without a check, on the same assumption as get that every value
		// is a MetricReference.
		return (Collection) metricReferences.values();
	}
	
	public void putAll(java.util.Map<? extends String,? extends MetricReferenceInterface> m) {
		metricReferences.putAll(m);
	}
	public MetricReferenceInterface remove(String key) {
		return metricReferences.remove(key);
	}
	
	
	// Maps a group key id to the API names used for that group, and several groups accept more
	// than one key id. Each call returns a new HashSet. A null group, an unmatched key id, or a
	// group listed with no API strings gives an empty set. Example: "Remoting" or "RMI" gives RMI,
	// RMITAGGING and dynaTrace Remoting, while "Heap" and "Memory" both give Memory.
	public static Collection<String> getApiStringsFor(MetricGroupReference metricGroup) {
		Collection<String> result = new HashSet<String>();
		if(metricGroup != null) {
			String keyId = metricGroup.getKeyId();
			
			if("Logging".equals(keyId)) {
				result.add("Log");
				result.add("Log4J");
				result.add("Log4J2");
				result.add("Logback");
			} else if("ADO.NET".equals(keyId)) {
				result.add("ADO.NET");
			} else if("API Breakdown".equals(keyId) || "API".equals(keyId)) {
				// no API strings
			} else if("ASP.NET".equals(keyId)) {
				result.add("ASP.NET");
			} else if(".NET Remoting".equals(keyId)) {
				result.add(".NET Remoting");
			} else if("dynaTrace Server Statistics".equals(keyId)) {
				// no API strings
			} else if("Components".equals(keyId) || "EJB".equals(keyId)) {
				result.add("EJB");
			} else if("Exceptions".equals(keyId) || "Exception".equals(keyId)) {
				result.add("Exception");
			} else if("Heap".equals(keyId)) {
				result.add("Memory");
			} else if("Database".equals(keyId) || "JDBC".equals(keyId)) {
				result.add("JDBC");
			} else if("Messaging".equals(keyId) || "JMS".equals(keyId)) {
				result.add("JMS");
			} else if("JBoss - JMX".equals(keyId)
					|| "Tomcat - JMX".equals(keyId)
					|| "WebLogic - JMX".equals(keyId)) {
				// no API strings
			} else if("Naming Services".equals(keyId) || "JNDI".equals(keyId)) {
				result.add("JNDI");
			} else if("Java Virtual Machine".equals(keyId) || "Virtual Machine Compatible".equals(keyId)) {
				// no API strings
			} else if("Memory".equals(keyId)) {
				result.add("Memory");
			} else if("Methods".equals(keyId) || "Method".equals(keyId)) {
				result.add("App");
			} else if("WebSphere - PMI".equals(keyId)) {
				result.add("PMI");
			} else if("Remoting".equals(keyId) || "RMI".equals(keyId)) {
				result.add("RMI");
				result.add("RMITAGGING");
				result.add("dynaTrace Remoting");
			} else if("Web Requests".equals(keyId) || "Servlet".equals(keyId)) {
				result.add("Servlet");
			} else if("Business Transaction Results".equals(keyId) || "Transaction".equals(keyId)) {
				// no API strings
			} else if("Web Services".equals(keyId) || "WebService".equals(keyId)) {
				result.add("Java Web Services");
			} else if(".NET Logging".equals(keyId)) {
				result.add(".NET Logging");
			} else if(".NET Web Services".equals(keyId)) {
				result.add(".NET Web Services");
			} else if("AMQP".equals(keyId) || "AMQP".equals(keyId)) {
				result.add("AMQP");
			}
		}
		return result;
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface objectCache) {
		// Base state is restored first. The metric references are read only when at least one
		// "metricref" child exists.
		super.restoreValidatedState(memento, objectCache);
		// Read as a runtime object, matching saveState; when this yields null, getDisplayName
		// localizes the name on demand.
		displayName = (String) memento.getRuntimeObject(DISPLAY_NAME_KEY);
		monitorPluginId = memento.getString(MONITOR_PLUGIN_ID_KEY, monitorPluginId);
		MementoInterface[] children = memento.getChildren("metricref");
		// Existing entries are not cleared first, so restored references are added to whatever the
		// map already holds and replace entries with the same key id.
		if (children != null && children.length > 0) {
			for (MementoInterface child : children) {
				MetricReference metricRef = objectCache.restoreObjectState(child, new MetricReference());
				if (metricRef != null) {
					// The back-link to this group is set before put, so each stored reference
					// already points to its parent.
					metricRef.setMetricGroupReference(this);
					put(metricRef.getKeyId(), metricRef);
				}
			}
		}
	}

	@Override
	public boolean isHidden() {
		// Without a loaded group, this reports the reference as not hidden.
		return getDataObjectReadOnly() == null ? false : getDataObjectReadOnly().isHidden();
	}
	
	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {
		// The base state is written first, mirroring restoreValidatedState; the display name is
		// stored as a runtime object, not as a string.
		super.saveState(memento, mementoCache);
		memento.putString(MONITOR_PLUGIN_ID_KEY, monitorPluginId);
		memento.putRuntimeObject(DISPLAY_NAME_KEY, displayName);
		if (!isEmpty()) {
			// Writes one child per reference in ascending key order. On restore, keys are rebuilt
			// from each reference's own key id, not from these map keys.
			for (String keyId : keySet()) {
				mementoCache.addMementoChild(memento, get(keyId));
			}
		}
	}
	
	@Override
	public MetricGroupReference clone() {
		// Replaces the copied map with a new TreeMap holding a clone of each reference, so adding
		// or removing references on either object leaves the other unaffected.
		MetricGroupReference groupRef = (MetricGroupReference)super.clone();
		if (this.metricReferences != null) {
			groupRef.metricReferences = new TreeMap<String, MetricReferenceInterface>();
			for (String key : metricReferences.keySet()) {
				MetricReferenceInterface mri = this.metricReferences.get(key).clone(); 
				groupRef.metricReferences.put(key, mri);
			}
		}
		return groupRef;
	}
	
	public String getDisplayKeyId() {
		// The two grouping-values ids are shown under the splitting-values id. Any other group,
		// including one with a null key id, shows its display name rather than its key id.
		String keyId = this.getKeyId();
		if (keyId != null && (
				"Business Transaction Evaluation/Filter/Grouping Values".equals(keyId) ||
				"Business Transactions (Grouping)".equals(keyId)
				)
		) {
			return "Business Transaction Evaluation/Filter/Splitting Values";
		} else {
			return this.getDisplayName();
		}
	}
}
