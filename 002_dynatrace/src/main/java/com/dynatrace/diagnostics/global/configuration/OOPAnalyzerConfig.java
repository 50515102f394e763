/*
 * Holds the connection settings for reaching the offline object analysis service: address, port,
 * and SSL and compression flags. Changes to address and port fire property changes, while the two
 * flags are set silently. State round-trips through a memento. equals and hashCode cover all four
 * fields, and toString renders the endpoint as address:port.
 */
package com.dynatrace.diagnostics.global.configuration;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.io.Serializable;

/**
 * configuration of offline object analysis
 * 
 * 
 */
@SerializedBy({ "com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory", "com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory" })
public class OOPAnalyzerConfig extends AbstractEditableConfig implements Serializable {

	private static final long serialVersionUID = 1L;
	public static final String MEMENTO_TYPE_ID = "oopanalyzerconfig";

	private static final String ADDRESS_KEY = "address";
	private static final String PORT_KEY = "port";
	private static final String USE_SSL_KEY = "usessl";
	private static final String USE_COMPRESSION_KEY = "usecompression";
	
	// Defaults point at the loopback address on port 7788, with SSL off and compression on.
	private String address = "127.0.0.1";
	private int port = 7788;
	private boolean useSSL = false;
	private boolean useCompression = true;
	
	@Override
	public String toString() {
		return getAddress() + ":" + getPort();
	}
	
	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		String old = this.address;
		this.address = address;
		firePropertyChange(ADDRESS_KEY, old, this.address);
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		int old = this.port;
		this.port = port;
		firePropertyChange(PORT_KEY, old, this.port);
	}

	public boolean isUseSSL() {
		return useSSL;
	}

	public void setUseSSL(boolean useSSL) {
		// Unlike the address and port setters, this setter and setUseCompression fire no change
		// event.
		this.useSSL = useSSL;
	}

	public boolean isUseCompression() {
		return useCompression;
	}

	public void setUseCompression(boolean useCompression) {
		this.useCompression = useCompression;
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	public void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) throws IllegalArgumentException {
		// Each key falls back to the current value, so a missing key keeps the setting. The
		// address and port setters still fire their events during restore.
		setAddress(memento.getString(ADDRESS_KEY, getAddress()));
		setPort(memento.getInteger(PORT_KEY, getPort()));
		setUseSSL(memento.getBoolean(USE_SSL_KEY, isUseSSL()));
		setUseCompression(memento.getBoolean(USE_COMPRESSION_KEY, isUseCompression()));
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		memento.putString(ADDRESS_KEY, getAddress());
		memento.putInteger(PORT_KEY, getPort());
		memento.putBoolean(USE_SSL_KEY, isUseSSL());
		memento.putBoolean(USE_COMPRESSION_KEY, isUseCompression());
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((address == null) ? 0 : address.hashCode());
		result = prime * result + port;
		// 1231 and 1237 are the values Boolean.hashCode returns for true and false.
		result = prime * result + (useCompression ? 1231 : 1237);
		result = prime * result + (useSSL ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		OOPAnalyzerConfig other = (OOPAnalyzerConfig) obj;
		// Null-safe: two null addresses count as equal, and a null address never equals a non-null
		// one.
		if (address == null) {
			if (other.address != null)
				return false;
		} else if (!address.equals(other.address))
			return false;
		if (port != other.port)
			return false;
		if (useCompression != other.useCompression)
			return false;
		if (useSSL != other.useSSL)
			return false;
		return true;
	}

}
