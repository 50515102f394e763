package com.dynatrace.diagnostics.client.domain.integration.ide;

import java.net.Socket;

/**
 * An IDE plug-in (or add-in) connected to the client's code link server: the protocol version it
 * announced in the handshake, the IDE it runs in, and the project and path it reported.
 */
public class Plugin {

	private final Protocol.Version version;
	private Protocol.IDE ide;
	private String versionString;
	private Socket socket;
	private String project;
	private String path;

	public Plugin(Protocol.Version version) {
		this.version = version;
	}

	public Protocol.Version getVersion() {
		return version;
	}

	public Protocol.IDE getIde() {
		return ide;
	}

	public void setIde(Protocol.IDE ide) {
		this.ide = ide;
	}

	/** @return the IDE's own version, as the plug-in reported it */
	public String getVersionString() {
		return versionString;
	}

	public void setVersionString(String versionString) {
		this.versionString = versionString;
	}

	public Socket getSocket() {
		return socket;
	}

	public void setSocket(Socket socket) {
		this.socket = socket;
	}

	public String getProject() {
		return project;
	}

	public void setProject(String project) {
		this.project = project;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	@Override
	public String toString() {
		return ide + " [" + versionString + "] " + socket;
	}
}
