/*
 * A StatCounter that also keeps a group label; each value is still accumulated by the superclass.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;

@ExcludeFromSerializer("com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory")
public class MeasurementRecord extends StatCounter{
	
	private static final long serialVersionUID = 1L;
	
	private String group = null;
	
	public void add(double value, String newgroup) {
		// The first non-null group wins: add(1,"a") then add(2,"b") keeps "a".
		if (this.group == null) this.group = newgroup;
		super.add(value);
	}
	
	public String getGroup() {
		return group;
	}
}
