/*
 * Client mail server settings that reuse the parent's state saving, restoring and copying. The
 * password is kept in the memento under the key "password" only as text encrypted by the inherited
 * encrypter, and it is decrypted again when restored.
 */
package com.dynatrace.diagnostics.server.shared.email;

import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

public class ClientMailserverConfig extends MailserverConfig {

    public ClientMailserverConfig() {
    }

    public ClientMailserverConfig(MailserverConfig copy) {
        super(copy);
    }

    @Override
    protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface instanceCache) {
        super.restoreValidatedState(memento, instanceCache);
    }

    @Override
    public void saveState(MementoInterface memento, MementoCacheInterface cache) {
        super.saveState(memento, cache);
    }

    @Override
    protected AbstractStatefulObject createInstanceForCopy() {
        // Copies made through the parent's copy mechanism stay of this subclass, so they keep the
        // encrypted password handling.
        return new ClientMailserverConfig();
    }
    @Override
    protected void restorePassword(MementoInterface saver) {
        String encryptedPassword = saver.getString("password", null);
        // A missing key keeps the current plain password instead of passing it to decrypt.
        if (encryptedPassword != null) {
            setPassword(encrypter.decrypt(encryptedPassword));
        }
    }

    @Override
    protected void savePassword(MementoInterface saver) {
        // Writes only the encrypted form of the current password.
        saver.putString("password", encrypter.encrypt(getPassword()));
    }

}
