package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.core.datacenter.shared.AbstractNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.AttachmentType;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * Represents node attachment that is used to store the information about JNDI operations - lookup
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public final class JNDINodeAttachment extends AbstractNodeAttachment {

	private static final long serialVersionUID = 1L;
	
	/**
	 * The raw id byte is public so callers can match on it without going through TYPE.
	 */
	public static final byte ID = (byte) 24;
	public static final AttachmentType<JNDINodeAttachment> TYPE = AttachmentType.create(ID);
	/**
	 * Null until setLookupName is called; toString then prints "null".
	 */
	private String lookupName;
	
	/**
	 * Constructs a new JNDINodeAttachment instance.
	 */
	public JNDINodeAttachment() {
		super(TYPE);
	}

	/**
	 * Returns the name of the JNDI lookup.
	 * @return the lookup name
	 */
	public String getLookupName() {
		return this.lookupName;
	}
	
	/**
	 * Sets the value of the JNDI lookup name.
	 * @param name the name to use 
	 */
	public void setLookupName(String name) {
		lookupName = name;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Output looks like "<class name>: lookupName - <name>".
		StringBuffer buffer = new StringBuffer();
		buffer.append(getClass().getName()).append(": ");
		buffer.append("lookupName - ").append(this.getLookupName());
		return buffer.toString();
	}
}
