/*
 * Queues broadcast messages per target session and sends each session's batch as one request from
 * a daemon timer. Callers enqueue through broadcast. Messages that expect a response also register
 * a future in a shared PendingBroadcastResults, keyed by async message id, and
 * broadcastResponseReceived completes that future when the reply arrives. Each timer run takes the
 * whole queue map, sends per session, re-queues or drops unsent messages depending on session
 * type, then times out stale futures. initialize starts the timer; shutdown stops new broadcasts
 * and cancels it.
 */
package com.dynatrace.diagnostics.sdk.communication.broadcast;

import com.dynatrace.diagnostics.communication.tcp.broadcast.BroadcastMessage;
import com.dynatrace.diagnostics.communication.tcp.broadcast.BroadcastMessageWithResponse;
import com.dynatrace.diagnostics.communication.tcp.broadcast.BroadcastResponseMessage;
import com.dynatrace.diagnostics.communication.tcp.broadcast.Broadcaster;
import com.dynatrace.diagnostics.communication.tcp.session.Service;
import com.dynatrace.diagnostics.communication.tcp.session.ServiceId;
import com.dynatrace.diagnostics.communication.tcp.session.Session;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Future;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MultiMessageBroadcaster implements Broadcaster {

	private static final DebugFlagUtils.DebugFlag debugBroadcastingFlag = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.debugBroadcasting", false); 
	
	private final static Logger logger = Logger.getLogger(MultiMessageBroadcaster.class.getName());


	@Override
	public <ResponseType> boolean broadcastResponseReceived(BroadcastResponseMessage<ResponseType> message, Session session) {
		@SuppressWarnings("unchecked")
		AsyncBroadcastFuture<ResponseType> future = (AsyncBroadcastFuture<ResponseType>) pendingResults.removeBroadcastFuture(message.getAsyncMessageId());
		if (future == null) {
			logger.warning("A broadcast result for message " + message.getType() + ", requestId "
				+ message.getAsyncMessageId() + ", arrived late. The waiting item has already been removed");
			return false;
		}

		// A null error completes the future normally with the received value.
		future.setResult(message.getValue(), null);
		return true;
	}


	//message queues for each target session
	private final Map<Session, List<BroadcastMessage>> queuedMessages = new HashMap<Session, List<BroadcastMessage>>();
	/**
	 * Shared by three paths: registration when queuing, removal on response, and periodic cleanup
	 * by the timer task.
	 */
	private final PendingBroadcastResults pendingResults = new PendingBroadcastResults();

	protected PendingBroadcastResults getPendingBroadcastResults() {
		return pendingResults;
	}

	//maximum number of queued messages per session
	private static final int MAX_BROADCASTED_MESSAGES_QUEUE_SIZE = 8;

	private final AtomicLong totalBroadcasts = new AtomicLong(0);
	private final AtomicLong totalBroadcastMessages = new AtomicLong(0);

	private Timer timer;
	private BroadcastTimerTask broadcastTask;

	/**
	 * Once set to true it is never reset, and both broadcast methods return without queuing
	 * anything.
	 */
	private boolean shutDown;
	
	public void initialize() {
		broadcastTask = new BroadcastTimerTask(this);
		scheduleBroadcastTask(broadcastTask);
	}

	protected void scheduleBroadcastTask(BroadcastTimerTask broadcastTask) {
		//create timer as daemon
		//schedule first execution after one second, then every second
		timer = new Timer("BroadcastTimer", true);
		// Runs first after 1000 ms and then every 1000 ms; a daemon timer does not keep the JVM
		// alive.
		timer.schedule(this.broadcastTask, 1000, 1000);
	}

	public void broadcast(BroadcastMessage message, Collection<Session> sessions) {
		if (shutDown) {
			return;
		}

		if (sessions == null) {
			return;
		}

		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "broadcasting message of type " + message.getType() + " to " + sessions.size() + " session(s)...");
		}
		
		for (Session session : sessions) {
			queueBroadcastMessage(message, session);
		}
	}
	
	public <ResponseType> Collection<Future<ResponseType>> broadcast(BroadcastMessageWithResponse<ResponseType> message,
			Collection<Session> sessions) {
		if (shutDown) {
			// After shutdown, or with no sessions, callers get an empty collection rather than
			// futures that could never complete.
			return Collections.emptyList();
		}

		if (sessions == null) {
			return Collections.emptyList();
		}

		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "broadcasting message of type " + message.getType() + " to " + sessions.size() + " session(s)...");
		}

		Collection<Future<ResponseType>> futures = new ArrayList<Future<ResponseType>>(sessions.size());
		for (Session session : sessions) {
			futures.add(queueBroadcastMessage(message, session));
		}
		return futures;
	}

	
	protected <ResponseType> Future<ResponseType> queueBroadcastMessage(BroadcastMessageWithResponse<ResponseType> message, Session session) {
		AsyncBroadcastFuture<ResponseType> future = AsyncBroadcastFuture.create(message, session);
		// The future is registered before the message is queued, so a response cannot arrive
		// before its future can be found.
		pendingResults.registerPendingBroadcastFuture(future);
		queueBroadcastMessage((BroadcastMessage) message, session);
		return future;
	}

	protected void queueBroadcastMessage(BroadcastMessage message, Session session) {
		synchronized (queuedMessages) {
			List<BroadcastMessage> sessionQueue = queuedMessages.get(session);
			if (sessionQueue == null) {
				sessionQueue = new ArrayList<BroadcastMessage>();
				queuedMessages.put(session, sessionQueue);
			}

			//if there are to many queued messages, drop the oldest one, except for frontend link sessions whose messages can not be dropped
			if (!isFrontendLinkSession(session) && sessionQueue.size() >= MAX_BROADCASTED_MESSAGES_QUEUE_SIZE) {
				sessionQueue.remove(0);
			}
			sessionQueue.add(message);
		}
	}
	
	public void shutdown() {
		if (!shutDown) {
			shutDown = true;
			//cancel the broadcast task
			if (timer != null) {
				// cancel stops further runs; a run already executing still finishes.
				timer.purge();
				timer.cancel();
			}
		}

	}


	public long getTotalNrOfBroadcasts() {
		return totalBroadcasts.get();
	}
	public void setTotalNrOfBroadcasts(long value) {
		totalBroadcasts.set(value);
	}
	public void incrementTotalNrOfBroadcasts() {
		totalBroadcasts.incrementAndGet();
	}

	public long getTotalNrOfBroadcastMessages() {
		return totalBroadcastMessages.get();
	}

	public void incrementTotalNrOfBroadcastMessages(int amount) {
		totalBroadcastMessages.addAndGet(amount);
	}

	private static boolean isFrontendLinkSession(Session session) {
		switch (session.getType()) {
		case FrontendLink:
			return true;
		default:
			return false;
		}
	}


	protected static class BroadcastTimerTask extends TimerTask {

		private final MultiMessageBroadcaster broadcaster;

		private BroadcastTimerTask(MultiMessageBroadcaster broadcaster) {
			super();
			this.broadcaster = broadcaster;
		}

		@Override
		public void run() {
			// Locks the broadcaster so timer runs and flushQueue do not send at the same time.
			// Enqueuing uses the separate queuedMessages lock, so broadcast callers are not
			// blocked while a run is sending.
			synchronized (broadcaster) {

				//handle broadcasted messages
				//transmit the messages to the sessions
				Map<Session, List<BroadcastMessage>> messages = broadcaster.fetchBroadcastMessages();
				for (Map.Entry<Session, List<BroadcastMessage>> entry : messages.entrySet()) {
					Session session = entry.getKey();
					List<BroadcastMessage> queuedMessages = entry.getValue();
					if (queuedMessages == null || queuedMessages.isEmpty()) {
						continue;
					}
	
					try {
						Service broadcastService = session.getService(ServiceId.Broadcast);
						// If the session is shutting down or does not accept broadcasts, its
						// messages are neither sent nor rescheduled.
						if (!session.isInShutdownOrForsaken() && session.getSessionCreationInformation().isRemoteSideAcceptingBroadcasts()) {
							if (!broadcastService.isAvailable()) {
								if(debugBroadcastingFlag.getValue()){
									logger.log(Level.WARNING, "Unable to broadcast " + queuedMessages.size() + " messages to session " + session + " because the broadcasting service is not available. Rescheduling high priority messages");
								}
								// The service is unavailable, so only frontend link sessions keep
								// their messages; for any other session they are dropped.
								rescheduleMessages(session, queuedMessages, true);
							} else {
								if(session.isSessionHandshakeComplete()) {
									// All of the session's queued messages go out in one request
									// using the session's broadcast protocol; the counters add one
									// request and the number of messages sent.
									broadcastService.executeRequest(new MultiMessageBroadcastRequest(queuedMessages, session.getSessionCreationInformation().getBroadcastProtocol()));
									broadcaster.incrementTotalNrOfBroadcasts();
									broadcaster.incrementTotalNrOfBroadcastMessages(queuedMessages.size());
								}else{
									if(debugBroadcastingFlag.getValue()){
										logger.log(Level.WARNING, "Unable to broadcast " + queuedMessages.size() + " messages to session " + session + " because the session handshake is not completed. Rescheduling all messages");
									}
									// An incomplete handshake keeps every message for every
									// session type, still subject to the queue limit for
									// non-frontend sessions.
									rescheduleMessages(session, queuedMessages, false);
								}
							}
						}
					} catch (Exception e) {
						if(debugBroadcastingFlag.getValue()){
							logger.log(Level.WARNING, "error while broadcasting " + queuedMessages.size() + " messages to session " + session + ". Rescheduling high priority messages", e);
						} else if(session.getSessionStatus().isHealthy()) {
							logger.log(Level.WARNING, "error while broadcasting " + queuedMessages.size() + " messages to session " + session, e);
						}
						rescheduleMessages(session, queuedMessages, true);
						//ignore the error and continue with the next session
					}
				}
			}

			// Runs outside the broadcaster lock. Cleanup returns futures only once its check
			// interval has passed.
			cleanupFutures();
		}


		private void rescheduleMessages(Session session, List<BroadcastMessage> queuedMessages, boolean onlyHighPriority) {
			for(BroadcastMessage message : queuedMessages){
				// Example: with onlyHighPriority true, a non-frontend session's message is
				// dropped; with a frontend link session, or with onlyHighPriority false, it is
				// re-queued.
				if(!isFrontendLinkSession(session) && onlyHighPriority) {
					//drop the message; only frontend link sessions keep all their messages
				} else {
					broadcaster.queueBroadcastMessage(message, session);
				}
			}
		}

		private void cleanupFutures() {
			for (AsyncBroadcastFuture<?> removedFuture : broadcaster.pendingResults.cleanup()) {
				// The elapsed time in the message is measured at the moment the future is failed.
				removedFuture.setResult(null, new TimeoutException("The result for broadcast " + removedFuture.getBroadcastMessage()
						+ " did not arrive within " + (System.currentTimeMillis() - removedFuture.getCreationTime()) + "ms from " + removedFuture.getSession()));
			}
		}

	}

	/**
	 * Returns the {@link BroadcastTimerTask} used by this broadcaster.
	 *
	 * @return the broadcast task
	 */
	protected BroadcastTimerTask getBroadcastTask() {
		return broadcastTask;
	}
	public Map<Session, List<BroadcastMessage>> fetchBroadcastMessages() {
		final Map<Session, List<BroadcastMessage>> result = new HashMap<Session, List<BroadcastMessage>>();
		synchronized (queuedMessages) {
			// The lists themselves move to the result, and clearing the map leaves the timer run
			// as their only holder.
			result.putAll(queuedMessages);
			queuedMessages.clear();
		}
		return result;
	}


	public int getNumberOfEnqueuedBroadcastMessages(Session session) {
		synchronized (queuedMessages) {
			// Counts only messages that no timer run has fetched yet.
			List<BroadcastMessage> sessionQueue = queuedMessages.get(session);
			if (sessionQueue == null) {
				return 0;
			}
			return sessionQueue.size();
		}
	}


	/**
	 * Fetches the broadcast messages immediately
	 */
	public void flushQueue() {
		if (broadcastTask != null) {
			// Runs a send on the calling thread and waits for any timer run in progress; before
			// initialize it does nothing.
			broadcastTask.run();
		}

	}
}
