package com.dynatrace.diagnostics.client.components;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoAdapter;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ProgressBar;

/**
 * Progress bar and cancel button put on one row.
 */
public class EmbeddedProgressControl extends ProgressInfoAdapter {
	
	private ProgressBar progressBar;
	private Button cancelButton;
	/**
	 * Polled through isCanceled(). Reset by startProgress and prepareNewProgress, set by cancel().
	 */
	private volatile boolean isCanceled = false;

	/**
	 * Create content with known progress. After put this content in parent composite system create in default size. Minimum value for known progress is 0.
	 */
	public Composite createContent(Composite parent) {
		return createContent(parent, false);
	}
	
	/**
	 * Create content with known or unknown progress. After put this content in parent composite system create in default size.
	 */
	public Composite createContent(Composite parent, boolean showUnknownProgress) {
		return createContent(parent, showUnknownProgress, true);
	}
		
	/**
	 * Create content with known or unknown progress and an optional cancel button. After put this content in parent composite system create in default size.
	 */
	public Composite createContent(Composite parent, boolean showUnknownProgress, boolean showCancelButton) {
		Composite composite = UiUtils.createComposite(parent, 0, 1, 0, 0, 0, 0, GridData.FILL_HORIZONTAL);
		// Two columns: the bar, then the optional cancel button.
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		composite.setLayout(gridLayout);
		
		if (showUnknownProgress) 
			progressBar = new ProgressBar(composite, SWT.INDETERMINATE | SWT.HORIZONTAL);
		else {
			progressBar = new ProgressBar(composite, SWT.HORIZONTAL);
			// Clamping in setProgress assumes the range starts at 0.
			progressBar.setMinimum(0);
		}
		progressBar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		if (showCancelButton) {
			cancelButton = new Button(composite, SWT.PUSH);
			cancelButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
			cancelButton.setText("Cancel");
			cancelButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);
				}
				@Override
				public void widgetSelected(SelectionEvent e) {
					cancel();
				}
			});
		}
		
		return composite;
	}
	
	/**
	 * Set internal cancel flag.
	 */
	public void cancel() {
		// Disabling the button blocks repeat cancels until prepareNewProgress enables it again.
		isCanceled = true;
		if (cancelButton != null && !cancelButton.isDisposed())
			cancelButton.setEnabled(false);
	}
	
	/**
	 * Get cancel button (may be null).
	 */
	public Button getCancelButton() {
		return cancelButton;
	}
	
	/**
	 * Get progress bar (may be null).
	 */
	public ProgressBar getProgressBar() {
		return progressBar;
	}
	
	
	/**
	 * Set all controls visibility.
	 */
	public void setVisible(boolean visible) {
		if (cancelButton != null && !cancelButton.isDisposed())
			cancelButton.setVisible(visible);
		if (progressBar != null && !progressBar.isDisposed())
			progressBar.setVisible(visible);
	}

	@Override
	public void done() {
		// Progress calls can come from any thread, but widgets are touched only inside the
		// runnable passed to Client.runInDisplayThread. createContent must have run first, because
		// progressBar is not null-checked here.
		Client.runInDisplayThread(new Runnable() {
			@Override
			public void run() {
				// The runnable may run after the control is gone.
				if (progressBar.isDisposed())
					return;
				progressBar.setSelection(progressBar.getMaximum());
			}
		}, false);
	}

	@Override
	public void setProgress(int progress) {
		final int progressValue = progress;
		Client.runInDisplayThread(new Runnable() {
			@Override
			public void run() {
				if (progressBar.isDisposed())
					return;
				
				int max = progressBar.getMaximum();
				// Clamped to [0, max]. With max 100, 150 gives 100 and -5 gives 0.
				if (progressValue >= max) {
					progressBar.setSelection(max);
				} else if (progressValue < 0) {
					progressBar.setSelection(0);
				} else {
					progressBar.setSelection(progressValue);
				}
			}
		}, false);
	}
	
	@Override
	public void setProgress(int progress, String message) {
		// The message is ignored.
		setProgress(progress);
	}
	
	@Override
	public void startProgress(final int max) {
		Client.runInDisplayThread(new Runnable() {
			@Override
			public void run() {
				if (progressBar.isDisposed())
					return;
				progressBar.setMaximum(max);
				progressBar.setSelection(0);
			}
		}, false);
		// Reset on the calling thread, so isCanceled() is false as soon as this returns, even
		// before the bar updates.
		isCanceled = false;
	}
	
	@Override
	public boolean isCanceled() {
		return isCanceled;
	}
	
	/**
	 * Prepare progress. Sets initial value and enables cancel button.
	 */
	public void prepareNewProgress() {
		isCanceled = false;
		if (cancelButton != null && !cancelButton.isDisposed()) 
			cancelButton.setEnabled(true);
		if (progressBar != null && !progressBar.isDisposed()) 
			progressBar.setSelection(0);
	}
	
}
