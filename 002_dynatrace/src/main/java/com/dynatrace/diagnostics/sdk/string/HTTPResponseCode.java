/*
 * Enumerates HTTP status codes, each holding its integer value, the same value as a string, and a
 * display name and description taken from Messages. Callers can look a constant up in three ways:
 * from an int through a map built once when the enum class initializes, from a string through a
 * scan of all constants, or from a HTTPResponseCodeClass to every constant it accepts. toString
 * prints the numeric string, so a constant shows as "404" rather than HTTP404. Codes with no
 * constant, such as 418 or 508, are found by neither lookup.
 */
package com.dynatrace.diagnostics.sdk.string;

import com.dynatrace.diagnostics.util.collections.New;
import com.dynatrace.diagnostics.util.modern.IntHashMap;

import java.util.EnumSet;

public enum HTTPResponseCode {
	
	
	/**
	 * Informational codes 1xx. Each constant passes its code twice, as an int and as the string of
	 * that same number. fromCode and fromCodeString only agree while the two values stay equal.
	 */
	HTTP100 (100, "100", Messages.HTTPResponseCode_NAME_100_CONTINUE, Messages.HTTPResponseCode_DESCRIPTION_100_CONTINUE),
	HTTP101 (101, "101", Messages.HTTPResponseCode_NAME_101_SWITCHING_PROTOCOLS, Messages.HTTPResponseCode_DESCRIPTION_101_SWITCHING_PROTOCOLS),
	HTTP102 (102, "102", Messages.HTTPResponseCode_NAME_102_PROCESSING, Messages.HTTPResponseCode_DESCRIPTION_102_PROCESSING),
	
	/**
	 * Success codes 2xx, running from 200 to 207 without gaps.
	 */
	HTTP200 (200, "200", Messages.HTTPResponseCode_NAME_200_OK, Messages.HTTPResponseCode_DESCRIPTION_200_OK),
	HTTP201 (201, "201", Messages.HTTPResponseCode_NAME_201_CREATED, Messages.HTTPResponseCode_DESCRIPTION_201_CREATED),
	HTTP202 (202, "202", Messages.HTTPResponseCode_NAME_202_ACCEPTED, Messages.HTTPResponseCode_DESCRIPTION_202_ACCEPTED ),
	HTTP203 (203, "203", Messages.HTTPResponseCode_NAME_203_NON_AUTHORITATIVE_INFORMATION, Messages.HTTPResponseCode_DESCRIPTION_203_NON_AUTHORITATIVE_INFORMATION),
	HTTP204 (204, "204", Messages.HTTPResponseCode_NAME_204_NO_CONTENT, Messages.HTTPResponseCode_DESCRIPTION_204_NO_CONTENT),
	HTTP205 (205, "205", Messages.HTTPResponseCode_NAME_205_RESET_CONTENT, Messages.HTTPResponseCode_DESCRIPTION_205_RESET_CONTENT),
	HTTP206 (206, "206", Messages.HTTPResponseCode_NAME_206_PARTIAL_CONTENT, Messages.HTTPResponseCode_DESCRIPTION_206_PARTIAL_CONTENT),
	HTTP207 (207, "207", Messages.HTTPResponseCode_NAME_207_MULTI_STATUS, Messages.HTTPResponseCode_DESCRIPTION_207_MULTI_STATUS),
	
	/**
	 * Redirection codes 3xx, running from 300 to 307 without gaps.
	 */
	HTTP300 (300, "300", Messages.HTTPResponseCode_NAME_300_MULTIPLE_CHOICES, Messages.HTTPResponseCode_DESCRIPTION_300_MULTIPLE_CHOICES),
	HTTP301 (301, "301", Messages.HTTPResponseCode_NAME_301_MOVED_PERMANENTLY, Messages.HTTPResponseCode_DESCRIPTION_301_MOVED_PERMANENTLY),
	HTTP302 (302, "302", Messages.HTTPResponseCode_NAME_302_MOVED_TEMPORARILY, Messages.HTTPResponseCode_DESCRIPTION_302_MOVED_TEMPORARILY),
	HTTP303 (303, "303", Messages.HTTPResponseCode_NAME_303_SEE_OTHER, Messages.HTTPResponseCode_DESCRIPTION_303_SEE_OTHER),
	HTTP304 (304, "304", Messages.HTTPResponseCode_NAME_304_NOT_MODIFIED, Messages.HTTPResponseCode_DESCRIPTION_304_NOT_MODIFIED),
	HTTP305 (305, "305", Messages.HTTPResponseCode_NAME_305_USE_PROXY, Messages.HTTPResponseCode_DESCRIPTION_305_USE_PROXY),
	HTTP306 (306, "306", Messages.HTTPResponseCode_NAME_306_SWITCH_PROXY, Messages.HTTPResponseCode_DESCRIPTION_306_SWITCH_PROXY),
	HTTP307 (307, "307", Messages.HTTPResponseCode_NAME_307_TEMPORARY_REDIRECT, Messages.HTTPResponseCode_DESCRIPTION_307_TEMPORARY_REDIRECT),
	
