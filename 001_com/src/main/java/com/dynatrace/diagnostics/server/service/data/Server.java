/*
 * Holds the host and port of a server, read from or written to XML as the address and port
 * attributes through the setters.
 */
package com.dynatrace.diagnostics.server.service.data;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "server")
public class Server {

    //Tags used in the XML part of REST API Responses
    public static final String PORT = "port";
    public static final String ADDRESS = "address";
    
	private String host;
	/**
	 * Stays 2021 when the port attribute is absent; getPort unboxes it to int.
	 */
	private Integer port = 2021;
	
	public String getHost() {
		return host;
	}

	@XmlAttribute(name = ADDRESS, required = true)
	public void setHost(String host) {
		this.host = host;
	}
	
	public int getPort() {
		return port;
	}
    
	@XmlAttribute(name = PORT)
	public void setPort(int port) {
		this.port = port;
	}
	
}
