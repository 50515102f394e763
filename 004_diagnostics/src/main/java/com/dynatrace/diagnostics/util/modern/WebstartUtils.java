package com.dynatrace.diagnostics.util.modern;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Logger;

/**
 * This class encapsulates useful methods concerning whether a program was started by Webstart or not
 */
public class WebstartUtils {

    private static final Logger logger = Logger.getLogger(WebstartUtils.class.getName());

    /**
     * Any value of this system property, even an empty one, counts as a Webstart launch.
     */
    private static final String WEBSTART_DETECTION_PROPERTY = "javawebstart.version";

    /**
     * Checks whether a program was started with Webstart and a host server is available
     *
     * @return whether a program was started with Webstart and a host server is available or not
     */
    public static boolean isWebstartWithHostServer() {
        return isWebstart() && areHostServerPropertiesAvailable();
    }

    /**
     * Checks whether a program was started with Webstart or not
     *
     * @return whether a program was started with Webstart or not
     */
    public static boolean isWebstart() {
        boolean isWebstartPropertyAvailable = false;
        // getProperty may throw a SecurityException under a security manager. That case is logged
        // and treated as not Webstart.
        try {
            isWebstartPropertyAvailable = (System.getProperty(WEBSTART_DETECTION_PROPERTY) != null);
        } catch (Exception e) {
            logger.warning("Unable to check webstart property");
        }
        return isWebstartPropertyAvailable;
    }

    /**
     * Checks whether a host server for a webstart program is available
     *
     * @return whether a host server for a webstart program is available or not
     */
    public static boolean areHostServerPropertiesAvailable() {
        // A new property set is built on each call. Nothing is cached between calls.
        final HostServerPropertySet hostServerProperties = new HostServerPropertySet();
        if (!hostServerProperties.areMandatoryPropertiesAvailable()) {
            return false;
        }
        return true;
    }

    /**
     * Returns whether the configured host server is the server that was given or not
     *
     * @param serverAddress the server address as Ip or hostname
     * @param serverPort    the port
     * @return whether the configured host server is the server that was given or not
     */
    public static boolean isHostServer(final String serverAddress, final int serverPort) {
        // Outside Webstart, or without the mandatory properties, this returns false before the
        // server address is read.
        if (!isWebstartWithHostServer()) {
            return false;
        }
        final HostServerPropertySet hostServerProperties = new HostServerPropertySet();
        // Exact string comparison: a hostname does not match the same server given as an IP.
        if (!hostServerProperties.getServerAddress().equals(serverAddress)) {
            return false;
        }
        // A match on either the SSL port or the plain port is enough.
        if (hostServerProperties.getServerSslPort() != serverPort && hostServerProperties.getServerPlainPort() != serverPort) {
            return false;
        }
        return true;
    }

    /**
     * Returns log messages whether a program was started as a pure Webstart program, stand-alone or from a host server
     *
     * @return log messages whether a program was started as a pure Webstart program, stand-alone or from a host server
     */
    public static String getWebstartClientLogNotification() {
        // Produces "Running as Webstart Client from host server <address>", "Running as Webstart
        // Client" or "Running as stand-alone Client".
        final StringBuilder sb = new StringBuilder();
        sb.append("Running as ");
        if (isWebstart()) {
            sb.append("Webstart Client");
            if (areHostServerPropertiesAvailable()) {
                sb.append(" from host server ");
                sb.append(new HostServerPropertySet().getServerAddress());
            }
        } else {
            sb.append("stand-alone Client");
        }
        return sb.toString();
    }

    /**
     * Returns the URI the current Webstart application was downloaded from
     *
     * @throws IllegalStateException if this was not a Webstart application
     * @return the URI the current Webstart application was downloaded from
     */
    public static URI getWebstartLaunchUrl() {
        // Isn't preceded by an isWebstart check; only the code base URL decides.
        final String webstartLink = new HostServerPropertySet().getCodeBaseUrl();

        // A null or empty URL, and a malformed one, both end in IllegalStateException.
        if (webstartLink == null || webstartLink.isEmpty()) {
          throw new IllegalStateException("No URL to webstart client host server available");
        }
        try {
            return new URI(webstartLink);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Retrieve the property that Webstart uses to detect whether it has been launched in webstart mode
     */
    public static String getWebstartDetectionProperty() {
        return WEBSTART_DETECTION_PROPERTY;
    }
}
