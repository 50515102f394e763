package com.dynatrace.diagnostics.global.dbagent;

/** A tablespace of a monitored database (live view row). */
public class DbTablespaceInfo {
}
