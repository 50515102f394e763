/*
 * Describes a measure over end-user page data, selected by a page title, a URI and a query, each
 * paired with its own StringMatch mode, plus an Apdex zone. matchesConfig and matchesSourceGroup
 * both demand the same runtime class and then run matches, which compares the three strings.
 * matchesSourceGroup also applies the inherited source-group check. All seven fields travel
 * through saveState and restoreState under fixed string keys, and restoring keeps a field's
 * current value when its key is missing.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.string.StringMatch;
import com.dynatrace.diagnostics.sdk.uem.Zone;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * Measures user data of a web page, matched by page title, URI and query.
 */
@Deprecated
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class EndUserPageMeasure extends EndUserPathBasedMeasure<MeasureConfig>{

	/**
	 * Memento keys shared by saveState and restoreState; a key that is renamed here no longer
	 * finds previously saved values, so those fields restore to their current values instead.
	 */
	private static final String PAGE_TITLE_KEY = "pageTitle";
	private static final String PAGE_TITLE_MATCH_KEY = "pageTitleMatch";
	private static final String URI_KEY = "uri";
	private static final String URI_MATCH_KEY = "urimatch";
	private static final String QUERY_KEY = "query";
	private static final String QUERY_MATCH_KEY = "querymatch";
	private static final String APDEX_ZONE_KEY = "apdexZone";

	/**
	 * Strings start empty rather than null; the title and URI use StringMatch.equals by default
	 * and the query uses StringMatch.contains.
	 */
	private String pageTitle = "";
	private StringMatch pageTitleMatch = StringMatch.equals;
	private String uri = "";
	private StringMatch uriMatch = StringMatch.equals;
	private String query = "";
	private StringMatch queryMatch = StringMatch.contains;
	/**
	 * The Apdex zone is saved and restored but takes no part in matches or toString.
	 */
	private Zone apdexZone = Zone.UNKNOWN;
	
	public EndUserPageMeasure() {
	}
	
	/**
	 * A null title keeps the empty default, so this path never stores null.
	 */
	public EndUserPageMeasure(MetricReference metricRef, String pageTitle) {
		super(metricRef);
		if (pageTitle != null) {
			this.pageTitle = pageTitle;
		}
	}
	
	public EndUserPageMeasure(MetricReference metricRef, String pageTitle, StringMatch pageTitleMatch) {
		this(metricRef, pageTitle, pageTitleMatch, null);
	}
	
	/**
	 * Chains through the two-argument constructor first, so a null title or a null match mode
	 * leaves the defaults in place; the group reference is applied only when one is given.
	 */
	public EndUserPageMeasure(MetricReference metricRef, String pageTitle, StringMatch pageTitleMatch, AgentGroupReference groupRef) {
		this(metricRef, pageTitle);
		if (pageTitleMatch != null) {
			this.pageTitleMatch = pageTitleMatch;
		}
		if (groupRef != null) {
			setFirstSourceGroupId(groupRef);
		}
	}
	
	/**
	 * Unlike the other constructors, this one passes no metric reference to the superclass and
	 * stores both arguments as given, without replacing null.
	 */
	public EndUserPageMeasure(String pageTitle, StringMatch pageTitleMatch) {
		this.pageTitle = pageTitle;
		this.pageTitleMatch = pageTitleMatch;
	}
	
	@Override
	public MeasureType getInitialMeasureType() {
		return MeasureType.EndUserPageMeasure;
	}

	/**
	 * Will only match the measure configuration without regarding on runtime properties. This can be 
	 * useful when searching for already existing measure configuration.
	 */
	@Override
	public boolean matchesConfig(MeasureInterface<?> measure) {
		// The exact class comparison, not instanceof, is what lets the cast in matches succeed
		// when it is reached from here.
		if (getClass() != measure.getClass()) {
			return false;
		}
		if (!matches(measure)) {
			return false;
		}
		return true;
	}

	@Override
	public boolean matchesSourceGroup(MeasureInterface<?> other) {
		if (getClass() != other.getClass()) {
			return false;
		}
		if (!matches(other)) {
			return false;
		}
		// The inherited source-group check runs only after the page criteria agree.
		if (!super.matchesSourceGroup(other)) {
			return false;
		}
		return true;
	}

	/**
	 * Title and URI go through matchesString and the query through matchesStringExact, each time
	 * with this measure's own match mode; the other measure's match modes are never consulted. The
	 * cast assumes the caller already confirmed the class, as both match methods above do.
	 */
	protected boolean matches(MeasureInterface<?> other) {
		EndUserPageMeasure measure = (EndUserPageMeasure) other;
		if (!matchesString(getPageTitle(), measure.getPageTitle(), getPageTitleMatch())) {
			return false;
		}
		if (!matchesString(getUri(), measure.getUri(), getUriMatch())) {
			return false;
		}
		if (!matchesStringExact(getQuery(), measure.getQuery(), getQueryMatch())) {
			return false;
		}
		return true;
	}
	
	@Override
	public String toString() {
		// Only the three strings are appended after the superclass text; match modes and the Apdex
		// zone are left out.
		StringBuilder result = new StringBuilder();
		result.append(super.toString());
		result.append(", pageTitle="); result.append(pageTitle);
		result.append(", uri="); result.append(uri);
		result.append(", query="); result.append(query);
		return result.toString();
	}
	
	public String getPageTitle() {
		return pageTitle;
	}
	
	/**
	 * Null becomes the empty string, the same rule setUri and setQuery apply.
	 */
	public void setPageTitle(String pageTitle) {
		if (pageTitle != null) {
			this.pageTitle = pageTitle;
		} else {
			this.pageTitle = "";
		}
	}
	
	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		if (uri != null) {
			this.uri = uri;
		} else {
			this.uri = "";
		}
	}
	
	public StringMatch getUriMatch() {
		return uriMatch;
	}

	public void setUriMatch(StringMatch uriMatch) {
		this.uriMatch = uriMatch;
	}
	
	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		if (query != null) {
			this.query = query;
		} else {
			this.query = "";
		}
	}
	
	public StringMatch getQueryMatch() {
		return queryMatch;
	}

	public void setQueryMatch(StringMatch queryMatch) {
		this.queryMatch = queryMatch;
	}

	/**
	 * Only the superclass clone is used; the fields here are strings and enum constants, so
	 * nothing further is copied.
	 */
	@Override
	public EndUserPageMeasure clone() {
		return (EndUserPageMeasure) super.clone();
	}

	@Override
	public String getKey() {
		return super.getKey();
	}

	public StringMatch getPageTitleMatch() {
		return pageTitleMatch;
	}

	public void setPageTitleMatch(StringMatch pageTitleMatch) {
		this.pageTitleMatch = pageTitleMatch;
	}
	
	public Zone getApdexZone() {
		return apdexZone;
	}

	public void setApdexZone(Zone apdexZone) {
		this.apdexZone = apdexZone;
	}

	///////////////////////////////////////////////////////////////////////////////
	// Serialization
	
	@Override
	public void restoreState(MementoInterface memento, StatefulObjectCacheInterface cache) throws IllegalArgumentException {
		// Superclass state is read first; each key then falls back to the field's current value,
		// so a memento without "apdexZone" keeps Zone.UNKNOWN from the initializer.
		super.restoreState(memento, cache);
		this.pageTitle = memento.getString(PAGE_TITLE_KEY, this.pageTitle);
		this.pageTitleMatch = memento.getEnum(PAGE_TITLE_MATCH_KEY, this.pageTitleMatch);
		this.uri = memento.getString(URI_KEY, this.uri);
		this.uriMatch = memento.getEnum(URI_MATCH_KEY, this.uriMatch);
		this.query = memento.getString(QUERY_KEY, this.query);
		this.queryMatch = memento.getEnum(QUERY_MATCH_KEY, this.queryMatch);
		this.apdexZone = memento.getEnum(APDEX_ZONE_KEY, this.apdexZone);
	}
	
	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		// Writes every field, the Apdex zone included, under the same keys restoreState reads.
		super.saveState(memento, cache);
		memento.putString(PAGE_TITLE_KEY, this.pageTitle);
		memento.putEnum(PAGE_TITLE_MATCH_KEY, this.pageTitleMatch);
		memento.putString(URI_KEY, this.uri);
		memento.putEnum(URI_MATCH_KEY, this.uriMatch);
		memento.putString(QUERY_KEY, this.query);
		memento.putEnum(QUERY_MATCH_KEY, this.queryMatch);
		memento.putEnum(APDEX_ZONE_KEY, this.apdexZone);
	}
	
}
