/*
 * Holds the settings for an outgoing SMTP mail server (address, plain and SSL ports, user id,
 * cleartext password, bounce and verification addresses, default sender, subject prefix, TLS flags
 * and a debug switch) as an editable config whose setters each report the old and new value
 * through firePropertyChange. saveState and restoreValidatedState write and read the same keys in
 * the same order, but hand the password to the abstract savePassword and restorePassword hooks, so
 * a subclass decides where the secret is kept. The copy constructor carries the settings across
 * and moves the runtime revision past the source's, while createInstanceForCopy is left to
 * subclasses.
 */
package com.dynatrace.diagnostics.server.shared.email;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.email.ResolvedEmailAddress;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.util.modern.DesEncrypter;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.IgnoredBySerializers;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SerializedBy("com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory")
public abstract class MailserverConfig extends AbstractEditableConfig implements Cloneable {

	/**
	 * Read only in restoreValidatedState: when this system property is set it overrides the debug
	 * flag, and only the exact string "true" turns debugging on; any other value, including
	 * "TRUE", turns it off.
	 */
	private static final String DEBUG_PROPERTY = "com.dynatract.diagnostics.server.shared.MailserverConfig.debug";

	public static final String MEMENTO_TYPE_ID = "mailserver";

	private static final String ADDRESS_KEY = "address";
	private static final String PORT_KEY = "port";
	private static final String SSL_PORT_KEY = "sslport";
	private static final String USER_ID_KEY = "userid";
	protected static final String PROPERTY_PASSWORD = "password";

	private static final String BOUNCE_KEY = "bounce";
	private static final String VERIFICATION_EMAIL_KEY = "verificationemail";
	private static final String DEBUG_KEY = "debug";
	private static final String FROM_KEY = "from";
	private static final String SUBJECT_KEY = "subject";
	private static final String SSL_KEY = "ssl";
	private static final String STARTTLS_KEY = "starttls";
	private static final String REQUIRE_STARTTLS_KEY = "requirestarttls";

	/**
	 * Transient and ignored by serializers, so it is never persisted; subclasses use it to decrypt
	 * a password that was found in the memento.
	 */
	@IgnoredBySerializers("ANY")
	protected transient DesEncrypter encrypter = DesEncrypter.getInstance();

	public static final int SERVER_PORT_DEFAULT = 25;
	public static final int SERVER_SSL_PORT_DEFAULT = 465;

	private String serverAddress = "";
	private int serverPort = SERVER_PORT_DEFAULT;
	private int serverSslPort = SERVER_SSL_PORT_DEFAULT;
	private String userId = "";
	// this password is in cleartext
	private String password = "";
	private String bounce = "";
	/**
	 * Starts as an Unresolved address with all values null; EmailUtils.resolveEmail turns such an
	 * entry into an empty string and logs a warning.
	 */
	private ResolvedEmailAddress fromDefault = new ResolvedEmailAddress(ResolvedEmailAddress.Type.Unresolved, null, null, null, null);
	private String subjectPrefix = "[Dynatrace] ";
	private boolean sslEnabled = false;
	private boolean startTls = true;
	private boolean requireStartTls = false;
	private String verificationEmail = "";
	/**
	 * Kept out of the memento serializer, not written by saveState and not copied by the copy
	 * constructor, so it is set only through setDebug or the debug system property.
	 */
	@ExcludeFromSerializer("com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory")
	private boolean debug = false;

	public MailserverConfig() {
	}

