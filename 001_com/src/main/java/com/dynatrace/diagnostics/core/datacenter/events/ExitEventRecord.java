package com.dynatrace.diagnostics.core.datacenter.events;

/**
 * This event is generated when a measured method exits.
 * It contains an optional return value.
 */
public class ExitEventRecord extends PairableEventRecord {
	/** 
	 * the optional return value<br>
	 * <code>public Object retValue = null;</code>
	 */
	public Object retValue = null;

	/**
	 * super.reset sets the type to 0, so the exit type must be restored afterwards for a reused
	 * record.
	 */
	@Override
	public void reset() {
		super.reset();
		retValue = null;
		eventType = 2;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(super.toString() + " serialNo:" + serialNo);
				
		return sb.toString();
	}

}
