package com.dynatrace.diagnostics.sdk.dashboard;

import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.FlagProvider;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.TimeframeFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.DiagnoseTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.Last30Min;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.internal.Dashboard;
import com.dynatrace.diagnostics.sdk.dashboard.internal.DashboardConfigManagerInterface;
import com.dynatrace.diagnostics.sdk.dashboard.layout.PortletFolder;
import com.dynatrace.diagnostics.sdk.dashboard.layout.PortletFolderHeaderType;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;

public class ZeroUtils {
	
	
	private static final Logger logger = Logger.getLogger(ZeroUtils.class.getName());
	
	private static final String configFileSuffix = ".config.xml";
	private static final String dashboardsDirectoryName = "appoverview-dashboards";
	
	/**
	 * 60 × 1000 = 60,000 ms.
	 */
	public static final int AUTOREFRESH_INTERVAL = 60 * 1000; //1 minute in milliseconds
	
	public static final int ARC = 5;
	/**
	 * 5 + 2 = 7.
	 */
	public static final int ARC_SLIGHTLY_LARGER = ARC + 2;
	
	/**
	 * Resolves to "appoverview.config.xml" in the client config directory. Child dashboards go to
	 * the appoverview-dashboards subdirectory instead.
	 */
	public static final String FILE = "appoverview" + configFileSuffix;
	public static final LocationIndependentTimeframe TIMEFRAME_DEFAULT = Last30Min.getInstance();
	public static final String FILE_USER_FRIENDLY_NAME_FOR_SYSINFO = "Application Overview";
	
