package com.dynatrace.diagnostics.httpclient.api.enums;

import com.dynatrace.diagnostics.httpclient.ssl.ImportCertificateStrategy;
import com.dynatrace.diagnostics.httpclient.ssl.TrustAllStrategy;
import com.dynatrace.diagnostics.keystore.DynatraceKeyStore;

import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.PrivateKeyDetails;
import org.apache.http.conn.ssl.PrivateKeyStrategy;
import org.apache.http.conn.ssl.SSLContexts;
import org.apache.http.conn.ssl.TrustSelfSignedStrategy;
import org.apache.http.util.Asserts;

/**
 * 
 * This enum eases the configuration of the certificate trust mode.<br>
 * It can be used to define how Servcer Certificates are handled.<br>
 * <style type="text/css"> .certificateTable { width: 100%; display: table; } .certificateRow { display: table-row; } .certificateCell { outline: 1px
 * solid lightGrey; border: none; padding: 5px; display: table-cell; } .firstCell { font-weight: bold; width: 40%; } </style>
 * <div class="certificateTable"> <div class="certificateRow">
 * <div class="certificateCell firstCell">Enum element</div>
 * <div class="certificateCell">Description</div>
 * </div>
 * <div class="certificateRow">
 * <div class="certificateCell firstCell">TRUST_ALL</div>
 * <div class="certificateCell">Trust all Certificates</div>
 * </div>
 * <div class="certificateRow">
 * <div class="certificateCell firstCell">VERIFY_CHAIN</div>
 * <div class="certificateCell">Check Certificate is signed by CA</div>
 * </div>
 * <div class="certificateRow">
 * <div class="certificateCell firstCell">SELF_SIGNED</div>
 * <div class="certificateCell">Trust self-signed Certificates</div>
 * </div>
 * <div class="certificateRow">
 * <div class="certificateCell firstCell">PINNED_CERT_NEW</div>
 * <div class="certificateCell">Only accept Certificate which are in the Keystore</div>
 * </div>
 * <div class="certificateRow">
 * <div class="certificateCell firstCell">SERVER_CONTEXT</div>
 * <div class="certificateCell">Set the certificate which should be used to answer to the clients request.</div>
 * </div>
 * </div>
 * 
 *
 */
public enum SSLCertificateMode {

	/**
	 * This mode trusts all certificate
	 */
	TRUST_ALL {
		@Override
		public SSLContext createSSLContext(DynatraceKeyStore keyStore, String certificateAlias, String hostname)
				throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException {
			return SSLContexts.custom().loadTrustMaterial(null, new TrustAllStrategy()).useProtocol(TLSV1_2).build();
		}
	},
	/**
	 * This mode checks if the certificate chain is valid
	 */
	VERIFY_CHAIN {
		@Override
		public SSLContext createSSLContext(DynatraceKeyStore keyStore, String certificateAlias, String hostname)
				throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException {
			return SSLContexts.createDefault();
		}
	},
	
	/**
	 * This mode trusts selfsigned certificates
	 */
	SELF_SIGNED {
		@Override
		public SSLContext createSSLContext(DynatraceKeyStore keyStore, String certificateAlias, String hostname)
				throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException {
			return SSLContexts.custom().loadTrustMaterial(null, new TrustSelfSignedStrategy()).useProtocol(TLSV1_2).build();
		}
	},

	/**
	 * This mode imports the certificate into the Keystore of the plugin and pins it
	 */
	PINNED_CERT_NEW {
		@Override
		public SSLContext createSSLContext(DynatraceKeyStore keyStore, String certificateAlias, String hostname)
				throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, UnrecoverableKeyException {
			Asserts.notNull(keyStore, "keyStore"); //$NON-NLS-1$
			Asserts.notNull(certificateAlias, "alias"); //$NON-NLS-1$
			
			return SSLContexts
									.custom()
									.loadTrustMaterial(keyStore.getLoadedKeyStore(), new ImportCertificateStrategy(keyStore, certificateAlias, hostname))
									.useProtocol(TLSV1_2).build();
		}
	},
	
	/**
	 * This mode can be used to set the Server Certificate which will be used. 
	 */
	SERVER_CONTEXT {

		@Override
		public SSLContext createSSLContext(DynatraceKeyStore keyStore, String certificateAlias, String hostname)
				throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, UnrecoverableKeyException {
			Asserts.notNull(keyStore, "keyStore"); //$NON-NLS-1$
			Asserts.notNull(certificateAlias, "alias"); //$NON-NLS-1$
			
			PrivateKeyStrategy aliasStrategy = new PrivateKeyStrategy() {
				
				@Override
				public String chooseAlias(Map<String, PrivateKeyDetails> aliases, Socket socket) {
					return certificateAlias;
				}
			};

			return SSLContexts.custom().loadKeyMaterial(keyStore.getLoadedKeyStore(), null, aliasStrategy).useProtocol(TLSV1_2).build();

		}
	};

	private static final String TLSV1_2 = "TLSv1.2";

	/**
	 * 
	 * 
	 * @param paramKeyStore the keystore which should be used
	 * @param paramAlias alias which should be used
	 * @param paramHostname hostname on which the client connects - required for {@link #PINNED_CERT_NEW}
	 * @return the instance of the {@link SSLContext}
	 * @throws KeyManagementException
	 * @throws NoSuchAlgorithmException
	 * @throws KeyStoreException
	 * @throws UnrecoverableKeyException
	 */
	public abstract SSLContext createSSLContext(DynatraceKeyStore paramKeyStore, String paramAlias, String paramHostname) throws KeyManagementException,
			NoSuchAlgorithmException, KeyStoreException, UnrecoverableKeyException;

}
