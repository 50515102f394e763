/*
 * Asks for a name, a start URL and a clear-cache flag for a new run configuration. open sets the
 * title, builds the content, runs doOpen and then returns the entry. The OK handler fills the
 * entry from the fields; otherwise it stays null.
 */
package com.dynatrace.diagnostics.browser.client.preferences;

import com.dynatrace.diagnostics.browser.client.LaunchConfigurationEntry;
import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.browser.client.sdk.OkCancelDialog;
import com.dynatrace.diagnostics.browser.client.sdk.SelectAllListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class NewRunConfigDialog extends OkCancelDialog {
	/**
	 * When true, the first-run text is appended to the dialog's explanation label.
	 */
	final boolean firstTime;

	Text name, text;
	Button clearCache; 
	
	LaunchConfigurationEntry entry;
	
	public NewRunConfigDialog(Shell parent, boolean firstTime) {
		super(parent);

		this.firstTime = firstTime;
		entry = null;		
	}
	
	/**
	 * Returns null unless OK was pressed, since entry is set only in okButtonPressed and cancel
	 * resets it.
	 */
	public LaunchConfigurationEntry open() {
		setText(MessageConstants.NEWRUNCONFIGDIALOG_TITLE);			
		createContent();
		doOpen();
		return entry;
	}

	@Override
	public void widgetSelected(SelectionEvent arg0) {
		super.widgetSelected(arg0);
	}	

	@Override
	protected Composite createMainComposite(Composite parent) {
		Composite main = new Composite(parent, SWT.NONE);
		// Four columns: the explanation spans all four, each field label takes one column and its
		// field spans the other three.
		main.setLayout(new GridLayout(4, false));
		
		Label textLabel = new Label(main, SWT.WRAP | SWT.LEFT);
		textLabel.setText(MessageConstants.NEWRUNCONFIGDIALOG_TEXT + (firstTime ? MessageConstants.NEWRUNCONFIGDIALOG_TEXT_FIRSTRUN : ""));
		
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 4;
		textLabel.setLayoutData(data);
		
		Label nameLabel = new Label(main, SWT.LEFT);
		nameLabel.setText(MessageConstants.LAUNCHCONFIGDIALOG_NAME);
		
		name = new Text(main, SWT.BORDER);
		// The default name is preselected so typing replaces it.
		name.setText("New Run Configuration");
		name.selectAll();
		name.addSelectionListener(this);
		
		new SelectAllListener(name);
		
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 3;
		name.setLayoutData(data);
		
		Label urlLabel = new Label(main, SWT.LEFT);
		urlLabel.setText(MessageConstants.NEWRUNCONFIGDIALOG_URL);
		
		text = new Text(main, SWT.BORDER);
		text.setText("about:blank");
		text.addSelectionListener(this);
		
		new SelectAllListener(text);
		
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 3;
		text.setLayoutData(data);
		
		// The check box spans two of the four columns, starting in the first column of a new row.
		clearCache = new Button(main, SWT.CHECK);
		data = new GridData();
		data.horizontalSpan = 2;
		clearCache.setLayoutData(data);
		clearCache.setText(MessageConstants.LAUNCHCONFIGDIALOG_CLEAR_CACHE);  
		
		return main;
	}

	@Override
	protected void okButtonPressed() {
		// The entry is built from the current field text. The URL is not checked, so any text,
		// including the default about:blank, is accepted.
		entry = new LaunchConfigurationEntry();
		entry.setName(name.getText());
		entry.setUrl(text.getText());
		entry.setClearCache(clearCache.getSelection());
		super.okButtonPressed();
	}

	@Override
	protected void cancelButtonPressed() {
		entry = null;
		super.cancelButtonPressed();
	}

	@Override
	protected String getOkButtonText() {
		return MessageConstants.NEWRUNCONFIGDIALOG_BUTTON_RUN;
	}
	
}