	public static final String TRIGGERED_BY_VISIT_SEARCH_TAG = "02b9a7a2-8d55-4b0d-b035-1ecf4b0fb5e9";
	
	
	/**
	 * Saves given dashboard's configuration, also all its child-dashboards' configurations, to default file for zero dashboard.
	 * @param ddZeroDashboard default zero dashboard to be saved
	 */
	public static void saveZeroDashboard(DashboardInterface ddZeroDashboard) {
		if (ddZeroDashboard != null) {
			DashboardManagerInterface ddDashboardManager = ClientUtils.getDashboardManager();
			DashboardConfigManagerInterface ddDashboardConfigManager = ClientUtils.getDashboardConfigManager();
			
			//store monitoring dashboard
			DashboardConfig ddDashboardConfig = ddZeroDashboard.getConfig();
			File file = new File(ClientUtils.getClientConfigDirectory(), FILE);
			// Any previous file is removed first. deleteQuietly does not throw when the file is
			// missing, so a first save proceeds normally.
			FileUtils.deleteQuietly(file);
			ddDashboardConfigManager.storeDashboardConfiguration(ddDashboardConfig, file);
			
			
			// The parent configuration is already written at this point. This flag only decides
			// whether child dashboards are written too.
			boolean storePermitted = true;
			
			//clean configurations of saved child-dashboards
			File dashboardsDirectory = new File(ClientUtils.getClientConfigDirectory(), dashboardsDirectoryName);
			if (dashboardsDirectory.exists()) {
				try {
					FileUtils.cleanDirectory(dashboardsDirectory);
				} catch (Exception e) {
					logger.severe("Could not load clean directory '" + dashboardsDirectory.getAbsolutePath() + "' for child-dashboard of the Monitoring dashboard and saving was aborted.");
					// If the old child files cannot be cleared, no child file is written. Stale
					// child files from an earlier save may then remain in the directory.
					storePermitted = false;
				}
			} else {
				dashboardsDirectory.mkdirs();
			}
			
			if (storePermitted) {
				//store child-dashboards of the monitoring dashboard
				for (PortletConfig<?> portletConfig : ddDashboardConfig.getPortletConfigs()) {
					UUID ddRedirectDashboardId = portletConfig.getRedirectDashboardId();
					if (ddRedirectDashboardId != null) {
						DashboardInterface ddRedirectDashboard = ddDashboardManager.getOpenedDashboard(ddRedirectDashboardId);
						if (ddRedirectDashboard != null) {
							//store child-dashboard with localization disabled
							DashboardConfig ddRedirectDashboardConfig = ddRedirectDashboard.getConfig();
							// This changes the configuration of the live, opened child dashboard,
							// not a copy made for saving.
							ddRedirectDashboardConfig.setLocalizationEnabled(false);
							// The file name is the redirect UUID plus ".config.xml".
							// restoreZeroDashboard builds the same name when looking the file up.
							ddDashboardConfigManager.storeDashboardConfiguration(ddRedirectDashboardConfig, new File(dashboardsDirectory, ddRedirectDashboardId + configFileSuffix));
						} else {
							logger.warning("Could not find and save child-dashboard of the Monitoring dashboard with ID '" + ddRedirectDashboardId + "'.");
						}
					}
				}
			}
		}
	}
	
	
	/**
	 * Restores default zero dashboard without entry portlet added by calling {@link ZeroUtils#restoreZeroDashboard(String, DataSource, String, boolean, boolean)}
	 * @param layoutID layout engine id to be set if new default zero dashboard needs to be created
	 * @param dataSource data-source and/or session to be set to restored default zero dashboard if needed
	 * @param portletId to be used portlet-id if new default zero dashboard needs to be created instead of restoring saved default zero dashboard
	 * @return restored default zero dashboard with restored configuration and portlets if previously locally saved, otherwise new default zero dashboard with single portlet
	 */
	public static DashboardInterface restoreZeroDashboard(String layoutID, DataSource dataSource, String portletId) {
		// No entry portlet is added, and a readable saved file is preferred over a rebuild.
		return restoreZeroDashboard(layoutID, dataSource, portletId, false, false);
	}
	
	
	/**
	 * Restores default zero dashboard from locally saved default zero dashboard, saved and/or
	 * creates new one if local one can't be restored, recovers all its child-dashboards and links all dashlets and recovered dashboards to open the latter properly.
	 * @param layoutID layout engine id to be set if new default zero dashboard configuration is created
	 * @param dataSource data-source and/or session to be set to returned zero dashboard if needed
	 * @param portletId to be used portlet-id if needed in case that new default zero dashboard need to be created instead of restoring
	 * @param addEntryPortlet to be used to restore entry portlet
	 * @param forceRestore to be used to always create new default zero dashboard configuration instead of using locally saved one
	 * @return restored default zero dashboard with restored configuration and portlets if previously locally saved and not forced, otherwise new default zero dashboard
	 */
	public static DashboardInterface restoreZeroDashboard(String layoutID, DataSource dataSource, String portletId, boolean addEntryPortlet,  boolean forceRestore) {
		DashboardManagerInterface ddDashboardManager = ClientUtils.getDashboardManager();
		DashboardConfigManagerInterface ddDashboardConfigManager = ClientUtils.getDashboardConfigManager();
		
		DashboardConfig ddDashboardConfig = null;
		
		//try to load monitoring dashboard configuration from its file
		File file = new File(ClientUtils.getClientConfigDirectory(), FILE);
		if (file.exists() && file.canRead()) {
			try {
				ddDashboardConfig = ddDashboardConfigManager.loadDashboardConfigurationFromFile(file, false);
				
				PortletFolder[] ddLayoutFolders = ddDashboardConfig.getLayout().getFolders();
				// A saved configuration is only accepted with exactly one folder whose first
				// portlet is the entry screen. Anything else is thrown away and a new default is
				// built.
				if(ddLayoutFolders.length != 1 ||
						!isEntryScreenPortletType(ddDashboardConfig.getSourceReference(), ddLayoutFolders[0].getPortletConfigs()[0].getType().getId())) {
					ddDashboardConfig = null;
				}
			} catch (Exception e) {
				// Unreadable or malformed files are not reported. They just fall through to
				// creating a new configuration.
				ddDashboardConfig = null;
			}
		}
		
		// A forced rebuild over a readable file counts as created too, so the selected portlet
		// further down is added.
		boolean configCreated = ddDashboardConfig == null || forceRestore;
		if (configCreated) {
			// A data source is only required when building a new configuration. A loaded file
			// restores without one, even if dataSource is null.
			if (dataSource == null) {
				return null; //no data-source available
			}
			
			AbstractSourceReference abstractSourceReference = dataSource.getSourceReference();
			if (abstractSourceReference == null) {
				return null; //no data-source available
			}
			SessionReference sessionReference = dataSource.getSessionReference();
			
			//create new dashboard's configuration
			ddDashboardConfig = ddDashboardManager.createDefaultDashboardConfig();
			
			ddDashboardConfig.setDataSource(abstractSourceReference, sessionReference);
			ddDashboardConfig.setLayoutEngineID(layoutID);
			
			//remove all existing dashlets that may have been added by default
			ddDashboardConfig.getLayout().removeAllFolders();
			
			//reset the timeframe-filter-criterion to default timeframe or diagnoze timeframe depending on given session
			TimeframeFilterCriterion timeframeFilterCriterion = ddDashboardConfig.getFilterConfig().getCriterion(TimeframeFilterCriterion.class);
			if (timeframeFilterCriterion != null) {
				// Stored sessions always get a diagnose timeframe. For live data, a leftover
				// diagnose timeframe is reset to the 30-minute default, and any other timeframe is
				// kept.
				if (ddDashboardConfig.getSessionReference() != null && ddDashboardConfig.getSessionReference().getType() == SessionType.stored) {
					timeframeFilterCriterion.setTimeframe(new DiagnoseTimeframe());
				} else if (timeframeFilterCriterion.getTimeframe() instanceof DiagnoseTimeframe) {
					timeframeFilterCriterion.setTimeframe(TIMEFRAME_DEFAULT);
				}
			}
		}
		
		//name dashboard after entry-screen portlet-type
		PortletTypeRegistry ddPortletTypeRegistry = PortletTypeRegistry.getInstance();
		// If the entry-screen type is not registered, the dashboard falls back to the fixed name
		// below.
		PortletTypeInterface portletType = ddPortletTypeRegistry.getPortletType("com.dynatrace.diagnostics.portlets.EntryScreen");
		if(portletType != null) {
			ddDashboardConfig.setName(portletType.getName());
		} else {
			ddDashboardConfig.setName("Monitoring");
		}
		// Locking and the zero type are applied to loaded and newly built configurations alike.
		ddDashboardConfig.setLocked(true);
		ddDashboardConfig.setTypeZero();
		
		//headless
		ddDashboardConfig.getDesignConfig().setHeaderType(PortletFolderHeaderType.HEADLESS);
		
		//create monitoring dashboard from configuration
		Dashboard ddZeroDashboard = new Dashboard(ddDashboardConfig);
		//add entry-screen portlet
		if (addEntryPortlet) {
			try {
				ddZeroDashboard.addPortlet(portletType, null, null, null);
			} catch (PortletInitializationException e) {
				logger.severe("Could not restore portlets for default Monitoring dashboard due to '" + e.getMessage() + "'.");
			}
		}
		//on creation of default-config also add selected portlet
		if (configCreated) {
			try {
				
				if (portletId == null) {
					// Without an explicit id, the new default dashboard starts with the
					// entry-screen portlet.
					portletId = ZeroUtils.getInitialZeroConfPortletId();
				}
				
				Map<String, Object> properties = new HashMap<String, Object>(1); 
				// dataSource cannot be null here. configCreated can only be true after the null
				// checks above passed.
				properties.put("initializationMode", dataSource.sessionReference == null ? "server" : "session");
				
				ddZeroDashboard.addPortlet(PortletTypeRegistry.getInstance().getPortletType(portletId), null, null, null, properties);
			} catch (PortletInitializationException e) {
				logger.severe("Could not restore portlets for default Monitoring dashboard due to '" + e.getMessage() + "'.");
			}
		}
		//try to restore all child-dashboards and link restored dashboards with corresponding redirecting portlets
		File dashboardsDirectory = new File(ClientUtils.getClientConfigDirectory(), dashboardsDirectoryName);
		if (dashboardsDirectory.exists()) {
			// This goes over the portlets of the parent configuration, including any added just
			// above.
			for (PortletConfig<?> portletConfig : ddDashboardConfig.getPortletConfigs()) {
				UUID ddRedirectDashboardId = portletConfig.getRedirectDashboardId();
				if (ddRedirectDashboardId != null) {
					// The file name must match the one written by saveZeroDashboard: redirect UUID
					// plus suffix.
					File redirectDashboardFile = new File(dashboardsDirectory, ddRedirectDashboardId + configFileSuffix);
					if (redirectDashboardFile.exists() && redirectDashboardFile.canRead()) {
						try {
							//locally saved child-dashboard can be restored -> load dashboard from file
							DashboardConfig ddRedirectDashboardConfig = ddDashboardConfigManager.loadDashboardConfigurationFromFile(redirectDashboardFile, false);
							// Restored child dashboards are locked, like the parent.
							ddRedirectDashboardConfig.setLocked(true);
							
							//create dashboard from configuration
							Dashboard ddRedirectDashboard = new Dashboard(ddRedirectDashboardConfig);
							
							//mark as zero-context dashboard
							ddRedirectDashboardConfig.setTypeZeroContext();
							
							//link portlet with its child-dashboard
							portletConfig.setRedirectDashboardId(ddRedirectDashboard.getId());
							
							//open child-dashboard
							ddDashboardManager.openDashboard(ddRedirectDashboard);
							
							//link child-dashboard with monitoring dashboard
							applyZeroDashboardToZeroContextDashboard(ddRedirectDashboardConfig);
							linkZeroContextDashboardWithZeroDashboard(ddRedirectDashboardConfig);
						} catch (Exception e) {
							//remove portlet of missing child-dashboard
							removePortletByConfigId(ddZeroDashboard, portletConfig.getId());
							logger.severe("Could not restore child-dashboard file '" + redirectDashboardFile.getAbsolutePath() + "' due to '" + e.getMessage() + "' and closed the corresponding redirecting dashlet.");
						}
					} else {
						//remove portlet of missing child-dashboard
						removePortletByConfigId(ddZeroDashboard, portletConfig.getId());
						logger.warning("Could not find/read child-dashboard file '" + redirectDashboardFile.getAbsolutePath() + "' and closed the corresponding redirecting dashlet.");
					}
				}
			}
		}
		return ddZeroDashboard;
	}
	

