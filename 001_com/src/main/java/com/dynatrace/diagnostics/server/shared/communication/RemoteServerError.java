/*
 * Carries an error message from the remote server as a checked exception with no stack trace.
 * getMessage with server name, host and port appends a hint to check that server's log file.
 */
package com.dynatrace.diagnostics.server.shared.communication;

import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

public final class RemoteServerError
  extends Exception
{
  private static final long serialVersionUID = 1L;
  
  public RemoteServerError(String message)
  {
    super(message);
  }
  
  @Override
  @Deprecated
  public String getMessage()
  {
    return super.getMessage();
  }
  
  public String getMessage(String serverName, String host, int port)
  {
    return super.getMessage() + ", " + TextUtils.merge("See log file of {0} ({1}:{2}) for more details", new Object[] { "Dynatrace Server " + serverName, host, String.valueOf(port) });
  }
  
  @Override
  public synchronized Throwable fillInStackTrace()
  {
    return this;
  }
}
