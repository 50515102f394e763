package com.dynatrace.diagnostics.server.shared.uemhealthcheck;

import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.shared.uemhealthcheck.CheckStatus.Details;
import com.dynatrace.diagnostics.server.shared.uemhealthcheck.CheckStatus.Status;
import com.dynatrace.diagnostics.server.shared.uemhealthcheck.exception.HttpHealthCheckRequestException;
import com.dynatrace.diagnostics.server.shared.uemhealthcheck.util.HealthCheckLogUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Abstract base class for check
 *
 *
 */
public abstract class AbstractCheck {
	
	/** name */
	protected final String name;
	
	/** description */
	protected final String description;
	
	/** callback */
	protected final ProgressChangeCallback callback;
	
	/** logger */
	protected final Logger LOGGER = Logger.getLogger(this.getClass().getName());

	/** CheckStatus status */
	protected volatile CheckStatus status = CheckStatus.INITIAL;
	
	/** doc link provider */
	protected final DocLinkProvider docLinkProvider;

	/**
	 * Set once by cancel and never reset. It is volatile so a run on another thread sees it.
	 */
	private volatile boolean cancelled = false;

	public AbstractCheck(String name, String description, DocLinkProvider docLinkProvider,
			ProgressChangeCallback callback){
		
		this.name = name;
		this.description = description;
		this.docLinkProvider = docLinkProvider;
		this.callback = callback;
	}
	
	/**
	 * log message
	 * @param msg message
	 * @param t throwable
	 * @param debug <code>true</code> if debug log message, <code>false</code> otherwise.
	 */
	protected void logMessage(String msg, Throwable t, boolean debug){
		
		if (debug) {
			HealthCheckLogUtil.logDebugMessage(LOGGER, msg, t);
			
		} else {
			
			HealthCheckLogUtil.log(LOGGER, Level.SEVERE, msg, t);
		}
	}
	
	/**
	 * log message
	 * @param msg message
	 * @param debug <code>true</code> if debug log message, <code>false</code> otherwise.
	 */
	protected void logMessage(String msg, boolean debug){
		
		if (debug) {
			HealthCheckLogUtil.logDebugMessage(LOGGER, msg);
			
		} else {
			
			HealthCheckLogUtil.log(LOGGER, Level.INFO, msg);
		}
	}
	
	/**
	 * run check
	 * @return {@link CheckStatus} - check status
	 */
	public final CheckStatus run() {

		// A check canceled before start reports CANCELED without calling runInternal.
		if(isCanceled()) {
			return fireCanceled();
		}

		CheckStatus checkStatus;
		// Exceptions from runInternal become a FAILED status, so callers get a status instead of
		// an exception.
		try {
			logMessage("started ...", true);
			checkStatus = runInternal();
			logMessage("... finished.", true);

		} catch (final HttpHealthCheckRequestException e) {

			final String url = e.getUrl();
			final String msg = String.format("HTTP request to [%s] failed.", url);

			logMessage(msg, e, false);
			// The title carries the failing URL. An empty doc link key means no link.
			checkStatus = fireFailed(TextUtils.merge(Messages.AbstractCheck_HTTP_REQUEST_FAILED, url), msg, "");

		} catch (final Exception e) {

			logMessage(String.format("Check %s failed due to unexpected exception.", name), e, false);
			logMessage("... aborted.", true);

			final String msg = "Check failed due to unexpected exception: " + e;
			checkStatus = fireFailed(Messages.AbstractCheck_MSG_FAILED_DUE_TO_EXCEPTION, msg, "");
		}

		return checkStatus;
	}

	/**
	 * run the check
	 * @return {@link CheckStatus} check status
	 */
	public abstract CheckStatus runInternal();
	
	
	/**
	 * notify event listeners
	 * @param checkStatus check status information
	 * @return check status information
	 */
	protected CheckStatus fireStatusChanged(final CheckStatus checkStatus) {
		// Stored before the callbacks so listeners reading getStatus see the new value.
		status = checkStatus;
		
		// Without a callback the status is still stored, but nothing is logged.
		if(callback != null) {
			callback.progressChanged(this);
			logMessage("progress changed to " + checkStatus.getCheckStatus(), true);
			
			// Fires on every terminal status set, not once per check. A cancel followed by a
			// failure notifies twice.
			if(isComplete()) {
				callback.checkCompleted(this);
				logMessage("completed: " + checkStatus.getLogMessage(), true);
			}
		}
		
		return checkStatus;
	}

	/**
	 * create and notify event listener
	 * @param title check status title
	 * @param logMsg log message
	 * @param docLinkKey doc link key
	 * @param chkStatus status
	 * @return {@link CheckStatus} newly created status object
	 */
	protected CheckStatus fireStatusChanged(final String title, final String logMsg, final String docLinkKey, final Status chkStatus) {
		
		final CheckStatus st = new CheckStatus(title, logMsg, generateDocLink(docLinkKey), 
				chkStatus);
		
		return fireStatusChanged(st);
	}
	
	
	/**
	 * create and notify event listener
	 * @param title check status title
	 * @param logMsg log message
	 * @param chkStatus status
	 * @return {@link CheckStatus} newly created status object
	 */
	protected CheckStatus fireStatusChanged(final String title, final String logMsg, final Status chkStatus) {
		
		final CheckStatus st = new CheckStatus(title, logMsg, "", 
				chkStatus);
		
		return fireStatusChanged(st);
	}
	
