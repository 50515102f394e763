/*
 * Runs the client-side workflows that create and change system profiles. Each public entry point
 * asks the communication manager for a preferences set or for the profile itself, handles the
 * answer in a UI-synchronised listener, and may open a dialog. Changes are then stored through
 * saveSystemProfile. Creation runs createSystemProfile, fetch, doCreateSystemProfile,
 * sendNewSystemProfile; editing runs through the private editSystemProfilePreferences helper,
 * whose Apply button goes through applySystemProfile, which saves and then re-fetches the profile
 * to merge runtime data. Paths that end in sendNewSystemProfile or the three-argument
 * saveSystemProfile call actionFinished once the server answers.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.ServerCommunicationManager;
import com.dynatrace.diagnostics.client.communication.SystemProfilePreferencesSet;
import com.dynatrace.diagnostics.client.communication.UiSynchedCallListener;
import com.dynatrace.diagnostics.client.communication.VoidCallListener;
import com.dynatrace.diagnostics.client.dialog.DialogCenter;
import com.dynatrace.diagnostics.client.dialog.EnableFeatureDialog;
import com.dynatrace.diagnostics.client.domain.configuration.application.SystemProfileManipulation.DeleteAgentGroupResult;
import com.dynatrace.diagnostics.client.domain.configuration.application.SystemProfilePreferencesDialog.ConfigurationMode;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AgentSettingsConfig;
import com.dynatrace.diagnostics.ruleset.Sensor;
import com.dynatrace.diagnostics.ruleset.SensorGroupConfig;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectInterface;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.sessions.LiveSessionReference;
import com.dynatrace.diagnostics.sdk.sessions.ServerSessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.ApplicationProfileConfig;
import com.dynatrace.diagnostics.server.shared.LicenseResult;
import com.dynatrace.diagnostics.server.shared.MeasureSubscription;
import com.dynatrace.diagnostics.server.shared.TransactionConfigReference;
import com.dynatrace.diagnostics.server.shared.util.MeasureConfigurationUtils;
import com.dynatrace.diagnostics.types.purepath.TransactionConfigInterface;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;

/**
 * Holds no fields of its own; all state travels through method parameters and the final variables
 * captured by the anonymous listeners.
 */
public class EditSystemProfilePreferencesAction extends AbstractAction {

	/**
	 * Editing needs only WriteApplicationConfig; creation checks CreateApplicationConfig
	 * separately in createSystemProfile(communicationManager, systemProfile).
	 */
	public Permission getRequiredPermission() {
		// Nothing specific, only create action is more restricted
		return Permission.WriteApplicationConfig;
	}
	
	/**
	 * Starts creation from an empty ApplicationConfig and delegates the permission lookup, fetch
	 * and dialog to the overloads below.
	 */
	public void createSystemProfile(ServerCommunicationManager communicationManager) {
		
		// new system
		final ApplicationConfig systemProfile = new ApplicationConfig();
		createSystemProfile(communicationManager, systemProfile);
	}
	
	/**
	 * The status line text is set inside Client.runInDisplayThread, and actionFinished is called
	 * after that runnable has been handed over, only on successful completion.
	 */
	public void sendNewSystemProfile(ServerCommunicationManager communicationManager, final ApplicationConfig systemProfile) {
		communicationManager.createSystemProfile(new VoidCallListener() {
			@Override
			public void callFinished() {
				Client.runInDisplayThread(new Runnable() {
					@Override
					public void run() {
						Client.setStatusLineMessage("System Profile configuration '" + systemProfile.getName() + "' " + "created successfully");
					}
				}, true);
				
				actionFinished();
			}
		}, false, systemProfile);
	}
	/**
	 * The status message names only the first profile the collection's iterator yields, so callers
	 * must pass at least one profile.
	 */
	public void sendNewSystemProfiles(ServerCommunicationManager communicationManager, final Collection<ApplicationConfig> systemProfiles) {
		communicationManager.createSystemProfiles(new VoidCallListener() {
			@Override
			public void callFinished() {
				Client.runInDisplayThread(new Runnable() {
					@Override
					public void run() {
						Client.setStatusLineMessage("Create System Profile... configuration '" + (systemProfiles.iterator().next()).getName() + "'" + "created successfully");
					}
				}, true);
				
				actionFinished();
			}
		}, false, systemProfiles);
	}

