/*
 * Describes a group of user actions of one kind and decides whether an action belongs to it. It
 * tests field values and the visit's channel against the group's criteria, and criteria without a
 * pattern never reject anything. A static table maps each generic field to the criteria types that
 * stand for it, so a test of one field also covers the types mapped to it. The group goes to and
 * from a memento with each criterion as a child, and cloning copies every criterion.
 */
package com.dynatrace.diagnostics.sdk.sotw;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.string.StringMatcher;

/**
 * A group of user actions of one kind, chosen by criteria, with the Apdex threshold its actions
 * are rated by. Default groups (one per kind) have no criteria and take every action of the kind.
 */
public class ActionGroupConfig extends AbstractStatefulObject {

	public static final String MEMENTO_TYPE_ID = "actiongroupconfig";

	private static final String TYPE_KEY = "type";
	private static final String NAME_KEY = "name";
	private static final String DESCRIPTION_KEY = "description";
	private static final String APDEX_THRESHOLD_KEY = "apdexthreshold";
	private static final String DEFAULT_KEY = "default";

	/** the Apdex threshold in ms of a new group */
	public static final int DEFAULT_APDEX_THRESHOLD = 1000;

	/** The kind of action a group holds; sent by its serialized value. */
	public enum Type {
		/**
		 * The serialized values, not the constant names, are written to mementos and read back by
		 * fromSerialized, so saved groups keep their type only while these values stay unchanged.
		 */
		PAGE_ACTIONS("page"),
		AJAX_ACTIONS("xhr"),
		JAVASCRIPT_ADK_ACTIONS("jsadk"),
		MOBILE_APPSTART("mobileappstart"),
		MOBILE_ACTIONS("mobile"),
		MOBILE_ADK_ACTIONS("mobileadk");

		public final String serializedValue;

		private Type(String serializedValue) {
			this.serializedValue = serializedValue;
		}

		/** The type of a serialized value; page actions for an unknown or missing one. */
		public static Type fromSerialized(String serializedValue) {
			for (Type type : values()) {
				if (type.serializedValue.equals(serializedValue)) {
					return type;
				}
			}
			return PAGE_ACTIONS;
		}
	}

	/** the criteria types each tested field stands for */
	private static final Map<Criteria.Type, Set<Criteria.Type>> FIELD_TYPES = new EnumMap<Criteria.Type, Set<Criteria.Type>>(Criteria.Type.class);
	/**
	 * Criteria of these types are the ones testChannel checks against "mobile" or "desktop".
	 */
	private static final Set<Criteria.Type> CHANNEL_TYPES = EnumSet.of(Criteria.Type.WEB_PAGELOADS_CHANNEL, Criteria.Type.WEB_XHR_CHANNEL,
			Criteria.Type.WEB_JSADK_CHANNEL);

	static {
		// A WEB_XHR_SOURCE_URL criterion, for example, is tested when testCriteria is asked about
		// WEB_SOURCE_URL; fields without an entry here match only criteria of exactly their own
		// type.
		FIELD_TYPES.put(Criteria.Type.WEB_ACTION_NAME,
				EnumSet.of(Criteria.Type.WEB_PAGELOADS_ACTION_NAME, Criteria.Type.WEB_XHR_ACTION_NAME, Criteria.Type.WEB_JSADK_ACTION_NAME));
		FIELD_TYPES.put(Criteria.Type.WEB_SOURCE_URL,
				EnumSet.of(Criteria.Type.WEB_PAGELOADS_SOURCE_URL, Criteria.Type.WEB_XHR_SOURCE_URL, Criteria.Type.WEB_JSADK_URL));
		FIELD_TYPES.put(Criteria.Type.WEB_SOURCE_TITLE,
				EnumSet.of(Criteria.Type.WEB_PAGELOADS_SOURCE_TITLE, Criteria.Type.WEB_XHR_TITLE, Criteria.Type.WEB_JSADK_TITLE));
		FIELD_TYPES.put(Criteria.Type.WEB_TARGET_URL, EnumSet.of(Criteria.Type.WEB_PAGELOADS_DESTINATION_URL));
		FIELD_TYPES.put(Criteria.Type.WEB_TARGET_TITLE, EnumSet.of(Criteria.Type.WEB_PAGELOADS_DESTINATION_TITLE));
		FIELD_TYPES.put(Criteria.Type.WEB_AJAX_URL, EnumSet.of(Criteria.Type.WEB_XHR_AJAX_URL));
	}

