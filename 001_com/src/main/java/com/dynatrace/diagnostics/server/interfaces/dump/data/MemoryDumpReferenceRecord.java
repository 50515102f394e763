/*
 * Holds one reference between two dump objects: a kind byte, the owning object ID and a referrer
 * field index. Subclasses supply the other end's ID through getReferenceID and setReferenceID. As
 * an IndexToAddressResolver, getID gives the object ID and getAddress gives that reference ID. A
 * record can be reused, because resetValues sets kind and objectID back to -1 before the record is
 * filled again.
 */
package com.dynatrace.diagnostics.server.interfaces.dump.data;

public abstract class MemoryDumpReferenceRecord implements IndexToAddressResolver {

	// Applicable base fields

	protected byte kind = -1;
	protected int objectID = -1;
	/**
	 * Neither constructor nor resetValues touches this field, so it keeps its last value across
	 * resets until setReferrerFieldIdx is called.
	 */
	protected short referrerFieldIdx = -1;

	// ***********************************************************************
	// * Constructor
	// ***********************************************************************

	protected MemoryDumpReferenceRecord() {
		// clearFields is private, so even when a subclass is built this calls the base version,
		// which clears only kind and objectID.
		clearFields();
	}

	protected MemoryDumpReferenceRecord(byte kind, int objectID) {
		// super() is Object's constructor, so clearFields is not called here, and kind and
		// objectID are then taken as given.
		super();
		this.kind = kind;
		this.objectID = objectID;
	}

	// ***********************************************************************
	// * Abstract Methods
	// ***********************************************************************

	public abstract int getReferenceID();

	public abstract void setReferenceID(int referenceID);

	// ***********************************************************************
	// * private
	// ***********************************************************************

	private void clearFields() {
		kind = -1;
		objectID = -1;
	}

	// ***********************************************************************
	// * public
	// ***********************************************************************

	public void resetValues() {
		clearFields();
	}

	public byte getKind() {
		return kind;
	}

	public boolean isStaticReference() {
		return isStaticReference(kind);
	}

	/**
	 * The static form lets callers test a raw kind byte without building a record.
	 */
	public static boolean isStaticReference(byte kind) {
		// kind 8 marks a static reference
		return (kind == 8);
	}

	public int getObjectID() {
		return objectID;
	}

	public short getReferrerFieldIdx() {
		return referrerFieldIdx;
	}

	// ***********************************************************************
	// * setter
	// ***********************************************************************

	public void setKind(byte kind) {
		this.kind = kind;
	}

	public void setObjectID(int objectID) {
		this.objectID = objectID;
	}

	public void setReferrerFieldIdx(short referrerFieldIdx) {
		this.referrerFieldIdx = referrerFieldIdx;
	}

	// ***********************************************************************
	// * override
	// ***********************************************************************

	@Override
	public long getID() {
		return getObjectID();
	}

	@Override
	public long getAddress() {
		// The int reference ID is widened to long, so -1 gives address -1L.
		return getReferenceID();
	}

	/**
	 * With b false the text is one line, e.g. kind 8, object 5, reference 7 gives "Kind: 8,
	 * ObjectID: 5, ReferenceID: 7"; with b true each value is on its own line after toString().
	 */
	public String print(boolean b) {

		StringBuilder sb = new StringBuilder();

		if (b) {
			sb.append("\nMemoryDumpReferenceRecord: ").append(this.toString());
			sb.append("\nKind:        ").append(kind);
			sb.append("\nObjectID:    ").append(objectID);
			sb.append("\nReferenceID: ").append(getReferenceID());
			sb.append("\n");
		} else {
			sb.append("Kind: ").append(kind);
			sb.append(", ObjectID: ").append(objectID);
			sb.append(", ReferenceID: ").append(getReferenceID());
		}

		return sb.toString();
	}

}
