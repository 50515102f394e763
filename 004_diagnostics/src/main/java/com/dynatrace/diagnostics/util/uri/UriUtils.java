package com.dynatrace.diagnostics.util.uri;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.util.URIUtil;
import org.apache.commons.lang3.StringUtils;

/**
 * Utility class for formatting.
 */
public class UriUtils {

	/**
	 * The default encoding.
	 */
	public static final String DEFAULT_ENCODING = "UTF-8";


	private static final String EMPTY = "";
	private static final String EQUAL = "=";
	public static final String QUESTIONMARK = "?";
	public static final String AMPERSAND = "&";
	private static final String SEMICOLON = ";";
	private static final String PERCENT = "%";
	public static final String FSLASH = "/";


	/**
	 * Parses a string with url query parameters. Two notations are possible:
	 * &lt;parameter&gt;=&lt;value&gt; and &lt;parameter&gt;. The latter is
	 * given the value {@code ""} in the map.
	 *
	 * @param qs query string to parse
	 * @return map with parameter-value pairs. The parameters are sorted by name. If a parameter
	 * occurs multiple times, all values are put in a list. E.g. {@code a=b&a=c&a=d} leads to map entry "a" -&gt; (b, c, d).
	 */
	public static Map<String, List<String>> parseQuery(String qs) {
		// A TreeMap keeps the names sorted. Null or empty input gives an empty map, never null.
		Map<String, List<String>> parameters = new TreeMap<String, List<String>>();
		if (qs == null || qs.isEmpty()) {
			return parameters;
		}

		// Empty pieces between separators, as in "a=1&&b=2", become the name "" with value "".
		// String.split drops trailing empty pieces.
		String[] pairs = qs.split(AMPERSAND);
		for (String pair : pairs) {
			// Only the first '=' splits, so "a=b=c" gives name "a" with value "b=c".
			int pos = pair.indexOf(EQUAL);

			String name;
			String value;

			if (pos == -1) {
				// A bare name is decoded like a name followed by '=', so "a%20b" and
				// "a%20b=" both give "a b".
				name = decodeQueryPart(pair);
				value = EMPTY;
			} else {
				// Malformed escapes such as "%G1" make URLDecoder throw IllegalArgumentException,
				// which leaves here as IllegalStateException.
				try {
					name = decodeQueryPart(pair.substring(0, pos));
					value = decodeQueryPart(pair.substring(pos + 1, pair.length()));
				} catch (IllegalArgumentException e) {
					//no exception expected, but who knows...
					throw new IllegalStateException("No UTF-8 encoding support");
				}
			}

			// Repeated names collect their values in input order: "a=b&a=c" gives a -> [b, c].
			List<String> list = parameters.get(name);
			if (list == null) {
				list = new ArrayList<String>();
				parameters.put(name, list);
			}
			list.add(value);

		}
		return parameters;
	}

	/**
	 * Adds a new query element to an existing query, encoding it correctly.
	 *
	 * @param query    string builder where to append the new query element
	 * @param name    the name of the new parameter and may not be {@code null}
	 * @param value the value of the new parameter, may be {@code null}
	 */
	public static void addQueryElement(StringBuilder query, String name, String value) {
		// '&' goes in only between elements. Neither '&' nor '?' is put before the first one.
		if (query.length() != 0) {
			query.append(AMPERSAND);
		}
		query.append(encodeQuerySegment(name, value));
	}

	/**
	 * Encodes a given parameter and value so that they can be used in queries.
	 *
	 * @param name    the name of the parameter and may not be {@code null}
	 * @param value the value of the parameter, may be {@code null}
	 * @return the query string for the new parameter
	 * @throws IllegalArgumentException thrown if the query name is empty or {@code null}
	 */
	public static String encodeQuerySegment(String name, String value) throws IllegalArgumentException {
		if (StringUtils.isEmpty(name)) {
			throw new IllegalArgumentException("No query name specified");
		}
		// A null or empty value yields the bare name, "flag" rather than "flag=". parseQuery reads
		// that back as value "".
		if (StringUtils.isEmpty(value)) {
			return encodeQueryName(name);
		}

		return encodeQueryName(name) + EQUAL + encodeQueryValue(value);
	}

