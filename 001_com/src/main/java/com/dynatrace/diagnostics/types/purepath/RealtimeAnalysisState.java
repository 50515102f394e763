package com.dynatrace.diagnostics.types.purepath;

/**
 * How far the realtime analysis of a PurePath got. A path is stored in a session only once it has
 * been analyzed.
 */
public enum RealtimeAnalysisState {

	/** Not (yet) analyzed. */
	NOT_ANALYZED(false),
	/** Analyzed, e.g. by the realtime analyzers or because it was read from a stored session. */
	SUCCESSFULLY_ANALYZED(true);

	private final boolean analyzed;

	private RealtimeAnalysisState(boolean analyzed) {
		this.analyzed = analyzed;
	}

	public boolean isAnalyzed() {
		return analyzed;
	}

	/**
	 * @return true if a path in this state may be stored in a session
	 */
	public boolean considerForStorage() {
		return analyzed;
	}
}
