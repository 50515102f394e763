/*
 * Formats exception info for display, compares aggregated exception info with a node's exceptions,
 * and reads and writes stack traces in a count-prefixed binary form. Thresholded exceptions are
 * replaced by fixed Messages strings, and null or empty parts become "-". exceptionMatchesNode
 * compares through the same formatters, so an aggregate must hold the formatted text to match.
 * readStackTrace and writeStackTrace must stay in step: first the count, then for each frame the
 * class, method and file through the string memento, then the line number.
 */
package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.core.analytics.ErrorDetectionDetailsAnalyzer;
import com.dynatrace.diagnostics.core.serialization.interfaces.StringEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.StringResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.StackTraceInfoFactory;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.CommonExceptionInfoInterface;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.ExceptionInfoInterface;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.ExceptionNodeAttachmentInterface;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.StackTraceInfo;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Contains utility functions to help handling exceptions
 */
public class ExceptionUtils {
	/**
	 * Drops the package prefix and ignores any dots after the first '[', so a bracket suffix stays
	 * whole. Example: "a.b.C[x.y]" searches for a dot before index 5, finds it at 3 and returns
	 * "C[x.y]". A name without dots is returned unchanged. fqcn must not be null.
	 */
	private static String simpleClassName(final String fqcn) {
		final int firstBracket = fqcn.indexOf('[');
		final int lastDot;
		if (firstBracket != -1) {
			lastDot = fqcn.lastIndexOf('.', firstBracket);
		} else {
			lastDot = fqcn.lastIndexOf('.');
		}
		
		if (lastDot == -1) {
			return fqcn;
		} else {
			return fqcn.substring(lastDot + 1);
		}
	}
	
	/**
	 * Turns null and "" into "-" so a formatted field is never blank.
	 */
	private static String valueOrDash(final String str) {
		return (str == null || str.isEmpty()) ? "-" : str;
	}
	
	/**
	 * Formats an exception by the throwable class and the message of the given exception.
	 */
	public static String formatException(final ExceptionInfoInterface exception) {
		// Total thresholding takes priority, so no class name is shown at all.
		if (exception.isTotalThresholded()) {
			return Messages.ExceptionUtils_EXCEPTION_AGGREGATE_TOTAL_THRESHOLDED;
		}
		
		// valueOrDash runs first, so a missing class name becomes "-" and never reaches
		// simpleClassName as null.
		final String throwableClass = simpleClassName(valueOrDash(exception.getThrowableClass()));
		if (exception.isMessageThresholded()) {
			return throwableClass + ": " + Messages.ExceptionUtils_EXCEPTION_AGGREGATE_MESSAGE_THRESHOLDED;
		}
		
		final String message = exception.getMessage();
		// A null message yields only the class name. An empty message still yields "Class: " with
		// nothing after it.
		if (message == null) {
			return throwableClass;
		} else {
			return throwableClass + ": " + message;
		}
	}
	
	/**
	 * Unlike formatException, this keeps the fully qualified class name.
	 */
	public static String formatThrowableClass(final ExceptionInfoInterface exception) {
		return exception.isTotalThresholded() ? Messages.ExceptionUtils_EXCEPTION_AGGREGATE_TOTAL_THRESHOLDED : valueOrDash(exception.getThrowableClass());
	}

	/**
	 * The checks apply in order: total thresholding, then message thresholding, then the message
	 * or "-".
	 */
	public static String formatMessage(final ExceptionInfoInterface exception) {
		return exception.isTotalThresholded() ? Messages.ExceptionUtils_EXCEPTION_AGGREGATE_TOTAL_THRESHOLDED : 
			exception.isMessageThresholded() ? Messages.ExceptionUtils_EXCEPTION_AGGREGATE_MESSAGE_THRESHOLDED : valueOrDash(exception.getMessage());
	}
	
	/**
	 * Frame 0 is taken as the throwing location. A null array, an empty array or a null first
	 * frame all give "-".
	 */
	public static String getThrowingClass(final StackTraceInfo[] stackTrace) {
		return ((stackTrace == null) || (stackTrace.length == 0) || (stackTrace[0] == null)) ? "-" : valueOrDash(stackTrace[0].getClassName());
	}
	
	public static String getThrowingMethod(final StackTraceInfo[] stackTrace) {
		return ((stackTrace == null) || (stackTrace.length == 0) || (stackTrace[0] == null)) ? "-" : valueOrDash(stackTrace[0].getMethodName());
	}
	
	/**
	 * Arrays.asList wraps the given array without copying it. The list is fixed-size, and writes
	 * to it change the array.
	 */
	public static List<StackTraceInfo> stackTraceAsList(final StackTraceInfo[] stackTrace) {
		return ((stackTrace != null) && (stackTrace.length != 0)) ? Arrays.asList(stackTrace) : Collections.<StackTraceInfo>emptyList();
	}
	
