/*
 * Describes where dashlet data comes from: an online flag that is true unless set otherwise, plus
 * a server and a session. XML binds a single "server" element, while JSON shows the server as a
 * one-element "server" array through the Json accessors, which Jackson uses instead of the ignored
 * plain ones.
 */
package com.dynatrace.diagnostics.server.service.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement(name = "datasource")
public class DataSource {

	public static final String ONLINE = "online";

	private boolean online = true;
	private Server server;
	private Session session;

	public boolean isOnline() {
		return online;
	}

	@XmlAttribute(name = ONLINE, required = true)
	public void setOnline(boolean online) {
		this.online = online;
	}

	@JsonIgnore
	public Server getServer() {
		return server;
	}

	@JsonIgnore
	@XmlElement(type = Server.class, name = "server")
	public void setServer(Server server) {
		this.server = server;
	}
	
	@JsonProperty("server")
	@XmlTransient
	public List<Server> getServerJson() {
		// Yields a one-element list even when no server is set, and in that case the element is
		// null.
		return Collections.singletonList(getServer());
	}
	
	@JsonProperty("server")
	public void setServerJson(List<Server> list) {
		// An empty list leaves the current server unchanged, and any entries after the first are
		// dropped.
		if (list.size() > 0) {
			setServer(list.get(0));
		}
	}

	public Session getSession() {
		return session;
	}

	@XmlElement(type = Session.class, name = "session")
	public void setSession(Session session) {
		this.session = session;
	}

}
