package com.dynatrace.diagnostics.sdk.communication;

import com.dynatrace.diagnostics.communication.tcp.connection.Connection;
import com.dynatrace.diagnostics.communication.tcp.progress.LongTermRequest;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A long-term request that writes its request code and then its data with the emitter of the
 * connection's cached serializers, and reads the response with their resolver. The receiving side
 * is a {@link SessionRequestListener}.
 *
 * @param <R> the type of the result
 * @param <E> the type of the emitter
 * @param <RS> the type of the resolver
 */
public abstract class ManagedLongTermRequest<R, E, RS> extends LongTermRequest<R> {

	private static final Logger logger = Logger.getLogger(ManagedLongTermRequest.class.getName());

	protected abstract int getRequestCode();

	protected abstract void writeRequest(DataOutputInterface output, E emitter) throws IOException;

	protected abstract R readResponse(DataInputInterface input, RS resolver) throws IOException;

	/**
	 * A transport failure is thrown on to the caller; any other failure of the request's own code
	 * goes to {@link #handleException(Throwable)}.
	 */
	@Override
	public R executeRequestResponse(Connection connection) throws IOException {
		try {
			return super.executeRequestResponse(connection);
		} catch (IOException e) {
			throw e;
		} catch (RuntimeException e) {
			return handleException(e);
		}
	}

	@Override
	public void writeRequest(Connection connection) throws IOException {
		connection.getDataOutput().writeInt(getRequestCode());
		writeRequest(connection.getDataOutput(), ManagedSimpleRequest.<E>getEmitter(connection));
	}

	@Override
	public R readResponse(Connection connection) throws IOException {
		return readResponse(connection.getDataInput(), ManagedSimpleRequest.<RS>getResolver(connection));
	}

	/**
	 * The other side sends no response after a cancel, so by default none is awaited.
	 */
	protected boolean readCancelResult() {
		return false;
	}

	/**
	 * The progress messages carry no timeframe, so it stays unknown (0).
	 */
	public double getAnalyzedTimeFrameStart() {
		return 0;
	}

	public double getAnalyzedTimeFrameEnd() {
		return 0;
	}

	@Override
	public R handleException(Exception e) {
		return handleException((Throwable) e);
	}

	public R handleException(Throwable t) {
		if (logger.isLoggable(Level.WARNING)) logger.log(Level.WARNING, "error while executing request " + getRequestCode() + ": " + t.getMessage(), t);
		return null;
	}
}
