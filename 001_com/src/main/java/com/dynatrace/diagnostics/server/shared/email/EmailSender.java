package com.dynatrace.diagnostics.server.shared.email;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.IntegerDebugProperty;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.LongDebugProperty;
import com.dynatrace.diagnostics.global.FileDecorator;
import com.dynatrace.diagnostics.sdk.email.EmailConfig;
import com.dynatrace.diagnostics.server.shared.security.UserPermissionConfig;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.mail.AuthenticationFailedException;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.mail.EmailAttachment;
import org.apache.commons.mail.EmailException;
import org.apache.commons.mail.MultiPartEmail;

/**
 * Sends emails (plain, HTML or with attachments) via the configured SMTP server.
 */
public class EmailSender {
	private static final Logger logger = Logger.getLogger(EmailSender.class.getName());

	/**
	 * Timeout in ms for smtp server commands (incl. data transfering).
	 */
	static IntegerDebugProperty socketTimeout = DebugFlagUtils.getIntegerProperty("com.dynatrace.diagnostics.email.sockettimeout", 60000);

	/**
	 * Maximum timeout in ms for establishing a server connection.
	 */
	private static IntegerDebugProperty socketConnectionTimeout = DebugFlagUtils.getIntegerProperty(
			"com.dynatrace.diagnostics.email.socketconnectiontimeout", 60000);

	/**
	 * Number of retries sending emails.
	 */
	public static IntegerDebugProperty retries = DebugFlagUtils.getIntegerProperty("com.dynatrace.diagnostics.email.retries", 1, 0, 100);

	/**
	 * Delay in milliseconds for retry delays sending emails.
	 */
	private static LongDebugProperty retryDelay = DebugFlagUtils.getLongProperty("com.dynatrace.diagnostics.email.retryDelay", 1000l, 0l, 3600000l);

	/**
	 * These messages are returned by sendEmailSub, where an empty string means success, so each
	 * must be non-empty.
	 */
	private static final String errorNoSmtpServer = "Cannot send email without SMTP server set in the configuration.";
	private static final String errorNoEmailData = "Cannot send email, no email data provided.";
	private static final String errorNoServerConfig = "Cannot send email, no mail server configuration available";
	private static final String errorNoUserData = "Cannot send email, no user data provided.";
	public static final String IMAGE_LOGO_PATH = "dtbundleresource://img/logo_footer.png";

	/**
	 * Set only by acquireTempDirectory after the directory passes its checks. Read and cleared by
	 * releaseTempDirectory.
	 */
	private File tmpDirectory;


	/**
	 * 
	 * @param serverConfig
	 * @param emailConfig
	 * @param userConfig
	 * @return message describing reason of failure (if failed) or empty string if mail was successfully sent
	 */
	public String sendEmailSub(MailserverConfig serverConfig, EmailConfig emailConfig, UserPermissionConfig userConfig) {
		// Both checks run before address resolution, which receives userConfig and emailConfig.
		if (emailConfig == null) {
			return errorNoEmailData;
		}

		if (userConfig == null) {
			return errorNoUserData;
		}

		// we need to check and resolve email addresses client and server side
		EmailUtils.resolveAllEmailAddresses(userConfig, emailConfig);

		return sendEmailSub(serverConfig, emailConfig);
	}

