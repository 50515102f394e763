package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.server.interfaces.sampling.data.GroupThreadSample;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Contains the response from the server of a
 * {@link SamplingContentRequest}.
 *
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class SamplingContentResponse extends ResourceDumpResponse {

	/**
	 * Empty by default, never null.
	 */
	private Collection<GroupThreadSample> samples = new ArrayList<>(0);
	
	/**
	 * 0 until setInterval is called.
	 */
	private long interval;

	public SamplingContentResponse(int responseType) {
		super(responseType);
	}

	/**
	 * @param samples
	 *            the samples to set
	 */
	public void setSamples(Collection<GroupThreadSample> samples) {
		// A null collection is ignored and the current one kept, so getSamples never returns null.
		if (samples == null) {
			return;
		}
		this.samples = samples;
	}

	/**
	 * @return the samples
	 */
	public Collection<GroupThreadSample> getSamples() {
		return samples;
	}

	/**
	 * @return the interval
	 */
	public long getInterval() {
		return interval;
	}

	/**
	 * @param interval
	 *            the interval to set
	 */
	public void setInterval(long interval) {
		this.interval = interval;
	}

	

}
