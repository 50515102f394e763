/*
 * Builds Eclipse IStatus objects at INFO or ERROR severity under the plugin id
 * com.dynatrace.diagnostics.codelink with code 0. The log methods write the status to the plugin's
 * ILog at once, while the create methods only return it for the caller to report.
 */
package com.dynatrace.diagnostics.codelink.logging;

import com.dynatrace.diagnostics.codelink.Activator;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class LogHelper {

	/**
	 * The exception becomes the status cause; logInfo passes null in the same slot, so e may be
	 * null.
	 */
	public static void logError(String errorMsg,Exception e){
	        ILog logger= Activator.getDefault().getLog();
	        IStatus status= new Status(IStatus.ERROR, "com.dynatrace.diagnostics.codelink", 0, errorMsg, e);
	        logger.log(status);
	}	
	
	public static void logInfo(String infoMsg){
	        ILog logger= Activator.getDefault().getLog();
	        IStatus status= new Status(IStatus.INFO, "com.dynatrace.diagnostics.codelink", 0, infoMsg, null);
	        logger.log(status);
	}		
	
	public static IStatus createInfoStatus(String infoMsg){
        return new Status(IStatus.INFO, "com.dynatrace.diagnostics.codelink", 0, infoMsg, null);
	}
	
	public static IStatus createErrorStatus(String errorMsg,Exception e){
        return new Status(IStatus.ERROR, "com.dynatrace.diagnostics.codelink", 0, errorMsg, e);
	}	
	
}
