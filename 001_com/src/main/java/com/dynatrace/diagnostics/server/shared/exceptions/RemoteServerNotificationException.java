/*
 * A checked exception whose three constructors are all private and have empty bodies, so no code
 * outside this class can create an instance.
 */
package com.dynatrace.diagnostics.server.shared.exceptions;

import java.util.logging.Logger;

@Deprecated
public class RemoteServerNotificationException extends Exception
{
  private static final long serialVersionUID = -5714624446507337992L;

  @SuppressWarnings("unused")
  private RemoteServerNotificationException(final String error)
  {

  }

  @SuppressWarnings("unused")
  private RemoteServerNotificationException(final Exception cause, final Logger logger)
  {
  }

  @SuppressWarnings("unused")
  private RemoteServerNotificationException(final Exception cause, final Logger logger, final boolean dontNotifyServerSideGranimation)
  {

  }
}
