package com.dynatrace.diagnostics.browser.client.userauthentication;

import com.dynatrace.diagnostics.browser.client.ClientConfiguration;
import com.dynatrace.diagnostics.browser.client.ClientConfiguration.UserAuthenticationState;
import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.browser.client.userauthentication.AccountCreationResult.AccountCreationResultId;
import com.dynatrace.diagnostics.browser.client.userauthentication.AuthenticationCheckResult.AuthenticationCheckResultId;
import com.dynatrace.diagnostics.browser.dashlet.BrowserDiagnostics;
import com.dynatrace.diagnostics.sdk.ClientUtils;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.ModalContext;

/**
 * see interface class
 * 
 */
public class UserAuthenticationControllerImpl implements UserAuthenticationController {

	/** length of one day in milliseconds */
	private static final long ONE_DAY_PERIOD_LENGTH = 1000 * 60 * 60 * 24;
	
	/** length of trial period in milliseconds */
	private static final long TRIAL_PERIOD_LENGTH = ONE_DAY_PERIOD_LENGTH * 5;
	
	/** for logging */
	private static final Logger LOGGER = Logger
			.getLogger(UserAuthenticationControllerImpl.class.getName());

	/** stored in thread local; stores how deeply authentication dialog is nested for a current thread */
	private static final ThreadLocal<Integer> DLG_CNT = new ThreadLocal<Integer>() {
		@Override
		protected Integer initialValue() {
			return 0;
		}
	};

	/**
	 * states whether user is in trial period or not
	 */
	public enum TrialPeriodState {
		IN_TRIAL_PERIOD, TRIAL_PERIOD_EXPIRED, TAMPERED_SYSTEM_TIME
	}

	/**
	 * constructor
	 */
	public UserAuthenticationControllerImpl() {
		final ClientConfiguration config = getConfigCopy();
		if (getTrialPeriodState() != TrialPeriodState.TAMPERED_SYSTEM_TIME) {
			long now = System.currentTimeMillis();
			if (config.getFirstStart() == 0)
				config.setFirstStart(now);
			config.setLastStart(now);
			storeConfig(config);
		}
	}

	/**
	 * whether authentication dialog is opened in current thread
	 * 
	 * @return true if an authentication dialog is open in the current thread
	 */
	public static boolean isAuthenticationDialogOpenedInCurrentThread() {
		return DLG_CNT.get() > 0;
	}

	/**
	 * opens the authentication dialog
	 * 
	 * @param mode
	 *            dialog mode
	 */
	private void editAuthentication(UserAuthenticationDialog.DialogMode mode) {
		final UserAuthenticationDialog dialog = new UserAuthenticationDialog(
				ClientUtils.getClientShell(), this, mode);
		try {
			DLG_CNT.set(DLG_CNT.get() + 1);
			dialog.open();
		} finally {
			DLG_CNT.set(DLG_CNT.get() - 1);
		}
	}

	/**
	 * shows authentication dialog in startup mode
	 */
	private void editAuthenticationOnStartup() {
		editAuthentication(UserAuthenticationDialog.DialogMode.STARTUP);
	}

	@Override
	public void editAuthentication() {
		editAuthentication(UserAuthenticationDialog.DialogMode.PREFERENCES);
	}

