package com.dynatrace.diagnostics.client.util;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import java.io.File;

import org.eclipse.core.runtime.internal.adaptor.EclipseEnvironmentInfo;

/**
 * <p>
 * This class is a wrapper for the Windows IPC. It is mostly based on shared memory and mutexes. A client is able to get
 * the link to every other client.
 * </p>
 */
public class InterclientCommunication {

	/**
	 * Holds the pending synchronous request: set in eventReceived and consumed at most once by
	 * sendSessionRecordID.
	 */
	private static int iLastMsgID = -1;
	private static boolean fHasReplyMessage = false;
	private static boolean isLibraryAvailable = false;

	/**
	 * indicator if this is not the first client.
	 */
	public static boolean isClient = false;
	/**
	 * indicates that the link to other dynatrace clients has been checked before.
	 */
	public static boolean alreadyInspected = false;

	public static interface InterClientCommunicationListener {
		void receivedData(String[] messageData);
	}

	// /////////////////////////////////////////////////////////////
	// Initialization - loading library and checking availability
	// /////////////////////////////////////////////////////////////

	private static InterClientCommunicationListener listener = null;

	/**
	 * The native library is loaded only on win32, from the client lib directory; elsewhere
	 * isLibraryAvailable stays false and the native methods must not be used.
	 */
	public static void initialize() {
		if (EclipseEnvironmentInfo.getDefault().getOS().equals("win32")) {
			File libFile = null;
			try {
				String libName = System.mapLibraryName("dtipc");
				File libPath = Client.getClientConfig().getDirectoryLib();
				libFile = new File(libPath, libName);
				System.load(libFile.getAbsolutePath());

				Client.logInfo("Client library loaded: " + libFile.getAbsolutePath());

				isLibraryAvailable = true;

			} catch (UnsatisfiedLinkError e) {
				// DLL not available
				Client.logInfo("System library not available: " + libFile.getAbsolutePath());
				isLibraryAvailable = false;
			}
		} else {
			// client is not running on Windows
			isLibraryAvailable = false;
		}
	}

	/**
	 * Checks if the interclient communication is available
	 * 
	 * @return true if the interclient communication is available, false if not
	 */
	public static boolean isLibraryAvailable() {
		return isLibraryAvailable;
	}

	/**
	 * Start the listener thread.
	 * 
	 * @param shmName the name of the shared memory space
	 */
	private static void startListenerThread(final String shmName) {

		Client.logInfo("Starting server Listener Thread.");
		// Polls runClientThread with a 200 wait between runs and a 500 wait after a failure. The
		// thread gives up after 50 failures in total, because the count is never reset on success.
		final Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// error count
				int errorCount = 0;
				// Nothing ever notifies this private object, so each wait only acts as a timed
				// sleep.
				Object mutex = new Object();
				while (errorCount < 50) {
					try {
						runClientThread();

						// sleep a little
						try {
							synchronized (mutex) {
								mutex.wait(200);
							}
						} catch (InterruptedException iex) {
						}

					} catch (Throwable t) { // catch native crash exceptions
						errorCount++;
						// sleep a little
						try {
							synchronized (mutex) {
								mutex.wait(500);
							}
						} catch (InterruptedException iex) {
						}

						Client.logSevere("Failed to read from IPC-Line", t);
						t.printStackTrace();
					}
				}
			}
		});
		// The daemon flag keeps the polling thread from blocking JVM exit.
		t.setDaemon(true);
		t.start();
	}

	// /////////////////////////////////////////////////////////////
	// native callbacks to initialize all data (IPC-thread and IPC-
	// buffer)
	// /////////////////////////////////////////////////////////////

	/**
	 * Run the shared memory thread
	 */
	private static native void runClientThread();

	/**
	 * Init IPC-Thread and IPC-buffer
	 * 
	 * @param shmName name of the shared memory buffer
	 * @param sTempPath path to save client files
	 */
	private static native void init(String shmName, String sTempPath);

	/**
	 * Send the message and do not wait for an answer
	 * 
	 * @param data the message to be sent
	 */
	private static native void sendMessageAsync(String[] data);

	/**
	 * Send a response message
	 * 
	 * @param data the message to be sent
	 * @param msgID the message ID to reference
	 */
	private static native void sendResponseMesg(String[] data, int msgID);

	/**
	 * Send the message and wait for an answer
	 * 
	 * @param data the message to be sent
	 * @return the answer
	 */
	private static native String[] sendMessageSync(String[] data);

	/**
	 * Creates a SharedMemoryName including the user name, so that different users are isolated from each other.
	 * 
	 * @return SharedMemoryName String
	 */
	private static String getShmName() {
		// Each user gets a separate name; "unknown user" is used when user.name is unset.
		return "dtajax_" + System.getProperty("user.name", "unknown user");
	}

	/**
	 * Receive a dt message
	 * 
	 * @param msgID message id
	 * @param msgType message type
	 * @param data the message content
	 */
	private static void eventReceived(final int msgID, final int msgType, final String[] data) {
		Client.logInfo(TextUtils.merge("Received message with {0} contents (msgID: {1})",
				new Object[] { Integer.valueOf(data.length), Integer.valueOf(msgID) }));
		// /////////////////////////////////////////
		// post data to the message pump
		if (listener != null) {

			// synchronous message: a reply is expected
			if ((msgType & 4) == 4) {
				// Bit 4 marks a synchronous message. Only the latest one is remembered, so a newer
				// synchronous message replaces the earlier id.
				iLastMsgID = msgID;
				fHasReplyMessage = true;
			}

			// Listener exceptions are logged and not passed back to the caller.
			try {
				listener.receivedData(data);
			} catch (Exception e) {
				Client.logWarning(TextUtils.merge("Error handling message (msgID: {0})",
						new Object[] { Integer.valueOf(msgID) }), e);
			}
		}
	}

	/**
	 * <p>
	 * Is called from the application to check the first client property.
	 * </p>
	 * 
	 * @return boolean whether this is the first client
	 */
	public static boolean checkFirstclient() {
		// init runs only on the first call; later calls return the cached isClient answer.
		if (!alreadyInspected) {
			init(getShmName(), System.getProperty("java.io.tmpdir", ""));
			alreadyInspected = true;
		}
		return !isClient;
	}

	/**
	 * Set the communication listener
	 * 
	 * @param listener the listener to be set
	 */
	public static void setCommunicationListener(InterClientCommunicationListener listener) {
		InterclientCommunication.listener = listener;
	}

	/**
	 * Sends the session id as response to the last synchronous message, if a response is pending.
	 * 
	 * @param sessionID the id of the session to be opened
	 */
	public static void sendSessionRecordID(final String sessionID) {

		Client.logInfo(TextUtils.merge("Sending sessionid {0} - hasReply is {1}",
				new Object[] { sessionID, Boolean.valueOf(fHasReplyMessage) }));

		// The flag is cleared before sending, so each synchronous message gets at most one reply.
		if (fHasReplyMessage) {
			// only send result
			// synced messages need immediate response...
			fHasReplyMessage = false;
			// A null session id is sent as an empty string.
			String sendData = sessionID == null ? "" : sessionID;
			sendResponseMesg(new String[] { sendData }, iLastMsgID);
		}
	}

	/**
	 * Send a message to the first client and do not wait for an answer
	 * 
	 * @param data the message to be sent
	 */
	public static void sendMessage(final String[] data) {
		// isLibraryAvailable is not checked here, so callers must check it first.
		sendMessageAsync(data);
	}
}
