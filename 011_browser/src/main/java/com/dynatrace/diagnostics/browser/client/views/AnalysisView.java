/*
 * Abstract base for tab views that hold an AnalysisData, the ClientComposite they live in and the
 * Session currently shown. The constructor takes the session from the data, which may trigger a
 * load. refresh reloads the session in a background Job, then hands it to the subclass's
 * setSession and refreshModel on the display thread. The create methods pass the same AnalysisData
 * to the client, so views opened from here share its cached session.
 */
package com.dynatrace.diagnostics.browser.client.views;

import com.dynatrace.diagnostics.browser.client.Client;
import com.dynatrace.diagnostics.browser.client.ClientComposite;
import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.browser.client.View;
import com.dynatrace.diagnostics.browser.client.views.hotspot.HotspotView;
import com.dynatrace.diagnostics.browser.client.views.network.NetworkView;
import com.dynatrace.diagnostics.browser.client.views.purepath.JavaScriptView;
import com.dynatrace.diagnostics.browser.client.views.state.AnalysisViewState;
import com.dynatrace.diagnostics.browser.client.views.timeline.AjaxTimelineView;
import com.dynatrace.diagnostics.browser.client.warnings.WarningComposite;
import com.dynatrace.diagnostics.browser.server.metadata.MetaFunction;
import com.dynatrace.diagnostics.browser.server.model.Session;
import com.dynatrace.diagnostics.browser.server.model.SessionFactory;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * This is the abstract base class of a tab view
 */
public abstract class AnalysisView implements View {

	protected WarningComposite warningComposite;
	protected final AnalysisData analysisData;
	protected final ClientComposite client;
	/**
	 * Set in the constructor, replaced by the refresh job on its worker thread, and set to null by
	 * dispose.
	 */
	protected Session session;

	/**
	 * Creates a view.
	 * @param data the analysis data used to load sessions
	 */
	public AnalysisView(AnalysisData data, ClientComposite client) {
		this.analysisData = data;
		this.client = client;
		// may be null
		if (analysisData!=null)
			this.session = analysisData.getSession();
	}

	/**
	 * Sets the warning composite and shows the session's warning in it.
	 */
	public void setWarningComposite(WarningComposite warningComposite) {
		this.warningComposite = warningComposite;

		// At most one message is shown, and the unsupported-browser text takes precedence. The
		// session's own warning is shown only when a session exists and carries one.
		if (isUnsupportedBrowser(this.session)){
			warningComposite.show("This session was recorded with an unsupported browser.");
		} else if (this.session != null && this.session.getWarning()!=null) {
			warningComposite.show(session.getWarning());
		}
	}

	public AnalysisData getAnalysisData() {
		return analysisData;
	}

	/**
	 * Requires a non-null analysisData; the constructor accepts null, and this call would then
	 * throw.
	 */
	public SessionFactory getFactory() {
		return analysisData.getFactory();
	}

	public Session getSession() {
		return session;
	}

	public void refresh() {

		SessionFactory factory = getFactory();

		// When the factory is not alive, refresh does nothing and the current session stays.
		if (factory.isAlive()) {
			// reload session

			Job job = new Job(MessageConstants.STRING_READING_SESSION) { //$NON-NLS-1$
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					try {
						// The monitor is registered globally only for the duration of the load and
						// is cleared again on both the success and the failure path.
						Client.setProgressMonitor(monitor);
						// Runs on the job's worker thread; the field written here is read by the
						// display-thread runnable below.
						session = analysisData.reloadSession();
						Client.setProgressMonitor(null);
						monitor.done();
						// SWT widgets may only be touched on the display thread, hence asyncExec;
						// setSession runs before refreshModel so the hook sees the new session.
						client.getDisplay().asyncExec(new Runnable() {
							@Override
							public void run() {
								setSession(session);
								AnalysisView.this.refreshModel();
							}
						});
					} catch (Exception e) {
						Client.setProgressMonitor(null);
						monitor.done();
						// The failure is reported here, and the job still returns OK_STATUS.
						ClientComposite.handleException(e);
					}
					return Status.OK_STATUS;
				}
			};
			Client.execAsync(job);

		}

	}

	/**
	 * Initializes the view with the specified session.
	 */
	public abstract void setSession(Session session);

	/**
	 * Called after a session was reloaded in an asyncExec.
	 */
	public void refreshModel() {}

	/**
	 * Gets a memento to persist settings.
	 */
	public AnalysisViewState getState() {
		// The default null means the view has no settings to persist; subclasses override this
		// together with setState.
		return null;
	}

	/**
	 * Applies settings to the view.
	 * @param state the state
	 */
	public void setState(AnalysisViewState state) {
	}

	/**
	 * The timeline view is delivered through a callback rather than returned, unlike the other
	 * create methods.
	 */
	public void createTimelineView(ClientComposite.Callback<AjaxTimelineView> callback){
		client.createTimeLineView(analysisData, callback);
	}

	public JavaScriptView createPurePathView() {
		return client.createPurePathView(analysisData);
	}

	public NetworkView createNetworkView() {
		return client.createNetworkView(analysisData);
	}

	public HotspotView createHotspotView() {
		return client.createHotspotView(analysisData);
	}

	public void openScriptBrowser(MetaFunction function) {
		client.openScriptBrowser(analysisData, function);
	}

	public void overrideTheme() {}

	/**
	 * Only this view's reference is dropped; the session cached in analysisData remains.
	 */
	public void dispose() {
		session = null;
	}

	private boolean isUnsupportedBrowser(Session session){

		if (session == null)

			return false;

		return false;

	}

}