	private static boolean isEntryScreenPortletType(AbstractSourceReference ref, String id) {
		if(("com.dynatrace.diagnostics.portlets.EntryScreen").equals(id)) {
			return true;
		}
		return false;
	}


	/**
	 * Deletes default zero dashboard's locally saved configuration, which will lead to provide a new default zero dashboard when requesting one.
	 * @return <code>true</code> if default zero dashboard's configuration could be deleted, <code>false</code> otherwise
	 */
	public static boolean deleteZeroDashboardFile() {
		// Returns false instead of throwing when the file is missing or cannot be deleted. Child
		// dashboard files are left in place.
		return FileUtils.deleteQuietly(new File(ClientUtils.getClientConfigDirectory(), FILE));
	}
	
	
	/**
	 * Removes portlet with given configuration-id from given dashboard.
	 * @param dashboard given dashboard
	 * @param portletConfigID portlet's configuration-id to be used to find corresponding portlet in given dashboard
	 */
	private static void removePortletByConfigId(Dashboard dashboard, UUID portletConfigID) {
		if (dashboard != null && portletConfigID != null) {
			for (PortletInterface ddPortlet : dashboard.getPortlets()) {
				// Config ids are compared by value. Every portlet with a matching id is removed,
				// not just the first.
				if (ddPortlet.getConfig().getId().equals(portletConfigID)) {
					dashboard.removePortlet(ddPortlet);
				}
			}
		}
	}
	
