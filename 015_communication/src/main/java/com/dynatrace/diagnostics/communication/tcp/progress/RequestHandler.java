package com.dynatrace.diagnostics.communication.tcp.progress;

import com.dynatrace.diagnostics.communication.tcp.connection.Connection;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;

import java.io.IOException;

/**
 * this request handler is executed on the recipient side of a long-term
 * request. First, readRequest(...) is called to read the request from the
 * stream. Then, execute(...) is called - this can be a time consuming operation
 * - a special callback may be supplied to provide feedback to the sender (see
 * ProgressInfoInterface). If the operation is canceled on the sender side, this
 * callback is set to isCanceled=true - this code can be interrupted (if you set
 * in the interruptible=true prior to calling the blocking code). Finally,
 * writeResponse(...) is called to write the response.
 *
 * {@code REQ} request type
 * {@code RES} response type
 */
public interface RequestHandler<REQ, RES> {

	/**
	 * reads a request
	 *
	 * @param connection
	 * @param progressInfo
	 * @return the request
	 * @throws IOException
	 */
	REQ readRequest(Connection connection, ProgressInfoInterface progressInfo) throws IOException;

	/**
	 * this method is called on a separate thread by the communication manager. It needs to..
	 *
	 * a) call progressInfo.setMax(...) and call
	 * progressInfo.setProgress(...) and progressInfo.setProgressMessage(...)
	 * (optional) periodically.
	 * b) set the progress to a negative value before the measurement is
	 * started in order to indicate that this measurement can't be canceled.
	 * you should set the interruptible=true prior to calling the blocking
	 * code.
	 *
	 * @param request
	 * @param progressInfo
	 * @return the response (can be null)
	 */
	RES execute(REQ request, ProgressInfoInterface progressInfo);

	/**
	 * writes a response to the output stream
	 *
	 * @param response
	 * @throws IOException
	 */
	void writeResponse(Connection connection, RES response) throws IOException;
}
