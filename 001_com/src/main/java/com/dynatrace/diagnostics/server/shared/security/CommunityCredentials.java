/*
 * Holds a user name and an AES-protected password and persists both as a memento. The password
 * lives only inside a PasswordMemento. The master key protecting it is built from a password
 * key-store entry combined with SECRET_KEY_BYTES, both when a password is set and when one is
 * restored. setPassword also promotes a pending key-store entry to the active one. equals and
 * hashCode compare the decrypted password.
 */
package com.dynatrace.diagnostics.server.shared.security;

import com.dynatrace.diagnostics.keystore.PasswordKeyStore;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.osgi.Platform;
import com.dynatrace.diagnostics.sdk.security.LoginCredentials;
import com.dynatrace.diagnostics.sdk.security.MasterKey;
import com.dynatrace.diagnostics.sdk.security.PasswordMemento;
import com.dynatrace.diagnostics.sdk.security.PasswordProtectors;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class CommunityCredentials extends AbstractEditableConfig {
    private static final Charset CHARSET = StandardCharsets.UTF_8;
    private static final String USERNAME_KEY = "username";
    static final String MEMENTO_TYPE_COMMUNITY = "community";
    // key material combined with the keystore password to build the master key
    static final byte[] SECRET_KEY_BYTES = new byte[32];
    private String userName;
    private PasswordMemento passwordMemento;

    @Override
    public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {
        memento.putString(USERNAME_KEY, userName);
        // Without a password no password child is written, and restorePasswordMemento returns null
        // when no password child exists.
        if (passwordMemento != null) {
            memento.addChild(passwordMemento.saveState());
        }
    }

    protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface objectStateCache) {
        // A missing user name is restored as an empty string rather than null.
        userName = memento.getString(USERNAME_KEY, "");
        passwordMemento = restorePasswordMemento(memento, objectStateCache);
    }

    PasswordMemento restorePasswordMemento(MementoInterface memento, StatefulObjectCacheInterface objectStateCache) {
        MementoInterface child = memento.getChild("password");
        if (child == null) {
            return null;
        }
        // Builds the master key from the communityCredentials key-store entry and
        // SECRET_KEY_BYTES, the same inputs setPassword uses when no pending entry exists. A
        // memento holding that key is then handed to the object cache for restoring.
        MasterKey masterKey = MasterKey.createMasterKey(PasswordKeyStore.getCorrectPasswordKeyStore(null).getPassword("communityCredentials"), SECRET_KEY_BYTES);
        PasswordMemento passwordMemento = new PasswordMemento(masterKey);
        return objectStateCache.restoreObjectState(child, passwordMemento);
    }

    @Override
    public String getMementoTypeId() {
        return MEMENTO_TYPE_COMMUNITY;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        if (passwordMemento == null) {
            return null;
        } else {
            // Decrypts on every call and decodes the plain bytes as UTF-8, the charset setPassword
            // encodes with.
            return new String(passwordMemento.getPlain(), CHARSET);
        }
    }

    public void setPassword(String password) {
        String newPassword = PasswordKeyStore.getCorrectPasswordKeyStore(Platform.getRootPath()).getPassword("newCommunityCredentials");
        String passwordKey = PasswordKeyStore.getCorrectPasswordKeyStore(Platform.getRootPath()).getPassword("communityCredentials");
        MasterKey masterKey;
        // An empty pending entry means there is no key change, so the existing
        // communityCredentials entry is used.
        if (newPassword.isEmpty()) {
            masterKey = MasterKey.createMasterKey(passwordKey, SECRET_KEY_BYTES);
        } else {
            masterKey = MasterKey.createMasterKey(newPassword, SECRET_KEY_BYTES);
            // The pending entry is copied to communityCredentials before it is removed, so the key
            // used here becomes the active entry.
            PasswordKeyStore.getCorrectPasswordKeyStore(Platform.getRootPath()).addPassword("communityCredentials", newPassword);
            PasswordKeyStore.getCorrectPasswordKeyStore(Platform.getRootPath()).removePassword("newCommunityCredentials");
        }
        passwordMemento = new PasswordMemento(password.getBytes(CHARSET), PasswordProtectors.newAesProtector(masterKey));
    }

    public LoginCredentials getLoginCredentials() {
        return new LoginCredentials(userName, getPassword());
    }

    @Override
    public int hashCode() {
        // Uses the decrypted password, matching equals, which compares plain passwords rather than
        // memento objects.
        return Objects.hash(getPassword(), userName);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        CommunityCredentials other = (CommunityCredentials) obj;
        return Objects.equals(userName, other.userName) && Objects.equals(getPassword(), other.getPassword());
    }

    /**
     * Gives an empty user name and an encrypted empty password, so getPassword returns "" rather
     * than null and hasValidUserName is false.
     */
    public static CommunityCredentials createEmptyCredentials() {
        CommunityCredentials emptyCreds = new CommunityCredentials();
        emptyCreds.userName = "";
        MasterKey masterKey = MasterKey.createMasterKey(PasswordKeyStore.getCorrectPasswordKeyStore(null).getPassword("communityCredentials"), SECRET_KEY_BYTES);
        emptyCreds.passwordMemento = new PasswordMemento("".getBytes(CHARSET), PasswordProtectors.newAesProtector(masterKey));
        return emptyCreds;
    }

    public boolean hasValidUserName() {
        // trimToNull maps null, empty and whitespace-only names to null. For example, "  " is
        // invalid while " a " is valid.
        return StringUtils.trimToNull(userName) != null;
    }
}
