/*
 * Plain holder of server runtime figures bound to XML as a serverstatistics element: heap and
 * non-heap memory values (init, used, committed, max) plus event and PurePath buffer counters.
 * Nothing is computed here; a caller fills each value through its setter and the matching getter
 * returns it unchanged. Every field starts at zero, so a value never set looks the same in the
 * output as a real zero. XML element names follow the getter/setter property names, so renaming a
 * pair changes the output.
 */
package com.dynatrace.diagnostics.server.service.data;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "serverstatistics")
public class ServerStatisticsInformation {
	/**
	 * Memory values are stored in whatever unit the caller supplies; nothing checks that used
	 * stays within committed or max.
	 */
	private long heapMemoryUsed;
	private long heapMemoryMax;
	private long nonHeapMemoryCommitted;
	private long nonHeapMemoryUsed;
	private long nonHeapMemoryMax;
	private long nonHeapMemoryInit;
	private long heapMemoryInit;
	private long heapMemoryCommitted;
	/**
	 * The only int field, so a buffer size above Integer.MAX_VALUE cannot be held here.
	 */
	private int purePathBufferSize;
	/**
	 * Counters are stored as given; no relation between receivedEvents and the skipped counts is
	 * enforced.
	 */
	private long receivedEvents;
	private long purePathBufferNodes;
	private long skippedEvents;
	private long skippedPurePaths;
	private long skippedNodesDueToTruncation;
	private long skippedExitEventsDueToMissingEntryEvent;

	public long getHeapMemoryCommitted() {
		return heapMemoryCommitted;
	}

	/**
	 * The parameter name differs from the field, but the property, and so the element, is still
	 * heapMemoryCommitted.
	 */
	public void setHeapMemoryCommitted(long committed) {
		this.heapMemoryCommitted = committed;
	}
	
	public long getHeapMemoryUsed() {
		return heapMemoryUsed;
	}

	public void setHeapMemoryUsed(long heapMemoryUsed) {
		this.heapMemoryUsed = heapMemoryUsed;
	}

	public long getHeapMemoryMax() {
		return heapMemoryMax;
	}

	public void setHeapMemoryMax(long heapMemoryMax) {
		this.heapMemoryMax = heapMemoryMax;
	}

	public long getNonHeapMemoryCommitted() {
		return nonHeapMemoryCommitted;
	}

	public void setNonHeapMemoryCommitted(long nonHeapMemoryCommitted) {
		this.nonHeapMemoryCommitted = nonHeapMemoryCommitted;
	}

	public long getNonHeapMemoryUsed() {
		return nonHeapMemoryUsed;
	}

	public void setNonHeapMemoryUsed(long nonHeapMemoryUsed) {
		this.nonHeapMemoryUsed = nonHeapMemoryUsed;
	}

	public long getNonHeapMemoryMax() {
		return nonHeapMemoryMax;
	}

	public void setNonHeapMemoryMax(long nonHeapMemoryMax) {
		this.nonHeapMemoryMax = nonHeapMemoryMax;
	}

	public long getNonHeapMemoryInit() {
		return nonHeapMemoryInit;
	}

	public void setNonHeapMemoryInit(long nonHeapMemoryInit) {
		this.nonHeapMemoryInit = nonHeapMemoryInit;
	}

	public long getHeapMemoryInit() {
		return heapMemoryInit;
	}

	public void setHeapMemoryInit(long heapMemoryInit) {
		this.heapMemoryInit = heapMemoryInit;
	}
	
	public int getPurePathBufferSize() {
		return purePathBufferSize;
	}

	public void setPurePathBufferSize(int purePathBufferSize) {
		this.purePathBufferSize = purePathBufferSize;
	}

	public long getReceivedEvents() {
		return receivedEvents;
	}

	public void setReceivedEvents(long receivedEvents) {
		this.receivedEvents = receivedEvents;
	}

	public long getPurePathBufferNodes() {
		return purePathBufferNodes;
	}

	public void setPurePathBufferNodes(long purePathBufferNodes) {
		this.purePathBufferNodes = purePathBufferNodes;
	}

	public long getSkippedEvents() {
		return skippedEvents;
	}

	public void setSkippedEvents(long skippedEvents) {
		this.skippedEvents = skippedEvents;
	}

	public long getSkippedPurePaths() {
		return skippedPurePaths;
	}

	public void setSkippedPurePaths(long skippedPurePaths) {
		this.skippedPurePaths = skippedPurePaths;
	}

	public long getSkippedNodesDueToTruncation() {
		return skippedNodesDueToTruncation;
	}

	public void setSkippedNodesDueToTruncation(long skippedNodesDueToTruncation) {
		this.skippedNodesDueToTruncation = skippedNodesDueToTruncation;
	}

	public long getSkippedExitEventsDueToMissingEntryEvent() {
		return skippedExitEventsDueToMissingEntryEvent;
	}

	public void setSkippedExitEventsDueToMissingEntryEvent(
			long skippedExitEventsDueToMissingEntryEvent) {
		this.skippedExitEventsDueToMissingEntryEvent = skippedExitEventsDueToMissingEntryEvent;
	}

}
