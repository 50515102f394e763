/*
 * Base for providers that serialize trace events into a buffer addressed by a long pointer. A
 * subclass reports its event type and writes its own fields in write. The shared helpers below
 * write messaging details and typed method arguments. makeString and makeArrayString turn captured
 * objects into text for argument capture, and makeArrayString caps array text near the agent's
 * string capture length.
 */
package com.dynatrace.diagnostics.agent.event;

import com.dynatrace.diagnostics.agent.Agent;
import com.dynatrace.diagnostics.agent.BufferOverflowException;
import com.dynatrace.diagnostics.agent.EventBuffer;
import com.dynatrace.diagnostics.agent.TraceTag;

public abstract class EventProvider
{
  public abstract int getEventType();

  /**
   * The default accepts any tag by returning true and does not inspect it.
   */
  public boolean init(TraceTag tag)
  {
    return true;
  }

  public abstract boolean write(long bufferPtr, TraceTag tag) throws BufferOverflowException;

  /**
   * Writes five fields in a fixed order: destination name, message type, size as a long,
   * transmission type and contents. It always returns true, and any BufferOverflowException from
   * the buffer propagates to the caller.
   */
  protected final boolean sendMessageAttachment(long bufferPtr, TraceTag.MessagingState state)
    throws BufferOverflowException
  {
    EventBuffer.putString(bufferPtr, state.destinationName);

    EventBuffer.put(bufferPtr, state.messageType);

    EventBuffer.putLong(bufferPtr, state.messageSize);

    EventBuffer.put(bufferPtr, state.transmissionType);

    EventBuffer.putString(bufferPtr, state.messageContents);

    return true;
  }

  /**
   * The type tag byte is written first, then the value. The tag decides which methodState array is
   * read at index: integer kinds come from integerValues, which are narrowed; kinds 4 and 5 come
   * from floatingValues; kinds 9 and 15 come from objectValues as strings. For an unlisted tag,
   * only the tag byte is written.
   */
  protected final void writeArgument(long bufferPtr, TraceTag tag, byte argType, int index) throws BufferOverflowException
  {
    EventBuffer.put(bufferPtr, argType);

    switch (argType)
    {
    case 1:
      // Narrowing keeps the low bits, so a stored 300 with tag 1 is written as byte 44.
      EventBuffer.put(bufferPtr, (byte)(int)tag.methodState.integerValues[index]);
      break;
    case 3:
      EventBuffer.putChar(bufferPtr, (char)(int)tag.methodState.integerValues[index]);
      break;
    case 8:
      EventBuffer.putShort(bufferPtr, (short)(int)tag.methodState.integerValues[index]);
      break;
    case 6:
      EventBuffer.putInt(bufferPtr, (int)tag.methodState.integerValues[index]);
      break;
    case 7:
      EventBuffer.putLong(bufferPtr, tag.methodState.integerValues[index]);
      break;

    case 5:
      // Floating values are stored as double, and tag 5 narrows them to float before writing.
      EventBuffer.putFloat(bufferPtr, (float)tag.methodState.floatingValues[index]);
      break;
    case 4:
      EventBuffer.putDouble(bufferPtr, tag.methodState.floatingValues[index]);
      break;
    case 2:
      EventBuffer.put(bufferPtr, (byte)(int)tag.methodState.integerValues[index]);
      break;

    case 9:
      // makeString never returns null, so putString always receives text, cut to the capture
      // length.
      EventBuffer.putString(bufferPtr, makeString(tag.methodState.objectValues[index]), Agent.getInstance().getStringCaptureLength());
      break;
    case 15:
      EventBuffer.putString(bufferPtr, makeArrayString(tag.methodState.objectValues[index]), Agent.getInstance().getStringCaptureLength());
      break;
    case 10:
      EventBuffer.putLong(bufferPtr, tag.methodState.integerValues[index]);
      break;
    }
  }