	/**
	 * 
	 * @param serverConfig
	 * @param emailConfig
	 * @return message describing reason of failure (if failed) or empty string if mail was successfully sent
	 */
	public String sendEmailSub(MailserverConfig serverConfig, EmailConfig emailConfig) {
		// EmailException and AddressException are turned into returned messages, so callers of
		// this overload see a text result instead of these exceptions.
		try {
			if (serverConfig == null) {
				return errorNoServerConfig;
			}

			if (emailConfig == null) {
				return errorNoEmailData;
			}

			// A null or empty host is reported here, before any email object is built.
			if (serverConfig.getServerAddress() == null || serverConfig.getServerAddress().isEmpty()) {
				return errorNoSmtpServer;
			}

			// The attachment path builds its own email and returns its own messages.
			if (emailConfig.hasAttachments()) {
				return sendWithAttachments(serverConfig, emailConfig);
			}

			// Get the email
			ImageHtmlEmail email = new ImageHtmlEmail();

			// now setup the rest of the stuff.
			applyServerSettings(email, serverConfig);

			// Set up the to and from addresses.
			try {
				// IOException is thrown only when no TO, CC or BCC address is left, and its text
				// is returned unchanged.
				applyRecipientsAndSubject(email, emailConfig, serverConfig.getSubjectPrefix());

			} catch (IOException e) {
				logger.warning("The provided email configuration was not valid: " + describeThrowable(e));
				return describeThrowable(e);
			}

			// now set the message bodies.
			if (emailConfig.getHtmlText() != null && emailConfig.getHtmlText().length() > 0)
				email.setHtmlMsg(emailConfig.getHtmlText(), null);

			if (emailConfig.getText() != null && emailConfig.getText().length() > 0)
				email.setTextMsg(emailConfig.getText());

			resendWithRetry(email);

			// An empty string is the success result that callers test for.
			return "";

		} catch (EmailException ee) {
			return describeEmailException(ee);
		} catch (AddressException e) {
			logger.log(Level.WARNING, "Sending email caused an exception: " + describeThrowable(e), e);
			return describeThrowable(e);
		}

	}

	/**
	 * Derives a textual description from an {@link EmailException}. Usually the messages are understandable
	 * enough, but we need to consider the cause for some special cases. E.g. if the cause is an
	 * {@link AddressException}, the actual messages provided by {@link EmailException#getMessage()} and
	 * {@link Exception#toString()} are not very expressive.
	 * 
	 * @param ee
	 * @return
	 */
	private String describeEmailException(EmailException ee) {

		// Walks to the innermost cause. For example, EmailException -> MessagingException ->
		// ConnectException leaves cause as the ConnectException. If ee has no cause, cause is null
		// and the default branch below runs.
		Throwable cause;
		for (cause = ee.getCause(); cause != null; cause = cause.getCause()) {
			// select the last cause
			if (cause.getCause() == null) {
				break;
			}
		}

		if (cause instanceof AddressException) {
			AddressException ae = (AddressException) cause;
			StringBuilder sb = new StringBuilder(ae.getMessage());
			if (ae.getRef() != null) {
				// Position is appended only when it is zero or more. Example output: "Missing
				// final '@domain' in string ``foo'' at position 3".
				sb.append(" in string ``").append(ae.getRef()).append("''");
				if (ae.getPos() >= 0) {
					sb.append(" at position ").append(ae.getPos());
				}
			}
			logger.warning("Sending email caused an exception: " + sb.toString());
			return sb.toString();
		} else if (cause instanceof ConnectException || cause instanceof UnknownHostException) {
			// These exceptions are triggered by a wrong SMTP host name. In this case, only the short
			// description is printed, so it doesn't look like an internal error.
			logger.warning("Sending email caused an exception: " + describeThrowable(ee));
			// A bad host gives only the message chain, with no stack trace in the log.
			return describeThrowable(ee);
		}
		// In the default case, print the full stack trace
		logger.log(Level.WARNING, "Sending email caused an exception: " + describeThrowable(ee), ee);

		return describeThrowable(ee);
	}

	/**
	 * Helper method for {@link #describeEmailException(EmailException)}. Creates a textual description
	 * from an {@link Throwable}. This recursively includes the {@link Throwable} causes, delimited with
	 * line breaks.
	 * 
	 * @param t
	 * @return
	 */
	private String describeThrowable(Throwable t) {
		StringBuilder sb;
		// The server's own text is replaced by a fixed hint, but the causes of the exception are
		// still appended below.
		if (t instanceof AuthenticationFailedException) {
			sb = new StringBuilder("Authentication with the provided SMTP username and password failed");
		} else if (t.getMessage() != null) {
			sb = new StringBuilder(t.getMessage());
		} else {
			sb = new StringBuilder(t.getClass().getSimpleName());
		}
		if (t.getCause() != null) {
			// Each cause goes on its own line. A chain A -> B -> C becomes "A\nB\nC".
			sb.append("\n").append(describeThrowable(t.getCause()));
		}
		return sb.toString();
	}

