package com.dynatrace.diagnostics.global.dbagent;

/** A wait event of a monitored database (live view row). */
public class DbWaitEventInfo {
}
