/*
 * Reacts to the server's list of bundles by asking the user whether to install them.
 * handleReturnValueInUI, with runAsyncInUI returning true, lists each bundle as symbolic name,
 * underscore and version, one per line, in a text area below the question. On Yes it gives the
 * bundles and the server communication manager to a BundleRequestJob and schedules it; on any
 * other answer it releases that job. isConfirmed is true only after a Yes and once the job reports
 * completion.
 */
package com.dynatrace.diagnostics.client.communication;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.core.jobs.BundleRequestJob;
import com.dynatrace.diagnostics.client.core.jobs.JobManager;
import com.dynatrace.diagnostics.discovery.BundleDesc;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class BundleUpdateCallListener extends UiSynchedCallListener<BundleDesc[]>
{
  private ServerCommunicationManager serverCommunicationManager;
  private boolean isConfirmed = false;
  private BundleRequestJob bundleRequestJob = null;

  public BundleUpdateCallListener(ServerCommunicationManager serverCommunicationManager)
  {
    this.serverCommunicationManager = serverCommunicationManager;
    // The job is created once here and reused by acquire, scheduling and release.
    this.bundleRequestJob = new BundleRequestJob("Synchronizing plugins");
  }

  public void acquire() {
    this.bundleRequestJob.acquire();
  }

  protected void handleReturnValueInUI(BundleDesc[] result) {
    StringBuilder bundleSB = new StringBuilder();
    // Example: a bundle with symbolic name a.b and version text 1.0 adds the line "a.b_1.0". An
    // empty array still opens the dialog, with an empty list.
    BundleDesc[] bundles = result; int count = bundles.length; for (int index = 0; index < count; ++index) { BundleDesc bundleDescription = bundles[index];
      bundleSB.append(bundleDescription.getSymbolicName()).append("_").append(bundleDescription.getVersion().toString()).append("\n");
    }

    BundleMessageDialog msgDlg = new BundleMessageDialog(Client.getShell(), "Updates available", null, "The dynaTrace Server uses plugins that are not installed on your client at the moment. Would you like to synchronize the client with the server now?", 3, new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL }, 0, bundleSB.toString());
    // Index 0 is the Yes label, so only Yes confirms. Any other return code, including No, counts
    // as declined.
    this.isConfirmed = (msgDlg.open() == 0);

    if (this.isConfirmed)
    {
      // Bundles and manager are set on the job before it is scheduled, so the job has both when it
      // runs.
      this.bundleRequestJob.setBundles(result);
      this.bundleRequestJob.setServerCommunicationManager(this.serverCommunicationManager);
      JobManager.instance().schedule(this.bundleRequestJob, true);
    } else {
      // Declining releases the job instead of scheduling it.
      this.bundleRequestJob.release();
    }
  }

  public boolean isConfirmed()
  {
    // Short-circuits after a decline. After a Yes the answer follows didComplete, so it stays
    // false until the job reports completion.
    if (!isConfirmed)
      return false;
    return this.bundleRequestJob.didComplete();
  }

  public boolean showInDialog()
  {
    return true;
  }

  protected boolean runAsyncInUI() {
    return true;
  }

  /**
   * MessageDialog variant that places the bundle list in its custom area below the message.
   */
  private class BundleMessageDialog extends MessageDialog
  {
    private String textContent = null;

    public BundleMessageDialog(Shell parentShell, String dialogTitle, Image dialogTitleImage, String dialogMessage, int dialogImageType, String[] dialogButtonLabels, int defaultIndex, String textContent)
    {
      super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels, 
        defaultIndex);
      this.textContent = textContent;
    }

    @Override
	protected Control createCustomArea(Composite parent) {
      Composite area = UiUtils.createComposite(parent, 0, 1, 0, 0, 0, 0, 1808);

      // The text widget shows the whole newline-separated bundle list built in
      // handleReturnValueInUI.
      Text text = new Text(area, 2624);
      text.setText(this.textContent);

      GridData data = new GridData(768);
      data.verticalIndent = 10;
      // Together with the 10-pixel indent above, a height hint of 250 pixels sets the preferred
      // height of the list area.
      data.heightHint = 250;
      text.setLayoutData(data);

      return area;
    }
  }
}
