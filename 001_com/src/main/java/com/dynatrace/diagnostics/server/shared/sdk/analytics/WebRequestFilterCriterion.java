/*
 * Decides whether a recorded web request passes a filter made of up to three optional tests: a URI
 * pattern, a query-string pattern and a set of per-header-tag text patterns. A test counts only
 * while its enabled flag is set, and matches ANDs the enabled tests, so a criterion with nothing
 * enabled accepts every request and reports itself inactive. The pattern objects and the
 * header-tag config are created lazily and given listeners that re-fire their inner changes under
 * this criterion's property names, which changesState then counts as state changes. Configuration
 * is saved to a memento and restored from either the current per-pattern layout or, for
 * configurations older than CONFIG_VERSION, from legacy text-pattern children.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics;

import com.dynatrace.diagnostics.core.datacenter.ExecPathMetaInfo;
import com.dynatrace.diagnostics.core.datacenter.SessionBasedPurePathMetadataDataProvider;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.StringMatchPattern;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.TextPattern;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.ExternalFilterStringTranslation;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.ExternalFilterTranslator;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.FilterTranslatorIndex;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.string.StringMatch;
import com.dynatrace.diagnostics.sdk.uem.DtHeaderTag;
import com.dynatrace.diagnostics.util.modern.Version;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Map;

public class WebRequestFilterCriterion extends ExecPathMetaInfoFilterCriterion  {
	
	/**
	 * Returned by getTypeId to identify this criterion type.
	 */
	private static final String TYPE_ID_VALUE = "webrequest";

	/**
	 * Name a legacy text-pattern child must carry for restoreLegacyConfiguration to copy it into
	 * the URI pattern.
	 */
	@Deprecated
	private static final String URI_KEY = "uri";
	
	/**
	 * Used both as the change-event name and as the memento child key that wraps the saved URI
	 * pattern.
	 */
	public static final String PROPERTY_URI_PATTERN = "filteruripattern";
	
	/**
	 * Also the memento key for the flag, which saveConfiguration writes only when the flag is
	 * true.
	 */
	public static final String PROPERTY_URI_PATTERN_ENABLED = "filteruri";

	@Deprecated
	private static final String QUERY_KEY = "query";
	
	public static final String PROPERTY_QUERY_PATTERN = "filterquerypattern";
	
	public static final String PROPERTY_QUERY_PATTERN_ENABLED = "filterquery";
	
	/**
	 * Event name for header-tag changes; changesState treats it as a state change.
	 */
	private static final String HEADER_TAG_PATTERNS_KEY = "headertagpatterns";
	
	/*
	 * configurations saved with an older version use the legacy text pattern layout
	 */
	static final Version CONFIG_VERSION = new Version(4, 0, 0, 2475);

	static {
		// register an external handler for this filter type that has several names
		FilterTranslatorIndex.registerExternalFilterHandler(Arrays.asList("wr", "tw"), new WebRequestFilterTranslator());
	}
	
	/**
	 * Forwards any change inside the URI pattern, such as new text or match mode, as a
	 * PROPERTY_URI_PATTERN event on this criterion.
	 */
	private final PropertyChangeListener uriPatternListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			firePropertyChange(PROPERTY_URI_PATTERN, evt.getOldValue(), evt.getNewValue());
		}
	};
	
	/**
	 * Null until getUriPattern creates it or setUriPattern assigns it; setUriPattern(null) clears
	 * it again.
	 */
	private StringMatchPattern uriPattern;

	private boolean uriPatternEnabled;

	private final PropertyChangeListener queryPatternListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			firePropertyChange(PROPERTY_QUERY_PATTERN, evt.getOldValue(), evt.getNewValue());
		}
	};

	private StringMatchPattern queryPattern;

	private boolean queryPatternEnabled;
	
	private final PropertyChangeListener headerTagPatternsListener = new PropertyChangeListener() {
		
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			firePropertyChange(HEADER_TAG_PATTERNS_KEY, evt.getOldValue(), evt.getNewValue());
		}
	};
	
	/**
	 * Holds the header-tag enabled flag and the tag-to-pattern map; created only by
	 * getHeaderTagConfig.
	 */
	private HeaderTagPatternsFilterConfig headerTagConfig;
	
	public boolean isUriPatternEnabled() {
		return uriPatternEnabled;
	}

	public void setUriPatternEnabled(boolean uriPatternEnabled) {
		final boolean old = this.uriPatternEnabled;
		this.uriPatternEnabled = uriPatternEnabled;
		
		firePropertyChange(PROPERTY_URI_PATTERN_ENABLED, old, uriPatternEnabled);
	}

	public boolean isQueryPatternEnabled() {
		return queryPatternEnabled;
	}

	public void setQueryPatternEnabled(boolean queryPatternEnabled) {
		final boolean old = this.queryPatternEnabled;
		this.queryPatternEnabled = queryPatternEnabled;
		
		firePropertyChange(PROPERTY_QUERY_PATTERN_ENABLED, old, queryPatternEnabled);
	}
	
	/**
	 * Unlike the URI and query flags, this flag lives in the header-tag config, whose change event
	 * reaches callers through headerTagPatternsListener.
	 */
	public void setHeaderTagPatternsEnabled(boolean enable) {
		getHeaderTagConfig().setEnabled(enable);
	}
	
	/**
	 * Null is rejected here, before the header-tag config receives the map.
	 */
	public void setHeaderTagPatterns(final Map<DtHeaderTag, TextPattern> filterMap) {
		if(filterMap == null) {
			throw new IllegalArgumentException("filterMap must not be null");
		}
		getHeaderTagConfig().setFilterMap(filterMap);
	}
	
	/**
	 * The first call creates a pattern and attaches the forwarding listener, so callers may edit
	 * the returned object in place and changes still propagate.
	 */
	public StringMatchPattern getUriPattern() {
		if (this.uriPattern == null) {
			this.uriPattern = new StringMatchPattern();
			this.uriPattern.addPropertyChangeListener(uriPatternListener);
		}
		return this.uriPattern;
	}

	public StringMatchPattern getQueryPattern() {
		if (this.queryPattern == null) {
			this.queryPattern = new StringMatchPattern();
			this.queryPattern.addPropertyChangeListener(queryPatternListener);
		}
		return this.queryPattern;
	}

	/**
	 * The result starts as true and each enabled test is ANDed in; because &= always evaluates its
	 * right side, every enabled test runs even after one has failed. Example: URI enabled and
	 * matching, query enabled and not matching, header tags disabled gives true & true & false, so
	 * false.
	 */
	@Override
	public boolean matches(ExecPathMetaInfo entity,
			SessionBasedPurePathMetadataDataProvider dataProvider) throws SerializationException {
		boolean result = true;
		
		if (isUriPatternEnabled()) {
			String uri = entity.getUri();
			result &= getUriPattern().matches(uri);
		}
		if (isQueryPatternEnabled()) {
			String query = entity.getQuery();
			result &= getQueryPattern().matches(query);
		}
		
		if(areHeaderTagPatternsEnabled()) {
			result &= getHeaderTagConfig().matches(entity, dataProvider);
		}
		
		return result;
	}

	/**
	 * Pattern content changes and toggling the enabled flags (filteruri, filterquery) both count.
	 */
	@Override
	public boolean changesState(PropertyChangeEvent evt) {

		// These five names are the events this class fires from its setters and forwarding
		// listeners.
		if(PROPERTY_URI_PATTERN.equals(evt.getPropertyName()) || 
				PROPERTY_QUERY_PATTERN.equals(evt.getPropertyName()) || 
				PROPERTY_URI_PATTERN_ENABLED.equals(evt.getPropertyName()) || 
				PROPERTY_QUERY_PATTERN_ENABLED.equals(evt.getPropertyName()) || 
				HEADER_TAG_PATTERNS_KEY.equals(evt.getPropertyName())) {
			return true;
		}
		return false;
	}

	@Override
	public boolean changesSummary(PropertyChangeEvent evt) {

		// The summary depends only on the same properties that make up the state.
		return changesState(evt);
	}

	@Override
	protected AbstractStatefulObject createInstanceForCopy() {
		return new WebRequestFilterCriterion();
	}

	@Override
	public String getSummary() {
		// An inactive criterion contributes an empty summary.
		if (isActive()) {
			return Messages.WebRequestFilterCriterion_SUMMARY;
		} else {
			return "";
		}
	}

	@Override
	public String getTypeId() {
		return TYPE_ID_VALUE;
	}

	@Override
	public boolean isActive() {
		// Must stay in step with the three checks in matches: the criterion is active only if at
		// least one test would run.
		return isUriPatternEnabled() || isQueryPatternEnabled() || areHeaderTagPatternsEnabled();
	}

	@Override
	public boolean isApplicableForDashboards() {
		return true;
	}

	/**
	 * Flags are written only when true, and restore reads missing flags as false. Both patterns
	 * are always saved, even when disabled, so their text survives switching a flag off and back
	 * on.
	 */
	protected void saveConfiguration(MementoInterface memento, MementoCacheInterface cache) {

		if (isUriPatternEnabled()) {
			memento.putBoolean(PROPERTY_URI_PATTERN_ENABLED, true);
		}

		if (isQueryPatternEnabled()) {
			memento.putBoolean(PROPERTY_QUERY_PATTERN_ENABLED, true);
		}

		memento.createChild(PROPERTY_URI_PATTERN).addChild(getUriPattern().saveState());
		
		memento.createChild(PROPERTY_QUERY_PATTERN).addChild(getQueryPattern().saveState());

		getHeaderTagConfig().saveConfiguration(memento, cache);
	}

	protected void restoreConfiguration(MementoInterface memento, StatefulObjectCacheInterface statefulCache) {
		// Restored through the setters so that listeners are notified of the loaded values.
		setUriPatternEnabled(memento.getBoolean(PROPERTY_URI_PATTERN_ENABLED, false));
		setQueryPatternEnabled(memento.getBoolean(PROPERTY_QUERY_PATTERN_ENABLED, false));
		
		// The version chooses only how the URI and query patterns are read; the header-tag config
		// is restored the same way in both cases.
		if(memento.getVersion().isVersionLess(CONFIG_VERSION)) {
			restoreLegacyConfiguration(memento, statefulCache);
		} else {
			restoreCurrentPatterns(memento);
		}
		

		getHeaderTagConfig().restoreConfiguration(memento, statefulCache);
		
	}

	/**
	 * Every header-tag accessor goes through here, so the config is created once and its
	 * forwarding listener attached once.
	 */
	private HeaderTagPatternsFilterConfig getHeaderTagConfig() {
		if(this.headerTagConfig == null) {
			HeaderTagPatternsFilterConfig config = new HeaderTagPatternsFilterConfig();
			config.addPropertyChangeListener(this.headerTagPatternsListener);
			this.headerTagConfig = config;
		}
		return this.headerTagConfig;
	}
	
	@Deprecated
	private void restoreLegacyConfiguration(MementoInterface memento, StatefulObjectCacheInterface statefulCache) {

		// Each legacy child is restored into a new TextPattern; only the names uri and query are
		// used and any other child is ignored.
		for (MementoInterface childMemento : memento.getChildren("textpattern")) {

			TextPattern textPattern = statefulCache.restoreObjectState(childMemento, new TextPattern());
			
			StringMatchPattern targetPattern = null;
			
			if (URI_KEY.equals(textPattern.getName())) {
				// uri setup
				targetPattern = getUriPattern();
			} else if (QUERY_KEY.equals(textPattern.getName())) {
				targetPattern = getQueryPattern();

			}
			if (targetPattern != null) {
				targetPattern.setText(textPattern.getText());
				// With assertions enabled this fails if TextPattern gains a fifth match type that
				// the switch below does not map; without a case, the target would keep its
				// previous match mode.
				assert TextPattern.MatchType.values().length == 4;
				switch (textPattern.getType()) {
				case contains: {
					targetPattern.setMatch(StringMatch.contains);
					break;
				}
				case ends: {
					targetPattern.setMatch(StringMatch.ends);
					break;
				}
				case matches: {
					targetPattern.setMatch(StringMatch.matches);
					break;
				}
				case starts: {
					targetPattern.setMatch(StringMatch.starts);
					break;
				}
				}

			}
		}

	}
	
	private void restoreCurrentPatterns(final MementoInterface memento) {
		
		MementoInterface uriPatternMemento = memento.getChild(PROPERTY_URI_PATTERN);

		if (uriPatternMemento != null) {
			// If either the wrapper child or the nested state child is absent, the pattern keeps
			// whatever it held before restore.
			MementoInterface stateMemento = uriPatternMemento.getChild("stringmatchpattern");
			if(stateMemento != null) {
				getUriPattern().restoreState(stateMemento);
			}
		}

		MementoInterface queryPatternMemento = memento.getChild(PROPERTY_QUERY_PATTERN);

		if (queryPatternMemento != null) {
			MementoInterface stateMemento = queryPatternMemento.getChild("stringmatchpattern");
			if(stateMemento != null) {
				getQueryPattern().restoreState(stateMemento);
			}
		}
	}
	
	/**
	 * The listener is moved from the old pattern to the new one, so later edits to the replaced
	 * pattern no longer fire on this criterion. Passing null is allowed, and the next
	 * getUriPattern call then creates a fresh pattern.
	 */
	public void setUriPattern(StringMatchPattern uriPattern) {
		final StringMatchPattern old = this.uriPattern;
		if (old != null) {
			old.removePropertyChangeListener(uriPatternListener);
		}
		this.uriPattern = uriPattern;
		if (uriPattern != null) {
			uriPattern.addPropertyChangeListener(uriPatternListener);
		}
		firePropertyChange(PROPERTY_URI_PATTERN, old, uriPattern);
	}

	/**
	 * Same listener hand-over as setUriPattern, for the query pattern.
	 */
	public void setQueryPattern(StringMatchPattern queryPattern) {
		final StringMatchPattern old = this.queryPattern;
		if (old != null) {
			old.removePropertyChangeListener(queryPatternListener);
		}
		this.queryPattern = queryPattern;
		if (queryPattern != null) {
			queryPattern.addPropertyChangeListener(queryPatternListener);
		}
		firePropertyChange(PROPERTY_QUERY_PATTERN, old, queryPattern);
	}

	@Override
	public ExternalFilterStringTranslation<? extends AbstractFilterCriterion, ? extends ExternalFilterTranslator<? extends AbstractFilterCriterion>> createExternalFilterStringTranslation() {
		// Pairs a new translator with this criterion for conversion to and from external filter
		// strings.
		return new ExternalFilterStringTranslation<>(new WebRequestFilterTranslator(), this);
	}
	
	public void addHeaderTagFilter(final DtHeaderTag tag, final TextPattern filter) {
		getHeaderTagConfig().addFilter(tag, filter);
	}
	
	public boolean areHeaderTagPatternsEnabled() {
		return getHeaderTagConfig().isEnabled();
	}
	
	public Map<DtHeaderTag, TextPattern> getHeaderTagFilterMap() {
		return getHeaderTagConfig().getFilterMap();
	}
	
	public void resetHeaderTagFilters() {
		getHeaderTagConfig().resetFilterMap();
	}
}
