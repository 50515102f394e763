/*
 * Describes one remote call seen on a path node: the remote class and method, which side of the
 * call this node is, latency, wire protocol type and optional transfer counts and times. Most
 * numeric fields start at -1, the transfer fields as UNDEF, until a setter writes them.
 * setRemoteMethodName builds a signature string from a method name and parameter type names, and
 * toString reports only the names, side and latency.
 */
package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.metadata.CiliciumHelper;
import com.dynatrace.diagnostics.core.datacenter.shared.AbstractNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.AttachmentType;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class RemotingNodeAttachment extends AbstractNodeAttachment {
	/**
	 * Attachment type the constructor hands to the superclass, shared by every instance.
	 */
	public static final AttachmentType<RemotingNodeAttachment> TYPE = AttachmentType.create(18);
	private static final long serialVersionUID = 1L;
	public static final int UNDEF = -1;
	private String remoteClassName = null;
	private String remoteMethodName = null;
	/**
	 * Stays -1 until set; getRmiSideName and toString both treat 0 and 1 specially.
	 */
	private byte side = -1;
	private double latency = -1;
	private boolean hasRmiNodeData = false;
	/**
	 * Starts at 1, not -1 like the other numeric fields.
	 */
	private byte wireProtocolType = 1;
	/** What the call moved over the wire, as the agent measured it; UNDEF where not measured. */
	private long bytesSent = UNDEF;
	private long bytesReceived = UNDEF;
	private long objectsSent = UNDEF;
	private long objectsReceived = UNDEF;
	private long serializedObjects = UNDEF;
	private long deserializedObjects = UNDEF;
	private double serializationTime = UNDEF;
	private double deserializationTime = UNDEF;

	public RemotingNodeAttachment() {
		super(TYPE);
	}	

	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		buffer.append("remoteClassName: ").append(getRemoteClassName());
		buffer.append(", remoteMethodName: ").append(getRemoteMethodName());

		// Only 0 prints Client; any other value, including the unset -1, prints Server.
		if (side == 0) {
			buffer.append(", side: Client");
		} else {
			buffer.append(", side: Server");
		}

		buffer.append(", latency: ").append(getLatency());

		return buffer.toString();
	}	

	public byte getWireProtocolType() {
		return wireProtocolType;
	}
	public void setWireProtocolType(byte wireProtocolType) {
		this.wireProtocolType = wireProtocolType;
	}
	public String getRemoteClassName() {
		return remoteClassName;
	}
	public void setRemoteClassName(String className) {
		this.remoteClassName = className;
	}
	public String getRemoteMethodName() {
		return remoteMethodName;
	}
	/**
	 * With a null array the name is stored unchanged; otherwise "call" with two types gives
	 * "call(a, b)", where a and b are the types after
	 * CiliciumHelper.stringTypeToPrimitiveStringType, and a null name becomes "-".
	 */
	public void setRemoteMethodName(String methodName, String[] methodParameterTypes) {
		if (methodParameterTypes == null) {
			this.remoteMethodName = methodName;
			return;
		}
		// A null name with no parameter types stores null; a name with an empty array still gives
		// "name()".
		if (methodName == null && methodParameterTypes.length < 1) { 
			this.remoteMethodName = null;
			return;
		}
		
		StringBuilder buffer = new StringBuilder();
		
		// build methodName 
		if (methodName != null) { 
			buffer.append(methodName);
		} else {  // no method name, only parameter types are known
			buffer.append("-");
		}
		
		// build signature
		buffer.append("(");		
		for(int i=0;i<methodParameterTypes.length;i++) {
			buffer.append(CiliciumHelper.stringTypeToPrimitiveStringType(methodParameterTypes[i]));
			
			// The separator goes between types only, never after the last one.
			if (i < methodParameterTypes.length-1) {
				buffer.append(", ");
			}
		}
		buffer.append(")");
		this.remoteMethodName = buffer.toString();
	}
	public void setRemoteMethodName(String methodName) {
		setRemoteMethodName(methodName, null);
	}
	public double getLatency() {
		return latency;
	}
	public byte getSide() {
		return side;
	}
	public void setLatency(double latency) {
		this.latency = latency;
	}
	public void setSide(byte side) {
		this.side = side;
	}
	/**
	 * Byte.parseByte throws NumberFormatException for non-numeric text or values outside
	 * -128..127.
	 */
	public void setSide(String side) {
		this.side = Byte.parseByte(side);
	}

	/**
	 * Maps 0 to "C" and 1 to "S"; any other byte, including the unset -1, gives "unknown".
	 */
	public static String getRmiSideName(byte rmiSide) {
		switch (rmiSide) {
		case 0:
			return "C";
		case 1:
			return "S";
		default:
			return "unknown";
		}
	}

	public long getBytesSent() {
		return bytesSent;
	}
	public void setBytesSent(long bytesSent) {
		this.bytesSent = bytesSent;
	}
	public long getBytesReceived() {
		return bytesReceived;
	}
	public void setBytesReceived(long bytesReceived) {
		this.bytesReceived = bytesReceived;
	}
	public long getObjectsSent() {
		return objectsSent;
	}
	public void setObjectsSent(long objectsSent) {
		this.objectsSent = objectsSent;
	}
	public long getObjectsReceived() {
		return objectsReceived;
	}
	public void setObjectsReceived(long objectsReceived) {
		this.objectsReceived = objectsReceived;
	}
	public long getSerializedObjects() {
		return serializedObjects;
	}
	public void setSerializedObjects(long serializedObjects) {
		this.serializedObjects = serializedObjects;
	}
	public long getDeserializedObjects() {
		return deserializedObjects;
	}
	public void setDeserializedObjects(long deserializedObjects) {
		this.deserializedObjects = deserializedObjects;
	}
	public double getSerializationTime() {
		return serializationTime;
	}
	public void setSerializationTime(double serializationTime) {
		this.serializationTime = serializationTime;
	}
	public double getDeserializationTime() {
		return deserializationTime;
	}
	public void setDeserializationTime(double deserializationTime) {
		this.deserializationTime = deserializationTime;
	}

	public boolean hasRmiNodeData() {
		return hasRmiNodeData;
	}
	public void setHasRmiNodeData(boolean hasRmiNodeData) {
		this.hasRmiNodeData = hasRmiNodeData;
	}
}
