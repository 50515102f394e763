/*
 * Singleton action that creates a new dashboard by handing a new NewDashboardJob to the job
 * manager.
 */
package com.dynatrace.diagnostics.client.dashboard.actions;

import com.dynatrace.diagnostics.client.core.jobs.JobManager;
import com.dynatrace.diagnostics.client.dashboard.NewDashboardJob;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;

public class NewDashboardAction extends AbstractAction {
	
	private static NewDashboardAction instance = null;
	
	
	public static NewDashboardAction instance() {
		
		if(instance == null) {
			
			instance = new NewDashboardAction();
		}
		
		return instance;
	}
	
	private NewDashboardAction() {
		
		super("&New Dashboard...");

		setId(this.getClass().getName());
		setActionDefinitionId(this.getClass().getName());
		setImageDescriptor(ImageManager.instance().getImageDescriptor("newdb.gif"));
	}

	@Override
	public void run() {
		
		NewDashboardJob newDashboardJob = new NewDashboardJob();
		// A fresh job is built on each run and scheduled through forceSchedule.
		JobManager.instance().forceSchedule(newDashboardJob, false);
	}
}
