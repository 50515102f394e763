package com.dynatrace.diagnostics.communication.tcp.session;

/**
 * Key for a session's services: Session.hasService, getService and removeService all take a
 * ServiceId.
 */
public enum ServiceId {

	CollectorControl, // services that manage a collector - and enable rpc communication from the controller to the collector
	JobCenter, // services that notify the jobcenter about events
	JobMonitor, // services that receive job status details from the collector
    CollectorEvent, // services that notify the controller about events from the collector
    Client, // services that notify a client about change events

    SupportArchives, // services that create support archives of their endpoints

    Broadcast, // services that carry broadcast messages to the remote side

    OOPCalculator; // services of the out-of-process analysis server

}
