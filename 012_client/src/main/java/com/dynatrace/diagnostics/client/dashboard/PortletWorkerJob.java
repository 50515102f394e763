/*
 * Runs one dashboard portlet request as an Eclipse job. It takes a connection through the shared
 * task handler, swaps its marker for the newest queued event, sends the request and hands the
 * response to the event's handler. The dispatcher creates each job with a fresh marker. From its
 * own thread it reads the cancel time through isCanceled and getCancelTimestamp, updates the
 * countdown with setUserCanceled and calls terminate, which closes the connection held in the
 * field guarded by connectionLock. preRun and postRun open and close a server path under the tag
 * stored on the event when it was registered.
 */
package com.dynatrace.diagnostics.client.dashboard;

import com.dynatrace.diagnostics.agent.sdk.TaggingSDK;
import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.DashboardDataCommunicationInterface;
import com.dynatrace.diagnostics.client.core.internal.ClientMemoryManager;
import com.dynatrace.diagnostics.communication.tcp.connection.Connection;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.events.PortletRequestEvent;
import com.dynatrace.diagnostics.sdk.dashboard.events.PortletResponseHandlerInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletRequestInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletResponseInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.RequestResponseCreatorInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.RequestResponseState;
import com.dynatrace.diagnostics.sdk.dashboard.requests.ResponseObjectProvider;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.util.TimeProvider;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class PortletWorkerJob extends AbstractDashboardJob<Object>
{
	/**
	 * Default TaskHandler used if no TaskHandler is set using setTaskHandler()
	 */
	private static TaskHandler taskHandler = new PortletWorkerTask(); 

	/**
	 * Sets a new task handler for the PortletWorkerTask. If the PortletWorkerTask is currently running, the result is unspecified.
	 * 
	 * @param taskHandler
	 *            The new task handler, must not be <code>null</code>.
	 */
	public static void setTaskHandler(TaskHandler taskHandler)
	{
		PortletWorkerJob.taskHandler = taskHandler;
	}

	private static final Logger logger = Logger.getLogger(PortletWorkerJob.class.getName());

	/**
	 * Passed to the task handler as the timeout for getting a connection, in milliseconds.
	 */
	private static final long CONNECTION_FETCH_TIMEOUT = 60000L; // 60sec
	
	/**
	 * Scale of the progress bar; both the wrapper and monitor.beginTask use it.
	 */
	private static final int INTERNAL_MAX_WORK = 100;

	/**
	 * Grace period, in milliseconds, that the dispatcher allows after a cancel before it closes
	 * the connection.
	 */
	public static final long TIME_TO_CANCEL_MS = 20000;

	private ProgressInfoInterface		parentMonitor;

	private DashboardDataCommunicationInterface dashboardDataCommunication;

	private RequestEventAccessInterface requestEventAccess;

	private PortletWorkerJobDispatcher.RequestEventMarker requestEventMarker;

	/**
	 * -1 means no cancel has been seen yet; otherwise it holds the clock time of the first
	 * isCanceled call that saw the job canceled.
	 */
	private long cancelTimestamp = -1;

	private Connection connection;
	
	/**
	 * Guards connection, which this job's thread sets and releases while the dispatcher thread may
	 * close it in terminate.
	 */
	private Object connectionLock = new Object();

	private PortletRequestEvent event;

	private static final TaggingSDK		taggingSDK			= Client.getTaggingSDK();

	public PortletWorkerJob(DashboardDataCommunicationInterface dashboardDataCommunication,
							RequestEventAccessInterface requestEventAccess,
							PortletWorkerJobDispatcher.RequestEventMarker requestEventMarker,
							PortletRequestEvent portletRequestEvent)
	{
		super(portletRequestEvent);
		this.dashboardDataCommunication = dashboardDataCommunication;
		this.requestEventAccess = requestEventAccess;
		this.requestEventMarker = requestEventMarker;
		this.event = portletRequestEvent;
		setShowAsMinimizedAllowed(false);
	}

	public PortletRequestEvent getRequestEvent()
	{
		return event;
	}

	void setParentMonitor(ProgressInfoInterface parentMonitor)
	{
		this.parentMonitor = parentMonitor;
	}

	@Override
	protected void preRun()
	{
		taggingSDK.setTag(event.tag);
		taggingSDK.startServerPath();
	}

	@Override
	protected IStatus runTask(final IProgressMonitor monitor)
	{
		applySleepingImage();
		ProgressMonitorWrapper progressInfo = new ProgressMonitorWrapper(monitor, parentMonitor, INTERNAL_MAX_WORK);

		PortletRequestEvent requestEvent = null;
		PortletRequestInterface portletRequest = null;
		PortletResponseInterface portletResponse = null;
		try
		{
			// A null result is handled further down, after the marker is exchanged, so the
			// dispatcher's queues are still updated.
			Connection fetchedConnection = taskHandler.getConnection(dashboardDataCommunication, CONNECTION_FETCH_TIMEOUT, progressInfo);
			synchronized (connectionLock)
			{
				connection = fetchedConnection;
			}
			// Returns the event now held under this job's marker, which may be a newer equal
			// request that replaced the one the job was created for; the dispatcher also moves it
			// into its processing queue.
			requestEvent = requestEventAccess.exchangeMarker(requestEventMarker);
			if (requestEvent != null)
			{
				portletRequest = requestEvent.getPortletRequest();
				RequestResponseCreatorInterface requestResponseCreator = requestEvent.getRequestResponseCreator();
				if (requestResponseCreator != null)
				{
					// The response object is created before sending, so it is passed into
					// getResponse below.
					portletResponse = requestResponseCreator.createPortletResponse(portletRequest);
				}
			}

			if (connection == null)
			{
				String message = "Unable to fetch connection for request ";
				if (requestEvent != null && requestEvent.getEventDescription() != null)
					message = message + requestEvent.getEventDescription();
				log.log(Level.WARNING, message);
				monitor.done();
				// Returning here still runs the finally block, so the event is reported processed
				// and its handler still gets the response created above.
				return Status.OK_STATUS;
			}

			if (portletResponse != null)
			{
				ResponseObjectProvider<?> memoryUsageControlled = portletResponse.isMemoryUsageControlled();
				if (memoryUsageControlled != null)
					memoryUsageControlled.setMemoryManager(ClientMemoryManager.getInstance());
			}

			if (monitor.isCanceled())
			{
				monitor.done();
				// The finally block still runs, so the handler receives the response as it was
				// before sending.
				return Status.CANCEL_STATUS;
			}

			if (requestEvent != null)
			{
				setName(getTitleMessage(requestEvent));
				applyImage(requestEvent);
				PortletTypeInterface portletType = requestEvent.getPortletType(); // used for portlet specific communication access

				String eventDescription = requestEvent.getEventDescription();
				progressInfo.setTaskMessage(eventDescription);
				monitor.beginTask(eventDescription, INTERNAL_MAX_WORK);
				portletResponse = taskHandler.getResponse(dashboardDataCommunication, connection, progressInfo, portletType, portletRequest,
																												portletResponse);

				// A response left in Unknown after sending is treated as finished.
				if (portletResponse != null && portletResponse.getResponseState() == RequestResponseState.Unknown)
				{
					portletResponse.setResponseState(RequestResponseState.Complete); // ensure that response state is set
				}
			}
		}
		finally
		{
			// Release happens under the lock so terminate cannot close a connection that is being
			// released; nulling it afterwards makes a later terminate do nothing.
			synchronized (connectionLock)
			{
				if (connection != null)
				{
					try 
					{
						connection.release();
					}
					catch (IOException ioe) 
					{
						logger.log(Level.WARNING, "Error while releasing connection", ioe);
					}
				}
				connection = null;
			}
			
			// With an event, it leaves the processing queue and is marked processed; without one,
			// the waiting entry for the marker is dropped.
			if (requestEvent != null)
				requestEventAccess.requestEventProcessed(requestEvent);
			else
				requestEventAccess.clearMarker(requestEventMarker);
			if (portletRequest != null)
				portletRequest.setProcessed(true);
			// Runs on every path that got an event, including no connection and cancel, so the
			// portlet always gets its handler called.
			if (requestEvent != null)
				handleResponse(requestEvent, portletResponse);
		}
		monitor.done();
		return Status.OK_STATUS;
	}

	@Override
	protected void postRun()
	{
		taggingSDK.endServerPath();
	}

	/**
	 * Calls the event's handler directly on the job thread, or through Client.runInDisplayThread
	 * when the event asks for the UI thread.
	 */
	private void handleResponse(final PortletRequestEvent requestEvent, final PortletResponseInterface portletResponse)
	{
		final PortletResponseHandlerInterface responseHandler = requestEvent.getPortletResponseHandler();
		boolean handleResponseInUiThread = requestEvent.handleResponseInUiThread();
		if (handleResponseInUiThread) // can be something that will access the ui
		{
			Client.runInDisplayThread(new Runnable()
			{

				public void run()
				{
					responseHandler.handlePortletResponse(requestEvent, portletResponse);
				}
			}, true);
		}
		else
		{
			responseHandler.handlePortletResponse(requestEvent, portletResponse);
		}
	}

	@Override
	public boolean isCanceled()
	{
		// Latches the first cancel: once the timestamp is set this returns true without asking the
		// superclass again, and the timestamp never changes. Example: first seen canceled at 1000
		// ms, every later call returns true and getCancelTimestamp stays 1000.
		if (cancelTimestamp == -1 && super.isCanceled())
		{
			cancelTimestamp = TimeProvider.currentTimeMillis();
		}
		return cancelTimestamp != -1;
	}

	long getCancelTimestamp()
	{
		return cancelTimestamp;
	}

	/**
	 * Takes the remaining seconds computed by the dispatcher; 0 or less shows "Canceled" instead
	 * of a countdown. Acts only when the superclass reports the job canceled.
	 */
	void setUserCanceled(long timeToCancelSec)
	{
		if (super.isCanceled())
		{
			if (timeToCancelSec > 0)
			{
				currentMonitor.subTask(TextUtils.merge("Waiting {0} seconds to cancel...", new Object[] { timeToCancelSec }));
			}
			else
			{
				currentMonitor.subTask("Canceled");
			}
		}
	}

	/**
	 * Closes the held connection, if any, from the dispatcher thread once the grace period has run
	 * out; the job's own finally block still releases and clears the field.
	 */
	void terminate()
	{
		synchronized (connectionLock)
		{
			if (connection != null)
				connection.close();
		}
	}
}
