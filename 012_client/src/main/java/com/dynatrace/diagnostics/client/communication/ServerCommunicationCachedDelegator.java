/*
 * Wraps another server communication delegate with a per-session cache of system profiles, so
 * repeated reads only ask the server whether the cached revision is still current instead of
 * downloading the whole profile. getSystemProfile is the single path that fills, refreshes or
 * evicts the cache, and the list and measure lookups all go through it, so each profile they touch
 * costs one server round trip. Storing a profile, deleting sessions or failing an integrity check
 * evicts the session's entry, so the next read fetches from the server. Profiles are checked with
 * verifyIntegrity before they are stored or created.
 */
package com.dynatrace.diagnostics.client.communication;

import com.dynatrace.diagnostics.communication.tcp.connection.Connection;
import com.dynatrace.diagnostics.communication.tcp.session.Session;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.protocol.ClientServerProtocol;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.SystemProfileState;
import com.dynatrace.diagnostics.server.shared.exceptions.SystemProfileIntegrityException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ServerCommunicationCachedDelegator extends ServerCommunicationDelegator {
	private static final Logger log = Logger
			.getLogger(ServerCommunicationCachedDelegator.class.getName());
	/**
	 * Holds one entry per session reference; its get hands out clones, so callers here can change
	 * a returned profile without touching the cached copy.
	 */
	private final ServerCommunicationCache cache = new ServerCommunicationCache();

	public ServerCommunicationCachedDelegator(ServerCommunicationInterface delegate) {
		super(delegate);
	}

	/**
	 * SimpleDateFormat keeps internal state while formatting, so concurrent calls would corrupt
	 * each other's output; appendRevisions therefore locks on this instance.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Appends the profile's revision and original revision. The format is shared between threads,
	 * so it is used under its own lock.
	 */
	private void appendRevisions(StringBuilder sb, ApplicationConfig applicationConfig) {
		synchronized (format) {
			sb.append(format.format(applicationConfig.getTimestamp()));
			sb.append("; origrevision: ");
			// The high 64 bits of the original revision are read as epoch milliseconds and
			// formatted the same way as the timestamp.
			sb.append(format.format(new Date(applicationConfig.getOriginalRevision().getMostSignificantBits())));
		}
	}
	
	@Override
	public ApplicationConfig getSystemProfile(Session session, Connection connection,
			ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler, SessionReference sessionReference) {
		// A hit yields a clone; a miss, whether there is no entry or a stored null, falls through
		// to the full fetch below.
		ApplicationConfig applicationConfig = cache.get(sessionReference);
		if (applicationConfig == null) {
			// ask the delegate
			applicationConfig = super.getSystemProfile(session, connection, protocol, exceptionHandler, sessionReference);
			if(applicationConfig != null) {
				StringBuilder sb = new StringBuilder();
				sb.append("System Profile ");
				sb.append(applicationConfig.getName());
				sb.append(" received from server; revision: ");
				appendRevisions(sb, applicationConfig);

				log.info(sb.toString());
			}
			// Stored even when null, and a later read of that null entry fetches again. Reading
			// back through get gives the caller a clone rather than the instance now held by the
			// cache.
			cache.put(sessionReference, applicationConfig);
			applicationConfig = cache.get(sessionReference);
		} else {
			// ask the delegate if the cache is still valid
			log.info("Checking system profile state of " + applicationConfig.getName());
			// Sends the cached unique revision and metric-group revision so the server can report
			// whether the copy is stale; any state other than 1 or 2 keeps the cached clone as the
			// result.
			SystemProfileState state = super.getSystemProfileState(session, connection, protocol, exceptionHandler, sessionReference,
					applicationConfig.getUniqueRevision(), applicationConfig.getMetricGroupFactory().getRevision());
			// Without a state this call returns null, but the cached entry stays for the next
			// check.
			if (state == null) {
				applicationConfig = null;
			} else if (state.getState() == 1) {
				// profile changed on the server
				log.info("System Profile " + applicationConfig.getName() + " was dirty");
				applicationConfig = state.getApplicationConfig();
				// Put and then get again, so the caller receives a clone, as on a miss.
				cache.put(sessionReference, applicationConfig);
				applicationConfig = cache.get(sessionReference);
			} else if (state.getState() == 2) {
				// profile no longer exists on the server
				applicationConfig = null;
				cache.remove(sessionReference);
			}
		}
		return applicationConfig;
	}

	@Override
	public Integer storeSystemProfile(Session session, Connection connection,
			ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler,
			SessionReference sessionReference, ApplicationConfig applicationConfig) {
		
		StringBuilder sb = new StringBuilder();
		sb.append("Sending System Profile ");
		sb.append(applicationConfig.getName());
		sb.append(" to server; revision: ");
		appendRevisions(sb, applicationConfig);
		
		log.info(sb.toString());
		
		// Validation runs before the delegate is called, so an invalid profile never reaches the
		// server; 3 is the status reported for it.
		try {
			applicationConfig.verifyIntegrity();
		} catch (SystemProfileIntegrityException e) {
			// the profile is deemed invalid so drop it from the cache and return
			log.log(Level.SEVERE, "Failed to store system profile", e);
			cache.remove(sessionReference);
			return 3;
		}

		Integer saveState = super.storeSystemProfile( session,  connection, protocol, exceptionHandler, sessionReference, applicationConfig);
		if(saveState != null && saveState == 0) {
		}
		// Evicted whatever the server answered, so the next getSystemProfile downloads the stored
		// result instead of trusting the local copy.
		cache.remove(sessionReference);
		return saveState;
	}
	@Override
	public List<SessionReference> deleteSessions(Session session, Connection connection,
			ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler, List<SessionReference> sessionsToDelete) {
		// Entries are evicted before the server call, so they are gone even if the delete fails.
		for(SessionReference sessionReference : sessionsToDelete) {
			cache.remove(sessionReference);
		}
		return super.deleteSessions(session, connection, protocol, exceptionHandler, sessionsToDelete);
	}
	@Override
	public List<ApplicationConfig> getSystemProfiles(Session session,
			Connection connection, ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler,
			Collection<SessionReference> sessionReferences) {
		// The result keeps the input order and size, with null where a session has no profile.
		List<ApplicationConfig> applicationConfigs = new ArrayList<ApplicationConfig>(sessionReferences.size());
		for(SessionReference sessionReference : sessionReferences) {
			ApplicationConfig applicationConfig = getSystemProfile(session, connection, protocol, exceptionHandler, sessionReference);
			applicationConfigs.add(applicationConfig);
		}
		return applicationConfigs;
	}
	@Override
	public List<ApplicationConfig> getSystemProfiles(Session session, Connection connection,
			ClientServerProtocol protocol, ExceptionHandlerInterface exceptionHandler) {
		List<ApplicationConfig> applicationConfigs = new ArrayList<ApplicationConfig>();
		// Null filters are passed through to getSessionReferences; sessions without a profile are
		// skipped, so the result may be shorter than the session list.
		List<SessionReference> sessionReferences = getSessionReferences(session, connection, protocol,
				exceptionHandler, null, null);
		for (SessionReference sessionReference : sessionReferences) {
			ApplicationConfig applicationConfig = getSystemProfile(session, connection, protocol, exceptionHandler, sessionReference);
			if (applicationConfig != null)
				applicationConfigs.add(applicationConfig);
		}
		return applicationConfigs;
	}
	@Override
	public Collection<MeasureReference<?>> getMeasures(Session session,
			Connection connection, ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandlerInterface,
			SessionReference sessionReference,
			boolean includeDynamicMeasures) {
		Collection<MeasureReference<?>> measures = null;
		ApplicationConfig sysProfile = getSystemProfile(session,connection,
				protocol, exceptionHandlerInterface, sessionReference);
		// Null when no profile exists; dynamic measures are appended to a copy of the profile's
		// measure subscription.
		if(sysProfile!=null) {
			measures = new ArrayList<MeasureReference<?>>();
			for (MeasureReferenceInterface<?> measure : sysProfile.getMeasureSubscription()) {
				// The cast assumes every subscription entry is a MeasureReference; any other
				// implementation throws ClassCastException.
				measures.add((MeasureReference<?>) measure);
			}
			if(includeDynamicMeasures) {
				Collection<MeasureReference<?>> dynamicMeasures = new ArrayList<MeasureReference<?>>();
				for(MeasureReference<?> measure:measures) {
					// Only the first dynamic-config measure triggers the single server call for
					// dynamic measures; for example, subscriptions [a, d1, d2] yield a, d1, d2
					// followed by the server's dynamic list once.
					if(measure.isDynamicConfig()) {
						Collection<MeasureReference<?>> additionalMeasures = getDynamicMeasures(session,connection,protocol,exceptionHandlerInterface,sessionReference);
						for(MeasureReference<?> additionalMeasure:additionalMeasures) {
							dynamicMeasures.add(additionalMeasure);
						}
						break;
					}
				}
				// Collected separately and appended after the loop, because adding to measures
				// while iterating it would throw ConcurrentModificationException.
				measures.addAll(dynamicMeasures);
			}
		}
		return measures;
	}
	@Override
	public void createSystemProfile(Session session, Connection connection,
			ClientServerProtocol protocol, ExceptionHandlerInterface exceptionHandler,
			ApplicationConfig systemProfile) {
		// An integrity exception propagates unchecked to the caller and nothing is sent.
		systemProfile.verifyIntegrity();
		super.createSystemProfile(session, connection, protocol, exceptionHandler, systemProfile);
	}
	@Override
	public void createSystemProfiles(Session session, Connection connection,
			ClientServerProtocol protocol, ExceptionHandlerInterface exceptionHandler,
			Collection<ApplicationConfig> systemProfiles) {
		// Every profile is checked before the batch is sent, so one invalid profile stops all of
		// them.
		for(ApplicationConfig systemProfile: systemProfiles) {
			systemProfile.verifyIntegrity();
		}
		super.createSystemProfiles(session, connection, protocol, exceptionHandler, systemProfiles);
	}
}