	/**
	 * Attaches propertyChange listener to ZeroContextDashboard filter criterion in order to change Timeframe Criterion of ZeroDashboard whenever ZeroContextDashboard's Timeframe Criterion changes.
	 * @param zeroConextDD configuration of ZeroContextDashboard
	 */
	public static void linkZeroContextDashboardWithZeroDashboard(final DashboardConfig zeroConextDD) {
		
		if (zeroConextDD != null) {
			
			// The criterion is captured once. The listener stays attached to this object and reads
			// its current timeframe at event time.
			final TimeframeFilterCriterion zeroContextTFC = zeroConextDD.getFilterConfig().getCriterion(TimeframeFilterCriterion.class);
			if (zeroContextTFC != null) {

				zeroContextTFC.addPropertyChangeListener(new PropertyChangeListener() {
					@Override
					public void propertyChange(PropertyChangeEvent evt) {
						
						// The target is looked up on every event, not at attach time. A zero
						// dashboard opened after linking is still updated, and nothing happens
						// while none is open.
						DashboardInterface ddDashboardZero = getZeroDashboardIfOpened();
						
						if (ddDashboardZero != null) {
							
							DashboardConfig zeroConf = ddDashboardZero.getConfig();
							TimeframeFilterCriterion zeroTFC = zeroConf.getFilterConfig().getCriterion(TimeframeFilterCriterion.class);
							
							if (zeroTFC != null) {

								// Any property change on the child's criterion pushes the child's
								// whole timeframe to the parent.
								zeroTFC.setTimeframe(zeroContextTFC.getTimeframe());
									
							}
						}
					}
				});
			}
		}
	}
	
