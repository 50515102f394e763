package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.string.StringMatch;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;

/**
 * Implements access to browser performance metrics which are related to network requests 
 */
public class BrowserPerformanceNetworkMeasure extends BrowserPerformanceMeasure
{
	
	/**
	 * Key under which the HTTP response code will be stored in memento.
	 */
	private static final String RESPONSE_CODE_KEY = "responseCode";
	
	/**
	 * Key under which the HTTP response code match will be stored in memento.
	 */
	private static final String RESPONSE_CODE_MATCH_KEY = "responseCodeMatch";
	
	/**
	 * Key under which the HTTP content type will be stored in memento.
	 */
	private static final String CONTENT_TYPE_KEY = "contentType";
	
	/**
	 * Key under which the HTTP content type match will be stored in memento.
	 */
	private static final String CONTENT_TYPE_MATCH_KEY = "contentTypeMatch";

	/**
	 * Key under which the request source will be stored in memento.
	 */
	private static final String REQUEST_SOURCE_KEY = "requestSource";
	
	/**
	 * Key under which the response source will be stored in memento.
	 */
	private static final String RESPONSE_SOURCE_KEY = "responseSource";

	/**
	 * Calculation source enumeration of XHR requests:
	 * NORMAL, which is the default for classic site elements (images, scripts, stylesheets, ...),
	 * XHR, which is a hallmark for asynchronous requests (mainly Ajax) and
	 * NORMAL_OR_XHR, which is the default if neither is set (eg. for measures with no match for the aforementioned field).
	 * More precisely, for NORMAL_OR_XHR the request source is taken as-is.
	 */
	public enum RequestSource
	{
		/** Either */
		NORMAL_OR_XHR,
		/** Classic */
		NORMAL,
		/** Ajax */
		XHR;

		/**
		 * returns a {@link RequestSource} by its ordinal.
		 *
		 * @param ordinal the ordinal number of the {@link RequestSource} to retrieve
		 * @return the {@link RequestSource} with the given ordinal
		 * @throws IndexOutOfBoundsException if the given ord is out of range
		 */
		public static RequestSource fromOrd(int ordinal)
		{
			// Every invalid ordinal ends in an IndexOutOfBoundsException, either from this check
			// or from the array access below (ArrayIndexOutOfBoundsException is a subclass).
			if((ordinal < 0) || (ordinal >= StringMatch.values().length))
				throw new IndexOutOfBoundsException("Invalid ordinal");
			
			// Ordinal 0 is NORMAL_OR_XHR, 1 is NORMAL and 2 is XHR. Reordering the constants
			// changes which constant a given number returns.
			return RequestSource.values()[ordinal];
		}
	}
	/**
	 * Decides which requests sources will generate performance metrics.
	 * NORMAL_OR_XHR is the default, which means that each request will trigger the creation of performance metrics by the agent.
	 */
	private RequestSource requestSource = RequestSource.NORMAL_OR_XHR;
	
	/**
	 * Sets {@link #requestSource}.
	 *
	 * @param requestSource source filter to match
	 */
	public void setRequestSource(RequestSource requestSource)
	{
		this.requestSource = requestSource;
	}
	
	/**
	 * Gets {@link #requestSource}.
	 *
	 * @return request source filter to match
	 */
	public RequestSource getRequestSource()
	{
		return this.requestSource;
	}
	
	/**
	 * Calculation source enumeration of the server responses:
	 * NETWORK, if the response really arrived from the network,
	 * CACHE, if the response was returned by an HTTP cache,
	 * or NETWORK_OR_CACHE, which is the default if neither is set (eg. for measures with no match for the aforementioned field).
	 * More precisely, for NETWORK_OR_CACHE the response source is taken as-is.
	 */
	public enum ResponseSource
	{
		/** Either */
		NETWORK_OR_CACHE,
		/** Network */
		NETWORK,
		/** Cache */
		CACHE;

		/**
		 * returns a {@link ResponseSource} by its ordinal.
		 *
		 * @param ordinal the ordinal number of the {@link ResponseSource} to retrieve
		 * @return the {@link ResponseSource} with the given ordinal
		 * @throws IndexOutOfBoundsException if the given ord is out of range
		 */
		public static ResponseSource fromOrd(int ordinal)
		{
			// As in RequestSource.fromOrd, an invalid ordinal raises IndexOutOfBoundsException
			// either here or at the array access below.
			if((ordinal < 0) || (ordinal >= StringMatch.values().length))
				throw new IndexOutOfBoundsException("Invalid ordinal");
			
			// Ordinal 0 is NETWORK_OR_CACHE, 1 is NETWORK and 2 is CACHE.
			return ResponseSource.values()[ordinal];
		}
	}
	/**
	 * Decides which response sources will generate performance metrics.
	 * NETWORK_OR_CACHE is the default, which means that each response will trigger the creation of performance metrics by the agent.
	 */
	private ResponseSource responseSource = ResponseSource.NETWORK_OR_CACHE;
	
