/*
 * Shows a plugin's license text in a read-only dialog with a single OK button. When the content is
 * built and the PluginTypeConfig names a license, an AsyncFetchResourceJob downloads the license
 * from the server into a temporary file. The job's UI-thread callback then reads that file into
 * the text area and deletes it. If the config names no license, the text area stays empty. A
 * failure to create, fetch or read the file opens an error dialog.
 */
package com.dynatrace.diagnostics.client.domain.configuration.server;

import com.dynatrace.diagnostics.client.communication.ExceptionHandlerInterface;
import com.dynatrace.diagnostics.client.communication.ServerCommunicationManager;
import com.dynatrace.diagnostics.client.communication.UiSynchedCallListener;
import com.dynatrace.diagnostics.client.dialog.DialogCenter;
import com.dynatrace.diagnostics.discovery.BundleDesc;
import com.dynatrace.diagnostics.global.PluginTypeConfig;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * This class displays the plugin license.
 * 
 */
public class PluginLicenseDialog extends ConfigurationDialog {

	private Text text = null;
	private PluginTypeConfig pluginTypeConfig;
	private ServerCommunicationManager serverCommunicationManager;

	/**
	 * Download target shared between initContent, which creates it, and the fetch callback, which
	 * reads and deletes it.
	 */
	private File tempFile = null;

	private static final Logger log = Logger.getLogger(PluginLicenseDialog.class.getName());

	protected PluginLicenseDialog(Shell parentShell) {
		super(parentShell);
	}


	protected PluginLicenseDialog(Shell parentShell, int style, ServerCommunicationManager serverCommunicationManager,
			PluginTypeConfig pluginTypeConfig) {
		super(parentShell, style);
		this.serverCommunicationManager = serverCommunicationManager;
		this.pluginTypeConfig = pluginTypeConfig;
	}

	protected Point getDefaultShellSize() {
		return new Point(500, 650);
	}

	protected Image getTitleImage() {
		return ImageManager.instance().getImage("dlg/appheader.gif");
	}

	protected String getTitleText() {
		return "License";
	}

	protected void initContent(Composite parent) {

		text = new Text(parent, SWT.MULTI | SWT.V_SCROLL | SWT.READ_ONLY | SWT.BORDER | SWT.WRAP);
		text.setLayoutData(new GridData(GridData.FILL_BOTH));

		setTitle(TextUtils.merge("License for plugin {0}", new Object[] { pluginTypeConfig.getName() }));
		setHintBoxText("This license is only effective for the currently selected plugin.");

		final ExceptionHandlerInterface requestBundleExceptionHandler = new LoggingExceptionHander(
				"requesting bundle from server caused exception");
		final ExceptionHandlerInterface saveBundleExceptionHandler = new LoggingExceptionHander(
				"saving license caused exception");

		// Identifies the plugin's source bundle on the server by name and version. It is passed to
		// the fetch job together with the license name.
		BundleDesc bundleDesc = new BundleDesc(BundleDesc.getPluginsURL(), pluginTypeConfig.getSourceBundleName(),
				pluginTypeConfig.getBundleVersion(), -1);

		if (pluginTypeConfig.getLicense() != null) {

			try {

				// Created before the job is scheduled, so the job and the callback below refer to
				// the same file. If createTempFile fails, control lands in the outer catch.
				tempFile = File.createTempFile("license", "tmp");

				UiSynchedCallListener<Boolean> callListener = new UiSynchedCallListener<Boolean>() {

					protected boolean runAsyncInUI() {
						return true;
					}

					public boolean showInDialog() {
						return true;
					}

					protected void handleReturnValueInUI(Boolean returnValue) {

						// Anything other than true, including null, is treated as failure and
						// shows the error dialog below.
						if (returnValue != null && returnValue) {

							// read and display the temp file
							BufferedReader bufferedReader = null;

							try {

								bufferedReader = new BufferedReader(new FileReader(tempFile));

								StringBuilder stringBuilder = new StringBuilder();

								// Reads line by line while the reader reports data ready and
								// appends the platform line separator after each line. A file with
								// lines "a" and "b" yields "a", separator, "b", separator.
								while (bufferedReader.ready()) {

									stringBuilder.append(bufferedReader.readLine()).append(
											System.getProperty("line.separator"));
								}

								text.setText(stringBuilder.toString());

							} catch (IOException e) {

								DialogCenter.openError("An error occurred while opening the license.");

								log.warning("error in local filehandling for license download");

							} finally {

								if (bufferedReader != null) {
									try {
										bufferedReader.close();
									} catch (IOException e) {
										// ignore
									}
								}

								// The temporary file is removed once reading has been attempted,
								// whether or not reading succeeded.
								if (tempFile != null) {
									try {
										tempFile.delete();
									} catch (SecurityException e) {
										// ignore
									}
								}
							}

						} else {

							DialogCenter.openError("An error occurred while opening the license.");
						}
					}
				};

				// Receives the bundle, the license name, the target file, the callback, and one
				// exception handler each for requesting the bundle and for saving the license.
				AsyncFetchResourceJob asyncExportPluginJob = new AsyncFetchResourceJob(serverCommunicationManager,
						callListener, false, bundleDesc, pluginTypeConfig.getLicense(), tempFile,
						requestBundleExceptionHandler, saveBundleExceptionHandler, null);

				asyncExportPluginJob.schedule();

			} catch (IOException e) {
				DialogCenter.openError("An error occurred while opening the license.");
				log.warning("error in local filehandling for license download");
			}
		}
	}

	public void validateAllComponents() {
	}

	// make sure that there is only one button
	protected void createButtonsForButtonBar(Composite parent) {
		// Creates only the OK button and does not call the superclass, so the dialog offers no
		// Cancel button.
		this.okButton = createButton(parent, IDialogConstants.OK_ID, getOkButtonLabel(), isOkDefaultButton());
	}
}