	/**
	 * Names and values are told apart because only values may keep '=' unescaped.
	 */
	private static enum QueryPartType{

		NAME,
		VALUE;
	}

	/**
	 * Encodes the left side of a query pair, i.e. the parameter name, for usage in a uri.
	 *
	 * @param queryPart The value to encode
	 * @return encoded query part
	 * @throws IllegalArgumentException in case of problems
	 */
	public static String encodeQueryName(String queryPart) throws IllegalArgumentException {
		return encodeQueryPart(queryPart, QueryPartType.NAME);
	}

	/**
	 * Encodes the right side of a query pair, i.e. the value, for usage in a uri.
	 *
	 * @param queryPart The value to encode
	 * @return encoded query part
	 * @throws IllegalArgumentException in case of problems
	 */
	public static String encodeQueryValue(String queryPart) throws IllegalArgumentException {
		return encodeQueryPart(queryPart, QueryPartType.VALUE);
	}

	/**
	 * Decodes the specified string by using the UTF-8 scheme.
	 * 
	 * @param queryPart The value to decode
	 * @return decoded query part
	 * @throws IllegalArgumentException in case of problems
	 */
	public static String decodeQueryPart(String queryPart) throws IllegalArgumentException {
		try {
			// URLDecoder also turns '+' into a space, matching the form encoding used by
			// encodeQueryPart.
			return URLDecoder.decode(queryPart, DEFAULT_ENCODING);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException("Could not decode query part \"" + queryPart + "\"", e);
		}
	}

	/**
	 * Encodes the specified string by using the UTF-8 scheme.
	 *
	 * @param queryPart The value to encode
	 * @param type whether the part is a parameter name or a value
	 * @return encoded query part
	 * @throws IllegalArgumentException in case of problems
	 */
	private static String encodeQueryPart(String queryPart, QueryPartType type) throws IllegalArgumentException {
		/*
		 * The output of URLEncoder.encode is relaxed afterwards,
		 * so that characters which are allowed inside a query stay unescaped.
		 */

		String result = null;

		try {
			// URLEncoder applies form encoding: a space becomes '+', not "%20", and every literal
			// '%' becomes "%25". Example: "a b/c" gives "a+b%2Fc", which is relaxed below to
			// "a+b/c".
			result = URLEncoder.encode(queryPart, DEFAULT_ENCODING);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException("Could not encode query part \"" + queryPart + "\"", e);
		}

		// Every '%' in the encoder output starts an escape, so these replacements only match
		// escapes the encoder made. An input "%2F" arrives as "%252F" and stays intact. '&', '+'
		// and '#' stay escaped so they are not read as separators or spaces.
		result = result.replace("%2F", "/");	// gen delimiter according to RFC 3986
		result = result.replace("%3F", "?");	// gen delimiter according to RFC 3986
		result = result.replace("%3A", ":");	// gen delimiter according to RFC 3986
		result = result.replace("%40", "@");	// gen delimiter according to RFC 3986
		result = result.replace("%7E", "~");	// unreserved according to RFC 3986; not strictly necessary
		result = result.replace("%21", "!");	// sub delimiter according to RFC 3986
		result = result.replace("%24", "$");	// sub delimiter according to RFC 3986
		result = result.replace("%27", "'");	// sub delimiter according to RFC 3986
		result = result.replace("%28", "(");	// sub delimiter according to RFC 3986
		result = result.replace("%29", ")");	// sub delimiter according to RFC 3986
		result = result.replace("%2C", ",");	// sub delimiter according to RFC 3986
		result = result.replace("%3B", ";");	// sub delimiter according to RFC 3986

		// Names keep '=' escaped so the first '=' still separates name from value, as parseQuery
		// expects. Example: name "a=b" with value "c=d" gives "a%3Db=c=d".
		if(QueryPartType.VALUE == type){
			result = result.replace("%3D", "=");	// sub delimiter according to RFC 3986; only left unescaped in values, names keep it escaped
		}

		return result;
	}

