/*
 * Holds the timing and nesting data that ties a mobile event to its action: a start time, three
 * further time slots with sequence numbers, thread and action ids, and the view names and
 * duration. getTimeEnd chooses which slot to add to the start time based on the event type.
 * isRootEvent treats a parent action id of 0 as meaning no parent. Most fields start at -1 or "-"
 * as unset markers, while the action ids start at 0.
 */
package com.dynatrace.diagnostics.core.datacenter.events.uem.mobile;

import org.codehaus.jackson.annotate.JsonIgnore;

public class MobileCorrelationEventAttachment extends BaseAttachment {
	
	public static final String UNKNOWN = "-";
	
	private String name = UNKNOWN;
	private int threadId = -1;
	/**
	 * 0 is the "no action" value; a parentActionId of 0 makes isRootEvent true.
	 */
	private int currentActionId = 0;
	private int parentActionId = 0;
	/**
	 * time0_start is the base. getTimeEnd adds time1 or time3 to it, so those two act as offsets
	 * from it.
	 */
	private int sequenceNumber0_start = -1;
	private long time0_start = -1;
	private int sequenceNumber1 = -1;
	
	private long time1 = -1;
	private int sequenceNumber2 = -1;
	private long time2 = -1;
	private int sequenceNumber3 = -1;
	private long time3 = -1;
	
	private String viewAtStart = UNKNOWN;
	private String viewAtEnd = UNKNOWN;
	private long viewDuration = -1;
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getThreadId() {
		return threadId;
	}

	public void setThreadId(int threadId) {
		this.threadId = threadId;
	}

	public int getCurrentActionId() {
		return currentActionId;
	}

	public void setCurrentActionId(int currentActionId) {
		this.currentActionId = currentActionId;
	}

	public int getParentActionId() {
		return parentActionId;
	}

	public void setParentActionId(int parentActionId) {
		this.parentActionId = parentActionId;
	}

	public int getSequenceNumber0_start() {
		return sequenceNumber0_start;
	}

	public void setSequenceNumber0_start(int sequenceNumber0_start) {
		this.sequenceNumber0_start = sequenceNumber0_start;
	}

	public long getTime0_start() {
		return time0_start;
	}

	public void setTime0_start(long time0_start) {
		this.time0_start = time0_start;
	}

	public int getSequenceNumber1() {
		return sequenceNumber1;
	}

	public void setSequenceNumber1(int sequenceNumber1) {
		this.sequenceNumber1 = sequenceNumber1;
	}

	public long getTime1() {
		return time1;
	}

	public void setTime1(long time1) {
		this.time1 = time1;
	}

	public int getSequenceNumber2() {
		return sequenceNumber2;
	}

	public void setSequenceNumber2(int sequenceNumber2) {
		this.sequenceNumber2 = sequenceNumber2;
	}

	public long getTime2() {
		return time2;
	}

	public void setTime2(long time2) {
		this.time2 = time2;
	}

	public int getSequenceNumber3() {
		return sequenceNumber3;
	}

	public void setSequenceNumber3(int sequenceNumber3) {
		this.sequenceNumber3 = sequenceNumber3;
	}

	public long getTime3() {
		return time3;
	}

	public void setTime3(long time3) {
		this.time3 = time3;
	}

	public String getViewAtStart() {
		return viewAtStart;
	}

	public void setViewAtStart(String viewAtStart) {
		this.viewAtStart = viewAtStart;
	}

	public String getViewAtEnd() {
		return viewAtEnd;
	}

	public void setViewAtEnd(String viewAtEnd) {
		this.viewAtEnd = viewAtEnd;
	}

	public long getViewDuration() {
		return viewDuration;
	}

	public void setViewDuration(long viewDuration) {
		this.viewDuration = viewDuration;
	}

	@Override
	public boolean isServiceDetectionRelevant() {
		return false;
	}
	
	@Override
	public AttachmentType getType() {
		return AttachmentType.MOBILE_CORRELATION_EVENT_ATTACHMENT;
	}
	
	@JsonIgnore
	public long getTimeEnd(MobileBaseEventAttachment.EventType type) {
		switch(type) {
		case ACTION_AUTO:
		case ACTION_MANUAL:
		case APP_START:
		case WEBREQUEST:
			return this.time0_start + this.time1;
		case NS_ERROR:
		case CRASH:
		case CRASH_REPEATED:
		case ERROR_CODE:
		case ERROR_STRING:
		case EXCEPTION:
		case NAMED_EVENT:
		case SESSION_END:
		case SESSION_START:
		case VALUE_DOUBLE:
		case VALUE_INT:
		case VALUE_STRING:
		// The default label shares the start-only return, so any event type not listed also
		// returns time0_start. DISPLAY and REDISPLAY still match their own cases even though they
		// are written after it.
		default:
			return this.time0_start;
		case DISPLAY:
		case REDISPLAY:
			return this.time0_start + this.time3;
		}
	}
	
	@JsonIgnore
	public boolean isRootEvent() {
		// True when no parent action is set.
		return this.parentActionId == 0;
	}
}
