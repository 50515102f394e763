package com.dynatrace.diagnostics.analysisstream.api;

/**
 * The sink an analysis stream export hands its items to (a connector that forwards them to an
 * outside store). add queues the item; tryToAdd queues it only when the connector has room and
 * tells whether it did.
 */
public interface AnalysisStreamConnectorDataExportInterface {

	void add(AnalysisStreamExportItem item);

	boolean tryToAdd(AnalysisStreamExportItem item);
}
