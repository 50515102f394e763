/*
 * Holds localized display texts for string-match operators and for HTTP status codes. Eclipse OSGi
 * NLS fills them in from the properties bundle named by BUNDLE_NAME when the class is first
 * initialized. Each public static String field receives the value of the bundle key spelled
 * exactly like the field, so callers just read the fields. The class is never instantiated, and
 * renaming a field also means renaming its key in the properties files.
 */
package com.dynatrace.diagnostics.sdk.string;

import org.eclipse.osgi.util.NLS;

/**
 * Localized messages of the string package.
 */
public class Messages extends NLS {
	
	/**
	 * Base name of the properties bundle, in dotted form, which NLS resolves on the class path,
	 * trying locale-specific variants of the same base name. The static initializer below passes
	 * it together with this class, so NLS knows both where to read keys and which class's static
	 * fields to assign.
	 */
	private static final String BUNDLE_NAME = "com.dynatrace.diagnostics.sdk.string.messages"; //$NON-NLS-1$
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class only serves as a container of static fields; NLS writes to those fields
	 * by reflection during class initialization and needs no instance.
	 */
	private Messages() {
		// do not instantiate
	}

	/**
	 * Labels for the string comparison operators. The twelve keys form six positive and negated
	 * pairs, such as EQUALS with UNEQUAL, CONTAINS with DOES_NOT_CONTAIN and REGULAR_EXPRESSION
	 * with NOT_REGEX. Each label is looked up by its exact field name.
	 */
	public static String StringMatch_EQUALS;
	public static String StringMatch_MATCHES;
	public static String StringMatch_STARTS_WITH;
	public static String StringMatch_ENDS_WITH;
	public static String StringMatch_CONTAINS;
	public static String StringMatch_REGULAR_EXPRESSION;
	/**
	 * The negated regular expression label sits between the positive and negated groups only in
	 * this source order; NLS matches keys by name, so field order has no effect on which text a
	 * field receives.
	 */
	public static String StringMatch_NOT_REGEX;	
	public static String StringMatch_UNEQUAL;
	public static String StringMatch_DOES_NOT_CONTAIN;
	public static String StringMatch_DOES_NOT_MATCH;
	public static String StringMatch_STARTS_NOT_WITH;
	public static String StringMatch_ENDS_NOT_WITH;
    
