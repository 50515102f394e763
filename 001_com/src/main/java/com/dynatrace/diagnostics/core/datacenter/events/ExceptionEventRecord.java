package com.dynatrace.diagnostics.core.datacenter.events;

/**
 * This event is generated when an exception is thrown within the instrumented application.
 */
public class ExceptionEventRecord extends ExitEventRecord {

}
