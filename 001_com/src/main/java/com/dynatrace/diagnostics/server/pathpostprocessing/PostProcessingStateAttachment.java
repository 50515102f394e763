package com.dynatrace.diagnostics.server.pathpostprocessing;

import com.dynatrace.diagnostics.types.purepath.AbstractTransactionAttachment;

/**
 * Post-processing state attachment for Exec Paths.
 *
 */
public class PostProcessingStateAttachment extends AbstractTransactionAttachment implements PostProcessingTransactionAttachment {
	/**
	 * State of post-processing of an entire {@link ProcessibleRootExecPath}.
	 */
    public enum PostProcessingState {
		/**
		 * The only state. postProcess attaches it after the processor loop, even when no processor
		 * accepted the path.
		 */
		Finished,
    }

	private final PostProcessingState state;

	public PostProcessingStateAttachment(PostProcessingState state) {
		this.state = state;
	}

	public PostProcessingState getPostProcessingState() {
		return state;
	}
}
