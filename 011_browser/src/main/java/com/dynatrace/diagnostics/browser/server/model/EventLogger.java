/*
 * Event visitor decorator that writes selected events to standard error and hands each call on to
 * a wrapped visitor. Compile-time flags decide per event group whether a line is printed: page,
 * thread and paint events, and network events, are printed, while JavaScript init and shutdown and
 * metrics are not. Start, mark and log events are printed no matter what the flags say. Parse,
 * execution, function, DOM, link, JavaScript error, native and render-bounds events pass straight
 * through without output. Where output happens it comes before forwarding, so the line appears
 * even if the wrapped visitor then throws.
 */
package com.dynatrace.diagnostics.browser.server.model;

import com.dynatrace.diagnostics.browser.server.events.EventVisitor;
import com.dynatrace.diagnostics.browser.server.events.HtmlEventObject;

import java.util.logging.Logger;

import sun.reflect.generics.reflectiveObjects.NotImplementedException;

public class EventLogger implements EventVisitor {
	
	/**
	 * These flags are static final constants; a false flag only suppresses the printed line and
	 * never stops the event from being forwarded.
	 */
	private static final boolean isLoggingPages = true;
	private static final boolean isLoggingJavaScript = false;
	private static final boolean isLoggingNetwork = true;
	private static final boolean isLoggingRendering = false;
	private static final boolean isLoggingMetrics = false;
	
	final static Logger log = Logger.getLogger(EventLogger.class.getName());
	
	/**
	 * Receives every forwarded call; the constructor stores it as given, so a null visitor throws
	 * NullPointerException on the first forwarded event.
	 */
	private final EventVisitor visitor;

	public EventLogger(EventVisitor visitor) {
		this.visitor = visitor;
	}
	
	@Override
	public void visitStart() {
		// Printed unconditionally; the trailing newline combined with println leaves an empty line
		// after the message.
		log("EventLogger.visitStart()\n");
		this.visitor.visitStart();
	}

	@Override
	public void visitBhoBeforeNavigate(long time, long cpuTime, int thread, int browser, String url) {
		if (isLoggingPages)
			log("EventLogger.visitBhoBeforeNavigate(%d, %d, '%s')", thread, browser, url);
		this.visitor.visitBhoBeforeNavigate(time, cpuTime, thread, browser, url);
	}

	@Override
	public void visitBhoNavigateComplete(long time, int browser, String url) {
		if (isLoggingPages)
			log("EventLogger.visitBhoNavigateComplete(%d, '%s')", browser, url);
		this.visitor.visitBhoNavigateComplete(time, browser, url);
	}
	
	@Override
	public void visitBhoNavigateError(long time, int browser) {
		if (isLoggingPages)
			log("EventLogger.visitBhoNavigateError()");
		this.visitor.visitBhoNavigateError(time, browser);
	}

	@Override
	public void visitBhoDocumentComplete(long time, int browser) {
		if (isLoggingPages)
			log("EventLogger.visitBhoDocumentComplete(%d)", browser);
		this.visitor.visitBhoDocumentComplete(time, browser);
	}
	
	@Override
	public void visitNetworkStart(int thread, long time, int request, String url) {
		if (isLoggingNetwork)
			log("EventLogger.visitNetworkStart(%d, %d, '%s')", time, request, url);
		this.visitor.visitNetworkStart(thread, time, request, url);
	}
	
	@Override
	public void visitNetworkDns(long time, int request) {
		if (isLoggingNetwork)
			log("EventLogger.visitNetworkDns(%d)", request);
		this.visitor.visitNetworkDns(time, request);
	}
	
	@Override
	public void visitNetworkConnect(long time, int request) {
		if (isLoggingNetwork)
			log("EventLogger.visitNetworkConnect(%d)", request);
		this.visitor.visitNetworkConnect(time, request);
	}
	
	@Override
	public void visitNetworkRequest(long time, int request) {
		if (isLoggingNetwork)
			log("EventLogger.visitNetworkRequest(%d)", request);
		this.visitor.visitNetworkRequest(time, request);
	}
	