	private Type type = Type.PAGE_ACTIONS;
	private String name = "";
	private String description = "";
	private int apdexThreshold = DEFAULT_APDEX_THRESHOLD;
	private boolean isDefault;
	/**
	 * Starts empty for every new group; getCriteria returns this list itself, so criteria are
	 * added and removed through it.
	 */
	private List<Criteria> criteria = new ArrayList<Criteria>();

	public ActionGroupConfig() {
	}

	public ActionGroupConfig(Type type, String name, String description, boolean isDefault) {
		this.type = type;
		this.name = name;
		this.description = description;
		this.isDefault = isDefault;
	}

	public Type getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public int getApdexThreshold() {
		return apdexThreshold;
	}

	public void setApdexThreshold(int apdexThreshold) {
		this.apdexThreshold = apdexThreshold;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public List<Criteria> getCriteria() {
		return criteria;
	}

	/** Whether a criterion with a pattern is set. */
	public boolean customCriteriaExists() {
		for (Criteria c : criteria) {
			// A criterion with a null or empty pattern does not count, just as passes lets such a
			// criterion through.
			if (c.getPattern() != null && !c.getPattern().isEmpty()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether the value passes every criterion with a pattern of the field (or of the criteria
	 * type itself). A missing value is tested as empty text.
	 */
	public boolean testCriteria(Criteria.Type field, String value) {
		Set<Criteria.Type> types = FIELD_TYPES.get(field);
		for (Criteria c : criteria) {
			// Example: for field WEB_SOURCE_URL and a WEB_XHR_SOURCE_URL criterion whose pattern
			// misses the value, the loop returns false; a WEB_TARGET_URL criterion is skipped
			// because it is not mapped to that field. With no applicable criteria the result is
			// true.
			if ((c.getType() == field || (types != null && types.contains(c.getType()))) && !passes(c, value)) {
				return false;
			}
		}
		return true;
	}

	/** Whether the visit's channel ("mobile" or "desktop") passes every channel criterion. */
	public boolean testChannel(boolean mobile) {
		String channel = mobile ? "mobile" : "desktop";
		for (Criteria c : criteria) {
			if (CHANNEL_TYPES.contains(c.getType()) && !passes(c, channel)) {
				return false;
			}
		}
		return true;
	}

	private static boolean passes(Criteria c, String value) {
		if (c.getPattern() == null || c.getPattern().isEmpty()) {
			return true;
		}
		// Match mode, case sensitivity and white-space handling come from each criterion's own
		// settings.
		return StringMatcher.matchesString(c.getPattern(), value == null ? "" : value, c.getMatch(), c.getCaseSensitive(), c.getIgnoreWhiteSpace());
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		memento.putString(TYPE_KEY, type.serializedValue);
		memento.putString(NAME_KEY, name);
		memento.putString(DESCRIPTION_KEY, description);
		memento.putInteger(APDEX_THRESHOLD_KEY, apdexThreshold);
		memento.putBoolean(DEFAULT_KEY, isDefault);
		for (Criteria c : criteria) {
			// Each criterion is written as a child memento through the cache, in list order.
			cache.addMementoChild(memento, c);
		}
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		// The current type's serialized value is the fallback, and an unknown value becomes page
		// actions through fromSerialized.
		type = Type.fromSerialized(memento.getString(TYPE_KEY, type.serializedValue));
		name = memento.getString(NAME_KEY, name);
		description = memento.getString(DESCRIPTION_KEY, description);
		apdexThreshold = memento.getInteger(APDEX_THRESHOLD_KEY, apdexThreshold);
		isDefault = memento.getBoolean(DEFAULT_KEY, isDefault);
		// A fresh list is built before the children are read, so restoring replaces the criteria
		// instead of appending to them; with no children the group ends up with none.
		criteria = new ArrayList<Criteria>();
		MementoInterface[] children = memento.getChildren(Criteria.MEMENTO_TYPE_ID_AGC);
		if (children != null) {
			for (MementoInterface child : children) {
				criteria.add(cache.restoreObjectState(child, new Criteria()));
			}
		}
	}

	@Override
	public ActionGroupConfig clone() {
		ActionGroupConfig clone = (ActionGroupConfig) super.clone();
		// Each criterion is cloned, so editing a criterion of the copy leaves the original group's
		// criteria unchanged.
		clone.criteria = new ArrayList<Criteria>(criteria.size());
		for (Criteria c : criteria) {
			clone.criteria.add(c.clone());
		}
		return clone;
	}

	@Override
	public String toString() {
		return name;
	}
}
