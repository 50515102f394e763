/*
 * Decides whether a presented X.509 certificate chain is trusted for one keystore alias, storing
 * accepted chains in a DynatraceKeyStore. isTrusted first checks each certificate's dates, then
 * runs a fixed sequence of rules against the keystore and, when none applies, asks the client to
 * confirm through the keystore. Each accepting rule that stores the chain removes the alias's old
 * chain before adding the new one, and refusal is signalled by a CertificateException rather than
 * by returning false.
 */
package com.dynatrace.diagnostics.httpclient.ssl;

import com.dynatrace.diagnostics.keystore.DynaTraceCryptoException;
import com.dynatrace.diagnostics.keystore.DynatraceKeyStore;

import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.conn.ssl.TrustStrategy;
import org.apache.http.util.Asserts;

/**
 * A SSL trust strategy which imports unknown certificates into a dedicated keystore
 * after user has confirmed the certificate's validity.
 * 
 */
public class ImportCertificateStrategy implements TrustStrategy {

	private static final Logger log = Logger.getLogger(ImportCertificateStrategy.class.getName());
	
	private final DynatraceKeyStore keyStore;
	private final String alias;
	private final String hostname;
	
	/**
	 * keyStore and alias must be non-null and alias non-empty, else Asserts throws
	 * IllegalStateException; hostname is not checked and is only passed on to the confirmation
	 * prompt.
	 */
	public ImportCertificateStrategy(final DynatraceKeyStore keyStore, final String alias, final String hostname) {
		super();
		Asserts.notNull(keyStore, "keyStore");
		Asserts.notNull(alias, "alias");
		Asserts.notEmpty(alias, "alias");
		this.keyStore = keyStore;
		this.alias = alias;
		this.hostname = hostname;
	}

	@Override
	public boolean isTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
		Asserts.notNull(chain, "chain");

		// An empty chain gives nothing to match or store, so it is refused with an exception
		// before any rule runs.
		if (chain.length <= 0) {
			log.log(Level.WARNING, "certificate chain is empty. can not establish trust for [" + this.alias + "]");
			throw new CertificateException("certificate chain is empty. can not establish trust for [" + this.alias + "]");
		}
		try {
			// -- check validity of certificates
			for (final X509Certificate cert : chain) {
				// Dates are checked in chain order and the first failing certificate decides the
				// outcome: an expired one returns or throws from inside the loop, skipping later
				// certificates and every rule below.
				try {
					cert.checkValidity();
				} catch (CertificateExpiredException cee) {
					// -- certificate is expired 
					if (keyStore.certificateChainIsAlreadyImported(chain, this.alias)) {
						// -- certificate is already accepted - auto-accept 
						log.log(Level.WARNING, "certificate is expired but already accepted. establishing trust for [" + this.alias + "]");
						return true;
					} else {
						// -- certificate is expired - confirm at client
						log.log(Level.SEVERE, "certificate is expired and not already accepted for [" + this.alias + "]", cee);
						// For example, a two-certificate chain whose second certificate has
						// expired and which is not stored under the alias is accepted only if the
						// client confirms, and that confirmation replaces the stored chain.
						if (this.keyStore.askClientForCertificateChainConfirmation(chain, this.alias, this.hostname)) {
							log.log(Level.WARNING, "client accepted ssl client certificates with alias [" + this.alias + "] though it is expired");
							this.keyStore.removeCertificateChain(this.alias);
							this.keyStore.addCertificateChain(chain, this.alias);
							return true;
						} else {
							// -- client did not accepted expired certificate
							log.log(Level.SEVERE, "client did not accepted ssl client certificates. will not establish trust for [" + this.alias + "]", cee);
							throw new CertificateExpiredException("client did not accepted ssl client certificates. will not establish trust for [" + this.alias + "]");
						}
					}
				} catch (CertificateNotYetValidException cnyve) {
					// -- certificate is not active / has no valid time frame
					log.log(Level.SEVERE, "ssl client certificates not yet valid. will not establish trust for [" + this.alias + "]", cnyve);
					// A not-yet-valid certificate is refused without asking the client or
					// consulting the keystore.
					throw new CertificateNotYetValidException("ssl client certificates not yet valid. will not establish trust for [" + this.alias + "]");
				}
			}
			
			// An already imported chain is accepted without writing to the keystore; each of the
			// following rules overwrites the alias.
			if (this.keyStore.certificateChainIsAlreadyImported(chain, this.alias)) {
				// -- chain already imported under alias - accept
				log.log(Level.FINE, "ssl client certificates already accepted for alias [" + this.alias + "].");
				return true;
			}
			
			if (this.keyStore.containsNoClientCertificate(this.alias)) {
				// -- alias has no certificates at all - accept
				log.log(Level.INFO, "no ssl client certificates present for alias. auto-accepting for alias [" + this.alias + "]");
				this.keyStore.removeCertificateChain(this.alias);
				this.keyStore.addCertificateChain(chain, this.alias);
				return true;
			}
			
			if (this.keyStore.checkForLegacyCertificatesOfThisAliasAndReplacedBySuppliedChain(chain, this.alias)) {
				// -- alias has legacy certificates and they are included in supplied chain - accept
				log.log(Level.INFO, "replacing legacy ssl client certificates with new ones for alias [" + this.alias + "]");
				this.keyStore.removeCertificateChain(this.alias);
				this.keyStore.addCertificateChain(chain, this.alias);
				return true;
			}
			
			if (this.keyStore.alreadyContainsPrivateKeyWithAccordingChainAndShouldBeImported(chain, this.alias)) {
				// -- a private key with according certificate chain already exists - accept and overwrite
				log.log(Level.INFO, "keystore already contains private key with according ssl client certificate chain. overwriting existing client certificates for  [" + this.alias + "]");
				this.keyStore.removeCertificateChain(this.alias);
				this.keyStore.addCertificateChain(chain, this.alias);
				return true;
			}
			
			// -- above rules did not apply. Now consult the client for importing the certificate chain
			if (this.keyStore.askClientForCertificateChainConfirmation(chain, this.alias, this.hostname)) {
				log.log(Level.INFO, "client accepted ssl client certificates with alias [" + this.alias + "]");
				this.keyStore.removeCertificateChain(this.alias);
				this.keyStore.addCertificateChain(chain, this.alias);
				return true;
			}
			log.log(Level.INFO, "client declined ssl client certificates with alias [" + this.alias + "]");
			// Throwing instead of returning false matters, since false would hand the chain on to
			// the trust material's own check.
			throw new CertificateException("client declined ssl client certificates with alias [" + this.alias + "]");
		} catch (DynaTraceCryptoException dce) {
			// Keystore failures are wrapped because isTrusted may only declare
			// CertificateException.
			throw new CertificateException(dce);
		}
	}
}
