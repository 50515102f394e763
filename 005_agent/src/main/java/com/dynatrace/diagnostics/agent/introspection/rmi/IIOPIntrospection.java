/*
 * Forwards IIOP stub and dispatch hooks to RMIIntrospection. dispatchEnter and dispatchExit
 * forward only messages whose runtime class is exactly weblogic.iiop.InboundRequestImpl, and
 * dispatchEnter sets the wire protocol type first. clearClient resets the client state for stubs
 * that report themselves local.
 */
package com.dynatrace.diagnostics.agent.introspection.rmi;

import com.dynatrace.diagnostics.agent.Agent;
import com.dynatrace.diagnostics.agent.introspection.RMIIntrospection;

import javax.rmi.CORBA.Stub;

public class IIOPIntrospection {

  public static void clearClient(Stub stub) {
    if (!mayCapture()) {
      return;
    }

    if (stub == null) {
      return;
    }

    try {
      // When _is_local throws, the stub is handled like a local one and the client is still
      // cleared.
      if (stub._is_local()) {
        RMIIntrospection.clearClient();
      }
    } catch (Throwable t) {
      RMIIntrospection.clearClient();
    }
  }

  public static void dispatchEnter(Object msg) {
    if (!isProtocol(msg)) {
      return;
    }

    RMIIntrospection.setWireProtocolType((byte) 3);
    RMIIntrospection.dispatchEnter();
  }

  public static void dispatchExit(Object msg) {
    if (!isProtocol(msg)) {
      return;
    }

    RMIIntrospection.dispatchExit();
  }

  public static boolean isProtocol(Object msg) {
    if (msg == null) {
      return false;
    }

    return msg.getClass().getName().equals("weblogic.iiop.InboundRequestImpl");
  }

  private static boolean mayCapture() {
    return Agent.getInstance().isCaptureRmi() && Agent.getInstance().isCaptureAndLicenseOk();
  }
}
