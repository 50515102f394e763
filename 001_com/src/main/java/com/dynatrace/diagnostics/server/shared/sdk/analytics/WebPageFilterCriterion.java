/*
 * Filters execution paths on their HTTP tag, testing the timer name and page context against two
 * text patterns that can each be switched on or off. The getters create the patterns lazily, name
 * them, and attach listeners that re-fire pattern changes as this criterion's property changes.
 * changesState accepts those forwarded events as well as the flag changes. matches extracts the
 * NA= and PC= fields from the tag and requires every enabled pattern to match. Saving writes both
 * patterns through the memento cache but only the flags that are on, and restoring copies each
 * saved pattern into the matching lazy pattern by name.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics;

import com.dynatrace.diagnostics.core.datacenter.ExecPathMetaInfo;
import com.dynatrace.diagnostics.core.datacenter.SessionBasedPurePathMetadataDataProvider;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.TextPattern;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.logging.Logger;

public class WebPageFilterCriterion extends ExecPathMetaInfoFilterCriterion {

	private static final Logger LOGGER = Logger.getLogger(WebPageFilterCriterion.class.getName());
	private static final String WEBPAGE_TYPE_ID = "webpage";

	private static final String TIMER_NAME_KEY = "timerName";
	public static final String PROPERTY_TIMER_NAME_PATTERN = "filtertimernamepattern";
	public static final String PROPERTY_TIMER_NAME_PATTERN_ENABLED = "filtertimername";

	private static final String PAGE_CONTEXT_KEY = "pageContext";
	public static final String PROPERTY_PAGE_CONTEXT_PATTERN = "filterpagecontextpattern";
	public static final String PROPERTY_PAGE_CONTEXT_PATTERN_ENABLED = "filterpagecontext";

	/**
	 * Null until first requested through getTimerNamePattern; the other methods read it through
	 * that getter, so the lazy setup always happens.
	 */
	private TextPattern timerNamePattern;
	private boolean timerNamePatternEnabled;

	private TextPattern pageContextPattern;
	private boolean pageContextPatternEnabled;

	public boolean isTimerNamePatternEnabled() {
		return timerNamePatternEnabled;
	}

	/**
	 * Fires a property change with the old and new flag values, which changesState reports as a
	 * state change.
	 */
	public void setTimerNamePatternEnabled(boolean timerNamePatternEnabled) {
		final boolean oldValue = this.timerNamePatternEnabled;
		this.timerNamePatternEnabled = timerNamePatternEnabled;
		firePropertyChange(PROPERTY_TIMER_NAME_PATTERN_ENABLED, oldValue, this.timerNamePatternEnabled);
	}

	public boolean isPageContextPatternEnabled() {
		return pageContextPatternEnabled;
	}

	public void setPageContextPatternEnabled(boolean pageContextPatternEnabled) {
		final boolean oldValue = this.pageContextPatternEnabled;
		this.pageContextPatternEnabled = pageContextPatternEnabled;
		firePropertyChange(PROPERTY_PAGE_CONTEXT_PATTERN_ENABLED, oldValue, pageContextPatternEnabled);
	}

	/**
	 * Returns the <code>TextPattern</code> for filtering the timer name.
	 * 
	 * @return timer name <code>TextPattern</code>
	 */
	public TextPattern getTimerNamePattern() {
		// Created on first use; the name lets restoreConfiguration route a saved pattern back
		// here, and the listener forwards the pattern's changes.
		if (this.timerNamePattern == null) {
			this.timerNamePattern = new TextPattern();

			this.timerNamePattern.setName(TIMER_NAME_KEY);
			this.timerNamePattern.addPropertyChangeListener(timerNameListener);
		}
		return this.timerNamePattern;
	}

	/**
	 * Returns the <code>TextPattern</code> for filtering the page context.
	 * 
	 * @return page context <code>TextPattern</code>
	 */
	public TextPattern getPageContextPattern() {
		if (this.pageContextPattern == null) {
			this.pageContextPattern = new TextPattern();

			this.pageContextPattern.setName(PAGE_CONTEXT_KEY);
			this.pageContextPattern.addPropertyChangeListener(pageContextListener);
		}
		return this.pageContextPattern;
	}

	/** {@inheritDoc} */
	@Override
	public boolean matches(ExecPathMetaInfo metaInfo,
			SessionBasedPurePathMetadataDataProvider dataProvider) throws SerializationException {
		// An inactive criterion, with both flags off, accepts every path.
		if (!this.isActive()) {
			return true;
		}

		String httpTag = metaInfo.getHttpTag();
		// Once the criterion is active, a path with no tag or with a tag starting with "FW;" is
		// always rejected, whatever the patterns.
		if ((httpTag == null) || (httpTag.length() == 0) || httpTag.startsWith("FW;")) { //$NON-NLS-1$
			return false;
		}

		// extract name
		String timerName;

		// For "NA=Home;PC=%2Fshop" the timer name is "Home" and the page context is "%2Fshop". If
		// "NA=" is absent, the timer name is empty.
		int beginIndex = httpTag.indexOf("NA=") + 3; //$NON-NLS-1$
		// The value ends at the next ';' or at the end of the tag.
		int endIndex = httpTag.indexOf(';', beginIndex);
		if (endIndex == -1) {
			endIndex = httpTag.length();
		}
		// indexOf returns -1 when NA= is absent, which gives 2 here, while a real match gives at
		// least 3, so this test tells the two cases apart.
		timerName = (beginIndex < 3) ? "" : httpTag.substring(beginIndex, endIndex);

		// extract context
		String pageContext;

		beginIndex = httpTag.indexOf("PC="); //$NON-NLS-1$
		// Without PC= the start is the tag length, so substring yields an empty context instead of
		// throwing; for example, "NA=Home" alone gives the context "".
		beginIndex = (beginIndex == -1) ? httpTag.length() : beginIndex + 3;
		endIndex = httpTag.indexOf(';', beginIndex);
		if (endIndex == -1) {
			endIndex = httpTag.length();
		}
		// The context is matched as it appears in the tag, not URL-decoded, so "%2Fshop" is
		// compared as is.
		pageContext = httpTag.substring(beginIndex, endIndex);

		// decode encoded parts
		String timerNameDecoded;
		try {
			// URLDecoder also turns '+' into a space and throws IllegalArgumentException on a
			// malformed % escape; every Java platform must support UTF-8, so the catch branch is
			// not expected to run.
			timerNameDecoded = URLDecoder.decode(timerName, "UTF-8"); //$NON-NLS-1$
		} catch (UnsupportedEncodingException ex) {
			throw new RuntimeException("error while decoding timer name", ex); //$NON-NLS-1$
		}

		// Every enabled pattern must match: with both enabled, the timer name "Home" and the
		// context "%2Fshop" must each pass their own pattern.
		boolean result = true;

		if (this.isTimerNamePatternEnabled()) {
			result &= getTimerNamePattern().matches(timerNameDecoded);
		}

		if (this.isPageContextPatternEnabled()) {
			result &= getPageContextPattern().matches(pageContext);
		}

		return result;
	}

	/** {@inheritDoc} */
	@Override
	public boolean changesState(PropertyChangeEvent event) {

		// Events for the patterns, their forwarded changes and the enabled flags count.
		if (TIMER_NAME_KEY.equals(event.getPropertyName())
				|| PROPERTY_TIMER_NAME_PATTERN.equals(event.getPropertyName())
				|| PROPERTY_TIMER_NAME_PATTERN_ENABLED.equals(event.getPropertyName())) {
			return true;
		}

		if (PAGE_CONTEXT_KEY.equals(event.getPropertyName())
				|| PROPERTY_PAGE_CONTEXT_PATTERN.equals(event.getPropertyName())
				|| PROPERTY_PAGE_CONTEXT_PATTERN_ENABLED.equals(event.getPropertyName())) {
			return true;
		}

		return false;
	}

	/** {@inheritDoc} */
	@Override
	public boolean changesSummary(PropertyChangeEvent event) {
		// Reports the same events as changesState, although the summary text only depends on
		// whether either flag is on.
		return changesState(event);
	}

	/** {@inheritDoc} */
	@Override
	protected AbstractStatefulObject createInstanceForCopy() {
		// Returns a fresh instance with no patterns created and both flags off.
		return new WebPageFilterCriterion();
	}

	/** {@inheritDoc} */
	@Override
	public String getSummary() {
		String result;

		if (!this.isActive()) {
			result = ""; //$NON-NLS-1$
		} else {
			result = Messages.WebPageFilterCriterion_SUMMARY;
		}

		return result;
	}

	/** {@inheritDoc} */
	@Override
	public String getTypeId() {
		return WEBPAGE_TYPE_ID;
	}

	/** {@inheritDoc} */
	@Override
	public boolean isActive() {
		return ((this.isTimerNamePatternEnabled() || this.isPageContextPatternEnabled()));
	}

	/** {@inheritDoc} */
	@Override
	public boolean isApplicableForDashboards() {
		return true;
	}

	protected void restoreConfiguration(MementoInterface memento,
			StatefulObjectCacheInterface objectCache) {

		// Each saved pattern is restored into a temporary object and then copied into the lazily
		// created field, so the forwarding listener on that field stays attached; a pattern with
		// an unknown name is logged and skipped.
		for (MementoInterface patternMemento : memento.getChildren("textpattern")) {
			TextPattern pattern = new TextPattern();
			pattern = objectCache.restoreObjectState(patternMemento, pattern);

			if (TIMER_NAME_KEY.equals(pattern.getName())) {
				getTimerNamePattern().copyStateFrom(pattern);
			} else if (PAGE_CONTEXT_KEY.equals(pattern.getName())) {
				getPageContextPattern().copyStateFrom(pattern);
			} else {
				LOGGER.warning("Unexpected text pattern name: " + pattern.getName()); //$NON-NLS-1$
			}
		}

		// A missing flag means off, which fits saveConfiguration writing only the flags that are
		// on; both setters fire property changes.
		setTimerNamePatternEnabled(memento.getBoolean(PROPERTY_TIMER_NAME_PATTERN_ENABLED, false));
		setPageContextPatternEnabled(memento.getBoolean(PROPERTY_PAGE_CONTEXT_PATTERN_ENABLED,
				false));
	}

	/**
	 * Saves the configuration of the filter criterion.
	 * 
	 * @param memento the parent memento
	 */
	protected void saveConfiguration(MementoInterface memento, MementoCacheInterface mementoCache) {
		// Both patterns are always saved, and the getters create them first if they do not exist
		// yet.
		mementoCache.addMementoChild(memento, getTimerNamePattern());
		mementoCache.addMementoChild(memento, getPageContextPattern());

		if (this.isTimerNamePatternEnabled()) {
			memento.putBoolean(PROPERTY_TIMER_NAME_PATTERN_ENABLED, true);
		}

		if (this.isPageContextPatternEnabled()) {
			memento.putBoolean(PROPERTY_PAGE_CONTEXT_PATTERN_ENABLED, true);
		}
	}

	public void setTimerNamePattern(TextPattern timerNamePattern) {
		// Stores the pattern as given; the name and forwarding listener are attached only when the
		// getter creates its own pattern.
		this.timerNamePattern = timerNamePattern;
	}

	public void setPageContextPattern(TextPattern pageContextPattern) {
		this.pageContextPattern = pageContextPattern;
	}
	
	/**
	 * Forwards changes of the text patterns as property changes of this criterion.
	 */
	private final PropertyChangeListener timerNameListener = new PropertyChangeListener() {
		
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Re-fires the change under PROPERTY_TIMER_NAME_PATTERN with the pattern's own old and
			// new values.
			firePropertyChange(PROPERTY_TIMER_NAME_PATTERN, evt.getOldValue(), evt.getNewValue());
		}
	};
	
	/**
	 * Does the same for the page context pattern, firing under PROPERTY_PAGE_CONTEXT_PATTERN.
	 */
	private final PropertyChangeListener pageContextListener = new PropertyChangeListener() {
		
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			firePropertyChange(PROPERTY_PAGE_CONTEXT_PATTERN, evt.getOldValue(), evt.getNewValue());
		}
	};
}
