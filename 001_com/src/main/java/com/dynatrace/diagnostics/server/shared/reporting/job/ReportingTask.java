/*
 * Runs a scheduled dashboard report by handing its parameters to the report manager environment.
 * The scheduler supplies a ReportManagerInterface as the environment, and execute calls its report
 * method with the task's ReportingTaskParams before setting progress to 10 and returning a null
 * result. The other methods return fixed identity values and report that the task cannot be
 * interrupted, stored or suspended, and interrupt, resume and suspend do nothing.
 */
package com.dynatrace.diagnostics.server.shared.reporting.job;

import com.dynatrace.diagnostics.scheduling.api.VoidTaskResult;
import com.dynatrace.diagnostics.sdk.scheduling.TaskExecutor;
import com.dynatrace.diagnostics.sdk.scheduling.TaskFeedbackInterface;
import com.dynatrace.diagnostics.sdk.scheduling.WorkflowListener;
import com.dynatrace.diagnostics.sdk.security.Permission;

/**
 * Implementation of the scheduled dashboard report.
 * 
 */
public class ReportingTask implements TaskExecutor<ReportingTaskParams, Void, VoidTaskResult, ReportManagerInterface> {

	@Override
	public VoidTaskResult execute(ReportingTaskParams param, Void input, ReportManagerInterface environment, TaskFeedbackInterface feedackInterface) {
		// Report generation runs synchronously inside execute; if report throws, setProgress is
		// never reached and the exception leaves execute.
		environment.report(param);
		feedackInterface.setProgress(10);
		return null;
	}

	@Override
	public ReportingTaskParams getDefaultParameter() {
		// The default parameters have an empty descriptor list and a null path, so reporting with
		// them loops over no dashboards and writes nothing.
		return new ReportingTaskParams();
	}

	@Override
	public String getDescription() {
		return "Dashboard Reporting Task";
	}

	@Override
	public Class<? extends ReportManagerInterface> getEnvironmentClass() {
		return ReportManagerInterface.class;
	}

	@Override
	public Permission[] getExecutionPermissions(ReportingTaskParams param) {
		return null;
	}

	@Override
	public String getId() {
		return "ReportingTask";
	}

	@Override
	public Class<Void> getInputClass() {
		return Void.class;
	}

	@Override
	public String getLabel() {
		return "Dashboard Reporting";
	}

	@Override
	public Class<VoidTaskResult> getOutputClass() {
		return VoidTaskResult.class;
	}

	@Override
	public WorkflowListener<ReportingTaskParams> getWorkflowListener() {
		return null;
	}

	@Override
	public void interrupt() {
		// nothing to do here
	}

	@Override
	public boolean isInterruptable() {
		// Returning false matches the empty interrupt, suspend and resume bodies: a running report
		// cannot be stopped through this executor.
		return false;
	}

	@Override
	public boolean isStorable() {
		return false;
	}

	@Override
	public boolean isSuspendable() {
		return false;
	}

	@Override
	public void resume() {
		// nothing to do here
	}

	@Override
	public void suspend() {
		// nothing to do here
	}

}