	/**
	 * Resolves the email addresses for the given user and sends an HTML email built from the given html
	 * files.
	 * 
	 * @param attFiles
	 * @param serverConfig
	 * @param emailConfig
	 * @param content
	 * @param userConfig
	 * @throws IOException
	 */
	public void sendHTMLEmail(List<File> attFiles, MailserverConfig serverConfig, EmailConfig emailConfig, File content,
			UserPermissionConfig userConfig) throws IOException {

		if (emailConfig == null) {
			throw new IOException(errorNoEmailData);
		}

		if (userConfig == null) {
			throw new IOException(errorNoUserData);
		}

		// we need to check and resolve email addresses client and server side
		EmailUtils.resolveAllEmailAddresses(userConfig, emailConfig);

		sendHTMLEmail(attFiles, serverConfig, emailConfig, content);
	}

	/**
	 * Send HTML email from html files linking the images
	 * 
	 * @param attFiles
	 * @param serverConfig
	 * @param emailConfig
	 * @throws IOException
	 */
	public void sendHTMLEmail(List<File> attFiles, MailserverConfig serverConfig, EmailConfig emailConfig, File content) throws IOException {

		// Unlike sendEmailSub, the HTML and attachment senders report every failure by throwing
		// IOException.
		if (serverConfig == null) {
			throw new IOException(errorNoServerConfig);
		}

		if (emailConfig == null) {
			throw new IOException(errorNoEmailData);
		}

		// check to see if we have anything to do
		if (attFiles == null || attFiles.size() == 0) {
			// A null or empty file list is rejected before any file is read.
			throw new IOException("Cannot send HTML email, no HTML files specified.");
		}

		ImageHtmlEmail email = new ImageHtmlEmail();

		// Now append all the html files into one big string.
		StringBuilder message = new StringBuilder();

		// Files are concatenated in list order. Each file is read fully into memory and decoded as
		// UTF-8.
		for (File needAttaching : attFiles) {

			// Append a single file to the message
			message.append(new String(bytes(needAttaching), "UTF-8"));
		}

		try {
			email.setHtmlMsg(message.toString(), content);

			// now setup the rest of the stuff.
			applyServerSettings(email, serverConfig);

			// Set up the to and from addresses.
			try {
				applyRecipientsAndSubject(email, emailConfig, serverConfig.getSubjectPrefix());
			} catch (AddressException ae) {
				// Wrapped so that it fits the IOException signature. The no-recipient IOException
				// passes through as it is.
				throw new IOException("AddressException: " + describeThrowable(ae), ae);
			}

			email.setTextMsg("Your email client does not support HTML messages");

			resendWithRetry(email);

		} catch (EmailException e) {
			// Only the described text is kept; the EmailException is not attached as the cause.
			throw new IOException("Sending email caused an exception: " + describeThrowable(e));
		}
	}

	/**
	 * Timeouts are set before the first attempt and apply to every retry.
	 */
	private void resendWithRetry(ImageHtmlEmail email) throws EmailException {
		// set timeout properties
		email.setSocketConnectionTimeout(socketConnectionTimeout.getValue());
		email.setSocketTimeout(socketTimeout.getValue());

		// Total attempts are retries + 1. With the defaults there are two attempts, 1000 ms apart.
		// At most there are 101 attempts, each delay being up to 3600000 ms.
		for (int curRetry = 0;; curRetry++) {
			try {
				// then try to send the email once again
				email.resend();
				return;
			} catch (EmailException e) {
				// The retry count is read again on every failure, so a change to the debug
				// property takes effect during the loop.
				if (curRetry < retries.getValue()) {
					// we still have retries left -> delay between retries and retry
					logger.warning("Delaying " + retryDelay.getValue() + "ms before starting retry " + (curRetry + 1) + " of " + retries.getValue()
							+ ", error: " + e);
					try {
						// If this wait is interrupted, the interrupt status is kept and no further
						// retry happens.
						Thread.sleep(retryDelay.getValue());
					} catch (InterruptedException e1) {
						Thread.currentThread().interrupt();
						logger.log(Level.WARNING, "Waiting for next email-retry was interrupted", e1);
						throw e;
					}
					continue;
				}
				// Once the retries are used up, the last failure is rethrown.
				throw e;
			}
		}
	}

