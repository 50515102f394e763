package com.dynatrace.diagnostics.browser.client.userauthentication;

import com.dynatrace.diagnostics.browser.client.ClientConfiguration;

import org.eclipse.core.runtime.IProgressMonitor;

public interface UserAuthenticationController {
    /**
     * Tells the caller whether startup may go on after the authentication step.
     */
    public static enum StartupResult { MAY_CONTINUE, MAY_NOT_CONTINUE }
    
    public StartupResult startUpAuthentication();
    
    // edit user settings
    public void editAuthentication();
    
    // for new user in the account creation dialog
    public AccountCreationResult onUserCreation(AccountCreationData data, IProgressMonitor monitor);
    
    // for existing user in the existing user dialog
    public AuthenticationCheckResult onUserAuthentication(AuthenticationCheckData data, IProgressMonitor monitor);
    
    public ClientConfiguration.UserAuthenticationState getUserAuthenticationState();
    
    /**
     * Trial length in days.
     */
    public int getTrialPeriodInDays();
}
