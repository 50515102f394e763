/*
 * Reopens the dashboards stored as open, one server connection at a time, in a background job.
 * Entries are grouped by the communication manager the registry returns for their location, and
 * each manager is connected in the background. Its connection callbacks load each dashboard's
 * config, open it and remove the opened entry from the shared list. The job thread polls a work
 * counter holding two units per manager, which the callbacks release, and then makes the first
 * active entry's dashboard the default if none is set. However the job ends, an active dashboard
 * is ensured and any entries left in the list are reported as not opened.
 */
package com.dynatrace.diagnostics.client.dashboard;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerEstablishmentHelper;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.CommunicationRegistry;
import com.dynatrace.diagnostics.client.communication.ConnectEvent;
import com.dynatrace.diagnostics.client.communication.SessionConnectionJob;
import com.dynatrace.diagnostics.client.core.jobs.AbstractJob;
import com.dynatrace.diagnostics.communication.tcp.session.Session;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardInterface;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardLocation;
import com.dynatrace.diagnostics.sdk.dashboard.LocalSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.ServerReference;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;

class RestoreOpenedDashboardsJob extends AbstractJob<Object> {

    private static final String SEPARATOR = ". ";//$NON-NLS-1$
    private static final String SPACE = "   ";//$NON-NLS-1$

    private static final Logger logger = Logger.getLogger(RestoreOpenedDashboardsJob.class.getName());

    /**
     * Entries still waiting to be opened. Entries are removed as they open and server entries are
     * replaced by relocated copies, so whatever remains at the end is reported as failed.
     */
    private List<DashboardStorageEntry> loadLastOpenedDashboards;
    /**
     * The first entry flagged active. It is replaced as well when its entry is relocated, so the
     * default dashboard is looked up under the server-given location.
     */
    private DashboardStorageEntry activeDashboardEntry;
    /**
     * One connection job per manager, kept so that cancelling this job can cancel every pending
     * connection; a null job returned by connect is stored too and skipped when cancelling.
     */
    private HashMap<CommunicationManagerInterface, SessionConnectionJob> connectionJobs = new HashMap<CommunicationManagerInterface, SessionConnectionJob>();
    /**
     * Outstanding progress units: each manager adds two and its callbacks take them back, and the
     * job waits until this count reaches zero.
     */
    private int work = 0;

    /**
     * 
     * @param workload
     *            the loaded Entries of the last opened dashboards.
     */
    RestoreOpenedDashboardsJob(List<DashboardStorageEntry> workload) {
        super("Restore Dashboards");//$NON-NLS-1$
        this.loadLastOpenedDashboards = workload;
    }

