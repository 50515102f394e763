/*
 * Captures an X.509 certificate as a set of display strings and persists them as a memento under
 * fixed keys. The certificate constructor derives every string, including SHA-1 and MD5
 * fingerprints, and hands them to setFields; restoreState passes the stored strings through the
 * same method, with "" for any missing key. There are no setters, so the values change only
 * through these two paths.
 */
package com.dynatrace.diagnostics.server.shared.security;

import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import org.apache.bcel.classfile.Utility;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class LdapSSLCertificateConfig implements StatefulObjectInterface {
	public static final String MEMENTO_TYPE_ID = "ldapsslcertificate";

	private static final String nameKey = "name";
	private static final String subjectKey = "subject";
	private static final String issuerKey = "issuer";
	private static final String validFromKey = "validfrom";
	private static final String validUntilKey = "validuntil";
	private static final String infoKey = "info";
	private static final String sha1Key = "sha1";
	private static final String md5Key = "md5";
	private static final String versionKey = "version";
	private static final String serialNoKey = "serialno";
	private static final String sigAlgKey = "signatureAlg";

	private String name = "";
	private String subject = "";
	private String issuer = "";
	private String validFrom = "";
	private String validUntil = "";
	private String sha1Fingerprint = "";
	private String md5Fingerprint = "";
	private String info = "";
	private String version = "";
	private String serialNo = "";
	private String sigAlg = "";

	public LdapSSLCertificateConfig() {
	}

	/**
	 * Fingerprints hash the certificate's encoded form. If either algorithm is unavailable or
	 * encoding fails, both fingerprints stay empty while the other fields are still filled. The
	 * validity dates use Date.toString, so they appear in the JVM's default time zone; the version
	 * becomes a string such as "3", and the signature algorithm joins its name and OID.
	 */
	public LdapSSLCertificateConfig(X509Certificate x509) {
		Principal subject = x509.getSubjectDN();
		String sha1Fingerprint = "";
		String md5Fingerprint = "";

		try {
			MessageDigest sha1 = MessageDigest.getInstance("SHA1");
			MessageDigest md5 = MessageDigest.getInstance("MD5");

			sha1.update(x509.getEncoded());
			md5.update(x509.getEncoded());
			sha1Fingerprint = Utility.toHexString(sha1.digest());
			md5Fingerprint = Utility.toHexString(md5.digest());
		} catch (NoSuchAlgorithmException ee) {
			sha1Fingerprint = "";
			md5Fingerprint = "";
		} catch (CertificateEncodingException e) {
			sha1Fingerprint = "";
			md5Fingerprint = "";
		}

		String sigAlg = x509.getSigAlgName() + ", OID: " + x509.getSigAlgOID();
		String info = "PublicKey: " + x509.getPublicKey();

		// name comes from the subject's getName and subject from its toString, both of the same
		// subject DN.
		setFields(subject.getName(), x509.getSubjectDN().toString(), x509.getIssuerDN().toString(), x509.getNotBefore()
				.toString(), x509.getNotAfter().toString(), String.valueOf(x509.getVersion()), x509.getSerialNumber()
				.toString(), sha1Fingerprint, md5Fingerprint, sigAlg, info);
	}

	/**
	 * All parameters are Strings matched by position, so both callers must follow this order
	 * exactly; a swap would store values in the wrong fields without any error.
	 */
	private void setFields(String name, String subjectDnName, String issuerDnName,
			String notBefore, String notAfter, String version,
			String serialNo, String sha1Fingerprint, String md5Fingerprint,
			String sigAlg, String info) {
		this.name = name;
		this.subject = subjectDnName;
		this.issuer = issuerDnName;
		this.info = info;

		this.validFrom = notBefore;
		this.validUntil = notAfter;

		this.sha1Fingerprint = sha1Fingerprint;
		this.md5Fingerprint = md5Fingerprint;

		this.version = version;
		this.serialNo = serialNo;
		this.sigAlg = sigAlg;
	}

	public String getName() {
		return name;
	}

	public String getSubject() {
		return subject;
	}

	public String getIssuer() {
		return issuer;
	}

	public String getSha1Fingerprint() {
		return sha1Fingerprint;
	}

	public String getMd5Fingerprint() {
		return md5Fingerprint;
	}

	public String getInfo() {
		return info;
	}

	public String getValidFrom() {
		return validFrom;
	}

	public String getValidUntil() {
		return validUntil;
	}

	public String getVersion() {
		return version;
	}

	public String getSerialNo() {
		return serialNo;
	}

	public String getSigAlg() {
		return sigAlg;
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	/**
	 * Keys are written in a different order from setFields' parameters; only the key names tie the
	 * two together.
	 */
	@Override
	public void saveState(MementoInterface m, MementoCacheInterface c) {
		m.putString(nameKey, getName());
		m.putString(subjectKey, getSubject());
		m.putString(issuerKey, getIssuer());
		m.putString(validFromKey, getValidFrom());
		m.putString(validUntilKey, getValidUntil());
		m.putString(versionKey, getVersion());
		m.putString(serialNoKey, getSerialNo());
		m.putString(sha1Key, getSha1Fingerprint());
		m.putString(md5Key, getMd5Fingerprint());
		m.putString(sigAlgKey, getSigAlg());
		m.putString(infoKey, getInfo());
	}

	/**
	 * A memento missing any key restores that field as "", the same as the no-argument
	 * constructor's defaults.
	 */
	@Override
	public void restoreState(MementoInterface m, StatefulObjectCacheInterface soci)
			throws IllegalArgumentException {
		setFields(m.getString(nameKey, ""),
				m.getString(subjectKey, ""),
				m.getString(issuerKey, ""),
				m.getString(validFromKey, ""),
				m.getString(validUntilKey, ""),
				m.getString(versionKey, ""),
				m.getString(serialNoKey, ""),
				m.getString(sha1Key, ""),
				m.getString(md5Key, ""),
				m.getString(sigAlgKey, ""),
				m.getString(infoKey, ""));
	}
}
