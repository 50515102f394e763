/*
 * Accessors for the attributes of a DCRum dimension record. Every read is declared to throw
 * SerializationException, so callers must handle a failure on any single getter.
 */
package com.dynatrace.diagnostics.core.dcrum;

import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;

public interface DimensionDataInterface extends DCRumDimensionData {

	public long getInterval() throws SerializationException;

	public String getServerIpAsString() throws SerializationException;

	public String getClientIpAsString() throws SerializationException;

	public String getInternalClientIpAsString() throws SerializationException;

	public String getClientName() throws SerializationException;

	/**
	 * Slow type, event type and status come back as single char codes, not strings; app type comes
	 * back as a short.
	 */
	public char getSlowType() throws SerializationException;

	public String getSoftwareService() throws SerializationException;

	public short getAppType() throws SerializationException;

	public char getEventType() throws SerializationException;

	public char getStatus() throws SerializationException;

	public String getOperation() throws SerializationException;

}
