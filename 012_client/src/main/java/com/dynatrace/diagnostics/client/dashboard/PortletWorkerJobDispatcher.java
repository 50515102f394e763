/*
 * Daemon thread that queues portlet request events, drops duplicates and starts one
 * PortletWorkerJob per queued event. An event moves through three queues: registeredEventQueue
 * after registerEvent, waitingEventQueue under a marker once its job is scheduled, and
 * processingEventQueue once the job calls exchangeMarker, until requestEventProcessed removes it.
 * The loop in run dispatches, waits up to two seconds for a notify from registerEvent, then counts
 * down canceled jobs and terminates those past their grace period. When all three queues are empty
 * after a processed event, the static listeners are told.
 */
package com.dynatrace.diagnostics.client.dashboard;

import com.dynatrace.diagnostics.agent.sdk.TaggingSDK;
import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.CommunicationRegistry;
import com.dynatrace.diagnostics.client.core.jobs.AbstractJob;
import com.dynatrace.diagnostics.client.core.jobs.JobManager;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.events.DashboardRequestEvent;
import com.dynatrace.diagnostics.sdk.dashboard.events.PortletRequestEvent;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletRequestInterface;
import com.dynatrace.diagnostics.util.TimeProvider;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PortletWorkerJobDispatcher extends Thread implements RequestEventAccessInterface {
	
	/**
	 * Identity key for a waiting event; with no fields, each instance matches only itself, so a
	 * job finds its event even after that event is replaced.
	 */
	class RequestEventMarker {
	}

	/**
	 * Shared by all dispatchers; a Vector, so adds from other threads are synchronized.
	 */
	private static Vector<EventProcessListener> listeners = new Vector<EventProcessListener>();
	
	private static final int		WAIT_TIMEOUT				= 2000;

	/**
	 * Queue length above which new events are dropped; a size of exactly 50 still accepts events.
	 */
	private static final int MAX_EVENT_QUEUE_SIZE = 50;
	
	private static final Level logLevel = Level.FINE;
	
	private static final boolean eventSkippingEnabled = true;

	/**
	 * Guarded by registerQueueLock, which is also the monitor the run loop waits on.
	 */
	private List<PortletRequestEvent>	registeredEventQueue	= new LinkedList<PortletRequestEvent>();

	private final Object		registerQueueLock	= new Object();
	
	/**
	 * Insertion-ordered map from each scheduled job's marker to the event that job will run.
	 */
	private Map<RequestEventMarker, PortletRequestEvent> waitingEventQueue = new LinkedHashMap<RequestEventMarker, PortletRequestEvent>();
	
	private List<PortletRequestEvent> processingEventQueue = new LinkedList<PortletRequestEvent>();

	private static final Logger logger = Logger.getLogger(PortletWorkerJobDispatcher.class.getName());

	private static final TaggingSDK		taggingSDK			= Client.getTaggingSDK();

	PortletWorkerJobDispatcher()
	{
		setDaemon(true);		
	}

	@Override
	public void run()
	{
		while (Client.isRunning())
		{
			dispatchEvents();
			synchronized (registerQueueLock)
			{
				try
				{
					// Woken early by registerEvent's notify; an interrupt is ignored and the loop
					// goes on.
					registerQueueLock.wait(WAIT_TIMEOUT);
				} catch (InterruptedException e) {
				}
				// check canceled jobs
				long now = TimeProvider.currentTimeMillis();
				List<AbstractJob<?>> scheduledJobs = JobManager.instance().getScheduledJobs(PortletWorkerJob.class);
				for (AbstractJob<?> job: scheduledJobs)
				{
					PortletWorkerJob portletWorkerJob = (PortletWorkerJob)job;
					if (portletWorkerJob.isCanceled())
					{
						long cancelTimestamp = portletWorkerJob.getCancelTimestamp();
						// Remaining grace in ms. Example: canceled at 10000, now 25000 gives 20000
						// - 15000 = 5000, shown as 5 seconds; at now 30000 it is 0 and the job is
						// terminated.
						long timeToCancel = PortletWorkerJob.TIME_TO_CANCEL_MS - (now - cancelTimestamp);
						
						portletWorkerJob.setUserCanceled(timeToCancel/1000);
						if (timeToCancel <= 0)
							portletWorkerJob.terminate();
					}
				}

			}
		}
	}

	/**
	 * Takes this and then registerQueueLock, the same order as registerEvent. Each event gets a
	 * new marker, is put into the waiting map, and gets its own job that is force-scheduled.
	 */
	private synchronized void dispatchEvents()
	{
		while (!registeredEventQueue.isEmpty()) // repeat while we have scheduled events
		{
			PortletRequestEvent portletRequestEvent = null;
			CommunicationManagerInterface communicationManager = null;
			RequestEventMarker marker = new RequestEventMarker(); 
			synchronized (registerQueueLock)
			{
				portletRequestEvent = registeredEventQueue.remove(0);
				AbstractSourceReference sourceReference = portletRequestEvent.getSourceReference();
				communicationManager = CommunicationRegistry.getInstance().getCommunicationManager(sourceReference);
				if (communicationManager == null)
				{
					// The event just removed is dropped without a job; the remaining events stay
					// queued for the next pass of run.
					return;
				}
				waitingEventQueue.put(marker, portletRequestEvent);
				
				if(logger.isLoggable(logLevel)) {
					logger.log(logLevel, printQueueStats("dispatchEvents stats: "));
				}
			}
			
			boolean showInDialog = false;
			boolean showAsMinimized = false;
			PortletRequestInterface portletRequest = portletRequestEvent.getPortletRequest();
			if (portletRequest.showInDialog())
			{
				showInDialog = true;
			}
			if (portletRequest.showAsMinimized())
			{
				showAsMinimized = true;
			}
			
			// The job gets this dispatcher as its RequestEventAccessInterface, so its
			// exchangeMarker, clearMarker and requestEventProcessed calls come back here.
			PortletWorkerJob portletWorkerJob = new PortletWorkerJob(communicationManager, this, marker, portletRequestEvent);
			portletWorkerJob.setShowAsMinimizedAllowed(showAsMinimized);
			JobManager.instance().forceSchedule(portletWorkerJob, showInDialog);
		}
	}

	/**
	 * Called from other threads. It unpacks every portlet refresh event of the dashboard event and
	 * queues those that are neither duplicates nor already processed.
	 */
	synchronized void registerEvent(DashboardRequestEvent dashboardRequestEvent)
	{
		synchronized (registerQueueLock)
		{
			boolean notify = false;
			List<PortletRequestEvent> portletRefreshEvents = dashboardRequestEvent.getPortletRefreshEvents(); // get all events from the dashboard event
			for (PortletRequestEvent portletRequestEvent : portletRefreshEvents)
			{
				boolean skipped = false;
				boolean replaced = false;
				if(eventSkippingEnabled)
				{
					// Over the limit the event is only marked processed. The checks below still
					// run, but the isProcessed test then keeps it out. Example: with 51 registered
					// events any new one is dropped; with 50 it may still be queued.
					if(registeredEventQueue.size() > MAX_EVENT_QUEUE_SIZE || waitingEventQueue.size() > MAX_EVENT_QUEUE_SIZE) {
						// event will not be processed, so mark as processed
						portletRequestEvent.setProcessed(true);

						String name = portletRequestEvent.getPortletName();
						if (logger.isLoggable(logLevel))
						{
							StringBuilder builder = new StringBuilder();
							builder.append("Skipped request event of '"+name+"' because maximum of queue size reached"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							logger.log(logLevel, builder.toString());
						}
					}
					// An equal request that is already processing drops the new event; otherwise
					// an equal waiting request is replaced by it.
					skipped = checkForSkippingByCurrentProcessingEvent(portletRequestEvent);
					if(!skipped) {
						replaced = checkForEventReplacement(portletRequestEvent);
					}
				}

				if (!skipped 
						&& !replaced 
						&& !portletRequestEvent.isProcessed()) // important, maybe this event was processed by someone else to skip it
				{
					portletRequestEvent.getPortletRequest().incrementCounter();
					notify = true;
					// Stores the current tag on the event so the job's preRun can continue the
					// same path on its own thread.
					portletRequestEvent.tag = taggingSDK.getTag();
					taggingSDK.linkClientPath(true);
					registeredEventQueue.add(portletRequestEvent);

					if (logger.isLoggable(logLevel))
					{
						logger.log(logLevel, "event registered[" + portletRequestEvent.print() + "]..."); //$NON-NLS-1$ //$NON-NLS-2$
						logger.log(logLevel, printQueueStats("registerEvent stats: ")); //$NON-NLS-1$
					}
				}
			}

			// A single notify is enough because run's loop is the only code shown waiting on this
			// lock.
			if (notify)
				registerQueueLock.notify();
		}
	}
	

	/**
	 * Linear scan; a match needs both isEqualByEvent and isEqualRequest. A requestId of -1 is
	 * logged as "default".
	 */
	private boolean checkForSkippingByCurrentProcessingEvent(PortletRequestEvent portletRequestEvent)
	{
		for (PortletRequestEvent event : processingEventQueue)
		{
			if (event.isEqualByEvent(portletRequestEvent))
			{
				PortletRequestInterface processingRequest = event.getPortletRequest();
				PortletRequestInterface portletRequest = portletRequestEvent.getPortletRequest();
				if (processingRequest.isEqualRequest(portletRequest))
				{
					int requestId = processingRequest.getRequestId();
					boolean isDefaultRequestId = requestId == -1;
							
					if(logger.isLoggable(logLevel)) 
					{
						StringBuilder builder = new StringBuilder();
						builder.append("Skipping request (processing): "); //$NON-NLS-1$
						builder.append(event.getPortletName());
						builder.append(" - ");							 //$NON-NLS-1$
						builder.append(processingRequest.getRequestType());
						builder.append(" - ");							 //$NON-NLS-1$
						builder.append(isDefaultRequestId ? "default" : requestId); //$NON-NLS-1$
						logger.log(logLevel, builder.toString());
					}

					return true;
				}
			}
		}
		return false;
	}

	/**
	 * On a match the waiting event is overwritten under the same marker, so the already scheduled
	 * job will run the newer event. Putting an existing key changes no map structure, and the
	 * method returns at once.
	 */
	private boolean checkForEventReplacement(PortletRequestEvent portletRequestEvent) {
		Set<Map.Entry<RequestEventMarker, PortletRequestEvent>> entrySet = waitingEventQueue.entrySet();
		
		for (Map.Entry<RequestEventMarker, PortletRequestEvent> entry : entrySet)
		{
			PortletRequestEvent event = entry.getValue();
			RequestEventMarker marker = entry.getKey();
			if(event.isEqualByEvent(portletRequestEvent)) {
				PortletRequestInterface waitingRequest = event.getPortletRequest();
				PortletRequestInterface portletRequest = portletRequestEvent.getPortletRequest();
				if(waitingRequest.isEqualRequest(portletRequest)) {
					int requestId = waitingRequest.getRequestId();
					boolean isDefaultRequestId = requestId == -1;
					
					if (logger.isLoggable(logLevel)) 
					{
						StringBuilder builder = new StringBuilder();
						builder.append("Skipping request (waiting): "); //$NON-NLS-1$
						builder.append(event.getPortletName());
						builder.append(" - ");						 //$NON-NLS-1$
						builder.append(waitingRequest.getRequestType());
						builder.append(" - ");							 //$NON-NLS-1$
						builder.append(isDefaultRequestId ? "default" : requestId); //$NON-NLS-1$
						logger.log(logLevel, builder.toString());
					}
					
					waitingEventQueue.put(marker, portletRequestEvent);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A marker no longer in the waiting map makes this return null, which runTask handles by
	 * calling clearMarker instead of requestEventProcessed.
	 */
	public synchronized PortletRequestEvent exchangeMarker(RequestEventMarker requestEventMarker)
	{
		PortletRequestEvent portletRequestEvent = waitingEventQueue.remove(requestEventMarker);
		processingEventQueue.add(portletRequestEvent);
		
		if (logger.isLoggable(logLevel))
		{
			logger.log(logLevel, printQueueStats("exchangeMarker stats: ")); //$NON-NLS-1$
		}
		
		return portletRequestEvent;
	}

	public synchronized void clearMarker(RequestEventMarker requestEventMarker)
	{
		// discard this marker if processing it has failed
		// e.g. if the job has been canceled before its run() was even called.
		waitingEventQueue.remove(requestEventMarker);
	}

	private synchronized void unregisterEvent(PortletRequestEvent requestEvent)
	{
		processingEventQueue.remove(requestEvent);
	}

	public synchronized void requestEventProcessed(PortletRequestEvent requestEvent)
	{
		unregisterEvent(requestEvent);
		requestEvent.setProcessed(true);
		
		if(logger.isLoggable(logLevel)) {
			logger.log(logLevel, printQueueStats("requestEventProcessed stats: ")); //$NON-NLS-1$
		}
		
		// Fires only when registered, waiting and processing queues are all empty at this moment.
		if(registeredEventQueue.size() == 0 && waitingEventQueue.size() == 0 && processingEventQueue.size() == 0) {
			notifyListenersRequestsFinished();
		}
	}
	
	private void notifyListenersRequestsFinished()
	{
		// Iterates a copy so listeners added during notification do not disturb the loop.
		Vector<EventProcessListener> copy = (Vector<EventProcessListener>) listeners.clone();
		for(EventProcessListener listener : copy) {
			listener.requestEventFinished();
		}
	}
	
	public static void addEventProcessListener(EventProcessListener eventProcessListener)
	{
		listeners.add(eventProcessListener);
	}

	private String printQueueStats(String msg)
	{
		StringBuilder sb = new StringBuilder(msg + "\t"); //$NON-NLS-1$

		sb.append(registeredEventQueue.size());
		sb.append(" reg, "); //$NON-NLS-1$
		sb.append(waitingEventQueue.size());
		sb.append(" wait, "); //$NON-NLS-1$
		sb.append(processingEventQueue.size());
		sb.append(" proc"); //$NON-NLS-1$

		return sb.toString();
	}

}
