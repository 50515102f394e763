package com.dynatrace.diagnostics.types.purepath.nodeattachment;

/**
 * An exception seen on a PurePath node. An aggregate may keep neither class nor message of its
 * exceptions (total thresholded) or only the class (message thresholded).
 */
public interface ExceptionInfoInterface extends CommonExceptionInfoInterface {

	boolean isTotalThresholded();

	boolean isMessageThresholded();
}
