/*
 * Holds a single boolean, sameClient, as a node attachment registered under attachment type 53 and
 * serialized through the factory named in @SerializedBy. The flag can be set by the constructor or
 * the setter and is printed by toString.
 */
package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.core.datacenter.shared.AbstractNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.AttachmentType;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class EuWebSocketResponseNodeAttachment extends AbstractNodeAttachment {
	
	private static final long serialVersionUID = 1L;
	
	private static final AttachmentType<EuWebSocketResponseNodeAttachment> TYPE = AttachmentType.create(53);
	
	private boolean sameClient;
	
	public EuWebSocketResponseNodeAttachment(final boolean sameClient) {
		super(TYPE);
		this.sameClient = sameClient;
	}

	/**
	 * Leaves sameClient at the Java default of false until setSameClient is called.
	 */
	public EuWebSocketResponseNodeAttachment() {
		super(TYPE);
    }
    
    public boolean isSameClient() {
    	return sameClient;
    }
    
    public void setSameClient(boolean sameClient){
    	this.sameClient = sameClient;
    }

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// The output spans three lines: a header, the flag, and a closing bracket.
		builder.append("EuWebResponseNodeAttachment[");
		builder.append("\n  sameClient = " + sameClient);
		builder.append("\n]");
		return builder.toString();
	}
}