	/**
	 * A null source leaves every field at its default and keeps the revision untouched.
	 */
	public MailserverConfig(final MailserverConfig mailserverConfig) {
		if (mailserverConfig == null) {
			return;
		}

		password = mailserverConfig.password;
		userId = mailserverConfig.userId;
		bounce = mailserverConfig.bounce;
		// The ResolvedEmailAddress reference is copied, so the copy and the source share one
		// sender object until either calls setFromDefault.
		fromDefault = mailserverConfig.fromDefault;
		serverAddress = mailserverConfig.serverAddress;
		serverPort = mailserverConfig.serverPort;
		sslEnabled = mailserverConfig.sslEnabled;
		subjectPrefix = mailserverConfig.subjectPrefix;
		verificationEmail = mailserverConfig.verificationEmail;
		startTls = mailserverConfig.startTls;
		requireStartTls = mailserverConfig.requireStartTls;
		this.serverSslPort = mailserverConfig.serverSslPort;

		// Takes the source's revision and then increments it, so a source at revision 4 yields a
		// copy at revision 5, which marks the copy as newer.
		setRuntimeRevision(mailserverConfig.getRuntimeRevision());
		incrementRuntimeRevision();
	}

	public String getServerAddress() {
		return serverAddress;
	}

	public void setServerAddress(final String serverAddress) {
		// Each setter captures the old value before assigning so listeners receive both old and
		// new.
		final String old = this.serverAddress;
		this.serverAddress = serverAddress;
		firePropertyChange(ADDRESS_KEY, old, this.serverAddress);
	}

	public int getServerPort() {
		return serverPort;
	}

	public void setServerPort(final int port) {
		final int old = serverPort;
		this.serverPort = port;
		firePropertyChange(PORT_KEY, old, this.serverPort);
	}

	public void setServerSSLPort(final int port) {
		final int old = this.serverSslPort;
		this.serverSslPort = port;
		firePropertyChange(SSL_PORT_KEY, old, this.serverSslPort);
	}

