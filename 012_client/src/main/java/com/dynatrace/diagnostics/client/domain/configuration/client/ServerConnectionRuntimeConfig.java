package com.dynatrace.diagnostics.client.domain.configuration.client;

/**
 * Container for Server Connection runtime configuration, is not persisted and is needed only during client 
 * connection time for self signed client/server certificates
 *
 */
public class ServerConnectionRuntimeConfig {
	String serverCertificateText = null;
	String serverCACertificateText = null;
	
	/**
	 * @return returns server Certificate raw text (PEM "CERTIFICATE"), used only in case of self signed certificates
	 */
	public String getServerCertificateText() {
		return serverCertificateText;
	}

	/**
	 * sets server certificate raw text (PEM "CERTIFICATE"), it is used only in case of self signed certificates
	 * @param serverCertificateText server certificate data from PEM file
	 */
	public void setServerCertificateText(String serverCertificateText) {
		this.serverCertificateText = serverCertificateText;
	}

	/**
	 * @return ca certificate raw text (PEM "CERTIFICATE"), used only during self signed certificates check
	 */
	public String getServerCACertificateText() {
		return serverCACertificateText;
	}

	/**
	 * sets ca certificate raw text (PEM "CERTIFICATE"), used only during self signed certificates check
	 * 
	 * @param serverCACertificateText certificate data from PEM
	 */
	public void setServerCACertificateText(String serverCACertificateText) {
		this.serverCACertificateText = serverCACertificateText;
	}
	
	
}
