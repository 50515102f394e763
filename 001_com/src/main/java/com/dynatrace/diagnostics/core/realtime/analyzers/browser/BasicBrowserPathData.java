/*
 * Gathers all data recorded for one user action path rooted at a RootExecPath: page and timer
 * sections keyed by id, marks, section events (before-navigate, document-complete, timer start and
 * stop, generic), network and server time intervals, and running totals of JavaScript time,
 * rendering time and errors. Callers feed it through the add methods and read it through getters
 * that hand out the live internal collections, so later adds also show up in collections already
 * returned. Timing values equal to -1 are ignored by the add methods that take timings.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers.browser;

import com.dynatrace.diagnostics.core.datacenter.RootExecPath;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.metadata.ria.RiaConstants;
import com.dynatrace.diagnostics.util.IntervalSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Data which encapsulates <b>all</b> data for a user action path.
 */
public class BasicBrowserPathData {

	/**
	 * Marks a timing that was not measured; addJavaScript and addRendering skip it, and addNetwork
	 * and addServer check only their second value against it.
	 */
	private static final long UNSET_VALUE = -1;
	
	/**
	 * Describes a page or timer section by the agent that sent it, its id and its name.
	 */
	public static class SectionInfo {
		public final int agentId;
		public final int id;
		public final String name;

		public SectionInfo(int agentId, int id, String name) {
			this.agentId = agentId;
			this.id = id;
			this.name = name;
		}
	}
	
	/**
	 * A named point in time on the path, with the path identifier it belongs to.
	 */
	public static class MarkInfo {
		public final long time;
		public final String name;
		public final PathIdentifier pathIdentifier;
		
		public MarkInfo( long time, String name, PathIdentifier pathIdentifier ) {
			this.time = time;
			this.name = name;
			this.pathIdentifier = pathIdentifier;
		}
	}

	/**
	 * One event on a section; content stays null when the four-argument constructor is used.
	 */
	public static class SectionEventInfo {
		public final long time;
		public final int agentId;
		public final int sectionId;
		public final String name;
		public final byte[] content;

		public SectionEventInfo(long time, int agentId, int sectionId, String name) {
			this(time, agentId, sectionId, name, null);
		}

		public SectionEventInfo(long time, int agentId, int sectionId, String name, byte[] content) {
			this.time = time;
			this.agentId = agentId;
			this.sectionId = sectionId;
			this.name = name;
			this.content = content;
		}
	}
	
	private final RootExecPath rootPath;
	
	private final Map<Integer, SectionInfo> pages;
	private final Map<Integer, SectionInfo> timers;
	
	private final List<MarkInfo> marks;
	/**
	 * SectionEventInfo does not override equals or hashCode, so these sets compare by identity and
	 * keep every event added, even ones with identical fields.
	 */
	private final Set<SectionEventInfo> beforeNavigates;
	private final Set<SectionEventInfo> documentCompletes;
	private final Set<SectionEventInfo> timerStarts;
	private final Set<SectionEventInfo> timerStops;
	private final Set<SectionEventInfo> genericEvents;

	private final IntervalSet networkIntervals;
	private final IntervalSet serverIntervals;
	private long javaScriptTime;
	private long renderingTime;
	private long errorCount;

	private static final Logger LOG = Logger.getLogger(BasicBrowserPathData.class.getName());
	
	public BasicBrowserPathData(RootExecPath rootPath) {
		this.rootPath = rootPath;
		
		pages = new HashMap<Integer, SectionInfo>();
		timers = new HashMap<Integer, SectionInfo>();
		
		marks = new ArrayList<MarkInfo>();
		beforeNavigates = new HashSet<SectionEventInfo>();
		documentCompletes = new HashSet<SectionEventInfo>();
		timerStarts = new HashSet<SectionEventInfo>();
		timerStops = new HashSet<SectionEventInfo>();
		this.genericEvents = new HashSet<SectionEventInfo>();
		networkIntervals = new IntervalSet();
		serverIntervals = new IntervalSet();
		javaScriptTime = 0;
		renderingTime = 0;
		errorCount = 0;
	}
	
	public RootExecPath getRootPath() {
		return rootPath;
	}

	/**
	 * Returns a view over the map values, so pages added later appear in it.
	 */
	public Collection<SectionInfo> getPages() {
		return pages.values();
	}

	public Collection<SectionInfo> getTimers() {
		return timers.values();
	}

	public List<MarkInfo> getMarks() {
		return marks;
	}

	public Set<SectionEventInfo> getBeforeNavigates() {
		return beforeNavigates;
	}