	@Override
	public StartupResult startUpAuthentication() {

		// check user authentication state
		if (getUserAuthenticationState() == UserAuthenticationState.INITIAL) {
			editAuthenticationOnStartup();
			return getCurrentStateStartupResult();
		} else {
			// state is not INITIAL (thus CREATED or CONFIRMED), therefore
			// start check
			ClientConfiguration config = getConfigCopy();
			final String username = config.getSowUsername();
			final String password = config.getSowPassword();
			AuthenticationCheckData authData = new AuthenticationCheckData(username, password);
			final AuthenticationCheckRunnable runnable = new AuthenticationCheckRunnable(authData);
			// present progress dialog
			ProgressMonitorDialog progressMonitorDialog = new ProgressMonitorDialog(ClientUtils.getClientShell());
			try {
				progressMonitorDialog.run(true, true, runnable);
				StartupResult res = handleAuthenticationCheckResult(runnable.getResult(), authData);
				if (res != StartupResult.MAY_NOT_CONTINUE && getUserAuthenticationState() == UserAuthenticationState.CONFIRMED)
					return res; 			
				else {
					editAuthenticationOnStartup();
					return getCurrentStateStartupResult();
				}
			} catch (InvocationTargetException e) {
				LOGGER.log(Level.WARNING,
						MessageConstants.USER_AUTH_CONTROLLER_VERIFICATION_ERROR,
						e);
			} catch (InterruptedException e) {
				LOGGER.log(Level.WARNING,
						MessageConstants.USER_AUTH_CONTROLLER_VERIFICATION_ERROR,
						e);
			}

			// verification could not be completed, so usage is not allowed
			return StartupResult.MAY_NOT_CONTINUE;
		}
	}

	/**
	 * get current state (and thus start result)
	 * 
	 * @return startup result according to current state
	 */
	private StartupResult getCurrentStateStartupResult() {
		return (getUserAuthenticationState() == UserAuthenticationState.CONFIRMED || getTrialPeriodState() == TrialPeriodState.IN_TRIAL_PERIOD) ? StartupResult.MAY_CONTINUE
			: StartupResult.MAY_NOT_CONTINUE;
	}

	/**
	 * updates current state according to result
	 * 
	 * @param res
	 *            completed authentication check result
	 * @param data
	 *            authentications check data
	 * @return MAY_CONTINUE if user may continue usage of the plugin
	 */
	private StartupResult handleAuthenticationCheckResult(AuthenticationCheckResult res,
			AuthenticationCheckData data) {
		if (res.getId() == AuthenticationCheckResultId.SUCCESS) {
			LOGGER.log(Level.INFO, res.getMessage());
			storeCredentialsAndState(data.getEmail(), data.getPassword(),
					UserAuthenticationState.CONFIRMED);
			return StartupResult.MAY_CONTINUE;
		} else if (res.getId() == AuthenticationCheckResultId.EXTERNAL_SYSTEM_ERROR) {
			LOGGER.log(Level.WARNING, res.getMessage());
			// check if user is in ok state or if trial period is still going
			return (getUserAuthenticationState() == UserAuthenticationState.CONFIRMED || getTrialPeriodState() == TrialPeriodState.IN_TRIAL_PERIOD) ? StartupResult.MAY_CONTINUE
					: StartupResult.MAY_NOT_CONTINUE;
		} else {
			LOGGER.log(Level.WARNING, res.getMessage());
			// clearly, user is not confirmed 
			storeCredentialsAndState(data.getEmail(), data.getPassword(),
				(res.getId() != AuthenticationCheckResultId.USER_NOT_CONFIRMED_ERROR && res.getId() != AuthenticationCheckResultId.LOGIN_FAILED_ERROR) ? UserAuthenticationState.INITIAL
					: UserAuthenticationState.CREATED);
			return getTrialPeriodState() == TrialPeriodState.IN_TRIAL_PERIOD ? StartupResult.MAY_CONTINUE
				: StartupResult.MAY_NOT_CONTINUE;
		}
	}

	/**
	 * 
	 * @param config
	 *            configuration to store
	 */
	private void storeConfig(ClientConfiguration config) {
		try {
			BrowserDiagnostics.CLIENT.updateConfig(config);
			config.store();
		} catch (IOException e) {
			LOGGER.log(Level.WARNING, e.getMessage(), e);
		}
	}

	/**
	 * 
	 * @return current trial period state
	 */
	private TrialPeriodState getTrialPeriodState() {
		long lastStart = getConfigCopy().getLastStart();
		long now = System.currentTimeMillis();
		if (now < lastStart) {
			// current time lies before the last start, so system time was set back
			return TrialPeriodState.TAMPERED_SYSTEM_TIME;
		}
		if (getTrialPeriodInDays() >= 1)
			return TrialPeriodState.IN_TRIAL_PERIOD;
		else
			return TrialPeriodState.TRIAL_PERIOD_EXPIRED;
	}

