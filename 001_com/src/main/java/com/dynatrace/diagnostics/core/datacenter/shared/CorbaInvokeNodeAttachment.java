/*
 * A serializable node attachment that holds the byte counts sent and received. Its setters also
 * accept decimal strings. The static block registers the class under a fixed numeric id when the
 * class initializes.
 */
package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@Deprecated
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class CorbaInvokeNodeAttachment extends AbstractNodeAttachment {

	public static final int VERSION = 0;
	
	private static final long serialVersionUID = 1L;

	static{
		AbstractNodeAttachment.registerAttachement(CorbaInvokeNodeAttachment.class, 1229083203);
	}
	
	private int bytesSent;
	private int bytesReceived;

	public int getBytesReceived() {
		return bytesReceived;
	}

	public void setBytesReceived(int bytesReceived) {
		this.bytesReceived = bytesReceived;
	}
	
	/**
	 * Integer.parseInt throws NumberFormatException on null, empty or non-numeric text, and the
	 * field then keeps its old value.
	 */
	public void setBytesReceived(String bytesReceived){
		this.bytesReceived = Integer.parseInt(bytesReceived);
		
	}

	public int getBytesSent() {
		return bytesSent;
	}

	public void setBytesSent(int bytesSent) {
		this.bytesSent = bytesSent;
	}
	
	public void setBytesSent(String bytesSent){
		this.bytesSent = Integer.parseInt(bytesSent);
	}
	
}
