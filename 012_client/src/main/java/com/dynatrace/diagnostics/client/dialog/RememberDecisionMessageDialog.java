/*
 * A message dialog with a "Remember my decision" check box that, when ticked, stores the pressed
 * button's index in the client preference store under the dialog's id. Later calls to open for the
 * same id return that stored index without showing the dialog. Two preference keys are kept per
 * id: a boolean flag that the decision is remembered, and the int button index. The static helpers
 * read and write these keys, and the factory methods build OK/Cancel or Yes/No variants with the
 * first button as default.
 */
package com.dynatrace.diagnostics.client.dialog;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class RememberDecisionMessageDialog extends MessageDialog
{
    /**
     * Prefix of the boolean key saying a decision is remembered; the dialog id is appended to it.
     */
    private static final String     DIALOG_ROOT_ID                     = "dialog.rememberdecision.";
    /**
     * Prefix of the int key holding the remembered button index for a dialog id.
     */
    private static final String     DECISION_ID                        = "dialog.rememberdecision.decision.";
    /**
     * When null, nothing is stored or looked up, and the dialog shows every time.
     */
    protected String                dialogId = null;
    
    private Button                  checkBoxButton                     = null;
    
    public RememberDecisionMessageDialog(Shell parentShell, String dialogId, String dialogTitle, Image dialogTitleImage, String dialogMessage, int dialogImageType, String[] dialogButtonLabels, int defaultIndex)
    {
        super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels, defaultIndex);
        this.dialogId = dialogId;
    }

    public static RememberDecisionMessageDialog createInformationDialog(Shell parent, String dialogId, String title, String message)
    {
        RememberDecisionMessageDialog dialog = new RememberDecisionMessageDialog(parent, dialogId, title, null,  message, MessageDialog.INFORMATION, 
                                     new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL}, 0);
        
        return dialog;
    }
    
    public static RememberDecisionMessageDialog createWarningDialog(Shell parent, String dialogId, String title, String message)
    {
        RememberDecisionMessageDialog dialog = null;
        dialog = new RememberDecisionMessageDialog(parent, dialogId, title, null,  message, MessageDialog.WARNING, 
                                     new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL}, 0);
        return dialog;
    }
    
    public static RememberDecisionMessageDialog createQuestionDialog(Shell parent, String dialogId, String title, String message)
    {
        RememberDecisionMessageDialog dialog = null;
        dialog = new RememberDecisionMessageDialog(parent, dialogId, title, null,  message, MessageDialog.QUESTION, 
                                     new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL}, 0);
        return dialog;
    }
        
    public static boolean isDecisionRemembered(String dialogId)
    {
    	IPreferenceStore prefStore = Client.getPreferenceStore();
        return prefStore.getBoolean(DIALOG_ROOT_ID + dialogId);
    }
    
    public static void setRememberDecision(String dialogId)
    {
    	IPreferenceStore prefStore = Client.getPreferenceStore();
    	prefStore.setValue(DIALOG_ROOT_ID + dialogId, true);
    }
    
    public static void rememberDecisionIndex(String dialogId, int index)
    {
    	IPreferenceStore prefStore = Client.getPreferenceStore();
    	prefStore.setValue(DECISION_ID + dialogId, index);
    }
    
    public static int getRememberedDecisionIndex(String dialogId)
    {
    	IPreferenceStore prefStore = Client.getPreferenceStore();
        // A missing key reads as the store's default, normally 0, the index of the first button.
        return prefStore.getInt(DECISION_ID + dialogId);
    }

    public int open()
    {
        // A remembered decision skips the whole UI and returns the stored index as if that button
        // had been pressed.
        if (dialogId != null && isDecisionRemembered(dialogId))
        {
            return getRememberedDecisionIndex(dialogId);
        }
        return super.open();
    }

    protected void buttonPressed(int buttonId)
    {
        // MessageDialog buttons use their label index as id, so for a question dialog Yes returns
        // 0 and No returns 1.
        super.setReturnCode(buttonId);
      
        // The check box exists only after createDialogArea, which open has already run by the time
        // a button can be pressed.
        if (checkBoxButton.getSelection() && dialogId != null)
        {            
            setRememberDecision(dialogId);
            rememberDecisionIndex(dialogId, buttonId);
        }
        super.close();
    }
    
    protected Control createDialogArea(Composite parent)
    {
    	Composite composite = (Composite) super.createDialogArea(parent);

        // create composite and layout
        Composite dontShowAgainComposite = UiUtils.createComposite(parent,
                                                                   SWT.NONE,
                                                                   1,
                                                                   4,
                                                                   0,
                                                                   0,
                                                                   0,
                                                                   GridData.FILL_HORIZONTAL);

        // set fill grapdata for composite
        GridData data = new GridData();
        data.horizontalAlignment = GridData.FILL;
        // Spans two columns of the parent's grid, so the check box row is not squeezed into a
        // single column.
        data.horizontalSpan = 2;
        dontShowAgainComposite.setLayoutData(data);
        
        checkBoxButton = new Button(dontShowAgainComposite, SWT.CHECK);
        checkBoxButton.setText("Remember my decision");
        
        return composite;
    }
}
