package com.dynatrace.diagnostics.global.dbagent;

/** A lock held in a monitored database (live view row). */
public class DbLockInfo {
}
