package com.dynatrace.diagnostics.core.datacenter.shared;

/**
 * Thins out the PurePaths an analysis reads: with an analysis rate of n, one chunk of paths in
 * every n is analyzed and the others are skipped. A selection of specific paths, and a rate of 1
 * or less, analyzes every path.
 */
public class PathAnalysisSkipHandler {

	/** The number of paths read and skipped together. */
	private static final int CHUNK_SIZE = 128;

	private final int skipRate;

	private long pathCount;

	/** Analyzes every path. */
	public PathAnalysisSkipHandler() {
		this(1, false);
	}

	public PathAnalysisSkipHandler(int pathAnalysisRate, boolean specificPathSelection) {
		this.skipRate = specificPathSelection ? 1 : Math.max(pathAnalysisRate, 1);
	}

	public static int getChunkSize() {
		return CHUNK_SIZE;
	}

	public int getSkipRate() {
		return skipRate;
	}

	/** Whether the next path is skipped; call once per path, in reading order. */
	public synchronized boolean shouldSkipPath() {
		long chunk = pathCount++ / CHUNK_SIZE;
		return chunk % skipRate != 0;
	}
}