	/**
	 * Resolves the email addresses for the given user and sends an email with the given attachments.
	 * 
	 * @param serverConfig
	 * @param emailConfig
	 */
	public void sendAttachmentEmail(List<File> attFiles, MailserverConfig serverConfig, EmailConfig emailConfig, UserPermissionConfig userConfig)
			throws IOException {

		if (emailConfig == null) {
			throw new IOException(errorNoEmailData);
		}

		if (userConfig == null) {
			throw new IOException(errorNoUserData);
		}

		// we need to check and resolve email addresses client and server side
		EmailUtils.resolveAllEmailAddresses(userConfig, emailConfig);

		sendAttachmentEmail(attFiles, serverConfig, emailConfig);
	}

	/**
	 * Every failure here, including a missing temporary directory, collapses into one generic
	 * message. The details go only to the log.
	 */
	private String sendWithAttachments(MailserverConfig serverConfig, EmailConfig emailConfig) {
		try {
			// First we should get a temporary directory for our files
			File tmpDir = acquireTempDirectory();
			if (tmpDir == null) {
				throw new IOException("No temporary directory available for email attachments");
			}
			// Embedded images go into their own subdirectory. Its path is later used as the HTML
			// base directory.
			File imgDir = createImagesDirectory(tmpDir);

			// Now send the email
			sendAttachments(emailConfig.getExternalAttachments(tmpDir), emailConfig.getEmbeddedAttachments(imgDir), serverConfig, emailConfig);

		} catch (IOException ioe) {
			logger.log(Level.WARNING, "Failed to send email with attachment", ioe);
			return "Failed to send email with attachment, IOException happened - see log for further details";
		} finally {
			// Runs whether sending succeeded or failed.
			releaseTempDirectory();
		}
		return "";
	}

	private File createImagesDirectory(File tmpDir) throws IOException {
		// forceMkdir also succeeds when the directory already exists.
		File imageDirectory = new File(tmpDir.getAbsolutePath() + File.separator + "images");
		FileUtils.forceMkdir(imageDirectory);
		return imageDirectory;
	}

	public void sendAttachmentEmail(List<File> attFiles, MailserverConfig serverConfig, EmailConfig emailConfig) throws IOException {
		// No embedded images, so the HTML text gets no base directory.
		sendAttachments(attFiles, null, serverConfig, emailConfig);
	}

	private void sendAttachments(List<File> attFiles, List<File> imgFiles, MailserverConfig serverConfig, EmailConfig emailConfig) throws IOException {

		if (serverConfig == null) {
			throw new IOException(errorNoServerConfig);
		}

		if (emailConfig == null) {
			throw new IOException(errorNoEmailData);
		}

		// check to see if we have anything to do
		if (CollectionUtils.isEmpty(attFiles) && CollectionUtils.isEmpty(imgFiles)) {
			// At least one of the two lists must be non-empty.
			throw new IOException("Cannot send email, no attachments specified.");
		}

		try {
			ImageHtmlEmail email = new ImageHtmlEmail();

			// First we need to attach the files.
			for (File needAttaching : attFiles) {
				// Append a single attachment to the message
				EmailAttachment attachment = createAttachment(needAttaching);
				// Attach the file.
				email.attach(attachment);
			}

			// Now setup the rest of the stuff.
			applyServerSettings(email, serverConfig);

			// Set up the to and from addresses.
			try {
				applyRecipientsAndSubject(email, emailConfig, serverConfig.getSubjectPrefix());
			} catch (AddressException ae) {
				throw new IOException("AddressException: " + describeThrowable(ae), ae);
			}

			// now set the message bodies.
			if (emailConfig.getText() != null && emailConfig.getText().length() > 0)
				email.setMsg(emailConfig.getText());

			// The base directory is the parent of the first image only, so all embedded images are
			// expected in one directory, as createImagesDirectory provides.
			if (emailConfig.getHtmlText() != null && emailConfig.getHtmlText().length() > 0) {
				File dir = null;
				if (!CollectionUtils.isEmpty(imgFiles)) {
					File imgFile = imgFiles.get(0);
					dir = new File(imgFile.getParent());
				}

				email.setHtmlMsg(emailConfig.getHtmlText(), dir);
			}

			resendWithRetry(email);

		} catch (EmailException e) {
			throw new IOException("Sending email caused an exception: " + describeThrowable(e));
		}
	}

