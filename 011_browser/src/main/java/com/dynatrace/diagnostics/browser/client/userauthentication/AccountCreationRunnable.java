/*
 * Runs one account creation request under a progress monitor and keeps the service's answer for
 * the caller to read afterwards. The constructor stores the form data, run passes every field of
 * it to a freshly created service, and getResult returns what that call produced.
 */
package com.dynatrace.diagnostics.browser.client.userauthentication;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class AccountCreationRunnable implements IRunnableWithProgress {
    private AccountCreationData userCreationData;
    private AccountCreationResult result;

    public AccountCreationRunnable(AccountCreationData userCreationData) {
        this.userCreationData = userCreationData;
    }

    public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        UserAuthenticationService svc = UserAuthenticationServiceFactory.createUserAuthenticationService();
        // UNKNOWN total work means no progress units are reported; beginTask and done only frame
        // the service call.
        monitor.beginTask("Creating User", IProgressMonitor.UNKNOWN);

        result = svc.createAccount(
            userCreationData.getEmail(),
            userCreationData.getPassword(),
            userCreationData.getFirstName(),
            userCreationData.getLastName(),
            userCreationData.getCompany(),
            userCreationData.isMarketingOptIn(),
            userCreationData.getDistributionChannel(),
            userCreationData.getCountry(),
            userCreationData.getState(),
            userCreationData.getPhone()
            );

        monitor.done();
    }

    /**
     * Null until run has returned from the service call.
     */
    public AccountCreationResult getResult() {
        return result;
    }
}
