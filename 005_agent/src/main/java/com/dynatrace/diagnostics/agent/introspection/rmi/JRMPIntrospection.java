/*
 * Counts objects, strings, arrays and enums written or read during RMI marshalling and times
 * socket writes and reads, keeping every figure in the RMI state of the current thread's trace
 * tag. Each recording method first checks mayCapture, then gets or creates the thread's tag, and
 * records only while the tag is not introspecting and measureMarshalTime is set. A counter goes to
 * the client side when captureRMIClient is set, otherwise to the server side. Each socket stop
 * call must follow its start call, because the stop adds the tick difference from the saved start
 * time and then resets that start to zero.
 */
package com.dynatrace.diagnostics.agent.introspection.rmi;

import com.dynatrace.diagnostics.agent.Agent;
import com.dynatrace.diagnostics.agent.AgentNative;
import com.dynatrace.diagnostics.agent.ThreadLocalTag;
import com.dynatrace.diagnostics.agent.TraceTag;
import com.dynatrace.diagnostics.agent.introspection.Introspection;

import java.io.IOException;
import java.rmi.server.RemoteCall;

import sun.rmi.transport.StreamRemoteCall;

/**
 * Implements the measurement of time spend reading/writing objects, strings, enums and array locally (client and server)
 * Implements the measurement of time spend transfering data between client and server
 */

public class JRMPIntrospection {

	/**
	 * Increments the client or server written-visited counter. The nested if has no braces, so the
	 * else binds to the captureRMIClient test and the server counter is chosen whenever client
	 * capture is off.
	 */
	public static void objectWrittenVisited(int depth) {
		if (!mayCapture()) return;
		TraceTag tag = ThreadLocalTag.getOrCreateTraceTag();
		if (tag.getRmiState().measureMarshalTime && !tag.isIntrospecting())
			if (tag.getRmiState().captureRMIClient)
				tag.getRmiState().clientObjectsWrittenVisited++;
			else 
				tag.getRmiState().serverObjectsWrittenVisited++;
	}

	public static void objectReadVisited() {
		if (!mayCapture()) return;
		TraceTag tag = ThreadLocalTag.getOrCreateTraceTag();
		if	(tag.getRmiState().measureMarshalTime && !tag.isIntrospecting())
			if (tag.getRmiState().captureRMIClient)
				tag.getRmiState().clientObjectsReadVisited++;
			else 
				tag.getRmiState().serverObjectsReadVisited++;
	}

	/**
	 * Ordinary objects, strings, arrays and enums all add to the same objects-written counter, so
	 * the totals do not tell these kinds apart.
	 */
	public static void ordinaryObjectWritten() {
		if (!mayCapture()) return;
		TraceTag tag = ThreadLocalTag.getOrCreateTraceTag();
		if	(tag.getRmiState().measureMarshalTime && !tag.isIntrospecting())
			if (tag.getRmiState().captureRMIClient)
				tag.getRmiState().clientObjectsWritten++;
			else 
				tag.getRmiState().serverObjectsWritten++;
	}

	/**
	 * Reads of ordinary objects, strings, arrays and enums all add to the same objects-read
	 * counter.
	 */
	public static void ordinaryObjectRead() {
		if (!mayCapture()) return;
		TraceTag tag = ThreadLocalTag.getOrCreateTraceTag();
		if (tag.getRmiState().measureMarshalTime && !tag.isIntrospecting())
			if (tag.getRmiState().captureRMIClient)
				tag.getRmiState().clientObjectsRead++;
			else
				tag.getRmiState().serverObjectsRead++;
	}

	public static void stringWritten() {
		if (!mayCapture()) return;
		TraceTag tag = ThreadLocalTag.getOrCreateTraceTag();
		if	(tag.getRmiState().measureMarshalTime && !tag.isIntrospecting())
			if (tag.getRmiState().captureRMIClient)
				tag.getRmiState().clientObjectsWritten++;
			else
				tag.getRmiState().serverObjectsWritten++;
	}

	public static void stringRead() {
		if (!mayCapture()) return;
		TraceTag tag = ThreadLocalTag.getOrCreateTraceTag();
		if (tag.getRmiState().measureMarshalTime && !tag.isIntrospecting())
			if (tag.getRmiState().captureRMIClient)
				tag.getRmiState().clientObjectsRead++;
			else
				tag.getRmiState().serverObjectsRead++;
	}

	public static void arrayWritten() {
		if (!mayCapture()) return;
		TraceTag tag = ThreadLocalTag.getOrCreateTraceTag();
		if	(tag.getRmiState().measureMarshalTime && !tag.isIntrospecting())
			if (tag.getRmiState().captureRMIClient)
				tag.getRmiState().clientObjectsWritten++;
			else
				tag.getRmiState().serverObjectsWritten++;
	}

	public static void arrayRead() {
		if (!mayCapture()) return;
		TraceTag tag = ThreadLocalTag.getOrCreateTraceTag();
		if	(tag.getRmiState().measureMarshalTime && !tag.isIntrospecting())
			if (tag.getRmiState().captureRMIClient)
				tag.getRmiState().clientObjectsRead++;
			else
				tag.getRmiState().serverObjectsRead++;
	}

