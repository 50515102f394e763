/*
 * Shows the selected method in an external tool whose executable path comes from the client
 * configuration. run checks license support, then gatherObjectives asks the server for the
 * method's assembly file. The UI-thread callback stores that file in assemblyFile, fills className
 * and methodName, and calls processObjectives. processObjectives schedules a background job that
 * checks the executable, starts it, and asks it to show the method. Each failure opens an error
 * dialog on the display thread and ends the job with CANCEL_STATUS.
 */
package com.dynatrace.diagnostics.client.domain.agent.instrumentation;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.UiSynchedCallListener;
import com.dynatrace.diagnostics.client.core.jobs.AbstractJob;
import com.dynatrace.diagnostics.client.core.jobs.JobManager;
import com.dynatrace.diagnostics.client.dialog.DialogCenter;
import com.dynatrace.diagnostics.client.util.ReflectorPluginInvoker;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class OpenMethodInReflectorAction extends AbstractDecompileMethodAction {

	private Logger logger = Logger.getLogger(OpenMethodInReflectorAction.class.getName());
	/**
	 * Written only by the assembly lookup callback and null until then; it stays null if the
	 * server returns no file, and the job reports that case as an error.
	 */
	private File assemblyFile = null;
	
	public OpenMethodInReflectorAction(MetaMethod metaMethod, CommunicationManagerInterface communicationManager) {
		super("Decompile Byte Code", communicationManager);
		this.metaMethod = metaMethod;
		
		setId(this.getClass().getName());
	}

	/**
	 * Relies on gatherObjectives having set assemblyFile and the metaMethod names first, since the
	 * job reads them when it runs.
	 */
	@Override
	protected void processObjectives() {
		// create the job and schedule it       
        JobManager.instance().forceSchedule(new AbstractJob<String>("Reflector") {            
			protected IStatus runTask(IProgressMonitor monitor) {
				// Three work units: one after the executable check, one after starting the tool,
				// one after the method is shown.
				monitor.beginTask("Looking up method in Reflector", 3);
				File reflectorExecuteable = Client.getClientConfig().getReflectorExecuteable();
				// A missing path and a path that names a directory are both treated as not found.
				if(!reflectorExecuteable.exists() || !reflectorExecuteable.isFile()) {
					// runTask runs on a job thread, so the dialog is posted to the display thread
					// rather than opened here.
					Client.runInDisplayThread(new Runnable() {
						public void run() {
							DialogCenter.openError("Reflector executable was not found. Please download the .NET Reflector from \"http://www.red-gate.com/products/reflector/index.htm\" and configure the path in the client preferences.");
						}
					}, true);
					return Status.CANCEL_STATUS;
				}
				monitor.worked(1);
				
				// A failed start is reported with the same message as a missing executable.
				if(!ReflectorPluginInvoker.startReflector(reflectorExecuteable)) {
					Client.runInDisplayThread(new Runnable() {
						public void run() {
							DialogCenter.openError("Reflector executable was not found. Please download the .NET Reflector from \"http://www.red-gate.com/products/reflector/index.htm\" and configure the path in the client preferences.");
						}
					}, true);
					return Status.CANCEL_STATUS;
				}
				monitor.worked(1);
				
		        try {
		        	
		        	// The assembly is checked only after the tool has been started, so a missing
		        	// assembly still leaves the tool running.
		        	if(assemblyFile == null) {
		        		if(logger.isLoggable(Level.WARNING))
		        			logger.log(Level.WARNING, TextUtils.merge("Could not display the method {0}.{1} - assembly could not be retrieved", metaMethod.getClassName(), metaMethod.getName()));
		        		Client.runInDisplayThread(new Runnable() {
							
							public void run() {
								DialogCenter.openError(TextUtils.merge("Could not display the method {0} in Reflector.", metaMethod.getClassName()));
							}
						}, true);
			        	return Status.CANCEL_STATUS;
		        	}
		        	
					if(!ReflectorPluginInvoker.showMethod(assemblyFile, metaMethod)) {
						if(logger.isLoggable(Level.INFO))
							logger.log(Level.INFO, TextUtils.merge("Could not display the method {0}.{1} reflector not available", metaMethod.getClassName(), metaMethod.getName()));
						Client.runInDisplayThread(new Runnable() {
							
							public void run() {
								DialogCenter.openError(TextUtils.merge("Could not display the method {0} in Reflector.", metaMethod.getClassName()));
							}
						}, true);
			        	return Status.CANCEL_STATUS;
					}

				} catch(final ReflectorPluginInvoker.ReflectorException e) {
					Client.runInDisplayThread(new Runnable() {
						public void run() {
							DialogCenter.openError(e.getMessage());
						}
					}, true);
					return Status.CANCEL_STATUS;
				}
				monitor.worked(1);
	            return Status.OK_STATUS;            
	        }
        }, true); 
	}

	@Override
	public void run() {
		
		// check license support
		if (!checkLicenseSupport()) {
			return;
		}
		
		gatherObjectives();
	}

	@Override
	protected void gatherObjectives() {
	
		// A one-element array that the callback fills with the class name before processObjectives
		// runs.
		className = new String[1];
		
		communicationManager.getAssemblyForMetaMethod(new UiSynchedCallListener<File>() {

			@Override
			protected void handleReturnValueInUI(File returnValue) {
				// The qualified this sets the outer action's field, since the anonymous listener
				// is a separate object.
				OpenMethodInReflectorAction.this.assemblyFile = returnValue;
				className[0] = metaMethod.getClassName();
				methodName = metaMethod.getName();
				processObjectives();
			}

			@Override
			public boolean showInDialog() {
				return false;
			}

			@Override
			protected boolean runAsyncInUI() {
				return true;
			}
		}, metaMethod, true, true);
	}
}
