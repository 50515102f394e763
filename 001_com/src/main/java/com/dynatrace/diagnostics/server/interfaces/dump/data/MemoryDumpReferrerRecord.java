/*
 * A reference record whose reference ID is the referrer ID, so the abstract getReferenceID and
 * setReferenceID, and through them getAddress, go to that field. The three-argument constructor
 * sets kind, object and referrer ID at once. The no-argument constructor and resetValues set the
 * referrer ID to -1, then reset the base fields.
 */
package com.dynatrace.diagnostics.server.interfaces.dump.data;

public class MemoryDumpReferrerRecord extends MemoryDumpReferenceRecord {

	// Additional field
	private int referrerID = -1;

	// ***********************************************************************
	// * Constructor
	// ***********************************************************************

	public MemoryDumpReferrerRecord() {
		clearFields();
	}

	public MemoryDumpReferrerRecord(byte kind, int objectID, int referrerID) {
		super(kind, objectID);
		this.referrerID = referrerID;
	}

	// ***********************************************************************
	// * private
	// ***********************************************************************

	private void clearFields() {
		referrerID = -1;
		// The call is qualified with super on purpose: an unqualified resetValues() would go to
		// this class's override, which calls clearFields again and recurses.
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
		return getReferrerID();
	}

	public int getReferrerID() {
		return referrerID;
	}

	// ***********************************************************************
	// * setter
	// ***********************************************************************

	@Override
	public void setReferenceID(int referenceID) {
		setReferrerID(referenceID);
	}

	public void setReferrerID(int referrerID) {
		this.referrerID = referrerID;
	}

}