  /**
   * Null gives "null" and an empty array gives "[]". Each primitive array type is matched by exact
   * class, and its elements are appended until the text passes maxLen. Object arrays take their
   * own branch. Any other object falls back to toString.
   */
  protected static String makeArrayString(Object object)
  {
    if (object == null) {
      return "null";
    }
    int maxLen = Agent.getInstance().getStringCaptureLength();

    String string = "";

    if (object.getClass() == boolean[].class)
    {
      boolean[] v = (boolean[])object;

      int iMax = v.length - 1;

      if (iMax == -1) {
        return "[]";
      }
      StringBuffer b = new StringBuffer();
      b.append('[');
      int i = 0;
      do
      {
        b.append(v[i]);

        // The last-element check comes before the separator, so there is no trailing ", ".
        if (i == iMax) {
          break;
        }

        b.append(", ");

        // The length check runs only after a separator, so at least one element always appears and
        // the text can exceed maxLen. Example: maxLen 5 with int[]{100,200,300} builds "[100, " (6
        // > 5), which gives "[100, ...]".
        if (b.length() > maxLen) {
          b.append("...");
          break;
        }
        i++;
      }
      while (true);
      string = b.append(']').toString();
    }
    else {
      if (object.getClass() == byte[].class)
      {
        byte[] v = (byte[])object;

        int iMax = v.length - 1;
        if (iMax == -1) {
          return "[]";
        }
        StringBuffer b = new StringBuffer();
        b.append('[');
        int i = 0;
        do
        {
          b.append(v[i]);

          if (i == iMax) {
            break;
          }

          b.append(", ");

          if (b.length() > maxLen) {
            b.append("...");
            break;
          }
          i++;
        }
        while (true);
        string = b.append(']').toString();
      }
      else if (object.getClass() == short[].class)
      {
        short[] v = (short[])object;

        int iMax = v.length - 1;

        if (iMax == -1) {
          return "[]";
        }
        StringBuffer b = new StringBuffer();
        b.append('[');
        int i = 0;
        do
        {
          b.append(v[i]);

          if (i == iMax) {
            break;
          }

          b.append(", ");

          if (b.length() > maxLen) {
            b.append("...");
            break;
          }
          i++;
        }
        while (true);
        string = b.append(']').toString();
      }
      else if (object.getClass() == char[].class)
      {
        char[] v = (char[])object;

        int iMax = v.length - 1;

        if (iMax == -1) {
          return "[]";
        }
        StringBuffer b = new StringBuffer();
        b.append('[');
        int i = 0;
        do
        {
          b.append(v[i]);

          if (i == iMax) {
            break;
          }

          b.append(", ");

          if (b.length() > maxLen) {
            b.append("...");
            break;
          }
          i++;
        }
        while (true);
        string = b.append(']').toString();
      }
      else if (object.getClass() == int[].class)
      {
        int[] v = (int[])object;

        int iMax = v.length - 1;

        if (iMax == -1) {
          return "[]";
        }
        StringBuffer b = new StringBuffer();
        b.append('[');
        int i = 0;
        do
        {
          b.append(v[i]);

          if (i == iMax) {
            break;
          }

          b.append(", ");

          if (b.length() > maxLen) {
            b.append("...");
            break;
          }
          i++;
        }
        while (true);
        string = b.append(']').toString();
      }
      else if (object.getClass() == long[].class)
      {
        long[] v = (long[])object;

        int iMax = v.length - 1;

        if (iMax == -1) {
          return "[]";
        }
        StringBuffer b = new StringBuffer();
        b.append('[');
        int i = 0;
        do
        {
          b.append(v[i]);

          if (i == iMax) {
            break;
          }

          b.append(", ");

          if (b.length() > maxLen) {
            b.append("...");
            break;
          }
          i++;
        }
        while (true);
        string = b.append(']').toString();
      }
      else if (object.getClass() == float[].class)
      {
        float[] v = (float[])object;

        int iMax = v.length - 1;

        if (iMax == -1) {
          return "[]";
        }
        StringBuffer b = new StringBuffer();
        b.append('[');
        int i = 0;
        do
        {
          b.append(v[i]);

          if (i == iMax) {
            break;
          }

          b.append(", ");

          if (b.length() > maxLen) {
            b.append("...");
            break;
          }
          i++;
        }
        while (true);
        string = b.append(']').toString();
      }
      else if (object.getClass() == double[].class)
      {
        double[] v = (double[])object;

        int iMax = v.length - 1;

        if (iMax == -1) {
          return "[]";
        }
        StringBuffer b = new StringBuffer();
        b.append('[');
        int i = 0;
        do
        {
          b.append(v[i]);

          if (i == iMax) {
            break;
          }

          b.append(", ");

          if (b.length() > maxLen) {
            b.append("...");
            break;
          }
          i++;
        }
        while (true);
        string = b.append(']').toString();
      }
      else if ((object instanceof Object[]))
      {
        Object[] v = (Object[])object;

        int iMax = v.length - 1;

        if (iMax == -1) {
          return "[]";
        }
        StringBuffer b = new StringBuffer();
        b.append('[');
        int i = 0;
        do
        {
          try
          {
            // append(Object) uses String.valueOf, so a null element prints "null", and a throwing
            // toString is replaced with a marker.
            b.append(v[i]);
          }
          catch (Exception e)
          {
            b.append("<toString() failed>");
          }

          if (i == iMax) {
            break;
          }

          b.append(", ");

          // Unlike the primitive branches, this loop only stops here, and the trim below handles
          // the cut.
          if (b.length() > maxLen) {
            break;
          }
          i++;
        }
        while (true);

        // Here the cut is hard, at exactly maxLen, and it also applies when the last element alone
        // is long. Example: maxLen 5 with {"abc","def"} builds "[abc, ", which is cut to "[abc,"
        // and gives "[abc,..., ...]".
        if (b.length() > maxLen) {
          b.delete(maxLen, b.length()); b.append("..., ...");
        }
        string = b.append(']').toString();
      }
      else {
        // The failure and null markers here differ from those in makeString.
        try {
          string = object.toString();
        } catch (Exception e) {
          string = "!toString() failed";
        }
        if (string == null) {
          string = "null";
        }
      }
    }
    return string;
  }

  /**
   * Never returns null: null input gives "null", a throwing toString gives "toString() failed",
   * and a null result gives "toString() returned null". No length limit is applied here.
   */
  protected static final String makeString(Object object)
  {
    if (object == null) {
      return "null";
    }
    String string;
    try
    {
      string = object.toString();
    }
    catch (Exception e)
    {
      string = "toString() failed";
    }

    string = string != null ? string : "toString() returned null";

    return string;
  }
}
