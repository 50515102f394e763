package com.dynatrace.diagnostics.server.interfaces.sampling.io.serializer;

import java.util.Set;

/**
 * represents an un-resolved sample: its thread samples as read from the stream and its time stamps<br>
 * this is used to separate deserialization from resolution
 */
public class SampleTemplate {

	private final Set<ThreadSampleTemplate> threadSamples;
	private final long startTimeStamp;
	private final long endTimeStamp;

	public SampleTemplate(final Set<ThreadSampleTemplate> threadSamples, final long startTimeStamp, final long endTimeStamp) {
		this.threadSamples = threadSamples;
		this.startTimeStamp = startTimeStamp;
		this.endTimeStamp = endTimeStamp;
	}

	public Set<ThreadSampleTemplate> getThreadSamples() {
		return threadSamples;
	}

	public long getStartTimeStamp() {
		return startTimeStamp;
	}

	public long getEndTimeStamp() {
		return endTimeStamp;
	}
}