	/**
	 * This method should be used to encode path segments.
	 * 
	 * As an example, this method could be used to fill the following part of an url: 
	 * <code>http://server.example/&lt;name&gt;/&lt;password&gt;/some/path/segments.html</code>
	 * 
	 * @param pathSegment value which should be encoded
	 * @return the path segment
	 * @throws IllegalArgumentException in case of problems
	 */
	public static String encodePathSegment(final String pathSegment) throws IllegalArgumentException{
		return escapePathSegmentPart(pathSegment);
	}

	/**
	 * This method must be used to encode path segment parameters.
	 * 
	 * The whole path parameter string will be returned. 
	 * 
	 * Example: <code>http://server.example</code>/a.html;key=value. 
	 * 
	 * In this case: <code>key=value</code> is the path parameter. Therefore <code>key</code> is the 
	 * <code>pathParameterKey</code> and <code>value</code> is the <code>pathParameterValue</code>.
	 *  
	 * In case of a null pathParameterKey, an empty path parameter string will be returned.
	 * In this case, the parameter  pathParameterKey is mandatory.
	 * 
	 * @param pathParameterKey parameter key of a path parameter
	 * @param pathParameterValue parameterValue of a path parameter
	 * @return path parameter string
	 * @throws IllegalArgumentException in case of problems
	 */
	public static String createPathSegmentParameter(final String pathParameterKey, final String pathParameterValue) throws IllegalArgumentException{

		// A null key gives "", and a null value gives ";key" without '='. Example: ("k", "v")
		// gives ";k=v".
		if(pathParameterKey == null){
			return EMPTY;
		}

		/*
		 * If the pathParameterKey is not null, but the parameterValue is null, 
		 * we should just return the key...
		 */
		if(pathParameterValue == null){
			return SEMICOLON + escapePathSegmentPart(pathParameterKey);
		}

		/*
		 * This way we will get the common path parameter style for something like 
		 * <code>http://server.example</code>/a.html;key=value
		 */
		return SEMICOLON + escapePathSegmentPart(pathParameterKey) + EQUAL + escapePathSegmentPart(pathParameterValue);
	}

	/**
	 * Escapes a part of the path segment using the apache utilities.
	 * 
	 * @param pathSegmentPart the part to escape, {@code null} is treated as empty
	 * @return the escaped part
	 * @throws IllegalArgumentException if the part could not be escaped
	 */
	private static String escapePathSegmentPart(String pathSegmentPart) throws IllegalArgumentException{

		try {
			String result = StringUtils.defaultString(pathSegmentPart);

			/*
			 * Every '%' of the input is escaped first,
			 * before the rest of the path segment is escaped.
			 */
			if (result.contains(PERCENT)){
				result = result.replace(PERCENT, "%25");
			}

			/*
			 * This will by default translate the String to it's UTF-8 byte representation 
			 * and only escape those characters which cannot be contained inside path segments.
			 */
			result = URIUtil.encodeWithinPath(result, DEFAULT_ENCODING);

			return result;
		}catch (URIException e) {
			throw new IllegalArgumentException("Could not encode path segment part '" + pathSegmentPart + "'", e);
		}
	}

	/**
	 * This method will escape a part of an path authority.
	 * It's reason is to produce valid and functioning url's.
	 * 
	 * @param authorityPart a part of the path authority which should be escaped
	 * @return a valid encoded path authority
	 * @throws IllegalArgumentException if the part of the path authority could not be escaped
	 */
	public static String encodeWithinAuthority(final String authorityPart) throws IllegalArgumentException{

		try {
			String result = StringUtils.defaultString(authorityPart);

			/*
			 * Every '%' of the input is escaped first,
			 * before the rest of the authority part is escaped.
			 */
			if (result.contains(PERCENT)){
				// As for path parts, '%' is escaped first, so input text like "%41" ends up as
				// literal characters rather than as an escape.
				result = result.replace(PERCENT, "%25");
			}

			/*
			 * This will by default translate the String to it's UTF-8 byte representation 
			 * and only escape those characters which cannot be contained inside authority.
			 */
			result = URIUtil.encodeWithinAuthority(result, DEFAULT_ENCODING);

			return result;
		}catch (URIException e) {
			throw new IllegalArgumentException("Could not encode host name '" + authorityPart + "'", e);
		}
	}
}
