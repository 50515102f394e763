/*
 * Shows server health in the client's status line: this component carries the aggregated
 * repository-state icon, and three child components carry measurements per second, skipped events
 * per second and communication status. A daemon thread started by enableRefresh loops every five
 * seconds and asks each connected server for its status. It derives per-server rates from the
 * difference to the previous status, gathers them in shared StatCounters and a repository-state
 * list, and then posts texts, tooltips and images to the display thread. Server responses also
 * flag open dashboards whose stored revision changed. These pass through the dirty and checking
 * sets to a display-thread updater that asks the user whether to reload each one.
 */
package com.dynatrace.diagnostics.client.core.internal.statusline;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.CommunicationRegistry;
import com.dynatrace.diagnostics.client.communication.ExceptionHandlerInterface;
import com.dynatrace.diagnostics.client.communication.ManageServerPreferencesAction;
import com.dynatrace.diagnostics.client.communication.ServerCommunicationManager;
import com.dynatrace.diagnostics.client.communication.UiSynchedCallListener;
import com.dynatrace.diagnostics.client.communication.configuration.ServerPreferencesDialog;
import com.dynatrace.diagnostics.client.dashboard.DashboardManager;
import com.dynatrace.diagnostics.client.dialog.DialogCenter;
import com.dynatrace.diagnostics.communication.tcp.exception.NoConnectionsAvailableException;
import com.dynatrace.diagnostics.core.datacenter.shared.ServerStatusInfoRequest;
import com.dynatrace.diagnostics.core.datacenter.shared.ServerStatusInfoResponse;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfigStorageState;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardInterface;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardLocation;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.sdk.ui.theme.AbstractTheme;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.shared.util.RepositoryStateInfo;
import com.dynatrace.diagnostics.util.compatible.Version;
import com.dynatrace.diagnostics.util.modern.IntegerWrapper;
import com.dynatrace.diagnostics.util.modern.StringWrapper;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.graphics.Image;

/**
 * The component itself shows the repository state; RefreshRunner sets its image and tooltip, and
 * it owns the three sub-components it places on the status line.
 */
public class ServerStatusLineComponent extends StatusLineComponent {

	private static final Logger logger = Logger.getLogger(ServerStatusLineComponent.class.getName());

	private static final String STATUS_LINE_COMPONENT_ID_MPS = "SERVER_MPS_STATUS_LINE_ID";
	private static final String STATUS_LINE_COMPONENT_ID_SEPS = "SERVER_SEPS_STATUS_LINE_ID";

	private static final String SERVER_STATUS_REFRESH_TIMER = "ServerStatusRefreshTimer";

	private static final Image IMAGE_STATUS_REPO_OK = ImageManager.instance().getImage("statusbar/rep_state_ok.png");
	private static final Image IMAGE_STATUS_REPO_WARN = ImageManager.instance().getImage("statusbar/rep_state_warn.png");
	private static final Image IMAGE_STATUS_REPO_DUNNO = ImageManager.instance().getImage("statusbar/rep_state_dunno.png");
	private static final Image IMAGE_STATUS_REPO_DISCO= ImageManager.instance().getImage("statusbar/rep_state_disco.png");
	private static final Image IMAGE_STATUS_REPO_PART_DISCO= ImageManager.instance().getImage("statusbar/rep_state_part_disco.png");

	private static final Image IMAGE_HEALTH_NA = ImageManager.instance().getImage("healthna.gif");
	private static final Image IMAGE_HEALTH_OK = ImageManager.instance().getImage("healthok.gif");
	private static final Image IMAGE_HEALTH_WARN = ImageManager.instance().getImage("healthwn.gif");
	private static final Image IMAGE_HEALTH_CRITICAL = ImageManager.instance().getImage("healthcr.gif");

	/**
	 * Used both as the sleep between polls and as the divisor that turns a count difference into a
	 * per-second rate, so both uses stay consistent when it changes.
	 */
	private static final int REFRESH_DELAY_SEC = 5;
	private static final int REFRESH_DELAY_MS = REFRESH_DELAY_SEC * 1000;

	/**
	 * Thresholds applied to the highest per-server Mps: up to 30000 is OK, up to 35000 is a
	 * warning, and anything above 35000 is critical.
	 */
	public static final int SERVER_HEALTH_MPS_WARNING = 30000;
	public static final int SERVER_HEALTH_MPS_CRITICAL = 35000;

	private MpsStatusLineComponent mpsStatusLineComponent;
	private SkippedEventsStatusLineComponent skippedEventsStatusLineComponent;
	private CommunicationStatusLineComponent communicationStatusLineComponent;

