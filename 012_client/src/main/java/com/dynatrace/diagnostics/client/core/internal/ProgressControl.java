/*
 * Builds a small status area with an indeterminate progress bar and a toolbar button that opens
 * the job manager's progress dialog, both hidden at first. createContents has to run before show
 * or hide, because setVisible uses the widgets it creates. show and hide act only when the
 * requested state differs from the stored one, and they change the widgets on the display thread.
 */
package com.dynatrace.diagnostics.client.core.internal;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.core.jobs.JobManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class ProgressControl {

	private ToolBar toolbar;
	private ProgressBar progressBar;
	/**
	 * The last requested visibility, which createContents also applies to the widgets it builds.
	 */
	private boolean isVisible = false;

	public Control createContents(Composite parent) {

		Composite composite = new Composite(parent, SWT.NONE);

		boolean isCarbon = "carbon".equals(SWT.getPlatform()); //$NON-NLS-1$
		GridLayout layout = new GridLayout();
		// On the carbon platform a third column holds an empty spacer label after the button.
		layout.numColumns = isCarbon ? 3 : 2;
		layout.marginLeft = 20;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.horizontalSpacing = 2;

		composite.setLayout(layout);

		GridData gridData = new GridData(1043);
		gridData.widthHint = 75;
		composite.setLayoutData(gridData);

		progressBar = new ProgressBar(composite, SWT.HORIZONTAL | SWT.INDETERMINATE);
		progressBar.setToolTipText("Show Running Tasks");
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gridData.heightHint = 12;
		progressBar.setLayoutData(gridData);

		toolbar = new ToolBar(composite, SWT.FLAT);
		ToolItem toolButton = new ToolItem(toolbar, SWT.NONE);
		toolButton.setImage(ImageManager.instance().getImage("progress.gif"));
		toolButton.setToolTipText("Show Running Tasks");
		SelectionAdapter selectionAdapter = new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				JobManager.instance().showProgressDialog();
			}
		};
		toolButton.addSelectionListener(selectionAdapter);

		if (isCarbon) {
			// spacer
			new Label(composite, SWT.NONE).setLayoutData(new GridData(SWT.FILL, SWT.FILL));
		}

		progressBar.setVisible(isVisible);
		toolbar.setVisible(isVisible);

		return composite;
	}

	public void show() {
		setVisible(true);
	}

	public void hide() {
		setVisible(false);
	}

	private void setVisible(final boolean isVisible) {
		// Repeated calls with the same state return here without queuing any work.
		if (this.isVisible == isVisible) {
			return;
		}

		// The state is stored before any widget check, so after disposal a later call with the
		// same value still returns early.
		this.isVisible = isVisible;

		if (!progressBar.isDisposed() && !toolbar.isDisposed()) {
			Client.runInDisplayThread(new Runnable() {

				public void run() {
					// Checked again because the widgets can be disposed between queuing this
					// runnable and its running.
					if (progressBar != null && !progressBar.isDisposed()) {
						progressBar.setVisible(isVisible);
					}
					if (toolbar != null && !toolbar.isDisposed()) {
						toolbar.setVisible(isVisible);
					}
				}
			}, true);
		}
	}
}
