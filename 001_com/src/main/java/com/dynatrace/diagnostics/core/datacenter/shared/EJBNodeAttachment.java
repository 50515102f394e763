package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.core.datacenter.shared.AbstractNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.AttachmentType;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/** Node attachment to store EJB specific information. */
@SerializedBy( "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory" )
public final class EJBNodeAttachment extends AbstractNodeAttachment {

	private static final long serialVersionUID = 1L;
	public static final AttachmentType<EJBNodeAttachment> TYPE = AttachmentType.create( 20 );

	/** EJB type. */
	private byte eJBType;

	/** Default constructor */
	public EJBNodeAttachment() {
		// Leaves the EJB type at 0 until a setter runs.
		super( TYPE );
	}

	/**
	 * Returns EJB type.
	 * @return EJB type.
	 */
	public byte getEJBType() {
		return eJBType;
	}

	/**
	 * Sets EJB type.
	 * @param type EJB type.
	 */
	public void setEJBType( byte type ) {
		this.eJBType = type;
	}
	
	/**
	 * Byte.parseByte throws NumberFormatException for null, non-numeric or out-of-range input,
	 * e.g. "200" outside -128..127.
	 */
	public void setEJBType(String type) {
	    setEJBType(Byte.parseByte(type));
	}

}
