package com.dynatrace.diagnostics.client.domain.configuration.server;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.DefaultCallListener;
import com.dynatrace.diagnostics.client.communication.configuration.AbstractServerConfigurationComponent;
import com.dynatrace.diagnostics.client.util.IntegerRangeValidator;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.server.shared.util.RepositoryConfig;
import com.dynatrace.diagnostics.server.shared.util.StorageCalculator;
import java.text.DecimalFormat;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class RepositoryConfigurationComponent extends AbstractServerConfigurationComponent {

	private static final Logger logger = Logger.getLogger(RepositoryConfigurationComponent.class.getName());

	private ContextHelpAreaComponent contextHelp = null;

	private long selectedMeasureCount = -1;	// < 0 when not valid
	private long currrentMeasureCount = -1;

	private Button infiniteLowResDuration = null;
	private DBMSComposite mainDbmsComposite = null;
	private RepositoryConfig mainRepositoryConfig = null;

	private Text highResolutionDurationSettingsText = null;
	private Text midResolutionDurationSettingsText = null;
	private Text lowResolutionDurationSettingsText = null;

	private Combo selectDbmsCalculationCombo = null;
	private Text measureCountText = null;
	private Label measureCountCurrentLabel = null;
	private Text highResolutionDurationText = null;
	private Combo highResolutionDurationCombo = null;
	private Label highResolutionDurationGBLabel = null;
	private Text midResolutionDurationText = null;
	private Combo midResolutionDurationCombo = null;
	private Label midResolutionDurationGBLabel = null;
	private Text lowResolutionDurationText = null;
	private Combo lowResolutionDurationCombo = null;
	private Label lowResolutionDurationGBLabel = null;
	private Label sumResolutionDurationGBLabel = null;

	private IntegerRangeValidator measureCountValidator = null;
	private IntegerRangeValidator highResolutionDurationValidator = null;
	private IntegerRangeValidator midResolutionDurationValidator = null;
	private IntegerRangeValidator lowResolutionDurationValidator = null;

	private static final DecimalFormat FORMAT_DECIMAL = new DecimalFormat("########0.00");

	private boolean isDisposed = true;

	private long lastCurrentMeasureCount = 0;
	private StorageCalculator storageCalculator = null;

	private RepositoryConfigurationComponent thisRepositoryConfigurationComponent = null;

	/**
	 * Stops at the first failing field and shows that message in the dialog. The low-resolution
	 * settings field is skipped while infinite low-resolution duration is selected, but the
	 * low-resolution calculation field is always checked.
	 */
	private String validateDiskspaceValues() {
		String errorMessage = null;

		errorMessage = this.measureCountValidator.isValid(this.measureCountText.getText());

		if (errorMessage == null) {
			errorMessage = this.highResolutionDurationValidator.isValid(this.highResolutionDurationSettingsText.getText());
		}

		if (errorMessage == null) {
			errorMessage = this.midResolutionDurationValidator.isValid(this.midResolutionDurationSettingsText.getText());
		}

		if (errorMessage == null && !this.infiniteLowResDuration.getSelection()) {
			errorMessage = this.lowResolutionDurationValidator.isValid(this.lowResolutionDurationSettingsText.getText());
		}

		if (errorMessage == null) {
			errorMessage = this.highResolutionDurationValidator.isValid(this.highResolutionDurationText.getText());
		}

		if (errorMessage == null) {
			errorMessage = this.midResolutionDurationValidator.isValid(this.midResolutionDurationText.getText());
		}

		if (errorMessage == null) {
			errorMessage = this.lowResolutionDurationValidator.isValid(this.lowResolutionDurationText.getText());
		}

		configDialog.setErrorMessage(errorMessage);
		return errorMessage;

	}

	private void updateDiskspaceValues() {

		// Parsing and estimating run only when every field has passed validation, and the parse
		// calls below depend on that.
		if (this.validateDiskspaceValues() == null) {
			long measureCount = Long.parseLong(this.measureCountText.getText());
			this.selectedMeasureCount = measureCount;

			long highTimeDuration = this.convertDurationToMs(Long.parseLong(this.highResolutionDurationText.getText()), this.highResolutionDurationCombo);
			long midTimeDuration = this.convertDurationToMs(Long.parseLong(this.midResolutionDurationText.getText()), this.midResolutionDurationCombo);
			long lowTimeDuration = this.convertDurationToMs(Long.parseLong(this.lowResolutionDurationText.getText()), this.lowResolutionDurationCombo);

			RepositoryConfig config = new RepositoryConfig();
			// Enum valueOf throws IllegalArgumentException unless the combo text exactly matches a
			// DBMS constant name.
			config.setDBMS(RepositoryConfig.DBMS.valueOf(this.selectDbmsCalculationCombo.getText()));
			config.setHighTimeDuration(highTimeDuration);
			config.setMidTimeDuration(midTimeDuration);
			config.setLowTimeDuration(lowTimeDuration);

			this.storageCalculator.setConfig(config);
			this.storageCalculator.setNumberOfMeasures(measureCount);

			long highUsage = this.storageCalculator.getEstimatedStorageConsumptionForHigh();
			long mediumUsage = this.storageCalculator.getEstimatedStorageConsumptionForMid();
			long lowUsage = this.storageCalculator.getEstimatedStorageConsumptionForLow();
			long sumUsage = highUsage + mediumUsage + lowUsage;

			// Dividing by 1024d makes the arithmetic floating point, so fractions of a gigabyte
			// are kept. For example, 1610612736 bytes shows as "1.50".
			this.highResolutionDurationGBLabel.setText(FORMAT_DECIMAL.format(highUsage / 1024d / 1024 / 1024));
			this.midResolutionDurationGBLabel.setText(FORMAT_DECIMAL.format(mediumUsage / 1024d / 1024 / 1024));
			this.lowResolutionDurationGBLabel.setText(FORMAT_DECIMAL.format(lowUsage / 1024d / 1024 / 1024));
			this.sumResolutionDurationGBLabel.setText(FORMAT_DECIMAL.format(sumUsage / 1024d / 1024 / 1024));
		}
	}

	/**
	 * Validates the current configuration
	 * @return <code>null</code> if configuration is valid, error message otherwise
	 */
	@Override
	public String validate() {
		String errorMessage = null;

		// The field checks run only while the settings widgets exist and are not disposed.
		// Otherwise only the repository config check below applies.
		if (this.highResolutionDurationSettingsText != null && !this.highResolutionDurationSettingsText.isDisposed()) {

			errorMessage = this.highResolutionDurationValidator.isValid(this.highResolutionDurationSettingsText.getText());

			if (errorMessage == null) {
				errorMessage = this.midResolutionDurationValidator.isValid(this.midResolutionDurationSettingsText.getText());
			}

			if (errorMessage == null && !this.infiniteLowResDuration.getSelection()) {
				errorMessage = this.lowResolutionDurationValidator.isValid(this.lowResolutionDurationSettingsText.getText());
			}
		}

		if (errorMessage == null) {
			// When the server is known to be disconnected, the cached config is cleared before it
			// is checked.
			if (this.getServerCommunicationManager() != null &&
					!this.getServerCommunicationManager().isConnected()) {

				this.mainRepositoryConfig = null;
			}

			errorMessage = this.checkValidation(this.mainRepositoryConfig);
		}

		// Reports the outcome to the dialog whether or not there is an error, and a null message
		// also passes through.
		configDialog.setValidInput(errorMessage);

		return errorMessage;
	}


	/**
	 * Checks the largest unit first, so the coarsest unit that divides the value exactly wins. For
	 * example, 5184000000 ms (60 days) is not a multiple of a 365-day year but is a multiple of 30
	 * days, so it returns 2. Zero is divisible by everything and returns 3.
	 */
	private int getSelectionForValue(long value) {
		if (value % 31536000000L == 0) {
			return 3;
		} else if (value % 2592000000L == 0) {
			return 2;
		} else if (value % 604800000L == 0) {
			return 1;
		}
		return 0;
	}

	/**
	 * Combo text that matches none of the units leaves the value unchanged, so it is taken as
	 * milliseconds. For example, 2 "Weeks" gives 2 * 604800000 = 1209600000 ms.
	 */
	private long convertDurationToMs(long duration, Combo combo) {
		String text = combo.getText();
		if (text.equals("Days")) {
			duration = duration * 86400000L;
		} else if (text.equals("Weeks")) {
			duration = duration * 604800000L;
		} else if (text.equals("Months")) {
			duration = duration * 2592000000L;
		} else if (text.equals("Years")) {
			duration = duration * 31536000000L;
		}
		return duration;
	}

	/**
	 * Integer division drops any remainder. For example, 10 days (864000000 ms) shown in "Weeks"
	 * becomes 1.
	 */
	private long convertDurationToHumanReadable(long duration, Combo combo) {
		String text = combo.getText();
		if (text.equals("Days")) {
			duration = duration / 86400000L;
		} else if (text.equals("Weeks")) {
			duration = duration / 604800000L;
		} else if (text.equals("Months")) {
			duration = duration / 2592000000L;
		} else if (text.equals("Years")) {
			duration = duration / 31536000000L;
		}
		return duration;
	}



	private void updateMeasureCount() {

		// A negative count means no value has been loaded yet, so it is fetched from the server.
		// Otherwise the cached values are written back into the widgets.
		if (this.selectedMeasureCount < 0) {
			DefaultCallListener<Long> callListener = new DefaultCallListener<Long>() {

				@Override
				public void handleReturnValue(final Long returnValue) {
					// A null return is only logged. Below it is shown as 0.
					if (returnValue == null) {
						logger.log(Level.WARNING, "Repository Communication: Return Value is null");
					}
					if (measureCountCurrentLabel != null &&
							!measureCountCurrentLabel.isDisposed()) {
						// The listener may run off the UI thread, and SWT widgets may only be
						// touched on the display thread, so the update is posted with asyncExec.
						Client.getDisplay().asyncExec(new Runnable() {

							@Override
							public void run() {
								if (thisRepositoryConfigurationComponent != null &&
										!thisRepositoryConfigurationComponent.isDisposed()) {
									long oldCount = Long.parseLong(measureCountText.getText());
									Long newCount = returnValue != null ? returnValue : new Long(0);
									currrentMeasureCount = newCount;
									selectedMeasureCount = currrentMeasureCount;
									measureCountCurrentLabel.setText(TextUtils.merge("(Current Measure Count: {0,number,##})", new Object[] { newCount }));
									// The entry field is overwritten only while it still holds
									// lastCurrentMeasureCount, so a value the user typed is kept.
									if (oldCount == lastCurrentMeasureCount) {
										measureCountText.setText(newCount.toString());
										selectedMeasureCount = newCount;
									}
								}
							}
						});
					}
				}
			};

			this.getServerCommunicationManager().getMeasureCount(callListener);

		} else if (this.measureCountCurrentLabel != null &&
				!this.measureCountCurrentLabel.isDisposed()) {
			this.measureCountCurrentLabel.setText(TextUtils.merge("(Current Measure Count: {0,number,##})", new Object[] { currrentMeasureCount }));
			this.measureCountText.setText(Long.toString(this.selectedMeasureCount));
		}
	}

	public Composite createStorageCompositeContent(Composite parent, ContextHelpAreaComponent contextHelp) {

		Composite repositoryStorageContent = UiUtils.createComposite(parent, 0, 1, 0, 0, 4, 0, 1808);

		boolean allowRepositoryStorageManagement = true;

		this.createRepositoryStorageManagementGroup(repositoryStorageContent);

		if (isEnabled) {
			this.checkValidation(mainDbmsComposite);
		}

		return repositoryStorageContent;
	}

	public Composite createConnectionCompositeContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		this.contextHelp = contextHelp;

		Composite repositoryConnectionContent = UiUtils.createComposite(parent, 0, 1, 0, 0, 4, 0, 1808);

		this.createRepositoryConfigurationGroup(repositoryConnectionContent, contextHelp);

		if (isEnabled) {
			this.checkValidation(mainDbmsComposite);
		}

		return repositoryConnectionContent;
	}
}