	/**
	 * Rebuilt every refresh cycle: reset before the sleep, filled with one rate per connected
	 * server, then read by the display-thread update.
	 */
	private StatCounter mpsStatCounter = new StatCounter();
	private StatCounter sepsStatCounter = new StatCounter();
	/**
	 * One entry per server manager per cycle, null for a server that is not connected; feeds
	 * resolveRepoImage.
	 */
	private ArrayList<RepositoryStateInfo> repositoryStateInfos = new ArrayList<RepositoryStateInfo>();

	/**
	 * Read once at class initialization; in kiosk mode dirty-dashboard notifications are never
	 * collected.
	 */
	private static boolean isKioskMode = Client.isKioskMode();

	/**
	 * Dashboards reported as dirty by the server are collected in {@link #dirtyDashboards} until
	 * the next check. When the check starts they are moved to {@link #checkingDashboards}; while a
	 * dashboard is in that set, further dirty reports for it are ignored. After the check is done
	 * it is removed from {@link #checkingDashboards} and may be reported as dirty again.
	 * Both sets are guarded by the monitor of {@link #dirtyDashboards}.
	 */
	private HashSet<DashboardConfigStorageState> dirtyDashboards = new HashSet<>();
	private HashSet<DashboardConfigStorageState> checkingDashboards = new HashSet<>();

	public ServerStatusLineComponent(String id) {
		// Starts with the unknown-state repository icon and no text or tooltip until the first
		// refresh fills them in.
		this(IMAGE_STATUS_REPO_DUNNO, null, false, null, id);
	}

	public ServerStatusLineComponent(Image statusImage, String statusText, String statusTooltip, String id) {
		this(statusImage, statusText, false, statusTooltip, id);
	}

	public ServerStatusLineComponent(Image statusImage, String statusText, boolean swapIconAndText, String statusTooltip, String id) {
		super(statusImage, statusText, swapIconAndText, statusTooltip, id);

		mpsStatusLineComponent = new MpsStatusLineComponent();
		skippedEventsStatusLineComponent = new SkippedEventsStatusLineComponent();

		communicationStatusLineComponent = new CommunicationStatusLineComponent("COMMUNICATION_STATUS_LINE_ID");
	}

	@Override
	public void applyTheme(AbstractTheme theme) {
		super.applyTheme(theme);
		mpsStatusLineComponent.applyTheme(theme);
		skippedEventsStatusLineComponent.applyTheme(theme);
	}

	@Override
	public void addToStatusLine(IStatusLineManager parent) {
		// The sub-components are added ahead of this component itself; the refresh thread later
		// updates all of them.
		mpsStatusLineComponent.addToStatusLine(parent, "END_GROUP");
		skippedEventsStatusLineComponent.addToStatusLine(parent, "END_GROUP");
		communicationStatusLineComponent.addToStatusLine(parent, "END_GROUP");
		super.addToStatusLine(parent);
	}

	/**
	 * Each call starts a separate thread. Because it is a daemon it does not keep the JVM alive,
	 * and it ends by itself once Client.isRunning() turns false or too many cycles fail.
	 */
	public void enableRefresh() {
		// create and start new daemon thread that refreshes component data
		Thread refreshThread = new Thread(new RefreshRunner(), SERVER_STATUS_REFRESH_TIMER);
		refreshThread.setDaemon(true);
		refreshThread.start();
	}

	@Override
	public MenuManager createContextMenu() {
		MenuManager menuManager = new MenuManager();

		// One menu entry per server, labeled with its alias and showing that server's last known
		// repository state; choosing it opens that server's preferences in repository mode.
		List<ServerCommunicationManager> serverCommunicationManagers = getServerCommunicationManagers();
		for (ServerCommunicationManager serverCommunicationManager : serverCommunicationManagers) {
			AbstractAction abstractAction = new CommunicationStatusLineComponent.InternalOpenServerPreferencesDialogAction(serverCommunicationManager, ServerPreferencesDialog.ServerConfigurationMode.repository);
			abstractAction.setText(serverCommunicationManager.getAlias());
			abstractAction.setImage(getRepoStatusbarIcon(serverCommunicationManager));
			menuManager.add(abstractAction);
		}

		return menuManager;
	}

	/**
	 * A disconnected server is never OK, whatever status was stored for it last.
	 */
	private boolean isRepoOk(ServerCommunicationManager serverCommunicationManager) {
		if (!serverCommunicationManager.isConnected()) {
			return false;
		}
		return isRepoOk(serverCommunicationManager.getLastServerStatusInfo());
	}

