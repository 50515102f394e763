package com.dynatrace.diagnostics.global.dbagent;

/** The rows of one live view of a monitored database. */
public class DbLiveItemContainer<T> {
}
