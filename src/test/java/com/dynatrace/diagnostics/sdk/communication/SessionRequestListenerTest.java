/*
 * Runs client requests against a SessionRequestListener over two in-process pipe pairs, one per
 * direction, with the listener serving on a pool thread while the test thread acts as the client.
 * A factory maps one request code to a handler that doubles an int. The tests check the normal
 * long-term round trip, that a failing handler's context is freed exactly once, and that a code
 * without a handler reaches handleUnhandledRequest. Connections and request details are dynamic
 * proxies that answer only the methods these paths use.
 */
package com.dynatrace.diagnostics.sdk.communication;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dynatrace.diagnostics.communication.tcp.connection.Connection;
import com.dynatrace.diagnostics.communication.tcp.progress.SessionRequestType;
import com.dynatrace.diagnostics.communication.tcp.session.SessionRequestDetails;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.io.DataInputStreamDataInput;
import com.dynatrace.diagnostics.sdk.io.DataOutputStreamDataOutput;
import com.dynatrace.diagnostics.sdk.io.IoStatsImpl;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SessionRequestListenerTest {

	/**
	 * Request code shared by the client requests and the factory; any other code gets no handler.
	 */
	private static final int DOUBLE_CODE = 7;

	/**
	 * A cached pool gives the serving task, and anything the listener submits to it, a thread
	 * without a fixed limit.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool();

	@AfterEach
	void shutdown() {
		// shutdownNow interrupts a serving task that a failed test left blocked on a pipe.
		executor.shutdownNow();
	}

	/** Doubles the int it is sent. */
	private static class DoubleHandler implements SessionRequestHandler<Integer, Integer, VoidContext, Object, Object> {
		@Override
		public int getRequestCode() {
			return DOUBLE_CODE;
		}

		@Override
		public boolean likesToHandle(DataInputInterface dataInput, Object resolver) {
			return true;
		}

		@Override
		public Integer readRequest(DataInputInterface dataInput, Object resolver, ProgressInfoInterface progressInfo, VoidContext context) throws IOException {
			return dataInput.readInt();
		}

		@Override
		public Integer execute(Integer request, ProgressInfoInterface progressInfo, VoidContext context) {
			// 21 becomes 42, the value the first test expects back.
			return request * 2;
		}

		@Override
		public void writeResponse(Integer response, DataOutputInterface dataOutput, Object emitter, VoidContext context) throws IOException {
			dataOutput.writeInt(response);
		}
	}

	private static class DoubleFactory implements SessionRequestHandlerFactory<VoidContext, Object, Object> {
		@Override
		public SessionRequestHandler<?, ?, VoidContext, Object, Object> getRequestHandler(int requestCode) {
			// Returning null for any other code is what sends the code 99 request of the last test
			// to handleUnhandledRequest.
			return requestCode == DOUBLE_CODE ? new DoubleHandler() : null;
		}

		@Override
		public VoidContext createContext() {
			// A new context for each request; the failing-handler test overrides this to count
			// calls to free().
			return new VoidContext();
		}
	}

	/**
	 * Wraps one read end and one write end as a Connection. Each call gets a fresh attribute map,
	 * so client and server share no state through it.
	 */
	private static Connection connection(PipedInputStream in, PipedOutputStream out) {
		DataInputStreamDataInput input = new DataInputStreamDataInput(in, new IoStatsImpl());
		DataOutputStreamDataOutput output = new DataOutputStreamDataOutput(out, new IoStatsImpl());
		Map<Object, Object> attributes = new HashMap<Object, Object>();
		return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] { Connection.class }, (proxy, method, args) -> {
			switch (method.getName()) {
			case "getDataInput":
				return input;
			case "getDataOutput":
				return output;
			case "getAttributes":
				return attributes;
			case "toString":
				return "test connection";
			default:
				// Any other Connection method throws, so a path that needs more from the
				// connection fails loudly.
				throw new UnsupportedOperationException(method.getName());
			}
		});
	}

	private static SessionRequestDetails details(SessionRequestType type) {
		// Answers only getSessionRequestType; every other method returns null.
		return (SessionRequestDetails) Proxy.newProxyInstance(SessionRequestDetails.class.getClassLoader(), new Class<?>[] { SessionRequestDetails.class },
				(proxy, method, args) -> method.getName().equals("getSessionRequestType") ? type : null);
	}

	/** Runs the request on one end of a pipe pair while the listener serves the other end. */
	private <R> R roundTrip(com.dynatrace.diagnostics.communication.tcp.core.Request<R> request, SessionRequestListener<VoidContext, Object, Object> listener,
			SessionRequestType type) throws Exception {
		// clientOut feeds serverIn and serverOut feeds clientIn. Each pipe buffers 1 << 16 = 65536
		// bytes, far more than the few ints of these messages.
		PipedOutputStream clientOut = new PipedOutputStream();
		PipedInputStream serverIn = new PipedInputStream(clientOut, 1 << 16);
		PipedOutputStream serverOut = new PipedOutputStream();
		PipedInputStream clientIn = new PipedInputStream(serverOut, 1 << 16);
		Connection server = connection(serverIn, serverOut);
		// The listener must run on another thread: a piped stream blocks its reader until the
		// writer produces data, so one thread playing both sides would wait on itself.
		Future<?> served = executor.submit(() -> {
			listener.notifyRequest(server, details(type), null);
			return null;
		});
		// The client writes its request and blocks here until the response arrives.
		R result = request.executeRequestResponse(connection(clientIn, clientOut));
		// Also waits for the serving side, so its exceptions surface through get; the 10 second
		// limit keeps a hung listener from hanging the test.
		served.get(10, TimeUnit.SECONDS);
		return result;
	}

	@Test
	void aLongTermRequestIsAnsweredByTheHandlerOfItsRequestCode() throws Exception {
		ManagedLongTermRequest<Integer, Object, Object> request = new ManagedLongTermRequest<Integer, Object, Object>() {
			@Override
			protected int getRequestCode() {
				return DOUBLE_CODE;
			}

			@Override
			protected void writeRequest(DataOutputInterface output, Object emitter) throws IOException {
				output.writeInt(21);
			}

			@Override
			protected Integer readResponse(DataInputInterface input, Object resolver) throws IOException {
				return input.readInt();
			}
		};
		SessionRequestListener<VoidContext, Object, Object> listener = new SessionRequestListener<VoidContext, Object, Object>(executor, new DoubleFactory());

		// LONGTERM is the session type the details proxy reports to the listener.
		assertEquals(42, roundTrip(request, listener, SessionRequestType.LONGTERM));
	}

	@Test
	void aLongTermRequestWhoseHandlerFailsFreesItsContext() throws Exception {
		AtomicInteger freed = new AtomicInteger();
		// Every code gets a handler whose execute throws, and each context counts its frees.
		SessionRequestHandlerFactory<VoidContext, Object, Object> factory = new DoubleFactory() {
			@Override
			public SessionRequestHandler<?, ?, VoidContext, Object, Object> getRequestHandler(int requestCode) {
				return new DoubleHandler() {
					@Override
					public Integer execute(Integer request, ProgressInfoInterface progressInfo, VoidContext context) {
						throw new IllegalStateException("no result");
					}
				};
			}

			@Override
			public VoidContext createContext() {
				return new VoidContext() {
					@Override
					public void free() {
						freed.incrementAndGet();
					}
				};
			}
		};
		ManagedLongTermRequest<Integer, Object, Object> request = new ManagedLongTermRequest<Integer, Object, Object>() {
			@Override
			protected int getRequestCode() {
				return DOUBLE_CODE;
			}

			@Override
			protected void writeRequest(DataOutputInterface output, Object emitter) throws IOException {
				output.writeInt(21);
			}

			@Override
			protected Integer readResponse(DataInputInterface input, Object resolver) throws IOException {
				return input.readInt();
			}
		};

		// The round trip's result is ignored; only the single free of the context is checked.
		roundTrip(request, new SessionRequestListener<VoidContext, Object, Object>(executor, factory), SessionRequestType.LONGTERM);
		assertEquals(1, freed.get());
	}

	@Test
	void aRequestCodeWithoutHandlerGoesToHandleUnhandledRequest() throws Exception {
		// Stays -1 unless handleUnhandledRequest runs.
		int[] unhandled = { -1 };
		SessionRequestListener<VoidContext, Object, Object> listener = new SessionRequestListener<VoidContext, Object, Object>(executor, new DoubleFactory()) {
			@Override
			protected void handleUnhandledRequest(RequestReader reader, int requestCode, SessionRequestDetails details) throws Exception {
				unhandled[0] = requestCode;
				reader.getDataInput().readInt();
				reader.getConnection().getDataOutput().writeInt(-1);
				reader.getConnection().getDataOutput().flush();
			}
		};
		ManagedSimpleRequest<Integer, Object, Object> request = new ManagedSimpleRequest<Integer, Object, Object>() {
			@Override
			protected int getRequestCode() {
				// DoubleFactory has no handler for 99.
				return 99;
			}

			@Override
			protected void writeRequest(DataOutputInterface output, Object emitter) throws IOException {
				output.writeInt(5);
			}

			@Override
			protected Integer readResponse(DataInputInterface input, Object resolver) throws IOException {
				return input.readInt();
			}
		};

		// The -1 comes from the override, not from any handler.
		assertEquals(-1, roundTrip(request, listener, SessionRequestType.CUSTOM));
		assertEquals(99, unhandled[0]);
	}
}
