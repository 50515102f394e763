/*
 * A method-call record tagged with whether it describes a caller or a callee of a selected method.
 * The analyzer keeps the two kinds in separate maps but returns them as one list, so this tag is
 * what tells them apart.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * CallerCalleeRecord represents one call of a method. It contains
 * information about caller or callee of the given method.
 */
@SerializedBy({"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory"})
public class CallerCalleeRecord extends MethodCallRecord {

	private static final long serialVersionUID = 2L;

	@SerializedBy({"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory"})
	public static enum Type {
		caller(0), callee(1);

		private int value;

		private Type(final int value) {
			this.value = value;
		}

		// This is the reverse of intValue: 0 and 1 map back to caller and callee, and any other
		// number throws IllegalArgumentException.
		public static Type fromIntValue(final int state) {
			switch (state) {
				case 0 : return caller;
				case 1 : return callee;
				default: throw new IllegalArgumentException("Value " + state + " unknown for Type Enumeration");
			}
		}

		public int intValue() {
			return this.value;
		}
	}

	// The no-argument constructor leaves this null.
	public Type type;

	public CallerCalleeRecord() {
	}

	public CallerCalleeRecord(final String agentName, final MetaMethod method, final String methodString, final String[] technist, final Type type) {
		super(agentName, method, methodString, technist);
		this.type = type;
	}

	public Type getType() {
		return this.type;
	}

	@Override
	public Record.RecordType getRecordType() {
		return Record.RecordType.CallerCalleeRecord;
	}
}
