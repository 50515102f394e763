package com.dynatrace.diagnostics.global.dbagent;

/** A slow query of a monitored database (live view row). */
public class DbSlowQueryInfo {
}
