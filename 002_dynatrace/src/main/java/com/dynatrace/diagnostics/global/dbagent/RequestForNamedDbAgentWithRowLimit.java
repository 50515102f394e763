package com.dynatrace.diagnostics.global.dbagent;

/** A request for live data of one database agent, limited in rows. */
public class RequestForNamedDbAgentWithRowLimit extends RequestForNamedDbAgent {
}
