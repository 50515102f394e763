/*
 * Carries a trace tag across a remote call in a request header field named by TRACE_TAG_KEY, and
 * opens and closes a sub-path on the receiving side. On the sending side, insertLink and
 * writeHeader record an insert-link event for the tag returned by Introspection.checkTag, and
 * writeHeader then copies that tag into the header through a reflective addField call. On the
 * receiving side, readHeader reads the field back by reflection and passes a valid tag to
 * startSubPath, which adopts it and sends a start-path event. A later endSubPath call clears the
 * tag again. Receives that arrive while a tag is already active are counted in
 * ignoredSubPathCount, so only the matching endSubPath call clears the tag.
 */
package com.dynatrace.diagnostics.agent.introspection.rmi;

import com.dynatrace.diagnostics.agent.Agent;
import com.dynatrace.diagnostics.agent.DebugFlags;
import com.dynatrace.diagnostics.agent.EventSender;
import com.dynatrace.diagnostics.agent.ExceptionHelper;
import com.dynatrace.diagnostics.agent.Logger;
import com.dynatrace.diagnostics.agent.TraceTag;
import com.dynatrace.diagnostics.agent.introspection.Introspection;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class DynaTraceRemoteTaggingIntrospection {
  private static final boolean DEBUG = DebugFlags.debugDynaTraceRemoteTaggingIntrospectionJava;
  private static final boolean DEBUG_PATH_CORRELATION = DebugFlags.debugPathCorrelationJava;

  /**
   * Header field name under which the serialized tag travels; readHeader and writeHeader must use
   * the same key, or the receiving side never finds the tag.
   */
  private static final String TRACE_TAG_KEY = "dtdTraceTag";

  private DynaTraceRemoteTaggingIntrospection() {
  }

  /**
   * Starts a sub-path only when the header carries bytes that form a valid tag; a missing field,
   * an invalid tag or a missing getField method ends the call with no path started.
   */
  public static void readHeader(Object requestHeader) {
    if (!mayCapture()) {
      return;
    }

    if (requestHeader == null) {
      return;
    }

    if (DEBUG) {
      Logger.getInstance().log(7, "DEBUG HEADER - dynaTrace remote tagging - readHeader (" + requestHeader.toString() + ")");
    }

    TraceTag remoteTag = new TraceTag();

    try {
      // getField is looked up on the header's runtime class, so any header type with a public
      // getField(String) works; its result must be a byte array, or the cast throws into the catch
      // below.
      Method getFieldMethod = requestHeader.getClass().getMethod("getField", new Class[] {String.class});
      // Making the method accessible lets invoke succeed even when the header's class itself is
      // not public.
      if (!getFieldMethod.isAccessible()) {
        getFieldMethod.setAccessible(true);
      }

      byte[] b = (byte[]) getFieldMethod.invoke(requestHeader, new Object[] {TRACE_TAG_KEY});
      if (b == null) {
        return;
      }

      remoteTag.setTraceTag(b);

      if (!remoteTag.isTag()) {
        return;
      }
    } catch (Throwable t) {
      if (Logger.getInstance().isLoggable(5)) {
        Logger.getInstance().log(5, "EXCEPTION - dynaTrace remote tagging - setTraceTag: " + t.getLocalizedMessage());
      }
      if (Logger.getInstance().isLoggable(2)) {
        Logger.getInstance().log(2, "EXCEPTION - dynaTrace remote tagging - setTraceTag: " + ExceptionHelper.stackTraceToString(t));
      }
      return;
    }

    if (DEBUG) {
      Logger.getInstance().log(7, remoteTag.asString());
    }

    // This call is outside the try, so exceptions raised while starting the sub-path propagate to
    // the caller instead of being logged here.
    startSubPath(remoteTag);
  }

  /**
   * Stores the tag bytes under TRACE_TAG_KEY through a reflectively found addField(String,
   * byte[]); reflective failures are thrown on to writeHeader's catch.
   */
  private static void addFieldToRequestHeader(Object requestHeader, byte[] b) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
    Method addFieldMethod = requestHeader.getClass().getMethod("addField", new Class[] {String.class, byte[].class});
    if (!addFieldMethod.isAccessible()) {
      addFieldMethod.setAccessible(true);
    }
    addFieldMethod.invoke(requestHeader, new Object[] {TRACE_TAG_KEY, b});
  }

  /**
   * Records an insert-link event for the current tag without touching any header; the finally
   * block calls endIntrospection on every exit from the try, including the early return when
   * beginIntrospection is false.
   */
  public static void insertLink() {
    if (!mayCapture()) {
      return;
    }

    TraceTag tag = Introspection.checkTag();
    if (tag == null) {
      return;
    }

    try {
      if (!tag.beginIntrospection()) {
        return;
      }

      // The event is sent only when beginSingleEventIntrospection allows it and bit value 4 of
      // modePathBlocked is clear; otherwise only the debug log below runs.
      if (tag.beginSingleEventIntrospection()) {
        tag.enter();

        if ((tag.pathState.modePathBlocked & 4) != 4) {
          if (DEBUG_PATH_CORRELATION) {
            Logger.getInstance().log(7, "INSERT LINK - dynatrace remote tagging - insertLink (agentId:" + tag.pathState.agentId + ", tagId:" + tag.pathState.tagId + ", hopCount:" + tag.pathState.tagHopCount + ")");
          }
          EventSender.addInsertLinkEvent(tag);
        }
      }

      if (DEBUG) {
        Logger.getInstance().log(7, "DEBUG PATH - dynaTrace remote tagging - insertLink (tagId:" + tag.pathState.tagId + " entryAgentId:" + tag.pathState.entryAgentId + " agentId:" + tag.pathState.agentId + " actual threadId: " + System.identityHashCode(Thread.currentThread()) + ")");
      }
    } catch (Throwable t) {
      if (Logger.getInstance().isLoggable(5)) {
        Logger.getInstance().log(5, "EXCEPTION - dynaTrace remote tagging - insertLink: " + t.getLocalizedMessage());
      }
      if (Logger.getInstance().isLoggable(2)) {
        Logger.getInstance().log(2, "EXCEPTION - dynaTrace remote tagging - insertLink: " + ExceptionHelper.stackTraceToString(t));
      }
    } finally {
      tag.endIntrospection();
    }
  }

  /**
   * Uses the same link-event logic as insertLink and then copies the tag into the outgoing header,
   * so the header is written even when the link event was skipped.
   */
  public static void writeHeader(Object requestHeader) {
    if (!mayCapture()) {
      return;
    }

    if (requestHeader == null) {
      return;
    }

    TraceTag tag = Introspection.checkTag();
    if (tag == null) {
      return;
    }

    try {
      if (!tag.beginIntrospection()) {
        return;
      }

      if (tag.beginSingleEventIntrospection()) {
        tag.enter();

        if ((tag.pathState.modePathBlocked & 4) != 4) {
          if (DEBUG_PATH_CORRELATION) {
            Logger.getInstance().log(7, "INSERT LINK - dynatrace remote tagging - writeHeader (agentId:" + tag.pathState.agentId + ", tagId:" + tag.pathState.tagId + ", hopCount:" + tag.pathState.tagHopCount + ")");
          }
          EventSender.addInsertLinkEvent(tag);
        }
      }

      if (DEBUG) {
        Logger.getInstance().log(7, "DEBUG PATH - dynaTrace remote tagging - writeHeader (tagId:" + tag.pathState.tagId + " entryAgentId:" + tag.pathState.entryAgentId + " agentId:" + tag.pathState.agentId + " actual threadId: " + System.identityHashCode(Thread.currentThread()) + ")");
      }

      // The buffer is sized by TraceTag.TRACETAG_SIZE and filled by getTraceTag before
      // addFieldToRequestHeader stores it.
      byte[] b = new byte[TraceTag.TRACETAG_SIZE];
      tag.getTraceTag(b);

      addFieldToRequestHeader(requestHeader, b);
    } catch (Throwable t) {
      if (Logger.getInstance().isLoggable(5)) {
        Logger.getInstance().log(5, "EXCEPTION - dynaTrace remote tagging - writeHeader: " + t.getLocalizedMessage());
      }
      if (Logger.getInstance().isLoggable(2)) {
        Logger.getInstance().log(2, "EXCEPTION - dynaTrace remote tagging - writeHeader: " + ExceptionHelper.stackTraceToString(t));
      }
    } finally {
      tag.endIntrospection();
    }
  }

  /**
   * Adopts a received tag unless a tag is already active. Unlike the public methods, it has no
   * catch of its own, but endIntrospection still runs in its finally block.
   */
  private static void startSubPath(TraceTag remoteTag) {
    TraceTag tag = Introspection.checkTag();
    if (tag == null) {
      return;
    }

    // An active tag means a path is already running, so the received tag is dropped and the skip
    // is counted; endSubPath uses this count to ignore the matching end.
    if (tag.isTag()) {
      tag.ignoredSubPathCount++;
      if (DEBUG_PATH_CORRELATION) {
        Logger.getInstance().log(7, "SKIPPING START PATH - dynaTrace remote tagging - getTraceTag (agentId:" + tag.pathState.agentId + ", tagId:" + tag.pathState.tagId + ")");
      }
      return;
    }

    try {
      if (!tag.beginIntrospection()) {
        return;
      }

      // readAndSetRemoteTag takes over the received tag, and the start-path event below is then
      // built from the local tag.
      tag.readAndSetRemoteTag(remoteTag);

      // As on the sending side, bit value 4 of modePathBlocked suppresses the event but not the
      // tag adoption above.
      if ((tag.pathState.modePathBlocked & 4) != 4) {
        if (DEBUG_PATH_CORRELATION) {
          Logger.getInstance().log(7, "START PATH - dynaTrace remote tagging - getTraceTag (agentId:" + tag.pathState.agentId + ", tagId:" + tag.pathState.tagId + ", prevAgentid:" + tag.pathState.prevAgentId + ", prevTagId:" + tag.pathState.prevTagId + ", prevHopCount:" + tag.pathState.prevTagHopCount + ")");
        }
        Agent.getInstance().getEventSender().addStartPathEvent(tag);
      }

      if (DEBUG) {
        Logger.getInstance().log(7, "DEBUG PATH - dynaTrace remote tagging - readHeader (tagId:" + tag.pathState.tagId + " entryAgentId:" + tag.pathState.entryAgentId + " agentId:" + tag.pathState.agentId + " actual threadId: " + System.identityHashCode(Thread.currentThread()));
      }
    } finally {
      tag.endIntrospection();
    }
  }

  /**
   * Ends the sub-path opened through readHeader, and does nothing unless the tag is active and on
   * a sub-path.
   */
  public static void endSubPath() {
    if (!mayCapture()) {
      return;
    }

    try {
      if (DEBUG) {
        Logger.getInstance().log(7, "END PATH - dynaTrace remote tagging - entered endSubPath()");
      }

      TraceTag tag = Introspection.checkTag();
      if (tag == null) {
        return;
      }

      if (!tag.isTag() || !tag.isOnSubPath()) {
        return;
      }

      // Each skipped start is paired with one end. For example, when ignoredSubPathCount is 1, the
      // first call only lowers it to 0 and the next call clears the tag.
      if (tag.ignoredSubPathCount <= 0) {
        if (DEBUG_PATH_CORRELATION) {
          Logger.getInstance().log(7, "END PATH - dynaTrace remote tagging - endSubPath (agentId:" + tag.pathState.agentId + ", tagId:" + tag.pathState.tagId + ")");
        }
        tag.clearTag(true);
      } else {
        tag.ignoredSubPathCount--;
        if (DEBUG_PATH_CORRELATION) {
          Logger.getInstance().log(7, "SKIPPING END PATH - dynaTrace remote tagging - Tagging (agentId:" + tag.pathState.agentId + ", tagId:" + tag.pathState.tagId + ")");
        }
      }
    } catch (Throwable t) {
      if (Logger.getInstance().isLoggable(5)) {
        Logger.getInstance().log(5, "EXCEPTION - dynaTrace remote tagging - endSubPath: " + t.getLocalizedMessage());
      }
      if (Logger.getInstance().isLoggable(2)) {
        Logger.getInstance().log(2, "EXCEPTION - dynaTrace remote tagging - endSubPath: " + ExceptionHelper.stackTraceToString(t));
      }
    }
  }

  /**
   * Both the remote-tagging capture switch and the general capture and license check must hold.
   */
  private static boolean mayCapture() {
    return Agent.getInstance().isCaptureDynaTraceRemoteTagging() && Agent.getInstance().isCaptureAndLicenseOk();
  }

}