	/**
	 * Sets Timeframe Criterion of ZeroContextDashboard to Timeframe Criterion of ZeroDashboard.
	 * @param zeroConextDD configuration of ZeroContextDashboard
	 */
	public static void applyZeroDashboardToZeroContextDashboard(DashboardConfig zeroConextDD) {

		if (zeroConextDD != null) {
			
			// If either side has no timeframe criterion, the child is left unchanged.
			TimeframeFilterCriterion zeroContextTFC = zeroConextDD.getFilterConfig().getCriterion(TimeframeFilterCriterion.class);
			
			DashboardInterface zeroDD = getZeroDashboardIfOpened();
			
			if (zeroDD != null) {
				
				TimeframeFilterCriterion zeroTFC = zeroDD.getConfig().getFilterConfig().getCriterion(TimeframeFilterCriterion.class);
				
				if (zeroTFC != null && zeroContextTFC != null) {
					
					zeroContextTFC.setTimeframe(zeroTFC.getTimeframe());
					
				}
			}
		}
	}
	
	/**
	 * Returns child-dashboard to which portlet with given configuration redirects.
	 * @param sourcePortletConfig portlet-configuration of redirecting portlet
	 * @return child-dashboard to which portlet with given configuration redirects if it belongs to any open dashboard, <code>null</code> if given portlet-configuration can't be associated to any open dashboard
	 */
	public static DashboardInterface getRedirectDashboard(PortletConfig<?> sourcePortletConfig) {
		if (sourcePortletConfig != null) {
			UUID redirectDashboardId = sourcePortletConfig.getRedirectDashboardId();
			if (redirectDashboardId != null) {
				// Only dashboards currently opened in the manager are found. A saved but unopened
				// child gives null.
				return ClientUtils.getDashboardManager().getOpenedDashboard(redirectDashboardId);
			}
		}
		return null;
	}
	
	
	/**
	 * Checks whether the type of given portlet is a redirecting one.
	 * @param portlet given portlet to be checked
	 * @return <code>true</code> if the type of given portlet is a redirecting one, <code>false</code> otherwise
	 */
	public static boolean isRedirectingPortlet(PortletInterface portlet) {
		// The portlet, its config and its type must be non-null. Nothing here guards against null.
		PortletTypeInterface portletType = portlet.getConfig().getType();
		return "com.dynatrace.diagnostics.portlets.redirect.Redirect".equals(portletType.getId());
	}
	
	public static boolean isZeroContextFunctionality() {
		// Depends on whatever configuration ClientUtils reports as active. A null configuration
		// gives false.
		return isZeroContextDashboard(ClientUtils.getActiveDashboardConfig());
	}
	
	/**
	 * Checks whether the appoverview-dashboard is the currently active one.
	 * @return <code>true</code> if the appoverview-dashboard is the active dashboard, <code>false</code> otherwise
	 */
	public static boolean isZeroDashboardActive() {
		DashboardManagerInterface ddDashboardManager = ClientUtils.getDashboardManager();
		if (ddDashboardManager != null) {
			return ddDashboardManager.isZeroDashboardActive();
		}
		return false;
	}

	/**
	 * Checks whether the appoverview-dashboard or any zero-context dashboard is the currently active one.
	 * @return <code>true</code> if the appoverview-dashboard or any zero-context dashboard is the active dashboard, <code>false</code> otherwise
	 */
	public static boolean isZeroOrContextDashboardActive() {
		DashboardManagerInterface ddDashboardManager = ClientUtils.getDashboardManager();
		if (ddDashboardManager != null) {
			// No active dashboard gives false.
			return isZeroOrContextDashboard(ddDashboardManager.getActiveDashboard());
		}
		return false;
	}
	

	/**
	 * Checks whether given dashboard is the appoverview-dashboard.
	 * @param ddDashboard given dashboard to be checked
	 * @return <code>true</code> if given dashboard is the appoverview-dashboard, <code>false</code> otherwise
	 */
	public static boolean isZeroDashboard(DashboardInterface ddDashboard) {
		if (ddDashboard != null) {
			return isZeroDashboard(ddDashboard.getConfig());
		}
		return false;
	}