	/**
	 * Client error codes 4xx. After 417 the list is sparse: 422 to 426, then 444, 449, 450 and
	 * 499.
	 */
	HTTP400 (400, "400", Messages.HTTPResponseCode_NAME_400_BAD_REQUEST, Messages.HTTPResponseCode_DESCRIPTION_400_BAD_REQUEST),
	HTTP401 (401, "401", Messages.HTTPResponseCode_NAME_401_UNAUTHORIZED, Messages.HTTPResponseCode_DESCRIPTION_401_UNAUTHORIZED),
	HTTP402 (402, "402", Messages.HTTPResponseCode_NAME_402_PAYMENT_REQUIRED,Messages.HTTPResponseCode_DESCRIPTION_402_PAYMENT_REQUIRED ),
	HTTP403 (403, "403", Messages.HTTPResponseCode_NAME_403_FORBIDDEN, Messages.HTTPResponseCode_DESCRIPTION_403_FORBIDDEN),
	HTTP404 (404, "404", Messages.HTTPResponseCode_NAME_404_NOT_FOUND, Messages.HTTPResponseCode_DESCRIPTION_404_NOT_FOUND),
	HTTP405 (405, "405", Messages.HTTPResponseCode_NAME_405_METHOD_NOT_ALLOWED, Messages.HTTPResponseCode_DESCRIPTION_405_METHOD_NOT_ALLOWED),
	HTTP406 (406, "406", Messages.HTTPResponseCode_NAME_406_NOT_ACCEPTABLE, Messages.HTTPResponseCode_DESCRIPTION_406_NOT_ACCEPTABLE),
	HTTP407 (407, "407", Messages.HTTPResponseCode_NAME_407_PROXY_AUTHENTICATION_REQUIRED, Messages.HTTPResponseCode_DESCRIPTION_407_PROXY_AUTHENTICATION_REQUIRED),
	HTTP408 (408, "408", Messages.HTTPResponseCode_NAME_408_REQUEST_TIMEOUT, Messages.HTTPResponseCode_DESCRIPTION_408_REQUEST_TIMEOUT),
	HTTP409 (409, "409", Messages.HTTPResponseCode_NAME_409_CONFLICT, Messages.HTTPResponseCode_DESCRIPTION_409_CONFLICT),
	HTTP410 (410, "410", Messages.HTTPResponseCode_NAME_410_GONE, Messages.HTTPResponseCode_DESCRIPTION_410_GONE),
	HTTP411 (411, "411", Messages.HTTPResponseCode_NAME_411_LENGTH_REQUIRED, Messages.HTTPResponseCode_DESCRIPTION_411_LENGTH_REQUIRED),
	HTTP412 (412, "412", Messages.HTTPResponseCode_NAME_412_PRECONDITION_FAILED, Messages.HTTPResponseCode_DESCRIPTION_412_PRECONDITION_FAILED),
	HTTP413 (413, "413", Messages.HTTPResponseCode_NAME_413_REQUEST_ENTITY_TOO_LARGE, Messages.HTTPResponseCode_DESCRIPTION_413_REQUEST_ENTITY_TOO_LARGE),
	HTTP414 (414, "414", Messages.HTTPResponseCode_NAME_414_REQUEST_URI_TOO_LONG, Messages.HTTPResponseCode_DESCRIPTION_414_REQUEST_URI_TOO_LONG),
	HTTP415 (415, "415", Messages.HTTPResponseCode_NAME_415_UNSUPPORTED_MEDIA_TYPE, Messages.HTTPResponseCode_DESCRIPTION_415_UNSUPPORTED_MEDIA_TYPE),
	HTTP416 (416, "416", Messages.HTTPResponseCode_NAME_416_REQUESTED_RANGE_NOT_SATISFIABLE, Messages.HTTPResponseCode_DESCRIPTION_416_REQUESTED_RANGE_NOT_SATISFIABLE),
	HTTP417 (417, "417", Messages.HTTPResponseCode_NAME_417_EXPECTATION_FAILED, Messages.HTTPResponseCode_DESCRIPTION_417_EXPECTATION_FAILED),
	HTTP422 (422, "422", Messages.HTTPResponseCode_NAME_422_UNPROCESSABLE_ENTITY, Messages.HTTPResponseCode_DESCRIPTION_422_UNPROCESSABLE_ENTITY),
	HTTP423 (423, "423", Messages.HTTPResponseCode_NAME_423_LOCKED, Messages.HTTPResponseCode_DESCRIPTION_423_LOCKED),
	HTTP424 (424, "424",  Messages.HTTPResponseCode_NAME_424_FAILED_DEPENDENCY,  Messages.HTTPResponseCode_DESCRIPTION_424_FAILED_DEPENDENCY),
	HTTP425 (425, "425", Messages.HTTPResponseCode_NAME_425_UNORDERED_COLLECTION, Messages.HTTPResponseCode_DESCRIPTION_425_UNORDERED_COLLECTION),
	HTTP426 (426, "426",  Messages.HTTPResponseCode_NAME_426_UPGRADE_REQUIRED, Messages.HTTPResponseCode_DESCRIPTION_426_UPGRAD_REQUIRED),
	HTTP444 (444, "444",  Messages.HTTPResponseCode_NAME_444_NO_RESPONSE, Messages.HTTPResponseCode_DESCRIPTION_444_NO_RESPONSE),
	HTTP449 (449, "449", Messages.HTTPResponseCode_NAME_449_RETRY_WITH, Messages.HTTPResponseCode_DESCRIPTION_449_RETRY_WITH),
	HTTP450 (450, "450", Messages.HTTPResponseCode_NAME_450_BLOCKED_BY_WINDOWS_PARENTAL_CONTROLS, Messages.HTTPResponseCode_DESCRIPTION_450_BLOCKED_BY_WINDOWS_PARENTAL_CONTROLS),
	HTTP499 (499, "499", Messages.HTTPResponseCode_NAME_499_CLIENT_CLOSED_REQUEST, Messages.HTTPResponseCode_DESCRIPTION_499_CLIENT_CLOSED_REQUEST),
	
