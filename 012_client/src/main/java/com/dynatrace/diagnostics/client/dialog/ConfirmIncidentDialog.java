/*
 * Asks the user to type a confirmation message before an incident is confirmed, showing the
 * current user alongside it. The caller must call setUser before opening the dialog, because
 * createDialogArea copies the user name only once, into a read-only field. After the dialog
 * closes, the caller reads the typed text through getConfirmText. Button 0 is the standard OK id.
 * It starts disabled, and a modify listener on the message field enables it only while the field
 * holds text. The same listener copies every edit into confirmMessage.
 */
package com.dynatrace.diagnostics.client.dialog;

import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ConfirmIncidentDialog extends TitleAreaDialog {
    
    /**
     * Shown read-only in the dialog; null is shown as an empty field.
     */
    private String user;
	/**
	 * Latest content of the message field. It stays null until the user types, and becomes an
	 * empty string if the user types and then clears the field.
	 */
	private String confirmMessage;
    
    public ConfirmIncidentDialog(Shell parentShell) {
        super(parentShell);
    }
    
    public void setUser(String user) {
    	this.user = user;
    }

    /**
     * Returns the last typed text whichever button closed the dialog, since nothing resets it.
     */
    public String getConfirmText() {
    	return confirmMessage;
    }

    @Override
    protected Control createContents(Composite parent) {
    	// Calls super first, because the title image and title need the title area that the
    	// framework builds there.
    	Control control = super.createContents(parent);
        this.setTitleImage(ImageManager.instance().getImage("dlg/sessionheader.gif"));
        getShell().setText("Confirmation");
        setTitle("Confirm Incident");
        return control;
    }
    
    @Override
    protected Control createButtonBar(Composite parent) {
       Control bar = super.createButtonBar(parent);
       // Button 0 starts disabled because the message field is empty at first; the modify listener
       // below enables it once text is typed.
       getButton(0).setEnabled(false);
       return bar;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
       Composite composite = (Composite)super.createDialogArea(parent);
       Composite dialogArea = UiUtils.createComposite(composite, SWT.NONE, 1, 4, 4, 8, 0, GridData.FILL_BOTH);

       {
           Composite dialogContent = UiUtils.createComposite(dialogArea, SWT.NONE, 1, 0, 0, 0, 0, GridData.FILL_BOTH);
           
           {
              Group detailsGroup = new Group(dialogContent, SWT.SHADOW_ETCHED_IN);
              detailsGroup.setText("Details");
              GridLayout layout = new GridLayout(1, false);
              layout.marginHeight = 8;
              layout.marginWidth = 8;
              layout.verticalSpacing = 28;
              layout.horizontalSpacing = 0;
              detailsGroup.setLayout(layout);
              detailsGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
              {       
                 Composite detailsContent = UiUtils.createComposite(detailsGroup, SWT.NONE, 2, 0, 0, 10, 10, GridData.FILL_BOTH);
                 GridData contentGridData = new GridData();
                 contentGridData.horizontalAlignment = GridData.FILL;
                 contentGridData.verticalAlignment = GridData.FILL;
                 contentGridData.grabExcessHorizontalSpace = true;
                 detailsContent.setLayoutData(contentGridData);
                 
                 Label nameLabel = new Label(detailsContent, SWT.NONE);
                 nameLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER));
                 nameLabel.setText("User:");
                 final Text nameTextField = new Text(detailsContent, SWT.SINGLE | SWT.BORDER);
                 GridData data = new GridData();
                 data.widthHint = 267;
                 nameTextField.setLayoutData(data);
                 // Caps the read-only user field at 100 characters.
                 nameTextField.setTextLimit(100);
                 nameTextField.setText((user != null) ? user:"");
                 nameTextField.setEditable(false);
                 
                 Label descLabel = new Label(detailsContent, SWT.NONE);
                 descLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
                 descLabel.setText("Confirmation:");
                 final Text descTextField = new Text(detailsContent, SWT.MULTI|SWT.BORDER|SWT.V_SCROLL|SWT.WRAP);
                 // Asks for a 250 by 60 pixel size for the multi-line message field.
                 data = new GridData(250, 60);
                 descTextField.setLayoutData(data);
                 descTextField.addModifyListener(new ModifyListener() {
                    public void modifyText(ModifyEvent e) {
                       // Enables the button exactly while the length is greater than zero, so even
                       // a single space counts as a message. Storing the text on every change
                       // keeps confirmMessage equal to the field's final content.
                       getButton(0).setEnabled(descTextField.getText().length() > 0);
                       confirmMessage = descTextField.getText();
                    }});
                 // Puts the cursor in the message field so the user can start typing at once.
                 descTextField.setFocus();
              }
           }
       }
       
       return composite;
    }
}