	/**
	 * check is in progress
	 * @return {@link CheckStatus} newly created status object
	 */
	protected CheckStatus fireInProgress() {
		
		final CheckStatus st = new CheckStatus("",  "", "", CheckStatus.Status.INPROGRESS); 
		return fireStatusChanged(st);
	}
	
	/**
	 * create and notify event listener
	 * @param title check status title
	 * @param logMsg log message
	 * @param docLinkKey doc link key
	 * @return {@link CheckStatus} newly created status object
	 */
	protected CheckStatus fireFailed(final String title, final String logMsg, final String docLinkKey) {
		return fireFailed(title, logMsg, docLinkKey, null);
	}
	
	/**
	 * create and notify event listener
	 * @param title check status title
	 * @param logMsg log message
	 * @param docLinkKey doc link key
	 * @param details failure details, may be <code>null</code>
	 * @return {@link CheckStatus} newly created status object
	 */
	protected CheckStatus fireFailed(final String title, final String logMsg, final String docLinkKey, final Details details) {
		
		final CheckStatus st = new CheckStatus(title, logMsg, generateDocLink(docLinkKey), 
				CheckStatus.Status.FAILED, details);
		return fireStatusChanged(st);
	}

	/**
	 * create and notify event listener
	 * @param title check status title
	 * @param logMsg log message
	 * @return {@link CheckStatus} newly created status object
	 */
	protected CheckStatus firePassed(final String title, final String logMsg) {
		
		final CheckStatus st = new CheckStatus(title, logMsg, "", CheckStatus.Status.PASSED);
		return fireStatusChanged(st);
	}

	/**
	 * create and notify event listener
	 * @return {@link CheckStatus} newly created status object
	 */
	protected CheckStatus fireCanceled() {
		
		// Canceled status always has the literal title "canceled" and no doc link.
		final CheckStatus st = new CheckStatus("canceled", "", "", CheckStatus.Status.CANCELED);
		return fireStatusChanged(st);
	}
	
	/**
	 * create and notify event listener
	 * @param title check status title
	 * @param logMsg log message
	 * @param docLinkKey doc link key
	 * @return {@link CheckStatus} newly created status object
	 */
	protected CheckStatus fireWarning(final String title, final String logMsg, final String docLinkKey) {
		
		final CheckStatus st = new CheckStatus(title, logMsg, generateDocLink(docLinkKey), 
				CheckStatus.Status.WARNING);
		return fireStatusChanged(st);
	}
	
	/**
	 * create and notify event listener
	 * @return {@link CheckStatus} newly created status object
	 */
	protected CheckStatus fireSkipped() {
		
		// Skipped status carries no doc link.
		return fireStatusChanged(Messages.AbstractCheck_CHECK_SKIPPED, "check has been skipped due to previous errors", CheckStatus.Status.SKIPPED);
	}

	/**
	 * get check status information
	 * @return {@link CheckStatus} status
	 */
	public CheckStatus getStatus() {
		return status;
	}

	/**
	 * get name
	 * @return check name
	 */
	public String getName() {
		return this.name;
	}
	
	/**
	 * get description
	 * @return check description
	 */
	public String getDescription() {
		return description;
	}
	
	/**
	 * cancel check
	 */
	public void cancel() {
		// Notifies at once, even while runInternal is still running. A later status from that run
		// overwrites CANCELED.
		cancelled = true;
		fireCanceled();
	}
	
	/**
	 * was check(run) cancelled
	 * @return <code>true</code> if check was cancelled, <code>false</code> otherwise.
	 */
	public boolean isCanceled() {
		return cancelled;
	}
	
	/**
	 * get type of check
	 * @return {@link UEMCheckType} check type
	 */
	public abstract UEMCheckType getType();
	
	/**
	 * is check complete
	 * @return <code>true</code> if check is complete, <code>false</code> otherwise.
	 */
	public boolean isComplete(){
		
		// Any other status, such as INPROGRESS, counts as not complete.
		final Status chStatus = getStatus().getCheckStatus();
		
		return  chStatus.equals(Status.CANCELED) || chStatus.equals(Status.FAILED) 
				|| chStatus.equals(Status.WARNING ) || chStatus.equals(Status.PASSED) || chStatus.equals(Status.SKIPPED);
	}
	
	/**
	 * Whether the check passed. Any other status returns false.
	 *  
	 * @return <code>true</code> if check is finished and successfully.
	 */
	public boolean isSuccessful() {
		return status.getCheckStatus().equals(Status.PASSED);
	}

	/**
	 * generates full doclink based on input key
	 * @param docKey key to configured doclink
	 * @return generated doclink
	 */
	public String generateDocLink(final String docKey) {
		// A null or empty key gives ""; only a non-empty key uses docLinkProvider.
		if(docKey != null && !docKey.equals(""))
			return docLinkProvider.generateUEMHealthCheckDocLink(docKey);
		return "";
	}
	
	/**
	 * get type as string
	 * @return simple class name of this check
	 */
	public String getTypeString(){
		return this.getClass().getSimpleName();
	}
	
	/**
	 * get doc link provider
	 * @return doc link provider
	 */
	protected DocLinkProvider getDocLinkProvider(){
		return docLinkProvider;
	}
}