    /**
     * Short display names of HTTP status codes, one field per code. The number inside each field
     * name is the status code, for example NAME_404_NOT_FOUND for 404, so a code maps to a field
     * only through this naming, not through any lookup table here.
     */
    public static String HTTPResponseCode_NAME_100_CONTINUE;
    public static String HTTPResponseCode_NAME_101_SWITCHING_PROTOCOLS;
    public static String HTTPResponseCode_NAME_102_PROCESSING;
    public static String HTTPResponseCode_NAME_200_OK;
    public static String HTTPResponseCode_NAME_201_CREATED;
    public static String HTTPResponseCode_NAME_202_ACCEPTED;
    public static String HTTPResponseCode_NAME_203_NON_AUTHORITATIVE_INFORMATION;
    public static String HTTPResponseCode_NAME_204_NO_CONTENT;
    public static String HTTPResponseCode_NAME_205_RESET_CONTENT;
    public static String HTTPResponseCode_NAME_206_PARTIAL_CONTENT;
    public static String HTTPResponseCode_NAME_207_MULTI_STATUS;
    public static String HTTPResponseCode_NAME_300_MULTIPLE_CHOICES;
    public static String HTTPResponseCode_NAME_301_MOVED_PERMANENTLY;
    public static String HTTPResponseCode_NAME_302_MOVED_TEMPORARILY;
    public static String HTTPResponseCode_NAME_303_SEE_OTHER;
    public static String HTTPResponseCode_NAME_304_NOT_MODIFIED;
    public static String HTTPResponseCode_NAME_305_USE_PROXY;
    public static String HTTPResponseCode_NAME_306_SWITCH_PROXY;
    public static String HTTPResponseCode_NAME_307_TEMPORARY_REDIRECT;
    public static String HTTPResponseCode_NAME_400_BAD_REQUEST;
    public static String HTTPResponseCode_NAME_401_UNAUTHORIZED;
    public static String HTTPResponseCode_NAME_402_PAYMENT_REQUIRED;
    public static String HTTPResponseCode_NAME_403_FORBIDDEN;
    public static String HTTPResponseCode_NAME_404_NOT_FOUND;
    public static String HTTPResponseCode_NAME_405_METHOD_NOT_ALLOWED;
    public static String HTTPResponseCode_NAME_406_NOT_ACCEPTABLE;
    public static String HTTPResponseCode_NAME_407_PROXY_AUTHENTICATION_REQUIRED;
    public static String HTTPResponseCode_NAME_408_REQUEST_TIMEOUT;
    public static String HTTPResponseCode_NAME_409_CONFLICT;
    public static String HTTPResponseCode_NAME_410_GONE;
    public static String HTTPResponseCode_NAME_411_LENGTH_REQUIRED;
    public static String HTTPResponseCode_NAME_412_PRECONDITION_FAILED;
    public static String HTTPResponseCode_NAME_413_REQUEST_ENTITY_TOO_LARGE;
    public static String HTTPResponseCode_NAME_414_REQUEST_URI_TOO_LONG;
    public static String HTTPResponseCode_NAME_415_UNSUPPORTED_MEDIA_TYPE;
    public static String HTTPResponseCode_NAME_416_REQUESTED_RANGE_NOT_SATISFIABLE;
    public static String HTTPResponseCode_NAME_417_EXPECTATION_FAILED;   
    public static String HTTPResponseCode_NAME_422_UNPROCESSABLE_ENTITY;
    public static String HTTPResponseCode_NAME_423_LOCKED;
    public static String HTTPResponseCode_NAME_424_FAILED_DEPENDENCY;
    public static String HTTPResponseCode_NAME_425_UNORDERED_COLLECTION;
    public static String HTTPResponseCode_NAME_426_UPGRADE_REQUIRED;                                
    /**
     * The codes from here through 499 are kept in the same numeric order as the rest, so the name
     * block and the description block can be compared line by line when keys are added.
     */
    public static String HTTPResponseCode_NAME_444_NO_RESPONSE;
    public static String HTTPResponseCode_NAME_449_RETRY_WITH;
    public static String HTTPResponseCode_NAME_450_BLOCKED_BY_WINDOWS_PARENTAL_CONTROLS;
    public static String HTTPResponseCode_NAME_499_CLIENT_CLOSED_REQUEST;
    public static String HTTPResponseCode_NAME_500_INTERNAL_SERVER_ERROR;
    public static String HTTPResponseCode_NAME_501_NOT_IMPLEMENTED;
    public static String HTTPResponseCode_NAME_502_BAD_GATEWAY;
    public static String HTTPResponseCode_NAME_503_SERVICE_UNAVAILABLE;
    public static String HTTPResponseCode_NAME_504_GATEWAY_TIMEOUT;
    public static String HTTPResponseCode_NAME_505_HTTP_VERSION_NOT_SUPPORTED;
    public static String HTTPResponseCode_NAME_506_VARIANT_ALSO_NEGOTIATES;
    public static String HTTPResponseCode_NAME_507_INSUFFICIENT_STORAGE;
    public static String HTTPResponseCode_NAME_509_BANDWITH_LIMIT_EXCEEDED;
    public static String HTTPResponseCode_NAME_510_NOT_EXTENDED;
    