	/**
	 * Checks whether given dashboard-configuration is the one of appoverview-dashboard.
	 * @param ddDashboardConfig given dashboard-configuration to be checked
	 * @return <code>true</code> if given dashboard-configuration is the one of the appoverview-dashboard, <code>false</code> otherwise
	 */
	public static boolean isZeroDashboard(DashboardConfig ddDashboardConfig) {
		if (ddDashboardConfig != null) {
			return ddDashboardConfig.isTypeZero();
		}
		return false;
	}
	
	/**
	 * Checks whether given dashboard is the appoverview-dashboard or any zero-context dashboard.
	 * @param ddDashboard given dashboard to be checked
	 * @return <code>true</code> if given dashboard is the appoverview-dashboard or any zero-context dashboard, <code>false</code> otherwise
	 */
	public static boolean isZeroOrContextDashboard(DashboardInterface ddDashboard) {
		if (ddDashboard != null) {
			return isZeroOrContextDashboard(ddDashboard.getConfig());
		}
		return false;
	}

	/**
	 * Checks whether given dashboard-configuration is the one of appoverview-dashboard or any zero-context dashboard.
	 * @param ddDashboardConfig given dashboard-configuration to be checked
	 * @return <code>true</code> if given dashboard-configuration is the one of the appoverview-dashboard or any zero-context dashboard, <code>false</code> otherwise
	 */
	public static boolean isZeroOrContextDashboard(DashboardConfig ddDashboardConfig) {
		if (ddDashboardConfig != null) {
			return ddDashboardConfig.isTypeZero() || ddDashboardConfig.isTypeZeroContext();
		}
		return false;
	}
	
	/**
	 * Checks whether given dashboard is a zero-context dashboard.
	 * @param ddDashboard given dashboard to be checked
	 * @return <code>true</code> if given dashboard is a zero-context dashboard, <code>false</code> otherwise
	 */
	public static boolean isZeroContextDashboard(DashboardInterface ddDashboard) {
		if (ddDashboard != null) {
			return isZeroContextDashboard(ddDashboard.getConfig());
		}
		return false;
	}

	/**
	 * Checks whether given dashboard-configuration is the one of zero-context dashboard.
	 * @param dashboardConfig given dashboard-configuration to be checked
	 * @return <code>true</code> if given dashboard-configuration is the one of a zero-context dashboard, <code>false</code> otherwise
	 */
	public static boolean isZeroContextDashboard(DashboardConfig dashboardConfig) {
		if (dashboardConfig != null) {
			return dashboardConfig.isTypeZeroContext();
		}
		return false;
	}
	
	/**
	 * Checks whether given dashboard is a zero-dump dashboard.
	 * @param ddDashboard given dashboard to be checked
	 * @return <code>true</code> if given dashboard is a zero-dump dashboard, <code>false</code> otherwise
	 */
	public static boolean isZeroDumpDashboard(DashboardInterface ddDashboard) {
		if (ddDashboard != null) {
			return isZeroDumpDashboard(ddDashboard.getConfig());
		}
		return false;
	}

	/**
	 * Checks whether given dashboard-configuration is the one of zero-dump dashboard.
	 * @param dashboardConfig given dashboard-configuration to be checked
	 * @return <code>true</code> if given dashboard-configuration is the one of a zero-dump dashboard, <code>false</code> otherwise
	 */
	public static boolean isZeroDumpDashboard(DashboardConfig dashboardConfig) {
		if (dashboardConfig != null) {
			return dashboardConfig.isTypeZeroDump();
		}
		return false;
	}
	
	/**
	 * Returns opened dashboard with type appoverview-dashboard.
	 * @return opened dashboard with type appoverview-dashboard if any, <code>null</code> otherwise
	 */
	public static DashboardInterface getZeroDashboardIfOpened() {
		DashboardManagerInterface ddDashboardManager = ClientUtils.getDashboardManager();
		if (ddDashboardManager != null) {
			for (DashboardInterface di : ddDashboardManager.getOpenedDashboards()) {
				DashboardConfig ddc = di.getConfig();
				// Returns the first opened dashboard of zero type. Configurations without a config
				// are skipped.
				if (ddc != null && ddc.isTypeZero()) {
					return di;
				}
			}
		}
		return null;
	}
	
