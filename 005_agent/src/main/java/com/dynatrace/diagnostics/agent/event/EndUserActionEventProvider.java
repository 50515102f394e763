/*
 * Records an end-user action as event type 63. EndUserActionContext.setContext puts the query,
 * session, agent, remote IP, latency and timestamp into a Context's generic slots. write then
 * reads those same slots back from the tag's context and puts them into the buffer.
 */
package com.dynatrace.diagnostics.agent.event;

import com.dynatrace.diagnostics.agent.BufferOverflowException;
import com.dynatrace.diagnostics.agent.EventBuffer;
import com.dynatrace.diagnostics.agent.TraceTag;

public class EndUserActionEventProvider extends EventProvider
{
  public int getEventType()
  {
    return 63;
  }

  public final boolean write(long bufferPtr, TraceTag tag) throws BufferOverflowException 
  {  
    // The order string0, string1, string2, object0, int0, long0 is the record layout, so
    // reordering these calls changes what gets written.
    EventBuffer.putString(bufferPtr, tag.context.string0);

    EventBuffer.putString(bufferPtr, tag.context.string1);

    EventBuffer.putString(bufferPtr, tag.context.string2);

    // setContext stores the remote IP as a String in object0, so this cast holds when the context
    // was filled by setContext.
    EventBuffer.putString(bufferPtr, (String)tag.context.object0);

    EventBuffer.putInt(bufferPtr, tag.context.int0);

    EventBuffer.putLong(bufferPtr, tag.context.long0);

    return true;
  }

  public static final class EndUserActionContext
  {
    public static final void setContext(Context context, String query, String session, String agent, String remoteIP, int latency, long timeStamp)
    {
      context.string0 = query;
      context.string1 = session;
      context.string2 = agent;
      context.object0 = remoteIP;
      context.int0 = latency;
      context.long0 = timeStamp;
   }
  }
}
