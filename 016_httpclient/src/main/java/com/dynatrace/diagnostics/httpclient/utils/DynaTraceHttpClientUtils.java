/*
 * Static helpers that turn name/value pairs from the older commons-httpclient and the newer
 * HttpComponents APIs into KeyValuePair lists, append those lists as query parameters to a URI,
 * and map method objects or strings onto the RequestType and AuthMode enums. Inputs that match no
 * enum constant are logged as SEVERE and yield null, except in the AuthMode lookup.
 */
package com.dynatrace.diagnostics.httpclient.utils;

import com.dynatrace.diagnostics.httpclient.api.KeyValuePair;
import com.dynatrace.diagnostics.httpclient.api.enums.AuthMode;
import com.dynatrace.diagnostics.httpclient.api.enums.RequestType;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.http.client.utils.URIBuilder;

public class DynaTraceHttpClientUtils {	
	private static Logger log = Logger.getLogger(DynaTraceHttpClientUtils.class.getName());
		
	/**
	 * Not instantiable; every member is static.
	 */
	private DynaTraceHttpClientUtils(){}
			
	/**
	 * A null varargs array gives an empty list rather than null.
	 */
	public static  List<KeyValuePair> convertOldNameValuePairToMap(org.apache.commons.httpclient.NameValuePair ... queryParams)
	{
		List<KeyValuePair> nvpMap = new ArrayList<KeyValuePair>();
		
		//Skip the execution if we have no NameValuePairs.
		if(queryParams == null)
			return nvpMap;
		
		//Construct a list of KeyValuePairs from the NameValuePairs.
		for(org.apache.commons.httpclient.NameValuePair pair : queryParams)
		{
			nvpMap.add(new KeyValuePair(pair.getName(), pair.getValue()));
		}
		
		return nvpMap;
	}
	
	public static  List<KeyValuePair> convertNewNameValuePairToMap(org.apache.http.NameValuePair ... queryParams)
	{
		List<KeyValuePair> nvpMap = new ArrayList<KeyValuePair>();
		
		//Skip the execution if we have no NameValuePairs.
		if(queryParams == null)
			return nvpMap;
		
		//Construct a list of KeyValuePairs from the NameValuePairs.
		for(org.apache.http.NameValuePair pair : queryParams)
		{
			nvpMap.add(new KeyValuePair(pair.getName(), pair.getValue()));
		}
		
		return nvpMap;
	}
	
	/**
	 * url.toURI throws URISyntaxException when the URL is not RFC 2396 compliant.
	 */
	public static URI buildURI(URL url, List<KeyValuePair> nvpMap) throws URISyntaxException
	{
		return buildURI(url.toURI(), nvpMap);
	}
	
	public static URI buildURI(URI uri, List<KeyValuePair> nvpMap) throws URISyntaxException
	{
		URIBuilder builder = new URIBuilder(uri);
		
		if(nvpMap == null)
			return builder.build();
		
		for(KeyValuePair entry : nvpMap)
			builder.addParameter(entry.getKey(), entry.getValue());
		
		return builder.build();
	}
	
	public static URI buildURI(String address, List<KeyValuePair> nvpMap) throws URISyntaxException
	{
		// A malformed address fails here with URISyntaxException.
		URIBuilder builder = new URIBuilder(address);
		
		if(nvpMap == null)
			return builder.build();
		
		for(KeyValuePair entry : nvpMap)
			builder.addParameter(entry.getKey(), entry.getValue());
		
		return builder.build();
	}
	
	/**
	 * Only GetMethod and PostMethod are recognised; any other subclass, or null, is logged and
	 * returns null.
	 */
	public static RequestType httpMethodToRequestType(org.apache.commons.httpclient.HttpMethod method)
	{
		if(method instanceof GetMethod)
			return RequestType.GET;
		else if(method instanceof PostMethod)
			return RequestType.POST;
		
		log.log(Level.SEVERE, "Could not determine a known instance of HttpMethod");
		
		return null;
	}
		
	public static AuthMode stringAuthModeToHttpAuthMode(String authMode)
	{
		// valueOf needs the exact, case-sensitive constant name and throws
		// IllegalArgumentException otherwise.
		return AuthMode.valueOf(authMode);
	}

	public static RequestType stringToRequestType(String request)
	{
		// GET must match the whole string in any case, while POST and PUT match only as
		// case-sensitive suffixes: "HTTP_POST" gives POST, but "post" gives null.
		if(request.equalsIgnoreCase("GET"))
			return RequestType.GET;
		if(request.endsWith("POST"))
			return RequestType.POST;
		if(request.endsWith("PUT"))
			return RequestType.PUT;
		log.log(Level.SEVERE, "Could not determine a known RequestType");
		return null;
	}
}