	/**
	 * Closes and stores configuration of opened appoverview-dashboard.
	 */
	public static void closeAndSaveZeroDashboard() {
		DashboardInterface ddDashboard = getZeroDashboardIfOpened();
		if (ddDashboard != null) {
			// Saving happens before closing, so the child dashboards are still opened and can be
			// found by their redirect ids.
			saveZeroDashboard(ddDashboard);
			ClientUtils.getDashboardManager().closeDashboard(ddDashboard);
		}
	}
	

	/**
	 * Checks whether the active dashboard is neither the application overview nor a zero-context dashboard, or debugMode is enabled.
	 * @return <code>true</code> if the active dashboard is neither the application overview nor a zero-context dashboard or debugMode is enabled, <code>false</code> otherwise or if there is no active dashboard
	 */
	public static boolean isNotZeroOrContextDashboardActiveOrIsDebugModeEnabled() {
		DashboardManagerInterface ddDashboardManager = ClientUtils.getDashboardManager();
		if (ddDashboardManager != null) {
			// With no dashboard manager this returns false, even though a null configuration
			// passed to the DashboardConfig overload yields true.
			return isNotZeroOrContextDashboardActiveOrIsDebugMode(ddDashboardManager.getActiveDashboard());
		}
		return false;
	}
	
	/**
	 * Checks whether given dashboard is neither the application overview nor a zero-context dashboard, or debugMode is enabled.
	 * @return <code>true</code> if given dashboard is neither the app overview nor a zero-context dashboard or debugMode is enabled, <code>false</code> otherwise or if no dashboard is given
	 */
	public static boolean isNotZeroOrContextDashboardActiveOrIsDebugMode(DashboardInterface ddDashboard) {
		if (ddDashboard != null) {
			return isNotZeroOrContextDashboardActiveOrIsDebugMode(ddDashboard.getConfig());
		}
		return false;
	}
	
	/**
	 * Checks whether given dashboard-configuration is neither the one of the application overview nor of a zero-context dashboard, or debugMode is enabled.
	 * @return <code>true</code> if given configuration is neither the app overview's nor a zero-context dashboard's or debugMode is enabled, <code>false</code> otherwise
	 */
	public static boolean isNotZeroOrContextDashboardActiveOrIsDebugMode(DashboardConfig ddDashboardConfig) {
		// A null configuration counts as "not zero or context" and so returns true. The
		// DashboardInterface overload returns false for a null dashboard instead.
		return !isZeroOrContextDashboard(ddDashboardConfig) || ClientUtils.isDebugMode();
	}
	
	/**
	 * Checks whether the app overview or zeroContextDashboard is the currently active one and the debugMode is not set to active.
	 * @return <code>true</code> if the app overview or zeroDashboard is the active dashboard and the debugMode is not active, <code>false</code> otherwise
	 */
	public static boolean isZeroOrContextDashboardActiveAndIsNotDebugMode() {
		return isZeroOrContextDashboardActive() && !ClientUtils.isDebugMode();
	}

	/**
	 * Checks whether given dashboard-configuration is the one of the app overview or a zeroContextDashboard and the debugMode is not set to active.
	 * @return <code>true</code> if given configuration is the one of the app overview or a zeroContextDashboard and the debugMode is not active, <code>false</code> otherwise
	 */
	public static boolean isZeroOrContextDashboardActiveAndIsNotDebugMode(DashboardConfig ddDashboardConfig) {
		return isZeroOrContextDashboard(ddDashboardConfig) && !ClientUtils.isDebugMode();
	}
	
	
	/**
	 * Checks whether app overview is support
	 * @return <code>true</code> if app overview is support, otherwise <code>false</code>
	 */
	public static boolean isZeroDashboardSupport() {
		FlagProvider flagProvider = ClientUtils.getFlagProvider();
		// A missing flag provider means no support.
		return flagProvider != null ? flagProvider.isZeroDashboardSupport() : false;
	}
	

