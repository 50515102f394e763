/*
 * Lists the fields a CAS UEM record may carry. Each constant pairs a short identifier with a
 * DCRumDataFieldType and a flag saying whether the field is persistable. getPersistableFields
 * filters the constants by that flag. toString renders a field as its identifier, a colon and the
 * type key.
 */
package com.dynatrace.diagnostics.core.dcrum;

import java.util.EnumSet;

public enum CasUemField {

	/**
	 * Constants without a third argument go through the two-argument constructor and are not
	 * persistable: RECORD_TYPE, SERVER_IP, VISIT_ID and every constant from APDEX through
	 * NAVIGATION_TIMING_STEPS_PROCESSING_TIME.
	 */
	RECORD_TYPE("type", DCRumDataFieldType.TXT),
	TIMESTAMP("ts", DCRumDataFieldType.LONG, true),
	APPLICATION("app", DCRumDataFieldType.TXT, true),
	USER_ACTION_NAME("uaName", DCRumDataFieldType.TXT, true),
	SOURCE_URL("srcURL", DCRumDataFieldType.TXT, true),
	TARGET_URL("dstURL", DCRumDataFieldType.TXT, true),
	SERVER_IP("srvIP", DCRumDataFieldType.IP),
	CLIENT_IP("cliIP", DCRumDataFieldType.IP, true),
	CLIENT_NAME("cliName", DCRumDataFieldType.TXT, true),
	CLIENT_TYPE("cliType", DCRumDataFieldType.TXT, true),
	VISIT_ID("visit", DCRumDataFieldType.LONG),
	OS_TYPE("osType", DCRumDataFieldType.TXT, true),
	OS_VERSION("osVersion", DCRumDataFieldType.TXT, true),
	BROWSER("browser", DCRumDataFieldType.TXT, true),
	BROWSER_VERSION("browserVer", DCRumDataFieldType.TXT, true),
	PAGE_TITLE("pageTitle", DCRumDataFieldType.TXT, true),
	APDEX("apdex", DCRumDataFieldType.TXT),
	STATUS("status", DCRumDataFieldType.TXT),
	REQUEST_NUMBER("reqNum", DCRumDataFieldType.INT),
	USER_ACTION_RESPONSE_TIME("uaTime", DCRumDataFieldType.INT),
	DOWNLOAD_SIZE("downloadSize", DCRumDataFieldType.INT),
	DOCUMENT_LOAD_TIME("docLoadTime", DCRumDataFieldType.INT),
	LOAD_TIME("loadTime", DCRumDataFieldType.INT),
	NETWORK_LATENCY("netLatency", DCRumDataFieldType.INT),
	NETWORK_TIME("netTime", DCRumDataFieldType.INT),
	SERVER_TIME("srvTime", DCRumDataFieldType.INT),
	CLIENT_TIME("cliTime", DCRumDataFieldType.INT),
	THIRD_PARTY_TIME("3rdTime", DCRumDataFieldType.INT),
	CDN_TIME("cdnTime", DCRumDataFieldType.INT),
	PERCEIVED_RENDER_TIME("precRenderTime", DCRumDataFieldType.INT),
	NAVIGATION_TIMINING_LANDMARKS_REQUEST_START("navReqStart", DCRumDataFieldType.INT),
	NAVIGATION_TIMINING_LANDMARKS_DOCUMENT_FETCH_DONE("navDocFetchDone", DCRumDataFieldType.INT),
	NAVIGATION_TIMINING_LANDMARKS_DOCUMENT_INTERACTIVE("navDocInteractive", DCRumDataFieldType.INT),
	NAVIGATION_TIMINING_STEPS_DNS_TIME("navDNSTime", DCRumDataFieldType.INT),
	NAVIGATION_TIMINING_STEPS_CONNECT_TIME("navConnTime", DCRumDataFieldType.INT),
	NAVIGATION_TIMINING_STEPS_SSL_SETUP_TIME("navSSLTime", DCRumDataFieldType.INT),
	NAVIGATION_TIMINING_STEPS_URL_REDIRECTION_TIME("navRedirectTime", DCRumDataFieldType.INT),
	NAVIGATION_TIMINING_STEPS_DOCUMENT_REQUEST_TIME("navDocReqTime", DCRumDataFieldType.INT),
	NAVIGATION_TIMINING_STEPS_DOCUMENT_RESPONSE_TIME("navDocRespTime", DCRumDataFieldType.INT),
	NAVIGATION_TIMINING_STEPS_PROCESSING_TIME("navProcTime", DCRumDataFieldType.INT),
	DEVICE_MANUFACTURER("deviceManufacturer", DCRumDataFieldType.TXT, true),
	DEVICE_NAME("deviceName", DCRumDataFieldType.TXT, true);

	/**
	 * Short key returned by getIdentifier and used as the first half of toString.
	 */
	private final String identifier;
	private final DCRumDataFieldType fieldType;
	/**
	 * Read only by getPersistableFields to decide whether a constant joins the returned set.
	 */
	private final boolean persistable;

	/**
	 * Sets persistable to false, so a constant must pass true explicitly to be returned by
	 * getPersistableFields.
	 */
	private CasUemField(String identifier, DCRumDataFieldType fieldType) {
		this(identifier, fieldType, false);
	}

	private CasUemField(String identifier, DCRumDataFieldType fieldType, boolean persistable) {
		this.identifier = identifier;
		this.fieldType = fieldType;
		this.persistable = persistable;
	}

	public String getIdentifier() {
		return identifier;
	}

	@Override
	public String toString() {
		// For example, TIMESTAMP gives "ts:long" and CLIENT_IP gives "cliIP:ip".
		return identifier + ":" + fieldType.getKey();
	}

	/**
	 * Builds a new EnumSet on every call. EnumSet iterates in declaration order, so callers see
	 * TIMESTAMP, APPLICATION, USER_ACTION_NAME and so on, ending with DEVICE_NAME.
	 */
	public static Iterable<CasUemField> getPersistableFields() {
		final EnumSet<CasUemField> set = EnumSet.noneOf(CasUemField.class);
		for (CasUemField field: values()) {
			if (field.persistable) {
				set.add(field);
			}
		}
		return set;
	}

}
