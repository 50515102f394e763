/*
 * Counts socket bytes sent and received per thread in up to ten nested capture levels held in the
 * trace tag's SocketState, where level -1 means no capture is open. startSocketCapture opens a
 * level with zeroed counters and its serial number, stopSocketCapture closes it only when the
 * serial number matches the top, and the increase methods add to the top level only.
 */
package com.dynatrace.diagnostics.agent.introspection;

import com.dynatrace.diagnostics.agent.Logger;
import com.dynatrace.diagnostics.agent.ThreadLocalTag;
import com.dynatrace.diagnostics.agent.TraceTag;

public class SocketIntrospection {

	public static final int maxSocketLevel = 10;

	/**
	 * Level 9 is the deepest: at level 9, nextLevel is 10, so nothing opens and a warning is
	 * logged.
	 */
	public static void startSocketCapture(int socketCaptureSerialNo) {
		TraceTag tag = ThreadLocalTag.getOrCreateTraceTag();

		TraceTag.SocketState socketState = tag.getSocketState();
		int nextLevel = socketState.captureSocketLevel + 1;
		if (nextLevel < maxSocketLevel) {
			socketState.bytesSent[nextLevel] = 0;
			socketState.bytesRecvd[nextLevel] = 0;
			socketState.captureSocketStart[nextLevel] = socketCaptureSerialNo;
			socketState.captureSocketLevel++;
		} else {
			Logger.getInstance().log(2,
					"Maximum socket capture level reached. Socket Capture might not have been stopped.");
		}
	}

	/**
	 * A mismatched serial number leaves the level unchanged, so an out-of-order stop cannot close
	 * another capture.
	 */
	public static void stopSocketCapture(int socketCaptureSerialNo) {
		TraceTag tag = ThreadLocalTag.getOrCreateTraceTag();

		TraceTag.SocketState socketState = tag.getSocketState();
		int currentLevel = socketState.captureSocketLevel;
		if (currentLevel > -1) {
			if (socketCaptureSerialNo == socketState.captureSocketStart[currentLevel]) {
				socketState.captureSocketLevel--;
			}
		}
	}

	public static void increaseBytesSent(int increaseBytes) {
		increaseBytesSent((long) increaseBytes);
	}

	/**
	 * Uses checkTag rather than creating a tag, so bytes on threads without a tag are dropped.
	 */
	public static void increaseBytesSent(long increaseBytes) {
		TraceTag tag = Introspection.checkTag();
		if (tag == null) {
			return;
		}

		TraceTag.SocketState socketState = tag.getSocketState();
		if (socketState.captureSocketLevel > -1) {
			socketState.bytesSent[socketState.captureSocketLevel] += increaseBytes;
		}
	}

	public static void increaseBytesRecvd(int increaseBytes) {
		increaseBytesRecvd((long) increaseBytes);
	}

	public static void increaseBytesRecvd(long increaseBytes) {
		TraceTag tag = Introspection.checkTag();
		if (tag == null) {
			return;
		}

		TraceTag.SocketState socketState = tag.getSocketState();
		if (socketState.captureSocketLevel > -1) {
			// Zero and negative counts are ignored here, whereas increaseBytesSent adds any value.
			if (increaseBytes > 0) {
				socketState.bytesRecvd[socketState.captureSocketLevel] += increaseBytes;
			}
		}
	}
}
