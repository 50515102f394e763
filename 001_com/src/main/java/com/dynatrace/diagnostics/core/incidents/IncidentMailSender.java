package com.dynatrace.diagnostics.core.incidents;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.core.incidents.mail.stats.IncidentMailStatistics;
import com.dynatrace.diagnostics.sdk.concurrent.PeriodicScheduledExecutor;
import com.dynatrace.diagnostics.sdk.email.EmailActionHelper;
import com.dynatrace.diagnostics.sdk.email.EmailConfig;
import com.dynatrace.diagnostics.sdk.email.ResolvedEmailAddress;
import com.dynatrace.diagnostics.sdk.notification.RuleActionConfig;
import com.dynatrace.diagnostics.sdk.ui.resources.global.GlobalMessageConstants;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.units.CommonUnit;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureAlert;
import com.dynatrace.diagnostics.server.interfaces.IntegrableServerInterface;
import com.dynatrace.diagnostics.server.interfaces.ServerInterface;
import com.dynatrace.diagnostics.server.shared.RuleConfig;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;
import com.dynatrace.diagnostics.server.shared.email.MailserverConfig;
import com.dynatrace.diagnostics.util.ExceptionHelper;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Sends incident notification mails. With bulk mail enabled, incidents are queued per rule and
 * system and sent by a background timer, one mail per group. Otherwise, or for CI incidents, each
 * incident is mailed immediately.
 */
public class IncidentMailSender implements IncidentMailSenderInterface, Closeable {
	/**
	 * Grouping key for pending incidents: one bulk mail is built per distinct rule and system id
	 * pair. Both fields may be null, and equals and hashCode handle that.
	 */
	private static final class GlobalRuleConfigReference {
		private final RuleConfigReference ruleConfigReference;
		private final String systemId;

		public GlobalRuleConfigReference(RuleConfigReference ruleConfigReference, String systemId) {
			super();
			this.ruleConfigReference = ruleConfigReference;
			this.systemId = systemId;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((ruleConfigReference == null) ? 0 : ruleConfigReference.hashCode());
			result = prime * result + ((systemId == null) ? 0 : systemId.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			GlobalRuleConfigReference other = (GlobalRuleConfigReference) obj;
			if (ruleConfigReference == null) {
				if (other.ruleConfigReference != null)
					return false;
			} else if (!ruleConfigReference.equals(other.ruleConfigReference))
				return false;
			if (systemId == null) {
				if (other.systemId != null)
					return false;
			} else if (!systemId.equals(other.systemId))
				return false;
			
			return true;
		}

	}
	/**
	 * Pairs an incident with its optional infrastructure alert; the alert may be null.
	 */
	private static final class ExtendedIncidentRecord {
		private final IncidentRecord incidentRecord;
		private final InfrastructureAlert alert;

		public ExtendedIncidentRecord(IncidentRecord incidentRecord, InfrastructureAlert alert) {
			super();
			this.incidentRecord = incidentRecord;
			this.alert = alert;
		}

		public IncidentRecord getIncidentRecord() {
			return incidentRecord;
		}

		public InfrastructureAlert getAlert() {
			return alert;
		}

		@Override
		public int hashCode() {
			return Objects.hash(incidentRecord, alert);
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			ExtendedIncidentRecord other = (ExtendedIncidentRecord) obj;
			return Objects.equals(incidentRecord, other.incidentRecord) && Objects.equals(alert, other.alert);
		}

		
		
		
	}

	private static final String BULK_MAIL_PROPERTY = "com.dynatrace.diagnostics.incidents.bulkMail";
	private static final String SEND_MAIL_INTERVAL_PROPERTY = "com.dynatrace.diagnostics.incidents.sendMailInterval";
	private static final String MAX_INCIDENTS_PER_MAIL_PROPERTY = "com.dynatrace.diagnostics.incidents.maxNrIncidentsPerMail";

	private static final boolean BULK_MAIL_DEFAULT = true; // we use bulk mail by
															// default
	private static final long DEFAULT_SEND_MAIL_INTERVAL_MINUTES = 1; // by default bulk mails are sent every minute
	private static final int DEFAULT_MAX_INCIDENTS_PER_MAIL = 10; // at max 10
																	// incidents
																	// per mail