	@Override
	public void visitNetworkResponse(long time, int request) {
		if (isLoggingNetwork)
			log("EventLogger.visitNetworkResponse(%d)", request);
		this.visitor.visitNetworkResponse(time, request);
	}
	
	@Override
	public void visitNetworkTerminate(long time, int request, String requestHeaders, String responseHeaders, byte[] content, boolean isFromCache, String cachedResponseHeaders) {
		if (isLoggingNetwork)
			log("EventLogger.visitNetworkTerminate(%d, %d)", time, request);
		this.visitor.visitNetworkTerminate(time, request, requestHeaders, responseHeaders, content, isFromCache, cachedResponseHeaders);
	}
	
	@Override
	public void visitNetworkLink(int request, int link) {
		if (isLoggingNetwork)
			log("EventLogger.visitNetworkLink(%d)", request);
		this.visitor.visitNetworkLink(request, link);
	}

	@Override
	public void visitJavaScriptInit(int thread, long time, int activeScript) {
		if (isLoggingJavaScript)
			log("EventLogger.visitJavaScriptInit(%d, %d, %d)", thread, time, activeScript);
		this.visitor.visitJavaScriptInit(thread, time, activeScript);
	}
	
	@Override
	public void visitJavaScriptShutdown(long time, int activeScript) {
		if (isLoggingJavaScript)
			log("EventLogger.visitJavaScriptShutdown(%d, %d)", time, activeScript);
		this.visitor.visitJavaScriptShutdown(time, activeScript);
	}

	@Override
	public void visitJavaScriptParseEnter(long time, long cpuTime, int thread, int activeScript) {
		// JavaScript parse, execution, instrumentation, function and DOM events are forwarded with
		// no logging at all.
		this.visitor.visitJavaScriptParseEnter(time, cpuTime, thread, activeScript);
	}

	@Override
	public void visitJavaScriptParseExit(long time, long cpuTime, int thread, int activeScript) {
		this.visitor.visitJavaScriptParseExit(time, cpuTime, thread, activeScript);
	}

	@Override
	public void visitJavaScriptExecutionEnter(long time, long cpuTime, int thread, int activeScript, HtmlEventObject event) {
		this.visitor.visitJavaScriptExecutionEnter(time, cpuTime, thread, activeScript, event);
	}

	@Override
	public void visitJavaScriptExecutionExit(long time, long cpuTime, int thread, int activeScript) {
		this.visitor.visitJavaScriptExecutionExit(time, cpuTime, thread, activeScript);
	}	

	@Override
	public void visitJavaScriptInstrumentEnter(long time, int thread) {
		this.visitor.visitJavaScriptInstrumentEnter(time, thread);
	}	
	
	@Override
	public void visitJavaScriptInstrumentExit(long time, int thread) {
		this.visitor.visitJavaScriptInstrumentExit(time, thread);
	}	
	
	@Override
	public void visitJavaScriptFunctionEnter(long time, int thread, int transformation, String[] args) {
		this.visitor.visitJavaScriptFunctionEnter(time, thread, transformation, args);
	}

	@Override
	public void visitJavaScriptFunctionExit(long time, int thread,
			int transformation, String returnValue) {
		this.visitor.visitJavaScriptFunctionExit(time, thread, transformation, returnValue);
	}

	@Override
	public void visitJavaScriptDomEnter(long time, int thread, int kind, String name, String _this, String[] args) {
		this.visitor.visitJavaScriptDomEnter(time, thread, kind, name, _this, args);
	}

	@Override
	public void visitJavaScriptDomExit(long time, int thread, int kind,
			String returnValue) {
		this.visitor.visitJavaScriptDomExit(time, thread, kind, returnValue);
	}

	@Override
	public void visitJavaScriptAddLink(int thread, int activeScript, int kind, int link) {
		this.visitor.visitJavaScriptAddLink(thread, activeScript, kind, link);
	}