	/**
	 * Create an Email attachment that can be used when constructing the email.
	 * 
	 * @param element
	 *            The file to be attached.
	 * @return The EmailAttachment for use in configuring the email.
	 */
	private EmailAttachment createAttachment(File element) {
		// Each attachment keeps its file name and gets the same fixed description.
		EmailAttachment attach = new EmailAttachment();
		attach.setPath(element.getAbsolutePath());
		attach.setDisposition(EmailAttachment.ATTACHMENT);
		attach.setDescription("The generated report");
		attach.setName(element.getName());
		return attach;
	}

	/**
	 * Get the contents of a file as bytes.
	 * 
	 * @param file
	 *            The file to be retrieved
	 * @return The files contents as a bunch of bytes.
	 * @throws IOException
	 *             if there is an issue getting the files data.
	 */
	public static byte[] bytes(File file) throws IOException {

		// Create a buffer to hold the file contents
		byte buffer[] = new byte[(int) file.length()];

		// Now we can get the bytes ...
		DataInputStream myReader = new DataInputStream(new FileInputStream(file));
		// The buffer size is taken from file.length() when the method is called. The stream is
		// closed even if reading fails, and errors from close are ignored.
		try {
			// Read the data ...
			myReader.readFully(buffer);
		} finally {
			try {
				// then tidy up.
				myReader.close();
			} catch (IOException ioex) {
				// No debug messages.
			}
		}

		return buffer;
	}

	/**
	 * Appy the MailserverConfig settings to the MimeEmail under construction. This method sets all
	 * settings (Host name, login info, ports, ...) to the mail object.
	 * 
	 * 
	 * @param email
	 *            The "empty" email that will be used to generate a report.
	 * @param serverConfig
	 */
	private void applyServerSettings(MultiPartEmail email, MailserverConfig serverConfig) {

		// set server host
		email.setHostName(serverConfig.getServerAddress());

		// set server port
		if (serverConfig.getServerPort() > 0)
			email.setSmtpPort(serverConfig.getServerPort());

		// if SSL is enabled, also set port for SSL
		if (serverConfig.isSSLEnabled() && serverConfig.getServerSSLPort() > 0) {
			// this is only required if ssl is used
			email.setSslSmtpPort(Integer.toString(serverConfig.getServerSSLPort()));

			// SSL port and SSL-on-connect are set only when SSL is enabled and the SSL port is
			// above 0. With SSL enabled but port 0, neither is set. A plain SMTP port of 0 or less
			// leaves the library default.
			email.setSSLOnConnect(serverConfig.isSSLEnabled());
		}

		// STARTTLS settings apply regardless of the SSL branch.
		email.setStartTLSEnabled(serverConfig.isStartTLS());

		email.setStartTLSRequired(serverConfig.isRequireStartTLS());

		// authenticate only if both userId and password are given
		String userId = serverConfig.getUserId();
		String password = serverConfig.getPassword();

		// Authentication is set only when both values are non-empty. Otherwise the email is sent
		// without login.
		if (userId != null && !userId.isEmpty() && password != null && !password.isEmpty()) {
			email.setAuthentication(userId, password);
		}

		// set bounce address
		String bounce = serverConfig.getBounce();
		// An empty bounce address leaves the default.
		if (bounce != null && !bounce.isEmpty()) {
			email.setBounceAddress(bounce);
		}
		email.setDebug(serverConfig.isDebug());
	}

