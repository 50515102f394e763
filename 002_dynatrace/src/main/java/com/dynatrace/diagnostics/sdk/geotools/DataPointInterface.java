package com.dynatrace.diagnostics.sdk.geotools;

/**
 * A data point shown on a map, painted by a {@link DataPointPainter}.
 */
public interface DataPointInterface {
}
