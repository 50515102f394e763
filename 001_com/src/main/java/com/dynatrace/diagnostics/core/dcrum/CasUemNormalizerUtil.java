package com.dynatrace.diagnostics.core.dcrum;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

class CasUemNormalizerUtil {
	
	private static final Logger logger = Logger.getLogger(CasUemNormalizerUtil.class.getName());
	private static final String gzipMethod = "gzip";
	private static final String base64Method = "base64";
	private static final String urlencodeMethod = "urlencode";
	
	private CasUemNormalizerUtil(){
		
	}
	
	/**
	 * Falls back to "-" when URL decoding fails. For example, "%zz" yields "-", while "a%20b"
	 * yields "a b".
	 */
	public static String normalizeChars(String path){
		String pathDecoded = decodeUrl(path);
		return pathDecoded == null ? "-" : pathDecoded;
	}
	
	/**
	 * Only spaces are replaced. The regex " " is a literal space, so "a b" becomes "a%20b".
	 */
	public static String encodeSpecialChars(String str){
		return str.replaceAll(" ", "%20");
	}
	
	/**
	 * "/p?x=1" becomes "/p". Everything from the first '?' onward is dropped.
	 */
	public static String stripParams(String pathWithParams){
		int paramsIdx = pathWithParams.indexOf("?");
		return paramsIdx >= 0 ? pathWithParams.substring(0, paramsIdx) : pathWithParams;
	}
	
	/**
	 * "/p?x=1" becomes "?x=1", keeping the '?'. The result is null when there is no '?'.
	 */
	public static String cutParams(String pathWithParams){
		int paramsIdx = pathWithParams.indexOf("?");
		return paramsIdx >= 0 ? pathWithParams.substring(paramsIdx, pathWithParams.length()) : null;
	}
	

	
	/**
	 * A null or empty array gives "". A single element is returned as is, without the separator.
	 */
	public static String join(String separator, String... strings){
		if(strings == null || strings.length == 0){
			return "";
		}
		if(strings.length == 1){
			return strings[0];
		}
		StringBuilder sb = new StringBuilder();
		sb.append(strings[0]);
		
		for (int i = 1; i < strings.length; i++) {
			sb.append(separator).append(strings[i]);
		}
		
		return sb.toString();
	}
	
	/**
	 * Uses the first '(' and the first ')'. "f (a) (b)" gives "a". When either is missing or they
	 * are out of order, the input is returned unchanged.
	 */
	public static String cutPartInParenthesis(String fullString){
		int begIdx = fullString.indexOf("(");
		int endIdx = fullString.indexOf(")");
		if(begIdx < 0 || endIdx < 0 || begIdx >= endIdx){
			return fullString;
		}
		return fullString.substring(begIdx + 1, endIdx);
	}
	

	/**
	 * Each char of the string holds one byte of the gzip data, so it is turned into bytes as
	 * ISO-8859-1 before gunzipping. Line breaks in the result are dropped because the lines are
	 * concatenated directly.
	 */
	private static String decompressGzip(String compressedStr) throws IOException{
		GZIPInputStream gzipStream = new GZIPInputStream(new ByteArrayInputStream(compressedStr.getBytes("ISO-8859-1")));
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(gzipStream, "UTF-8"));
			String line;
			String outputString = "";
			while((line = reader.readLine()) != null){
				outputString += line;
			}
			return outputString;
		} finally {
			gzipStream.close();
		}
	}
	
	/**
	 * Decompress compressed string using given method of compression.
	 * Current supported value of {@code compressMethod} is: gzip
	 * @param compressedStr - compressed string
	 * @param compressMethod
	 * @return decompressed string or original string if decompression failed
	 */
	public static String decompress(String compressedStr, String compressMethod){
		String decompressedStr = compressedStr;
		// Only "gzip" is handled. Any other method, including null, returns the input unchanged,
		// and so does an IOException.
		if(gzipMethod.equals(compressMethod) && compressedStr != null){
			try {
				decompressedStr = decompressGzip(compressedStr);
			} catch (IOException e) {
				logger.log(Level.ALL, String.format("Exception occurred during decompression of string: %s", compressedStr), e);
			}
		}
		return decompressedStr;
	}
	
	/**
	 * Return urldecoded string, using UTF-8 encoding.
	 * If for any reason decoding failed, null will be returned.
	 * @param urlstr
	 * @return urldecoded string, or null if it fails.
	 */
	public static String decodeUrl(String urlstr){
		try {
			return URLDecoder.decode(urlstr, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			logger.log(Level.WARNING, String.format("Encoding '%s' is not supported", "UTF-8"), e);
		} catch (IllegalArgumentException e) {
			logger.log(Level.WARNING, String.format("Cannot decode URL '%s'", urlstr), e);
		}
		return null;
	}
	
	/**
	 * Decodes of string, using method as the string's encoding method. 
	 * Currently supported decoding method is: urlencode
	 * @param str - encoded string
	 * @param method - encoding method
	 * @return decoded string
	 */
	public static String decode(String str, String method){
		String decodedStr = str;

		// Only "urlencode" changes the string, and it may return null on failure. Both "base64"
		// and other non-empty methods are logged and left unchanged. A null or empty method is
		// silently left unchanged.
		if(urlencodeMethod.equals(method)){
			decodedStr = decodeUrl(str);
		} else if (base64Method.equals(method)){
			logger.log(Level.ALL, String.format("Encoding method %s is not supported", method));
		} else if (method != null && !method.isEmpty()){
			logger.log(Level.ALL, String.format("Encoding method %s is not supported", method));
		}
		
		return decodedStr;
	}
	
	public static String[] getParams(String urlWithParams){
		// The fragment after the first '#' is removed before splitting. "a=1&b=2#f" gives ["a=1",
		// "b=2"].
		int idxOfHash = urlWithParams.indexOf("#");
		if(idxOfHash >= 0){
			urlWithParams = urlWithParams.substring(0, idxOfHash);
		}
		return urlWithParams.split("&");
	}
	
	public static String[] getParams(String urlWithParams, String decompressionMethod, String decodingMethod){
		int idxOfHash = urlWithParams.indexOf("#");
		if(idxOfHash >= 0){
			urlWithParams = urlWithParams.substring(0, idxOfHash);
		}
		String[] params = urlWithParams.split("&");
		String[] transformedParams = new String[params.length];
		for (int i = 0; i < params.length; i++) {
			// split drops trailing empty strings, so "a=" gives ["a"] and its only element is
			// treated as the value. "a=b=c" has three parts and is left untransformed.
			String[] nameVal = params[i].split("=");
			if(nameVal != null && (nameVal.length == 1 || nameVal.length == 2)){
				// Decoding runs before decompression, and that order must be kept.
				nameVal[nameVal.length - 1] = decode(nameVal[nameVal.length - 1], decodingMethod);
				nameVal[nameVal.length - 1] = decompress(nameVal[nameVal.length - 1], decompressionMethod);
			}
			transformedParams[i] = join("=", nameVal);
		}
		
		return transformedParams;
	}

}
