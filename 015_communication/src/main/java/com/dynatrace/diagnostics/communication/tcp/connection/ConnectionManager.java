/*
 * Manages the connection lifecycle: start begins work and close ends it with an IOException on
 * failure. Listeners can be added and removed, the connection checker can be swapped, and
 * recreating broken connections can be toggled. Connection counts come back as a statistics
 * snapshot, and creation infos are returned per group.
 */
package com.dynatrace.diagnostics.communication.tcp.connection;

import com.dynatrace.diagnostics.communication.tcp.connection.establisher.ConnectionEstablisher;
import com.dynatrace.diagnostics.communication.tcp.core.Checker;
import com.dynatrace.diagnostics.communication.tcp.core.ConnectionManagerListener;
import com.dynatrace.diagnostics.sdk.io.IoStatsAware;

import java.io.IOException;
import java.util.Collection;

public interface ConnectionManager extends EndpointIdAware, IoStatsAware {

	void setRecreateBrokenConnections(boolean enabled);

	ConnectionEstablisher getConnectionEstablisher();

	Checker getConnectionChecker();

	void setConnectionChecker(Checker checker);

	void addConnectionManagerListener(ConnectionManagerListener listener);

	void removeConnectionManagerListener(ConnectionManagerListener listener);

	ConnectionManagerStatistics getConnectionManagerStatistics();

	boolean hasActiveConnector();

	boolean hasPassiveConnector();

	void close() throws IOException;

	void start();

	Collection<ConnectionCreationInformation> getConnectionInfos(Object group);

}