	/**
	 * Sets {@link #responseSource}.
	 *
	 * @param responseSource source filter to match
	 */
	public void setResponseSource(ResponseSource responseSource)
	{
		this.responseSource = responseSource;
	}
	
	/**
	 * Gets {@link #responseSource}.
	 *
	 * @return response source filter to match
	 */
	public ResponseSource getResponseSource()
	{
		return this.responseSource;
	}
	
	/**
	 * Empty constructor for automatic instantiation.
	 */
	public BrowserPerformanceNetworkMeasure()
	{
		
	}
	
	/**
	 * Initializing constructor.
	 *
	 * @param sectionName Instrumentation tag name according to {@link #sectionNameMatch}
	 * @param sectionNameMatch Instrumentation tag matching strategy
	 */
	public BrowserPerformanceNetworkMeasure(String sectionName, StringMatch sectionNameMatch)
	{
		super(sectionName, sectionNameMatch);
	}
	
	/**
	 * Initializing constructor.
	 *
	 * @param sectionName Instrumentation tag name according to {@link #sectionNameMatch}
	 * @param sectionNameMatch Instrumentation tag matching strategy
	 * @param responseCode HTTP response code
	 * @param responseCodeMatch HTTP response code matching strategy
	 * @param contentType HTTP content type response header value
	 * @param contentTypeMatch HTTP content type matching strategy
	 */
	public BrowserPerformanceNetworkMeasure(String sectionName, StringMatch sectionNameMatch, String responseCode, StringMatch responseCodeMatch, String contentType, StringMatch contentTypeMatch)
	{
		super(sectionName, sectionNameMatch);
		// This constructor leaves requestSource and responseSource at their "either" defaults.
		this.responseCode = responseCode;
		this.responseCodeMatch = responseCodeMatch;
		this.contentType = contentType;
		this.contentTypeMatch = contentTypeMatch;
	}

	/**
	 * Initializing constructor.
	 *
	 * @param sectionName Instrumentation tag name according to {@link #sectionNameMatch}
	 * @param sectionNameMatch Instrumentation tag matching strategy
	 * @param responseCode HTTP response code
	 * @param responseCodeMatch HTTP response code matching strategy
	 * @param contentType HTTP content type response header value
	 * @param contentTypeMatch HTTP content type matching strategy
	 * @param requestSource Source filter to apply 
	 * @param responseSource Source filter to apply 
	 */
	public BrowserPerformanceNetworkMeasure(String sectionName, StringMatch sectionNameMatch, String responseCode, StringMatch responseCodeMatch, String contentType, StringMatch contentTypeMatch, RequestSource requestSource, ResponseSource responseSource)
	{
		// All values are stored as given, and null source filters are not replaced with the
		// defaults.
		super(sectionName, sectionNameMatch);
		this.responseCode = responseCode;
		this.responseCodeMatch = responseCodeMatch;
		this.contentType = contentType;
		this.contentTypeMatch = contentTypeMatch;
		this.requestSource = requestSource;
		this.responseSource = responseSource;
	}
	
	/**
	 * Constructor for {@link MetricReference}s.
	 *
	 * @param mri MRI of a metric which is associated with this object.
	 */
	public BrowserPerformanceNetworkMeasure(MetricReferenceInterface mri)
	{
		// call super class constructor
		super(mri);
	}
	
	@Override
	public MeasureType getInitialMeasureType()
	{
		// Overridden so this subclass reports its own measure type.
		return MeasureType.BrowserPerformanceNetworkMeasure;
	}
	
	/** HTTP response code to match */
	private String responseCode = "";
	
	/**
	 * Sets {@link #responseCode}.
	 *
	 * @param responseCode HTTP response code
	 */
	public void setResponseCode(String responseCode)
	{
		this.responseCode = responseCode;
	}
	
	/**
	 * Gets {@link #responseCode}.
	 *
	 * @return HTTP response code to match
	 */
	public String getResponseCode()
	{
		return this.responseCode;
	}

	/** Strategy to use for matching */
	private StringMatch responseCodeMatch = StringMatch.equals;
	
