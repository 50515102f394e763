package com.dynatrace.diagnostics.global.dbagent;

/** A session of a monitored database (live view row). */
public class DbSessionInfo {
}
