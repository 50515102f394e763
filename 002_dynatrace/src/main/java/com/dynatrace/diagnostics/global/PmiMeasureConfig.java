/*
 * Holds where a PMI measure reads its value (a module path, a counter, a statistic value and
 * optional tags) and maps it to a memento as flat entries plus repeated child mementos. saveState
 * writes one "module" child per path entry in order and one "tag" child per tag; restoreState
 * always builds a new path list and a new tag map from those children. The tags decide whether the
 * measure is sub-dynamic, and their key contribution is computed by JmxMeasureConfig.
 */
package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Which PMI statistic a PMI measure reads: the path of modules to it, the performance counter,
 * which value of the statistic, and the tags a plug-in adds. Saved as the measure's "pmimodule"
 * child.
 */
public class PmiMeasureConfig extends MeasureConfig {

	private static final long serialVersionUID = 1L;

	public static final String MEMENTO_TYPE_ID = "pmimodule";

	private static final String PERFORMANCE_COUNTER_KEY = "performancecounter";
	private static final String STATISTIC_VALUE_KEY = "statisticvalue";
	private static final String MODULE_KEY = "module";
	private static final String NAME_KEY = "name";
	private static final String TAG_KEY = "tag";
	private static final String KEY_KEY = "key";
	private static final String VALUE_KEY = "value";

	/**
	 * One module on the path to the statistic.
	 */
	public static class ModuleName implements Serializable {

		private static final long serialVersionUID = 1L;

		private String name;

		public ModuleName(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	/**
	 * Order matters: saved and restored child by child in list order; there is no setter, so
	 * callers change the list that getModulePath returns.
	 */
	private List<ModuleName> modulePath = new ArrayList<ModuleName>();
	private String performanceCounter;
	private String statisticValue;
	/**
	 * setPmiTags may set null; isSubDynamic, saveState and clone each handle null, and
	 * restoreState puts a map back.
	 */
	private Map<String, String> pmiTags = new HashMap<String, String>();

	public List<ModuleName> getModulePath() {
		return modulePath;
	}

	public String getPerformanceCounter() {
		return performanceCounter;
	}

	public void setPerformanceCounter(String performanceCounter) {
		this.performanceCounter = performanceCounter;
	}

	public String getStatisticValue() {
		return statisticValue;
	}

	public void setStatisticValue(String statisticValue) {
		this.statisticValue = statisticValue;
	}

	public Map<String, String> getPmiTags() {
		return pmiTags;
	}

	public void setPmiTags(Map<String, String> pmiTags) {
		this.pmiTags = pmiTags;
	}

	/**
	 * @return <code>true</code> if plug-in tags split the measure into one measure per tag set
	 */
	public boolean isSubDynamic() {
		// Null and empty maps both mean not sub-dynamic.
		return pmiTags != null && !pmiTags.isEmpty();
	}

	public String getSubDynamicKeyContribution() {
		return getSubDynamicKeyContribution(pmiTags);
	}

	/**
	 * @see JmxMeasureConfig#getSubDynamicKeyContribution(Map)
	 */
	public static String getSubDynamicKeyContribution(Map<String, String> tags) {
		return JmxMeasureConfig.getSubDynamicKeyContribution(tags);
	}

	@Override
	public boolean isAgentDependent() {
		return true;
	}

	@Override
	public MeasureConfigType getMeasureConfigType() {
		return MeasureConfigType.PmiMeasureConfig;
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		memento.putString(PERFORMANCE_COUNTER_KEY, performanceCounter);
		memento.putString(STATISTIC_VALUE_KEY, statisticValue);
		for (ModuleName moduleName : modulePath) {
			memento.createChild(MODULE_KEY).putString(NAME_KEY, moduleName.getName());
		}
		if (pmiTags != null) {
			// HashMap iteration order is undefined, so the tag children can come out in any order;
			// the map rebuilt on restore does not depend on it.
			for (Map.Entry<String, String> tag : pmiTags.entrySet()) {
				MementoInterface child = memento.createChild(TAG_KEY);
				child.putString(KEY_KEY, tag.getKey());
				child.putString(VALUE_KEY, tag.getValue());
			}
		}
	}

	@Override
	public void restoreState(MementoInterface memento, StatefulObjectCacheInterface cache) throws IllegalArgumentException {
		performanceCounter = memento.getString(PERFORMANCE_COUNTER_KEY, performanceCounter);
		statisticValue = memento.getString(STATISTIC_VALUE_KEY, statisticValue);
		modulePath = new ArrayList<ModuleName>();
		// The path is rebuilt in the order the module children come back.
		for (MementoInterface child : memento.getChildren(MODULE_KEY)) {
			modulePath.add(new ModuleName(child.getString(NAME_KEY, null)));
		}
		pmiTags = new HashMap<String, String>();
		for (MementoInterface child : memento.getChildren(TAG_KEY)) {
			// Duplicate keys collapse to the last one read, since HashMap.put replaces; with no
			// tag children the map is empty, not null, so isSubDynamic is false.
			pmiTags.put(child.getString(KEY_KEY, null), child.getString(VALUE_KEY, null));
		}
	}

	@Override
	public PmiMeasureConfig clone() {
		PmiMeasureConfig clone = (PmiMeasureConfig) super.clone();
		// A new list holding the same ModuleName objects: reordering the copy's path leaves the
		// original alone, but setName on a shared ModuleName shows in both; the tag map is copied
		// too, and null stays null.
		clone.modulePath = new ArrayList<ModuleName>(modulePath);
		clone.pmiTags = pmiTags == null ? null : new HashMap<String, String>(pmiTags);
		return clone;
	}
}
