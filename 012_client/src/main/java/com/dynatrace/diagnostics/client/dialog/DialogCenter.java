package com.dynatrace.diagnostics.client.dialog;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.ManageServerPreferencesAction;
import com.dynatrace.diagnostics.client.communication.ServerCommunicationManager;
import com.dynatrace.diagnostics.client.communication.configuration.ServerPreferencesDialog;
import com.dynatrace.diagnostics.client.dialog.source.SourceContentDialog;
import com.dynatrace.diagnostics.client.util.HelpManager;
import com.dynatrace.diagnostics.sdk.dashboard.requests.HotSensorPlacementAgentResult;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.util.compatible.Version;

import java.util.Map;
import java.util.Vector;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

/**
 * This class offers several helper methods to interface common SWT *Dialogs.
 */
public class DialogCenter {

	/**
	 * The severities are the IStatus values themselves, so IStatus constants can be passed
	 * directly.
	 */
	public static final int SEVERITY_WARNING = IStatus.WARNING;
	public static final int SEVERITY_ERROR = IStatus.ERROR;
	public static final int SEVERITY_INFORMATION = IStatus.INFO;

	public static final String SEVERITY_WARNING_TEXT = "Warning";
	public static final String SEVERITY_ERROR_TEXT = "Error";
	public static final String SEVERITY_INFO_TEXT = "Info";
	
	/**
	 * Global switch for all callers. Once avoidDialogPopup() sets it to false, nothing in this
	 * class sets it back. Several methods ignore it: openException, the confirm, question,
	 * remember-decision, permission-denied and license dialogs all still open.
	 */
	private static boolean SHOW_DIALOG = true;
	
	/**
	 * Vector keeps add and remove synchronized. Notification iterates over a clone, so a listener
	 * may register or unregister during its callback without breaking the loop.
	 */
	private static Vector<SuppressedDialogListener> listeners = new Vector<SuppressedDialogListener>();
	
	public static void avoidDialogPopup(){
		SHOW_DIALOG = false;
	}

	public static void addSuppressedDialogListener(SuppressedDialogListener listener) {
		listeners.add(listener);
	}
	
	public static void removeSuppressedDialogListener(SuppressedDialogListener listener) {
		listeners.remove(listener);
	}
	
	/**
	 * Logs at the level matching the severity and then always shows the error dialog, even when
	 * popups are suppressed. Any severity other than warning or error is logged as info and
	 * labelled "Info".
	 */
	private static int open(String contextErrorMessage, int severityType, int responseType,
			Throwable exception) {
		String severity = SEVERITY_INFO_TEXT;
		switch (severityType) {
			case SEVERITY_WARNING:
				Client.logWarning(contextErrorMessage, exception);
				severity = SEVERITY_WARNING_TEXT;
				break;
			case SEVERITY_ERROR:
				Client.logSevere(contextErrorMessage, exception);
				severity = SEVERITY_ERROR_TEXT;
				break;
			default:
				Client.logInfo(contextErrorMessage, exception);
				break;
		}
		InternalErrorDialog messageDialogContent = InternalErrorDialog.getInstance(severityType, responseType,
																				severity, contextErrorMessage,
																				exception);
		return messageDialogContent.open();
	}
		
	/**
	 * Path taken instead of a "don't show again" dialog while popups are suppressed. It logs the
	 * message and informs the listeners, then returns a fixed code instead of a user choice. Only
	 * the "servermemorywarning" id gets 0; every other id gets 1.
	 */
	private static int open(Shell parentShell, String dialogId, String title, String message, int severityType) {
		switch (severityType) {
		case SEVERITY_WARNING:
			Client.logWarning(message);
			break;
		case SEVERITY_ERROR:
			Client.logSevere(message);
			break;
		default:
			Client.logInfo(message);
			break;
		}
		
		notifyListenersDialogSuppressed(parentShell, dialogId, title, message, severityType);
		
		if ("servermemorywarning".equals(dialogId)) {
			return 0;
		} else {
			return 1;
		}
	}
	
