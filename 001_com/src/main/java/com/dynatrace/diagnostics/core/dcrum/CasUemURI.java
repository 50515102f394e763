/*
 * Splits a URL string into scheme, authority and path with one regular expression, then derives
 * the query, the URL without parameters and an indexed parameter list from the whole matched
 * string. Every part is computed once, in the private constructor, and kept in final fields.
 */
package com.dynatrace.diagnostics.core.dcrum;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CasUemURI {
	
	private final String url;
	private final String schemeWithColon;
	private final String scheme;
	private final String slashAuthority;
	private final String auth;
	private final String path;
	private final String queryWithDelimiter;
	private final String query;
	private final String noParamsUrl;
	private final List<CasUemURIParam> params;
	
	private CasUemURI(String url, String schemeWithColon, String scheme, String slashAuthority, String auth,
			String path) {
		super();
		this.url = url;
		this.schemeWithColon = schemeWithColon;
		this.scheme = scheme;
		this.slashAuthority = slashAuthority;
		this.auth = auth;
		this.path = path;
		this.queryWithDelimiter = CasUemNormalizerUtil.cutParams(this.url);
		this.query = this.queryWithDelimiter != null && this.queryWithDelimiter.length() > 1 ? this.queryWithDelimiter.substring(1, this.queryWithDelimiter.length()) : null;
		this.noParamsUrl = CasUemNormalizerUtil.stripParams(this.url);
		this.params = CasUemURIParam.getParamList(this.query);
	}

	public static CasUemURI createCasUemRI(String url){
		Pattern pattern = Pattern.compile("^(([^:/?#]+):)?(//([^/?#]*))?(.*)",2);
		Matcher matcher = pattern.matcher(url);
		matcher.find();
		int c = matcher.groupCount();
		String _url = c > 0 ? matcher.group(0) : null;
		String _schemeWithColon = c > 1 ? matcher.group(1) : null;
		String _scheme = c > 2 ? matcher.group(2) : null;
		String slashAuthority = c > 3 ? matcher.group(3) : null;
		String auth = c > 4 ? matcher.group(4) : null;
		String path = c > 5 ? matcher.group(5) : null;
		// Returns null instead of an object when neither the authority nor the path was captured.
		if(path == null && auth == null){
			return null;
		}
		return new CasUemURI(_url, _schemeWithColon, _scheme, slashAuthority, auth, path);
	}

	public String getUrl() {
		return url;
	}

	public String getScheme_c() {
		return schemeWithColon;
	}

	public String getScheme() {
		return scheme;
	}

	public String getSs_auth() {
		return slashAuthority;
	}

	public String getAuth() {
		return auth;
	}

	public String getPath() {
		return path;
	}

	public String getQ_query() {
		return queryWithDelimiter;
	}

	public String getQuery() {
		return query;
	}
	
	public String getSchemeAndHost(){
		return (this.schemeWithColon != null ? this.schemeWithColon : "") + (this.slashAuthority != null ? this.slashAuthority : "");
	}

	
	public String getNoParamsUrl() {
		return noParamsUrl;
	}

	/**
	 * @return the params
	 */
	public List<CasUemURIParam> getParams() {
		return params;
	}

}
