package com.dynatrace.diagnostics.global.dbagent;

/** The execution plan a database agent returned for a query. */
public class GetExplainPlanResponseInfo {
}