	/**
	 * Returns an image path, not an Image. A connected server whose last status reports CONNECTED
	 * or DISCONNECTED gets the ok icon. A connected server with any other state, or with no status
	 * at all, gets the error icon. A server that is not connected gets the unknown icon.
	 */
	private String getRepoStatusbarIcon(ServerCommunicationManager serverCommunicationManager) {
		String icon;
		if (serverCommunicationManager.isConnected()) {
			if (isRepoOk(serverCommunicationManager.getLastServerStatusInfo())) {
				icon = "statusbar/rep_state_ok.png";
			} else {
				icon = "statusbar/rep_state_error.png";
			}
		} else {
			icon = "statusbar/rep_state_dunno.png";
		}
		return icon;
	}
	
	
	/**
	 * A missing status, for example after a failed request, counts as not OK.
	 */
	private boolean isRepoOk(ServerStatusInfoResponse serverStatusInfo) {
		if (serverStatusInfo == null) {
			return false;
		}
		return isRepoOk(serverStatusInfo.getRepositoryStateInfo());
	}

	private boolean isRepoOk(RepositoryStateInfo repositoryStateInfo) {
		if (repositoryStateInfo == null) {
			return false;
		}
		// DISCONNECTED counts as OK here, so a repository the user disconnected gets the OK icon
		// in the context menu; a failed connection is UNABLE_TO_CONNECT.
		return repositoryStateInfo == RepositoryStateInfo.CONNECTED
				|| repositoryStateInfo == RepositoryStateInfo.DISCONNECTED;
	}

	@Override
	public void performOnDoubleClick() {
		// Double click opens the server preferences in repository mode, unlike the Mps and SEps
		// components, which open the default mode.
		ManageServerPreferencesAction.instance().editServerPreferences(ServerPreferencesDialog.ServerConfigurationMode.repository);
	}

	/**
	 * Shows the Mps text and health icon, starting as n/a with the not-available icon until
	 * RefreshRunner sets values; its context menu is the shared connectivity menu.
	 */
	private static class MpsStatusLineComponent extends StatusLineComponent {

		public MpsStatusLineComponent() {
			super(IMAGE_HEALTH_NA, "n/a Mps", false, "Measurements per second", STATUS_LINE_COMPONENT_ID_MPS);
			setStatusLineMode(StatusLineMode.textAndIcon);
		}

		@Override
		public MenuManager createContextMenu() {
			return CommunicationStatusLineComponent.createContextMenuForConnectivity();
		}

		@Override
		public void performOnDoubleClick() {
			ManageServerPreferencesAction.instance().editServerPreferences();
		}
	}

	/**
	 * Same behavior as the Mps component, applied to the skipped-events rate.
	 */
	private static class SkippedEventsStatusLineComponent extends StatusLineComponent {

		public SkippedEventsStatusLineComponent() {
			super(IMAGE_HEALTH_NA, "n/a SEps", false, "Skipped Events per second", STATUS_LINE_COMPONENT_ID_SEPS);
			setStatusLineMode(StatusLineMode.textAndIcon);
		}

		@Override
		public MenuManager createContextMenu() {
			return CommunicationStatusLineComponent.createContextMenuForConnectivity();
		}

		@Override
		public void performOnDoubleClick() {
			ManageServerPreferencesAction.instance().editServerPreferences();
		}
	}

	/**
	 * Runs on the refresh thread and writes the outer counters and repository list directly; every
	 * UI change goes through Client.runInDisplayThread.
	 */
	private class RefreshRunner implements Runnable {

		/**
		 * Passed to every status request. A NoConnectionsAvailableException is logged only at
		 * FINE; any other failure is logged at WARNING.
		 */
		private ExceptionHandlerInterface exceptionHandler = new ExceptionHandlerInterface() {

			@Override
			public void handleException(Throwable throwable) {
				Level logLevel = Level.WARNING;
				if (throwable instanceof NoConnectionsAvailableException) {
					logLevel = Level.FINE;
				}
				logger.log(logLevel, "Failed to refresh server status", throwable);
			}
		};

		/**
		 * Judges by the highest per-server rate, not the average. Example: rates 100 and 31000
		 * give a max of 31000, which is above 30000 and at most 35000, so the result is a warning.
		 * A max of 0 shows not-available rather than OK.
		 */
		private Image resolveMpsImage(StatCounter mpsStatCounter, boolean atLeastOneServerConnected) {
			if (!atLeastOneServerConnected) {
				return IMAGE_HEALTH_NA;
			}
			double max = mpsStatCounter.getMax();
			Image image = null;
			if (max <= 0) {
				image = IMAGE_HEALTH_NA;
			} else if (max <= SERVER_HEALTH_MPS_WARNING) {
				image = IMAGE_HEALTH_OK;
			} else if (max <= SERVER_HEALTH_MPS_CRITICAL) {
				image = IMAGE_HEALTH_WARN;
			} else {
				image = IMAGE_HEALTH_CRITICAL;
			}
			return image;
		}

