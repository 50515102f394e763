/*
 * Builds the about box text once, in the constructor, from the shared version data, and renders it
 * when the dialog opens. Opening runs createContents, which sets the window title and then lets
 * the dialog framework build the dialog area and the button bar. createDialogArea stacks four
 * parts: the banner, a separator, the read-only version text and a second separator. Only the text
 * block has padding; every other layer uses zero margins and spacing. The text is passed to the
 * workbench's about text manager rather than set directly on the widget.
 */
package com.dynatrace.diagnostics.client.dialog;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.util.compatible.Version;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.internal.about.AboutTextManager;

/**
 * About box. It shows a banner image, version text with clickable link ranges (the workbench's
 * AboutTextManager), and a single OK button.
 */
public class AboutDialog extends TrayDialog {

    /**
     * Merged version text; the constructor fills it and createDialogArea is its only reader.
     */
    private String aboutText;

    public AboutDialog() {
		super(Client.getShell());
        // Formats the build date as year-month-day, e.g. a date in March prints with a 03 month.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Each position matches a {0}..{9} placeholder in the pattern below. The second slot shows
        // the browser-diagnostics version when the client runs in that mode, and the general
        // version otherwise.
        Object arguments[] = new Object[] {
            com.dynatrace.diagnostics.util.compatible.Version.getProductName(),
            (ClientUtils.isBrowserDiagnostics() ? com.dynatrace.diagnostics.util.compatible.Version.getBrowserDiagnosticsVersion() : com.dynatrace.diagnostics.util.compatible.Version.getVersion()),
            com.dynatrace.diagnostics.util.compatible.Version.getBuildNumber(),
            com.dynatrace.diagnostics.util.compatible.Version.getDistributionchannel(),
            com.dynatrace.diagnostics.util.compatible.Version.getPatchLevel(),
            dateFormat.format(com.dynatrace.diagnostics.util.compatible.Version.getBuildDate()),
            com.dynatrace.diagnostics.util.compatible.Version.getCopyright(),
            com.dynatrace.diagnostics.util.compatible.Version.getCompany(),
			'\n' + com.dynatrace.diagnostics.util.compatible.Version.getHome(),
			"This product includes software developed by the\nApache Software Foundation http://www.apache.org/"
        };

        aboutText = TextUtils.merge("{0}\nVersion: {1}.{2,number,##} ({3}) {4}, built on {5}\n{6}, {7}, {8}\n\n{9}", arguments);
    }

    @Override
    protected Control createContents(Composite parent) {
		// Sets the title before the framework creates the dialog area and the buttons.
		getShell().setText(TextUtils.merge("About {0}", new Object[]{Version.getProductName()}));
        return super.createContents(parent);
    }
    
    protected void createButtonsForButtonBar(Composite parent) {
    	// Creates a single default button with id 0 and the standard OK label, so the dialog has
    	// no cancel button.
    	createButton(parent, 0, IDialogConstants.OK_LABEL, true);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // The outer composite has no margins or spacing, so the banner image can reach the
        // dialog's edges.
        Composite workArea = new Composite(parent, SWT.NONE);
        GridLayout workLayout = new GridLayout();
        workLayout.marginHeight = 0;
        workLayout.marginWidth = 0;
        workLayout.verticalSpacing = 0;
        workLayout.horizontalSpacing = 0;
        workArea.setLayout(workLayout);
        workArea.setLayoutData(new GridData(GridData.FILL_BOTH));
        
        Composite top;
        {
        	// Nests the framework's standard dialog area inside workArea and replaces its default
        	// margins with a zero-margin grid, so the parts stack with no gaps.
        	top = (Composite)super.createDialogArea(workArea);
        	GridLayout layout = new GridLayout();
        	layout.marginHeight = 0;
        	layout.marginWidth = 0;
        	layout.verticalSpacing = 0;
        	layout.horizontalSpacing = 0;
        	top.setLayout(layout);
        	top.setLayoutData(new GridData(GridData.FILL_BOTH));
        }
        
        {
        	Composite topContainer = new Composite(top, SWT.NONE);
        	GridLayout layout = new GridLayout();
        	layout.numColumns = 1;
        	layout.marginWidth = 0;
        	layout.marginHeight = 0;
        	layout.verticalSpacing = 0;
        	layout.horizontalSpacing = 0;
        	topContainer.setLayout(layout);
        	GridData data = new GridData();
        	data.horizontalAlignment = SWT.FILL;
        	data.grabExcessHorizontalSpace = true;
        	topContainer.setLayoutData(data);

        	Label imageLabel = new Label(topContainer, SWT.NONE);
    		// Loads the banner by its resource path from the shared image manager.
    		imageLabel.setImage(ImageManager.instance().getImage("dlg/about.png"));
        }
        
        {
        	Label seperator = new Label(top, SWT.SEPARATOR | SWT.HORIZONTAL);
        	seperator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        }
        
        {
        	// This is the only block with 10-pixel margins and spacing, which keeps the version
        	// text away from the edges.
        	Composite bottomContainer = new Composite(top, SWT.NONE);
        	GridLayout layout = new GridLayout();
        	layout.numColumns = 1;
        	layout.marginWidth = 10;
        	layout.marginHeight = 10;
        	layout.verticalSpacing = 10;
        	layout.horizontalSpacing = 10;
        	bottomContainer.setLayout(layout);
        	GridData data = new GridData();
        	data.horizontalAlignment = SWT.FILL;
        	data.grabExcessHorizontalSpace = true;
        	bottomContainer.setLayoutData(data);

        	final StyledText buildText = new StyledText(bottomContainer, SWT.MULTI | SWT.READ_ONLY);
            // Removing the caret stops the read-only text from showing a cursor.
            buildText.setCaret(null);
            buildText.setFont(parent.getFont());
            data = new GridData();
            data.horizontalAlignment = GridData.FILL;
            data.verticalAlignment = GridData.BEGINNING;
            data.grabExcessHorizontalSpace = true;
            buildText.setLayoutData(data);
            // Giving the text the widget background colour makes it look like part of the dialog
            // rather than an input field.
            buildText.setBackground(parent.getDisplay().getSystemColor(
                    SWT.COLOR_WIDGET_BACKGROUND));
            
            // scan splits aboutText into display text and link ranges; the text manager shows them
            // and makes the links react to the hand cursor and to clicks.
            new AboutTextManager(buildText).setItem(AboutTextManager.scan(aboutText));
        }
        
        {
        	// The second separator divides the text from the button bar that the framework adds
        	// below the dialog area.
        	Label seperator = new Label(top, SWT.SEPARATOR | SWT.HORIZONTAL);
        	seperator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        }
        
        // Returns the outer composite, not the framework's area, so the dialog lays out the whole
        // stack.
        return workArea;
    }
}
