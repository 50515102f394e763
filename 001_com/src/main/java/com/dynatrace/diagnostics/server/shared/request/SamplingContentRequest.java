package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.server.interfaces.sampling.data.SamplingContentFilter;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.UUID;

/**
 * Request for fetching content from a dump (Thread dumps, class histograms, sampling information).
 *
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class SamplingContentRequest extends ResourceDumpContentRequest {

	/**
	 * The filter that needs to be applied to the aggregated samples.
	 */
	private SamplingContentFilter samplingContentFilter = new SamplingContentFilter();

	/**
	 * The filter starts as a new default SamplingContentFilter, so callers need not set one.
	 */
	public SamplingContentRequest(UUID uid, int type) {
		super(uid, type);
	}

	/**
	 * @return the {@link SamplingContentFilter}
	 */
	public SamplingContentFilter getSamplingContentFilter() {
		return samplingContentFilter;
	}

	/**
	 * @param samplingContentFilter
	 */
	public void setSamplingContentFilter(SamplingContentFilter samplingContentFilter) {
		// Null is stored as given, so getSamplingContentFilter can return null after this call.
		this.samplingContentFilter = samplingContentFilter;
	}

}
