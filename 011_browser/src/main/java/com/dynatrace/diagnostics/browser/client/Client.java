/*
 * Application-level object that holds the client configuration and an update checker, plus static
 * helpers for running work. The constructor counts the start and saves the configuration at once.
 * Reads of the configuration hand out copies, and changes come back through updateConfig. exec
 * runs a task under a busy cursor and reports any throwable instead of letting it escape to the
 * caller.
 */
package com.dynatrace.diagnostics.browser.client;

import com.dynatrace.diagnostics.browser.server.events.EventStreamReader;

import java.beans.PropertyChangeListener;
import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.custom.BusyIndicator;

/**
 * Application object, also stores and manages application settings
 *
 */
public class Client {

    
    private ClientConfiguration clientConfig;
    private UpdateChecker updateChecker;

    public Client(ClientConfiguration clientConfig) {
	this.clientConfig = clientConfig;
	// Each construction counts one more start; if saving fails, the new count lives only in
	// memory.
	this.clientConfig.setStartCount(this.clientConfig.getStartCount() + 1);
	try {
	    this.clientConfig.store();
	} catch (IOException e) {
	    // ignore
	}
	this.updateChecker = new UpdateChecker(MessageConstants.URL_VERSION);
    }

    public ClientConfiguration getConfig() {
	// A copy, so callers can edit it freely; the edits take effect only once passed to
	// updateConfig.
	return this.clientConfig.clone();
    }
    
    public void updateConfig(ClientConfiguration config) {
	// Copies the values into the held instance without storing them to disk.
	this.clientConfig.update(config);
    }
    
    public void addConfigPropertyChangeListener(PropertyChangeListener listener) {
	this.clientConfig.addPropertyChangeListener(listener);
    }
    
    public boolean isUpToDate() {
	return this.updateChecker.isUpToDate();
    }

    public boolean isBeta() {
	return this.updateChecker.isBeta();
    }

    public Version getAvailableVersion() {
	return this.updateChecker.getAvailableVersion();
    }

    public Version getInstalledVersion() {
	return this.updateChecker.getInstalledVersion();
    }

    public static void exec(final Runnable task) {
        // With a null display, BusyIndicator uses the current thread's display; the task runs on
        // the calling thread.
        BusyIndicator.showWhile(null, new Runnable() {
            public void run() {
        	try {
        	    task.run();
        	} catch (OutOfMemoryError e) {
        	    // Out-of-memory errors get dedicated handling before the generic report, which is
        	    // called with false.
        	    ClientComposite.handleOOM(e);
                    ClientComposite.handleException(e, false);
        	} catch (Throwable e) {
                    ClientComposite.handleException(e);
                }
            }
        });
    }
    
    public static void execAsync(Job job) {
    	// Marks the job as user-initiated so the progress UI can show it.
    	job.setUser(true);
    	job.schedule();
    }

    public static void setProgressMonitor(IProgressMonitor monitor) {
	// The monitor is static state held by EventStreamReader.
	EventStreamReader.setProgressMonitor(monitor);
    }
    
    public static IProgressMonitor getProgressMonitor() {
	return EventStreamReader.getProgressMonitor();
    }
    
}