	/**
	 * convenience method
	 * 
	 * @return configuration object (copy)
	 */
	private ClientConfiguration getConfigCopy() {
		return BrowserDiagnostics.CLIENT.getConfig();
	}

	@Override
	public UserAuthenticationState getUserAuthenticationState() {
		return getConfigCopy().getUserAuthenticationState();
	}

	@Override
	public AccountCreationResult onUserCreation(
			AccountCreationData data, IProgressMonitor progressMonitor) {

		data.setDistributionChannel(getConfigCopy().getDistributionChannel());

		final AccountCreationRunnable runnable = new AccountCreationRunnable(data);

		try {
			ModalContext.run(runnable, true, progressMonitor, ClientUtils
					.getClientShell().getDisplay());
			AccountCreationResult res = runnable.getResult();
			if (res.getId() == AccountCreationResultId.SUCCESS) {
				LOGGER.log(Level.INFO, res.getMessage());
				storeCredentialsAndState(data.getEmail(), data.getPassword(),
						UserAuthenticationState.CREATED);
			} else
				LOGGER.log(Level.WARNING, res.getMessage());
			return res;
		} catch (InvocationTargetException e) {
			LOGGER.log(Level.WARNING,
					MessageConstants.USER_AUTH_CONTROLLER_CREATION_ERROR, e);
			return AccountCreationResult
					.create(AccountCreationResultId.GENERIC_ERROR);
		} catch (InterruptedException e) {
			LOGGER.log(Level.WARNING,
					MessageConstants.USER_AUTH_CONTROLLER_CREATION_ERROR, e);
			return AccountCreationResult
					.create(AccountCreationResultId.GENERIC_ERROR);
		} finally {
			progressMonitor.done();
		}
	}

	@Override
	public AuthenticationCheckResult onUserAuthentication(
			AuthenticationCheckData data, IProgressMonitor progressMonitor) {
		final AuthenticationCheckRunnable runnable = new AuthenticationCheckRunnable(data);

		try {
			ModalContext.run(runnable, true, progressMonitor, ClientUtils
					.getClientShell().getDisplay());
			AuthenticationCheckResult resultId = runnable.getResult();

			handleAuthenticationCheckResult(resultId, data);

			return resultId;
		} catch (InvocationTargetException e) {
			LOGGER.log(Level.WARNING,
					MessageConstants.USER_AUTH_CONTROLLER_VERIFICATION_ERROR, e);
			return AuthenticationCheckResult
					.create(AuthenticationCheckResultId.GENERIC_ERROR);
		} catch (InterruptedException e) {
			LOGGER.log(Level.WARNING,
					MessageConstants.USER_AUTH_CONTROLLER_VERIFICATION_ERROR, e);
			return AuthenticationCheckResult
					.create(AuthenticationCheckResultId.GENERIC_ERROR);
		} finally {
			progressMonitor.done();
		}
	}

	/**
	 * stores name, password and state in configuration
	 * 
	 * @param username
	 *            user's email
	 * @param password
	 *            password
	 * @param state
	 *            authentication state
	 */
	private void storeCredentialsAndState(String username, String password,
			UserAuthenticationState state) {
		ClientConfiguration config = getConfigCopy();
		config.setSowUsername(username);
		config.setSowPassword(password);
		config.setUserAuthenticationState(state);
		storeConfig(config);
	}

	@Override
	public int getTrialPeriodInDays() {
		ClientConfiguration config = getConfigCopy();
		long now = System.currentTimeMillis();
		if (now < config.getLastStart())
			return 0;
		long days = (config.getFirstStart() + TRIAL_PERIOD_LENGTH - now) / ONE_DAY_PERIOD_LENGTH + 1;
		days = Math.max(days, 0);
		// due to condition before, it won't be bigger than MAX_INTEGER
		return (int) days;
	}

}
