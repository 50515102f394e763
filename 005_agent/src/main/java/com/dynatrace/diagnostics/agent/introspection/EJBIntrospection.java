package com.dynatrace.diagnostics.agent.introspection;

import com.dynatrace.diagnostics.agent.Agent;
import com.dynatrace.diagnostics.agent.TraceTag;

/// Register nodes by EJBs used
public class EJBIntrospection {
	/** Properties for EJB capturing. */
	public static class Properties {
		public boolean ignoreGetters = false;
		public boolean ignoreSetters = false;
	}
	
	/**
	 * Static, so every thread reads the same settings on method entry.
	 */
	public static Properties properties = new Properties();

	/**
	 * Each entry point passes a fixed type code from 0 to 6.
	 */
	public static int MethodEnterEJBHome(int serialNo, boolean isGetter, boolean isSetter) {
		return MethodEnterEJB((byte) 0, serialNo, isGetter, isSetter);
	}

	public static int MethodEnterEJBLocalHome(int serialNo, boolean isGetter, boolean isSetter) {
		return MethodEnterEJB((byte) 1, serialNo, isGetter, isSetter);
	}

	public static int MethodEnterEJBObject(int serialNo, boolean isGetter, boolean isSetter) {
		return MethodEnterEJB((byte) 2, serialNo, isGetter, isSetter);
	}

	public static int MethodEnterEJBLocalObject(int serialNo, boolean isGetter, boolean isSetter) {
		return MethodEnterEJB((byte) 3, serialNo, isGetter, isSetter);
	}

	public static int MethodEnterEntityBean(int serialNo, boolean isGetter, boolean isSetter) {
		return MethodEnterEJB((byte) 4, serialNo, isGetter, isSetter);
	}

	public static int MethodEnterSessionBean(int serialNo, boolean isGetter, boolean isSetter) {
		return MethodEnterEJB((byte) 5, serialNo, isGetter, isSetter);
	}

	public static int MethodEnterMessageDrivenBean(int serialNo, boolean isGetter, boolean isSetter) {
		return MethodEnterEJB((byte) 6, serialNo, isGetter, isSetter);
	}

	/**
	 * Records the EJB type on the current tag and returns the serialNo unchanged,
	 * or returns -4 if the call is an ignored getter or setter.
	 */
	private static int MethodEnterEJB(byte type, int serialNo, boolean isGetter, boolean isSetter) {
		final Properties props = EJBIntrospection.properties;
		// A negative serialNo is passed through unchanged without touching the tag.
		if (serialNo < 0)
			return serialNo;
		// Capture needs both EJB capture and a valid license.
		if (!mayCapture())
			return serialNo;
		
		TraceTag tag = Introspection.checkTag();
		if (tag == null)
			return serialNo;
	
		// An ignored call still stores its serialNo on the tag, but ejbType and the attachment are
		// not set.
		if ((isGetter && props.ignoreGetters) || (isSetter && props.ignoreSetters)) {
			tag.getEJBState().ejbSerialNo = serialNo;
			// shouldn't create an EJB node, cancel operation
			return -4;
		}
	
		// Type and attachment are recorded only when capture is allowed and a tag exists.
		tag.getEJBState().ejbType = type;
		tag.addAttachment(256);
		checkForEntryPoint(tag); 
		return serialNo;
	}
	
	private static boolean mayCapture() {
		return Agent.getInstance().isCaptureEjb() && Agent.getInstance().isCaptureAndLicenseOk();
	}
	
	/// check if we have just entered an EJB that is declared as an entrypoint
	private static void checkForEntryPoint(TraceTag tag) {
		if (Agent.getInstance().isEntryPointEjb() && Agent.getInstance().isCaptureAndLicenseOk()) {
			// A tag already marked is left alone; otherwise checkBlockNewExecPath runs before the
			// tag is marked.
			if (tag.isTag())
				return;
			Agent.getInstance().checkBlockNewExecPath(tag); 
			tag.setTag(true); 
		}
	}

}