	/**
	 * The create permission is read once here and later passed as both permission flags of the
	 * dialog.
	 */
	public void createSystemProfile(ServerCommunicationManager communicationManager, ApplicationConfig systemProfile) {
		
		// create mode needs the create permission
		boolean hasPermission= communicationManager.hasPermission(Permission.CreateApplicationConfig);
		createSystemProfile(communicationManager, systemProfile, hasPermission);
	}
	/**
	 * Fetches the server-wide preferences set (ServerSessionReference) to borrow its metric group
	 * factory and session list; a null set or a set without an application config ends the flow
	 * silently with no dialog.
	 */
	private void createSystemProfile(final ServerCommunicationManager communicationManager, final ApplicationConfig systemProfile, final boolean hasPermission) {
		
		communicationManager.fetchSystemProfilePreferencesSet(new UiSynchedCallListener<SystemProfilePreferencesSet>() {
			
			@Override
			public boolean showInDialog() {
				return true;
			}
			
			@Override
			protected void handleReturnValueInUI(
					SystemProfilePreferencesSet systemPreferencesSet) {
				if (systemPreferencesSet == null) {
					return;
				}
				
				if (systemPreferencesSet.getApplicationConfig() == null) {
					return;
				}
				
				// The factory must be copied before the fetched config is replaced in the set a
				// few lines below, because after that it is no longer reachable.
				systemProfile.setMetricGroupFactory(systemPreferencesSet.getApplicationConfig().getMetricGroupFactory());
				MeasureSubscription measureSubscription = systemProfile.getMeasureSubscription();
				// A default subscription is created only when the profile has none or an empty
				// one, so a caller-supplied profile keeps its own measures.
				if (measureSubscription == null || measureSubscription.isEmpty()) {
					systemProfile.createDefaultMeasureSubscription();
				}
				
				// put the empty profileconfig in the client
				systemPreferencesSet.setApplicationConfig(systemProfile);
				
				// Create Configuration Dialog for a System
				SystemProfilePreferencesDialog dialog = new SystemProfilePreferencesDialog(Client.getShell(),
						new LiveSessionReference(systemProfile.getName()), communicationManager, systemPreferencesSet);
				
				// The dialog was built with a LiveSessionReference named after the new profile,
				// since no stored session exists for it yet.
				doCreateSystemProfile(communicationManager, systemPreferencesSet, dialog, systemProfile, hasPermission);
				
			}
			
		}, new ServerSessionReference(), true);
	}
	
	private void doCreateSystemProfile(ServerCommunicationManager communicationManager, SystemProfilePreferencesSet systemPreferencesSet, SystemProfilePreferencesDialog dialog, ApplicationConfig systemProfile, boolean hasPermission) {
		
		// Integrity is verified before the dialog reads the profile, so the dialog starts from a
		// consistent configuration.
		systemProfile.verifyIntegrity();
		
		// collect the names and ids that must not be used for the new system profile
		ArrayList<String> invalidSystemProfileNames = new ArrayList<String>();
		ArrayList<String> invalidSystemIds = new ArrayList<String>();
		List<SessionReference> sessionReferences = systemPreferencesSet.getSessionReferences();
		if (sessionReferences != null) {
			// Only live sessions are collected; for live sessions with ids "A" and "B" both lists
			// become [A, B], and sessions of other types are ignored.
			for (SessionReference sessionReference : sessionReferences) {
				// live sessions are marked as invalid so their names cannot be chosen for a new system profile
				if (sessionReference.getType() == SessionType.live) {
					invalidSystemProfileNames.add(sessionReference.getUniqueSessionId());
					invalidSystemIds.add(sessionReference.getUniqueSessionId());
				}
			}
		}
		dialog.setInvalidApplicationData(invalidSystemProfileNames, invalidSystemIds);
		
		ApplicationProfileConfig profileConfig = systemProfile.getActiveProfileConfig();
		
		// Both permission flags come from the create permission; only OK sends the profile, while
		// Cancel sends nothing and never calls actionFinished.
		int returnVal = dialog.openContent(systemProfile, profileConfig, null, null, null, ConfigurationMode.newSystem, systemPreferencesSet, hasPermission, hasPermission);
		if (returnVal == Window.OK) {
			sendNewSystemProfile(communicationManager, systemProfile);
		}
	}
	
