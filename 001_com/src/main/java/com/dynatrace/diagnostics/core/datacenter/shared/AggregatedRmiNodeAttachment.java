/*
 * Carries aggregated RMI call metrics for one node as nine averages and nine sums, covering bytes
 * and objects sent and received, serialized and deserialized object counts, serialization and
 * deserialization time, and latency. When the class loads, the static block registers it under two
 * numeric IDs, but getId reports only 28. Every metric has a getter and two setters: one takes the
 * numeric value directly and the other parses a string. toString renders all eighteen values on
 * one line.
 */
package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.text.DecimalFormat;

/**
 * 
 * RMI Invocation Java Agent Node Attachment for aggregation. Client and server share the same attributes, so one class
 * is registered for both sides.
 * 
 * @deprecated
 * 
 */
@Deprecated
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class AggregatedRmiNodeAttachment extends RemotingNodeAttachment {
	/**
	 * UID for serializtion.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Set to 0 in the static block, after both registrations. Because it is public and non-final,
	 * it holds whatever value was last assigned to it.
	 */
	public static int RMINODEVERSION;

	static {
		/*
		 * Register Attachement under Client and Server ID.
		 */
		registerAttachement(AggregatedRmiNodeAttachment.class, 1229804097);
		// The class is registered a second time under 28, the value getId returns. The first
		// registration maps the other ID to this same class.
		registerAttachement(AggregatedRmiNodeAttachment.class, 28);

		// Version for serialization.
		RMINODEVERSION = 0;
	}

	/**
	 * Averages are doubles starting at 0. Nothing in this class derives them from the sums, so
	 * callers set each average and its sum independently.
	 */
	private double bytesSentAvg = 0;
	private double bytesReceivedAvg = 0;
	private double objectsSentAvg = 0;
	private double objectsReceivedAvg = 0;

	private double serializedObjectsAvg = 0;
	private double deserializedObjectsAvg = 0;

	private double serializationTimeAvg = 0;;

	private double deserializationTimeAvg = 0;

	private double latencyAvg = 0;

	/**
	 * Count sums are longs, and their string setters use Long.parseLong. Fractional text such as
	 * "1.5" is therefore rejected with NumberFormatException rather than truncated.
	 */
	private long bytesSentSum = 0;
	private long bytesReceivedSum = 0;
	private long objectsSentSum = 0;
	private long objectsReceivedSum = 0;

	private long serializedObjectsSum = 0;
	private long deserializedObjectsSum = 0;

	/**
	 * Unlike the count sums, the time sums are doubles. Their string setters accept fractional
	 * text, and toString prints them with two decimals.
	 */
	private double serializationTimeSum = 0;;
	private double deserializationTimeSum = 0;

	private double latencySum = 0;

	/**
	 * One instance is shared by all attachments. The pattern "0.00" always prints two decimals and
	 * at least one integer digit, with no grouping: 12.3456 becomes "12.35" and 1234.5 becomes
	 * "1234.50".
	 */
	private static DecimalFormat decimalFormat = new DecimalFormat("0.00");

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		// Builds one line of "name; value" pairs separated by commas, e.g. "latencyAvg; 12.35,
		// serializationTimeAvg; 0.00, ...". The nine averages come first, then the three time sums
		// with two decimals, then the six count sums as plain integers.
		StringBuilder sb = new StringBuilder();

		sb.append("latencyAvg; " + decimalFormat.format(latencyAvg));
		sb.append(", serializationTimeAvg; " + decimalFormat.format(serializationTimeAvg));
		sb.append(", deserializationTimeAvg; " + decimalFormat.format(deserializationTimeAvg));
		sb.append(", bytesSentAvg; " + decimalFormat.format(bytesSentAvg));
		sb.append(", bytesReceivedAvg; " + decimalFormat.format(bytesReceivedAvg));
		sb.append(", objectsSentAvg; " + decimalFormat.format(objectsSentAvg));
		sb.append(", objectsReceivedAvg; " + decimalFormat.format(objectsReceivedAvg));
		sb.append(", serializedObjectsAvg; " + decimalFormat.format(serializedObjectsAvg));
		sb.append(", deserializedObjectsAvg; " + decimalFormat.format(deserializedObjectsAvg));

		sb.append(", latencySum; " + decimalFormat.format(latencySum));
		sb.append(", serializationTimeSum; " + decimalFormat.format(serializationTimeSum));
		sb.append(", deserializationTimeSum; " + decimalFormat.format(deserializationTimeSum));
		// Count sums are longs, so they are appended without the decimal format, e.g.
		// "bytesSentSum; 2048" rather than 2048.00.
		sb.append(", bytesSentSum; " + bytesSentSum);
		sb.append(", bytesReceivedSum; " + bytesReceivedSum);
		sb.append(", objectsSentSum; " + objectsSentSum);
		sb.append(", objectsReceivedSum; " + objectsReceivedSum);
		sb.append(", serializedObjectsSum; " + serializedObjectsSum);
		sb.append(", deserializedObjectsSum; " + deserializedObjectsSum);

		return sb.toString();
	}

	public double getBytesReceivedAvg() {
		return bytesReceivedAvg;
	}

	public void setBytesReceivedAvg(double bytesReceived) {
		this.bytesReceivedAvg = bytesReceived;
	}

	/**
	 * This string overload lets a value arrive as text. Double.parseDouble trims surrounding
	 * whitespace, throws NumberFormatException on malformed text and NullPointerException on null.
	 * In either failure the assignment never happens and the field keeps its previous value.
	 */
	public void setBytesReceivedAvg(String bytesReceived) {
		this.bytesReceivedAvg = Double.parseDouble(bytesReceived);
	}

	public long getBytesReceivedSum() {
		return bytesReceivedSum;
	}

	public void setBytesReceivedSum(long bytesReceived) {
		this.bytesReceivedSum = bytesReceived;
	}

	/**
	 * Long.parseLong throws NumberFormatException for null, empty, fractional or out-of-range
	 * text, leaving the field unchanged. A leading "+" or "-" is accepted, but surrounding
	 * whitespace is not.
	 */
	public void setBytesReceivedSum(String bytesReceived) {
		this.bytesReceivedSum = Long.parseLong(bytesReceived);
	}

	public double getBytesSentAvg() {
		return bytesSentAvg;
	}

	public void setBytesSentAvg(double bytesSent) {
		this.bytesSentAvg = bytesSent;
	}

	public void setBytesSentAvg(String bytesSent) {
		this.bytesSentAvg = Double.parseDouble(bytesSent);
	}

	public long getBytesSentSum() {
		return bytesSentSum;
	}

	public void setBytesSentSum(long bytesSent) {
		this.bytesSentSum = bytesSent;
	}

	public void setBytesSentSum(String bytesSent) {
		this.bytesSentSum = Long.parseLong(bytesSent);
	}

	public double getDeserializationTimeAvg() {
		return deserializationTimeAvg;
	}

	public void setDeserializationTimeAvg(double deserializationTime) {
		this.deserializationTimeAvg = deserializationTime;
	}

	public void setDeserializationTimeAvg(String deserializationTime) {
		this.deserializationTimeAvg = Double.parseDouble(deserializationTime);
	}

	public double getDeserializationTimeSum() {
		return deserializationTimeSum;
	}

	/**
	 * The deserialization time sum is a double, so both overloads accept fractional values, e.g.
	 * "3.75" parses to 3.75.
	 */
	public void setDeserializationTimeSum(double deserializationTime) {
		this.deserializationTimeSum = deserializationTime;
	}

	public void setDeserializationTimeSum(String deserializationTime) {
		this.deserializationTimeSum = Double.parseDouble(deserializationTime);
	}

	public double getDeserializedObjectsAvg() {
		return deserializedObjectsAvg;
	}

	public void setDeserializedObjectsAvg(double deserializedObjects) {
		this.deserializedObjectsAvg = deserializedObjects;
	}

	public void setDeserializedObjectsAvg(String deserializedObjects) {
		this.deserializedObjectsAvg = Double.parseDouble(deserializedObjects);
	}

	public double getObjectsReceivedAvg() {
		return objectsReceivedAvg;
	}

	public void setObjectsReceivedAvg(double objectsReceived) {
		this.objectsReceivedAvg = objectsReceived;
	}

	public void setObjectsReceivedAvg(String objectsReceived) {
		this.objectsReceivedAvg = Double.parseDouble(objectsReceived);
	}

	public long getObjectsReceivedSum() {
		return objectsReceivedSum;
	}

	public void setObjectsReceivedSum(long objectsReceived) {
		this.objectsReceivedSum = objectsReceived;
	}

	public void setObjectsReceivedSum(String objectsReceived) {
		this.objectsReceivedSum = Long.parseLong(objectsReceived);
	}

	public double getObjectsSentAvg() {
		return objectsSentAvg;
	}

	public void setObjectsSentAvg(double objectsSent) {
		this.objectsSentAvg = objectsSent;
	}

	public void setObjectsSentAvg(String objectsSent) {
		this.objectsSentAvg = Double.parseDouble(objectsSent);
	}

	public long getObjectsSentSum() {
		return objectsSentSum;
	}

	public void setObjectsSentSum(long objectsSent) {
		this.objectsSentSum = objectsSent;
	}

	public void setObjectsSentSum(String objectsSent) {
		this.objectsSentSum = Long.parseLong(objectsSent);
	}

	public double getSerializationTimeAvg() {
		return serializationTimeAvg;
	}

	public void setSerializationTimeAvg(double serializationTime) {
		this.serializationTimeAvg = serializationTime;
	}

	public void setSerializationTimeAvg(String serializationTime) {
		this.serializationTimeAvg = Double.parseDouble(serializationTime);
	}

	public double getSerializationTimeSum() {
		return serializationTimeSum;
	}

	public void setSerializationTimeSum(double serializationTime) {
		this.serializationTimeSum = serializationTime;
	}

	public void setSerializationTimeSum(String serializationTime) {
		this.serializationTimeSum = Double.parseDouble(serializationTime);
	}

	public double getSerializedObjectsAvg() {
		return serializedObjectsAvg;
	}

	public void setSerializedObjectsAvg(double serializedObjects) {
		this.serializedObjectsAvg = serializedObjects;
	}

	public void setSerializedObjectsAvg(String serializedObjects) {
		this.serializedObjectsAvg = Double.parseDouble(serializedObjects);
	}

	public long getSerializedObjectsSum() {
		return serializedObjectsSum;
	}

	public void setSerializedObjectsSum(long serializedObjects) {
		this.serializedObjectsSum = serializedObjects;
	}

	public void setSerializedObjectsSum(String serializedObjects) {
		this.serializedObjectsSum = Long.parseLong(serializedObjects);
	}

	public long getDeserializedObjectsSum() {
		return deserializedObjectsSum;
	}

	public void setDeserializedObjectsSum(long deserializedObjects) {
		this.deserializedObjectsSum = deserializedObjects;
	}

	public void setDeserializedObjectsSum(String deserializedObjects) {
		this.deserializedObjectsSum = Long.parseLong(deserializedObjects);
	}

	/**
	 * Latency has a sum and an average like the other metrics. Both are doubles and are set
	 * independently of each other.
	 */
	public double getLatencySum() {
		return latencySum;
	}

	public void setLatencySum(double latency) {
		this.latencySum = latency;
	}

	public void setLatencySum(String latency) {
		this.latencySum = Double.parseDouble(latency);
	}

	public double getLatencyAvg() {
		return latencyAvg;
	}

	public void setLatencyAvg(double latency) {
		this.latencyAvg = latency;
	}

	public void setLatencyAvg(String latency) {
		this.latencyAvg = Double.parseDouble(latency);
	}

	/**
	 * Always returns 28, even though the static block also registers this class under the larger
	 * ID.
	 */
	@Override
	public byte getId() {
		return 28;
	}

}
