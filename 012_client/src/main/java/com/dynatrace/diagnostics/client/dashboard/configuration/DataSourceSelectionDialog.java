/*
 * Modal, resizable dialog that lets the user pick a session and a source reference, starting from
 * the pair given to the constructor. Both values sit in fields that a
 * SourceReferenceSelectionComponent listener overwrites on each pick, and callers read them
 * through the getters after the dialog closes.
 */
package com.dynatrace.diagnostics.client.dashboard.configuration;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog used for selecting a session reference and a source reference
 * as data source.
 */
public final class DataSourceSelectionDialog extends ConfigurationDialog {
	
	/**
	 * Replaced by every session pick, even one reported as not found, so it can differ from the
	 * constructor value after the dialog closes.
	 */
	private SessionReference dashboardBaseSessionReference;
	private AbstractSourceReference sourceReference;
	private final String hintText;
	private final String dialogTitle;
	private final String dialogMessage;

	public DataSourceSelectionDialog(Shell parentShell, String dialogTitle,
			String dialogMessage,
			String hintText,
			AbstractSourceReference sourceReference,
			SessionReference dashboardBaseSessionReference) {
		super(parentShell, SWT.RESIZE | SWT.APPLICATION_MODAL);
		
		this.sourceReference = sourceReference;
		this.dashboardBaseSessionReference = dashboardBaseSessionReference;
		this.hintText = hintText;
		this.dialogTitle = dialogTitle;
		this.dialogMessage = dialogMessage;
	}
	
	@Override
	public int open() {
		return super.open();
	}
	
	protected Point getDefaultShellSize() {
		return null;
	}
	
	protected Image getTitleImage() {
		return ImageManager.instance().getImage("dlg/appheader.gif");
	}
	
	@Override
	protected String getTitleText() {
		return dialogTitle;
	}
	
	protected void initContent(Composite parent) {
		// The component also reports messages to this dialog through addMessageHandler.
		final SourceReferenceSelectionComponent component = new SourceReferenceSelectionComponent(parent, true, false, false);
		component.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		component.addMessageHandler(this);
		
		component.addListener(new SourceReferenceSelectionComponent.SourceSelectionListener() {
			
			@Override
			public void sessionSelected(SessionReference session,
					boolean notFound) {
				DataSourceSelectionDialog.this.dashboardBaseSessionReference = session;
			}
			
			@Override
			public void sourceSelected(AbstractSourceReference sourceReference,
					boolean notFound) {
				DataSourceSelectionDialog.this.sourceReference = sourceReference;
			}
		});
		// The listener is registered before the initial selection is set, so any notification that
		// setSelection raises still updates the fields.
		component.setSelection(this.sourceReference, this.dashboardBaseSessionReference);
		
		setTitle("Data Source");
		setHintBoxText(hintText);
		setMessage(dialogMessage);
		// The parent shell's icon is reused only when it has one; otherwise the shell keeps its
		// own.
		Image parentShellImage = getParentShell().getImage();
		if (parentShellImage != null)
			getShell().setImage(parentShellImage);
	}

	/**
	 * Performs no checks of its own.
	 */
	@Override
	public void validateAllComponents() {		
	}
	
	public SessionReference getSessionReference() {
		return this.dashboardBaseSessionReference;
	}
	
	public AbstractSourceReference getSourceReference() {
		return this.sourceReference;
	}
}