	/**
	 * configrationTarget is read as an agent group id in agentgroup mode and as a profile
	 * configuration id in configuration mode; in other modes it is ignored.
	 */
	public void editSystemProfilePreferences(final CommunicationManagerInterface communicationManager, final SessionReference sessionReference, final ConfigurationMode configurationMode, final String configrationTarget) {
		
		communicationManager.fetchSystemProfilePreferencesSet(new UiSynchedCallListener<SystemProfilePreferencesSet>() {
			
			@Override
			public boolean showInDialog() {
				return true;
			}
			
			@Override
			protected void handleReturnValueInUI(
					SystemProfilePreferencesSet systemPreferencesSet) {

				ApplicationConfig applicationConfig = null;
				if (systemPreferencesSet == null) {
					return;
				}
				
				applicationConfig = systemPreferencesSet.getApplicationConfig();
				if (applicationConfig == null) {
					return;
				}
				
				ConfigurationMode configurationModeToUse = configurationMode;
				AgentGroupReference agentGroupConfig = null;
				ApplicationProfileConfig profileConfig = null;
				// An id that no longer resolves downgrades the mode to system; for example,
				// agentgroup mode with id "g1" missing from getAgentGroups opens the dialog in
				// system mode with a null agent group, and a null target keeps the requested mode.
				if (configurationModeToUse == ConfigurationMode.agentgroup && configrationTarget != null) {
					// selection in ui
					final String agentGroupId = configrationTarget;
					agentGroupConfig = applicationConfig.getAgentGroups().get(agentGroupId);
					if (agentGroupConfig == null) {
						configurationModeToUse = ConfigurationMode.system;
					}
				} else if (configurationModeToUse == ConfigurationMode.configuration && configrationTarget != null) {
					final String profileConfigId = configrationTarget;
					profileConfig = applicationConfig.getProfileConfig(profileConfigId);
					if (profileConfig == null) {
						configurationModeToUse = ConfigurationMode.system;
					}
				}
				
				// The helper returns true only when a user with write permission closes the dialog
				// with OK; the save then stores the set's application config, the object the
				// dialog was given.
				boolean okPressed = editSystemProfilePreferences(sessionReference, communicationManager, configurationModeToUse, systemPreferencesSet, profileConfig, agentGroupConfig);
				if (okPressed) {
					
					saveSystemProfile(communicationManager, sessionReference, systemPreferencesSet.getApplicationConfig());
				}
			}
		}, sessionReference, true);
	}
	
	/**
	 * The new agent group is added to the fetched configuration before the dialog opens in
	 * newAgentgroup mode; if the dialog is cancelled nothing is saved.
	 */
	public void addAgentGroup(final CommunicationManagerInterface communicationManager, final SessionReference sessionReference) {
		
		EditSystemProfileCallListener<SystemProfilePreferencesSet> callListener = new EditSystemProfileCallListener<SystemProfilePreferencesSet>() {
			
			@Override
			protected void handleReturnValueInUI(SystemProfilePreferencesSet systemPreferencesSet) {
				if (systemPreferencesSet == null) {
					return;
				}
				
				ApplicationConfig applicationConfig = systemPreferencesSet.getApplicationConfig();
				AgentGroupReference newAgentGroup = SystemProfileManipulation.createNewAgentGroup(applicationConfig, communicationManager, systemPreferencesSet);
				boolean okPressed = editSystemProfilePreferences(sessionReference, communicationManager, ConfigurationMode.newAgentgroup, systemPreferencesSet, null, newAgentGroup);
				if (okPressed) {
					saveSystemProfile(communicationManager, sessionReference, systemPreferencesSet.getApplicationConfig());
				}
			}
		};
		communicationManager.fetchSystemProfilePreferencesSet(callListener, sessionReference, false);
	}
	