	/**
	 * Applies the email recipients of this configuration to the MultiPartEmail under construction. There are
	 * three different types of recipients the TO, CC and BCC. Not all may be set filled but the minimum is
	 * one.
	 * 
	 * @param email
	 *            The email that is being constructed.
	 * @throws AddressException
	 *             if one of the addresses has an invalid format.
	 * @throws EmailException
	 *             if an address or the subject can not be set.
	 * @throws IOException
	 *             if no recipient is given.
	 */
	private void applyRecipientsAndSubject(MultiPartEmail email, EmailConfig emailConfig, String subjectPrefix) throws AddressException, EmailException, IOException {
		// Semicolons are turned into commas because InternetAddress.parse splits on commas, so
		// "a@x;b@y" yields two addresses. A list counts only if its resolved string is non-empty.
		// A null subject prefix is treated as empty, so "[prod] " plus "Alert" gives "[prod]
		// Alert".
		boolean recipientAvailable = false;

		if (emailConfig.getTo() != null && !emailConfig.getTo().isEmpty()) {
			// apply recipients, then set a flag entry is not empty
			String to = emailConfig.getToAsEmail().replace(";", ",");
			if (to.length() > 0) {
				// A malformed address throws AddressException.
				email.setTo(Arrays.asList(InternetAddress.parse(to)));
				recipientAvailable = true;
			}
		}
		if (emailConfig.getCc() != null && !emailConfig.getCc().isEmpty()) {
			// apply recipients, then set a flag entry is not empty
			String cc = emailConfig.getCcAsEmail().replace(";", ",");
			if (cc.length() > 0) {
				email.setCc(Arrays.asList(InternetAddress.parse(cc)));
				recipientAvailable = true;
			}
		}

		if (emailConfig.getBcc() != null && !emailConfig.getBcc().isEmpty()) {
			// apply recipients, then set a flag entry is not empty
			String bcc = emailConfig.getBccAsEmail().replace(";", ",");
			if (bcc.length() > 0) {
				email.setBcc(Arrays.asList(InternetAddress.parse(bcc)));
				recipientAvailable = true;
			}
		}

		// Missing recipients are reported as IOException, not AddressException, so callers can
		// tell them apart.
		if (!recipientAvailable) {
			// Attempting to send an email with message subject but no recipients.
			throw new IOException("At least one receiver address required for sending email with subject \'" + emailConfig.getSubject() + "'");
		}

		// Set the from address.
		if (emailConfig.getFrom().email != null) {
			email.setFrom(emailConfig.getFrom().email);
		}

		// Set the subject of the email.
		email.setSubject((subjectPrefix != null ? subjectPrefix : "") + emailConfig.getSubject());
	}

	/**
	 * Get a temporary directory to copy the files into.
	 * 
	 * @return A temporary directory, or null if none is usable
	 */
	private File acquireTempDirectory() {
		// Returns null after logging when the directory is missing, not a directory or not
		// writable. tmpDirectory is left unchanged in that case.
		File temp = null;

		try {
			// Retrieve a directory for storing the reports from the file manager.
			temp = FileDecorator.getTemporaryFileManager().startUsingTmpDirectory("mailreports");

			// Was there a problem ... or are we not allowed to write in this folder?
			if (!temp.exists() || !temp.isDirectory() || !temp.canWrite()) {
				FileDecorator.getTemporaryFileManager().endUsingTmpDirectory(temp);
				throw new IOException("Cannot write in given directory: " + temp.getAbsolutePath());
			}
			tmpDirectory = temp;

		} catch (IOException e) {
			logger.log(Level.WARNING, "Cannot create temporary (report) file", e);
			return null;
		}

		return temp;
	}

	private void releaseTempDirectory() {
		// Nothing is released if no directory was ever acquired.
		if (tmpDirectory != null) {
			FileDecorator.getTemporaryFileManager().endUsingTmpDirectory(tmpDirectory);
			tmpDirectory = null;
		}
	}
}
