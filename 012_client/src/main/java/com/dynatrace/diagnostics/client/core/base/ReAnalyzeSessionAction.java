/*
 * Reprocesses a stored session against the current configuration through a chain of asynchronous
 * server calls, each answered by a listener that is handled in the UI. run fetches the session
 * metadata. A purepath session that needs conversion is converted after the user confirms.
 * Otherwise its filter base parameters are fetched to build a timeframe selector, which is shown
 * in a filter dialog unless skipDialog is set. reAnalyzeSession then checks free disk space when
 * the manager is a ServerCommunicationManager, before asking the server to reanalyze. The
 * conversion and the reanalysis paths both report their result through actionFinished, and the
 * sessionInfo field is shared between these callbacks.
 */
package com.dynatrace.diagnostics.client.core.base;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.ServerCommunicationManager;
import com.dynatrace.diagnostics.client.communication.UiSynchedCallListener;
import com.dynatrace.diagnostics.client.dialog.DialogCenter;
import com.dynatrace.diagnostics.client.dialog.FilterDialog;
import com.dynatrace.diagnostics.client.domain.session.ConvertSessionAction;
import com.dynatrace.diagnostics.core.datacenter.PurePathSessionUtils;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.Timeframes;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.sdk.ui.actions.ActionFinishEvent;
import com.dynatrace.diagnostics.sdk.ui.actions.AsyncActionFinishedListener;
import com.dynatrace.diagnostics.server.interfaces.FilterBaseParameters;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;
import com.dynatrace.diagnostics.server.shared.ExecPathSelector;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;

public class ReAnalyzeSessionAction extends AbstractAction {	
	
	private CommunicationManagerInterface communicationManager;
	private SessionReference sessionReference;
	private PurePathSessionInfo sessionInfo;
	/**
	 * When true, every exec path in the session's full timeframe is reanalyzed without showing the
	 * filter dialog.
	 */
	private final boolean skipDialog;
	
	public ReAnalyzeSessionAction(CommunicationManagerInterface communicationManager, SessionReference sessionReference, boolean skipDialog) {
		super("Process Configuration Changes...");
		this.communicationManager = communicationManager;
		this.sessionReference = sessionReference;
		this.skipDialog = skipDialog;
		setId(this.getClass().getName());
		setToolTipText("Reanalyze stored session for configuration changes");
		setImageDescriptor(ImageManager.instance().getImageDescriptor("store.gif"));
		setDisabledImageDescriptor(ImageManager.instance().getImageDescriptor("store_d.gif"));
		// The action starts enabled only if the user holds the permission to store application
		// sessions.
		setEnabled(communicationManager.hasPermission(new Permission[]{Permission.StoreApplicationSession}));
	}
	
	@Override
	public void run() {
		// Without a communication manager no server call can be made, so running does nothing.
		if (communicationManager == null) {
			return;
		}
		
		// Cleared at the start of each run; the callbacks below fill it in again.
		sessionInfo = null;
		UiSynchedCallListener<StoredSessionMetaData> receiver = new UiSynchedCallListener<StoredSessionMetaData>() {
			@Override
			protected void handleReturnValueInUI(StoredSessionMetaData returnValue) {
				assert returnValue.getType() == SessionMetaDataInterface.StoredSessionType.purepath;
				
				// Only purepath sessions are handled; for any other type the action stops here
				// with no message.
				if (returnValue.getType() == SessionMetaDataInterface.StoredSessionType.purepath) {
					sessionInfo = (PurePathSessionInfo)returnValue;
					Client.logDebug("Session Info: " + sessionInfo.getName() + " major: " + sessionInfo.getSessionMajorVersion() + " minor: " + sessionInfo.getSessionMinorVersion());
				}
				else {
					return;
				}
				
				// A session that must be converted first leads to a yes/no dialog. Any answer
				// other than yes ends the action, and yes starts convertSession.
				if( PurePathSessionUtils.isSessionConversionRequired(sessionInfo) ) {
					int res = DialogCenter.openConfirmDialog("Session needs to be converted before configuration changes can be processed.\nDo you want to create a converted session?");
					if( res != SWT.YES ) {
						return;
					}
						
					convertSession();
				} else {
					final UiSynchedCallListener<FilterBaseParameters> paramReceiver = new UiSynchedCallListener<FilterBaseParameters>() {
						@Override
						protected void handleReturnValueInUI(FilterBaseParameters returnValue) {
							FilterBaseParameters filterBaseParameters = returnValue;
							DefaultExecPathSelector execPathSelector = new DefaultExecPathSelector();
							// The timeframe runs from the session's oldest to its newest exec path
							// date, in milliseconds from getTime, so by default the selector
							// covers every recorded path.
							long oldest = filterBaseParameters.getOldestExecPathDate().getTime();
							long newest = filterBaseParameters.getNewestExecPathDate().getTime();
							LocationIndependentTimeframe timeframe = Timeframes.createCustom(oldest, newest);
							execPathSelector.setTimeframe(timeframe);
							
							if (skipDialog) {
								// With allSelection and the full-session timeframe, the session is
								// reanalyzed without asking the user.
								execPathSelector.setMode(ExecPathSelector.Mode.allSelection);
								reAnalyzeSession("Process Configuration Changes", execPathSelector);
							} else {
								FilterDialog dialog = new FilterDialog(Client.getShell(), execPathSelector, filterBaseParameters.getAgentInfos(), filterBaseParameters.getAvailableAPIs());
								int res = dialog.open();
								// Cancelling the dialog ends the action with no reanalysis; on OK,
								// the selector as edited by the user is used.
								if (res == Window.OK) {
									reAnalyzeSession("Process Configuration Changes", dialog.getExecPathFilter());
								}
							}
						}			

						@Override
						public boolean showInDialog() {
							return false;
						}

						@Override
						protected boolean runAsyncInUI() {
							return true;
						}
					};
					communicationManager.getFilterBaseParameters(paramReceiver, sessionReference);
				}
			}

			@Override
			public boolean showInDialog() {
				return false;
			}

			@Override
			protected boolean runAsyncInUI() {
				return true;
			}
		};
		communicationManager.getSessionMetaData(receiver, sessionReference, true);
	}
	
