/*
 * Asks the user to paste a single HTTP response header line so that one PurePath can be found in a
 * named data source. The text field writes each edit into httpResponeHeader and revalidates it at
 * once, by converting it with ClientIntegration.convertHttpResponseHeader. The OK button starts
 * disabled, and the validation outcome is passed to setValidInput as an error message or as null.
 * Callers read the result through getHttpResponeHeader.
 */
package com.dynatrace.diagnostics.client.dialog;

import com.dynatrace.diagnostics.client.domain.integration.ClientIntegration;
import com.dynatrace.diagnostics.global.ExternalPathIdentifier;
import com.dynatrace.diagnostics.sdk.resources.ClientConstants;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SearchPurePathDialog extends ConfigurationDialog {

    private String dataSource;
	private String httpResponeHeader;
    
	/**
	 * The header may be null, which leaves the field empty on open.
	 */
	public SearchPurePathDialog(Shell parentShell, String dataSource, String httpResponeHeader) {
		super(parentShell);
		this.dataSource = dataSource;
		this.httpResponeHeader = httpResponeHeader;
	}
	
	protected String getHeaderText() {
		return TextUtils.merge("Browse through ''{0}''", new Object[]{dataSource});
	}
	
	protected String getInitialHeaderMessage() {
		return "to find a single PurePath by HTTP response header";
	}
	
	protected Point getDefaultShellSize() {
		return null;
	}

	protected Image getTitleImage() {
		return ImageManager.instance().getImage("dlg/find.gif");
	}
	
	protected String getTitleText() {
		return "Search for a PurePath";
	}
	
	protected void initContent(Composite parent) {
		
		// Generate the common group
		Group group = new Group(parent, SWT.SHADOW_ETCHED_IN);
		group.setLayout(new GridLayout());
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Select HTTP response header composite
		Composite headerComposite = UiUtils.createComposite(group, SWT.NONE, 1, 0, 0, 8, 0, GridData.FILL_HORIZONTAL);		
		
		Label headerLabel = new Label(headerComposite, SWT.NONE);
		headerLabel.setText("Paste HTTP response header here:");
		headerLabel.setFont(ClientConstants.FONT_SYSTEM_BOLD);
		
		Composite textFieldComposite = UiUtils.createComposite(headerComposite, SWT.NONE, 1, 10, 0, 4, 0, GridData.FILL_HORIZONTAL);
		
		final Text hTTPHeaderText = new Text(textFieldComposite, SWT.SINGLE | SWT.BORDER);
		// A preset header is shown fully selected so that a paste replaces it.
		if (httpResponeHeader == null) {
			hTTPHeaderText.setText("");
		} else {
			hTTPHeaderText.setText(httpResponeHeader);
			hTTPHeaderText.selectAll();
		}

		GridData data = new GridData();
		data.widthHint = 350;
		hTTPHeaderText.setLayoutData(data);

		hTTPHeaderText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Stored on every edit before validation, so the getter returns the latest text
				// even when it does not convert.
				httpResponeHeader = hTTPHeaderText.getText();
				validateAllComponents();
			}
		});
		
		//create hint space
		UiUtils.createCompositeSpace(group, 20, 1);
		
		setHintBoxText("Only paste the HTTP response header line starting with 'dynatrace'. For example: 'RS=session20060316102259;PT=21;PA=2'.");
		
		// Validates a preset header at once; with a null header nothing is checked, and the OK
		// button keeps its initial disabled state.
		validateAllComponents();				
	}
	
	protected boolean isOkButtonInitialEnabled() {
		return false;
	}
	
	// Returner
	public String getHttpResponeHeader() {
		return httpResponeHeader;
	}
	
    public void validateAllComponents() {
        // A null header skips validation entirely; after any edit the field text is non-null, so
        // from then on every change is checked.
        if (httpResponeHeader != null) {
            ExternalPathIdentifier externalId = ClientIntegration.convertHttpResponseHeader(httpResponeHeader);
            // A null result from the conversion means the text is not a usable header, so the
            // error message is passed on; any non-null result clears it.
            if (externalId == null ) {
                setValidInput("HTTP response header is not valid");
            } else {
                setValidInput(null);
            }
        }
    }
}
