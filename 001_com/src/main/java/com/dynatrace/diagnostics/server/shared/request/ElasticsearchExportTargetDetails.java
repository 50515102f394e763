/*
 * Export target details for an Elasticsearch destination. The shared connection, credential, queue
 * and flush settings go to AbstractExportTargetDetails, and this class adds an index name and a
 * simple HTTP mode flag.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class ElasticsearchExportTargetDetails extends AbstractExportTargetDetails {

	private static final long serialVersionUID = 7287837482192439915L;
	
	private String index;
	private boolean simpleHttpMode;
	
	/**
	 * Unlike the other constructor, this one lets the caller choose the target type, so an
	 * instance can be declared as any TargetType.
	 */
	public ElasticsearchExportTargetDetails(ExportTargetDetails.TargetType targetType, String url, String username, String password,
										int maxQueueSize, int flushInterval, boolean allowUntrustedSSL,
										boolean useBasicHttpAuthentication, String index, boolean simpleHttpMode) {
		super(url, username, password, targetType, maxQueueSize, flushInterval, allowUntrustedSSL,
				useBasicHttpAuthentication);
		this.index = index;
		this.simpleHttpMode = simpleHttpMode;
	}
	
	public ElasticsearchExportTargetDetails(String url, String username, String password, int maxQueueSize,
										int flushInterval, boolean allowUntrustedSSL, boolean useBasicHttpAuthentication,
										String index, boolean simpleHttpMode) {
		// Fixes the target type to ELASTICSEARCH, and the superclass takes it after the password
		// rather than first as in the other constructor.
		super(url, username, password, ExportTargetDetails.TargetType.ELASTICSEARCH, maxQueueSize, flushInterval, allowUntrustedSSL,
				useBasicHttpAuthentication);
		this.index = index;
		this.simpleHttpMode = simpleHttpMode;
	}

	public boolean isSimpleHttpMode() {
		return simpleHttpMode;
	}

	/**
	 * Despite its name, this sets the flag to the given value and so can also turn simple mode
	 * off.
	 */
	public void enableSimpleHttpMode(boolean simpleHttpMode) {
		this.simpleHttpMode = simpleHttpMode;
	}

	public String getIndex() {
		return index;
	}
	
	public void setIndex(String index) {
		this.index = index;
	}

}