	/**
	 * Only a ServerCommunicationManager is asked for free session disk space first; any other
	 * manager goes straight to the reanalysis.
	 */
	public void reAnalyzeSession(String title, ExecPathSelector filter) {
		if(communicationManager instanceof ServerCommunicationManager) {
			final ServerCommunicationManager asyncServer =  (ServerCommunicationManager) communicationManager;
			UiSynchedCallListener<Boolean> freeDiskSpaceListener = new UiSynchedCallListener<Boolean>() {
				@Override
				protected void handleReturnValueInUI(Boolean returnValue) {
					boolean diskSpaceAvailable = returnValue.booleanValue();
					// Without enough disk space, the quota dialog is shown and no reanalysis
					// starts.
					if(!diskSpaceAvailable) {
						DialogCenter.openDiskspaceQuotaDialog(Client.getShell(), asyncServer);
						return;
					}
					internalReAnalyzeSession(filter);
				}
				@Override
				public boolean showInDialog() {
					return false;
				}
			};
			asyncServer.checkFreeSessionDiskspace(freeDiskSpaceListener);
		} else {
			internalReAnalyzeSession(filter);		
		}
	}

	private void internalReAnalyzeSession(ExecPathSelector filter) {		
		UiSynchedCallListener<PurePathSessionInfo> receiver = new UiSynchedCallListener<PurePathSessionInfo>() {

			@Override
			protected void handleReturnValueInUI(PurePathSessionInfo returnValue) {
				// The server returns the reanalyzed session's info, which becomes this action's
				// finish result.
				sessionInfo = returnValue;
				ReAnalyzeSessionAction.this.actionFinished(new ActionFinishEvent(sessionInfo));
			}

			@Override
			public boolean showInDialog() {
				return true;
			}
			
			@Override
			protected boolean runAsyncInUI() {
				return true;
			}
		};
		communicationManager.reAnalyzeSession(receiver, sessionReference, filter, true);
	}
	
	/**
	 * Delegates to ConvertSessionAction and forwards its finish event as this action's own,
	 * logging the converted session's name and version when a result is present.
	 */
	public void convertSession() {
		ConvertSessionAction convertSessionAction = new ConvertSessionAction(communicationManager, sessionReference);
		convertSessionAction.setFinishListener(new AsyncActionFinishedListener() {
			@Override
			public void actionFinished(ActionFinishEvent event) {
				// This local variable hides the field, so the field is not set from the conversion
				// result.
				PurePathSessionInfo sessionInfo = (PurePathSessionInfo) event.getResult();
				if(sessionInfo != null) {
					Client.logDebug("Session Info: " + sessionInfo.getName() + " major: " + sessionInfo.getSessionMajorVersion() + " minor: " + sessionInfo.getSessionMinorVersion());
				}
				ReAnalyzeSessionAction.this.actionFinished(event);
			}
		});
		convertSessionAction.run();
	}
}