	private static boolean bulkMailEnabled = BULK_MAIL_DEFAULT; // notifications
																// are sent
																// aggregated by
																// default
	private static long sendMailIntervalMillis = DEFAULT_SEND_MAIL_INTERVAL_MINUTES * 1000 * 60; // incident mails are sent every minute by default
	private static int maxIncidentsPerMail = DEFAULT_MAX_INCIDENTS_PER_MAIL; // at
																				// max
																				// 10
																				// incidents
																				// per
																				// mail
	static final String DEBUG_PROPERTY = "com.dynatrace.diagnostics.incidents.email.debug";
	private static DebugFlag debugFlag = DebugFlagUtils.getBooleanFlag(DEBUG_PROPERTY, false);

	private static final Logger logger;
	static {
		logger = Logger.getLogger(IncidentMailSender.class.getName());
	}
	
	/**
	 * Guarded by synchronizing on the map itself. Each list holds at most maxIncidentsPerMail + 1
	 * records.
	 */
	private final Map<GlobalRuleConfigReference, List<ExtendedIncidentRecord>> pendingIncidents = new LinkedHashMap<>();

	private static final IncidentMailStatistics statistics = new IncidentMailStatistics(PeriodicScheduledExecutor.getInstance());
	
	private volatile int processedIncidents = 0;
	private final Object processedIncidentsLock = new Object();

	static {
		try {
			bulkMailEnabled = Boolean.parseBoolean(System.getProperty(BULK_MAIL_PROPERTY, String.valueOf(BULK_MAIL_DEFAULT)));
		} catch (Exception e) {
			bulkMailEnabled = BULK_MAIL_DEFAULT;
		}
		try {
			// The property is in minutes, for example "5" gives 300000 ms. A missing or unparsable
			// value falls back to one minute.
			sendMailIntervalMillis = (1000 * 60) * Long.parseLong(System.getProperty(SEND_MAIL_INTERVAL_PROPERTY, String.valueOf(DEFAULT_SEND_MAIL_INTERVAL_MINUTES)));
		} catch (Exception e) {
			sendMailIntervalMillis = DEFAULT_SEND_MAIL_INTERVAL_MINUTES * 1000 * 60;
		}
		try {
			// The queue keeps one record more than this limit per group, so the sender can tell
			// that the limit was exceeded.
			maxIncidentsPerMail = Integer.parseInt(System.getProperty(MAX_INCIDENTS_PER_MAIL_PROPERTY, String.valueOf(DEFAULT_MAX_INCIDENTS_PER_MAIL)));
		} catch (Exception e) {
			maxIncidentsPerMail = DEFAULT_MAX_INCIDENTS_PER_MAIL;
		}
		// hardcoded fallback from address used when no other from address is available

		BACKUP_FROM_EMAIL_ADDRESS = new ResolvedEmailAddress("alerting@mail.example"); 
		// Runs once per class load; the statistics instance is shared by all senders.
		statistics.doSchedulementAccordingDebugFlags();
	}

	private final IncidentFormatterInterface formatter;

	/**
	 * Reference to {@link ServerInterface}.
	 */
	private ServerInterface serverInterface;

	
	/**
	 * Lazily started on the first bulk incident, with double-checked locking on timerLock, so each
	 * sender starts at most one timer.
	 */
	private volatile Timer bulkTimer = null;;
	private final Object timerLock = new Object();

	public IncidentMailSender(ServerInterface aServerInterface) {
		if (aServerInterface == null)
			throw new IllegalArgumentException("'serverInterface' is null.");
		serverInterface = aServerInterface;
		formatter = new DelegatingIncidentFormatter(aServerInterface);
	}

	public IncidentMailSender(ServerInterface aServerInterface, IncidentFormatterInterface formatter) {
		if (aServerInterface == null)
			throw new IllegalArgumentException("'serverInterface' is null.");
		serverInterface = aServerInterface;
		this.formatter = formatter;
	}