    /**
     * Longer descriptions for the same status codes listed in the name block above, again one
     * field per code. A name field and a description field belong together only through the shared
     * number and suffix in their names, for example NAME_200_OK and DESCRIPTION_200_OK.
     */
    public static String HTTPResponseCode_DESCRIPTION_100_CONTINUE;
    public static String HTTPResponseCode_DESCRIPTION_101_SWITCHING_PROTOCOLS;
    public static String HTTPResponseCode_DESCRIPTION_102_PROCESSING;
    public static String HTTPResponseCode_DESCRIPTION_200_OK;
    public static String HTTPResponseCode_DESCRIPTION_201_CREATED;
    public static String HTTPResponseCode_DESCRIPTION_202_ACCEPTED;
    public static String HTTPResponseCode_DESCRIPTION_203_NON_AUTHORITATIVE_INFORMATION;
    public static String HTTPResponseCode_DESCRIPTION_204_NO_CONTENT;
    public static String HTTPResponseCode_DESCRIPTION_205_RESET_CONTENT;
    public static String HTTPResponseCode_DESCRIPTION_206_PARTIAL_CONTENT;
    public static String HTTPResponseCode_DESCRIPTION_207_MULTI_STATUS;
    public static String HTTPResponseCode_DESCRIPTION_300_MULTIPLE_CHOICES;
    public static String HTTPResponseCode_DESCRIPTION_301_MOVED_PERMANENTLY;
    public static String HTTPResponseCode_DESCRIPTION_302_MOVED_TEMPORARILY;
    public static String HTTPResponseCode_DESCRIPTION_303_SEE_OTHER;
    public static String HTTPResponseCode_DESCRIPTION_304_NOT_MODIFIED;
    public static String HTTPResponseCode_DESCRIPTION_305_USE_PROXY;
    public static String HTTPResponseCode_DESCRIPTION_306_SWITCH_PROXY;
    public static String HTTPResponseCode_DESCRIPTION_307_TEMPORARY_REDIRECT;
    public static String HTTPResponseCode_DESCRIPTION_400_BAD_REQUEST;
    public static String HTTPResponseCode_DESCRIPTION_401_UNAUTHORIZED;
    public static String HTTPResponseCode_DESCRIPTION_402_PAYMENT_REQUIRED;
    public static String HTTPResponseCode_DESCRIPTION_403_FORBIDDEN;
    public static String HTTPResponseCode_DESCRIPTION_404_NOT_FOUND;
    public static String HTTPResponseCode_DESCRIPTION_405_METHOD_NOT_ALLOWED;
    public static String HTTPResponseCode_DESCRIPTION_406_NOT_ACCEPTABLE;
    public static String HTTPResponseCode_DESCRIPTION_407_PROXY_AUTHENTICATION_REQUIRED;
    public static String HTTPResponseCode_DESCRIPTION_408_REQUEST_TIMEOUT;
    public static String HTTPResponseCode_DESCRIPTION_409_CONFLICT;
    public static String HTTPResponseCode_DESCRIPTION_410_GONE;
    public static String HTTPResponseCode_DESCRIPTION_411_LENGTH_REQUIRED;
    public static String HTTPResponseCode_DESCRIPTION_412_PRECONDITION_FAILED;
    public static String HTTPResponseCode_DESCRIPTION_413_REQUEST_ENTITY_TOO_LARGE;
    public static String HTTPResponseCode_DESCRIPTION_414_REQUEST_URI_TOO_LONG;
    public static String HTTPResponseCode_DESCRIPTION_415_UNSUPPORTED_MEDIA_TYPE;
    public static String HTTPResponseCode_DESCRIPTION_416_REQUESTED_RANGE_NOT_SATISFIABLE;
    public static String HTTPResponseCode_DESCRIPTION_417_EXPECTATION_FAILED;   
    public static String HTTPResponseCode_DESCRIPTION_422_UNPROCESSABLE_ENTITY;
    public static String HTTPResponseCode_DESCRIPTION_423_LOCKED;
    public static String HTTPResponseCode_DESCRIPTION_424_FAILED_DEPENDENCY;
    public static String HTTPResponseCode_DESCRIPTION_425_UNORDERED_COLLECTION;
    /**
     * The field name is used exactly as written as the bundle key, so the properties file must
     * carry this spelling for the text to be assigned.
     */
    public static String HTTPResponseCode_DESCRIPTION_426_UPGRAD_REQUIRED;                                
    public static String HTTPResponseCode_DESCRIPTION_444_NO_RESPONSE;
    public static String HTTPResponseCode_DESCRIPTION_449_RETRY_WITH;
    public static String HTTPResponseCode_DESCRIPTION_450_BLOCKED_BY_WINDOWS_PARENTAL_CONTROLS;
    public static String HTTPResponseCode_DESCRIPTION_499_CLIENT_CLOSED_REQUEST;
    public static String HTTPResponseCode_DESCRIPTION_500_INTERNAL_SERVER_ERROR;
    public static String HTTPResponseCode_DESCRIPTION_501_NOT_IMPLEMENTED;
    public static String HTTPResponseCode_DESCRIPTION_502_BAD_GATEWAY;
    public static String HTTPResponseCode_DESCRIPTION_503_SERVICE_UNAVAILABLE;
    public static String HTTPResponseCode_DESCRIPTION_504_GATEWAY_TIMEOUT;
    public static String HTTPResponseCode_DESCRIPTION_505_HTTP_VERSION_NOT_SUPPORTED;
    public static String HTTPResponseCode_DESCRIPTION_506_VARIANT_ALSO_NEGOTIATES;
    public static String HTTPResponseCode_DESCRIPTION_507_INSUFFICIENT_STORAGE;
    public static String HTTPResponseCode_DESCRIPTION_509_BANDWITH_LIMIT_EXCEEDED;
    /**
     * These fields are mutable public statics. NLS assigns them once during class initialization,
     * and any later assignment anywhere would change the text seen by every reader of that field.
     */
    public static String HTTPResponseCode_DESCRIPTION_510_NOT_EXTENDED;
}