	public static void enumWritten() {
		if (!mayCapture()) return;
		TraceTag tag = ThreadLocalTag.getOrCreateTraceTag();
		if	(tag.getRmiState().measureMarshalTime && !tag.isIntrospecting())
			if (tag.getRmiState().captureRMIClient)
				tag.getRmiState().clientObjectsWritten++;
			else
				tag.getRmiState().serverObjectsWritten++;
	}

	public static void enumRead() {
		if (!mayCapture()) return;
		TraceTag tag = ThreadLocalTag.getOrCreateTraceTag();
		if	(tag.getRmiState().measureMarshalTime && !tag.isIntrospecting())
			if (tag.getRmiState().captureRMIClient)
				tag.getRmiState().clientObjectsRead++;
			else
				tag.getRmiState().serverObjectsRead++;
	}
	
	public static void startSocketWrite() {
		if (!mayCapture()) return;
		TraceTag tag = ThreadLocalTag.getOrCreateTraceTag();
		// Starting a timing requires client or server capture to be on, so no start time is saved
		// when neither side is being captured.
		if ((tag.getRmiState().captureRMIClient || tag.getRmiState().captureRMIServer) &&
			    !tag.isIntrospecting() &&
			    tag.getRmiState().measureMarshalTime)
			tag.getRmiState().socketWriteStartTime = AgentNative.getInstance().tickCount();
	}

	public static void stopSocketWrite() {
		if (!mayCapture()) return;
		TraceTag tag = ThreadLocalTag.getOrCreateTraceTag();
		// Server time is booked only when the server flag is set without the client flag; when
		// both are set, the time goes to the client side.
		if (!tag.isIntrospecting() && tag.getRmiState().measureMarshalTime) {
			if (tag.getRmiState().captureRMIServer && !tag.getRmiState().captureRMIClient) {
				// Adds elapsed ticks, for example a start at 1000 and a stop at 1250 adds 250.
				tag.getRmiState().serverSocketWriteTime += ( AgentNative.getInstance().tickCount() - tag.getRmiState().socketWriteStartTime );
				// Resetting to zero marks that no write timing is in progress until the next
				// startSocketWrite.
				tag.getRmiState().socketWriteStartTime = 0;
			} else if (tag.getRmiState().captureRMIClient){
				tag.getRmiState().clientSocketWriteTime += ( AgentNative.getInstance().tickCount() - tag.getRmiState().socketWriteStartTime );
				tag.getRmiState().socketWriteStartTime = 0;
			}
		}
	}

	public static void startSocketRead() {
		if (!mayCapture()) return;
		TraceTag tag = ThreadLocalTag.getOrCreateTraceTag();
		if ((tag.getRmiState().captureRMIClient || tag.getRmiState().captureRMIServer) &&
			    !tag.isIntrospecting() &&
			    tag.getRmiState().measureMarshalTime)
			tag.getRmiState().socketReadStartTime = AgentNative.getInstance().tickCount();
	}

	public static void stopSocketRead() {
		if (!mayCapture()) return;
		TraceTag tag = ThreadLocalTag.getOrCreateTraceTag();
		// Mirrors stopSocketWrite: server-only capture books server read time, and any client
		// capture books client read time.
		if (!tag.isIntrospecting() && tag.getRmiState().measureMarshalTime) {
			if (tag.getRmiState().captureRMIServer && !tag.getRmiState().captureRMIClient) {
				tag.getRmiState().serverSocketReadTime += ( AgentNative.getInstance().tickCount() - tag.getRmiState().socketReadStartTime );
				tag.getRmiState().socketReadStartTime = 0;
			} else if (tag.getRmiState().captureRMIClient) {
				tag.getRmiState().clientSocketReadTime += ( AgentNative.getInstance().tickCount() - tag.getRmiState().socketReadStartTime );
				tag.getRmiState().socketReadStartTime = 0;
			}
		}
	}


	public static void saveStreams(RemoteCall call, int serialNo) {
		if (serialNo < 0) return;  // negative serial numbers are ignored
		if (!mayCapture()) return;
		
		TraceTag tag = Introspection.checkTag();
		if (tag == null) return;
		// Byte counters are reset before the null check, so they start at zero even when no call
		// is given.
		tag.getRmiState().rmiServerBytesSent = 0;
		tag.getRmiState().rmiServerBytesRcvd = 0;
		if (call == null) return;
		try {
			// The cast assumes a StreamRemoteCall. Only IOException is caught; if the output
			// stream fails after the input stream succeeded, the input stream field stays set.
			tag.getRmiState().rmiServerBufferedInputStream  = ((StreamRemoteCall)call).getConnection().getInputStream();
			tag.getRmiState().rmiServerBufferedOutputStream = ((StreamRemoteCall)call).getConnection().getOutputStream(); 
		} catch (IOException e) {}
	}

	public static void clearStreams(int serialNo) {
		if (serialNo < 0) return;  // negative serial numbers are ignored
		if (!mayCapture()) return;
		
		TraceTag tag = Introspection.checkTag();
		if (tag == null) return;
		// Dropping both stream references ends the span begun by saveStreams, so the tag no longer
		// holds the connection's streams.
		tag.getRmiState().rmiServerBufferedInputStream = null;
		tag.getRmiState().rmiServerBufferedOutputStream = null;
	}

	/**
	 * Both the RMI capture flag and the capture and license check must pass before anything is
	 * recorded.
	 */
	private static boolean mayCapture() {
		return (Agent.getInstance().isCaptureRmi() && Agent.getInstance().isCaptureAndLicenseOk());
	}

}