		/**
		 * Any skipped event at all is critical: a max of 0 is OK, a max of 1 or more is critical,
		 * and a negative max is not available.
		 */
		private Image resolveSEpsImage(StatCounter sepsStatCounter, boolean atLeastOneServerConnected) {
			if (!atLeastOneServerConnected) {
				return IMAGE_HEALTH_NA;
			}
			double max = sepsStatCounter.getMax();
			Image image = null;
			if (max < 0) {
				image = IMAGE_HEALTH_NA;
			} else if (max == 0) {
				image = IMAGE_HEALTH_OK;
			} else {
				image = IMAGE_HEALTH_CRITICAL;
			}
			return image;
		}

		/**
		 * Checks run in priority order: any bad state gives a warning, then all-unknown, then
		 * all-connected OK, then none-connected disconnected, and otherwise partly disconnected.
		 * States counted in none of the tallies, such as DISCONNECTED, reach the last two checks.
		 * Example: [CONNECTED, null] gives connected 1 of 2, so partly disconnected;
		 * [DISCONNECTED] gives connected 0, so disconnected; [CONNECTED, UNABLE_TO_CONNECT] gives
		 * a warning.
		 */
		private Image resolveRepoImage(List<RepositoryStateInfo> repositoryStateInfos) {
			if (repositoryStateInfos.isEmpty()) {
				return IMAGE_STATUS_REPO_DUNNO;
			}
			int bad = 0;
			int dunno = 0;
			int connected = 0;
			for (RepositoryStateInfo repositoryStateInfo : repositoryStateInfos) {
				// A null entry comes from a server that was not connected in this cycle.
				if (repositoryStateInfo == null) {
					dunno++;
					continue;  // NPE check
				}

				if (repositoryStateInfo == RepositoryStateInfo.CONNECTED) {
					connected++;
					continue;
				}

				if (repositoryStateInfo == RepositoryStateInfo.CONNECTED_INCOMPATIBLE_SCHEMA
						|| repositoryStateInfo == RepositoryStateInfo.CONNECTED_NO_SCHEMA
						|| repositoryStateInfo == RepositoryStateInfo.UNABLE_TO_CONNECT) {
					bad++;
					continue;
				}
			}
			if (bad > 0) {
				return IMAGE_STATUS_REPO_WARN;
			}
			if (dunno == repositoryStateInfos.size()) {
				return IMAGE_STATUS_REPO_DUNNO;
			}
			if (connected == repositoryStateInfos.size()) {
				return IMAGE_STATUS_REPO_OK;
			}
			if (connected == 0) {
				return IMAGE_STATUS_REPO_DISCO;
			}
			return IMAGE_STATUS_REPO_PART_DISCO;
		}

		/**
		 * Builds the per-server tooltip text. isRepoOk is true only for CONNECTED and
		 * DISCONNECTED, so DISCONNECTED yields "Not connected" from the second branch.
		 * UNABLE_TO_CONNECT and any other state reach the final branch, which gives the same text.
		 */
		private String resolveRepoState(RepositoryStateInfo repositoryStateInfo) {
			if (repositoryStateInfo == null) {
				return "-";
			} else if (isRepoOk(repositoryStateInfo)) {
				if (repositoryStateInfo == RepositoryStateInfo.CONNECTED) {
					return "connected";
				} else {
					return "Not connected";
				}
			} else if (repositoryStateInfo == RepositoryStateInfo.CONNECTED_INCOMPATIBLE_SCHEMA) {
				return "Error (Incompatible schema)";
			} else if (repositoryStateInfo == RepositoryStateInfo.CONNECTED_NO_SCHEMA) {
				return "Error (No schema)";
			} else {
				return "Not connected";
			}
		}

