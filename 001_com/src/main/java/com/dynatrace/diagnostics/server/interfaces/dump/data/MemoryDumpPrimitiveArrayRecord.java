package com.dynatrace.diagnostics.server.interfaces.dump.data;

/**
 * A simple data class for storing the information of a primitive array record.
 */
public class MemoryDumpPrimitiveArrayRecord {

	/**
	 * The object ID.
	 */
	protected int objectID = -1; 

	/**
	 * The signature.
	 */
	protected String signature = null; 

	/**
	 * The shallow size.
	 */
	protected long shallowSize = -1; 

	/**
	 * Constructor. All fields are initialized.
	 */
	public MemoryDumpPrimitiveArrayRecord() {
		// Repeats the field initializers: -1 and null mark an unset id, size and signature.
		resetFields();
	}

	/**
	 * Constructor. The members are being set to the given parameter.
	 * @param objectID
	 * the object ID
	 * @param signature
	 * the signature
	 * @param shallowSize
	 * the shallow size
	 */
	public MemoryDumpPrimitiveArrayRecord(int objectID, String signature, long shallowSize) {
		// Every field is assigned here, so no reset is needed. Null and -1 are accepted as given.
		this.objectID = objectID;  
		this.signature = signature;
		this.shallowSize = shallowSize;
	}

	public void resetValues() {
		resetFields();
	}

	private void resetFields() {
		objectID = -1; 
		signature = null; 
		shallowSize = -1;
	}

	public int getObjectID() {
		return objectID;
	}

	public void setObjectID(int objectID) {
		this.objectID = objectID;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public long getShallowSize() {
		return shallowSize;
	}

	public void setShallowSize(long shallowSize) {
		this.shallowSize = shallowSize;
	}
}
