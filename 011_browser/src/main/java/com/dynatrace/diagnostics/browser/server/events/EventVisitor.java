/*
 * Declares one callback per kind of decoded browser event, so a consumer receives a stream's
 * events as typed arguments instead of raw bytes. The callbacks fall into navigation, network,
 * JavaScript, native-call, thread, mark/log and rendering groups, and visitStart takes no
 * arguments.
 */
package com.dynatrace.diagnostics.browser.server.events;

public interface EventVisitor {
	public void visitStart();
	
	public void visitBhoBeforeNavigate(long id, long timestamp, int flags, int targetFrameIdx, String url);
	public void visitBhoNavigateComplete(long id, int statusCode, String url);
	public void visitBhoNavigateError(long id, int targetFrameIdx);
	public void visitBhoDocumentComplete(long id, int targetFrameIdx);
	
	public void visitNetworkStart(int id, long timestamp, int linkId, String url);
	public void visitNetworkDns(long timestamp, int id);
	public void visitNetworkConnect(long timestamp, int id);
	public void visitNetworkRequest(long timestamp, int id);
	public void visitNetworkResponse(long timestamp, int id);
	public void visitNetworkTerminate(long id, int type, String url, String method, byte[] data, boolean completed, String stateDescription);
	public void visitNetworkLink(int id, int linkId);
	
	public void visitJavaScriptInit(int id, long timestamp, int unused);
	public void visitJavaScriptShutdown(long id, int timestamp);
	
	public void visitJavaScriptParseEnter(long id, long timestamp, int line, int column);
	public void visitJavaScriptParseExit(long id, long timestamp, int line, int column);
	
	/**
	 * eventObject holds the same four pieces that EventStreamStatistics reads for a script entered
	 * with an event object: event type, element tag, inner text and attribute pairs.
	 */
	public void visitJavaScriptExecutionEnter(long id, long timestamp, int line, int column, HtmlEventObject eventObject);
	public void visitJavaScriptExecutionExit(long id, long timestamp, int line, int column);
	

	public void visitJavaScriptInstrumentEnter(long id, int timestamp);
	public void visitJavaScriptInstrumentExit(long id, int timestamp);
	
	/**
	 * In EventStreamStatistics, argument values come from readVariant as text, with string
	 * arguments quoted.
	 */
	public void visitJavaScriptFunctionEnter(long id, int linkId, int line, String[] params);
	public void visitJavaScriptFunctionExit(long id, int linkId, int line, String value);
	
	public void visitJavaScriptDomEnter(long id, int linkId, int line, String function, String target, String[] params);
	public void visitJavaScriptDomExit(long id, int linkId, int line, String value);
	
	public void visitJavaScriptAddLink(int id, int linkId, int linkSourceId, int timerDepth);
	public void visitJavaScriptResolveLink(int id, int linkId, int linkTarget);
	
	public void visitJavaScriptError(long id, int windowId, String message);
	public void visitJavaScriptLateError(long id, int windowId, int line, String message , String href);
	public void visitJavaScriptThrownError(long id, int windowId, int line, String message , String href);
	
	/**
	 * The parameter order matches the five longs of a metrics event as EventStreamStatistics reads
	 * them.
	 */
	public void visitMetrics(long heap, long gc, long cpu, long executionTime, long parseTime);
	/**
	 * The native, mark and thread callbacks take their parameters in the same order in which
	 * EventStreamStatistics reads the fields of those events.
	 */
	public void visitNativeEnter(int functionId, long timestamp, long threadId);
	public void visitNativeExit(int functionId, long timestamp, long threadId);
	public void visitNativeEnterCapture(int functionId, long timestamp, long threadId, long[] stack);
	public void visitMark(int streamId, long timestamp, String name);
	public void visitLog(int streamId, long timestamp, String message);
	public void visitThreadAttach(int id, long baseOffset);
	public void visitThreadDetach(int threadId, long baseOffset, long timestampOffset);
	
	public void visitRenderWithBoundsEnter(int id, long timestamp, long arg1, int arg2, int arg3, int arg4, int arg5);
	public void visitRenderWithBoundsExit(int id, long timestamp, long arg1);

	public void visitMozAfterPaint(int id, long timestamp);
}