	/**
	 * Issues one profile fetch per session in the map; each listener works only on that session's
	 * id list and saves only if at least one group came back as Deleted.
	 */
	public void deleteAgentGroups(final CommunicationManagerInterface communicationManager, Map<SessionReference, List<String>> agentGroupIds) {
		Set<Map.Entry<SessionReference, List<String>>> entrySet = agentGroupIds.entrySet();
		for (final Map.Entry<SessionReference, List<String>> entry : entrySet) {
			final SessionReference sessionReference = entry.getKey();
			final List<String> agentGroupIdList = entry.getValue();
			EditSystemProfileCallListener<ApplicationConfig> callListener = new EditSystemProfileCallListener<ApplicationConfig>() {
				
				@Override
				protected void handleReturnValueInUI(ApplicationConfig systemProfile) {
					boolean profileChanged = false;
					for (String agentGroupId : agentGroupIdList) {
						// Remove Agent group from session
						AgentGroupReference agentGroup = systemProfile.getAgentGroups().get(agentGroupId);
						DeleteAgentGroupResult deleteAgentGroupResult = SystemProfileManipulation.deleteAgentGroup(communicationManager, systemProfile, agentGroup);
						if (deleteAgentGroupResult == DeleteAgentGroupResult.Deleted) {
							profileChanged = true;
						}
					}
					
					// we have changes -> save
					if (profileChanged) {
						saveSystemProfile(communicationManager, sessionReference, systemProfile);
					}
				}
			};
			communicationManager.getSystemProfile(callListener, sessionReference, false);
		}	
	}
	
	/**
	 * Ids that do not resolve to a configuration are skipped, but the profile is saved even when
	 * nothing was removed, which still raises its revision.
	 */
	public void deleteConfigurations(final CommunicationManagerInterface communicationManager, Map<SessionReference, List<String>> configurationIds) {
		Set<Map.Entry<SessionReference, List<String>>> entrySet = configurationIds.entrySet();
		for (final Map.Entry<SessionReference, List<String>> entry : entrySet) {
			final SessionReference sessionReference = entry.getKey();
			final List<String> configurationIdList = entry.getValue();
			
			EditSystemProfileCallListener<ApplicationConfig> callListener = new EditSystemProfileCallListener<ApplicationConfig>() {
				
				@Override
				protected void handleReturnValueInUI(ApplicationConfig systemProfile) {
				
					for (String configurationId : configurationIdList) {
						ApplicationProfileConfig profileConfig = systemProfile.getProfileConfig(configurationId);
						if (profileConfig != null) {
							systemProfile.removeProfileConfig(profileConfig);	
						}
					}
					
					saveSystemProfile(communicationManager, sessionReference, systemProfile);
				}
			};
			communicationManager.getSystemProfile(callListener, sessionReference, false);
		}	
	}
	
	/**
	 * Per session, each transaction is removed together with its measures; a transaction whose
	 * data object is null is left in place, and the profile is saved afterwards in every case.
	 */
	@SuppressWarnings("unchecked")
	public void deleteTransactions(final CommunicationManagerInterface communicationManager, Map<SessionReference, List<String>> transactionIds) {
		Set<Map.Entry<SessionReference, List<String>>> entrySet = transactionIds.entrySet();
		for (final Map.Entry<SessionReference, List<String>> entry : entrySet) {
			final SessionReference sessionReference = entry.getKey();
			final List<String> transactionIdList = entry.getValue();
			EditSystemProfileCallListener<ApplicationConfig> callListener = new EditSystemProfileCallListener<ApplicationConfig>() {
				
				@Override
				protected void handleReturnValueInUI(ApplicationConfig systemProfile) {
					
					for (String transactionId : transactionIdList) {
						TransactionConfigReference transactionConfigReference = systemProfile.getTransactionConfigs().get(transactionId);
						if (transactionConfigReference != null) {
							TransactionConfigInterface dataObjectReadOnly = transactionConfigReference.getDataObjectReadOnly();
							if (dataObjectReadOnly != null) {
								List<MeasureReferenceInterface<?>> transactionMeasureReferences = dataObjectReadOnly.getMeasureReferences();
								if (transactionMeasureReferences != null && !transactionMeasureReferences.isEmpty()) {
									// A non-null info means other configuration depends on these
									// measures; answering no skips only this transaction through
									// continue, while yes deletes the dependent data by cascade
									// before the measures leave the subscription.
									String info = MeasureConfigurationUtils.referentialIntegrityCheck(transactionMeasureReferences, systemProfile);
									if (info != null) {
										if (!MessageDialog.openQuestion(Client.getShell(), null, "Do you really want to delete the Transaction, related data will be affected?\n" + info)) {
											continue;
										}
										MeasureConfigurationUtils.deleteCascade(transactionMeasureReferences, systemProfile);
									}
									
									systemProfile.getMeasureSubscription().removeAll(transactionMeasureReferences);
								}
								systemProfile.getTransactionConfigs().remove((ReferenceObjectInterface) transactionConfigReference);
							}
						}
					}
					
					saveSystemProfile(communicationManager, sessionReference, systemProfile);
				}
			};
			communicationManager.getSystemProfile(callListener, sessionReference, false);
		}
	}
	