	public Set<SectionEventInfo> getDocumentCompletes() {
		return documentCompletes;
	}

	public Set<SectionEventInfo> getTimerStarts() {
		return timerStarts;
	}

	public Set<SectionEventInfo> getTimerStops() {
		return timerStops;
	}
	
	public IntervalSet getNetwork() {
		return networkIntervals;
	}

	public long getJavaScript() {
		return javaScriptTime;
	}

	public long getRendering() {
		return renderingTime;
	}

	public long getErrors() {
		return errorCount;
	}

	public IntervalSet getServer() {
		return serverIntervals;
	}

	/**
	 * Keyed by section id only: when the id is already known the existing section is returned
	 * unchanged. Example: addPage(1, 7, "a") and then addPage(2, 7, "b") both return the section
	 * with agent 1 and name "a".
	 */
	public SectionInfo addPage(int agentId, int id, String name) {
		SectionInfo sectionInfo = pages.get(id);

		if (sectionInfo == null) {
			sectionInfo = new SectionInfo(agentId, id, name);
			pages.put(id, sectionInfo);
		}

		return sectionInfo;
	}

	/**
	 * Same rule as addPage, but in a separate map, so a page and a timer may share an id.
	 */
	public SectionInfo addTimer(int agentId, int id, String name) {
		SectionInfo sectionInfo = timers.get(id);

		if (sectionInfo == null) {
			sectionInfo = new SectionInfo(agentId, id, name);
			timers.put(id, sectionInfo);
		}

		return sectionInfo;
	}
	
	public void addMark(long time, String name, PathIdentifier pathIdentifier) {
		marks.add( new MarkInfo( time, name, pathIdentifier ) );
	}
	
	public void addBeforeNavigate(long time, int agentId, int sectionId, String eventName) {
		beforeNavigates.add(new SectionEventInfo(time, agentId, sectionId, eventName));
	}

	public void addDocumentComplete(long time, int agentId, int sectionId, String eventName) {
		documentCompletes.add(new SectionEventInfo(time, agentId, sectionId, eventName));
	}

	public void addStartTimer(long time, int agentId, int sectionId, String eventName) {
		timerStarts.add(new SectionEventInfo(time, agentId, sectionId, eventName));
	}

	public void addStopTimer(long time, int agentId, int sectionId, String eventName) {
		timerStops.add(new SectionEventInfo(time, agentId, sectionId, eventName));
	}

	/**
	 * Example: adding 20, then -1, then 5 leaves the total at 25.
	 */
	public void addJavaScript(long timing) {
		if (timing != UNSET_VALUE)
			javaScriptTime += timing;
	}

	public void addRendering(long timing) {
		if (timing != UNSET_VALUE)
			renderingTime += timing;
	}

	/**
	 * Only the second value is tested for -1; the first is stored as given.
	 */
	public void addNetwork(long timing1, long timing2) {
		if (timing2 != UNSET_VALUE)
			networkIntervals.add(timing1, timing2);
	}

	public void addError() {
		++errorCount;
	}

	public void addServer(long timing1, long timing2) {
		if (timing2 != UNSET_VALUE)
			serverIntervals.add(timing1, timing2);
	}

	/**
	 * Sections are never stored as null, so this tests whether the id has been added.
	 */
	public boolean containsPage(int id) {
		return pages.get(id) != null;
	}

	public boolean containsTimer(int id) {
		return timers.get(id) != null;
	}
	
	public void addGenericEvent( long time, int agentId, int sectionId, Object[] eventNameArguments ) {
		addGenericEvent( time, agentId, sectionId, eventNameArguments, null );
	}
	/**
	 * Only the first argument is read: an Integer is mapped through RiaConstants to a built-in
	 * event name; anything else logs a warning and leaves the name empty, and null or empty
	 * arguments leave it empty without a warning. The event is stored in every case.
	 */
	public void addGenericEvent( long time, int agentId, int sectionId, Object[] eventNameArguments, byte[] content ) {
		String eventName = "";
		if( eventNameArguments != null && eventNameArguments.length > 0 ) {
			if( eventNameArguments[ 0 ] instanceof Integer ) {
				/* Numerics are reserved for built-in events */
				eventName = RiaConstants.getGenericEventName( (Integer)eventNameArguments[ 0 ] );
			} else {
				LOG.warning( "Received generic event with unexpected arguments." );
			}
		}
		genericEvents.add( new SectionEventInfo( time, agentId, sectionId, eventName, content ) ); 
	}
	
	public Set<SectionEventInfo> getGenericEvents() {
		return genericEvents;
	}

}
