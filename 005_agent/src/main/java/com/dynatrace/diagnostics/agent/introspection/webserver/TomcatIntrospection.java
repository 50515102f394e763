/*
 * Hooks that Tomcat instrumentation calls around connections and requests, each gated on the
 * thread's trace tag and the agent's capture settings. Each static hook except ConnectionExit gets
 * the tag from Introspection.checkTag and stops if it is null, if capture is off, or if it is not
 * a tag. Request entry and response capture come from an implementation class that CreateInstance
 * loads by name. readField reads non-public fields reflectively through a per-thread lookup cache.
 */
package com.dynatrace.diagnostics.agent.introspection.webserver;

import com.dynatrace.diagnostics.agent.Agent;
import com.dynatrace.diagnostics.agent.TraceTag;
import com.dynatrace.diagnostics.agent.introspection.AgentExtras;
import com.dynatrace.diagnostics.agent.introspection.Introspection;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public abstract class TomcatIntrospection {

	protected static final boolean DEBUG = false;
	protected static final boolean LOG_REQUESTS = false;

	 protected static void debug(String msg) {
		if (DEBUG) {
			System.err.println(Thread.currentThread().getName()+": "+msg);
		}
	}
	

	
	public abstract void RequestEnter(Object req, int serialNo);

	public static void ConnectionEnter(int serialNo) {
		debug("TomcatIntrospection.ConnectionEnter()");
		
		TraceTag tag = Introspection.checkTag();
		if (tag == null) {
			return;
		}
		
		if (!mayCapture()) {
			return;
		}
		
		if (!tag.isTag()) {
			return;
		}
		
	}

	public static void ConnectionExit(int serialNo) {
		debug("TomcatIntrospection.ConnectionExit()");
	}

	/**
	 * Marks the tag as holding a Tomcat attachment when the request ends, but only after all three
	 * gate checks pass.
	 */
	public static void RequestExit() {
		debug("TomcatIntrospection.RequestExit()");
		
		TraceTag tag = Introspection.checkTag();
		if (tag == null) {
			return;
		}
		
		if (!mayCapture()) {
			return;
		}
		
		if (!tag.isTag()) {
			return;
		}
		tag.addAttachment(2);
		tag.hasTomcatAttachment = true;			
	}

	public static void EndSubPath() {
		
		TraceTag tag = Introspection.checkTag();
		if (tag == null) {
			return;
		}
		
		if (!mayCapture()) {
			return;
		}
		
		if (!tag.isTag()) {
			return;
		}		
		
		// Only a tag that reports being on a sub path is cleared; any other tag is left unchanged.
		if (tag.isOnSubPath()) {
			tag.clearTag(true);
		}
	}

	protected static boolean mayCapture() {

		// Both the Tomcat-specific switch and the combined capture-and-license check must hold.
		return Agent.getInstance().isCaptureTomcat() && Agent.getInstance().isCaptureAndLicenseOk();
	}

	/**
	 * Cache key pairing a class with a field name; the class is compared by identity, and hashCode
	 * uses only the name, so equal keys always hash alike.
	 */
	private static class FieldRef {
		private final Class               clazz;
		private final String              name;

		public FieldRef(Class clazz, String name) {
			this.clazz = clazz;
			this.name = name;
		}

		public int hashCode() {
			return (name == null ? 0 : name.hashCode());
		}

		public boolean equals(Object obj) {
			FieldRef other = (FieldRef) obj;
			if (clazz != other.clazz) {
				return false;
			}
			if (name == null) {
				if (other.name != null) {
					return false;
				}
			} else if (!name.equals(other.name)) {
				return false;
			}
			return true;
		}
	}

	/**
	 * Each thread gets its own HashMap, so lookups never contend across threads.
	 */
	private static ThreadLocal                                               cache               = new ThreadLocal() {
																											protected Object initialValue() {
																												return new HashMap();
																											}
																										};

	protected static Object readField(Object source, String name) throws SecurityException, IllegalArgumentException,
		IllegalAccessException {

		Class clazz = source.getClass();
		Map classFieldMapping = (Map) cache.get();
		FieldRef ref = new FieldRef(clazz, name);
		Field field = null;
		// containsKey is used because a failed lookup is stored as null, and that cached miss must
		// not repeat getDeclaredField.
		if (classFieldMapping.containsKey(ref)) {
			field = (Field) classFieldMapping.get(ref);
		} else {
			try {
				// getDeclaredField sees only fields declared on the runtime class itself, not
				// inherited ones, so those read as null.
				field = clazz.getDeclaredField(name);
			} catch (NoSuchFieldException e) {
			}
			classFieldMapping.put(ref, field);
		}
		if (field != null) {
			// Accessibility is enabled only for this read and restored in finally, even if get
			// throws.
			boolean wasAccessible = field.isAccessible();
			try {
				if (!wasAccessible) {
					field.setAccessible(true);
				}
				return field.get(source);
			} finally {
				if (!wasAccessible) {
					field.setAccessible(false);
				}
			}
		} else {
			return null;
		}
	}

	public abstract void CaptureResponseHeaders(Object res);

	public abstract void CaptureResponseBody(Object res);	

	
	public static TomcatIntrospection CreateInstance(Class introspectedClass) {
		ClassLoader cl = introspectedClass.getClassLoader();
		// A null loader means the class came from the bootstrap loader, so the system loader's
		// parent is used instead.
		if (cl == null) {
			cl = ClassLoader.getSystemClassLoader().getParent();
		}		
		return (TomcatIntrospection)AgentExtras.instantiate(cl, "com.dynatrace.diagnostics.agent.introspection.TomcatIntrospectionImpl");
	}
}