	/**
	 * The unchecked cast is safe because the clone of a Vector is a Vector with the same element
	 * type.
	 */
	private static void notifyListenersDialogSuppressed(Shell parentShell, String dialogId, String title, String message, int severityType) {
		Vector<SuppressedDialogListener> copy = (Vector<SuppressedDialogListener>) listeners.clone();
		for (SuppressedDialogListener listener: copy) {
			listener.dialogSuppressed(parentShell, dialogId, title, message, severityType);
		}
	}

	/**
	 * Shows a MessageDialog with Details
	 */
	public static int openException(	String message, Throwable exception) {
		return open(message, SEVERITY_ERROR, 10, exception);
	}

	/**
	 * Opens a warning dialog to display the specified message.
	 * @param message a human-readable message, localized to the
	 *    current locale.
	 */
	public static void openWarning(String message) {
		openWarning(message, Client.getShell());
	}

	/**
	 * Opens an information dialog to display the specified message.
	 * @param message a human-readable message, localized to the
	 *    current locale.
	 */
	public static void openInformation(String message) {
		openInformation(message, Client.getShell());
	}

	/**
	 * Opens an error dialog to display the specified message.
	 * @param message a human-readable message, localized to the
	 *    current locale.
	 */
	public static void openError(String message) {
		openError(message, Client.getShell());
	}

	/** Opens the dialog on the specified parent shell. */
	public static void openWarning(String message, Shell parentShell) {
		openWarning("Warning", message, parentShell);
	}
	
	/** Opens the dialog on the specified parent shell. */
	public static void openWarning(String title, String message, Shell parentShell) {
		// When suppressed, this and the other plain message methods below neither log nor notify
		// listeners, unlike the "don't show again" variants.
		if (SHOW_DIALOG) {
			MessageDialog.openWarning(parentShell, title, message);
		}
	}

	public static void openInformation(String message, Shell parentShell) {
		if (SHOW_DIALOG) {
			MessageDialog.openInformation(parentShell, "Information", message);
		}
	}

	public static void openInformation(String title,String  message, Shell parentShell) {
		if (SHOW_DIALOG) {
			MessageDialog.openInformation(parentShell, title, message);
		}
	}

	/** Opens the dialog on the specified parent shell. */
	public static void openError(String message, Shell parentShell) {
		if (SHOW_DIALOG) {
			MessageDialog.openError(parentShell, "Error", message);
		}
	}

	/**
	 * Opens a Dialog to inform that a server restart is required.
	 * 
	 * @param parentShell the parent shell of the dialog
	 * @param message	the Message explaining the reason and fix/workaround (e.g. Restart now/later)
	 * @return returns <code>true</code>, if the user decided to restart now, or <code>false</code>, if the
	 * 		Dialog is deactivated or the user restarts later.
	 */
	public static boolean openRestartServerDialog(Shell parentShell, String message) {
		return openRestartRequiredDialog(parentShell, Version.getServerName(), message, false);
	}

	/**
	 * Opens a Dialog to inform that a client restart is required.
	 * 
	 * @param parentShell the parent shell of the dialog
	 * @param message	the Message explaining the reason and fix/workaround (e.g. Restart now/later)
	 * @return returns <code>true</code>, if the user decided to restart now, or <code>false</code>, if the
	 * 		DialogCenter is deactivated or the user restarts later.
	 */
	public static boolean openRestartClientDialog(Shell parentShell, String message) {
		return openRestartRequiredDialog(parentShell, Version.getClientName(), message, false);
	}
	