	/**
	 * Server error codes 5xx. 508 has no constant, so fromCode(508) finds no entry in the map.
	 */
	HTTP500 (500, "500", Messages.HTTPResponseCode_NAME_500_INTERNAL_SERVER_ERROR, Messages.HTTPResponseCode_DESCRIPTION_500_INTERNAL_SERVER_ERROR),
	HTTP501 (501, "501", Messages.HTTPResponseCode_NAME_501_NOT_IMPLEMENTED, Messages.HTTPResponseCode_DESCRIPTION_501_NOT_IMPLEMENTED),
	HTTP502 (502, "502", Messages.HTTPResponseCode_NAME_502_BAD_GATEWAY, Messages.HTTPResponseCode_DESCRIPTION_502_BAD_GATEWAY),
	HTTP503 (503, "503", Messages.HTTPResponseCode_NAME_503_SERVICE_UNAVAILABLE, Messages.HTTPResponseCode_DESCRIPTION_503_SERVICE_UNAVAILABLE),
	HTTP504 (504, "504", Messages.HTTPResponseCode_NAME_504_GATEWAY_TIMEOUT, Messages.HTTPResponseCode_DESCRIPTION_504_GATEWAY_TIMEOUT),
	HTTP505 (505, "505", Messages.HTTPResponseCode_NAME_505_HTTP_VERSION_NOT_SUPPORTED, Messages.HTTPResponseCode_DESCRIPTION_505_HTTP_VERSION_NOT_SUPPORTED),
	HTTP506 (506, "506", Messages.HTTPResponseCode_NAME_506_VARIANT_ALSO_NEGOTIATES, Messages.HTTPResponseCode_DESCRIPTION_506_VARIANT_ALSO_NEGOTIATES),
	HTTP507 (507, "507", Messages.HTTPResponseCode_NAME_507_INSUFFICIENT_STORAGE, Messages.HTTPResponseCode_DESCRIPTION_507_INSUFFICIENT_STORAGE),
	HTTP509 (509, "509", Messages.HTTPResponseCode_NAME_509_BANDWITH_LIMIT_EXCEEDED, Messages.HTTPResponseCode_DESCRIPTION_509_BANDWITH_LIMIT_EXCEEDED),
	HTTP510 (510, "510", Messages.HTTPResponseCode_NAME_510_NOT_EXTENDED, Messages.HTTPResponseCode_DESCRIPTION_510_NOT_EXTENDED),
	;
	