    @Override
    protected IStatus runTask(final IProgressMonitor monitor) {

        try {
            // split dashboard storage entries based on communication factories:
            HashMap<CommunicationManagerInterface, List<DashboardStorageEntry>> communicationFactoryCountMap = new HashMap<CommunicationManagerInterface, List<DashboardStorageEntry>>();
            for (DashboardStorageEntry entry : this.loadLastOpenedDashboards) {
                // Only the first entry flagged active is kept; active flags on later entries are
                // ignored.
                if (entry.isActive() && this.activeDashboardEntry == null)
                    this.activeDashboardEntry = entry;

                DashboardLocation dashboardLocation = entry.getDashboardLocation();
                String name = entry.getName();

                CommunicationManagerInterface manager = CommunicationRegistry.getInstance().getCommunicationManager(dashboardLocation);

                // Entries whose location has no manager are logged at INFO and skipped; they stay
                // in the list, so the final report names them.
                if (manager == null) {
                    String locationString = dashboardLocation.getLocation();
                    if (locationString == null) {
                        locationString = "";//$NON-NLS-1$
                    }

                    logger.log(Level.INFO, TextUtils.merge("Unable to open dashboard ''{0}'' because location is unknown: {1}", new Object[] { name, locationString }));//$NON-NLS-1$
                    continue;
                }
                List<DashboardStorageEntry> list = communicationFactoryCountMap.get(manager);
                if (list == null) {
                    list = new ArrayList<DashboardStorageEntry>();
                    communicationFactoryCountMap.put(manager, list);
                }
                list.add(entry);
            }

            final Set<Map.Entry<CommunicationManagerInterface, List<DashboardStorageEntry>>> entrySet = communicationFactoryCountMap.entrySet();
            // Two units per manager, matching the two decrements that each manager's callbacks
            // make; for example, three servers give a total of 6.
            int maxWork = (entrySet.size() * 2);
            monitor.beginTask("Please wait...", maxWork);//$NON-NLS-1$

            // Checked before any connection starts, so there is nothing to cancel yet.
            if (monitor.isCanceled()) {
                monitor.done();
                return Status.CANCEL_STATUS;
            }

            Iterator<Map.Entry<CommunicationManagerInterface, List<DashboardStorageEntry>>> it = entrySet.iterator();
            while (it.hasNext()) {
                final Map.Entry<CommunicationManagerInterface, List<DashboardStorageEntry>> entry = it.next();

                final CommunicationManagerInterface communicationManager = entry.getKey();
                final List<DashboardStorageEntry> dashboardLocalStorageEntries = entry.getValue();

                if (dashboardLocalStorageEntries.isEmpty()) {
                    continue;
                }

                // The helper's callbacks run once this manager's connection is settled: success
                // loads this manager's entries, while cancel or failure only releases its work.
                new CommunicationManagerEstablishmentHelper(communicationManager) {
                    @Override
                    public void notifyEstablishmentSuccessful(com.dynatrace.diagnostics.client.communication.ConnectEvent connectEvent,
                            Session session) {
                        super.notifyEstablishmentSuccessful(connectEvent, session);

                        decreaseWork(monitor);
                        monitor.setTaskName("Loading dashboards...");//$NON-NLS-1$

                        List<DashboardConfigLocationWrapper> configLocationWrapper = new ArrayList<DashboardConfigLocationWrapper>();

                        for (DashboardStorageEntry dashboardLocalStorageEntry : dashboardLocalStorageEntries) {
                            String name = dashboardLocalStorageEntry.getName();
                            // Relocation happens before the config is fetched, so the config
                            // request, the wrapper and the stored entry all use the same location.
                            DashboardLocation dashboardLocation = relocate(dashboardLocalStorageEntry, communicationManager);
                            // A null config is carried along in the wrapper; openDashboards then
                            // skips it, which leaves the entry in the list to be reported.
                            DashboardConfig dashboardConfig = communicationManager.getDashboardConfiguration(name, dashboardLocation);
                            // The entry's own name, so the opened dashboard's entry is found and removed.
                            DashboardConfigLocationWrapper wrapper = new DashboardConfigLocationWrapper(dashboardConfig, name, dashboardLocation);
                            configLocationWrapper.add(wrapper);
                        }
                        openDashboards(configLocationWrapper);
                        decreaseWork(monitor);
                    }

                    @Override
                    public void notifyAlreadyEstablished(ConnectEvent connectEvent, Session session) {
                        // An already open connection is handled exactly like a new one, so its two
                        // work units are released the same way.
                        notifyEstablishmentSuccessful(connectEvent, session);
                    }

                    @Override
                    public void notifyEstablishmentCanceled(com.dynatrace.diagnostics.client.communication.ConnectEvent connectEvent) {
                        super.notifyEstablishmentCanceled(connectEvent);

                        // release both work units reserved for this manager
                        decreaseWork(monitor);
                        decreaseWork(monitor);
                    }

                    @Override
                    public void notifyEstablishmentFailed(ConnectEvent connectEvent, Throwable throwable) {
                        // Failure is treated as a cancel: both units are released and none of this
                        // manager's dashboards open, so their entries are reported later.
                        notifyEstablishmentCanceled(connectEvent);
                    }
                };

                // reserves two work units: connecting and loading the dashboards
                increaseWork();
                // increaseWork has already run, so the counter holds this manager's units before
                // connect is called and any callback can release them.
                SessionConnectionJob connectionJob = communicationManager.connect(new ConnectEvent(ConnectEvent.ConnectEventTrigger.Background));
                this.connectionJobs.put(communicationManager, connectionJob);
                monitor.setTaskName(connectionJob == null ? "Connecting, Please wait..." : connectionJob.getName() + "...");//$NON-NLS-1$ //$NON-NLS-2$
            }

            // Polls once a second; the loop ends only when every manager's callbacks have released
            // their two units, or when the monitor is cancelled.
            while (hasWork()) {
                if (monitor.isCanceled()) {
                    // On cancel, every stored connection job is cancelled and CANCEL_STATUS is
                    // returned; the finally block still reports the restore as finished.
                    Set<CommunicationManagerInterface> keySet = this.connectionJobs.keySet();
                    for (CommunicationManagerInterface communicationManager : keySet) {
                        SessionConnectionJob sessionConnectionJob = this.connectionJobs.get(communicationManager);
                        if (sessionConnectionJob != null) {
                            sessionConnectionJob.cancel();
                        }
                    }
                    monitor.done();
                    return Status.CANCEL_STATUS;
                }

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // ignore
                }
            }

            ClientDashboardManagerInterface dashboardManager = Client.getDashboardManager();
            // A default dashboard that is already set wins. Otherwise the dashboard opened for the
            // active entry, looked up by its name and its possibly relocated location, becomes the
            // default and is activated. If it did not open, nothing is set here and
            // ensureActiveDashboard picks one later.
            if (!dashboardManager.hasDefaultDashboard() && (this.activeDashboardEntry != null)) {
                DashboardInterface defaultDashboard = dashboardManager.getOpenedDashboard(this.activeDashboardEntry.getName(),
                        this.activeDashboardEntry.getDashboardLocation());
                if (defaultDashboard != null) {
                    dashboardManager.setDefaultDashboard(defaultDashboard);
                    Client.activateDefaultDashboard();
                }
            }

            monitor.done();
            return Status.OK_STATUS;
        } finally {
            // ensure this method is called whatever happens and how this job
            // completes.
            Client.restoreOpenedDashboardsFinished();
        }
    }

    /**
     * The counter methods, openDashboards and relocate all synchronize on the job, so the polling
     * loop and the connection callbacks see one consistent counter and list.
     */
    private synchronized void increaseWork() {
        this.work += 2;
    }

    /**
     * Each call also reports one unit to the monitor, so progress advances once per connect and
     * once per load.
     */
    private synchronized void decreaseWork(IProgressMonitor monitor) {
        --this.work;
        monitor.worked(1);
    }

    private synchronized boolean hasWork() {
        return this.work != 0;
    }

    /**
     * Opens each wrapper that has a config and then drops the matching stored entry; wrappers with
     * a null config leave their entry in place.
     */
    private synchronized void openDashboards(final List<DashboardConfigLocationWrapper> configLocationWrapper) {
        if ((configLocationWrapper != null) && !configLocationWrapper.isEmpty()) {
            ClientDashboardManagerInterface dashboardManager = Client.getDashboardManager();
            for (DashboardConfigLocationWrapper wrapper : configLocationWrapper) {
                DashboardConfig dashboardConfig = wrapper.getConfig();
                DashboardLocation location = wrapper.getLocation();
                if (dashboardConfig != null) {
                    dashboardManager.createAndOpenDashboard(dashboardConfig, location);

                    DashboardStorageEntry entry = findEntry(wrapper);
                    if (entry != null) {
                        this.loadLastOpenedDashboards.remove(entry);
                    }
                }
            }

        }
    }

    /**
     * The location a server's dashboard is found by once the server is connected: the server's
     * name, which the server may have told only now. The entry, and the active one, are replaced
     * by one at that location, so the dashboard opens, is matched and is stored again under it.
     */
    private synchronized DashboardLocation relocate(DashboardStorageEntry entry, CommunicationManagerInterface communicationManager) {
        DashboardLocation location = entry.getDashboardLocation();
        // Entries of any other location type keep their location and are not replaced.
        if (location.getType() != DashboardLocation.DashboardLocationType.online) {
            return location;
        }
        DashboardLocation serverLocation = DashboardLocation.createFromServerReference((ServerReference) communicationManager.getSourceReference());
        DashboardStorageEntry relocated = new DashboardStorageEntry(entry.getName(), serverLocation, entry.isActive());
        // The entry is found through its equals; if it is no longer in the list, the list is left
        // alone and only the returned location changes.
        int index = this.loadLastOpenedDashboards.indexOf(entry);
        if (index >= 0) {
            this.loadLastOpenedDashboards.set(index, relocated);
        }
        if (entry == this.activeDashboardEntry) {
            this.activeDashboardEntry = relocated;
        }
        return serverLocation;
    }

    /**
     * Linear search on name and location equality that returns the first match, so with duplicate
     * entries only one is removed per opened dashboard.
     */
    private DashboardStorageEntry findEntry(final DashboardConfigLocationWrapper wrapper) {
        for (DashboardStorageEntry entry : this.loadLastOpenedDashboards) {
            if (entry.getName().equals(wrapper.getName()) && entry.getDashboardLocation().equals(wrapper.getLocation()))
                return entry;
        }

        return null;
    }

    @Override
    protected void notifyFeedbackCanceled(Object result) {
        super.notifyFeedbackCanceled(result);
        notifyFeedbackFinished(null);
    }

    @Override
    protected void notifyFeedbackFinishedWithErrors(Throwable throwable) {
        super.notifyFeedbackFinishedWithErrors(throwable);
        notifyFeedbackFinished(null);
    }

    @Override
    protected void notifyFeedbackFinished(Object result) {
        super.notifyFeedbackFinished(result);
        // Runs before the early return, so an active dashboard is ensured even when everything
        // opened; on the display thread, as activating a dashboard updates its actions' menu items.
        Client.runInDisplayThread(new Runnable() {
            @Override
            public void run() {
                ensureActiveDashboard();
            }
        }, true);

        if (this.loadLastOpenedDashboards.isEmpty()) {
            return;
        }

        // With two leftovers, the text is the count, then " Dashboard(s) could not be opened:", a
        // blank line, and one line per entry such as "   1. Name, located at X". The location part
        // is omitted when formatting returns null.
        StringBuilder builder = new StringBuilder();
        builder.append(this.loadLastOpenedDashboards.size());
        builder.append(" ");//$NON-NLS-1$
        builder.append("Dashboard(s) could not be opened");
        builder.append(":");//$NON-NLS-1$
        builder.append("\n");//$NON-NLS-1$
        builder.append("\n");//$NON-NLS-1$

        int i = 0;
        final String space = SPACE;
        for (DashboardStorageEntry entry : this.loadLastOpenedDashboards) {
            builder.append(space);

            i++;
            builder.append(i);
            builder.append(SEPARATOR);
            builder.append(entry.getName());

            DashboardLocation location = entry.getDashboardLocation();
            final String formattedLocation = DashboardManager.formatDashboardLocation(location);
            if (formattedLocation != null) {
                builder.append(", ");//$NON-NLS-1$
                builder.append("located at");
                builder.append(" ");//$NON-NLS-1$
                builder.append(formattedLocation);
            }
            builder.append("\n");//$NON-NLS-1$
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MessageDialog.openInformation(Client.getShell(), "Restore Dashboards", builder.toString());
            }
        };

        Client.runInDisplayThread(runnable, true);
    }

    /**
     * Leaves an existing active dashboard alone. Otherwise it activates the first opened dashboard
     * or, if none is open, a newly created one bound to the local source reference.
     */
    private void ensureActiveDashboard() {

        ClientDashboardManagerInterface dashboardManager = Client.getDashboardManager();
        DashboardInterface activeDashboard = dashboardManager.getActiveDashboard();
        if (activeDashboard != null) {
            return;
        }

        DashboardInterface[] openedDashboards = dashboardManager.getOpenedDashboards();
        if (openedDashboards.length > 0) {
            activeDashboard = openedDashboards[0];
        }

        if (activeDashboard == null) {
            activeDashboard = dashboardManager.createNewDashboard();
            activeDashboard.getConfig().setSourceReference(LocalSourceReference.getInstance());
        }
        dashboardManager.setDefaultDashboard(activeDashboard);
        dashboardManager.activateDefaultDashboard();

    }

    /**
     * Carries one loaded config, with the name and location it was requested under, from the
     * connection callback to openDashboards and findEntry.
     */
    private class DashboardConfigLocationWrapper {

        private DashboardConfig config;
        private String name;
        private DashboardLocation location;

        public DashboardConfigLocationWrapper(DashboardConfig config, String name, DashboardLocation location) {
            this.config = config;
            this.name = name;
            this.location = location;
        }

        public DashboardConfig getConfig() {
            return this.config;
        }

        public String getName() {
            return this.name;
        }

        public DashboardLocation getLocation() {
            return this.location;
        }
    }
}
