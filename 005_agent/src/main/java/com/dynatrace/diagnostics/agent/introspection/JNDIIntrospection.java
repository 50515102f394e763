/*
 * Records a JNDI lookup name on the trace tag from Introspection.checkTag when JNDI capture and
 * licensing allow it. checkForEntryPoint may first mark an untagged tag as tagged when JNDI is
 * configured as an entry point.
 */
package com.dynatrace.diagnostics.agent.introspection;

import com.dynatrace.diagnostics.agent.Agent;
import com.dynatrace.diagnostics.agent.TraceTag;

public class JNDIIntrospection {

	public static void MethodEnterJNDI(String lookupName, int serialNo) {
		if (serialNo < 0)
			return;
		if (!mayCapture())
			return;
		
		TraceTag tag = Introspection.checkTag();
		if (tag == null) // this code does not activate tagging!
			return;
		checkForEntryPoint(tag);
		tag.getJndiState().lookupName = lookupName;
		tag.addAttachment(128); // lookup-point
	}
	
	private static boolean mayCapture() {
		return Agent.getInstance().isCaptureJndi() && Agent.getInstance().isCaptureAndLicenseOk();
	}
	
	private static void checkForEntryPoint(TraceTag tag) {
		if (!Agent.getInstance().isEntryPointJndi() || !Agent.getInstance().isCaptureAndLicenseOk())
			return;
		if (tag.isTag()) // already tagged
			return;
		// Runs while the tag still reads as untagged, before setTag(true).
		Agent.getInstance().checkBlockNewExecPath(tag);
		tag.setTag(true);
	}

}
