package com.dynatrace.diagnostics.server.shared.actioncenter.item;

import com.dynatrace.diagnostics.keystore.DynaTraceCryptoException;
import com.dynatrace.diagnostics.keystore.obj.DynaTracePrivateKeyEntry;
import com.dynatrace.diagnostics.keystore.util.ssl.RSAKeyUtils;
import com.dynatrace.diagnostics.keystore.util.ssl.X509CertificateChain;
import com.dynatrace.diagnostics.keystore.util.ssl.X509CertificateChecker;
import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;

import java.security.interfaces.RSAPublicKey;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CertificateCheckItem extends AbstractCheckItem {
	private Logger logger = LoggerFactory.make();

	public static final int WARN_BEFORE_EXPIRATION_MONTHS = 3;

	@Override
	public CheckType getType() {
		return CheckType.CERTIFICATE;
	}

	@Override
	public void setResponse(DisplayItemData displayItemData) {
		// Key length and upcoming expiry add at most one warning each, while every expired or not
		// yet valid certificate adds one error.
		try {
			DynaTracePrivateKeyEntry serverKeyEntry = displayItemData.getServerKey();
			RSAPublicKey publicKey = RSAKeyUtils.extractPublicKey(serverKeyEntry.getKey());
			X509CertificateChecker certChecker = new X509CertificateChecker(publicKey, serverKeyEntry.getCertChain());
			X509CertificateChain mostTrustedChain = certChecker.getMostTrustedChain();
			// Length checks
			warnings += shouldWarnKeyLength(mostTrustedChain.getLowestKeyStrength()) ? 1 : 0;
			// Expiration checks
			warnings += mostTrustedChain.getFirstExpireWithin(getWarnDate()) != null ? 1 : 0;
			errors += mostTrustedChain.countCertificateExpired() + mostTrustedChain.countCertificateNotValidYet();
		} catch (DynaTraceCryptoException e) {
			logger.log(Level.WARNING, "failed to check certificate", e);
		}
	}

	/**
	 * Returns the certificate warning date (when the certificate should be renewed) depending on {@value #WARN_BEFORE_EXPIRATION_MONTHS}.
	 * 
	 * @return The expiration date for which certificates should be warned.
	 */
	public static Date getWarnDate() {
		// Calendar clamps to the month's last day, e.g. 30 November plus 3 months gives 28 or 29
		// February.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MONTH, WARN_BEFORE_EXPIRATION_MONTHS);
		return calendar.getTime();
	}

	/**
	 * Checks if a key length qualifies for a warning.
	 * 
	 * @param keyLength
	 *            key length in bit
	 * @return true if key length is too low
	 */
	public static boolean shouldWarnKeyLength(int keyLength) {
		// Example: 1024 warns, 2048 and 4096 do not.
		return keyLength < 2048;
	}

	@Override
	public boolean isSingle() {
		return false;
	}

}
