package com.dynatrace.diagnostics.sdk.dashboard.configuration;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

/**
 * A text and the way a value has to match it: start with it, contain it, end with it or hold a
 * match of it as regular expression. A disabled pattern matches nothing.
 */
public class TextPattern extends AbstractStatefulObject implements Serializable, com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilteringCostAware {

	private static final long serialVersionUID = 1L;

	public static final String MEMENTO_TYPE = "textpattern"; //$NON-NLS-1$
	private static final String ATTRIBUTE_TEXT = "text"; //$NON-NLS-1$
	private static final String ATTRIBUTE_MATCH = "match"; //$NON-NLS-1$
	private static final String ATTRIBUTE_ENABLED = "enabled"; //$NON-NLS-1$
	private static final String ATTRIBUTE_NAME = "name"; //$NON-NLS-1$

	public enum MatchType {
		starts, contains, ends, matches;

		public String getExternalId() {
			return name();
		}

		/** The name shown to the user, e.g. "starts with". */
		public String getDisplayName() {
			switch (this) {
			case starts:
				return "starts with"; //$NON-NLS-1$
			case ends:
				return "ends with"; //$NON-NLS-1$
			case matches:
				return "matches"; //$NON-NLS-1$
			default:
				return "contains"; //$NON-NLS-1$
			}
		}

		/**
		 * The match type of the given external id, ignoring case; null if none.
		 */
		public static MatchType fromExternalId(String externalId) {
			for (MatchType type : values()) {
				if (type.getExternalId().equalsIgnoreCase(externalId)) {
					return type;
				}
			}
			return null;
		}

		public static String[] listExternalIds() {
			MatchType[] values = values();
			String[] ids = new String[values.length];
			for (int i = 0; i < values.length; i++) {
				ids[i] = values[i].getExternalId();
			}
			return ids;
		}
	}

	public static final MatchType DEFAULT_TYPE = MatchType.contains;

	private String name;
	private String text;
	private MatchType type;
	private boolean enabled = true;
	private transient Pattern compiled;
	/** created with the first listener; listeners hear of each change of text, match type and enabled state */
	private transient PropertyChangeSupport listeners;

	public TextPattern() {
		this(DEFAULT_TYPE, ""); //$NON-NLS-1$
	}

	public TextPattern(MatchType type, String text) {
		this.type = type == null ? DEFAULT_TYPE : type;
		this.text = text;
	}

	/** The name that tells the patterns of one owner apart (e.g. "uri", "query"); may be null. */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		String old = this.text;
		this.text = text;
		compiled = null;
		firePropertyChange(ATTRIBUTE_TEXT, old, text);
	}

	public MatchType getType() {
		return type;
	}

	public void setType(MatchType type) {
		MatchType old = this.type;
		this.type = type == null ? DEFAULT_TYPE : type;
		firePropertyChange(ATTRIBUTE_MATCH, old, this.type);
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		boolean old = this.enabled;
		this.enabled = enabled;
		firePropertyChange(ATTRIBUTE_ENABLED, old, enabled);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		if (listeners == null) {
			listeners = new PropertyChangeSupport(this);
		}
		listeners.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		if (listeners != null) {
			listeners.removePropertyChangeListener(listener);
		}
	}

	private void firePropertyChange(String property, Object oldValue, Object newValue) {
		if (listeners != null) {
			listeners.firePropertyChange(property, oldValue, newValue);
		}
	}

	/** The copy starts without the listeners of this pattern. */
	@Override
	public TextPattern clone() {
		TextPattern copy = (TextPattern) super.clone();
		copy.listeners = null;
		return copy;
	}

	/** The cost of matching a text by the pattern: starts is cheapest, a regular expression dearest. */
	@Override
	public int getFilteringCost() {
		MatchType t = getType() == null ? DEFAULT_TYPE : getType();
		switch (t) {
		case starts:
			return com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilteringCosts.COST_STARTS;
		case ends:
			return com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilteringCosts.COST_ENDS;
		case matches:
			return com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilteringCosts.COST_MATCHES;
		default:
			return com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilteringCosts.COST_CONTAINS;
		}
	}

	public boolean isEmpty() {
		return text == null || text.length() == 0;
	}

	/**
	 * Whether the value matches this pattern. A disabled pattern or a null value never matches;
	 * an empty text matches every value. Text and value are compared ignoring case.
	 */
	public boolean matches(String value) {
		if (!enabled || value == null) {
			return false;
		}
		if (isEmpty()) {
			return true;
		}
		switch (type) {
		case starts:
			return value.regionMatches(true, 0, text, 0, text.length());
		case ends:
			return value.regionMatches(true, value.length() - text.length(), text, 0, text.length());
		case matches:
			Pattern pattern = compiled;
			if (pattern == null) {
				try {
					pattern = Pattern.compile(text, Pattern.CASE_INSENSITIVE);
				} catch (PatternSyntaxException e) {
					return false;
				}
				compiled = pattern;
			}
			return pattern.matcher(value).find();
		case contains:
		default:
			return value.toLowerCase().contains(text.toLowerCase());
		}
	}

	/**
	 * Takes name, text, match type and enabled state of the other pattern.
	 */
	public void copyStateFrom(TextPattern other) {
		name = other.name;
		setText(other.text);
		setType(other.type);
		setEnabled(other.enabled);
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		if (name != null) {
			memento.putString(ATTRIBUTE_NAME, name);
		}
		if (text != null) {
			memento.putString(ATTRIBUTE_TEXT, text);
		}
		memento.putString(ATTRIBUTE_MATCH, type.getExternalId());
		memento.putBoolean(ATTRIBUTE_ENABLED, enabled);
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		name = memento.getString(ATTRIBUTE_NAME, name);
		setText(memento.getString(ATTRIBUTE_TEXT, text));
		MatchType restored = MatchType.fromExternalId(memento.getString(ATTRIBUTE_MATCH, type.getExternalId()));
		setType(restored);
		enabled = memento.getBoolean(ATTRIBUTE_ENABLED, enabled);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		TextPattern other = (TextPattern) obj;
		return enabled == other.enabled && type == other.type && (name == null ? other.name == null : name.equals(other.name)) && (text == null ? other.text == null : text.equals(other.text));
	}

	@Override
	public int hashCode() {
		return (text == null ? 0 : text.hashCode()) * 31 + type.hashCode();
	}

	@Override
	public String toString() {
		return type.getExternalId() + " '" + text + "'"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