	/**
	 * Opens a Dialog to inform that a client restart is required.
	 * 
	 * @param parentShell the parent shell of the dialog
	 * @param message	the Message explaining the reason and fix/workaround (e.g. Restart now/later)
	 * @return returns <code>true</code>, if the user decided to restart now, or <code>false</code>, if the
	 * 		DialogCenter is deactivated or the user restarts later.
	 */
	public static boolean openRestartClientDialog(Shell parentShell, String message, boolean preselectRestartNow) {
		return openRestartRequiredDialog(parentShell, Version.getClientName(), message, preselectRestartNow);
	}

	private static boolean openRestartRequiredDialog(Shell parentShell, String target, String message,
			boolean preselectRestartNow) {
		if (SHOW_DIALOG) {
			// "Restart Later" (index 1) is the default button unless the caller asks to preselect
			// "Restart Now".
			int defaultIndex = 1;
			if (preselectRestartNow) {
				defaultIndex = 0;
			}
			
			MessageDialog restartDialog = new MessageDialog(parentShell,
					TextUtils.merge("{0} Restart Required", new Object[]{target}), null, message,
					MessageDialog.QUESTION, new String[] {"Restart Now", "Restart Later"}, defaultIndex);
			int result = restartDialog.open();
			// Only the first button means restart now. Any other result, including closing the
			// window, returns false.
			if (result == 0) {
				return true;
			}
		}
		return false;
	}

	public static void openDiskspaceQuotaDialog(Shell parentShell,
			ServerCommunicationManager serverCommunicationManager) {
		if (SHOW_DIALOG) {
			String title = "Session diskspace quota exceeded";
			String msg = "The session diskspace quota has been exceeded. Either delete existing sessions or increase the quota.";
			MessageDialog dialog = new MessageDialog(parentShell, title, null, msg, MessageDialog.INFORMATION,
					new String[] { IDialogConstants.OK_LABEL, "Configure..." }, 0);
			int result = dialog.open();
			// Only the "Configure..." button opens the server preferences. OK (0) and closing the
			// dialog without a button (-1) do nothing.
			if (result != 0 && result != -1) {
				ManageServerPreferencesAction.instance().editServerPreferences(serverCommunicationManager,
						ServerPreferencesDialog.ServerConfigurationMode.directories);
			}
		}
	}
	
	public static void openHotSensorPlacementResultDialog(Shell parent, String message,  Map<String, HotSensorPlacementAgentResult> result) {
		if(SHOW_DIALOG) {
			HotSensorPlacementResultDialog dialog = new HotSensorPlacementResultDialog(parent, message, result);
			dialog.open();
		}
	}
	
	/**
	 * Opens a source code dialog with the specified title and with the specified content.
	 * 
	 * If the <code>highlightedText</code> or one of the elements in <code>keywords</code> occur
	 * in <code>content</code>, they are highlighted in the source code view.
	 * 
	 * @param title the title string
	 * @param content the (plain text) source code
	 * @param highlightedText an optional text to highlight in the source code view
	 * @param keywords a list of source code keywords that are highlighted as well
	 * 
	 * @return the code returned by the source code dialog
	 */
	public static int openSourceCodeDialog(String title, String content, String highlightedText, String[] keywords) {
		return SourceContentDialog.openPlain(title, content, highlightedText, keywords);
	}
	
	/**
	 * Opens a simple pop-up containing the specified question. The dialog offers Ok and Cancel
	 * buttons, and sets the title to "Confirm".
	 * 
	 * @param question the question phrased as binary decision (=closed question)
	 * @return SWT.YES or SWT.NO depending on the users choice
	 */
	public static int openConfirmDialog(String question) {
		return openConfirmDialog("Confirm", question);
	}
	
	public static int openConfirmDialog(String title, String question) {
		// Not gated by SHOW_DIALOG. It always asks the user, even when other popups are
		// suppressed.
		boolean confirmed = MessageDialog.openConfirm(Client.getShell(), title, question);
		if (confirmed) {
			return SWT.YES;
		} else {
			return SWT.NO;
		}
	}
	
