/*
 * Runs one credential check under a progress monitor and stores the returned result for the
 * caller. run obtains a new service from the factory, frames the call with beginTask and done, and
 * getResult exposes the answer.
 */
package com.dynatrace.diagnostics.browser.client.userauthentication;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class AuthenticationCheckRunnable implements IRunnableWithProgress {
    private AuthenticationCheckData data;
    private AuthenticationCheckResult result;

    public AuthenticationCheckRunnable(AuthenticationCheckData data) {
        this.data = data;
    }

    public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        UserAuthenticationService svc = UserAuthenticationServiceFactory.createUserAuthenticationService();
        monitor.beginTask("Checking Authentication", IProgressMonitor.UNKNOWN);

        result = svc.checkAuthentication(data.getEmail(), data.getPassword());

        monitor.done();
    }

    /**
     * Null until run has completed the check.
     */
    public AuthenticationCheckResult getResult() {
        return result;
    }
}
