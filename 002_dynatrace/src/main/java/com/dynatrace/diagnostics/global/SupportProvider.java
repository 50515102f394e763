/*
 * Lets a component list its log, ini, dashboard and interaction log files for a given component
 * key, each as a collection of file references, and give its own component record.
 */
package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.communication.tcp.exception.CommunicationException;
import com.dynatrace.diagnostics.server.shared.exceptions.repository.NoConnectionException;

import java.util.Collection;

/**
 * A component that hands out its own files for support.
 */
public interface SupportProvider {

	Collection<FileReference> getAvailableLogFiles(ComponentKey componentKey);

	Collection<FileReference> getAvailableIniFiles(ComponentKey componentKey);

	Collection<FileReference> getAvailableDashboardFiles(ComponentKey componentKey);

	Collection<FileReference> getAvailableInteractionLogFiles(ComponentKey componentKey);

	/**
	 * Getting the record can fail with a communication error or when there is no connection.
	 */
	ComponentRecord getComponentRecord() throws CommunicationException, NoConnectionException;
}
