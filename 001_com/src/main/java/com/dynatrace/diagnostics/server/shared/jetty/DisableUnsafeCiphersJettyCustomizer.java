/*
 * Hooks into Equinox's embedded Jetty startup as a customizer that removes the cipher suites
 * listed by the shared SSLSocketFactory from each HTTPS connector it is given. Only Jetty's
 * SslSocketConnector is adjusted. Any other connector object is logged as a warning and left
 * unchanged. In both cases the connector goes on to the default customization in the superclass.
 */
package com.dynatrace.diagnostics.server.shared.jetty;

import com.dynatrace.diagnostics.communication.tcp.socket.SSLSocketFactory;

import java.util.Dictionary;
import java.util.List;
import java.util.logging.Logger;

import org.eclipse.equinox.http.jetty.JettyCustomizer;
import org.mortbay.jetty.security.SslSocketConnector;

public class DisableUnsafeCiphersJettyCustomizer extends JettyCustomizer {
	
	private static final Logger LOGGER = Logger.getLogger(DisableUnsafeCiphersJettyCustomizer.class.getName());

	@Override
	public Object customizeHttpsConnector(Object connector, @SuppressWarnings("rawtypes") Dictionary dictionary) {
		// The instanceof test is false for null, so a null connector takes the warning branch and
		// is still handed to super.
		if (connector instanceof SslSocketConnector) {
			SslSocketConnector sslConnector = (SslSocketConnector)connector;
			List<String> excludedCiphers = SSLSocketFactory.getExcludedCiphers();
			LOGGER.info("Removing unsafe ciphers from Jetty instance at port " + sslConnector.getPort() + ": " + excludedCiphers);
			sslConnector.setExcludeCipherSuites(excludedCiphers.toArray(new String[excludedCiphers.size()]));
		} else {
			LOGGER.warning("Unknown type of SSL connector '" + (connector == null ? "<null>" : connector.getClass()) + "', cannot disable unsafe SSL ciphers.");
		}
		return super.customizeHttpsConnector(connector, dictionary);
	}
}
