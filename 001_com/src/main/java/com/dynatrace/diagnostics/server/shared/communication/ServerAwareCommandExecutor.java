/*
 * Adds a settable server reference to command executors; getServer returns null until setServer is
 * called, and nothing here enforces that order.
 */
package com.dynatrace.diagnostics.server.shared.communication;

import com.dynatrace.diagnostics.sdk.executors.AbstractCommandExecutor;
import com.dynatrace.diagnostics.server.interfaces.ServerInterface;

public abstract class ServerAwareCommandExecutor<ResType>
  extends AbstractCommandExecutor<ResType>
{
  private ServerInterface server;
  
  public final void setServer(ServerInterface server)
  {
    this.server = server;
  }
  
  protected final ServerInterface getServer()
  {
    return this.server;
  }
}
