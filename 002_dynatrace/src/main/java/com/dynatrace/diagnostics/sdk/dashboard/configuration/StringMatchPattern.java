package com.dynatrace.diagnostics.sdk.dashboard.configuration;

import com.dynatrace.diagnostics.sdk.memento.GenericMemento;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.string.StringMatch;
import com.dynatrace.diagnostics.sdk.string.StringMatcher;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * A text and the way a value is compared with it, as a filter holds it. Listeners hear of each
 * change of text or match; the state is saved as a "stringmatchpattern" memento.
 */
public class StringMatchPattern {

	public static final String MEMENTO_TYPE_ID = "stringmatchpattern";
	public static final String PROPERTY_TEXT = "text";
	public static final String PROPERTY_MATCH = "match";

	private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

	private String text = "";
	private StringMatch match = StringMatch.contains;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		String old = this.text;
		this.text = text;
		propertyChangeSupport.firePropertyChange(PROPERTY_TEXT, old, text);
	}

	public StringMatch getMatch() {
		return match;
	}

	public void setMatch(StringMatch match) {
		StringMatch old = this.match;
		this.match = match;
		propertyChangeSupport.firePropertyChange(PROPERTY_MATCH, old, match);
	}

	/**
	 * @return whether the value matches the text in the pattern's way, case sensitive
	 */
	public boolean matches(String value) {
		return StringMatcher.matchesStringExact(text, value, match);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.removePropertyChangeListener(listener);
	}

	public MementoInterface saveState() {
		MementoInterface memento = new GenericMemento(MEMENTO_TYPE_ID);
		memento.putString(PROPERTY_TEXT, text);
		memento.putEnum(PROPERTY_MATCH, match);
		return memento;
	}

	public void restoreState(MementoInterface memento) {
		setText(memento.getString(PROPERTY_TEXT, text));
		setMatch(memento.getEnum(PROPERTY_MATCH, match));
	}
}
