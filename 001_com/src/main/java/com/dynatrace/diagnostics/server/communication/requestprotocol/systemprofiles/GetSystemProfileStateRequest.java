/*
 * Request for the state of one session's system profile, keyed by three revision UUIDs that the
 * constructor requires to be non-null. A compare-only flag, set through the factory method, tells
 * the reader that only the profile revision matters. writeOverflownBtNames is the only field left
 * mutable, for the protocol to set after building the request.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.systemprofiles;

import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.shared.SystemProfileState;

import java.util.Objects;
import java.util.UUID;

public class GetSystemProfileStateRequest
{
  public final SessionReference sessionReference;
  public final UUID systemProfileRevision;
  public final UUID metricGroupRevison;
  public final UUID measureSubscriptionRevision;
  /**
   * Fixed at construction; only the factory method sets it to true, while the four-argument
   * constructor passes false.
   */
  private final boolean compareRevisionOnly;
  /**
   * Not part of any constructor; the state protocol's readRequest sets it from the wire after
   * construction.
   */
  public boolean writeOverflownBtNames;

  public GetSystemProfileStateRequest(SessionReference sessionReference, UUID systemProfileRevision, UUID metricGroupRevision, UUID measureSubscriptionRevision)
  {
    this(sessionReference, systemProfileRevision, metricGroupRevision, measureSubscriptionRevision, false);
  }

  public GetSystemProfileStateRequest(SessionReference sessionReference, UUID systemProfileRevision, UUID metricGroupRevision, UUID measureSubscriptionRevision, boolean compareRevisionOnly)
  {
    this.sessionReference = Objects.requireNonNull(sessionReference, "sessionReference");
    this.systemProfileRevision = Objects.requireNonNull(systemProfileRevision, "systemProfileRevision");
    this.metricGroupRevison = Objects.requireNonNull(metricGroupRevision, "metricGroupFactoryRevision");
    this.measureSubscriptionRevision = Objects.requireNonNull(measureSubscriptionRevision, "measureSubscriptionRevision");
    this.compareRevisionOnly = compareRevisionOnly;
  }

  public static GetSystemProfileStateRequest onlyCompareSystemProfileRevision(SessionReference sessionReference, UUID systemProfileRevision)
  {
    // Fills both other revisions with SystemProfileState.IGNORE_REVISION so the non-null checks
    // pass, and turns on compareRevisionOnly.
    return new GetSystemProfileStateRequest(sessionReference, systemProfileRevision, SystemProfileState.IGNORE_REVISION, SystemProfileState.IGNORE_REVISION, true);
  }

  public boolean shouldCompareProfileRevisionOnly()
  {
    return this.compareRevisionOnly;
  }
}
