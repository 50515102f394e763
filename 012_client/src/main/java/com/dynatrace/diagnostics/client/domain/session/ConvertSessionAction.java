package com.dynatrace.diagnostics.client.domain.session;

import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.UiSynchedCallListener;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.sdk.ui.actions.ActionFinishEvent;

/**
 * Action to convert a session.
 * 
 * The {@link #run() run} method uses the {@link CommunicationManagerInterface communication
 * manager} with an anonymous {@link UiSynchedCallListener} to convert the session. 
 * When the conversion is finished, the resulting {@link StoredSessionMetaData} is 
 * reported as an {@link ActionFinishEvent} in the UI thread.
 */

public class ConvertSessionAction 
	extends AbstractAction {
	
	private CommunicationManagerInterface communicationManager = null;
	private SessionReference sessionReference = null;
	/**
	 * This holds the last conversion result. It is null until the callback has run and can stay
	 * null if the server returns none.
	 */
	private StoredSessionMetaData sessionInfo = null;
	
	
	/**
	 * Create an action to convert a session.
	 * 
	 * @param communicationManager - to access the communication component for conversion
	 * @param sessionReference - of session to convert
	 */
	
	public ConvertSessionAction(CommunicationManagerInterface communicationManager, SessionReference
			sessionReference) {
		super("Convert Session...");
		this.communicationManager = communicationManager;
		this.sessionReference = sessionReference;
	}
	
	
	/**
	 * @see #convertSession()
	 */
	
	@Override
	public void run() {
		this.convertSession();
	}
	
	
	/**
	 * Convert the session.
	 * 
	 * The session to convert is identified by the {@link SessionReference session
	 * reference} specified in the {@link #ConvertSessionAction(CommunicationManagerInterface, SessionReference)
	 * constructor}.
	 * 
	 * The {@link CommunicationManagerInterface communication manager} receives the
	 * conversion instruction. When the conversion is finished, the resulting meta data
	 * is reported via {@link #actionFinished(ActionFinishEvent)} in the UI thread.
	 */
	
	protected void convertSession() {
		
		this.communicationManager.convertSession(
				new UiSynchedCallListener<StoredSessionMetaData>() {
					
					@Override
					protected void handleReturnValueInUI(StoredSessionMetaData returnValue) {
						// The field is set before actionFinished fires, so the field and the event
						// carry the same object.
						sessionInfo = returnValue;
						actionFinished(new ActionFinishEvent(ConvertSessionAction.this.sessionInfo));
					}
					
					@Override
					public boolean showInDialog() {
						// Results of this call are shown in a dialog.
						return true;
					}

					@Override
					protected boolean runAsyncInUI() {
						// The callback is posted asynchronously to the UI thread, so
						// convertSession returns before actionFinished is called.
						return true;
					}
				}
				, this.sessionReference
				, true
			);
			
	}

}
