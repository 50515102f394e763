/*
 * Web-request event attachment whose constructor sets the WEBREQUEST type. It carries the response
 * text and the byte counts sent and received.
 */
package com.dynatrace.diagnostics.core.datacenter.events.uem.mobile;

public class MobileWebRequestAttachment extends MobileBaseEventAttachment {

	/**
	 * Defaults to null, not "-" as in the sibling attachments; the byte counts use -1 for unset.
	 */
	private String response = null;

	private long bytesSent = -1;

	private long bytesReceived = -1;

	public MobileWebRequestAttachment() {
		setEventType(MobileBaseEventAttachment.EventType.WEBREQUEST);
	}
	
	public String getResponse() {
		return response;
	}
	
	public void setResponse(String response) {
		this.response = response;
	}
	
	public long getBytesSent() {
		return bytesSent;
	}
	
	public void setBytesSent(long bytesSent) {
		this.bytesSent = bytesSent;
	}
	
	public long getBytesReceived() {
		return bytesReceived;
	}
	
	public void setBytesReceived(long bytesReceived) {
		this.bytesReceived = bytesReceived;
	}
}
