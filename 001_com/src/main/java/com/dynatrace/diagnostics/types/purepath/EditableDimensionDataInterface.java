/*
 * Adds setters to DimensionDataInterface so that dimension data can be filled one field at a time.
 * IP addresses go in as byte arrays, the interval as a long and the app type as a short, while
 * event type, status and slow type each go in as a single char code.
 */
package com.dynatrace.diagnostics.types.purepath;

import com.dynatrace.diagnostics.core.dcrum.DimensionDataInterface;

/**
 * DC RUM dimension data of a PurePath that readers and updaters fill in.
 */
public interface EditableDimensionDataInterface extends DimensionDataInterface {

	void setUser(String user);

	void setServerIp(byte[] serverIp);

	void setSoftwareService(String softwareService);

	void setInterval(long interval);

	void setClientIp(byte[] clientIp);

	void setInternalClientIp(byte[] internalClientIp);

	void setAppType(short appType);

	void setEventType(char eventType);

	void setStatus(char status);

	void setSlowType(char slowType);

	void setClientName(String clientName);

	void setOperation(String operation);
}