	/**
	 * An unknown configuration id does nothing; otherwise the profile is saved only after the
	 * rename dialog returns OK.
	 */
	public void renameConfiguration(final CommunicationManagerInterface communicationManager, final SessionReference sessionReference, final String configurationId) {
		EditSystemProfileCallListener<ApplicationConfig> callListener = new EditSystemProfileCallListener<ApplicationConfig>() {
		
			@Override
			protected void handleReturnValueInUI(ApplicationConfig systemProfile) {
				
				ApplicationProfileConfig profileConfig = systemProfile.getProfileConfig(configurationId);
				if (profileConfig != null) {
					
					// prepare for name check
					Collection<ApplicationProfileConfig> allConfigs = systemProfile.getProfileConfigs();
					// The names of all other configurations are collected, excluding the renamed
					// one, so it may keep its current name while clashes with siblings are
					// rejected.
					ArrayList<String> invalidNames = new ArrayList<String>(allConfigs.size());
					for (ApplicationProfileConfig config : allConfigs) {
						if (profileConfig != config) {
							invalidNames.add(config.getName());
						}
					}

					RenameConfigurationDialog dialog = new RenameConfigurationDialog(Client.getShell(), profileConfig, "Rename Configuration", invalidNames);
					if (dialog.open() == Window.OK) {

						saveSystemProfile(communicationManager, sessionReference, systemProfile);
					}
					
				}
			}
		};
		communicationManager.getSystemProfile(callListener, sessionReference, false);
		
	}

	/**
	 * Adds a configuration subject to the license limit, then lets the user name it before saving.
	 */
	public void addConfiguration(final CommunicationManagerInterface communicationManager, final SessionReference sessionReference) {
		EditSystemProfileCallListener<ApplicationConfig> callListener = new EditSystemProfileCallListener<ApplicationConfig>() {
			@Override
			protected void handleReturnValueInUI(ApplicationConfig systemProfile) {

				//check license restrictions
				LicenseResult licenseResult = communicationManager.getLicenseStatus();
				if (licenseResult != null) {
					int nrOfAllowedConfigurations= licenseResult.getNumberOfConfigurations();
					// A limit of -1 is treated as unlimited; with a limit of 2 and 2 existing
					// configurations, the enable-feature dialog is shown and the method returns
					// without adding anything.
					if (nrOfAllowedConfigurations != -1) {
						int curSize = systemProfile.getProfileConfigs().size();
						if (curSize >= nrOfAllowedConfigurations) {
							String message= "Sorry, your license '"
									+ licenseResult.getEditionName() + "'"
									+ " does not allow to "
									+ TextUtils.merge("add more than {0} configuration.",
											new Object[] {Integer.valueOf(nrOfAllowedConfigurations)}) + " ";
							EnableFeatureDialog.showEnableFeatureDialog(Client.getShell(), "FeatureBTM", "FEATURE_BTM", message, licenseResult);
							return;
						}
					}
				}

				ApplicationProfileConfig newProfileConfig = new ApplicationProfileConfig("New Configuration");
				// The configuration is added to the profile before the naming dialog; on Cancel it
				// stays in this fetched in-memory profile but is never stored.
				systemProfile.addProfileConfig(newProfileConfig);
				
				// add enabled instrumentation group of the system to the config
				List<SensorGroupConfig> sensorGroupConfigs = systemProfile.getSensorGroupConfigs();
				// The instrumentation ruleset of every sensor group configuration of the system is
				// gathered and pushed into each agent settings config of the new configuration.
				ArrayList<Sensor> sensors = new ArrayList<Sensor>(sensorGroupConfigs.size());
				for (SensorGroupConfig sensorGroupConfig : sensorGroupConfigs) {
					sensors.add(sensorGroupConfig.getInstrumentationRuleset());
				}

				Collection<AgentSettingsConfig> agentSettingsConfigs = newProfileConfig.getAgentSettingsConfigs();
				for (AgentSettingsConfig agentSettingsConfig : agentSettingsConfigs) {
					agentSettingsConfig.updateSensorRuleset(sensors);
				}
				
				// prepare for name check
				Collection<ApplicationProfileConfig> allConfigs = systemProfile.getProfileConfigs();
				ArrayList<String> invalidNames = new ArrayList<String>(allConfigs.size());
				for (ApplicationProfileConfig config : allConfigs) {
					if (newProfileConfig != config) {
						invalidNames.add(config.getName());
					}
				}
				
				RenameConfigurationDialog dialog = new RenameConfigurationDialog(Client.getShell(), newProfileConfig, "Add Configuration", invalidNames);
				if (dialog.open() == Window.OK) {
					saveSystemProfile(communicationManager, sessionReference, systemProfile);
				}
			}
		};
		communicationManager.getSystemProfile(callListener, sessionReference, false);
	}

