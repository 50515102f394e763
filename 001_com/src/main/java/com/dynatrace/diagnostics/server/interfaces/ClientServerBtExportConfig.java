/*
 * Subclass of ServerBtExportConfig that writes the export authentication password into mementos in
 * encrypted form and decrypts it again when restoring.
 */
package com.dynatrace.diagnostics.server.interfaces;

import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;

/**
 * Specialized version of ServerBtExportConfig, to be used on client/server communication where we need to handle mementos
 */
public class ClientServerBtExportConfig extends ServerBtExportConfig {

	public ClientServerBtExportConfig() {
		super();
	}
	
	public ClientServerBtExportConfig(ServerBtExportConfig other) {
		super(other);
	}
	
	public ClientServerBtExportConfig(boolean exportEnabled, String exportUrl, boolean exportAllowUntrustedSSL, boolean exportAuthenticationEnabled, String exportAuthenticationUser, String exportAuthenticationPassword, int exportBulkSize) {
		super(exportEnabled, exportUrl, exportAllowUntrustedSSL, exportAuthenticationEnabled, exportAuthenticationUser, exportAuthenticationPassword, exportBulkSize);
	}

	@Override
	protected void savePassword(MementoInterface memento) {
		// The password is encrypted before it goes under the key exportAuthenticationPassword, so
		// the memento never holds it in plain text from this path.
		memento.putString("exportAuthenticationPassword", encrypter.encrypt(getAuthenticationPassword()));
	}

	@Override
	protected void restorePassword(MementoInterface memento) {
		String encryptedPassword = memento.getString("exportAuthenticationPassword", getAuthenticationPassword());
		// A null stored value is set as null without calling decrypt.
		setAuthenticationPassword(encryptedPassword == null ? null : encrypter.decrypt(encryptedPassword));
	}
	
	@Override
	protected AbstractStatefulObject createInstanceForCopy() {
		// Copies are made as this subclass so they keep the encrypted memento handling.
		return new ClientServerBtExportConfig();
	}
}