	public int getServerSSLPort() {
		return this.serverSslPort;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		final String old = this.password;
		// Null becomes an empty string, so this setter never stores null.
		if (password == null) {
			password = "";
		}
		this.password = password;
		firePropertyChange(PROPERTY_PASSWORD, old, this.password);
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(final String userId) {
		final String old = this.userId;
		this.userId = userId;
		firePropertyChange(USER_ID_KEY, old, this.userId);
	}

	public String getBounce() {
		return bounce;
	}

	public void setBounce(final String bounce) {
		final String old = this.bounce;
		this.bounce = bounce;
		firePropertyChange(BOUNCE_KEY, old, this.bounce);
	}

	public String getVerificationEmail() {
		return verificationEmail;
	}

	public void setVerificationEmail(final String adr) {
		final String old = this.verificationEmail;
		this.verificationEmail = adr;
		firePropertyChange(VERIFICATION_EMAIL_KEY, old, this.verificationEmail);
	}

	/**
	 * @return <code>true</code>, if the email debugging is activated.
	 */
	public boolean isDebug() {
		return debug;
	}

	/**
	 * Activates the email debugging.
	 * 
	 * @param debug
	 *        the debug state
	 */
	public void setDebug(final boolean debug) {
		final boolean old = this.debug;
		this.debug = debug;
		firePropertyChange(DEBUG_KEY, old, this.debug);
	}

	public ResolvedEmailAddress getFromDefault() {
		return fromDefault;
	}

	public void setFromDefault(final ResolvedEmailAddress from) {
		final ResolvedEmailAddress old = this.fromDefault;
		fromDefault = from;
		firePropertyChange(FROM_KEY, old, this.fromDefault);
	}

	public String getSubjectPrefix() {
		return subjectPrefix;
	}

	public void setSubjectPrefix(final String subject) {
		final String old = subjectPrefix;
		subjectPrefix = subject;
		firePropertyChange(SUBJECT_KEY, old, subjectPrefix);
	}

	public boolean isSSLEnabled() {
		return sslEnabled;
	}

	public void setSSLEnabled(final boolean enabled) {
		final boolean old = this.sslEnabled;
		this.sslEnabled = enabled;
		firePropertyChange(SSL_KEY, old, this.sslEnabled);
	}

	public void setStartTLS(final boolean enabled) {
		final boolean old = this.startTls;
		this.startTls = enabled;
		firePropertyChange(STARTTLS_KEY, old, this.startTls);
	}

	public boolean isStartTLS() {
		return this.startTls;
	}

	public boolean isRequireStartTLS() {
		return this.requireStartTls;
	}

	public void setRequireStartTLS(final boolean requireStartTls) {
		final boolean old = this.requireStartTls;
		this.requireStartTls = requireStartTls;
		firePropertyChange(REQUIRE_STARTTLS_KEY, old, this.requireStartTls);
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	/**
	 * Each key falls back to the value the object already holds, so a memento lacking a key keeps
	 * the current setting; on a fresh instance a missing port stays 25 and a missing SSL port
	 * stays 465.
	 */
	protected void restoreValidatedState(final MementoInterface memento, final StatefulObjectCacheInterface cache) {
		MementoInterface child;

		setServerAddress(memento.getString(ADDRESS_KEY, getServerAddress()));
		setServerPort(memento.getInteger(PORT_KEY, getServerPort()));
		setServerSSLPort(memento.getInteger(SSL_PORT_KEY, getServerSSLPort()));
		setUserId(memento.getString(USER_ID_KEY, getUserId()));
		// The password comes from the subclass hook, placed in the same position as savePassword
		// in saveState.
		restorePassword(memento);
		setBounce(memento.getString(BOUNCE_KEY, getBounce()));
		setVerificationEmail(memento.getString(VERIFICATION_EMAIL_KEY, getVerificationEmail()));

		// Only when the system property is present does it replace the debug flag; otherwise the
		// current value is kept.
		if (System.getProperty(DEBUG_PROPERTY) != null) {
			setDebug(System.getProperty(DEBUG_PROPERTY).equals("true"));
		}

		child = memento.getChild(FROM_KEY);
		// Without a from child the current default sender stays in place.
		if (child != null) {
			// The child's type is set before restoring so the cache rebuilds it as a resolved
			// email address.
			child.setType("resolvedemail");
			setFromDefault(cache.restoreObjectState(child, getFromDefault()));
		}
		setSubjectPrefix(memento.getString(SUBJECT_KEY, getSubjectPrefix()));
		setSSLEnabled(memento.getBoolean(SSL_KEY, isSSLEnabled()));

		setStartTLS(memento.getBoolean(STARTTLS_KEY, isStartTLS()));
		setRequireStartTLS(memento.getBoolean(REQUIRE_STARTTLS_KEY, isRequireStartTLS()));
	}

	/**
	 * Restore the password of the mail connection from the underlying
	 * persistence
	 * 
	 * @param memento
	 *        the memento being restored
	 */
	protected abstract void restorePassword(final MementoInterface memento);

	@Override
	public void saveState(final MementoInterface memento, final MementoCacheInterface cache) {
		// Writes the same keys restoreValidatedState reads; the debug flag is not written.
		memento.putString(ADDRESS_KEY, getServerAddress());
		memento.putInteger(PORT_KEY, getServerPort());
		memento.putInteger(SSL_PORT_KEY, getServerSSLPort());
		memento.putString(USER_ID_KEY, getUserId());
		// The subclass decides whether anything about the password reaches the memento; the
		// keystore-backed subclass writes nothing there and stores it in its keystore.
		savePassword(memento);
		memento.putString(BOUNCE_KEY, getBounce());
		memento.putString(VERIFICATION_EMAIL_KEY, getVerificationEmail());
		// A null default sender is skipped, so on restore no from child exists and the default
		// sender is left unchanged.
		if (fromDefault != null) {
			cache.addMementoChild(memento, fromDefault, FROM_KEY);
		}
		memento.putString(SUBJECT_KEY, getSubjectPrefix());
		memento.putBoolean(SSL_KEY, isSSLEnabled());
		memento.putBoolean(STARTTLS_KEY, isStartTLS());
		memento.putBoolean(REQUIRE_STARTTLS_KEY, isRequireStartTLS());
	}

	/**
	 * Save the mailserver password to the underlying persistence
	 * 
	 * @param memento
	 *        the memento being saved
	 */
	protected abstract void savePassword(final MementoInterface memento);

	@Override
	protected abstract AbstractStatefulObject createInstanceForCopy();
}
