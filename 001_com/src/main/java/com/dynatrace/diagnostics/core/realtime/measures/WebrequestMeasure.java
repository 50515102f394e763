package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.core.realtime.analyzers.shared.GeoDetailLevel;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.GeoDetailLevelEnum;
import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.string.StringMatch;
import com.dynatrace.diagnostics.sdk.ui.internationalization.LocalizedEnum;
import com.dynatrace.diagnostics.sdk.ui.resources.global.GlobalMessageConstants;
import com.dynatrace.diagnostics.server.shared.rta.regexanalysis.engine.GiantEngine;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.types.visit.OperatingSystemDetailLevelInterface;
import com.dynatrace.diagnostics.util.modern.Version;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;

/**
 * Measure that selects web requests by URI, query, referrer, error page, web server flag and
 * occurrence. It also carries the capture, tagging, grouping and geo detail settings that are
 * persisted with it.
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")	//$NON-NLS-1$
public class WebrequestMeasure extends ServerPathBasedMeasure<MeasureConfig> {

	/**
	 * toString returns the description constant, not the constant name. Code that needs the name
	 * must call name().
	 */
	public enum WebrequestOccurrence{
		all(GlobalMessageConstants.STRING_ANYWHERE),
		entrypath(GlobalMessageConstants.STRING_ON_TRANSACTION_ENTRY);

		String occurenceDescription;

		private WebrequestOccurrence(String occurenceDescription) {
			this.occurenceDescription = occurenceDescription;
		}

		public String getOccurrenceDescription() {
			return occurenceDescription;
		}

		@Override
		public String toString() {
			return getOccurrenceDescription();
		}

		/**
		 * Returns the occurrence for the given ordinal.
		 *
		 * @param ord ordinal value
		 * @return the occurrence with this ordinal
		 */
		public static WebrequestOccurrence fromOrd(int ord) {
			// Ordinals come from serialized data, so constants must keep their order; inserting or
			// reordering changes what stored ordinals mean. An out-of-range ordinal such as 2
			// throws IndexOutOfBoundsException.
			if (ord < 0 || ord >= values().length)
				throw new IndexOutOfBoundsException("Invalid ordinal"); //$NON-NLS-1$
			return values()[ord];
		}
	}

	/**
	 * Memento entry names. Renaming one means values stored earlier under the old name are no
	 * longer read back.
	 */
	private static final String uriKey				= "uri";						//$NON-NLS-1$
	private static final String uriMatchKey 		= "urimatch";					//$NON-NLS-1$

	private static final String queryKey 			= "query";						//$NON-NLS-1$
	private static final String queryMatchKey 		= "querymatch";					//$NON-NLS-1$

	private static final String referrerKey 		= "referrer";					//$NON-NLS-1$
	private static final String referrerMatchKey 	= "referrermatch";				//$NON-NLS-1$

	private static final String errorPageKey 		= "errorpage";					//$NON-NLS-1$
	private static final String errorPageMatchKey 	= "errorpagematch";				//$NON-NLS-1$

	private static final String servletArgumentKey 	= "servletargument";			//$NON-NLS-1$

	private static final String matchKey			= "match";						//$NON-NLS-1$

	private static final String matchCaseSensitiveKey		= "matchcasesensitive";		//$NON-NLS-1$
	private static final String matchIgnoreWhitespacesKey	= "matchignorewhitespaces";	//$NON-NLS-1$

	private static final String valueToMatchKey		= "valuetomatch";				//$NON-NLS-1$

	private static final String evaluationKey		= "evaluation";					//$NON-NLS-1$

	private static final String groupMeasurementKey	= "groupmeasurement";			//$NON-NLS-1$
	private static final String taggingKey 			= "tagging";					//$NON-NLS-1$
	private static final String taggedRegexKey 		= "taggedregex";				//$NON-NLS-1$

	private static final String includeQueryKey 	= "includequery";				//$NON-NLS-1$
	private static final String occurrenceKey 		= "occurrence";					//$NON-NLS-1$
	private static final String webServerKey 		= "webserver";					//$NON-NLS-1$
	private static final String geoInfoKey			= "geoinfo";					//$NON-NLS-1$
	private static final String usedMethodKey       = "usedmethod";                   //$NON-NLS-1$

	private String uri = ""; //$NON-NLS-1$
	/**
	 * Default modes: the URI is compared with equals; query, referrer and error page with
	 * contains.
	 */
	private StringMatch uriMatch = StringMatch.equals;
	private String query = ""; //$NON-NLS-1$
	private StringMatch queryMatch = StringMatch.contains;
	private String referrer = ""; //$NON-NLS-1$
	private StringMatch referrerMatch = StringMatch.contains;
	private String errorPage  = ""; //$NON-NLS-1$
	private StringMatch errorPageMatch = StringMatch.contains;
	private String servletArgument = "";	//$NON-NLS-1$

	private Match match = Match.contains;
	private boolean matchCaseSensitive = false;
	private boolean matchIgnoreWhitespaces = false;

	private String valueToMatch = ""; //$NON-NLS-1$

	private Evaluation evaluation = Evaluation.stringValue;
	/**
	 * Position of this measure's result in the array the regex engine fills. It stays -1 until
	 * setRegexEngineIndex is called and must be a valid index into regexMatches before the regex
	 * branch is taken.
	 */
	private int regexEngineIndex = -1;

	private ServletGroupMeasurement servletGroupMeasurement = ServletGroupMeasurement.None;

	private Tagging tagging = Tagging.all;
	private String taggedRegex  = ""; //$NON-NLS-1$
    private UsedMethod usedMethod = UsedMethod.all;

    private WebrequestOccurrence occurrence = WebrequestOccurrence.all; //If set, the server uses this variable to filter for on entry path or on transaction path measures

	/** whether the query is included */
	private boolean includeQuery = false;

	/** whether only web server requests are matched */
	private boolean webServer = false;

	private GeoDetailLevel geoDetailLevel = new GeoDetailLevel(GeoDetailLevelEnum.Country);


	/**
	 * default constructor
	 */
	public WebrequestMeasure() {
	}


	/**
	 * constructor that takes a metric reference
	 *
	 * @param metricReference metric reference of measure
	 */
	public WebrequestMeasure(MetricReferenceInterface metricReference) {
		super(metricReference);
	}

	/**
	 * constructor that takes a metric reference, a uri and a query
	 *
	 * @param metricReference metric reference of measure
	 * @param uri uri
	 * @param query query
	 * @param referrer referrer
	 * @param errorPage errorPage
	 *
	 */
	public WebrequestMeasure(MetricReferenceInterface metricReference,
			String uri, String query, String referrer, String errorPage) {
		super(metricReference);
		if (uri != null)
			this.uri = uri;
		if(query != null)
			this.query = query;
		if(referrer != null)
			this.referrer = referrer;
		if(errorPage != null)
			this.errorPage = errorPage;
	}

	public WebrequestMeasure(MetricReferenceInterface metricReference, String uri, String query) {
		this(metricReference, uri, query, null, null);
	}

	/**
	 * constructor that takes a uri und a query
	 *
	 * @param uri uri
	 * @param query query
	 */
	public WebrequestMeasure(String uri, String query) {
		this.uri = uri;
		this.query = query;
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.realtime.measures.AbstractMeasure#getInitialMeasureType()
	 */
	@Override
	public MeasureType getInitialMeasureType() {
		return MeasureType.ServletMeasure;
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.realtime.measures.AbstractMeasure#matchesConfig(com.dynatrace.diagnostics.core.realtime.measures.AbstractMeasure)
	 */
	@Override

	public boolean matchesConfig(MeasureInterface<?> measure) {
		return matchesConfig(measure, null);
	}

	/**
	 * A null regexMatches forces plain string matching of the URI, even for a regex URI pattern.
	 */
	public boolean matchesConfig(MeasureInterface<?> measure, boolean regexMatches[]){
		if(measure.getClass() != this.getClass())
			return false;
		if(!matchesRequestWithRegex((WebrequestMeasure) measure, regexMatches))
			return false;

		return true;
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.realtime.measures.AbstractMeasure#matchesSourceGroup(com.dynatrace.diagnostics.core.realtime.measures.AbstractMeasure)
	 */
	@Override
	public boolean matchesSourceGroup(MeasureInterface<?> measure) {
		if(measure.getClass() != this.getClass())
			return false;
		return matchesRequest((WebrequestMeasure) measure) && super.matchesSourceGroup(measure);
	}

	/**
	 * Compares the measurement attributes uri, query and referrer to another web request measure's attributes.
	 *
	 * @param measure  Webrequest measure to be checked against
	 * @return boolean
 	 */
	public boolean compareAttributes(WebrequestMeasure measure){

		// Strict equality of values and match modes, unlike matchesRequest, which applies the
		// match modes. Error page, web server flag and occurrence are not compared.
		if(	!this.getUri().equals(measure.getUri()) ||
			!this.getUriMatch().equals(measure.getUriMatch()) ||
			!this.getQuery().equals(measure.getQuery()) ||
			!this.getQueryMatch().equals(measure.getQueryMatch()) ||
			!this.getReferrer().equals(measure.getReferrer()) ||
			!this.getReferrerMatch().equals(measure.getReferrerMatch())
			)
			return false;

		return true;
	}

    /**
     * checks if the key assembled from uri, query and referrer is matched by another measure's key
     *
     * @param measure  Webrequest measure to be checked against
     * @return boolean
     */
	private boolean matchesRequest(WebrequestMeasure measure) {
		// Passes no engine results, so the URI is always compared with matchesString.
		return matchesRequestWithRegex(measure, null);
	}

	/**
	 * Checks the match of a webrequest measure considering uri, query, referrer, webserver, occurrence and error page.
	 *
	 * @param measure
	 * @param regexMatches regex matches
	 * @return true if the measure matches
	 */
	private boolean matchesRequestWithRegex(WebrequestMeasure measure, boolean regexMatches[]) {
		//Do URI match and query match in every case
		// Regex matches
		if (getUriMatch() == StringMatch.regex && GiantEngine.USE_REGEX_ENGINE.getValue() && regexMatches != null) {
			// Reached only when the URI match is regex, the engine flag is on and results were
			// passed in. The engine's result at regexEngineIndex then replaces the string match of
			// the URI.
			if (!regexMatches[regexEngineIndex])
				return false;
		// string match of uri
		} else if (!matchesString(getUri(), measure.getUri(), getUriMatch())){
			// Plain string match, with this measure's URI and match mode as the pattern and the
			// other measure's URI as the candidate.
			return false;
		}

		// Do string match for query
		if (!matchesStringExact(getQuery(), measure.getQuery(), getQueryMatch()))
			return false;

		// do string match for refferer
		if (!matchesString(getReferrer(), measure.getReferrer(), getReferrerMatch()))
			return false;

		//Web server request attribute
		if(isWebServer() && !measure.isWebServer())
			return false;

		else if(this.getOccurrence() != WebrequestOccurrence.all && this.getOccurrence() != measure.getOccurrence())
			return false;

		//Only match error page if the measure contains a errorpage and it isn't null
		if(this.getErrorPage() != null && this.getErrorPage().length() > 0){
			// An empty error page on this measure places no constraint. Only a non-empty one is
			// compared, using errorPageMatch.
			if(!matchesString(this.getErrorPage(), measure.getErrorPage(), getErrorPageMatch()))
				return false;
		}
		// Reached only if the URI, query and referrer matched and the web server and occurrence
		// tests passed. A pattern with webServer false also accepts web server requests, and
		// occurrence all accepts any candidate occurrence. A non-empty error page must also have
		// matched.
		return true;
	}


	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.realtime.measures.AbstractMeasure#toString()
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(super.toString()+
					  ","+ //$NON-NLS-1$
					  "uri="+ //$NON-NLS-1$
					  uri+
					  ","+ //$NON-NLS-1$
					  "query="+ //$NON-NLS-1$
					  query
		);
		return sb.toString();
	}

	/**
	 * @return the uri
	 */
	public String getUri() {
		return uri;
	}

	/**
	 * @return the query
	 */
	public String getQuery() {
		return query;
	}

	/**
	 * @param query the query to set
	 */
	public void setQuery(String query) {
		if (query != null) {
			this.query = query;
		} else {
			this.query = ""; //$NON-NLS-1$
		}
	}

	/**
	 * @param uri the uri to set
	 */
	public void setUri(String uri) {
		// Keeps uri non-null, which getKey relies on because it calls trim.
		if(uri != null)
			this.uri = uri;
		else
			this.uri = ""; //$NON-NLS-1$
	}

	/**
	 * @return the referrer
	 */
	public String getReferrer() {
		return referrer;
	}

	/**
	 * @param referrer the referrer to set
	 */
	public void setReferrer(String referrer) {
		if(referrer != null)
			this.referrer = referrer;
		else
			this.referrer = ""; //$NON-NLS-1$
	}

	/**
	 * Sets occurrence to apply this measure for.
	 * If null or not set at all the default value, all, is taken.
	 *
	 * @param occurrence
	 */
	public void setOccurrence(WebrequestOccurrence occurrence){
		// Null falls back to all, so occurrence is never null for the match test.
		if(occurrence == null)
			this.occurrence = WebrequestOccurrence.all;
		else
			this.occurrence = occurrence;
	}

	/**
	 * Returns what occurrence the measure should evaluate
	 *
	 * @return WebrequestOcurrence
	 */
	public WebrequestOccurrence getOccurrence(){
		return this.occurrence;
	}

	/**
	 * @return the errorPage
	 */
	public String getErrorPage() {
		return errorPage;
	}

	/**
	 * @param errorPage the errorPage to set
	 */
	public void setErrorPage(String errorPage) {
		if (errorPage != null) {
			this.errorPage = errorPage;
		} else {
			this.errorPage = ""; //$NON-NLS-1$
		}
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.realtime.measures.AbstractMeasure#clone()
	 */
	@Override
	public WebrequestMeasure clone() {
		WebrequestMeasure cl = (WebrequestMeasure) super.clone();
		// geoDetailLevel is a mutable object, so the clone gets its own copy. The remaining fields
		// are strings, primitives or enum constants, which the clone shares.
		cl.geoDetailLevel = this.geoDetailLevel.clone();
		return cl;
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.realtime.measures.AbstractMeasure#getKey()
	 */
	@Override
	public String getKey() {
		// For example, uri "/cart" and query "id=7" give "/cart?id=7". An empty query still
		// appends the separator, giving "/cart?". A blank URI is returned alone.
		String retVal = uri;
		if (retVal.trim().length() != 0)
				retVal+="?"+this.query; //$NON-NLS-1$
		return new StringBuilder(retVal).toString();
	}

	/**
	 * @return the evaluation
	 */
	public Evaluation getEvaluation() {
		return evaluation;
	}


	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.realtime.measures.Measure#getEvalForBtm()
	 */
	@Override
	public Evaluation getEvalForBtm() {
		return getEvaluation();
	}

	/**
	 * @return the servletArgument
	 */
	public String getServletArgument() {
		return servletArgument;
	}

	/**
	 * @return the match
	 */
	public Match getMatch() {
		return match;
	}

	/**
	 * @return true if the match is case sensitive
	 */
	public boolean isMatchCaseSensitive() {
		return matchCaseSensitive;
	}

	/**
	 * @return true if white spaces are ignored in matches
	 */
	public boolean isMatchIgnoreWhitespaces() {
		return matchIgnoreWhitespaces;
	}

	/**
	 * @return the valueToMatch
	 */
	public String getValueToMatch() {
		return valueToMatch;
	}

	public void setRegexEngineIndex(int regexEngineIndex){
		this.regexEngineIndex = regexEngineIndex;
	}

	/**
	 * @param evaluation the evaluation to set
	 */
	public void setEvaluation(Evaluation evaluation) {
		this.evaluation = evaluation;
	}

	/**
	 * @param servletArgument the servletArgument to set
	 */
	public void setServletArgument(String servletArgument) {
		this.servletArgument = servletArgument;
	}

	/**
	 * @param match the match to set
	 */
	public void setMatch(Match match) {
		this.match = match;
	}

	/**
	 * @param matchCaseSensitive true if the match is case sensitive
	 */
	public void setMatchCaseSensitive(boolean matchCaseSensitive) {
		this.matchCaseSensitive = matchCaseSensitive;
	}

	/**
	 * @param matchIgnoreWhitespaces true if white spaces are ignored in matches
	 */
	public void setMatchIgnoreWhitespaces(boolean matchIgnoreWhitespaces) {
		this.matchIgnoreWhitespaces = matchIgnoreWhitespaces;
	}

	/**
	 * @param valueToMatch the valueToMatch to set
	 */
	public void setValueToMatch(String valueToMatch) {
		this.valueToMatch = valueToMatch;
	}

	/**
	 * @return the taggedRegex
	 */
	public String getTaggedRegex() {
		return taggedRegex;
	}

	/**
	 * @param taggedRegex the taggedRegex to set
	 */
	public void setTaggedRegex(String taggedRegex) {
		this.taggedRegex = taggedRegex;
	}

	public UsedMethod getUsedMethod() {
		return usedMethod;
	}

	public void setUsedMethod(UsedMethod usedMethod) {
		this.usedMethod = usedMethod;
	}

	/**
	 * @return the includeQuery
	 */
	public boolean isIncludeQuery() {
		return includeQuery;
	}

	/**
	 * @param includeQuery the includeQuery to set
	 */
	public void setIncludeQuery(boolean includeQuery) {
		this.includeQuery = includeQuery;
	}


	/**
	 * @return the webServer
	 */
	public boolean isWebServer() {
		return webServer;
	}


	/**
	 * @param webServer the webServer to set
	 */
	public void setWebServer(boolean webServer) {
		this.webServer = webServer;
	}


	public boolean isCaptureBased() {
		// True only when a metric reference with a key id exists and that id equals one of the
		// listed strings exactly, case included.
		if((this.metricReference != null) && (this.metricReference.getKeyId() != null)) {
			//key id for translation
			String keyId = this.metricReference.getKeyId();
			if(keyId.equals("Context Attribute Value (Servlet)")||
			   keyId.equals("Header Value")||
			   keyId.equals("Parameter Value")||
			   keyId.equals("Request Attribute Value (Servlet)")||
			   keyId.equals("Session Attribute Value")||
			   keyId.equals("URI Pattern Value")||
			   keyId.equals("Server Variable Value (.Net)")||
			   keyId.equals("Cookie Value (.Net)")||
			   keyId.equals("Cookie Value")||
			   keyId.equals("Geo Information")||
			   keyId.equals("Webapplication Id")||
			   keyId.equals("Servlet/Page Name")
			) {
				return true;
			}
		}
		return false;
	}


	/**
	 * @return the uriMatch
	 */
	public StringMatch getUriMatch() {
		return uriMatch;
	}

	/**
	 * @return the queryMatch
	 */
	public StringMatch getQueryMatch() {
		return queryMatch;
	}

	/**
	 * @param uriMatch the uriMatch to set
	 */
	public void setUriMatch(StringMatch uriMatch) {
		this.uriMatch = uriMatch;
	}

	/**
	 * @param queryMatch the queryMatch to set
	 */
	public void setQueryMatch(StringMatch queryMatch) {
		this.queryMatch = queryMatch;
	}



	/**
	 * @return the referrerMatch
	 */
	public StringMatch getReferrerMatch() {
		return referrerMatch;
	}


	/**
	 * @param referrerMatch
	 */
	public void setReferrerMatch(StringMatch referrerMatch) {
		this.referrerMatch = referrerMatch;
	}

	/**
	 * @return the errorPageMatch
	 */
	public StringMatch getErrorPageMatch() {
		return errorPageMatch;
	}

	/**
	 * @param errorPageMatch
	 */
	public void setErrorPageMatch(StringMatch errorPageMatch) {
		this.errorPageMatch = errorPageMatch;
	}

	public ServletGroupMeasurement getServletGroupMeasurement() {
		return servletGroupMeasurement;
	}


	public void setServletGroupMeasurement(ServletGroupMeasurement servletGroupMeasurement) {
		this.servletGroupMeasurement = servletGroupMeasurement;
	}

	/**
	 * @return the tagging
	 */
	public Tagging getTagging() {
		return tagging;
	}


	/**
	 * @param tagging the tagging to set
	 */
	public void setTagging(Tagging tagging) {
		this.tagging = tagging;
	}


	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.realtime.measures.AbstractMeasure#restoreState(com.dynatrace.diagnostics.sdk.memento.MementoInterface, com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface)
	 */
	@Override
	public void restoreState(MementoInterface momento,
			StatefulObjectCacheInterface cache)
			throws IllegalArgumentException {
		// Superclass state is restored first. Each field's current value serves as the default
		// when its key is missing.
		super.restoreState(momento, cache);

		this.uri = momento.getString(uriKey, this.uri);
		this.uriMatch = momento.getEnum(uriMatchKey, this.uriMatch);

		this.query = momento.getString(queryKey, this.query);
		this.queryMatch = momento.getEnum(queryMatchKey, this.queryMatch);

		this.referrer = momento.getString(referrerKey, this.referrer);
		this.referrerMatch = momento.getEnum(referrerMatchKey, this.referrerMatch);

		this.errorPage = momento.getString(errorPageKey, this.errorPage);
		this.errorPageMatch = momento.getEnum(errorPageMatchKey, this.errorPageMatch);

		this.servletArgument = momento.getString(servletArgumentKey, this.servletArgument);

		this.match = momento.getEnum(matchKey, this.match);
		this.matchCaseSensitive = momento.getBoolean(matchCaseSensitiveKey, this.matchCaseSensitive);
		this.matchIgnoreWhitespaces = momento.getBoolean(matchIgnoreWhitespacesKey, this.matchIgnoreWhitespaces);
		this.valueToMatch = momento.getString(valueToMatchKey, this.valueToMatch);

		this.evaluation = momento.getEnum(evaluationKey, this.evaluation);

		this.servletGroupMeasurement = momento.getEnum(groupMeasurementKey, this.servletGroupMeasurement);
		this.tagging = momento.getEnum(taggingKey, this.tagging);
		this.taggedRegex = momento.getString(taggedRegexKey, this.taggedRegex);

		this.includeQuery = momento.getBoolean(includeQueryKey, this.includeQuery);
		// Unlike the other fields, a missing occurrence entry resets to all instead of keeping the
		// current value.
		this.occurrence = momento.getEnum(occurrenceKey, WebrequestOccurrence.all);
		this.webServer = momento.getBoolean(webServerKey, this.webServer);
		// geoDetailLevel is restored in place. Without a child entry the existing object keeps its
		// state.
		MementoInterface geoDetailLevelInfo = momento.getChild(geoInfoKey);
		if(geoDetailLevelInfo != null){
			geoDetailLevel.restoreState(geoDetailLevelInfo, cache);
		}

		// migrate "Web Requests - Browser" measure filter setting
		final Version versionOfStoredMeasure = momento.getVersion();
		// Mementos stored with a version below 4.0.0.2423 need their browser filter value
		// converted.
		final boolean storedMeasureUpToDate = !versionOfStoredMeasure.isVersionLess(new Version(4, 0, 0, 2423));

		// Reads servletArgument, so this must run after that field is restored above. "UserAgent"
		// maps to UserAgent, "Major" or "Minor" to Version, and anything else, including the empty
		// default, to Family.
		if (!storedMeasureUpToDate && getMetricReference() != null && "Web Requests - Browser".equals(getMetricReference().getKeyId())) { //$NON-NLS-1$
			String filter = getServletArgument();
			if ("UserAgent".equals(filter)){ //$NON-NLS-1$
				// UserAgentDetailLevel does not override toString, so the stored argument is the
				// constant name, such as "Version".
				setServletArgument(UserAgentDetailLevel.UserAgent.toString());
			} else if ("Major".equals(filter) || "Minor".equals(filter)){ //$NON-NLS-1$ //$NON-NLS-2$
				setServletArgument(UserAgentDetailLevel.Version.toString());
			} else {
				setServletArgument(UserAgentDetailLevel.Family.toString());
			}
		}
		this.usedMethod = momento.getEnum(usedMethodKey, this.usedMethod);
	}


	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.realtime.measures.AbstractMeasure#saveState(com.dynatrace.diagnostics.sdk.memento.MementoInterface, com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface)
	 */
	@Override
	public void saveState(MementoInterface momento, MementoCacheInterface cache) {
		super.saveState(momento, cache);

		momento.putString(uriKey, this.uri);
		momento.putEnum(uriMatchKey, this.uriMatch);

		momento.putString(queryKey, this.query);
		momento.putEnum(queryMatchKey, this.queryMatch);

		momento.putString(referrerKey, this.referrer);
		momento.putEnum(referrerMatchKey, this.referrerMatch);

		momento.putString(errorPageKey, this.errorPage);
		momento.putEnum(errorPageMatchKey, this.errorPageMatch);

		momento.putString(servletArgumentKey, this.servletArgument);

		momento.putEnum(matchKey, this.match);
		momento.putBoolean(matchCaseSensitiveKey, this.matchCaseSensitive);
		momento.putBoolean(matchIgnoreWhitespacesKey, this.matchIgnoreWhitespaces);
		momento.putString(valueToMatchKey, this.valueToMatch);

		momento.putEnum(evaluationKey, this.evaluation);

		momento.putEnum(groupMeasurementKey, this.servletGroupMeasurement);
		momento.putEnum(taggingKey, this.tagging);
		momento.putString(taggedRegexKey, this.taggedRegex);
		momento.putBoolean(includeQueryKey, this.includeQuery);
		momento.putEnum(occurrenceKey, this.occurrence);
		momento.putBoolean(webServerKey, this.webServer);
		// Written as a child node under geoInfoKey, which restoreState reads back with getChild.
		this.geoDetailLevel.saveState(momento.createChild(geoInfoKey), cache);
		momento.putEnum(usedMethodKey, this.usedMethod);
	}

	@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory") //$NON-NLS-1$
	public enum ServletGroupMeasurement {
		None					(Messages.WebrequestMeasure_SERVLET_GROUP_MEASUREMENT_NONE),
		Value					(Messages.WebrequestMeasure_SERVLET_GROUP_MEASUREMENT_VALUE),
		Time				    (Messages.WebrequestMeasure_SERVLET_GROUP_MEASUREMENT_TIME),
		RequestBytes			(Messages.WebrequestMeasure_SERVLET_GROUP_MEASUREMENT_REQUEST_BYTES),
		ResponseBytes			(Messages.WebrequestMeasure_SERVLET_GROUP_MEASUREMENT_RESPONSE_BYTES);

		/** text that is displayed by the UI */
		private final String displayName;

		/**
		 * private constructor to prevent direct instantiation by third parties
		 * @param displayName user readable text that is displayed by UI
		 */
		private ServletGroupMeasurement(String displayName) {
			this.displayName = displayName;
		}

		/**
		 * deserialization factory
		 * @param ord
		 * @return the deserialized instance
		 */
		public static ServletGroupMeasurement fromOrd(int ord) {
			// Same ordinal rule: the order of the constants above is part of the serialized form.
			if (ord < 0 || ord >= values().length)
				throw new IndexOutOfBoundsException("Invalid ordinal"); //$NON-NLS-1$
			return values()[ord];
		}

		/**
		 * @return user readable text that is displayed by UI
		 */
		public String getDisplayName() {
			return displayName;
		}
	}

	@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory") //$NON-NLS-1$
	public enum Tagging {
		all			(Messages.WebrequestMeasure_TAGGING_ALL),
		tagged		(Messages.WebrequestMeasure_TAGGING_TAGGED),
		untagged	(Messages.WebrequestMeasure_TAGGING_UNTAGGED);

		/** text that is displayed by the UI */
		private final String displayName;

		/**
		 * private constructor to prevent direct instantiation by third parties
		 * @param displayName user readable text that is displayed by UI
		 */
		private Tagging(String displayName) {
			this.displayName = displayName;
		}

		/**
		 * deserialization factory
		 * @param ord
		 * @return the deserialized instance
		 */
		public static Tagging fromOrd(int ord) {
			// Same ordinal rule: the order of all, tagged and untagged must stay fixed.
			if (ord < 0 || ord >= values().length)
				throw new IndexOutOfBoundsException("Invalid ordinal"); //$NON-NLS-1$
			return values()[ord];
		}

		/**
		 * @return user readable text that is displayed by UI
		 */
		public String getDisplayName() {
			return displayName;
		}
	}

	public enum UserAgentDetailLevel implements LocalizedEnum
	{
		Family				(Messages.WebrequestMeasure_USER_AGENT_DETAIL_LEVEL_FAMILY),
		Version				(Messages.WebrequestMeasure_USER_AGENT_DETAIL_LEVEL_VERSION),
		UserAgent			(Messages.WebrequestMeasure_USER_AGENT_DETAIL_LEVEL_USER_AGENT),
		ClientType				(Messages.WebrequestMeasure_USER_AGENT_DETAIL_LEVEL_CLIENT_TYPE);

		/** text that is displayed by the UI */
		private final String displayName;

		/**
		 * private constructor to prevent direct instantiation by third parties
		 * @param displayName user readable text that is displayed by UI
		 */
		private UserAgentDetailLevel(String displayName) {
			this.displayName = displayName;
		}

		/**
		 * deserialization factory
		 * @param ord
		 * @return the deserialized instance
		 */
		public static UserAgentDetailLevel fromOrd(int ord) {
			if (ord < 0 || ord >= values().length)
				throw new IndexOutOfBoundsException("Invalid ordinal"); //$NON-NLS-1$
			return values()[ord];
		}

		/**
		 * Compares against toString, which here is the constant name, not the display name.
		 * Returns null when nothing matches, including for a null label. Names are unique, so at
		 * most one constant matches even without an early exit.
		 */
		public static UserAgentDetailLevel getByLabel(String label) {
			UserAgentDetailLevel result = null;
			Set<WebrequestMeasure.UserAgentDetailLevel> allDetailLevels = EnumSet.allOf(WebrequestMeasure.UserAgentDetailLevel.class);
			for (UserAgentDetailLevel userAgentsDetailLevel : allDetailLevels) {
				if (userAgentsDetailLevel.toString().equals(label))
					result = userAgentsDetailLevel;
			}
			return result;
		}

		/**
		 * @return user readable text that is displayed by UI
		 */
		public String getDisplayName() {
			return displayName;
		}
	}

	public enum OperatingSystemDetailLevel implements LocalizedEnum, OperatingSystemDetailLevelInterface
	{
		Family				(Messages.WebrequestMeasure_OPERATING_SYSTEM_DETAIL_LEVEL_FAMILY),
		Version				(Messages.WebrequestMeasure_OPERATING_SYSTEM_DETAIL_LEVEL_VERSION);

		/** text that is displayed by the UI */
		private final String displayName;

		/**
		 * private constructor to prevent direct instantiation by third parties
		 * @param displayName user readable text that is displayed by UI
		 */
		private OperatingSystemDetailLevel(String displayName) {
			this.displayName = displayName;
		}

		/**
		 * deserialization factory
		 * @param ord
		 * @return the deserialized instance
		 */
		public static OperatingSystemDetailLevel fromOrd(int ord) {
			if (ord < 0 || ord >= values().length)
				throw new IndexOutOfBoundsException("Invalid ordinal"); //$NON-NLS-1$
			return values()[ord];
		}

		/**
		 * Compares the label of the given enum elements with the given label string and returns the matching
		 * element if any was found (or null instead)
		 *
		 * @param label label to find
		 * @return found enum
		 */
		public static OperatingSystemDetailLevel getByLabel(String label) {
			// Matches on the constant name and returns the first hit, or null when none matches.
			for (OperatingSystemDetailLevel osDetailLevel : values()) {
				if(osDetailLevel.toString().equals(label)) {
					return osDetailLevel;
				}
			}
			return null;
		}
		/**
		 * @return user readable text that is displayed by UI
		 */
		public String getDisplayName() {
			return displayName;
		}
	}

	/**
	 * Setter for the detail level
	 *
	 * @param detailLevel
	 */
	public void setGeoDetailLevel(GeoDetailLevel detailLevel) {
		this.geoDetailLevel = detailLevel;
	}

	/**
	 * Getter for the detail level
	 *
	 * @return geoDetailLevel
	 */
	public GeoDetailLevel getGeoDetailLevel() {
		return geoDetailLevel;
	}

	public boolean areValueAndTaggedRegexEquals() {
		// Null-tolerant comparison; two nulls count as equal.
		return Objects.equals(getValueToMatch(), getTaggedRegex());
	}
}