	/**
	 * Sets {@link #responseCodeMatch}.
	 *
	 * @param responseCodeMatch matching strategy
	 */
	public void setResponseCodeMatch(StringMatch responseCodeMatch)
	{
		this.responseCodeMatch = responseCodeMatch;
	}
	
	/**
	 * Gets {@link #responseCodeMatch}.
	 *
	 * @return matching strategy
	 */
	public StringMatch getResponseCodeMatch()
	{
		return this.responseCodeMatch;
	}
	
	/** HTTP content type */
	private String contentType = "";
	
	/**
	 * Sets {@link #contentType}.
	 *
	 * @param contentType HTTP content type
	 */
	public void setContentType(String contentType)
	{
		this.contentType = contentType;
	}
	
	/**
	 * Gets {@link #contentType}.
	 *
	 * @return HTTP content type to match
	 */
	public String getContentType()
	{
		return this.contentType;
	}
	
	/**
	 * Strategy to use for matching
	 */
	private StringMatch contentTypeMatch = StringMatch.equals;
	
	/**
	 * Sets {@link #contentTypeMatch}.
	 *
	 * @param contentTypeMatch matching strategy
	 */
	public void setContentTypeMatch(StringMatch contentTypeMatch)
	{
		this.contentTypeMatch = contentTypeMatch;
	}
	
	/**
	 * Gets {@link #contentTypeMatch}.
	 *
	 * @return matching strategy
	 */
	public StringMatch getContentTypeMatch()
	{
		return this.contentTypeMatch;
	}
	
	@Override
	protected boolean matches(MeasureInterface<?> mi)
	{
		if (!super.matches(mi)) 
			return false;
		
		// Exact class comparison, so subclasses of this measure never match. The cast below relies
		// on it.
		if(mi.getClass()!=BrowserPerformanceNetworkMeasure.class)
			return false;
			
		BrowserPerformanceNetworkMeasure md = (BrowserPerformanceNetworkMeasure)mi;
				
		// Response code and content type are compared as strings, using only this object's
		// strategies.
		if (!matchesString(getResponseCode(), md.getResponseCode(), getResponseCodeMatch())) 
			return false; // response code does not match

		if (!matchesString(getContentType(), md.getContentType(), getContentTypeMatch())) 
			return false; // content type does not match

		// NORMAL_OR_XHR on this side accepts any source; any other value requires equality. For
		// example, this=NORMAL with other=XHR fails, and this=NORMAL_OR_XHR with other=XHR passes.
		// A NORMAL filter does not accept a candidate whose source is NORMAL_OR_XHR.
		if (getRequestSource()!=RequestSource.NORMAL_OR_XHR && getRequestSource()!=md.getRequestSource()) 
			return false; // source filter does not match

		// Same rule for responses: NETWORK_OR_CACHE accepts anything, while NETWORK or CACHE must
		// equal the other value.
		if (getResponseSource()!=ResponseSource.NETWORK_OR_CACHE && getResponseSource()!=md.getResponseSource()) 
			return false; // source filter does not match

		return true;
	}

	@Override
	public void restoreState(MementoInterface mi, StatefulObjectCacheInterface soci) throws IllegalArgumentException
	{
		super.restoreState(mi, soci);
		
		// Every getter falls back to the current field value, so a memento that is missing a key
		// keeps the field's value.
		responseCode = mi.getString(RESPONSE_CODE_KEY, responseCode);
		responseCodeMatch = mi.getEnum(RESPONSE_CODE_MATCH_KEY, responseCodeMatch);
		contentType = mi.getString(CONTENT_TYPE_KEY, contentType);
		contentTypeMatch = mi.getEnum(CONTENT_TYPE_MATCH_KEY, contentTypeMatch);
		requestSource = mi.getEnum(REQUEST_SOURCE_KEY, requestSource);
		responseSource = mi.getEnum(RESPONSE_SOURCE_KEY, responseSource);
	}
	
	@Override
	public void saveState(MementoInterface mi, MementoCacheInterface mci)
	{
		super.saveState(mi, mci);
		
		// Key strings must match those read in restoreState, or stored values come back as
		// defaults.
		mi.putString(RESPONSE_CODE_KEY, responseCode);
		mi.putEnum(RESPONSE_CODE_MATCH_KEY, responseCodeMatch);
		mi.putString(CONTENT_TYPE_KEY, contentType);
		mi.putEnum(CONTENT_TYPE_MATCH_KEY, contentTypeMatch);
		mi.putEnum(REQUEST_SOURCE_KEY, requestSource);
		mi.putEnum(RESPONSE_SOURCE_KEY, responseSource);
	}
	
}
