package com.dynatrace.diagnostics.core.incidents;

import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureAlert;

/**
 * Calling sendMail(record) is equivalent to calling sendMail(record, null). Implementations may
 * queue the mail instead of sending it immediately.
 */
public interface IncidentMailSenderInterface {

	/**
	 * Sends an incident mail without infrastructure alert.<br>
	 * Note: It is more verbose to call {@link IncidentMailSenderInterface#sendMail(IncidentRecord, InfrastructureAlert)} with alert = null.
	 * @param incidentRecord The incident record.
	 */
	void sendMail(IncidentRecord incidentRecord);
	
	/**
	 * Send incident mail with server and system context data.
	 * @param incidentRecord The incident record.
	 * @param alert The infrastructure alert, may be null.
	 */
	public abstract void sendMail(IncidentRecord incidentRecord, InfrastructureAlert alert);

}