	/**
	 * The four fields are set only by the constructor and have no setters, so each constant's
	 * values are fixed once the enum loads.
	 */
	private int code;
	private String codeStr;
	private String displayName;
	private String description;
	
	HTTPResponseCode(int code, String codeStr, String displayName, String description) {
		this.code = code;
		this.codeStr = codeStr;
		this.displayName = displayName;
		this.description = description;
	}
	
	/**
	 * Static fields of an enum are initialized after all its constants exist, so values() is
	 * complete when buildCodeLookup runs here.
	 */
	private static final IntHashMap<HTTPResponseCode> codeLookup = buildCodeLookup();

	private static IntHashMap<HTTPResponseCode> buildCodeLookup() {
		IntHashMap<HTTPResponseCode> lookup = New.IntHashMap();
		
		for(HTTPResponseCode responseCode : values()) {
			// The map is keyed by the int code. A second constant with the same code would replace
			// the first in the map, leaving fromCode to find only the later one.
			lookup.put(responseCode.getCode(), responseCode);
		}
		
		return lookup;
	}
	
	/**
	 * Returns all HTTP response codes of a given class.
	 * 
	 * @param	responseCodeClass	The class the returned response codes should adhere to.
	 * @return	all HTTP response codes of a given class.
	 */
	public static EnumSet<HTTPResponseCode> getAllResponseCodesOfClass(HTTPResponseCodeClass responseCodeClass) {
		// Builds a fresh, empty set on each call and fills it by walking every constant, so
		// changing the result affects no other caller. Membership is decided entirely by
		// HTTPResponseCodeClass.containsResponseCode.
		EnumSet<HTTPResponseCode> responseCodes = EnumSet.noneOf(HTTPResponseCode.class);
		
		for(HTTPResponseCode responseCode : values()) {
			if (responseCodeClass.containsResponseCode(responseCode)) {
				responseCodes.add(responseCode);
			}
		}
		
		return responseCodes;
	}
	
	/**
	 * Returns the {@link HTTPResponseCode} object with the given response code.
	 * 
	 * @param codeStr	The code to convert to a {@link HTTPResponseCode}.
	 * 
	 * @return 			The response code for the given response code, or null if there is none.
	 */
	public static HTTPResponseCode fromCodeString(String codeStr) {
		// Linear scan using exact string equality. "404" gives HTTP404, while " 404" or "0404"
		// give null. A null argument matches nothing, because String.equals(null) is false, so it
		// also gives null.
		for(HTTPResponseCode responseCode : values()) {
			if (responseCode.getCodeString().equals(codeStr)) {
				return responseCode;
			}
		}
		
		return null;
	}

	
	/**
	 * Returns the {@link HTTPResponseCode} object for the given HTTP response code.
	 * 
	 * @param code	The code to convert to a {@link HTTPResponseCode}.
	 * 
	 * @return 		The response code for the given integer.
	 */
	public static HTTPResponseCode fromCode(int code) {
		// Uses the prebuilt map instead of scanning, e.g. fromCode(301) gives HTTP301.
		return codeLookup.get(code);
	}
	
	/**
	 * getCodeString and getCodeStr both return the same codeStr field.
	 */
	public String getCodeString() {
		return codeStr;
	}
	
	public int getCode() {
		return code;
	}
	
	public String getCodeStr() {
		return codeStr;
	}
	
	public String getDisplayName() {
		return displayName;
	}
	
	public String getDescription() {
		return description;
	}
	
	/**
	 * The string form is the bare code, e.g. HTTP503 prints as "503"; name() still gives HTTP503.
	 */
	@Override
	public String toString() {
		return getCodeString();
	}

}
