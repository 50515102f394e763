/*
 * Holds the timing record of one loaded resource: its URL, an absolute start time, the inherited
 * per-phase offsets and three byte sizes. A value of -1 marks any field as unset. The no-arg
 * constructor sets every field that way, and toString leaves out negative values. The derived
 * values treat responseEnd as an offset from startTime. From it they give the duration, the end
 * time and a blocking time, which is what remains after the known phase durations are subtracted.
 * The resource type is worked out from substrings of the URL, not stored.
 */
package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.types.purepath.nodeattachment.AttachmentType;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public final class EuResourceTimingNodeAttachment extends EuW3CTimingsNodeAttachment {
	private static final long serialVersionUID = 1L;
	/**
	 * Shared by every instance and handed to the superclass constructor, so all resource-timing
	 * attachments carry the same attachment type.
	 */
	public static final AttachmentType<EuResourceTimingNodeAttachment> TYPE = AttachmentType.create(64);

	private String		resourceUrl;
	private long		startTime;
	private long		transferSize;
	private long		encodedBodySize;
	private long		decodedBodySize;

	public EuResourceTimingNodeAttachment() {
		// Every timing and size starts at -1, meaning unset, and the URL starts as null. Callers
		// fill them in through setters, or they stay out of toString output.
		this(null, // resourceUrl
				-1, // startTime
				-1, // redirectStart
				-1, // redirectEnd
				-1, // fetchStart
				-1, // domainLookupStart
				-1, // domainLookupEnd
				-1, // connectStart
				-1, // connectEnd
				-1, // secureConnectionStart
				-1, // requestStart
				-1, // responseStart
				-1, // responseEnd
				-1L, // transferSize
				-1L, // encodedBodySize
				-1L); // decodedBodySize
	}

	/**
	 * <p>
	 * Creates a fully initialized {@link EuResourceTimingNodeAttachment}.
	 * </p>
	 * 
	 * @param resourceUrl
	 * @param startTime start time of the resource
	 * @param redirectStart redirect start time (-1 = no redirect)
	 * @param redirectEnd redirect end time
	 * @param fetchStart
	 * @param domainLookupStart
	 * @param domainLookupEnd
	 * @param connectStart
	 * @param connectEnd
	 * @param secureConnectionStart
	 * @param requestStart
	 * @param responseStart
	 * @param responseEnd
	 * @param transferSize
	 * @param encodedBodySize
	 * @param decodedBodySize
	 */
	public EuResourceTimingNodeAttachment(String resourceUrl, long startTime, int redirectStart, int redirectEnd,
			int fetchStart, int domainLookupStart, int domainLookupEnd, int connectStart, int connectEnd,
			int secureConnectionStart, int requestStart, int responseStart, int responseEnd, long transferSize,
			long encodedBodySize, long decodedBodySize) {
		// Besides its own fields, this constructor assigns the inherited phase fields directly, so
		// the full record is set without calling the superclass setters.
		super(TYPE);
		this.resourceUrl = resourceUrl;
		this.startTime = startTime;
		this.redirectStart = redirectStart;
		this.redirectEnd = redirectEnd;
		this.fetchStart = fetchStart;
		this.domainLookupStart = domainLookupStart;
		this.domainLookupEnd = domainLookupEnd;
		this.connectStart = connectStart;
		this.connectEnd = connectEnd;
		this.secureConnectionStart = secureConnectionStart;
		this.requestStart = requestStart;
		this.responseStart = responseStart;
		this.responseEnd = responseEnd;
		this.transferSize = transferSize;
		this.encodedBodySize = encodedBodySize;
		this.decodedBodySize = decodedBodySize;
	}

	@Override
	public String toString() {
		StringBuilder rb = new StringBuilder();
		rb.append("EuResourceTimingNodeAttachment[");
		// The URL is always printed, even when it is null, while each numeric field is printed
		// only when it is zero or greater.
		rb.append("\n  resourceUrl = ").append(resourceUrl);
		if (startTime >= 0) {
			rb.append("\n startTime = ").append(startTime);
		}
		if (redirectStart >= 0) {
			rb.append("\n  redirectStart = ").append(redirectStart);
		}
		if (redirectEnd >= 0) {
			rb.append("\n  redirectEnd = ").append(redirectEnd);
		}
		if (fetchStart >= 0) {
			rb.append("\n  fetchStart = ").append(fetchStart);
		}
		if (domainLookupStart >= 0) {
			rb.append("\n  domainLookupStart = ").append(domainLookupStart);
		}
		if (domainLookupEnd >= 0) {
			rb.append("\n  domainLookupEnd = ").append(domainLookupEnd);
		}
		if (connectStart >= 0) {
			rb.append("\n  connectStart = ").append(connectStart);
		}
		if (connectEnd >= 0) {
			rb.append("\n  connectEnd = ").append(connectEnd);
		}
		if (secureConnectionStart >= 0) {
			rb.append("\n  secureConnectionStart = ").append(secureConnectionStart);
		}
		if (requestStart >= 0) {
			rb.append("\n  requestStart = ").append(requestStart);
		}
		if (responseStart >= 0) {
			rb.append("\n  responseStart = ").append(responseStart);
		}
		if (responseEnd >= 0) {
			rb.append("\n  responseEnd = ").append(responseEnd);
		}
		if (transferSize >= 0) {
			rb.append("\n  transferSize = ").append(transferSize);
		}
		if (decodedBodySize >= 0) {
			rb.append("\n  decodedBodySize = ").append(decodedBodySize);
		}
		if (encodedBodySize >= 0) {
			rb.append("\n  encodedBodySize = ").append(encodedBodySize);
		}
		rb.append("\n]");

		return rb.toString();
	}

	public String getResourceUrl() {
		return resourceUrl;
	}

	public void setResourceUrl(String resourceUrl) {
		this.resourceUrl = resourceUrl;
	}

	/**
	 * Returns the start timestamp of this resource.
	 */
	public long getStartTime() {
		return startTime;
	}

	/**
	 * Sets the start timestamp of this resource.
	 * 
	 * @param startTime
	 */
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getTransferSize() {
		return transferSize;
	}

	public void setTransferSize(long transferSize) {
		this.transferSize = transferSize;
	}

	public long getEncodedBodySize() {
		return encodedBodySize;
	}

	public void setEncodedBodySize(long encodedBodySize) {
		this.encodedBodySize = encodedBodySize;
	}

	public long getDecodedBodySize() {
		return decodedBodySize;
	}

	public void setDecodedBodySize(long decodedBodySize) {
		this.decodedBodySize = decodedBodySize;
	}

	/**
	 * Returns the duration of this resource. Equals responseEnd.
	 */
	public long getDuration() {
		// Phase values are offsets from startTime, so the offset of the response end alone is the
		// whole span of the resource.
		return getResponseEnd();
	}

	/**
	 * Returns the end time, i.e. the start time plus responseEnd.
	 */
	public long getEndTime() {
		// Adds the offset to the absolute start: startTime 1000 with responseEnd 250 gives 1250.
		// If both are unset, the result is -2 rather than -1.
		return getStartTime() + getResponseEnd();
	}

	public boolean hasDetails() {
		// This is a plain OR of the inherited phase checks. It is true as soon as any single phase
		// has data, and it stops evaluating at the first match.
		return hasConnectPhase() || hasDomainLookupPhase() || hasRedirectPhase() || hasRequestPhase()
				|| hasResponsePhase() || hasInitPhase() || hasWaitPhase();
	}

	public long getBlockingDuration() {
		// Starts from the full span and removes each measured phase. Example: responseEnd 300,
		// lookup 20, connect 30, request 50, response 100, with redirect and secure connect unset,
		// gives 300-20-30-50-100 = 100.
		long duration = getDuration();
		// An unset phase reports -1 and is counted as zero here, so it does not add time back to
		// the result.
		duration -= (getRedirectDuration() == -1 ? 0 : getRedirectDuration());
		duration -= getDomainLookupDuration() == -1 ? 0 : getDomainLookupDuration();
		duration -= getConnectDuration() == -1 ? 0 : getConnectDuration();
		duration -= getSecureConnectDuration() == -1 ? 0 : getSecureConnectDuration();
		duration -= getRequestDuration() == -1 ? 0 : getRequestDuration();
		duration -= getResponseDuration() == -1 ? 0 : getResponseDuration();
		return duration;
	}

	public EuResourceType getResourceType() {
		// Computed from the URL on every call. A null URL falls through to OTHER.
		return EuResourceType.inferResourceType(resourceUrl);
	}
}
