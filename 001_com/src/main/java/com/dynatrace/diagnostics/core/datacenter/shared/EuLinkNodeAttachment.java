package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.core.datacenter.shared.AbstractNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.AttachmentType;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * Node attachment for link actions.
 */
@SerializedBy( "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory" )
public final class EuLinkNodeAttachment extends AbstractNodeAttachment {

	private static final long serialVersionUID = 1L;
	public static final AttachmentType<EuLinkNodeAttachment> TYPE = AttachmentType.create( 9 );
	/**
	 * Link types. The 0 left by the no-arg constructor matches none of them.
	 */
	public static final int TYPE_SUB_FRAME = 1;
	public static final int TYPE_WEB_REQUEST = 2;
	public static final int TYPE_SUB_ACTION = 3;
	
	private int type;
	private int latency;

	/**
	 * Constructor.
	 */
	public EuLinkNodeAttachment(int type, int latency) {
		// Type and latency are stored without validation.
		super( TYPE );
		this.type = type;
		this.latency = latency;
	}

	/** Default Constructor */
	public EuLinkNodeAttachment() {
		super( TYPE );
	}

	/**
	 * Returns link action type.
	 * @return link action type
	 */
	public int getType() {
		return this.type;
	}

	/**
	 * Sets link action type.
	 * @param type link action type
	 */
	public void setType(int type) {
		this.type = type;
	}


	/**
	 * Returns link latency.
	 * @return link latency
	 */
	public int getLatency() {
		return this.latency;
	}

	public void setLatency(int latency) {
		this.latency = latency;
	}

	/**
	 * Returns a String description of the state of the EuLink object.
	 * This method is for internal usage only, do not rely on or use the format.
	 * @return A String object representing the EuLink object.
	 */
	@Override
	public String toString(){
		// Prints only the type, not the latency. An unknown type appears as "type=null".
		StringBuilder builder = new StringBuilder();
		builder.append("EuLinkNodeAttachment[");
		builder.append("type=");
		builder.append(linkTypeAsString());
		builder.append("]");
		return builder.toString();
	}
	/**
	 * Returns the link type as text.
	 * @return link type text, or null for an unknown type.
	 */
	public String linkTypeAsString(){
		// Any type other than the three constants returns null, so callers must handle a null
		// text.
		switch(type){
			case TYPE_SUB_FRAME :   	return "frame";
			case TYPE_WEB_REQUEST:  	return "requests";
			case TYPE_SUB_ACTION: 		return "actions";
			default:					return null;
		}
	}
}