		@Override
		public void run() {
			// Failures are counted over the thread's whole lifetime and are not reset after a
			// successful cycle. The fourth caught failure makes the loop condition false and ends
			// the thread.
			int nrOfFailedUpdates = 0;
			while (Client.isRunning() && nrOfFailedUpdates <= 3) {
				// refresh communication status component
				communicationStatusLineComponent.refresh();

				// reset counter
				mpsStatCounter.reset();
				sepsStatCounter.reset();
				repositoryStateInfos.clear();
				boolean atLeastOneServerConnected = false;
				try {
					// Sleeping first means the first values appear one delay after start.
					// Consecutive samples are one delay apart plus query time, while the rate
					// below divides by the delay alone.
					Thread.sleep(REFRESH_DELAY_MS);
					StringBuilder mpsTooltipBuilder = new StringBuilder("Measurements per second");
					StringBuilder sepsTooltipBuilder = new StringBuilder("Skipped Events per second");
					StringBuilder repoTooltipBuilder = new StringBuilder("Repository");

					List<ServerCommunicationManager> serverCommunicationManagers = getServerCommunicationManagers();
					// The holders are final so the display-thread runnable can read values
					// assigned inside the loop; Java only lets anonymous classes capture final or
					// effectively final locals.
					final IntegerWrapper serverCounter = new IntegerWrapper(0);
					final IntegerWrapper maxMps = new IntegerWrapper(0);
					final IntegerWrapper maxSEps = new IntegerWrapper(0);
					final StringWrapper serverAliasWrapperMps = new StringWrapper();
					final StringWrapper serverAliasWrapperSEps = new StringWrapper();
					for (ServerCommunicationManager serverCommunicationManager : serverCommunicationManagers) {
						RepositoryStateInfo repositoryStateInfo = null;
						if (serverCommunicationManager.isConnected()) {
							serverCounter.inc();
							atLeastOneServerConnected = true;

							ServerStatusInfoRequest serverStatusInfoRequest = new ServerStatusInfoRequest();
							DashboardLocation location = DashboardLocation.createFromServerReference(serverCommunicationManager.getServerReference());
							// The request lists every dashboard currently open from this server
							// together with its revision, so the response can flag those whose
							// stored state changed.
							List<DashboardConfigStorageState> openedDashboardIdsAndRevisions = Client.getDashboardManager().getOpenedDashboardIdsAndRevisions(location);
							for (DashboardConfigStorageState dashboardConfigStorageState : openedDashboardIdsAndRevisions) {
								serverStatusInfoRequest.addDashboardConfigStorageState(dashboardConfigStorageState);
							}

							ServerStatusInfoResponse serverStatusInfo = serverCommunicationManager.getServerStatusInfo(serverStatusInfoRequest, exceptionHandler);

							// update last info also if null
							ServerStatusInfoResponse lastServerStatusInfo = serverCommunicationManager.updateLastServerStatusInfo(serverStatusInfo);

							// These are the defaults when the response is null: both counts stay
							// equal, so the rates are zero, and the repository is treated as
							// unable to connect.
							long newNodeCount = 0;
							long newSkippedEventsCount = 0;
							repositoryStateInfo = RepositoryStateInfo.UNABLE_TO_CONNECT;

							if (serverStatusInfo != null) {
								newNodeCount = serverStatusInfo.getTotalNodeCount();
								newSkippedEventsCount = serverStatusInfo.getSkippedEventsCount();
								repositoryStateInfo = serverStatusInfo.getRepositoryStateInfo();
								List<DashboardConfigStorageState> dashboardConfigStorageStates = serverStatusInfo.getDashboardConfigStorageStates();
								// Dirty dashboards are only queued here; checkDirtyDashboards
								// handles them once, after all servers have been polled.
								for (DashboardConfigStorageState dashboardConfigStorageState : dashboardConfigStorageStates) {
									if (dashboardConfigStorageState.isDirty()) {
										addDirtyDashboard(dashboardConfigStorageState);
									}
								}
							}

							// The value returned by updateLastServerStatusInfo serves as the
							// previous sample; without one the difference is zero. Example:
							// previous 500 nodes and now 1012 give a difference of 512, and 512 /
							// 5 = 102.4, rounded up to 103 Mps.
							long lastNodeCount = newNodeCount;
							if (lastServerStatusInfo != null) {
								lastNodeCount = lastServerStatusInfo.getTotalNodeCount();
							}
							long nodeCountDiv = newNodeCount - lastNodeCount;
							// A drop in the count is clamped to zero instead of producing a
							// negative rate.
							if (nodeCountDiv < 0) {
								nodeCountDiv = 0;
							}
							double mps = nodeCountDiv / (double) REFRESH_DELAY_SEC;
							mps = Math.ceil(mps);
							mpsStatCounter.add(mps);
							// Tracks the server with the highest rate. The strict greater-than
							// keeps the first server on ties, and if every rate is 0 no alias is
							// recorded.
							if (mps > maxMps.getValue()) {
								maxMps.setInt((int) mps);
								serverAliasWrapperMps.setString(serverCommunicationManager.getAlias());
							}

							mpsTooltipBuilder.append("\n");
							mpsTooltipBuilder.append(serverCommunicationManager.getAlias());
							mpsTooltipBuilder.append(": ");
							mpsTooltipBuilder.append(mps);
							mpsTooltipBuilder.append(" ");
							mpsTooltipBuilder.append(" Mps");


							// Same difference, clamping and rounding scheme as the Mps rate,
							// applied to the skipped-events count.
							long lastSkippedEventsCount = newSkippedEventsCount;
							if (lastServerStatusInfo != null) {
								lastSkippedEventsCount = lastServerStatusInfo.getSkippedEventsCount();
							}
							long skippedEventsCountDiv = newSkippedEventsCount - lastSkippedEventsCount;
							if (skippedEventsCountDiv < 0) {
								skippedEventsCountDiv = 0;
							}
							double seps = skippedEventsCountDiv / (double) REFRESH_DELAY_SEC;
							seps = Math.ceil(seps);
							sepsStatCounter.add(seps);
							if (seps > maxSEps.getValue()) {
								maxSEps.setInt((int) seps);
								serverAliasWrapperSEps.setString(serverCommunicationManager.getAlias());
							}

							sepsTooltipBuilder.append("\n");
							sepsTooltipBuilder.append(serverCommunicationManager.getAlias());
							sepsTooltipBuilder.append(": ");
							sepsTooltipBuilder.append(seps);
							sepsTooltipBuilder.append(" ");
							sepsTooltipBuilder.append(" SEps");

							// Repository
							repoTooltipBuilder.append("\n");
							repoTooltipBuilder.append(serverCommunicationManager.getAlias());
							repoTooltipBuilder.append(": ");
							repoTooltipBuilder.append(resolveRepoState(repositoryStateInfo));
						}
						// Added for every manager, connected or not, so the list size always
						// equals the number of managers polled in this cycle.
						repositoryStateInfos.add(repositoryStateInfo);
					}
					// Runs once per cycle, even when no server is connected; it returns at once if
					// nothing was queued.
					checkDirtyDashboards();

					// Summary statistics are appended only when at least one server contributed a
					// rate.
					if (atLeastOneServerConnected) {
						mpsTooltipBuilder.append("\n");
						mpsTooltipBuilder.append("Count");
						mpsTooltipBuilder.append(": ");
						mpsTooltipBuilder.append(mpsStatCounter.getCount());
						mpsTooltipBuilder.append("\n");
						mpsTooltipBuilder.append("Avg");
						mpsTooltipBuilder.append(": ");
						mpsTooltipBuilder.append(mpsStatCounter.getAvg());
						mpsTooltipBuilder.append("\n");
						mpsTooltipBuilder.append("Min");
						mpsTooltipBuilder.append(": ");
						mpsTooltipBuilder.append(mpsStatCounter.getMin());
						mpsTooltipBuilder.append("\n");
						mpsTooltipBuilder.append("Max");
						mpsTooltipBuilder.append(": ");
						mpsTooltipBuilder.append(mpsStatCounter.getMax());
						mpsTooltipBuilder.append("\n");
						mpsTooltipBuilder.append("Sum");
						mpsTooltipBuilder.append(": ");
						mpsTooltipBuilder.append(mpsStatCounter.getSum());

						sepsTooltipBuilder.append("\n");
						sepsTooltipBuilder.append("Count");
						sepsTooltipBuilder.append(": ");
						sepsTooltipBuilder.append(sepsStatCounter.getCount());
						sepsTooltipBuilder.append("\n");
						sepsTooltipBuilder.append("Avg");
						sepsTooltipBuilder.append(": ");
						sepsTooltipBuilder.append(sepsStatCounter.getAvg());
						sepsTooltipBuilder.append("\n");
						sepsTooltipBuilder.append("Min");
						sepsTooltipBuilder.append(": ");
						sepsTooltipBuilder.append(sepsStatCounter.getMin());
						sepsTooltipBuilder.append("\n");
						sepsTooltipBuilder.append("Max");
						sepsTooltipBuilder.append(": ");
						sepsTooltipBuilder.append(sepsStatCounter.getMax());
						sepsTooltipBuilder.append("\n");
						sepsTooltipBuilder.append("Sum");
						sepsTooltipBuilder.append(": ");
						sepsTooltipBuilder.append(sepsStatCounter.getSum());
					}

					final String mpsTooltip = mpsTooltipBuilder.toString();
					final String sepsTooltip = sepsTooltipBuilder.toString();
					final String repoTooltip = repoTooltipBuilder.toString();

					// The images are chosen on this thread from the finished counters; only the
					// setter calls run on the display thread.
					final Image mpsImage = resolveMpsImage(mpsStatCounter, atLeastOneServerConnected);
					final Image sepsImage = resolveSEpsImage(sepsStatCounter, atLeastOneServerConnected);
					final Image repoImage = resolveRepoImage(repositoryStateInfos);

					// refresh display
					Client.runInDisplayThread(new Runnable() {

						@Override
						public void run() {
							// MPS
							int serverCount = serverCounter.getValue();
              // The cast truncates the counter's average toward zero, so 76.5 becomes 76.
              int avgMps = (int) mpsStatCounter.getAvg();
              if (avgMps < 0) {
                // just for the case that inputdata is dirty.
                avgMps = 0;
              }
              
              StringBuilder mpsBuilder = new StringBuilder();

              // With several connected servers the text reads like "Avg: 76 Mps [2]  Max: 103 Mps
              // [alias] "; with a single server it is just "76 Mps".
              if (serverCount > 1) {
                mpsBuilder.append("Avg");
                mpsBuilder.append(": ");
              }

              mpsBuilder.append(avgMps);
              mpsBuilder.append(" Mps");

              if (serverCount > 1) {
                mpsBuilder.append(" [");
                mpsBuilder.append(serverCount);
                mpsBuilder.append("] ");

                mpsBuilder.append(" ");
                mpsBuilder.append("Max");
                mpsBuilder.append(": ");
                // serverAlias identifies server with maximum
                mpsBuilder.append(maxMps.getValue());
                mpsBuilder.append(" Mps");

                // The alias bracket is left out when getString returns null, which can happen when
                // no server's rate rose above the initial maximum of 0.
                String serverAlias = serverAliasWrapperMps.getString();
                if (serverAlias != null) {
                  mpsBuilder.append(" [");
                  mpsBuilder.append(serverAlias);
                  mpsBuilder.append("] ");
                }
              }
              
              String mpsText = mpsBuilder.toString();
              mpsStatusLineComponent.setStatusText(mpsText);
              mpsStatusLineComponent.setStatusTooltip(mpsTooltip);
							mpsStatusLineComponent.setStatusImage(mpsImage);
							
							//SEPS
							int avgSEps = (int) sepsStatCounter.getAvg();
              if (avgSEps < 0) {
                // just for the case that the inputdata is dirty.
                avgSEps = 0;
              }
              
              StringBuilder sepsBuilder = new StringBuilder();

              // Same layout as the Mps text, built from the skipped-event counter and its maximum.
              if (serverCount > 1) {
                sepsBuilder.append("Avg");
                sepsBuilder.append(": ");
              }

              sepsBuilder.append(avgSEps);
              sepsBuilder.append(" SEps");

              if (serverCount > 1) {
                sepsBuilder.append(" [");
                sepsBuilder.append(serverCount);
                sepsBuilder.append("] ");

                sepsBuilder.append(" ");
                sepsBuilder.append("Max");
                sepsBuilder.append(": ");
                // serverAlias identifies server with maximum
                sepsBuilder.append(maxSEps.getValue());
                sepsBuilder.append(" SEps");

                String serverAlias = serverAliasWrapperSEps.getString();
                if (serverAlias != null) {
                  sepsBuilder.append(" [");
                  sepsBuilder.append(serverAlias);
                  sepsBuilder.append("] ");
                }
              }
              
              String sepsText = sepsBuilder.toString();
							skippedEventsStatusLineComponent.setStatusText(sepsText);
							skippedEventsStatusLineComponent.setStatusTooltip(sepsTooltip);
							skippedEventsStatusLineComponent.setStatusImage(sepsImage);

							// Repository
							setStatusTooltip(repoTooltip);
							setStatusImage(repoImage);

						}
					}, false);
				} catch (Throwable t) {
					// The catch also covers an interrupted sleep. An interrupt does not end the
					// loop directly; it only counts toward the failure limit.
					nrOfFailedUpdates++;
					logger.log(Level.WARNING, "Failed to update server and MPS status line components", t);
					if (nrOfFailedUpdates > 3) {
						logger.log(Level.WARNING, "Failed to update server and MPS status line components for more than three times. Stopping refresh of status line components.");
					}
				}
			}
		}
	}

