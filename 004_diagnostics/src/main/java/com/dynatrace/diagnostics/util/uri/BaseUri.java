package com.dynatrace.diagnostics.util.uri;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.lang3.StringUtils;

/**
 * Turns the parts held by AbstractUri into one URI string: base first, then path, then query.
 * Subclasses may replace appendBaseUri alone, as DashboardUri does, and keep the path and query
 * rules.
 */
public abstract class BaseUri extends AbstractUri {

	/**
	 * Creates for internal use a new {@link BaseUri} based on the {@link AbstractUri}.
	 */
	protected BaseUri() {
		super();
	}
	
	/**
	 * Creates for internal use a new {@link BaseUri} based on another {@link AbstractUri}.
	 * @param other base value
	 */
	protected BaseUri(AbstractUri other){
		super(other);
	}
	
	/**
	 * Creates a valid (encoded and escaped) URI string 
	 * containing what ever data has been set for it. 
	 * 
	 * @return the URI string, never {@code null}
	 * @throws UriBuildException if the URI could not be created
	 */
	public String toUriString() throws UriBuildException{
		StringBuilder urlString = new StringBuilder();
		
		// The order is fixed because the path must follow the authority and the query must follow
		// the path. Both exception types end up as UriBuildException, so callers handle one
		// checked type.
		try {
			appendBaseUri(urlString);
			appendPath(urlString);
			appendQuery(urlString);

		} catch (URISyntaxException exception) {
			throw new UriBuildException("Unable to create URI for given parameter", exception);
		} catch (IllegalArgumentException exception) {
			throw new UriBuildException("Unable to create URI for given parameter", exception);
		}
		
		return urlString.toString();
	}
	
	/**
	 * Appends the base URI to the given string builder.
	 * 
	 * This method basically generates a valid base URI/URL from it's given parts.
	 * 
	 * @param urlString the StringBuilder to which to append
	 * @throws URISyntaxException in case of failure
	 */
	protected void appendBaseUri(StringBuilder urlString) throws URISyntaxException{
		// The multi-argument URI constructor quotes characters that are illegal in each component.
		// Path, query and fragment are passed as null so they stay out of the base, since they are
		// appended afterwards.
		urlString.append(
				new URI(
						scheme.get(), 
						userinfo.get(), 
						host.get(), 
						port.get(), 
						null, 
						null, 
						null).toString());
	}
	
	/**
	 * Appends the path of this URI.
	 * 
	 * Every given path segment is appended, preceded by a '/' if it doesn't already start with one.
	 * 
	 * Examples:
	 * <ul>
	 * <li>/servername/rest</li>
	 * <li>/servername/rest/agent</li>
	 * <li>/servername/rest/agent/testgroup</li>
	 * <li>etc.</li>
	 * </ul>
	 * 
	 * @param urlString the StringBuilder to which to append
	 */
	protected void appendPath(StringBuilder urlString){
		// No separator is added beyond the leading '/'. Example: segments "a", "/b", null and ""
		// give "/a/b".
		for (PathSegment pathSegment : pathSegments) {
			/*
			 * If the given path segment is null it won't be appended.
			 */
			if (pathSegment == null) continue;
			
			/*
			 * If the path segment doesn't contain a character, it won't be appended!
			 */
			String pathSegmentString = pathSegment.get();
			if (StringUtils.isEmpty(pathSegmentString)) continue;
			
			/*
			 * If the path segment string doesn't start with a '/' we append one to the url string first
			 */
			if (!pathSegmentString.startsWith(UriUtils.FSLASH)){
				urlString.append(UriUtils.FSLASH);
			}
			
			urlString.append(pathSegmentString);
		}
	}

	/**
	 * Appends the query of this URI.
	 * 
	 * The query segments are appended preceded by '?'.
	 * If more than one query segment is specified they are separated by '&amp;';
	 * 
	 * Examples:
	 * <ul>
	 * <li>?query1=value1</li>
	 * <li>?query1=value1&amp;query2=value2</li>
	 * <li>etc.</li>
	 * </ul>
	 * 
	 * @param urlString the StringBuilder to which to append
	 */
	protected void appendQuery(StringBuilder urlString){
		// The flag flips only when a segment is actually appended, so skipped leading segments do
		// not take the '?'. Example: "", "x=1", "y=2" give "?x=1&y=2". With nothing appended there
		// is no query part.
		boolean isFirstQuerySegment = true; 
		
		for (QuerySegment querySegment : querySegments) {
			/*
			 * If the given query segment is null it won't be appended.
			 */
			if (querySegment == null) continue;
			
			/*
			 * If the query segment doesn't contain a character, it won't be appended!
			 */
			String querySegmentString = querySegment.get();
			if (StringUtils.isEmpty(querySegmentString)) continue;
			
			/*
			 * Only the first appended query segment is preceded by a '?'.
			 * We then reset the flag isFirstQuerySegment,
			 * so that we can make use of the '&' for every following query segment.
			 */
			if (isFirstQuerySegment){
				urlString.append(UriUtils.QUESTIONMARK);
				isFirstQuerySegment = false;
			} else {
				urlString.append(UriUtils.AMPERSAND);
			}
			
			urlString.append(querySegmentString);
		}
	}

}