	@Override
	public void visitJavaScriptResolveLink(int thread, int activeScript, int link) {
		this.visitor.visitJavaScriptResolveLink(thread, activeScript, link);
	}

	@Override
	public void visitJavaScriptError(long time, int thread, String description) {
		this.visitor.visitJavaScriptError(time, thread, description);
	}
	
	@Override
	public void visitMetrics(long time, long cpuKernel, long cpuUser, long memoryPrivate, long memoryWorkingSet) {
		if (isLoggingMetrics) {
			// Metrics output is off by default, and even when on it prints only the timestamp, not
			// the CPU or memory values.
			log("EventLogger.visitMetrics(%d)", time);
		}	
		this.visitor.visitMetrics(time, cpuKernel, cpuUser, memoryPrivate, memoryWorkingSet);
	}
	
	private int nativeStackDepth = 0;
	
	@Override
	public void visitNativeEnter(int thread, long time, long methodId) {
		// Native method events are forwarded without output; methodId and captured args reach the
		// wrapped visitor unchanged.
		this.visitor.visitNativeEnter(thread, time, methodId);
	}

	@Override
	public void visitNativeExit(int thread, long time, long methodId) {
		this.visitor.visitNativeExit(thread, time, methodId);
	}
	
	@Override
	public void visitNativeEnterCapture(int thread, long time, long methodId, long[] args) {
		this.visitor.visitNativeEnterCapture(thread, time, methodId, args);
	}
	
	@Override
	public void visitMark(int thread, long time, String name) {
		// Marks and log messages ignore the flags and are always printed before forwarding.
		log("EventLogger.visitMark(%d, %s)", thread, name);
		this.visitor.visitMark(thread, time, name);
	}
	
	@Override
	public void visitLog(int thread, long time, String message) {
		log("EventLogger.visitLog(%d, %s)", thread, message);
		this.visitor.visitLog(thread, time, message);
	}
	
	@Override
	public void visitThreadAttach(int thread, long time) {
		if (isLoggingPages) {
			// Thread attach and detach share the page flag, so they print whenever page events do.
			log("EventLogger.visitThreadAttach(%d)", thread);
		}
		this.visitor.visitThreadAttach(thread, time);
	}
	
	@Override
	public void visitThreadDetach(int thread, long time, long cpuTime) {
		if (isLoggingPages) {
			log("EventLogger.visitThreadDetach(%d)", thread);
		}
		this.visitor.visitThreadDetach(thread, time, cpuTime);
	}
	
	private static void log(String format, Object... args) {
		// Formats with String.format before printing, so each specifier must fit its argument
		// type; for example a String passed to %d throws IllegalFormatConversionException, and
		// since logging precedes forwarding, that event would then never reach the wrapped
		// visitor.
		System.err.println(String.format(format, args));
	}

	@Override
	public void visitJavaScriptLateError(long time, int thread, int activeScript, String filename,
			String description) {
		throw new NotImplementedException();
	}

	@Override
	public void visitJavaScriptThrownError(long time, int thread, int activeScript, String filename,
			String description) {
		throw new NotImplementedException();
	}

	@Override
	public void visitRenderWithBoundsEnter(int thread, long time, long methodId, int topLeftX, int topLeftY, int width, int height) {
		// Render-bounds events carry the rectangle through to the wrapped visitor without any
		// logging.
		this.visitor.visitRenderWithBoundsEnter(thread, time, methodId, topLeftX, topLeftY, width, height);
	}
	
	@Override
	public void visitRenderWithBoundsExit(int thread, long time, long methodId) {
		this.visitor.visitRenderWithBoundsExit(thread, time, methodId);
	}
	
	@Override
	public void visitMozAfterPaint(int thread, long time) {
		if (isLoggingPages) {
			// Paint notifications use the page flag and print only the thread id.
			log("visitMozAfterPaint(%d)", thread);
		}
		this.visitor.visitMozAfterPaint(thread, time);
	}
	
}
