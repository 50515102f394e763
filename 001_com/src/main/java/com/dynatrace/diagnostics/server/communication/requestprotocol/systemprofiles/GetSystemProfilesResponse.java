/*
 * Mutable holder for a list of system profiles, plus a per-profile map of BT name sets that is
 * written only when writeOverflownBtNames is true.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.systemprofiles;

import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class GetSystemProfilesResponse
{
  public List<ApplicationConfig> profiles;
  public Map<ApplicationConfig, Set<String>> profilesAndBTNames;
  public boolean writeOverflownBtNames;

  public GetSystemProfilesResponse(List<ApplicationConfig> profiles)
  {
    this.profiles = profiles;
  }

  public GetSystemProfilesResponse()
  {
  }
}
