package com.dynatrace.diagnostics.communication.tcp.socket;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SSLEnvironment {

	private static final Logger logger = Logger.getLogger(SSLEnvironment.class.getName());


	/** alias for CA public key in server keystore */
	private static final String CA_ALIAS = "dtca";
	/** alias for server private key in server keystore */
	public static final String DTSERVER_CERT_ALIAS = "dtserver";

	/** Sslcontext instance for current socket connection */
	private SSLContext sslContext;
	/** Certificate with the CA public key for trusted server */
	private X509Certificate caCertificate;
	/** server (private) key */
	private Key serverKey;
	/** Certificate of the DT server. */
	private X509Certificate serverCertificate;

	   /**
		 * Creates the ssl context from the given keystore.
		 *
		 *
		 * @param sslKeystorePass password for keystore
		 * @param sslKeystore keystore file (relative to platform root or absolute)
		 * @throws java.io.IOException error while initializing SSL --> error transfer to the caller
		 */
		public SSLEnvironment(String sslKeystorePass, String sslKeystore) throws IOException {

			initSSL(false, sslKeystorePass, sslKeystore);
		}

	/**
	 * Returns SslContext
	 *
	 * @return SSLContext
	 */
	public SSLContext getSslContext() {
		return sslContext;
	}


	/**
	 * initializes the SSL environment from the keystore which should have two
	 * entries: CA-Certificate valid public key of the CA which trusts the
	 * client keys (alias 'dtca') - server key: private key incl. server
	 * certificate
	 *
	 * @param loadServerCertificateAndKey server certificate private key should be loaded
	 * @param sslKeystorePass password for key
	 * @param sslKeystore full path to the keystore
	 * @throws IOException error while initializing SSL
	 */
	private void initSSL(boolean loadServerCertificateAndKey, String sslKeystorePass, String sslKeystore) throws IOException {
		if (sslKeystorePass == null || sslKeystore == null) {
			throw new IllegalArgumentException("no keystore or no pass to keystore specified in SSLInit");
		}

		if (logger.isLoggable(Level.INFO)) {
			logger.log(Level.INFO, "initializing SSL context [keystore=" + sslKeystore + "]");
		}
		KeyManager[] keyManagers;
		KeyStore keyStore;
		try {
			keyStore = KeyStore.getInstance("JKS");
		} catch (KeyStoreException e) {
			throw new IOException("error while getting keystore instance: " + e.getMessage(), e);
		}
		FileInputStream fis = new FileInputStream(sslKeystore);
		try {
			keyStore.load(fis, sslKeystorePass.toCharArray());

			KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagerFactory.init(keyStore, sslKeystorePass.toCharArray());
			keyManagers = keyManagerFactory.getKeyManagers();

			caCertificate = (X509Certificate) keyStore.getCertificate(CA_ALIAS);
			if (loadServerCertificateAndKey) {
				//just try to load the private key and certificate
				serverKey = keyStore.getKey(DTSERVER_CERT_ALIAS, sslKeystorePass.toCharArray());
				serverCertificate = (X509Certificate) keyStore.getCertificate(DTSERVER_CERT_ALIAS);
			}

		} catch (FileNotFoundException e) {
			throw new SSLException("keystore file not found: " + sslKeystore, e);
		} catch (NoSuchAlgorithmException e) {
			throw new SSLException("error while initializing SSL: " + e.getMessage(), e);
		} catch (KeyStoreException e) {
			throw new SSLException("error while initializing SSL: " + e.getMessage(), e);
		} catch (CertificateException e) {
			throw new SSLException("error while initializing SSL: " + e.getMessage(), e);
		} catch (UnrecoverableKeyException e) {
			throw new SSLException("error while initializing SSL: " + e.getMessage(), e);
		} finally {
			if (fis != null) {
				fis.close();
			}
		}
		if (caCertificate == null) {
			logger.severe("missing CA certificate (alias 'ca') in keystore:" + sslKeystore);
			throw new SSLException("missing CA certificate (alias 'ca') in keystore:" + sslKeystore);
		}
		if (loadServerCertificateAndKey && serverKey == null) {
			logger.severe("missing " + DTSERVER_CERT_ALIAS + " entry in keystore:" + sslKeystore);
			throw new SSLException("missing " + DTSERVER_CERT_ALIAS + " entry in keystore:" + sslKeystore);
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("found CA certificate in keystore:" + sslKeystore);
		}
		TrustManager[] trustManagers;
		try {
			trustManagers = initTrustManagers(false, !loadServerCertificateAndKey, caCertificate, keyStore);
		} catch (NoSuchAlgorithmException e) {
			throw new SSLException("error while initializing trust managers: " + e.getMessage(), e);
		} catch (KeyStoreException e) {
			throw new SSLException("error while initializing trust managers: " + e.getMessage(), e);
		}

		try {
			sslContext = SSLContext.getInstance("SSL");
			//use the default random-generator
			sslContext.init(keyManagers, trustManagers, null);
		} catch (NoSuchAlgorithmException e) {
			throw new SSLException("error while initializing ssl context: " + e.getMessage(), e);
		} catch (KeyManagementException e) {
			throw new SSLException("error while initializing ssl context: " + e.getMessage(), e);
		}
	}

	/**
	 *
	 * @param defaultTrustCheck      use default trust manager
	 * @param verifyCaPublicKey      verify CA public key
	 * @param caCertificate          CA certificate
	 * @param keyStore               keystore
	 * @return array of trust managers
	 *
	 * @throws NoSuchAlgorithmException  algorithm not available
	 * @throws KeyStoreException        keystore exception
	 */
	private TrustManager[] initTrustManagers(boolean defaultTrustCheck, final boolean verifyCaPublicKey,
			final X509Certificate caCertificate, KeyStore keyStore) throws NoSuchAlgorithmException, KeyStoreException {
		TrustManager[] trustManagers;
		if (defaultTrustCheck) {
			TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagerFactory.init(keyStore);
			trustManagers = trustManagerFactory.getTrustManagers();
		} else {
			//trust manager based on the configured CA certificate
			trustManagers = new TrustManager[]{ new X509TrustManager() {
				@Override
				public X509Certificate[] getAcceptedIssuers() {
					X509Certificate[] trustedCA = new X509Certificate[1];
					trustedCA[0] = caCertificate;
					return trustedCA;
				}
				@Override
				public void checkClientTrusted(X509Certificate[] chain, String authType) {
					//client certificates are not checked
				}
				@Override
				public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
					if (caCertificate == null) {
						throw new CertificateException("missing CA certificate, cannot verify server-certificate");
					}
					//server is only trusted if CA public key verifies server's certificate key
					if (verifyCaPublicKey) {
						if (chain == null || chain.length == 0 || chain[0] == null) {
							throw new CertificateException("missing server-certificate, cannot verify server-certificate");
						}
						try {
							chain[0].verify(caCertificate.getPublicKey());
							chain[0].checkValidity();
						} catch (NoSuchAlgorithmException e) {
							throw new CertificateException("verification of server-certificate failed!:" + e.getMessage(), e);
						} catch (InvalidKeyException e) {
							throw new CertificateException("verification of server-certificate failed!:" + e.getMessage(), e);
						} catch (NoSuchProviderException e) {
							throw new CertificateException("verification of server-certificate failed!:" + e.getMessage(), e);
						} catch (SignatureException e) {
							throw new CertificateException("verification of server-certificate failed!:" + e.getMessage(), e);
						}
					}
				}
			} };
		}

		return trustManagers;
	}


	/**
	 * Method getCACertificateText.
	 * @return String
	 */
	public String getCACertificateText() {
		if (caCertificate != null) {
			StringBuilder sb = new StringBuilder();
			sb.append("Issued by: ").append(caCertificate.getIssuerDN().toString()).append("\n");
			sb.append("Valid from: ").append(caCertificate.getNotBefore().toString()).append("\n");
			sb.append("Valid until: ").append(caCertificate.getNotAfter().toString()).append("\n");
			sb.append("MD5 fingerprint: ").append(getFingerprint(caCertificate, "MD5"));
			return sb.toString();
		}
		return "not configured";
	}


	/**
	 * Method getServerCertificateText.
	 * @return String
	 */
	public String getServerCertificateText() {
		if (serverCertificate != null) {
			StringBuilder sb = new StringBuilder();
			sb.append("Issued to: ").append(serverCertificate.getSubjectDN().toString()).append("\n");
			sb.append("Issued by: ").append(serverCertificate.getIssuerDN().toString()).append("\n");
			sb.append("Valid from: ").append(serverCertificate.getNotBefore().toString()).append("\n");
			sb.append("Valid until: ").append(serverCertificate.getNotAfter().toString()).append("\n");
			sb.append("Signature algorithm: ").append(serverCertificate.getSigAlgName()).append("\n");
			sb.append("MD5 fingerprint: ").append(getFingerprint(serverCertificate, "MD5"));
			return sb.toString();
		}
		return "not configured";
	}

	 /**
		* Returns certificates fingerprint based on given algorithm.
		*
		* @param cert certificate
		* @param algo algorithm
		*
		* @return certificate fingerprint
		*/
	 private String getFingerprint(X509Certificate cert, String algo) {
		 String fingerprint;

		 try {
			 MessageDigest md = MessageDigest.getInstance(algo);
			 md.update(cert.getEncoded());
			 byte[] fp = md.digest();
			 fingerprint = byteArrayToHexString(fp);
		 } catch (CertificateEncodingException e) {
			 if (logger.isLoggable(Level.WARNING)) {
				 logger.log(Level.WARNING, "error creating certificates fingerprint: " + e.getMessage(), e);
			 }
			 fingerprint = "";
		 } catch (NoSuchAlgorithmException e) {
			 if (logger.isLoggable(Level.WARNING)) {
				 logger.log(Level.WARNING, "error creating certificates fingerprint: " + e.getMessage(), e);
			 }
			 fingerprint = "";
		 }
		 return (fingerprint);
	 }

	 /**
		* Converts byte array to hex string.
		*
		* @param bytes bytes
		*
		* @return hex string
		*/
	 private String byteArrayToHexString(byte[] bytes) {
		 StringBuilder b = new StringBuilder();
		 for (byte aByte : bytes) {
			 b.append(String.format("%02x", aByte & 0xFF)).append(" ");
		 }
		 return (b.toString());
	 }
}