	/**
	 * Switches the active configuration and saves; an unknown id leaves the profile untouched and
	 * unsaved.
	 */
	public void activateConfiguration(final CommunicationManagerInterface communicationManager, final SessionReference sessionReference, final String configurationId) {

		EditSystemProfileCallListener<ApplicationConfig> callListener = new EditSystemProfileCallListener<ApplicationConfig>() {

			@Override
			protected void handleReturnValueInUI(ApplicationConfig systemProfile) {

				ApplicationProfileConfig profileConfig = systemProfile.getProfileConfig(configurationId);
				if (profileConfig != null) {
					systemProfile.setActiveProfileConfig(profileConfig);
					saveSystemProfile(communicationManager, sessionReference, systemProfile);
				}
			}
		};
		communicationManager.getSystemProfile(callListener, sessionReference, false);
	}

	/**
	 * Opens the preferences dialog and reports whether changes should be saved; a null set or null
	 * application config returns false without opening anything.
	 */
	private boolean editSystemProfilePreferences(final SessionReference sessionReference, final CommunicationManagerInterface communicationManager,
			final ConfigurationMode configurationMode, final SystemProfilePreferencesSet systemPreferencesSet,
			ApplicationProfileConfig configuration, AgentGroupReference agentGroupReference) {
		
		ApplicationConfig applicationConfig = null;
		if (systemPreferencesSet == null) {
			return false;
		}
		
		applicationConfig = systemPreferencesSet.getApplicationConfig();
		if (applicationConfig == null) {
			return false;
		}
		
		
		// Create Configuration Dialog for a System
		final SystemProfilePreferencesDialog configurationDialog = new SystemProfilePreferencesDialog(Client.getShell(),
				sessionReference, communicationManager, systemPreferencesSet);

		// Without an explicit configuration the dialog edits the profile's active one.
		if (configuration == null) {
			configuration = applicationConfig.getActiveProfileConfig();
		}
		
		// check write permission
		boolean hasWritePermission= false;
		// Server sessions need the global WriteSelfMonitoringConfig permission, while every other
		// session type needs WriteApplicationConfig on that specific system.
		if (sessionReference.getType() == SessionType.server) {
			hasWritePermission= communicationManager.hasPermission(Permission.WriteSelfMonitoringConfig);
		}
		else {
			hasWritePermission= communicationManager.hasSystemPermission(sessionReference, Permission.WriteApplicationConfig);
		}
		// Without write permission the dialog opens read-only with both flags false, and false is
		// returned whichever button closes it.
		if (!hasWritePermission) {
			configurationDialog.openContent(applicationConfig, configuration, null, agentGroupReference, null,
					configurationMode, systemPreferencesSet, false, false);
			return false;
		}
		
		// Apply marks the dialog busy, saves and re-fetches the profile, and then reports success
		// or the error back to the dialog without closing it.
		Runnable applyRunnable = new Runnable() {
			public void run() {
				configurationDialog.applyStart();

				applySystemProfile(configurationDialog, communicationManager, sessionReference, systemPreferencesSet, new VoidCallListener() {
					@Override
					public void callFinished() {
						configurationDialog.applyEndSuccess();
					}

					@Override
					public void callFinishedWithError(Throwable throwable) {
						configurationDialog.applyEndWithError(throwable);
					}
				});

			}
		};
		configurationDialog.enableApply(applyRunnable);
		int returnVal = configurationDialog.openContent(applicationConfig, configuration, null, agentGroupReference, null,
				configurationMode, systemPreferencesSet, true, true);
		return returnVal == Window.OK;
	}

	
	/**
	 * Stores a profile with a caller-supplied listener, which is primed with manager, session and
	 * profile before the store call.
	 */
	public void saveSystemProfile(CommunicationManagerInterface communicationManager, final SessionReference sessionReference,
			final ApplicationConfig systemProfile, SystemProfileSaveCallListener saveCallListener) {

		// viewer mode dont allow saving a system profile
		if (Client.isViewerMode()) {
			Client.logInfo("saving system profile not supported for viewer");
			int returnCode = DialogCenter.openDontShowAgainWarningDialog("ViewerStoreProfile",
					"The Storage of System Profiles is not supported in Viewer Mode.", true);
			// Both branches return, so in viewer mode nothing is stored whatever the warning
			// dialog returns, and the listener is never notified.
			if (1 == returnCode) {
				return;
			}
			else {
				return;
			}
		}
		saveCallListener.setCommunicationManager(communicationManager);
		saveCallListener.setSessionReference(sessionReference);
		saveCallListener.setSystemProfile(systemProfile);
		// The revision is raised on every store attempt outside viewer mode, before the server has
		// accepted the profile.
		systemProfile.increaseRevision();
		communicationManager.storeSystemProfile(saveCallListener, sessionReference, systemProfile, true);
	}
	
