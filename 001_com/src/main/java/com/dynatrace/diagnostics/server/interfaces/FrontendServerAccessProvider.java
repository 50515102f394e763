/*
 * Creates frontend server interfaces bound to a caller's permission info, and authenticates login
 * credentials into a lightweight login result, throwing IOException on failure.
 */
package com.dynatrace.diagnostics.server.interfaces;

import com.dynatrace.diagnostics.sdk.security.LoginCredentials;
import com.dynatrace.diagnostics.server.shared.security.UserPermissionInfoProvider;

import java.io.IOException;

public interface FrontendServerAccessProvider {
	
	public FrontendServerInterface createFrontendServerInterface(UserPermissionInfoProvider userPermissionInfoProvider);
	
	public LightweightLoginResult authenticate(LoginCredentials credentials) throws IOException;
}