	private boolean isDebugEnabled() {
		return debugFlag.getValue(); 
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.incidents.IncidentMailSenderInterface#sendMail(com.dynatrace.diagnostics.core.incidents.IncidentRecord)
	 */
	@Override
	public void sendMail(IncidentRecord incidentRecord) {
		sendMail(incidentRecord, null);
	}

	// we copy default from address of the mail server config if exists and we
	// have an address.
	// backup solution: use alert from address or first to address as from
	// address (should always exist for any rule: first rule address or last
	// used alert address)
	// in case we have no from and not first receiver then just use the admin
	// mail address as from address.
	public static final ResolvedEmailAddress BACKUP_FROM_EMAIL_ADDRESS;

	/**
	 * Fallback order: the rule's from address, then the mail server default, then the first
	 * recipient, then the admin address, then BACKUP_FROM_EMAIL_ADDRESS. Never returns null.
	 * Requires serverInterface to be an IntegrableServerInterface.
	 */
	private ResolvedEmailAddress resolveFromAddress(EmailConfig email) {
		ResolvedEmailAddress fromAddress = email.getFrom();
		if (!isValidAddress(fromAddress)) {

			fromAddress = ((IntegrableServerInterface) serverInterface).getServerConfiguration().getMailserverConfig().getFromDefault();
			if (!isValidAddress(fromAddress)) {
				List<ResolvedEmailAddress> toAddresses = email.getTo();
				if (!toAddresses.isEmpty()) {
					ResolvedEmailAddress firstAddress = toAddresses.iterator().next();
					if (isValidAddress(firstAddress)) {
						fromAddress = firstAddress;
					}
				}
				if (!isValidAddress(fromAddress)) {
					String adminMail = serverInterface.getAdminMailAddress();
					if (adminMail != null && !adminMail.isEmpty()) {
						fromAddress = new ResolvedEmailAddress(adminMail);
					}
					else {
						fromAddress = BACKUP_FROM_EMAIL_ADDRESS;
					}
				}
			}
		}
		return fromAddress;
	}

	private boolean isValidAddress(ResolvedEmailAddress address) {
		// Valid only means a non-empty address string; the syntax is not checked.
		return address != null && address.email != null && !address.email.isEmpty();
	}

	/**
	 * Build subject for single email.
	 * @param incidentRecord Incident record.
	 * @param config Mail configuration.
	 * @return Subject of the email.
	 */
	private String buildSubject(IncidentRecord incidentRecord, EmailConfig config) {
		final StringBuilder result = new StringBuilder();
		appendSubjectPrefix(result, config);
		appendSubject(result, config);
		result.append(formatter.formatSubject(incidentRecord));
		return result.toString();
	}
	/**
	 * Build subject for bulk mail.
	 * @param config Mail configuration.
	 * @return Subject of the bulk email.
	 */
	private String buildBulkSubject(RuleConfigReference ruleConfigReference,IncidentRecord incidentRecord, EmailConfig config, boolean bMoreThanFirstN) {
		final StringBuilder result = new StringBuilder();
		appendSubjectPrefix(result, config);
		appendSubject(result, config);
		result.append(formatter.formatSubject(ruleConfigReference,incidentRecord));
		// Marks overflowing groups. With the default limit the subject ends in " - first 10 "
		// followed by the incidents label.
		if (bMoreThanFirstN) {
			result.append(" - ").append("first " + maxIncidentsPerMail + " " + GlobalMessageConstants.STRING_INCIDENTS);
		}
		return result.toString();
	}

	/**
	 * Add subject prefix.
	 * @param result Result.
	 * @param config Mail configuration.
	 */
	private void appendSubjectPrefix(StringBuilder result, EmailConfig config) {
		// The prefix comes before the configured subject, and each is followed by a space only
		// when present.
		if (config.getSubjectPrefix() != null && !config.getSubjectPrefix().isEmpty()) {
			result.append(config.getSubjectPrefix());
			result.append(" ");
		}

	}
	/**
	 * Add subject.
	 * @param result Result.
	 * @param config Mail configuration.
	 */
	private void appendSubject(StringBuilder result, EmailConfig config) {
		if (config.getSubject() != null && !config.getSubject().isEmpty()) {
			result.append(config.getSubject());
			result.append(" ");
		}

	}
	
	/**
	 * Find email configuration.
	 * @param ruleConfigReference RuleConfig reference.
	 * @return Email configuration.
	 */
	private static EmailConfig findEmailConfig(RuleConfigReference ruleConfigReference) {
		// Returns null when the rule has no email notification action; callers skip the mail in
		// that case.
		RuleActionConfig ruleActionConfig = ruleConfigReference.getDataObjectReadOnly().getRuleActionConfigByKey("com.dynatrace.diagnostics.plugins.EmailNotification");
		if (ruleActionConfig != null) {
			return EmailActionHelper.convert(ruleActionConfig);
		}
		return null;
	}
	
	/**
	 * put given incidentRecord into the queue of pending incidents for sending them
	 * in one bulk mail
	 */
	private void queueRecord(ExtendedIncidentRecord record) {
		if (isDebugEnabled()) {
			// Logged before taking the lock.
			final RuleConfigReference loggedRuleRef = record.getIncidentRecord().getRuleConfigReference();
			logInfo("Adding mail for incident rule '"+(loggedRuleRef == null ? null : loggedRuleRef.getKeyId())+"' to sending queue. Mails are sent in bulk every "+TextUtils.formatDuration(sendMailIntervalMillis, CommonUnit.Hour));
		}
		synchronized (pendingIncidents) {
			IncidentRecord incidentRecord = record.getIncidentRecord();
			RuleConfigReference ruleConfigReference = incidentRecord.getRuleConfigReference();
			if (ruleConfigReference == null) {
				// A null rule reference is replaced by the empty constant, so grouping keys never
				// carry a null rule.
				ruleConfigReference = RuleConfigReference.EMPTY_RULECONFIGREFERENCE;
			}
			String systemId = incidentRecord.getSystemId();
			final InfrastructureAlert alert = record.getAlert();
			// An alert's id replaces the system id, so each infrastructure alert is grouped into
			// its own mail.
			if (alert != null) {
				systemId = alert.getId();
			}
			
			GlobalRuleConfigReference globalRuleConfigRef = new GlobalRuleConfigReference(ruleConfigReference, systemId);
			
			List<ExtendedIncidentRecord> incidents = pendingIncidents.get(globalRuleConfigRef);
			if (incidents == null) {
				// this is the first time we add an incident for this rule we start collecting
				// incidents for this specific rule
				incidents = new ArrayList<>();
				pendingIncidents.put(globalRuleConfigRef, incidents);
			}
			// in order to avoid memory problems we store at most maxIncidentsPerMail + 1
			// incidents per rule
			if (incidents.size() <= maxIncidentsPerMail) {
				incidents.add(record);
			}
		}
	}

	/**
	 * take the current mails in the queue and send them. If there are more
	 * pending notifications for one rule then they will be send in one bulk mail
	 * else a normal mail is created and send.
	 */
	private void sendPendingMails(MailserverConfig mailsererConfig) {
		// Snapshot and clear under the lock, then send outside it. New incidents go into fresh
		// lists for the next run. A HashMap is used, so the order of mails across groups is not
		// defined.
		final Map<GlobalRuleConfigReference, List<ExtendedIncidentRecord>> pendingBuffer = new HashMap<>();
		synchronized (pendingIncidents) {
			// we first copy everything to a different buffer in order to minimize
			// synchronization time
			for (Map.Entry<GlobalRuleConfigReference, List<ExtendedIncidentRecord>> pendingMail : pendingIncidents.entrySet()) {
				GlobalRuleConfigReference ruleConfigReference = pendingMail.getKey();
				List<ExtendedIncidentRecord> pendingRecordsCurrent = pendingMail.getValue();
				pendingBuffer.put(ruleConfigReference, new ArrayList<>(pendingRecordsCurrent));
			}
			pendingIncidents.clear();
		}
		if (isDebugEnabled()) {
			int numberOfPendingMails = pendingBuffer.size();
			if ( numberOfPendingMails == 0 ) {
				logInfo( "Processing sending queue. No pending mails found." );
			}
			else {
				if ( numberOfPendingMails == 1 ) {
					logInfo( "Processing sending queue. " + pendingBuffer.size() + " pending mail found." );
				} else 
					logInfo("Processing sending queue. "+pendingBuffer.size()+" pending mails found.");
			}
		}
		for (Map.Entry<GlobalRuleConfigReference, List<ExtendedIncidentRecord>> pendingMail : pendingBuffer.entrySet()) {
			if (pendingMail == null ) {
				continue;
			}
			
			GlobalRuleConfigReference globalRuleConfigReference = pendingMail.getKey();
			RuleConfigReference ruleConfigReference = globalRuleConfigReference.ruleConfigReference;
			if (ruleConfigReference == null) {
				continue;
			}
			
			List<ExtendedIncidentRecord> incidentRecords = pendingMail.getValue();
			if (incidentRecords != null && !incidentRecords.isEmpty()) {
				// get the first record of the pending mail
				ExtendedIncidentRecord firstEntry = incidentRecords.get(0);
	
				try {
					// A single incident uses the normal subject without the bulk suffix.
					if (incidentRecords.size() == 1) {
						// if there is only one pending mail for a rule config reference we simply send a normal email
						sendSingleMail(mailsererConfig, firstEntry);
					} else {
						// if there are more then one mail that were closed then there are multiple
						// incidents and we use the bulk feature
						// and aggregate all data that's different in one email
	
						EmailConfig email = findEmailConfig(ruleConfigReference);
						if (email == null) {
							logger.warning("Incident Rule does not contain 'email notification action'");
							continue;
						}
						
						// we also check if there is a certain limit of incidents that we include in
						// the mail, if there are to many we rely that the user checks the incidents
						// via web portal
						boolean bMoreThanFirstN = false; 
						if (incidentRecords.size() > maxIncidentsPerMail) {
							// there are more then 'maxIncidentsPerMail' pending mails for
							// this configuration
							bMoreThanFirstN = true;
						}
						email.setFrom(resolveFromAddress(email));
						email.setSubject(buildBulkSubject(ruleConfigReference ,firstEntry.getIncidentRecord(), email, bMoreThanFirstN));
						// now we start aggregating the incidents, newest first
						final StringBuilder htmlBuilder = new StringBuilder();
						final StringBuilder textBuilder = new StringBuilder();
	
						int restIncidentNumber = maxIncidentsPerMail; // we only add a certain nr of datalevels per mail so the mail stays readable
	
						// Iterates from the end so the newest incidents come first. At most
						// maxIncidentsPerMail are included, for example entries 11 down to 2 when
						// 11 are queued.
						ListIterator<ExtendedIncidentRecord> listIterator = incidentRecords.listIterator(incidentRecords.size());
						while (listIterator.hasPrevious() && (restIncidentNumber > 0)) {
							--restIncidentNumber;
							ExtendedIncidentRecord extendedIncidentRecord = listIterator.previous();
							
							final IncidentRecord incidentRecord = extendedIncidentRecord.getIncidentRecord();
							final InfrastructureAlert alert = extendedIncidentRecord.getAlert();
	
							htmlBuilder.append(formatter.formatHtmlContent(incidentRecord, alert)).append("<br>").append("<br>"); // text of one dl plus
																				// two newlines as
																				// separator
																				// between datalevels
																				// in mail
							textBuilder.append(formatter.formatPlainTextContent(incidentRecord, alert)).append("\n").append("\n");
						}
						// set the text and html text
						email.setHtmlText(htmlBuilder.toString());
						email.setText(textBuilder.toString());
						
						// Update mail statistics
						synchronized (processedIncidentsLock) { processedIncidents += incidentRecords.size(); }
						// Number actually written into the mail, for example 3 queued with a limit
						// of 10 leaves restIncidentNumber at 7, giving 3.
						int sentIncidents = maxIncidentsPerMail - restIncidentNumber;
						if (isDebugEnabled()){
							logInfo("Aggregating "+sentIncidents+" incidents from rule '"+ruleConfigReference.getKeyId()+"' into one email for "+email.getToAsEmail());
						}
	
						sendAggregatedMail(mailsererConfig,email,ruleConfigReference,sentIncidents, firstEntry.getIncidentRecord().getSystemId());
	
					}
				} catch (Exception e) {
					if (logger.isLoggable(Level.WARNING)) {
						logger.log( Level.WARNING, ExceptionHelper.getMessage(e), e );
					}
				}
			}
		}
	}
	
	/**
	 * Write log information.
	 * @param msg Log message.
	 */
	private void logInfo(String msg){
		logger.info("[incident-mail] "+msg);
	}
	/**
	 * Write warning log information.
	 * @param msg Log message.
	 */
	private void logWarning(String msg){
		logger.warning("[incident-mail] "+msg);
	}
	/**
	 * Update statistics after sending mail.
	 * @param ruleConfigRef RuleConfig reference.
	 * @param systemProfile System profile.
	 * @param message Result message;
	 * @param millis Execution time.
	 */
	private void notifyMailStatistics(RuleConfigReference ruleConfigRef, String systemProfile, String message,long millis) {
		statistics.notifyMailSent(ruleConfigRef.getDisplayName(), systemProfile,message,millis);
	}
	/**
	 * Send an incident email, possibly aggregating multiple incidents.
	 * @param mailserverConfig Mailserver configuration.
	 * @param email Incident email configuration.
	 * @param ruleConfigReference RuleConfig reference.
	 * @param sentIncidents Number of sent incidents.
	 * @param incidentSystemProfile System profile of incident.
	 */
	private void sendAggregatedMail(MailserverConfig mailserverConfig,EmailConfig email,RuleConfigReference ruleConfigReference,int sentIncidents, String incidentSystemProfile){
		if (isDebugEnabled()){
			if (sentIncidents > 1){
				logInfo("Sending aggregated incident mail ("+sentIncidents+" incidents for rule '"+ruleConfigReference.getKeyId()+"') to: "+email.getToAsEmail()+" - subject: "+email.getSubject());
			} else {
				logInfo("Sending incident mail for rule '"+ruleConfigReference.getKeyId()+"' to: "+email.getToAsEmail()+" - subject: "+email.getSubject());
			}
		}
		// An empty result means success; any other text is the error, which is only logged in
		// debug mode.
		String result = "";
		// Sending time is only measured while statistics recording is on.
		if (IncidentMailStatistics.isRecordStatistics()) {
			// Measure sending time
			long start = System.currentTimeMillis();
			result = serverInterface.sendEmail(mailserverConfig,email);
			long sendTime = System.currentTimeMillis() - start;
			notifyMailStatistics(ruleConfigReference, incidentSystemProfile,result, sendTime);
		} else {			
			result = serverInterface.sendEmail(mailserverConfig,email);
		}
		if (isDebugEnabled() && !result.isEmpty()){
			logWarning("Failed to send incident mail for rule '"+ruleConfigReference.getKeyId()+"' to: "+email.getToAsEmail()+" - subject: "+email.getSubject()+"\n error: "+result);
		}
	}
	/**
	 * Send single incident email.
	 * @param mailserverConfig Mailserver configuration.
	 * @param extendedIncidentRecord Incident record and alert configuration.
	 */
	private void sendSingleMail(MailserverConfig mailserverConfig,  ExtendedIncidentRecord extendedIncidentRecord) {
		// Returns with a warning, without sending, when there is no rule or no email action.
		if (extendedIncidentRecord.getIncidentRecord().getRuleConfigReference() == null) {
			logger.warning("Cannot send email for incident without RuleConfig");
			return;
		}
		
		EmailConfig email = findEmailConfig(extendedIncidentRecord.getIncidentRecord().getRuleConfigReference());
		if (email == null) {
			logger.warning("Incident Rule does not contain 'email notification action'");
			return;
		}
			
		email.setFrom(resolveFromAddress(email));
		email.setSubject(buildSubject(extendedIncidentRecord.getIncidentRecord(), email));
		email.setHtmlText(formatter.formatHtmlContent(extendedIncidentRecord.getIncidentRecord(), extendedIncidentRecord.getAlert()));
		email.setText(formatter.formatPlainTextContent(extendedIncidentRecord.getIncidentRecord(), extendedIncidentRecord.getAlert()));
		
		// Update mail statistics
		synchronized (processedIncidentsLock) { processedIncidents++; }
		
		sendAggregatedMail(mailserverConfig,email, extendedIncidentRecord.getIncidentRecord().getRuleConfigReference(),1,extendedIncidentRecord.getIncidentRecord().getSystemId());
	}


	/**
	 * Reads the mail server config on every run, so config changes apply from the next run.
	 * Exceptions are caught because an exception escaping a TimerTask cancels its Timer.
	 */
	class BulkIncidentMailTask extends TimerTask {
		@Override
		public void run() {
			try {
				final MailserverConfig mailsererConfig = ((IntegrableServerInterface) serverInterface).getServerConfiguration().getMailserverConfig();
				sendPendingMails(mailsererConfig);
			} catch (Exception e) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.log(Level.WARNING, ExceptionHelper.getMessage(e));
				}
			}
		}
	}
	/**
	 * Return number of processed (sent) incidents.
	 * @return Number of processed (sent) incidents.
	 */
	public int getProcessedIncidents() {
		return processedIncidents;
	}
	/* (non-Javadoc)
	 * @see java.io.Closeable#close()
	 */
	@Override
	public void close() {
		// Flushes the queue on the calling thread before cancelling. The snapshot-and-clear in
		// sendPendingMails keeps a record from being sent twice if the timer runs at the same
		// moment.
		if ( bulkTimer != null ) {
			// Send pending mails before shutdown
			(new BulkIncidentMailTask()).run();
			
			bulkTimer.cancel();
			bulkTimer = null;
		}
		// statistics is static, so this unschedules it for every sender instance.
		statistics.unschedule();
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.incidents.IncidentMailSenderInterface#sendMail(com.dynatrace.diagnostics.core.incidents.IncidentRecord, com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureAlert)
	 */
	@Override
	public void sendMail(IncidentRecord incidentRecord, InfrastructureAlert alert) {
        // A null record is the only failure reported to the caller; everything inside the try is
        // logged and swallowed.
        if (incidentRecord == null) {
            throw new IllegalArgumentException("'record' is null.");
        }
        if (logger.isLoggable(Level.FINER)) {
            logger.finer("[" +  incidentRecord.getSystemId() +
                "] " + incidentRecord.getRuleConfigReference().getKeyId() + ": sending email notification");
        }	
        try {
        	// CI incidents always bypass the queue and are mailed at once.
        	if (bulkMailEnabled && !incidentRecord.getIncidentType().equals(IncidentType.CI)) {
        		// do bulk mail sending
        		// - start background thread that takes all pending notifications in
				// the pending incidents map
				// and sends the mail for each rule only once
				// - if a certain rule occurs multiple times in the table than send
				// a special mail with incidents from
				// the newest data levels ( max maxIncidentsPerMail per rule )
        		
        		if (bulkTimer == null) {
        			synchronized (timerLock) {
        				if (bulkTimer == null) {
        					// A daemon timer, so it does not keep the JVM alive. The first run has
        					// zero delay, then runs repeat every sendMailIntervalMillis.
        					bulkTimer =  new Timer("BulkIncidentMailTask", true);
        					bulkTimer.schedule(new BulkIncidentMailTask(), 0, sendMailIntervalMillis);
        				}
        			}
        		}
        		// A copy made with copyWithReferences is queued rather than the caller's instance.
        		final IncidentRecord copy = incidentRecord.copyWithReferences(); 
        		queueRecord(new ExtendedIncidentRecord(copy, alert));
        	} else {
        		// send a mail for each incident directly
        		final MailserverConfig mailsererConfig = ((IntegrableServerInterface) serverInterface).getServerConfiguration().getMailserverConfig();
        		sendSingleMail(mailsererConfig, new ExtendedIncidentRecord(incidentRecord, alert));
        	}
        } catch (Exception e) {
            if (logger.isLoggable(Level.WARNING)) {
                logger.log(Level.WARNING, e.toString(), e);
            }
        }
	}
}