	/**
	 * Convenience overload whose listener calls actionFinished for any reported save state,
	 * success or not.
	 */
	public void saveSystemProfile(CommunicationManagerInterface communicationManager, final SessionReference sessionReference, final ApplicationConfig systemProfile) {
		
		SystemProfileSaveCallListener systemProfileSaveCallListener = new SystemProfileSaveCallListener() {
			@Override
			protected void notifySaveState(Integer saveState) {
				
				// mark the action as finished
				actionFinished();
			}
		};
		saveSystemProfile(communicationManager, sessionReference, systemProfile, systemProfileSaveCallListener);
	}
	
	/**
	 * Saves the edited profile and then re-fetches it so the open dialog sees server-side runtime
	 * data.
	 */
	private void applySystemProfile(final SystemProfilePreferencesDialog configurationDialog,
			final CommunicationManagerInterface communicationManager, final SessionReference sessionReference,
			final SystemProfilePreferencesSet systemPreferencesSet, final VoidCallListener callListener) {
		
		final UiSynchedCallListener<ApplicationConfig> systemProfileCallListener = new UiSynchedCallListener<ApplicationConfig>() {
			@Override
			protected void handleReturnValueInUI(ApplicationConfig returnValue) {
				// Runtime data from the fetched profile is merged into the set's existing config
				// rather than replacing it, so the object the dialog holds stays the same.
				systemPreferencesSet.getApplicationConfig().applyRuntimeData(returnValue);
				configurationDialog.notifySystemProfileUpdated();

				if (callListener != null) {
					callListener.callFinished();
				}
			}

			@Override
			protected void handleErrorInUI(Throwable throwable) {
				if (callListener != null) {
					callListener.callFinishedWithError(throwable);
				}
				// The caller is told first, then the default handling of the base listener runs.
				super.handleErrorInUI(throwable);
			}

			@Override
			public boolean showInDialog() {
				// Errors of the refresh fetch are not shown in a dialog, since the Apply path
				// already reports them to the preferences dialog.
				return false;
			}
		};
		
		SystemProfileSaveCallListener saveCallListener = new SystemProfileSaveCallListener() {
			@Override
			protected void notifySaveSuccess() {
				// The profile is fetched again only after the save succeeded; a failed save skips
				// the fetch and goes straight to callFinishedWithError.
				communicationManager.getSystemProfile(systemProfileCallListener, sessionReference, true);
			}

			@Override
			protected void notifySaveFailed(Throwable throwable) {
				if (callListener != null) {
					callListener.callFinishedWithError(throwable);
				}
			}
		};
		
		saveSystemProfile(communicationManager, sessionReference, systemPreferencesSet.getApplicationConfig(), saveCallListener);
	}
	
	/**
	 * Shared base for the edit listeners: results show in a dialog and the return value is handled
	 * synchronously in the UI, as runAsyncInUI returns false.
	 */
	private abstract class EditSystemProfileCallListener<T> extends UiSynchedCallListener<T> {
		@Override
		public boolean showInDialog() {
			return true;
		}

		@Override
		protected boolean runAsyncInUI() {
			// handle the result synchronously in the UI
			return false;
		}
	}
}
