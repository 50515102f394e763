/*
 * Records one DOM modification as a kind byte plus a member name, and formats that name for
 * display according to the kind.
 */
package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.core.datacenter.shared.AbstractNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.AttachmentType;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/** Node attachment for DOM manipulation. */
@SerializedBy( "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory" )
public final class DomNodeAttachment extends AbstractNodeAttachment {

	private static final long serialVersionUID = 1L;
	public static final AttachmentType<DomNodeAttachment> TYPE = AttachmentType.create( 3 );

	/** DOM Modification type - method. */
	public static final int METHOD = 0;

	/** DOM Modification type - getter. */
	public static final int GET = 1;

	/** DOM Modification type - setter. */
	public static final int SET = 2;

	/** DOM Modification type - unknown. */
	public static final int UNKNOWN = 3;
	
	/**
	 * Compared against the int constants METHOD, GET, SET and UNKNOWN. It defaults to 0, so an
	 * instance from the no-arg constructor counts as METHOD.
	 */
	private byte kind;
	private String name;

	/** Default constructor */
	public DomNodeAttachment() {
		super( TYPE );
	}

	/**
	 * Convenience constructor
	 * @param kind
	 * @param name
	 */
	public DomNodeAttachment( byte kind, String name ) {
		super( TYPE );
		this.kind = kind;
		this.name = name;
	}

	public void setKind( byte kind ) {
		this.kind = kind;
	}

	public byte getKind() {
		return kind;
	}

	public void setName( String name ) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * With kind METHOD and name "appendChild" this gives "appendChild()", and with SET and "value"
	 * it gives "value =". GET, UNKNOWN or any other kind returns the name unchanged, and a null
	 * name becomes "null()" under METHOD.
	 */
	public String getPrettyName() {
		if ( kind == METHOD ) {
			return name + "()";
		} else if ( kind == SET ) {
			return name + " =";
		} else {
			return name;
		}
	}

}
