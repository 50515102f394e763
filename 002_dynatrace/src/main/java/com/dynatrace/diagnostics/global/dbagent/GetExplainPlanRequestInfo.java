package com.dynatrace.diagnostics.global.dbagent;

/** Asks a database agent for the execution plan of a query. */
public class GetExplainPlanRequestInfo {
}