	public static int openConfirmCancelDialog(String title, String message) {
		// Cancel is the default button.
		MessageDialog dialog = new MessageDialog(
				Client.getShell(), title, null, message, MessageDialog.QUESTION,
				new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL, IDialogConstants.CANCEL_LABEL }, 2);
		int result = dialog.open();
		switch(result) {
		case 0:
			return SWT.YES;
		case 1:
			return SWT.NO;
		// Closing the window without a button, and any other unexpected code, maps to SWT.CANCEL.
		default:
			return SWT.CANCEL;
		}
	}
	
	/**
	 * Opens a simple dialog asking the user a number of questions (which can be answered 
	 * with Yes or No).
	 * @param title - a title
	 * @param questions - the questions displayed in the dialog
	 * @param isWarning - show a warning icon in the dialog
	 * @return an Array of integers representing the questions with the index of the entry in 
	 *         the questions array, where the user confirmed it. 
	 */
	public static Integer[] openMultipleYesNoQuestionDialog(String title, String[] questions, boolean isWarning) {
		MultipleYesNoQuestionDialog dialog = new MultipleYesNoQuestionDialog(Client.getShell(), title, questions, isWarning);
		dialog.open();
		return dialog.getConfirmedQuestionIdices();
	}
	
	/**
	 * Opens a Dont show again information-dialog.
	 * Before doing that it checks the preference-store, if it should be shown or skipped.
	 * The Dialog sets the parent-Shell to the Client.getShell() shell.
	 * It sets as title the "Information" string.
	 * 
	 * @see DontShowAgainMessageDialog
	 * @see Client#getShell()
	 * 
	 * @param dialogId the dialog ID is used as key for loading/saving the "don't show again"-selection; Make sure to keep the ID distinct, otherwise you get mixed up with selections from other dialogs!
	 * @param message the message shown in the Dialog
	 * @return the result of the Dialog; if dialogs are suppressed, 0 for the server memory warning and 1 otherwise.
	 */
	public static int openDontShowAgainInformationDialog(String dialogId, String message) {
		return openDontShowAgainInformationDialog(Client.getShell(), dialogId, message);
	}
	
	/**
	 * Opens a Dont show again information-dialog.
	 * Before doing that it checks the preference-store, if it should be shown or skipped.
	 * It sets as title the "Information" string.
	 * 
	 * @see DontShowAgainMessageDialog
	 * 
	 * @param parentShell the parent shell of the dialog
	 * @param dialogId the dialog ID is used as key for loading/saving the "don't show again"-selection; Make sure to keep the ID distinct, otherwise you get mixed up with selections from other dialogs!
	 * @param message the message shown in the Dialog
	 * @return the result of the Dialog; if dialogs are suppressed, 0 for the server memory warning and 1 otherwise.
	 */
	public static int openDontShowAgainInformationDialog(Shell parentShell, String dialogId, String message) {
		return openDontShowAgainInformationDialog(parentShell, dialogId, "Information", message);
	}

	/**
	 * Opens a Dont show again information-dialog.
	 * Before doing that it checks the preference-store, if it should be shown or skipped.
	 * 
	 * @see DontShowAgainMessageDialog
	 * 
	 * @param parentShell the parent shell of the dialog
	 * @param dialogId the dialog ID is used as key for loading/saving the "don't show again"-selection; Make sure to keep the ID distinct, otherwise you get mixed up with selections from other dialogs!
	 * @param title the title of the dialog
	 * @param message the message shown in the Dialog
	 * @return the result of the Dialog; if dialogs are suppressed, 0 for the server memory warning and 1 otherwise.
	 */
	public static int openDontShowAgainInformationDialog(Shell parentShell, String dialogId, String title, String message) {
		if (SHOW_DIALOG) {
			DontShowAgainMessageDialog dialog = DontShowAgainMessageDialog.createInformationDialog(parentShell, dialogId, title, message);
			return dialog.open();
		} else {
			// No dialog is shown, so the fixed code from the suppressed path is returned instead.
			return DialogCenter.open(parentShell, dialogId, title, message, SEVERITY_INFORMATION);
		}
	}

	/**
	 * Opens a Dont show again information-dialog.
	 * Before doing that it checks the preference-store, if it should be shown or skipped.
	 * 
	 * @see DontShowAgainMessageDialog
	 * 
	 * @param parentShell the parent shell of the dialog
	 * @param dialogId the dialog ID is used as key for loading/saving the "don't show again"-selection; Make sure to keep the ID distinct, otherwise you get mixed up with selections from other dialogs!
	 * @param title the title of the dialog
	 * @param message the message shown in the Dialog
	 * @param setBlockOnOpen whether to call setBlockOnOpen(...) for the dialog (boolean)
	 * @return the result of the Dialog; if dialogs are suppressed, 0 for the server memory warning and 1 otherwise.
	 */
	public static int openDontShowAgainInformationDialog(Shell parentShell, String dialogId, String title, String message, boolean setBlockOnOpen) {
		if (SHOW_DIALOG) {
			DontShowAgainMessageDialog dialog = DontShowAgainMessageDialog.createInformationDialog(parentShell, dialogId, title, message);
			// The flag is set after creation and before open(), the only point where it affects
			// how open() behaves.
			dialog.setBlockOnOpen(setBlockOnOpen);
			return dialog.open();
		} else {
			return DialogCenter.open(parentShell, dialogId, title, message, SEVERITY_INFORMATION);
		}
	}
	
	/**
	 * Opens a Dont show again warning-dialog.
	 * Before doing that it checks the preference-store, if it should be shown or skipped.
	 * The Dialog sets the parent-Shell to the Client.getShell() shell.
	 * It sets as title the "Warning" string.
	 * 
	 * @see DontShowAgainMessageDialog
	 * @see Client#getShell()
	 * 
	 * @param dialogId the dialog ID is used as key for loading/saving the "don't show again"-selection; Make sure to keep the ID distinct, otherwise you get mixed up with selections from other dialogs!
	 * @param message the message shown in the Dialog
	 * @param addCancel if an additional Cancel-button should be shown
	 * @return the result of the Dialog; if dialogs are suppressed, 0 for the server memory warning and 1 otherwise.
	 */
	public static int openDontShowAgainWarningDialog(String dialogId, String message, boolean addCancel) {
		return openDontShowAgainWarningDialog(Client.getShell(), dialogId, message, addCancel);
	}
	
	/**
	 * Opens a Dont show again warning-dialog.
	 * Before doing that it checks the preference-store, if it should be shown or skipped.
	 * It sets as title the "Warning" string.
	 * 
	 * @see DontShowAgainMessageDialog
	 * 
	 * @param parentShell the parent shell of the dialog
	 * @param dialogId the dialog ID is used as key for loading/saving the "don't show again"-selection; Make sure to keep the ID distinct, otherwise you get mixed up with selections from other dialogs!
	 * @param message the message shown in the Dialog
	 * @param addCancel if an additional Cancel-button should be shown
	 * @return the result of the Dialog; if dialogs are suppressed, 0 for the server memory warning and 1 otherwise.
	 */
	public static int openDontShowAgainWarningDialog(Shell parentShell, String dialogId, String message, boolean addCancel) {
		return openDontShowAgainWarningDialog(parentShell, dialogId, "Warning", message, addCancel);
	}

	/**
	 * Opens a Dont show again warning-dialog.
	 * Before doing that it checks the preference-store, if it should be shown or skipped.
	 * 
	 * @see DontShowAgainMessageDialog
	 * 
	 * @param parentShell the parent shell of the dialog
	 * @param dialogId the dialog ID is used as key for loading/saving the "don't show again"-selection; Make sure to keep the ID distinct, otherwise you get mixed up with selections from other dialogs!
	 * @param title the title of the dialog
	 * @param message the message shown in the Dialog
	 * @param addCancel if an additional Cancel-button should be shown
	 * @return the result of the Dialog; if dialogs are suppressed, 0 for the server memory warning and 1 otherwise.
	 */
	public static int openDontShowAgainWarningDialog(Shell parentShell, String dialogId, String title, String message, boolean addCancel) {
		if (SHOW_DIALOG) {
			DontShowAgainMessageDialog dialog = DontShowAgainMessageDialog.createWarningDialog(parentShell, dialogId, title, message, addCancel);
			return dialog.open();
		} else {
			return DialogCenter.open(parentShell, dialogId, title, message, SEVERITY_WARNING);
		}
	}


	/**
	 * Opens a Dont show again warning-dialog with the given buttons.
	 * Before doing that it checks the preference-store, if it should be shown or skipped.
	 * 
	 * @see DontShowAgainMessageDialog
	 * 
	 * @param parentShell the parent shell of the dialog
	 * @param dialogId the dialog ID is used as key for loading/saving the "don't show again"-selection; Make sure to keep the ID distinct, otherwise you get mixed up with selections from other dialogs!
	 * @param title the title of the dialog
	 * @param message the message shown in the Dialog
	 * @param buttons the labels of the buttons
	 * @return the result of the Dialog; if dialogs are suppressed, 0 for the server memory warning and 1 otherwise.
	 */
	public static int openDontShowAgainWarningDialog(Shell parentShell, String dialogId, String title, String message, String[] buttons) {
		if (SHOW_DIALOG) {
			DontShowAgainMessageDialog dialog = new DontShowAgainMessageDialog(parentShell, dialogId, title, null,
					message, MessageDialog.WARNING, buttons, 0);
			return dialog.open();
		} else {
			return DialogCenter.open(parentShell, dialogId, title, message, SEVERITY_WARNING);
		}
	}

	/**
	 * Opens a Dont show again confirm-dialog.
	 */
	public static boolean openDontShowAgainConfirmDialog(Shell parentShell, String dialogId, String title, String question) {
		if (SHOW_DIALOG) {
			DontShowAgainMessageDialog dialog = DontShowAgainMessageDialog.createConfirmDialog(parentShell, dialogId, title, question);
			int result = dialog.open();
			// Both 0 and -11 count as confirmed; every other code counts as declined. When popups
			// are suppressed this returns true without logging or notifying listeners.
			return result == 0 || result == -11;
		} else {
			return true;
		}
	}

	/**
	 * Opens a Remember decision option-dialog.
	 * Before doing that it checks the preference-store, if it should be shown or skipped.
	 * The Dialog sets the parent-Shell to the Client.getShell() shell.
	 * It sets as title by default the "Information" string.
	 * 
	 * @see RememberDecisionMessageDialog
	 * @see Client#getShell()
	 * 
	 * @param dialogId the dialog ID is used as key for loading/saving the "don't show again"-selection; Make sure to keep the ID distinct, otherwise you get mixed up with selections from other dialogs!
	 * @param message the message shown in the Dialog
	 * @return How to continue:	-1 - Abort
	 * 							0 -	Save, then Continue
	 * 							1 - Continue without saving
	 *         could also be like the values from <code>DontShowAgainMessageDialog</code>!
	 */
	public static int openRememberDecisionInformationDialog(String dialogId, String message) {
		return openRememberDecisionInformationDialog(Client.getShell(), dialogId, message);
	}
	
	/**
	 * Opens a Remember decision option-dialog.
	 * Before doing that it checks the preference-store, if it should be shown or skipped.
	 * It sets as title by default the "Information" string.
	 * 
	 * @see RememberDecisionMessageDialog
	 * 
	 * @param parentShell the parent shell of the dialog
	 * @param dialogId the dialog ID is used as key for loading/saving the "don't show again"-selection; Make sure to keep the ID distinct, otherwise you get mixed up with selections from other dialogs!
	 * @param message the message shown in the Dialog
	 * @return How to continue:	-1 - Abort
	 * 							0 -	Save, then Continue
	 *							1 - Continue without saving
	 *         could also be like the values from <code>DontShowAgainMessageDialog</code>!
	 */
	public static int openRememberDecisionInformationDialog(Shell parentShell, String dialogId, String message) {
		// Remember-decision dialogs always open, regardless of SHOW_DIALOG.
		RememberDecisionMessageDialog dialog = RememberDecisionMessageDialog.createInformationDialog(parentShell, dialogId, "Information", message);
		return dialog.open();
	}
	
	/**
	 * Opens a Remember decision option-dialog.
	 * Before doing that it checks the preference-store, if it should be shown or skipped.
	 * It sets as title by default the "Warning" string.
	 * 
	 * @see RememberDecisionMessageDialog
	 * @see Client#getShell()
	 * 
	 * @param dialogId the dialog ID is used as key for loading/saving the "don't show again"-selection; Make sure to keep the ID distinct, otherwise you get mixed up with selections from other dialogs!
	 * @param message the message shown in the Dialog
	 * @return How to continue:	-1 - Abort
	 * 							0 -	Save, then Continue
	 * 							1 - Continue without saving
	 *         could also be like the values from <code>DontShowAgainMessageDialog</code>!
	 */
	public static int openRememberDecisionWarningDialog(String dialogId, String message) {
		return openRememberDecisionWarningDialog(Client.getShell(), dialogId, message);
	}
	
	/**
	 * Opens a Remember decision option-dialog.
	 * Before doing that it checks the preference-store, if it should be shown or skipped.
	 * It sets as title the "Warning" string.
	 * 
	 * @see RememberDecisionMessageDialog
	 * 
	 * @param parentShell the parent shell of the dialog
	 * @param dialogId the dialog ID is used as key for loading/saving the "don't show again"-selection; Make sure to keep the ID distinct, otherwise you get mixed up with selections from other dialogs!
	 * @param message the message shown in the Dialog
	 * @return How to continue:	-1 - Abort
	 * 							0 -	Save, then Continue
	 *							1 - Continue without saving
	 *         could also be like the values from <code>DontShowAgainMessageDialog</code>!
	 */
	public static int openRememberDecisionWarningDialog(Shell parentShell, String dialogId, String message) {
		RememberDecisionMessageDialog dialog = RememberDecisionMessageDialog.createWarningDialog(parentShell, dialogId, "Warning", message);
		return dialog.open();
	}


	/**
	 * Opens a Remember decision question-dialog.
	 * Before doing that it checks the preference-store, if it should be shown or skipped.
	 * The Dialog sets the parent-Shell to the Client.getShell() shell.
	 * It sets as title by default the {@link Client} name string.
	 * 
	 * @see RememberDecisionMessageDialog
	 * @see Client#getShell()
	 * 
	 * @param dialogId the dialog ID is used as key for loading/saving the "don't show again"-selection; Make sure to keep the ID distinct, otherwise you get mixed up with selections from other dialogs!
	 * @param question the question (useful if it can be phrased as binary decision)
	 * @return How to continue:	IDialogConstants.YES_ID - Save, then Continue
	 *         					IDialogConstants.NO_ID - Continue without saving
	 *         					IDialogConstants.CLOSE_ID - Abort
	 */
	public static int openRememberDecisionQuestionDialog(Shell parentShell, String dialogId, String question) {
		// The dialog is always parented to Client.getShell().
		RememberDecisionMessageDialog dialog = RememberDecisionMessageDialog.createQuestionDialog(
				Client.getShell(), dialogId, Version.getClientName(), question);
		final int resultIndex = dialog.open();
		// Closing the dialog (-1), and any code other than 0 or 1, maps to CLOSE_ID, which callers
		// treat as abort.
		switch (resultIndex) {
			case -1:
				return IDialogConstants.CLOSE_ID;
			case 0:
				return IDialogConstants.YES_ID;
			case 1:
				return IDialogConstants.NO_ID;
			default:
				return IDialogConstants.CLOSE_ID;
		}
	}
	
	/**
	 * Opens a Remember decision question-dialog.
	 * Before doing that it checks the preference-store, if it should be shown or skipped.
	 * It sets as title by default the {@link Client} name string.
	 * 
	 * @see RememberDecisionMessageDialog
	 * @see Client#getShell()
	 * 
	 * @param dialogId the dialog ID is used as key for loading/saving the "don't show again"-selection; Make sure to keep the ID distinct, otherwise you get mixed up with selections from other dialogs!
	 * @param question the question (useful if it can be phrased as binary decision)
	 * @return How to continue:	IDialogConstants.YES_ID - Save, then Continue
	 *         					IDialogConstants.NO_ID - Continue without saving
	 *         					IDialogConstants.CLOSE_ID - Abort
	 */
	public static int openRememberDecisionQuestionDialog(String dialogId, String question) {
		return openRememberDecisionQuestionDialog(Client.getShell(), dialogId, question);
	}
	
	public static void openPermissionDeniedDialog() {
		// The cast picks the String overload. A bare null would be ambiguous between the String
		// and Permission overloads.
		openPermissionDeniedDialog((String)null);
	}

	public static void openPermissionDeniedDialog(Permission requiredPermission) {
		openPermissionDeniedDialog(null, requiredPermission);
	}
	
	public static void openPermissionDeniedDialog(String requiredPermissionDesc) {
		openPermissionDeniedDialog(null, requiredPermissionDesc);
	}
	
	public static void openPermissionDeniedDialog(String actionTitle, Permission requiredPermission) {
		// requiredPermission must not be null here, because its description is read directly.
		openPermissionDeniedDialog(actionTitle, requiredPermission.getDescription());
	}
	
	/**
	 * Opens a dialog if the permission was denied so that a user knows why his action could not be performed.
	 * 
	 * @param actionTitle - may be <code>null</code>
	 *                    - should be a verb describing the impeded action, i.e. 'Edit session'
	 * 
	 * @param requiredPermissionDesc - may be <code>null</code>
	 *                    - a short description of the required permission
	 */
	public static void openPermissionDeniedDialog(String actionTitle, String requiredPermissionDesc) {
		// A null title produces the wording "this action". Otherwise the title is quoted, as in
		// "'Edit session' action".
		String action = (actionTitle != null) ? "'" + actionTitle + "'" : "this";
		PermissionDeniedDialog dialog = new PermissionDeniedDialog(Client.getShell(), 
				"Permission Denied", 
				null,
				"Sorry, you don't have the permission to perform " + action + " action." +
					((requiredPermissionDesc == null) ? "" : "\n\nRequired permission is '" + requiredPermissionDesc + "'" + "."),
				MessageDialog.ERROR,
				new String[]{IDialogConstants.OK_LABEL}, 0);
		dialog.open();
	}
	
	public static void showEnableFeatureInfo(Shell parentShell, String featureId) {
		showEnableFeatureInfo(parentShell, featureId, null);
	}

	public static void showEnableFeatureInfo(Shell parentShell, String featureId, String featureValue) {
		HelpManager.showManual("enableFeature/Editions");
	}

	/**
	 * Always opens, even when popups are suppressed.
	 */
	public static void openLicenseExpiredDialog(Shell parentShell, String title, String description) {
		MessageDialog.openInformation(parentShell, title, description);	
	}
		
	public static boolean openQuestionDialog(Shell parentShell, String title, String question) {
		return MessageDialog.openQuestion(parentShell, title, question);
	}
}
