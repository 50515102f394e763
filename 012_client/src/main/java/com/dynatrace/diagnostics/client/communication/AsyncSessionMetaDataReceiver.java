/*
 * Fetches the metadata of a stored session from the server and hands it to
 * sessionMetaDataReceived, which this abstract class does not implement. receiveSessionMetaData
 * looks up the communication manager for the fixed source reference. With no manager it reports
 * null at once; otherwise it requests the metadata only from the connection callbacks. The
 * listener maps errors and cancellations to a null result, and each outcome of the server call is
 * also stored on the StoredSessionReference.
 */
package com.dynatrace.diagnostics.client.communication;

import com.dynatrace.diagnostics.communication.tcp.session.Session;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataReceiverInterface;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;

public abstract class AsyncSessionMetaDataReceiver
  implements SessionMetaDataReceiverInterface
{
  private AbstractSourceReference sourceReference;

  public AsyncSessionMetaDataReceiver(AbstractSourceReference sourceReference)
  {
    // A null reference is rejected here, so the lookup in receiveSessionMetaData always has a key.
    if (sourceReference != null)
      this.sourceReference = sourceReference;
    else
      throw new IllegalArgumentException("SourceReference must not be null");
  }

  public final void receiveSessionMetaData(final StoredSessionReference storedSessionReference)
  {
    final CommunicationManagerInterface communicationManager = CommunicationRegistry.getInstance().getCommunicationManager(this.sourceReference);
    if (communicationManager == null) {
      // Without a manager the subclass still gets a callback, with null, and the reference is left
      // untouched.
      sessionMetaDataReceived(null);
    } else {
      new CommunicationManagerEstablishmentHelper(communicationManager) {

      	@Override
        public void notifyAlreadyEstablished(ConnectEvent event, Session session)
        {
          notifyEstablishmentSuccessful(event, session);
        }

        @Override
        public void notifyEstablishmentSuccessful(ConnectEvent event, Session session) {
          super.notifyEstablishmentSuccessful(event, session);
          AsyncSessionMetaDataReceiver.this.internalReceiveSessionMetaData(communicationManager, storedSessionReference);
        }
      };
	      // connect is called after the helper is created. The actual request is made from the
	      // helper's callbacks, not here.
	      communicationManager.connect();
    }
  }

  private void internalReceiveSessionMetaData(CommunicationManagerInterface communicationManager, final StoredSessionReference storedSessionReference) {
    CallListener<StoredSessionMetaData> callListener = new CallListener<StoredSessionMetaData>()
    {
      public void handleCancel(StoredSessionMetaData result) {
        // Cancel and error both collapse to a null result through the same path as success.
        handleReturnValue(null);
      }

      public void handleError(Throwable error) {
        handleReturnValue(null);
      }

      public void handleReturnValue(StoredSessionMetaData result) {
        AsyncSessionMetaDataReceiver.this.sessionMetaDataReceived(result);
        // Runs after the subclass callback, so the reference receives the metadata, or null, only
        // afterwards.
        storedSessionReference.setSessionMetaData(result);
      }

      public boolean showInDialog() {
        return false;
      }
    };
    // The flag is false and showInDialog returns false, so no dialog is requested for this call.
    communicationManager.getSessionMetaData(callListener, storedSessionReference, false);
  }
}