	/**
	 * Checks whether Zero Dashboard is allowed to get opened.
	 * @return <code>true</code> if Zero Dashboard support is enabled, the Zero Dashboard is currently not opened and no dashboard is active, <code>false</code> otherwise
	 */
	public static boolean isZeroDashboardAllowedToOpen() {
		// Opening is refused when any dashboard at all is active, not only a zero one.
		return isZeroDashboardSupport() &&
				getZeroDashboardIfOpened() == null &&
				!isAnyDashboardActive();
	}
	
	/**
	 * Marks given configuration as the one of a zero-context dashboard.
	 * @param ddConfig dashboard-configuration to be set
	 */
	public static void setTypeZeroContext(DashboardConfig ddConfig) {
		// Null configurations are ignored.
		if (ddConfig != null) {			
			ddConfig.setTypeZeroContext();
		}
	}
	
	/**
	 * Marks given configuration as the one of a zero-dump dashboard.
	 * @param ddConfig dashboard-configuration to be set
	 */
	public static void setTypeZeroDump(DashboardConfig ddConfig) {
		if (ddConfig != null) {			
			ddConfig.setTypeZeroDump();
		}
	}
		
	/**
	 * Retrieves whether any dashboard is active.
	 * @return <code>true</code> if any dashboard is active, <code>false</code> otherwise
	 */
	private static boolean isAnyDashboardActive() {
		DashboardManagerInterface ddDashboardManager = ClientUtils.getDashboardManager();
		if (ddDashboardManager != null) {
			return ddDashboardManager.getActiveDashboard() != null;
		}
		return false;
	}

	public static String getInitialZeroConfPortletId() {
		return "com.dynatrace.diagnostics.portlets.EntryScreen";
	}
	
	/**
	 * Replaces the given portlet and all portlets following it in the first folder of the opened zero dashboard
	 * with a new portlet of the given type.
	 * 
	 * @param sessionReference session to be used by the new portlet, <code>null</code> for server mode
	 * @param sourceReference source to be used by the new portlet
	 * @param portlet portlet from which on portlets are removed
	 * @param portletId portlet id which will be used as the replacement portlet
	 */
	public static void switchPortlet(SessionReference sessionReference, AbstractSourceReference sourceReference, PortletInterface portlet, String portletId) {
		if(portlet == null || portlet.getConfig() == null) {
			return;
		}
		DashboardInterface zeroDashboard = getZeroDashboardIfOpened();
		if(zeroDashboard == null || zeroDashboard.getConfig() == null || zeroDashboard.getConfig().getLayout() == null) {
			return;
		}

		// Only the first folder is considered. The layout must have at least one folder, or this
		// throws.
		UUID[] configIds = zeroDashboard.getConfig().getLayout().getFolders()[0].getPortletConfigIds();
		//find the entry screen index
		int entryScreenIndex = 0;
		UUID entryScreenId = portlet.getConfig().getId();
		for(; entryScreenIndex < configIds.length; entryScreenIndex++) {
			if(entryScreenId.equals(configIds[entryScreenIndex])) {
				break;
			}
		}
		//remove the entry screen and all portlets after it
		for(PortletInterface p : zeroDashboard.getPortlets()) {
			// Portlets without a configuration cannot be placed in the folder order and are kept.
			if(p.getConfig() == null) {
				continue;
			}
			UUID id = p.getConfig().getId();
			boolean found = false;
			int index = 0;
			for(; index < configIds.length; index++) {
				if(id.equals(configIds[index])) {
					found = true;
					break;
				}
			}
			// Removes the given portlet and every portlet after it in folder order. Portlets
			// before it, and those outside the first folder, stay.
			if(found && index >= entryScreenIndex) {
				zeroDashboard.removePortlet(p);
			}
		}
		
		//add the new portlet.
		try {
			Map<String, Object> properties = new HashMap<String, Object>(1);
			// The mode follows the sessionReference argument: server when it is null, session
			// otherwise.
			properties.put("initializationMode", sessionReference == null ? "server" : "session");
			zeroDashboard.addPortlet(PortletTypeRegistry.getInstance().getPortletType(portletId), zeroDashboard.getConfig().getLayout().getFolders()[0], sourceReference, sessionReference, properties);
			// The zero dashboard is brought to the front only when the new portlet was added
			// without an exception.
			ClientUtils.getDashboardManager().activateDashboard(zeroDashboard, true);
		} catch (PortletInitializationException e) {
			logger.severe("Error while adding dashlet of type '" + portletId + "' to dasboard : " + e.getMessage());
		}
	}
}
