/*
 * Implements Connection without any transport behind it. Every method either does nothing or
 * returns a fixed value: null for objects, -1 for the idle time, false for the state checks, and
 * an empty string for the readable form.
 */
package com.dynatrace.diagnostics.client.communication.local;

import com.dynatrace.diagnostics.communication.tcp.connection.Connection;
import com.dynatrace.diagnostics.communication.tcp.connection.ConnectionCreationInformation;
import com.dynatrace.diagnostics.communication.tcp.connection.ConnectionStatistics;
import com.dynatrace.diagnostics.communication.tcp.connection.Priority;
import com.dynatrace.diagnostics.communication.tcp.core.ConnectionConfig;
import com.dynatrace.diagnostics.communication.tcp.core.ConnectionListener;
import com.dynatrace.diagnostics.communication.tcp.core.MutedRequest;
import com.dynatrace.diagnostics.communication.tcp.core.Request;
import com.dynatrace.diagnostics.sdk.io.DataInput;
import com.dynatrace.diagnostics.sdk.io.DataOutput;
import com.dynatrace.diagnostics.sdk.io.DataSocket;

import java.io.IOException;
import java.util.Map;

public class LocalConnection implements Connection {
	public void close() {
	}

	public Priority getFetchPriority() {
		return null;
	}

	/**
	 * Neither request method runs the request. Both return null whatever request is passed, and
	 * executeRequest never throws its declared IOException.
	 */
	public <R> R executeMutedRequest(MutedRequest<R> request, boolean releaseConnection) {
		return null;
	}

	public <R> R executeRequest(Request<R> request, boolean releaseConnection) throws IOException {
		return null;
	}

	public DataInput getDataInput() throws IOException {
		return null;
	}

	public DataOutput getDataOutput() throws IOException {
		return null;
	}

	public void addConnectionListener(ConnectionListener connectionListener) {
	}

	public void removeConnectionListener(ConnectionListener connectionListener) {
	}

	/**
	 * Always reports -1, because setMaxIdleTime below stores nothing.
	 */
	public long getMaxIdleTime() {
		return -1;
	}

	public void setMaxIdleTime(long maxIdleTime) {
	}

	public Map<Object, Object> getAttributes() {
		return null;
	}

	public DataSocket getDataSocket() {
		return null;
	}

	/**
	 * Stays false even after close(). isClosedDeliberately and isReleased likewise stay false
	 * after close() or release().
	 */
	public boolean isClosed() {
		return false;
	}

	public boolean isClosedDeliberately() {
		return false;
	}

	public String toHumanReadableString() {
		return "";
	}
	
	public boolean isReleased() {
		return false;
	}

	public void release() {
	}

	public ConnectionConfig getConnectionConfig() {
		return null;
	}

	public ConnectionStatistics getConnectionStatistics() {
		return null;
	}

	public ConnectionCreationInformation getConnectionCreationInformation() {
		return null;
	}

	public Object getKey() {
		return null;
	}

	/**
	 * Keeps nothing, so getKey keeps returning null after a call here.
	 */
	public void setKey(Object key) {
	}
}
