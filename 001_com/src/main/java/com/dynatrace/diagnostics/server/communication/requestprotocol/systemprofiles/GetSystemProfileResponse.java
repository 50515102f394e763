/*
 * Mutable holder for one system profile response: the profile, the applications detected for it,
 * and the BT names flagged as overflown; fields are filled in after construction.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.systemprofiles;

import com.dynatrace.diagnostics.global.Application;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

import java.util.Collection;
import java.util.Set;

public class GetSystemProfileResponse
{
  public ApplicationConfig systemProfile;
  public Collection<Application> autodetectedApplications;
  public Set<String> overflownBtNames;

  public GetSystemProfileResponse(ApplicationConfig systemProfile)
  {
    this.systemProfile = systemProfile;
  }

  public GetSystemProfileResponse()
  {
  }
}
