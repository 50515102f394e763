package com.dynatrace.diagnostics.sdk.communication;

import com.dynatrace.diagnostics.communication.tcp.connection.Connection;
import com.dynatrace.diagnostics.communication.tcp.progress.LongTermRequestListener;
import com.dynatrace.diagnostics.communication.tcp.progress.RequestHandler;
import com.dynatrace.diagnostics.communication.tcp.progress.RequestHandlerFactory;
import com.dynatrace.diagnostics.communication.tcp.session.Service;
import com.dynatrace.diagnostics.communication.tcp.session.SessionRequestDetails;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoAdapter;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;

import java.io.IOException;
import java.util.concurrent.ExecutorService;

/**
 * Serves the requests of a {@link ManagedSimpleRequest} or {@link ManagedLongTermRequest}: reads
 * the request code, takes the handler for it from the factory and lets it read the request, run it
 * and write the response, with the emitter and resolver of the connection's cached serializers.
 * Long-term requests run on the executor and report their progress; simple ones run at once.
 *
 * @param <CONTEXT> the type of the handler context
 * @param <E> the type of the emitter
 * @param <R> the type of the resolver
 */
public class SessionRequestListener<CONTEXT extends SessionRequestHandlerContext, E, R> extends LongTermRequestListener {

	private final SessionRequestHandlerFactory<CONTEXT, E, R> handlerFactory;

	/** The details of the request being served on this thread, for handleUnhandledRequest. */
	private final ThreadLocal<SessionRequestDetails> currentDetails = new ThreadLocal<SessionRequestDetails>();

	public SessionRequestListener(ExecutorService executorService, SessionRequestHandlerFactory<CONTEXT, E, R> handlerFactory) {
		this(executorService, handlerFactory, new HandlerFactoryAdapter<CONTEXT, E, R>());
	}

	private SessionRequestListener(ExecutorService executorService, SessionRequestHandlerFactory<CONTEXT, E, R> handlerFactory,
			HandlerFactoryAdapter<CONTEXT, E, R> adapter) {
		super(executorService, adapter);
		this.handlerFactory = handlerFactory;
		adapter.listener = this;
	}

	@Override
	public void notifyRequest(Connection connection, SessionRequestDetails sessionRequestDetails, Service service) throws IOException {
		currentDetails.set(sessionRequestDetails);
		try {
			super.notifyRequest(connection, sessionRequestDetails, service);
		} finally {
			currentDetails.remove();
		}
	}

	@Override
	protected void handleCustomRequest(Connection connection, SessionRequestDetails sessionRequestDetails) throws IOException {
		Handler<?, ?, CONTEXT, E, R> handler = createHandler(connection);
		if (handler != null) {
			handler.handleAtOnce(connection);
		}
	}

	/**
	 * Called for a request code the factory has no handler for, or whose handler declines the
	 * request; by default the request is dropped.
	 */
	protected void handleUnhandledRequest(RequestReader reader, int requestCode, SessionRequestDetails details) throws Exception {
	}

	private Handler<?, ?, CONTEXT, E, R> createHandler(Connection connection) throws IOException {
		int requestCode = connection.getDataInput().readInt();
		SessionRequestHandler<?, ?, CONTEXT, E, R> handler = handlerFactory.getRequestHandler(requestCode);
		R resolver = ManagedSimpleRequest.<R>getResolver(connection);
		if (handler == null || !handler.likesToHandle(connection.getDataInput(), resolver)) {
			try {
				handleUnhandledRequest(new RequestReader(connection), requestCode, currentDetails.get());
			} catch (IOException e) {
				throw e;
			} catch (Exception e) {
				throw new IOException(e.getMessage(), e);
			}
			return null;
		}
		return new Handler<Object, Object, CONTEXT, E, R>(cast(handler), handlerFactory.createContext());
	}

	@SuppressWarnings("unchecked")
	private static <CONTEXT extends SessionRequestHandlerContext, E, R> SessionRequestHandler<Object, Object, CONTEXT, E, R> cast(SessionRequestHandler<?, ?, CONTEXT, E, R> handler) {
		return (SessionRequestHandler<Object, Object, CONTEXT, E, R>) handler;
	}

	private static class HandlerFactoryAdapter<CONTEXT extends SessionRequestHandlerContext, E, R> implements RequestHandlerFactory {

		private SessionRequestListener<CONTEXT, E, R> listener;

		@Override
		public RequestHandler<?, ?> createRequestHandler(Connection connection) throws IOException {
			return listener.createHandler(connection);
		}
	}

	/**
	 * One request of one session handler, with the context it runs in; the context is freed once
	 * the response is written, or when reading or running the request fails.
	 */
	private static class Handler<REQ, RES, CONTEXT extends SessionRequestHandlerContext, E, R> implements RequestHandler<REQ, RES> {

		private final SessionRequestHandler<REQ, RES, CONTEXT, E, R> handler;
		private final CONTEXT context;

		private Handler(SessionRequestHandler<REQ, RES, CONTEXT, E, R> handler, CONTEXT context) {
			this.handler = handler;
			this.context = context;
		}

		@Override
		public REQ readRequest(Connection connection, ProgressInfoInterface progressInfo) throws IOException {
			try {
				return handler.readRequest(connection.getDataInput(), ManagedSimpleRequest.<R>getResolver(connection), progressInfo, context);
			} catch (IOException | RuntimeException e) {
				free();
				throw e;
			}
		}

		@Override
		public RES execute(REQ request, ProgressInfoInterface progressInfo) {
			try {
				return handler.execute(request, progressInfo, context);
			} catch (RuntimeException e) {
				free();
				throw e;
			} catch (Exception e) {
				free();
				throw new IllegalStateException(e.getMessage(), e);
			}
		}

		@Override
		public void writeResponse(Connection connection, RES response) throws IOException {
			try {
				handler.writeResponse(response, connection.getDataOutput(), ManagedSimpleRequest.<E>getEmitter(connection), context);
				connection.getDataOutput().flush();
			} finally {
				free();
			}
		}

		/** Frees the context once the response is written, or when reading or running the request fails. */
		private void free() {
			if (context != null) {
				context.free();
			}
		}

		private void handleAtOnce(Connection connection) throws IOException {
			ProgressInfoInterface progressInfo = new ProgressInfoAdapter();
			REQ request = readRequest(connection, progressInfo);
			writeResponse(connection, execute(request, progressInfo));
		}
	}
}
