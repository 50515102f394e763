/*
 * EventStreamReader calls the visit methods of one processor in stream order, and createSession
 * then turns the collected state into the Session, so each processor serves a single stream.
 * Between events it keeps several pieces of state: the page that receives new items, per thread a
 * stack of open activities and the engine the thread last entered, the live script engines by
 * active-script id, and the network requests by id. Enter events hang a new activity under the
 * thread's innermost open one and push it, and exit events pop and close it. Every time conversion
 * also raises lastTime, which closes any pages still open when the stream ends.
 */
package com.dynatrace.diagnostics.browser.server.model;

import com.dynatrace.diagnostics.browser.server.events.EventStreamReader;
import com.dynatrace.diagnostics.browser.server.events.EventVisitor;
import com.dynatrace.diagnostics.browser.server.events.HtmlEventObject;
import com.dynatrace.diagnostics.browser.server.instrumentation.rules.NativeInstrumentationRule;
import com.dynatrace.diagnostics.browser.server.metadata.Api;
import com.dynatrace.diagnostics.browser.server.metadata.ApiHost;
import com.dynatrace.diagnostics.browser.server.metadata.SessionMetadata;
import com.dynatrace.diagnostics.browser.util.ConcurrentGZIPInputStream;
import com.dynatrace.diagnostics.browser.util.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Builds the {@link Session} model from the event stream of a browser agent: pages from the
 * navigation events, per thread a tree of activities from the enter/exit events, network requests
 * from the network events and the performance counters from the metrics.
 * 
 * Event times are agent ticks; the model holds them as time since the session start, converted
 * like {@link Session#getEnd()}.
 */
public class EventProcessor implements EventVisitor {

	static final Logger log = Logger.getLogger(EventProcessor.class.getName());

	private final SessionInfo sessionInfo;
	private final SessionMetadata metadata;
	private final ApiHost apiHost;
	/**
	 * Receives every metrics event and is handed to the Session as it is.
	 */
	private final PerformanceCounter metrics = new PerformanceCounter();

	private final List<PageInfo> pages = new ArrayList<PageInfo>();
	/**
	 * Latest page per browser id, used to close that browser's previous page and to route the
	 * navigate-complete, error and document-complete events.
	 */
	private final Map<Integer, PageInfo> pageByBrowser = new HashMap<Integer, PageInfo>();
	/**
	 * Shared by all browsers: the page opened last receives new requests, engines and root
	 * activities whatever browser they come from.
	 */
	private PageInfo currentPage;

	/**
	 * Holds only engines not yet shut down, since the shutdown event removes them.
	 */
	private final Map<Integer, ScriptEngine> engines = new HashMap<Integer, ScriptEngine>();
	/**
	 * Keeps shut-down engines as well, so links can still be found in them.
	 */
	private final List<ScriptEngine> allEngines = new ArrayList<ScriptEngine>();
	/**
	 * The engine a thread last initialised or entered, cleared when the thread detaches.
	 */
	private final Map<Integer, ScriptEngine> engineByThread = new HashMap<Integer, ScriptEngine>();
	/**
	 * Each deque is used as a stack: push and peek work on the head, which is the innermost open
	 * activity.
	 */
	private final Map<Integer, Deque<Activity>> stacks = new HashMap<Integer, Deque<Activity>>();

	/**
	 * A later start with the same id replaces the entry here, while allRequests keeps both
	 * requests.
	 */
	private final Map<Integer, NetworkRequest> requests = new HashMap<Integer, NetworkRequest>();
	private final List<NetworkRequest> allRequests = new ArrayList<NetworkRequest>();

	/**
	 * Largest converted time seen so far. createSession uses it when the session info gives no
	 * end.
	 */
	private long lastTime = 0;

	public EventProcessor(SessionInfo sessionInfo, SessionMetadata metadata) {
		this.sessionInfo = sessionInfo;
		this.metadata = metadata;
		this.apiHost = metadata.getApiHost();
	}

	/**
	 * Loads a stored session: both files are gzipped, "metadata" as written by
	 * {@link SessionMetadata#serialize()}, "events" as sent by the agent.
	 */
	public static Session load(SessionInfo sessionInfo, File eventsFile, File metadataFile) throws IOException {
		SessionMetadata metadata;
		try {
			// Reads the whole gzipped metadata file into memory before parsing it.
			metadata = SessionMetadata.deserialize(new ByteArrayInputStream(FileUtil.gzipBytes(metadataFile)));
		} catch (IOException e) {
			// I/O failures pass through unchanged, while any other failure during parsing becomes
			// an IOException naming the file.
			throw e;
		} catch (Exception e) {
			throw new IOException("Cannot read session metadata " + metadataFile, e);
		}
		// Closed in the finally block even when reading or building the model fails.
		InputStream events = new ConcurrentGZIPInputStream(eventsFile);
		try {
			return load(sessionInfo, events, metadata);
		} finally {
			events.close();
		}
	}

	public static Session load(SessionInfo sessionInfo, InputStream events, SessionMetadata metadata) throws IOException {
		EventProcessor processor = new EventProcessor(sessionInfo, metadata);
		new EventStreamReader().read(events, processor, sessionInfo.getNumEvents());
		return processor.createSession();
	}

	/**
	 * @return the pages with their activities and requests, in the order the agent opened them
	 */
	Session createSession() {
		// An end of -1 means unknown, so lastTime is used. Otherwise the later of the two wins, so
		// events past the recorded end still fall inside the session.
		long end = sessionInfo.getEndTicks() == -1 ? lastTime : Math.max(lastTime, time(sessionInfo.getEndTicks()));
		Session session = new Session(sessionInfo, metadata, metrics);
		for (PageInfo info : pages) {
			// Pages still open get the session end.
			if (info.getEnd() == -1) {
				info.setEnd(end);
			}
			Page page = new Page(info.getUrl(), info.getNavigateCompleteUrl(), 0, info.getStart(), info.getEnd(),
					info.getDocumentComplete(), info.getCpuTimeStart(), info.getCpuTimeEnd(), info.isNavigateError());
			// These are copies, so adding the engines' activities leaves the PageInfo lists
			// unchanged.
			List<Activity> activities = new ArrayList<Activity>(info.getActivities());
			List<Activity> subPaths = new ArrayList<Activity>(info.getSubPaths());
			for (ScriptEngine engine : info.getEngines()) {
				activities.addAll(engine.getChildren());
				subPaths.addAll(engine.getSubPaths());
			}
			// Page roots and engine roots are merged and sorted by Activity's natural order.
			// Sub-paths, requests and paint activities keep their insertion order.
			Collections.sort(activities);
			for (Activity activity : activities) {
				page.addActivity(activity);
			}
			for (Activity activity : subPaths) {
				page.addSubPath(activity);
			}
			for (NetworkRequest request : info.getNetworkRequests()) {
				page.addRequest(request);
			}
			for (MozAfterPaintActivity activity : info.getMozAfterPaintActivities()) {
				page.addMozAfterPaintActivity(activity);
			}
			session.addPage(page);
		}
		// Each request goes to the session as well as to the page it was added to.
		for (NetworkRequest request : allRequests) {
			session.addNetworkRequest(request);
		}
		return session;
	}

	private long time(long ticks) {
		long start = sessionInfo.getStartTicks();
		// A start of -1 leaves the ticks unconverted. Otherwise the offset is multiplied by a
		// million and divided by the frequency, which is clamped to at least 1 so it can never
		// divide by zero. Example: start 1000, ticks 5000 and frequency 2000 give (5000 - 1000) *
		// 1000000 / 2000 = 2000000.
		long t = start == -1 ? ticks : (ticks - start) * 1000000l / Math.max(1, sessionInfo.getTickFrequency());
		// Events that otherwise ignore their time call this method just to move lastTime.
		lastTime = Math.max(lastTime, t);
		return t;
	}

	/** The page most recently navigated to; events before any navigation go to an unnamed page. */
	private PageInfo currentPage(long t) {
		if (currentPage == null) {
			// The fallback page gets browser id 0 and a CPU start of -1.
			currentPage = new PageInfo(0, t, -1, "");
			pages.add(currentPage);
		}
		return currentPage;
	}

	private Deque<Activity> stack(int thread) {
		Deque<Activity> stack = stacks.get(thread);
		if (stack == null) {
			stack = new ArrayDeque<Activity>();
			stacks.put(thread, stack);
		}
		return stack;
	}

	/** Adds the activity below the running one of the thread, or as a new root of its engine (or page). */
	private void add(int thread, Activity activity) {
		Activity parent = stack(thread).peek();
		if (parent != null) {
			parent.addChild(activity);
		} else {
			ScriptEngine engine = engineByThread.get(thread);
			// A shut-down engine no longer takes roots, so later activities on the thread fall
			// through to the current page.
			if (engine != null && engine.end == -1) {
				engine.addActivity(activity);
			} else {
				// The activity's start is used only if a fallback page has to be created.
				currentPage(activity.getStart()).addActivity(activity);
			}
		}
	}

	private void push(int thread, Activity activity) {
		// The activity is attached to its parent before it becomes the parent of later events.
		add(thread, activity);
		stack(thread).push(activity);
	}

	private Activity pop(int thread, long t) {
		// poll returns null on an empty stack instead of throwing, so an unmatched exit is only
		// logged. The callers' instanceof checks then fail and nothing else changes.
		Activity activity = stack(thread).poll();
		if (activity == null) {
			log.warning("Exit event without enter event on thread " + thread);
		} else {
			activity.setEnd(t);
		}
		return activity;
	}

	@Override
	public void visitStart() {
	}

	@Override
	public void visitBhoBeforeNavigate(long time, long cpuTime, int thread, int browser, String url) {
		long t = time(time);
		PageInfo previous = pageByBrowser.get(browser);
		// Only this browser's previous page is closed, at this navigation's time and CPU time.
		// Pages of other browsers stay open.
		if (previous != null && previous.getEnd() == -1) {
			previous.setEnd(t);
			previous.setCpuTimeEnd(cpuTime);
		}
		// Becomes the current page for every browser, not only this one.
		currentPage = new PageInfo(browser, t, cpuTime, url);
		pages.add(currentPage);
		pageByBrowser.put(browser, currentPage);
	}

	@Override
	public void visitBhoNavigateComplete(long time, int browser, String url) {
		// Called only to advance lastTime.
		time(time);
		PageInfo page = pageByBrowser.get(browser);
		if (page != null) {
			page.setNavigateCompleteUrl(url);
		}
	}

	@Override
	public void visitBhoNavigateError(long time, int browser) {
		time(time);
		PageInfo page = pageByBrowser.get(browser);
		if (page != null) {
			page.setNavigateError(true);
		}
	}

	@Override
	public void visitBhoDocumentComplete(long time, int browser) {
		long t = time(time);
		PageInfo page = pageByBrowser.get(browser);
		if (page != null) {
			page.setDocumentComplete(t);
		}
	}

	@Override
	public void visitNetworkStart(int thread, long time, int id, String url) {
		long t = time(time);
		NetworkRequest request = new NetworkRequest(t, url);
		requests.put(id, request);
		allRequests.add(request);
		// The request goes to the page that is current when it starts, whichever browser sent it.
		currentPage(t).addRequest(request);
	}

	@Override
	public void visitNetworkDns(long time, int id) {
		NetworkRequest request = requests.get(id);
		if (request != null) {
			// Unknown ids are ignored silently, and their event time then does not reach lastTime.
			request.setBeforeDns(time(time));
		}
	}

	@Override
	public void visitNetworkConnect(long time, int id) {
		NetworkRequest request = requests.get(id);
		if (request != null) {
			request.setBeforeConnect(time(time));
		}
	}

	@Override
	public void visitNetworkRequest(long time, int id) {
		NetworkRequest request = requests.get(id);
		if (request != null) {
			request.setBeforeRequest(time(time));
		}
	}

	@Override
	public void visitNetworkResponse(long time, int id) {
		NetworkRequest request = requests.get(id);
		if (request != null) {
			request.setBeforeResponse(time(time));
		}
	}

	@Override
	public void visitNetworkTerminate(long time, int id, String requestHeaders, String responseHeaders, byte[] content,
			boolean isFromCache, String cachedResponseHeaders) {
		// Converted before the lookup, so even an unknown id advances lastTime.
		long t = time(time);
		NetworkRequest request = requests.get(id);
		if (request == null) {
			log.warning("Network request ID unknown: " + id);
			return;
		}
		request.setEnd(t);
		request.setRequestHeaders(requestHeaders);
		request.setResponseHeaders(responseHeaders);
		// A null content leaves any earlier content in place.
		if (content != null) {
			request.setContent(content);
		}
		request.setFromCache(isFromCache);
		request.setCachedResponseHeaders(cachedResponseHeaders);
		request.setXHR(request.containsXHRHeader());
	}

	@Override
	public void visitNetworkLink(int id, int linkId) {
		NetworkRequest request = requests.get(id);
		Link link = findLink(linkId);
		if (request != null && link != null) {
			// The request becomes a child activity of the link. If either the request or the link
			// is unknown, the event is dropped.
			link.addChild(new NetworkActivity(request));
		}
	}

	private Link findLink(int linkId) {
		// Searches the newest engine first, so when several engines hold the same link id the
		// latest one wins.
		for (int i = allEngines.size() - 1; i >= 0; i--) {
			Link link = allEngines.get(i).getLink(linkId);
			if (link != null) {
				return link;
			}
		}
		return null;
	}

	@Override
	public void visitJavaScriptInit(int thread, long time, int activeScript) {
		long t = time(time);
		ScriptEngine engine = new ScriptEngine(activeScript, t);
		currentPage(t).addEngine(engine);
		engines.put(activeScript, engine);
		allEngines.add(engine);
		// Activities on this thread with an empty stack now become roots of the new engine.
		engineByThread.put(thread, engine);
	}

	@Override
	public void visitJavaScriptShutdown(long time, int activeScript) {
		long t = time(time);
		// Removed here, so later events with this active-script id reach the engine only through
		// engineByThread.
		ScriptEngine engine = engines.remove(activeScript);
		if (engine != null) {
			engine.end = t;
			// Reports the engine's lifetime to the page it belongs to.
			engine.page.addJavaScriptEngine(engine.start, t);
		}
	}

	private void enterEngine(int thread, int activeScript) {
		ScriptEngine engine = engines.get(activeScript);
		// An unknown active-script id leaves the thread's previous engine in place.
		if (engine != null) {
			engineByThread.put(thread, engine);
		}
	}

	@Override
	public void visitJavaScriptParseEnter(long time, long cpuTime, int thread, int activeScript) {
		enterEngine(thread, activeScript);
		ScriptActivity parsing = ScriptActivity.createParsing(time(time), apiHost);
		parsing.setCpuTimeEnter(cpuTime);
		push(thread, parsing);
	}

	@Override
	public void visitJavaScriptParseExit(long time, long cpuTime, int thread, int activeScript) {
		Activity activity = pop(thread, time(time));
		// A null pop result or another activity type simply skips the CPU exit time.
		if (activity instanceof ScriptActivity) {
			((ScriptActivity) activity).setCpuTimeExit(cpuTime);
		}
	}

	@Override
	public void visitJavaScriptExecutionEnter(long time, long cpuTime, int thread, int activeScript, HtmlEventObject eventObject) {
		enterEngine(thread, activeScript);
		ScriptExecution execution = ScriptActivity.createExecution(time(time), activeScript, eventObject);
		execution.setCpuTimeEnter(cpuTime);
		push(thread, execution);
	}

	@Override
	public void visitJavaScriptExecutionExit(long time, long cpuTime, int thread, int activeScript) {
		Activity activity = pop(thread, time(time));
		if (activity instanceof ScriptActivity) {
			((ScriptActivity) activity).setCpuTimeExit(cpuTime);
		}
	}

	@Override
	public void visitJavaScriptInstrumentEnter(long time, int thread) {
		push(thread, ScriptActivity.createInstrumentation(time(time), apiHost));
	}

	@Override
	public void visitJavaScriptInstrumentExit(long time, int thread) {
		pop(thread, time(time));
	}

	@Override
	public void visitJavaScriptFunctionEnter(long time, int thread, int transformation, String[] args) {
		push(thread, new FunctionCall(metadata, time(time), transformation, args));
	}

	@Override
	public void visitJavaScriptFunctionExit(long time, int thread, int transformation, String returnValue) {
		Activity activity = pop(thread, time(time));
		// A null return value leaves the activity's return value unset.
		if (returnValue != null && activity instanceof ActivityWithArguments) {
			((ActivityWithArguments) activity).setReturnValue(returnValue);
		}
	}

	/**
	 * The agent numbers the kinds of DOM access in the order of {@link ActivityKind}: call, get, set.
	 */
	private static ActivityKind domKind(int kind) {
		// Example: kind 1 gives a get, kind 2 a set, and 0 or any other value a call.
		switch (kind) {
		case 1:
			return ActivityKind.JAVASCRIPT_DOM_GET;
		case 2:
			return ActivityKind.JAVASCRIPT_DOM_SET;
		default:
			return ActivityKind.JAVASCRIPT_DOM_CALL;
		}
	}

	@Override
	public void visitJavaScriptDomEnter(long time, int thread, int kind, String name, String thiz, String[] args) {
		push(thread, new DomAccess(domKind(kind), time(time), name, Api.DOM, thiz, args));
	}

	@Override
	public void visitJavaScriptDomExit(long time, int thread, int kind, String returnValue) {
		Activity activity = pop(thread, time(time));
		if (returnValue != null && activity instanceof ActivityWithArguments) {
			((ActivityWithArguments) activity).setReturnValue(returnValue);
		}
	}

	@Override
	public void visitJavaScriptAddLink(int thread, int activeScript, int linkKind, int linkId) {
		Link link = new Link(linkId, linkKind);
		Activity parent = stack(thread).peek();
		if (parent != null) {
			// With no running activity the link keeps its default start.
			link.setStart(parent.getStart());
		}
		add(thread, link);
		ScriptEngine engine = engines.get(activeScript);
		// Falls back to the thread's engine when the active-script id is not, or no longer,
		// registered.
		if (engine == null) {
			engine = engineByThread.get(thread);
		}
		if (engine != null) {
			engine.addLink(link);
		}
	}

	/**
	 * The activity that runs on the thread when the link resolves is the target of the link.
	 */
	@Override
	public void visitJavaScriptResolveLink(int thread, int activeScript, int linkId) {
		// peekLast reads the tail of the deque, which with push-based use is the outermost (first
		// pushed) open activity, not the innermost.
		Activity target = stack(thread).peekLast();
		ScriptEngine engine = engines.get(activeScript);
		// An unknown or shut-down engine also drops the event with the same warning.
		if (target == null || engine == null) {
			log.warning("Cannot resolve link " + linkId + ": no running activity");
			return;
		}
		engine.resolveLink(linkId, target);
	}

	@Override
	public void visitJavaScriptError(long time, int thread, String description) {
		long t = time(time);
		add(thread, new ScriptError(t, description));
	}

	@Override
	public void visitJavaScriptLateError(long time, int thread, int activeScript, String filename, String description) {
		long t = time(time);
		ScriptEngine engine = engines.get(activeScript);
		// Looks for a location stored earlier by visitJavaScriptThrownError for the same file name
		// and description.
		Activity location = engine == null ? null : engine.getErrorLocation(filename, description);
		LateScriptError error = new LateScriptError(t, filename, description);
		if (location != null) {
			location.addChild(error);
		} else {
			// Without a stored location the error goes wherever add places any other activity.
			add(thread, error);
		}
	}

	@Override
	public void visitJavaScriptThrownError(long time, int thread, int activeScript, String filename, String description) {
		long t = time(time);
		// The innermost running activity is remembered as the place the error was thrown. Nothing
		// is recorded unless both it and the engine exist.
		Activity location = stack(thread).peek();
		ScriptEngine engine = engines.get(activeScript);
		if (engine != null && location != null) {
			engine.addErrorLocation(filename, description, location);
		}
	}

	@Override
	public void visitMetrics(long time, long cpuKernel, long cpuUser, long memoryPrivate, long memoryWorkingSet) {
		metrics.add(time(time), cpuKernel, cpuUser, memoryPrivate, memoryWorkingSet);
	}

	private RenderActivity createRenderActivity(long methodId, long t) {
		NativeInstrumentationRule rule = metadata.getNativeMethodRule(methodId);
		// Without a rule for the method id, the activity is named after the id in decimal.
		RenderActivity activity = new RenderActivity(rule != null ? rule.getDisplayName() : String.valueOf(methodId), methodId, rule);
		activity.setStart(t);
		return activity;
	}

	@Override
	public void visitNativeEnter(int thread, long time, long methodId) {
		push(thread, createRenderActivity(methodId, time(time)));
	}

	@Override
	public void visitNativeExit(int thread, long time, long methodId) {
		// The method id is not compared with the popped activity, so the innermost open activity
		// is the one closed.
		pop(thread, time(time));
	}

	@Override
	public void visitNativeEnterCapture(int thread, long time, long methodId, long[] stack) {
		push(thread, createRenderActivity(methodId, time(time)));
	}

	@Override
	public void visitMark(int thread, long time, String name) {
		long t = time(time);
		// The mark has zero length: its start and end are the same instant.
		MarkActivity mark = new MarkActivity(name);
		mark.setStart(t);
		mark.setEnd(t);
		add(thread, mark);
	}

	@Override
	public void visitLog(int thread, long time, String message) {
		// Agent log messages reach this logger only at FINE level.
		log.fine(message);
	}

	@Override
	public void visitThreadAttach(int thread, long time) {
	}

	@Override
	public void visitThreadDetach(int thread, long time, long cpuTime) {
		// Activities still open on the thread are dropped from the stack without being closed. A
		// later thread with the same id starts with an empty stack and no engine.
		stacks.remove(thread);
		engineByThread.remove(thread);
	}

	@Override
	public void visitRenderWithBoundsEnter(int thread, long time, long methodId, int topLeftX, int topLeftY, int width, int height) {
		long t = time(time);
		NativeInstrumentationRule rule = metadata.getNativeMethodRule(methodId);
		FirefoxRenderActivity activity = new FirefoxRenderActivity(rule != null ? rule.getDisplayName() : String.valueOf(methodId),
				methodId, rule, topLeftX, topLeftY, width, height);
		activity.setStart(t);
		push(thread, activity);
	}

	@Override
	public void visitRenderWithBoundsExit(int thread, long time, long methodId) {
		pop(thread, time(time));
	}

	@Override
	public void visitMozAfterPaint(int thread, long time) {
		long t = time(time);
		MozAfterPaintActivity activity = new MozAfterPaintActivity();
		activity.setStart(t);
		activity.setEnd(t);
		// Kept in the page's own list, outside the thread's activity tree.
		currentPage(t).addMozAfterPaint(activity);
	}
}
