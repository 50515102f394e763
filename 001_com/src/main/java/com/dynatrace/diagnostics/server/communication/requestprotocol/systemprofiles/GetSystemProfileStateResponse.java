/*
 * Mutable holder pairing a system profile state with the BT names flagged as overflown; the name
 * set is assigned after construction.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.systemprofiles;

import com.dynatrace.diagnostics.server.shared.SystemProfileState;

import java.util.Set;

public class GetSystemProfileStateResponse
{
  public SystemProfileState systemProfileState;
  public Set<String> overflownBtNames;

  public GetSystemProfileStateResponse(SystemProfileState systemProfileState)
  {
    this.systemProfileState = systemProfileState;
  }

  public GetSystemProfileStateResponse()
  {
  }
}
