package com.dynatrace.diagnostics.sdk.communication;

import com.dynatrace.diagnostics.communication.tcp.connection.Connection;
import com.dynatrace.diagnostics.communication.tcp.core.Request;
import com.dynatrace.diagnostics.core.serialization.CachedSerializersWrapper;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A request answered at once: it writes its request code and its data with the emitter of the
 * connection's cached serializers, and reads the response with their resolver. The receiving side
 * is a {@link SessionRequestListener}.
 *
 * @param <R> the type of the result
 * @param <E> the type of the emitter
 * @param <RS> the type of the resolver
 */
public abstract class ManagedSimpleRequest<R, E, RS> implements Request<R> {

	private static final Logger logger = Logger.getLogger(ManagedSimpleRequest.class.getName());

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
			connection.getDataOutput().writeInt(getRequestCode());
			writeRequest(connection.getDataOutput(), ManagedSimpleRequest.<E>getEmitter(connection));
			connection.getDataOutput().flush();
			return readResponse(connection.getDataInput(), ManagedSimpleRequest.<RS>getResolver(connection));
		} catch (IOException e) {
			throw e;
		} catch (RuntimeException e) {
			return handleException(e);
		}
	}

	public R handleException(Throwable t) {
		if (logger.isLoggable(Level.WARNING)) logger.log(Level.WARNING, "error while executing request " + getRequestCode() + ": " + t.getMessage(), t);
		return null;
	}

	/**
	 * @return the emitter of the connection's cached serializers, or null if it holds none
	 */
	@SuppressWarnings("unchecked")
	static <E> E getEmitter(Connection connection) {
		CachedSerializersWrapper<?, ?> wrapper = CachedSerializersWrapper.get(connection);
		return wrapper == null || wrapper.cachedSerializers == null ? null : (E) wrapper.cachedSerializers.getEmitter();
	}

	/**
	 * @return the resolver of the connection's cached serializers, or null if it holds none
	 */
	@SuppressWarnings("unchecked")
	static <RS> RS getResolver(Connection connection) {
		CachedSerializersWrapper<?, ?> wrapper = CachedSerializersWrapper.get(connection);
		return wrapper == null || wrapper.cachedSerializers == null ? null : (RS) wrapper.cachedSerializers.getResolver();
	}
}
