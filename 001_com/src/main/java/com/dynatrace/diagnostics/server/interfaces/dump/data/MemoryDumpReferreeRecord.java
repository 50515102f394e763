/*
 * A reference record whose reference ID is the referree ID, so getReferenceID, setReferenceID and
 * the inherited getAddress all read or write that one field. The three-argument constructor sets
 * every ID directly. The no-argument constructor and resetValues set the referree ID to -1, then
 * clear kind and objectID through the base.
 */
package com.dynatrace.diagnostics.server.interfaces.dump.data;

public class MemoryDumpReferreeRecord extends MemoryDumpReferenceRecord {

	private int referreeID = -1;

	// ***********************************************************************
	// * Constructor
	// ***********************************************************************

	public MemoryDumpReferreeRecord() {
		// The base constructor has already cleared kind and objectID, so this repeats that step
		// after setting the referree ID to -1.
		clearFields();
	}
	
	public MemoryDumpReferreeRecord(byte kind, int objectID, int referreeID) {
		super(kind, objectID);
		this.referreeID = referreeID;
	}

	// ***********************************************************************
	// * private
	// ***********************************************************************

	private void clearFields() {
		referreeID = -1;
		// This must be super.resetValues, because a plain resetValues() call would reach the
		// override below and loop back into this method without end.
		super.resetValues();
	}

	// ***********************************************************************
	// * public
	// ***********************************************************************

	@Override
	public void resetValues() {
		clearFields();
	}

	// ***********************************************************************
	// * getter
	// ***********************************************************************

	@Override
	public int getReferenceID() {
		return getReferreeID();
	}

	public int getReferreeID() {
		return referreeID;
	}

	// ***********************************************************************
	// * setter
	// ***********************************************************************

	@Override
	public void setReferenceID(int referenceID) {
		setReferreeID(referenceID);
	}

	public void setReferreeID(int referreeID) {
		this.referreeID = referreeID;
	}

}
