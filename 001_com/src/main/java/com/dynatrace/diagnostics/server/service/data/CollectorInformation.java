/*
 * Status bean for one collector, holding its name, host, connection and embedded flags and
 * version, marshalled by JAXB under "collectorinformation". href is a public field bound as an
 * attribute and has no accessor, so it is written directly.
 */
package com.dynatrace.diagnostics.server.service.data;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "collectorinformation")
public class CollectorInformation {

	private String name;
	private String host;
	private boolean connected;
	private boolean embedded;
	private String version;

	@XmlAttribute(name = "href")
	public String href;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean state) {
		this.connected = state;
	}

	public boolean isEmbedded() {
		return embedded;
	}

	public void setEmbedded(boolean embedded) {
		this.embedded = embedded;
	}

	/**
	 * getVersion and setVersion are final, so subclasses cannot change how the version is read or
	 * stored.
	 */
	public final String getVersion() {
		return version;
	}

	public final void setVersion(String version) {
		this.version = version;
	}
}
