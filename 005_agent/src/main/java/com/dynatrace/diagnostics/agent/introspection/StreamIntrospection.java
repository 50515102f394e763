/*
 * Counts bytes sent and received by an RMI server on the current thread's trace tag. A count
 * changes only when the stream passed in is the very instance held in the tag's RMI state and the
 * length is positive. Without a tag every method does nothing.
 */
package com.dynatrace.diagnostics.agent.introspection;

import com.dynatrace.diagnostics.agent.TraceTag;

public class StreamIntrospection
{
    public static void increaseRMIServerBytesSent(final int length, final Object oOs) {

        TraceTag tag = Introspection.checkTag();
        if (tag == null) {
            return;
        }
        // The test is reference equality, so a different stream, even one wrapping the recorded
        // stream, is not counted. For example, length 512 on the matching stream adds 512, while
        // length 0 or a negative length adds nothing.
        if ((oOs == tag.getRmiState().rmiServerBufferedOutputStream) && (length > 0)) {
            tag.getRmiState().rmiServerBytesSent += length;

        }
        return;
    }

    public static void increaseRMIServerBytesRcvd(final int length, final Object oIs) {
        
        TraceTag tag = Introspection.checkTag();
        if (tag == null) {
            return;
        }
        if ((oIs == tag.getRmiState().rmiServerBufferedInputStream) && (length > 0)) {
            tag.getRmiState().rmiServerBytesRcvd += length;
        }
        return;
    }

    // counts a single received byte, regardless of length
    public static void increaseRMIServerOneByteRcvd(final int length, final Object oIs){
        TraceTag tag = Introspection.checkTag();
        if (tag == null) {
            return;
        }
        if ((oIs == tag.getRmiState().rmiServerBufferedInputStream) && (length > 0)) {
            tag.getRmiState().rmiServerBytesRcvd++;
        }
        return;
    }
}
