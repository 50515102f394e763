/*
 * Socket wrapper contract exposing the raw socket, statistics-counting streams, traffic
 * statistics, and health and closed checks.
 */
package com.dynatrace.diagnostics.sdk.io;

import java.io.IOException;
import java.net.Socket;

public interface DataSocket extends DataTransport, IoStatsAware {

    public Socket getSocket();

    IoStatsAwareInputStream getInputStream() throws IOException;

    IoStatsAwareOutputStream getOutputStream() throws IOException;

    boolean isHealthy();

    boolean isClosed();
}
