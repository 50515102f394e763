/*
 * Holds the data of a web service call attachment: the endpoint, operation name, HTTP tag, request
 * and response byte counts, and the communication side, each exposed through plain getters and
 * setters. A static block registers the class with AbstractNodeAttachment under two ids, while
 * getId reports only 19.
 */
package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.types.purepath.nodeattachment.CommunicationSideAttachment;

import com.dynatrace.diagnostics.util.serializer.Confidential;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public final class WebserviceCallNodeAttachment extends AbstractCommunicationNodeAttachment {

	private static final long	serialVersionUID	= 1L;

	@Confidential
	private String				endpoint;

	private String				operationName;

	private String				httpTag;

	/**
	 * A value of -1 marks an unknown byte count; both byte setters store -1 for any value of zero
	 * or less, so setBytesRequest(0) leaves -1.
	 */
	private int					bytesRequest		= -1;
	private int					bytesResponse		= -1;

	private byte				side;

	static {
		// The class is registered under both 4412247 and 19.
		AbstractNodeAttachment.registerAttachement(WebserviceCallNodeAttachment.class, 4412247);
		AbstractNodeAttachment.registerAttachement(WebserviceCallNodeAttachment.class, 19);
	}

	public String getEndpoint() {
		return endpoint;
	}

	public void setEndpoint(String endpoint) {
		this.endpoint = endpoint;
	}

	public String getOperationName() {
		return operationName;
	}

	public void setOperationName(String methodName) {
		this.operationName = methodName;
	}

	public String getHttpTag() {
		return this.httpTag;
	}

	public void setHttpTag(String httpTag) {
		this.httpTag = httpTag;
	}

	public int getBytesResponse() {
		return bytesResponse;
	}

	public void setBytesResponse(int bytesResponse) {
		if (bytesResponse <= 0) {
			this.bytesResponse = -1;
		} else {
			this.bytesResponse = bytesResponse;
		}
	}

	public int getBytesRequest() {
		return bytesRequest;
	}

	public void setBytesRequest(int bytesRequest) {
		if (bytesRequest <= 0) {
			this.bytesRequest = -1;
		} else {
			this.bytesRequest = bytesRequest;
		}
	}

	@Override
	public byte getId() {
		return 19;
	}

	public void setCommunicationSide(byte side) {
		this.side = side;
	}

	@Override
	public byte getCommunicationSide() {
		return side;
	}

	/**
	 * The result is always Webservice, whatever side has been set.
	 */
	public CommunicationSideAttachment.CommunicationTechnology getCommunicationTechnology() {
		return CommunicationSideAttachment.CommunicationTechnology.Webservice;
	}

}
