/*
 * Holds a timestamp with an arbitrary value. The int and long constructors widen to double and
 * then box, so obj ends up as a Double for every numeric constructor.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

public class TimestampObject {

	public long timestamp = -1;
	public Object obj;

	public TimestampObject(long timestamp, Object obj) {
		this.timestamp = timestamp;
		this.obj = obj;
	}

	public TimestampObject(long timestamp, double richtigerWert) {
		this(timestamp, Double.valueOf(richtigerWert));
	}

	public boolean isStatCounterMetric() {
		return false;
	}

	public TimestampObject(long timestamp, long richtigerWert) {
		this(timestamp, (double) richtigerWert);
	}
	
	public TimestampObject(long timestamp, int richtigerWert) {
		this(timestamp, (double) richtigerWert);		
	}
}