	/**
	 * Notifications need the client-wide setting switched on and kiosk mode off.
	 */
	private boolean isEventNotificationEnabled() {
		return Client.isEventNotificationEnabled() && !isKioskMode;
	}

	/**
	 * A state already being checked is dropped, so each state has at most one pending dialog;
	 * repeated reports collapse in the set through equals and hashCode.
	 */
	private void addDirtyDashboard(DashboardConfigStorageState state) {
		if (!isEventNotificationEnabled()) {
			return;
		}
		synchronized (dirtyDashboards) {
			if (checkingDashboards.contains(state)) {
				return;
			}
			dirtyDashboards.add(state);
		}
	}

	/**
	 * Removes the state only from the checking set, which lets later dirty reports for it be
	 * queued again.
	 */
	private void removeDirtyDashboard(DashboardConfigStorageState state) {
		synchronized (dirtyDashboards) {
			checkingDashboards.remove(state);
		}
	}

	/**
	 * Called from the refresh thread. Under the lock it moves every queued state into the checking
	 * set and hands the copied list to the updater, so reports that arrive while dialogs are open
	 * are filtered out in addDirtyDashboard.
	 */
	private void checkDirtyDashboards() {
		synchronized (dirtyDashboards) {
			if (dirtyDashboards.isEmpty()) {
				return;
			}
			ArrayList<DashboardConfigStorageState> dirtyStates = new ArrayList<>();
			dirtyStates.addAll(dirtyDashboards);
			for (DashboardConfigStorageState state : dirtyStates) {
				dirtyDashboards.remove(state);
				checkingDashboards.add(state);
			}
			Client.runInDisplayThread(new DirtyDashboardUpdater(dirtyStates), true);
		}
	}

