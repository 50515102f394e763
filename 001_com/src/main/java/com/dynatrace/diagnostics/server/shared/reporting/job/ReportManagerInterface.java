package com.dynatrace.diagnostics.server.shared.reporting.job;

/**
 * Environment handed to ReportingTask.execute, which calls report once per run.
 */
public interface ReportManagerInterface {

	/**
	 * process the given {@link ReportingTaskParams} by generating
	 * the given reports and storing them
	 * at the defined path.
	 * 
	 * @param parameter {@link ReportingTaskParams}
	 */
	public void report(ReportingTaskParams parameter);
	
}
