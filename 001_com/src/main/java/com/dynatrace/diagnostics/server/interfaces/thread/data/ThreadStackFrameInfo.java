/*
 * Holds one frame of a thread's stack trace: the superclass keeps the method identity (class name,
 * method name, md5 sum), and this class adds the source file, line number, frame id and
 * instrumented flag. equals and hashCode extend the superclass comparison with these four fields,
 * and cloneWithModification carries them over to a frame with a different class and method name.
 */
package com.dynatrace.diagnostics.server.interfaces.thread.data;

import com.dynatrace.diagnostics.metadata.MethodDescription;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * Class representing an individual stack frame within a thread's stack trace.
 */
@SerializedBy({"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory", "com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory"})
public class ThreadStackFrameInfo extends MethodDescription {

	// The two flags are distinct single bits, so both fit in one byte together, for example 0x01 |
	// 0x02 = 0x03.
	public static final byte FLAG_ISINSTRUMENTED = 0x01;
	public static final byte FLAG_HASMETACLASSKEY = 0x02;

	/**
	 * Name of the source file containing the execution point for this
	 * StackFrame.
	 */
	private String fileName;

	/**
	 * Line number of the source code line containing the execution point for
	 * this StackFrame.
	 */
	private int lineNumber;
	
	/**
	 * id of this frame
	 */
	private int id;

	/**
	 * is this frame instrumented
	 */
	private boolean instrumented;

	/**
	 * Constructor.
	 * 
	 * @param className
	 * @param fullQualifiedMethodName
	 * @param md5sum
	 */
	public ThreadStackFrameInfo(String className, String fullQualifiedMethodName,
			byte[] md5sum) {
		super(className, fullQualifiedMethodName, md5sum);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public void setLineNumber(int lineNumber) {
		this.lineNumber = lineNumber;
	}

	public void setInstrumented(boolean instrumented) {
		this.instrumented = instrumented;
	}

	public boolean isInstrumented() {
		return instrumented;
	}

	@Override
	public String toString() {
		// Gives the familiar stack trace line form, such as "at a.B.run(B.java:42)"; a null file
		// name prints as "null".
		return "at " + getClassName() + "." + getMethodName() + "(" + fileName + ":" + lineNumber + ")";
	}

	@Override
	public int hashCode() {
		int hashCode = super.hashCode();
		// A null file name adds no factor, which matches equals treating two null file names as
		// equal.
		if (fileName != null)
			hashCode = hashCode * 31 + fileName.hashCode();
		return (((hashCode * 31 + lineNumber) * 31 + id) * 31 + Boolean.valueOf(instrumented).hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;

		if (obj == null)
			return false;

		if (!(obj instanceof ThreadStackFrameInfo))
			return false;			

		if (!super.equals(obj))
			return false;

		ThreadStackFrameInfo info = (ThreadStackFrameInfo)obj;

		if (this.id != info.id)
			return false;

		if (this.lineNumber != info.lineNumber)
			return false;

		if (this.instrumented != info.instrumented)
			return false;

		// This reference check also makes two null file names equal; after it, a null file name
		// here with a non-null one there returns false.
		if (this.fileName == info.fileName)
			return true;
		
		if (this.fileName != null)
			return this.fileName.equals(info.fileName);
		
		return false;
	}
	
	public ThreadStackFrameInfo cloneWithModification(String className, String newMethodName){
		// The md5 sum is copied from this frame even though the class and method names are
		// replaced.
		ThreadStackFrameInfo newStackInfo = new ThreadStackFrameInfo(className, newMethodName, getMd5Sum());
		newStackInfo.setFileName(fileName);
		newStackInfo.setId(id);
		newStackInfo.setInstrumented(instrumented);
		newStackInfo.setLineNumber(lineNumber);
		
		return newStackInfo;
	}
}