	/**
	 * Runs on the display thread and asks the user, for each state, whether to reload. A state
	 * stays in the checking set unless one of the paths below removes it. Answering No to either
	 * question leaves it there, which is how further change notifications for that dashboard are
	 * ignored.
	 */
	private class DirtyDashboardUpdater implements Runnable {

		private List<DashboardConfigStorageState> dirtyStates;

		private DirtyDashboardUpdater(List<DashboardConfigStorageState> dirtyStates) {
			this.dirtyStates = dirtyStates;
		}

		@Override
		public void run() {
			for (DashboardConfigStorageState state : dirtyStates) {
				final DashboardInterface dirtyDashboard = Client.getDashboardManager().getOpenedDashboard(state.getDashboardId());
				// The dashboard may have been closed since the report; its state is released at
				// once.
				if (dirtyDashboard == null) {
					// can't do anything if dashboard has already been closed
					removeDirtyDashboard(state);
					continue;
				}

				final DashboardConfig dirtyConfig = dirtyDashboard.getConfig();
				String name = dirtyDashboard.getName();
				DashboardLocation dashboardLocation = dirtyDashboard.getLocation();
				// The dialog shows the location prefixed with the server name, and the time taken
				// from the timestamp held in the reported revision.
				String location = Version.getServerName() + " " + DashboardManager.formatDashboardLocation(dashboardLocation);
				UUID dashboardRevision = state.getDashboardRevision();
				String time = DateFormat.getInstance().format(new Date(DashboardConfig.getTimestampOfRevision(dashboardRevision)));

				StringBuilder builder = new StringBuilder();
				builder.append(TextUtils.merge("Dashboard ''{0}'' has been changed at {1} on {2}.", new Object[] { name, time, location }));
				builder.append("\n");
				builder.append("\n");
				builder.append(TextUtils.merge("Press {0} if you want to reload this dashboard.", new Object[] { IDialogConstants.YES_LABEL }));
				builder.append("\n");
				builder.append(TextUtils.merge("Press {0} to ignore all further change notifications for this dashboard.", new Object[] { IDialogConstants.NO_LABEL }));

				boolean reload = DialogCenter.openQuestionDialog(Client.getShell(), "Reload Dashboard", builder.toString());

				if (!reload) {
					continue;
				}

				// A second confirmation is asked only when the open dashboard has unsaved local
				// changes, because reloading replaces them.
				if (dirtyDashboard.getConfig().isDirty()
						&& !DialogCenter.openQuestionDialog(Client.getShell(), "Reload Dashboard", "When reloading this Dashboard all your local changes will be lost. Do you want to continue?")) {
					continue;
				}

				// Fetches the stored configuration by name and location. The listener releases the
				// checking entry when a value returns and again when the call is done.
				CommunicationManagerInterface communicationManager = CommunicationRegistry.getInstance().getCommunicationManager(dashboardLocation);
				if (communicationManager != null) {
					UiSynchedCallListener<DashboardConfig> callListener = new UiSynchedCallListener<DashboardConfig>() {

						@Override
						protected void handleCallDoneInUI() {
							// Removal also happens in handleReturnValueInUI; removing an entry
							// that is already gone from the set has no effect, so the order of the
							// callbacks does not matter.
							removeDirtyDashboard(state);
						}

						@Override
						public void handleReturnValueInUI(DashboardConfig returnValue) {
							if (returnValue == null) {
								removeDirtyDashboard(state);
								return;
							}

							MementoInterface newState = returnValue.saveState();
							// Replaces the open dashboard's state with the state saved from the
							// fetched configuration.
							Client.getDashboardManager().reset(dirtyDashboard, newState, true);

							UUID newRevision = dirtyConfig.getRevision();
							String time = DateFormat.getInstance().format(new Date(DashboardConfig.getTimestampOfRevision(newRevision)));
							logger.log(Level.INFO, "Dashboard " + dirtyConfig.getName() + " restored to revision " + newRevision + " (" + time + ")");

							removeDirtyDashboard(state);
						}
					};

					communicationManager.getDashboardConfiguration(callListener, name, dashboardLocation);
				} else {
					// No communication manager exists for this location, so nothing can be loaded;
					// the state is released for later reports.
					removeDirtyDashboard(state);
				}
			}
		}
	}
}
