package com.dynatrace.diagnostics.core.datacenter.filestore.manager;

import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface.StoredSessionType;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpIOFactoryInterface;
import com.dynatrace.diagnostics.server.interfaces.sampling.io.SamplingIOFactory;
import com.dynatrace.diagnostics.server.interfaces.thread.io.ThreadDumpIOFactory;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Provider class which lets one access {@link FileBasedSessionManager} specific session type specific information
 * (e.g., {@link FileSessionInterface} objects which can read the session data).<br>
 * <br>
 * Usage:
 * <ul>
 * <li>For loading and parsing raw session data (stored files) use this class.<br>
 * Using this class for handling of sessions encapsulates the type of session away from the manager.</li>
 * <li>If you just need very specific information about the session, you have to handle the {@link StoredSessionMetaData} of the session
 * directly. E.g., use the method {@link StoredSessionMetaData#getType()}, compare the result of that method to the specific session types
 * {@link StoredSessionType} you're interested in and do the specific handling if necessary. When implementing a new session type, this
 * will usually be the way to handle things if something is to be done outside of the {@link FileSessionInterface} and {@link SessionTypeDependentManagementHandler} classes.</li>
 * </ul>
 */
public class SessionTypeDependentManagementHandlerProvider {

	/**
	 * Specialized data handlers which are handling the operations on sessions depending on its type.
	 */
	private final Map<StoredSessionType, SessionTypeDependentManagementHandler> handlers;

	private static Map<StoredSessionType, SessionTypeDependentManagementHandler> createHandlers(MemoryDumpIOFactoryInterface memoryDumpIOFactory) {
		// Memory dump types get a null value when no factory is given. A null value is treated the
		// same as a missing key.
		Map<StoredSessionType, SessionTypeDependentManagementHandler> handlers = new EnumMap<>(StoredSessionType.class);

		handlers.put(StoredSessionType.purepath, new PathSessionManagementHandler());

		// without a memory dump IO factory, memory dump types get no handler
		SessionTypeDependentManagementHandler memoryDumpManagementHandler =
				(memoryDumpIOFactory != null) ? new MemoryDumpManagementHandler(memoryDumpIOFactory) : null;
		// One handler instance is shared by all three memory dump types.
		handlers.put(StoredSessionType.memdump_extended, memoryDumpManagementHandler);
		handlers.put(StoredSessionType.memdump_selective, memoryDumpManagementHandler);
		handlers.put(StoredSessionType.memdump_simple, memoryDumpManagementHandler);

		handlers.put(StoredSessionType.threaddump, new ThreadDumpSessionManagementHandler(new ThreadDumpIOFactory()));

		handlers.put(StoredSessionType.sampling, new SamplingSessionManagementHandler(new SamplingIOFactory()));

		handlers.put(StoredSessionType.visit, new VisitSessionManagmentHandler());

		return Collections.unmodifiableMap(handlers);
	}

	/**
	 * @param memoryDumpIOFactory Beware: the {@link MemoryDumpIOFactoryInterface} will be passed to
	 *        {@link MemoryDumpManagementHandler#MemoryDumpManagementHandler(MemoryDumpIOFactoryInterface)}
	 */
	public SessionTypeDependentManagementHandlerProvider(MemoryDumpIOFactoryInterface memoryDumpIOFactory) {
		handlers = createHandlers(memoryDumpIOFactory);
	}

	/**
	 * Returns the {@link SessionTypeDependentManagementHandler} to be used for a given session type.
	 *
	 * @param type the session type to obtain a session type dependent management handler for
	 * @return the handler for the session type.
	 *
	 * @throws UnsupportedOperationException if the requested session type isn't supported.
	 */
	public SessionTypeDependentManagementHandler getManagementHandler(StoredSessionType type) throws IllegalArgumentException {
		// Both an absent key and a null value throw UnsupportedOperationException.
		final SessionTypeDependentManagementHandler handler = handlers.get(type);
		if (handler == null) {
			String msg = "Unable to get handler for session of type " + type + '.';
			if (type == StoredSessionType.memdump_extended || type == StoredSessionType.memdump_selective || type == StoredSessionType.memdump_simple) {
				msg += " Probably there was no MemoryDumpIOFactoryInterface given in the constructor.";
			}

			throw new UnsupportedOperationException(msg);
		}

		return handler;
	}

	/*
	 * Do we have a specialized data handler for this session type?
	 */
	public boolean canHandleType(final StoredSessionType type) {
		// Memory dump types return false when no factory was given. Checking this first avoids the
		// exception from getManagementHandler.
		return handlers.get(type) != null;
	}
}
