package com.dynatrace.diagnostics.global.dbagent;

/** A request for live data of one database agent. */
public class RequestForNamedDbAgent {
}
