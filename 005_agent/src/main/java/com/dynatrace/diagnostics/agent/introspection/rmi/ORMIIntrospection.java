/*
 * Counts the RMI objects serialized, deserialized, written and read on the current thread's trace
 * tag. Each count goes to a client or a server counter in the tag's RMI state, chosen by its
 * captureRMIClient flag. The four counting hooks do nothing unless mayCapture passes. clearTag
 * clears an existing tag within a begin/end introspection bracket.
 */
package com.dynatrace.diagnostics.agent.introspection.rmi;

import com.dynatrace.diagnostics.agent.Agent;
import com.dynatrace.diagnostics.agent.ThreadLocalTag;
import com.dynatrace.diagnostics.agent.TraceTag;
import com.dynatrace.diagnostics.agent.introspection.Introspection;

public class ORMIIntrospection {

	public static void objectSerialized() {
		if (!mayCapture()) {
			return;
		}

		TraceTag tag = ThreadLocalTag.getOrCreateTraceTag();
		// The flag alone decides the side, so each event raises exactly one of the two counters.
		if (tag.getRmiState().captureRMIClient) {
			tag.getRmiState().clientObjectsWrittenVisited++;
		} else {
			tag.getRmiState().serverObjectsWrittenVisited++;
		}
	}

	public static void objectDeserialized() {
		if (!mayCapture()) {
			return;
		}

		TraceTag tag = ThreadLocalTag.getOrCreateTraceTag();
		if (tag.getRmiState().captureRMIClient) {
			tag.getRmiState().clientObjectsReadVisited++;
		} else {
			tag.getRmiState().serverObjectsReadVisited++;
		}
	}

	public static void objectWritten() {
		if (!mayCapture()) {
			return;
		}

		TraceTag tag = ThreadLocalTag.getOrCreateTraceTag();
		if (tag.getRmiState().captureRMIClient) {
			tag.getRmiState().clientObjectsWritten++;
		} else {
			tag.getRmiState().serverObjectsWritten++;
		}
	}

	public static void objectRead() {
		if (!mayCapture()) {
			return;
		}

		TraceTag tag = ThreadLocalTag.getOrCreateTraceTag();
		if (tag.getRmiState().captureRMIClient) {
			tag.getRmiState().clientObjectsRead++;
		} else {
			tag.getRmiState().serverObjectsRead++;
		}
	}

	public static void clearTag() {
		TraceTag tag = Introspection.checkTag();
		if (tag == null) {
			return;
		}

		// endIntrospection runs in finally on every path past the null check, including the early
		// return when beginIntrospection fails.
		try {
			if (!tag.beginIntrospection()) {
				return;
			}
			// Passes false, whereas endSubPath passes true.
			tag.clearTag(false);
		} finally {
			tag.endIntrospection();
		}
	}

	private static boolean mayCapture() {
		// Both agent settings must be true; either one false disables all counting.
		return Agent.getInstance().isCaptureRmi() && Agent.getInstance().isCaptureAndLicenseOk();
	}

}
