/*
 * A plain mutable holder for one root entry: the object ID, a root kind byte and a stack thread
 * ID. All three start at 0, not at the -1 that the reference records use. The SerializedBy
 * annotation names its serialization factory only as a string, so moving or renaming that factory
 * class means editing the string by hand.
 */
package com.dynatrace.diagnostics.server.interfaces.dump.data;

import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SerializedBy("com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.MemoryDumpSerializationFactory")
public class MemoryDumpRootReferenceRecord {

	private int objectID = 0;			// Root Object Id
	private byte rootKind = 0;			// Kind of the root
	private int stackThreadId = 0;		// The stack thread Id

	// ***********************************************************************
	// * getter
	// ***********************************************************************

	public int getObjectID() {
		return objectID;
	}

	public byte getRootKind() {
		return rootKind;
	}

	public int getStackThreadId() {
		return stackThreadId;
	}

	// ***********************************************************************
	// * setter
	// ***********************************************************************

	public void setObjectID(int objectID) {
		this.objectID = objectID;
	}

	public void setRootKind(byte rootKind) {
		this.rootKind = rootKind;
	}

	public void setStackThreadId(int stackThreadId) {
		this.stackThreadId = stackThreadId;
	}

}
