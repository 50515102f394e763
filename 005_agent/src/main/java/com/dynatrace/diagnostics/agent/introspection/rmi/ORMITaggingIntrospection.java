/*
 * Hooks RMI tagging in two ways. appendRMIInterceptor finds the interceptor interface by
 * reflection, builds a dynamic proxy backed by ORMIInterceptor, and registers it on the given
 * manager. Any failure there is logged and swallowed. endSubPath runs only when mayCapture passes,
 * and it first uses up pending skipped ends before it clears the tag as a sub-path end.
 */
package com.dynatrace.diagnostics.agent.introspection.rmi;

import com.dynatrace.diagnostics.agent.Agent;
import com.dynatrace.diagnostics.agent.DebugFlags;
import com.dynatrace.diagnostics.agent.ExceptionHelper;
import com.dynatrace.diagnostics.agent.Logger;
import com.dynatrace.diagnostics.agent.TraceTag;
import com.dynatrace.diagnostics.agent.introspection.Introspection;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class ORMITaggingIntrospection {
	/**
	 * Read once at class initialization; later changes to the flag have no effect here.
	 */
	private final static boolean debugPathCorrelation = DebugFlags.debugPathCorrelationJava;

	public static void appendRMIInterceptor(Object oInterceptorManager) {
		try {
			// Loaded through the manager's own class loader, since the interface is resolved by
			// name at runtime.
			Class interceptorClass = oInterceptorManager.getClass().getClassLoader()
					.loadClass("com.evermind.server.rmi.RMIInterceptor");
			InvocationHandler handler = new ORMIInterceptor();
			// The proxy class is defined in the interface's loader and implements that one
			// interface.
			Class proxyClass = Proxy.getProxyClass(interceptorClass.getClassLoader(), interceptorClass);
			Object o = proxyClass.getConstructor(InvocationHandler.class).newInstance(handler);
			// getMethod matches only public methods whose parameter type is exactly
			// interceptorClass.
			Method m = oInterceptorManager.getClass().getMethod("registerInterceptor", interceptorClass);
			m.setAccessible(true);
			m.invoke(oInterceptorManager, o);
		} catch (Throwable t) {
			// Catches Throwable, so a failed registration never propagates to the caller.
			Logger.getInstance().log(5,
					"unable to register interceptor: " + ExceptionHelper.stackTraceToString(t));
		}
	}

	public static void endSubPath() {
		if (!mayCapture()) {
			return;
		}
		TraceTag tag = Introspection.checkTag();
		// Proceeds only if a tag exists, is a tag, and is on a sub-path.
		if (tag == null || !tag.isTag() || !tag.isOnSubPath()) {
			return;
        }
		// With a count of 2, the first two calls only decrement, to 1 and then 0; the third call
		// clears the tag.
		if (tag.ignoredSubPathCount > 0) {
			if (debugPathCorrelation) {
				Logger.getInstance().log(7,
						"SKIPPING END PATH - ORMITaggingIntrospection (agentId:" + tag.pathState.agentId + ", tagId:" + tag.pathState.tagId + ")");
			}
			tag.ignoredSubPathCount--;
			return;
		}

		if (debugPathCorrelation) {
			Logger.getInstance().log(7,
					"END PATH - ORMITaggingIntrospection - endSubPath (agentId:" + tag.pathState.agentId + ", tagId:" + tag.pathState.tagId + ")");
		}
		tag.clearTag(true); // end sub path
    }

	private static boolean mayCapture() {
		return Agent.getInstance().isCaptureRMITagging() && Agent.getInstance().isCaptureAndLicenseOk();
	}
}
