/*
 * Holds the server-side settings for the offline object analysis service: listen address, port and
 * a log directory path. Address and port changes fire property changes, but the log path setter
 * does not. Restore goes through the setters, with the current values as defaults, and saveState
 * writes the same three keys.
 */
package com.dynatrace.diagnostics.global.configuration;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.io.Serializable;

/**
 * configuration of offline object analysis - server side
 * 
 * 
 */
@SerializedBy({ "com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory", "com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory" })
public class OOPAnalyzerServerConfig extends AbstractEditableConfig implements Serializable {

	private static final long serialVersionUID = 1L;
	public static final String MEMENTO_TYPE_ID = "oopanalyzer";

	private static final String ADDRESS_KEY = "address";
	private static final String PORT_KEY = "port";
	private static final String LOG_PATH_KEY = "logPath";
	
	// Starts as an empty string rather than a fixed host, and the port default of 7788 matches
	// OOPAnalyzerConfig.
	private String address = "";
	private int port = 7788;
	// A relative path, stored and persisted as given, with no resolution or normalization here.
	private String logPath = "../log/analysisserver";
	
	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		String old = this.address;
		this.address = address;
		firePropertyChange(ADDRESS_KEY, old, this.address);
	}

	public String getLogPath() {
		return logPath;
	}

	public void setLogPath(String logPath) {
		this.logPath = logPath;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		int old = this.port;
		this.port = port;
		firePropertyChange(PORT_KEY, old, this.port);
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	public void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) throws IllegalArgumentException {
		setAddress(memento.getString(ADDRESS_KEY, getAddress()));
		setPort(memento.getInteger(PORT_KEY, getPort()));
		// A missing log path key keeps the current path.
		setLogPath(memento.getString(LOG_PATH_KEY, getLogPath()));
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		memento.putString(ADDRESS_KEY, getAddress());
		memento.putInteger(PORT_KEY, getPort());
		memento.putString(LOG_PATH_KEY, getLogPath());
	}
}