	/**
	 * Recognizes the placeholder that the format methods produce, comparing by text only.
	 */
	public static boolean isTotalThresholded(final String value) {
		return Messages.ExceptionUtils_EXCEPTION_AGGREGATE_TOTAL_THRESHOLDED.equals(value);
	}
	
	public static boolean isMessageThresholded(final String value) {
		return Messages.ExceptionUtils_EXCEPTION_AGGREGATE_MESSAGE_THRESHOLDED.equals(value);
	}
	
	/**
	 * @param commonExceptionInfo the aggregated exception information to compare with
	 * @param nodeInfo the node to check the exception(s) for equality
	 * 
	 * @return <code>true</code> if commonExceptionInfo contains an exactly matching (i.e. not thresholded) instance of the exception
	 * 		of nodeInfo
	 */
	public static boolean exceptionMatchesNode(final CommonExceptionInfoInterface commonExceptionInfo, final NodeInfoInterface nodeInfo) {
		// Tries the exception attachment first. Only if that does not match, and the node reports
		// a detected error, is the return value parsed as an exception and tried. nodeInfo must
		// not be null.
		final ExceptionNodeAttachmentInterface exceptionAttachment = nodeInfo.getNodeAttachmentByClass(ExceptionNodeAttachmentInterface.class);
		if (exceptionMatchesNode(commonExceptionInfo, exceptionAttachment)) {
			return true;
		}
		
		if (nodeInfo.isErrorDetected()) {
			final ExceptionInfoInterface returnValueException = ErrorDetectionDetailsAnalyzer.parseExceptionReturnValueAsExceptionInfo(nodeInfo.getReturnValue());
			if (exceptionMatchesNode(commonExceptionInfo, returnValueException)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Determines if the given common exception info matches the exception or not.
	 * To this end the throwable class must match and either no message is set or the message is equal to the given exception
	 * 
	 * @param commonExceptionInfo the aggregated exception information to compare with
	 * @param exception the exception to check for equality
	 * 
	 * @return <code>true</code> if the exception is identical to commonExceptionInfo
	 */
	public static boolean exceptionMatchesNode(final CommonExceptionInfoInterface commonExceptionInfo, final ExceptionInfoInterface exception) {
		// The aggregate's class must equal formatThrowableClass, which gives the full name or a
		// placeholder. A null aggregate message matches any message, so an aggregate for
		// "java.io.IOException" with no message matches every IOException. A null exception gives
		// false.
		return (exception != null)
				&& commonExceptionInfo.getThrowableClass().equals(formatThrowableClass(exception))
				&& ((commonExceptionInfo.getMessage() == null) || commonExceptionInfo.getMessage().equals(formatMessage(exception)));
	}

	public static StackTraceInfo[] readStackTrace(final DataInputInterface dii, final StringResolverInterface mementoResolver) throws IOException {
		final StackTraceInfo stackTraceInfo[];
		// A negative count is rejected as corrupt input. A count of zero returns null rather than
		// an empty array, because writeStackTrace writes 0 for both null and empty.
		final int size = dii.readInt();
		if (size < 0) {
			throw new IOException("Invalid stack trace size: " + size);
		}
		if (size == 0) {
			stackTraceInfo = null;
		} else {
			final List<StackTraceInfo> entries = new ArrayList<StackTraceInfo>();
			for (int i=0;i<size;i++) {
				// The fields are read as class, method, file, line, the same order writeStackTrace
				// uses; the factory takes them as class, file, method, line.
				final String className = mementoResolver.resolveString(dii);
				final String methodName = mementoResolver.resolveString(dii);
				final String fileName = mementoResolver.resolveString(dii);
				final int lineNumber = dii.readInt();
				entries.add(StackTraceInfoFactory.newStackTraceInfo(className, fileName, methodName, lineNumber));
			}
			stackTraceInfo = entries.toArray(new StackTraceInfo[entries.size()]);
		}
		return stackTraceInfo;
	}
	
	public static void writeStackTrace(final StackTraceInfo stackTraceInfo[], final DataOutputInterface dataOutput, final StringEmitterInterface memento) throws IOException {
		// Null and empty arrays both become 0, so an empty array comes back as null after reading.
		if ((stackTraceInfo == null) || (stackTraceInfo.length == 0)) {
			dataOutput.writeInt(0);
		} else {
			dataOutput.writeInt(stackTraceInfo.length);
			for (StackTraceInfo info : stackTraceInfo) {
				memento.emitString(dataOutput, info.getClassName());
				memento.emitString(dataOutput, info.getMethodName());
				memento.emitString(dataOutput, info.getFileName());
				dataOutput.writeInt(info.getLineNumber());
			}
		}
	}
}
