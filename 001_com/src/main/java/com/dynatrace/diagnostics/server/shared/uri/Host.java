package com.dynatrace.diagnostics.server.shared.uri;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Class representing a IP address and a port. Similar to {@link URI}.getHost() and {@link URI}.getPort(), but
 * a version which is independent of the scheme.
 * 
 */
public class Host {
    /**
     * Multiplier that combines port and address in hashCode.
     */
    private static final int HASH_MULTIPLIER = 1231;

    /** If no valid port can be parsed {@value #INVALID_PORT} is returned. */
    public static final int INVALID_PORT = -1;
    /** @return An instance for an invalid host representation **/
    public final static Host INVALID_HOST = new Host(null, INVALID_PORT);

    private final String address;
    private final int port;

    /**
     * Creates an instance representing given host+port.
     * 
     * @param address IP-address (IPv4 or IPv6) or host name
     * @param port port - number 1-65535 or {@value #INVALID_PORT} if no valid port is known
     * 
     */
    public Host(String address, int port) {
        this.address = address;
        this.port = port;
    }

    /**
     * Creates an instance representing host+port.
     * 
     * @param address IP-address (IPv4 or IPv6) or host name
     * @param portString port - number (1-65535). If port is no valid integer value {@value #INVALID_PORT} is used
     *            (equal to null)
     */
    public Host(String address, String portString) {
        // An unparsable port string becomes INVALID_PORT instead of an exception.
        this(address, parsePort(portString));
    }

    /**
     * @param portString String representing a port
     * @return integer value for given string if parsable, otherwise {@value #INVALID_PORT}
     */
    public final static int parsePort(String portString) {
        if (portString == null) {
            return INVALID_PORT;
        } else {
            try {
                // Only parse errors map to INVALID_PORT. The range is not checked here, e.g.
                // "70000" returns 70000 and "-5" returns -5.
                return Integer.parseInt(portString);
            } catch (final NumberFormatException e) {
                return INVALID_PORT;
            }
        }
    }

    /**
     * Parses given string (IPv4 or IPv6 with or without port and first parses it as a {@link URI})
     * and uses the contained host and port information to create the {@link Host}.
     * If the string is no valid host string {@link #INVALID_HOST} is returned.
     * 
     * @param hostWithScheme string containing a valid host name
     * @return a valid {@link Host} object or {@link #INVALID_HOST} in case of invalid input
     */
    public static Host create(String hostWithScheme) {
        if (hostWithScheme == null) {
            return INVALID_HOST;
        } else {
            try {
                // The scheme is a dummy - we need one but the result does not affect parsing.
                // However, if we create a scheme-less uri like "localhost:80" the uri constructor
                // will consider the "localhost" as scheme and the "80" as scheme-specific part.
                final URI uri = new URI("http", hostWithScheme, null, null, null);
                // The dummy "http" scheme lets the input be parsed as an authority. For
                // "localhost:80" this gives host "localhost" and port 80. Without a port,
                // URI.getPort() returns -1, which equals INVALID_PORT.
                return new Host(uri.getHost(), uri.getPort());
            } catch (final URISyntaxException e) {
                return INVALID_HOST;
            }
        }
    }

    /** @return the host address */
    public String getAddress() {
        return address;
    }

    /** @return the port or {@value #INVALID_PORT} if no valid port is available */
    public int getPort() {
        return port;
    }

    /** @return <code>true</code> for valid host address paired with a valid port. */
    public boolean isValid() {
        // Needs a non-empty address and a non-negative port; port 0 counts as valid.
        return address != null && !address.isEmpty() && isPortValid(this.port);
    }

    /** @return <code>true</code> if given port is not negative (scheme-independent definition of valid port) */
    public static boolean isPortValid(int port) {
        // Any non-negative value passes, including 0 and values above 65535.
        return port > -1;
    }

    @Override
    public String toString() {
        // A null address prints as "null", so INVALID_HOST gives "null:-1".
        return address + ":" + port;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (!(obj instanceof Host)) {
            return false;
        } else {
            final Host other = (Host) obj;
            // Two null addresses count as equal; the ports must still match.
            if (this.address == null) {
                if (other.address != null) {
                    return false;
                }
            }
            else if (!this.address.equals(other.address)) { return false; }
            if (this.port != other.port) {
                return false;
            }
            return true;
        }
    }

    @Override
    public int hashCode() {
        // A null address adds nothing, so the hash is just the port; equal hosts still get equal
        // hashes.
        int hashCode = this.port;
        if (this.address != null) {
            hashCode = (hashCode * HASH_MULTIPLIER) + address.hashCode();
        }
        return hashCode;
    }
}
