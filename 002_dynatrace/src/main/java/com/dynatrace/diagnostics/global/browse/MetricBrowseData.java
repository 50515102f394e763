package com.dynatrace.diagnostics.global.browse;

import java.util.Collection;

/**
 * The metrics an agent offers for browsing, with the error code of the browse (0 when it worked).
 */
public class MetricBrowseData {

	private final Collection<MetricBrowseMetadata> metricBrowseMetadatas;
	private final byte errorCode;

	public MetricBrowseData(Collection<MetricBrowseMetadata> metricBrowseMetadatas, byte errorCode) {
		this.metricBrowseMetadatas = metricBrowseMetadatas;
		this.errorCode = errorCode;
	}

	public Collection<MetricBrowseMetadata> getMetricBrowseMetadatas() {
		return metricBrowseMetadatas;
	}

	public byte getErrorCode() {
		return errorCode;
	}
}
