/*
 * Tests the keystores kept on disk by the client, server and collector stores, using a temporary
 * folder shared by all tests in the class. Setup creates the password keystore once and makes a
 * certificate with the JDK's keytool. Each test then makes a ServerKeyStore over its own
 * subfolder, so no test reads another's files. The tests check three things: entries survive a
 * reload from the files, a wrong master key is refused, and a broken keystore file is restored
 * from its backup or, with no backup, set aside. The last two tests store and reload a bare
 * KeystoreAccess to check that keys with their own password keep it.
 */
package com.dynatrace.diagnostics.keystore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The client, server and collector keystores in temporary folders; their master key comes from
 * the password keystore.
 */
class KeyStoresTest {

	/**
	 * The field is static, so JUnit makes one folder for the whole class, and every test and the
	 * shared certificate live under it.
	 */
	@TempDir
	static Path root;

	/**
	 * Made once in setUp and compared against what each store reads back, so every test works with
	 * the same certificate.
	 */
	private static X509Certificate certificate;

	@BeforeAll
	static void setUp() throws Exception {
		// The server and password stores are torn down before the password store is created, so
		// the password store here is built over this class's folder rather than one kept from
		// another test class.
		ServerKeyStore.destroyInstance();
		PasswordKeyStore.destroyInstance();
		PasswordKeyStore.createInstance(confRoot("passwords"));
		// The certificate's keytool file sits directly in the root folder, apart from the per-test
		// subfolders.
		certificate = createCertificate(root);
	}

	@AfterAll
	static void tearDown() {
		// Teardown clears the same two stores, so later test classes do not get instances whose
		// folder JUnit has already deleted.
		ServerKeyStore.destroyInstance();
		PasswordKeyStore.destroyInstance();
	}

	/**
	 * @return a folder that holds the "conf" folder a keystore needs
	 */
	static String confRoot(String name) throws IOException {
		// Files.createDirectories does not fail when the folder exists, so the same name may be
		// passed twice; the caller gets the parent of "conf", not "conf" itself.
		Path dir = root.resolve(name);
		Files.createDirectories(dir.resolve("conf"));
		return dir.toString();
	}

	/**
	 * A self-signed certificate made by the JDK's keytool.
	 */
	static X509Certificate createCertificate(Path dir) throws Exception {
		File store = dir.resolve("cert.p12").toFile();
		// keytool is run from the running JDK's home, so the test needs no tool on the PATH; it
		// makes a 2048-bit RSA key valid for two days, under alias "peer", in a PKCS12 file.
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool",
				"-genkeypair", "-alias", "peer", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=peer",
				"-storetype", "PKCS12", "-keystore", store.getAbsolutePath(), "-storepass", "changeit").redirectErrorStream(true).start();
		// stderr is merged into stdout and all output is read before waitFor, so the process
		// cannot block on a full pipe.
		keytool.getInputStream().readAllBytes();
		assertEquals(0, keytool.waitFor(), "keytool failed");
		// The file is opened with the same "changeit" store password given to keytool.
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store)) {
			keyStore.load(in, "changeit".toCharArray());
		}
		return (X509Certificate) keyStore.getCertificate("peer");
	}

	@Test
	void passwordAndCertificateAreKeptOnDiskByEachKeyStore() throws Exception {
		// A server store left by another test is torn down first, so the next createInstance call
		// uses this test's folder.
		ServerKeyStore.destroyInstance();
		DynatraceKeyStore[] stores = { ClientKeyStore.createInstance(confRoot("client")), ServerKeyStore.createInstance(confRoot("server")),
				CollectorKeyStore.createInstance(confRoot("collector")) };
		for (DynatraceKeyStore store : stores) {
			// The password mixes a space and a non-ASCII letter, so the comparison after UTF-8
			// decoding checks that the encoding survives the round trip.
			store.addPassword(ServerKeyStore.MAIL_PASSWORD_IDENTIFIER, "s3cret \u00e9");
			store.addCertificate("peer", certificate);

			// the files alone, opened anew with the store's master key, hold both entries
			KeystoreAccess reopened = KeystoreAccess.load(store.getKeyStoreLocation(), store.getSaltFileLocation(),
					store.getKeyStoreDefaultMasterKey());
			// A null key password reads an entry stored without its own password, as in the last
			// test of the class.
			SecretKey password = reopened.getKey(ServerKeyStore.MAIL_PASSWORD_IDENTIFIER, null);
			// The store's class name is passed as the failure message, so a failure names which of
			// the three stores lost the entry.
			assertEquals("s3cret \u00e9", new String(password.getEncoded(), StandardCharsets.UTF_8), store.getClass().getSimpleName());
			assertEquals(certificate, reopened.getCert("peer"), store.getClass().getSimpleName());
		}

		// a new server keystore object reads what the first one wrote
		ServerKeyStore.destroyInstance();
		// The path is the existing "server" folder, not a new confRoot, so the new object reads
		// the files the loop just wrote.
		ServerKeyStore again = ServerKeyStore.createInstance(root.resolve("server").toString());
		assertEquals("s3cret \u00e9", again.getPassword(ServerKeyStore.MAIL_PASSWORD_IDENTIFIER));
		assertEquals(certificate, again.getCertificate("peer"));

		// an empty password removes the entry
		again.addPassword(ServerKeyStore.MAIL_PASSWORD_IDENTIFIER, "");
		// Reading a missing entry gives an empty string rather than null; the set-aside test
		// relies on the same behaviour.
		assertEquals("", again.getPassword(ServerKeyStore.MAIL_PASSWORD_IDENTIFIER));
	}

	@Test
	void wrongMasterPasswordIsRefused() throws Exception {
		ServerKeyStore.destroyInstance();
		ServerKeyStore store = ServerKeyStore.createInstance(confRoot("wrong"));
		store.addPassword("repositoryPassword", "pw");
		// The files were just written under the store's real master key, so loading them with any
		// other string must fail with an IOException.
		assertThrows(IOException.class,
				() -> KeystoreAccess.load(store.getKeyStoreLocation(), store.getSaltFileLocation(), "not the master key"));
	}

	@Test
	void brokenKeyStoreFileIsRestoredFromBackup() throws Exception {
		ServerKeyStore.destroyInstance();
		ServerKeyStore store = ServerKeyStore.createInstance(confRoot("broken"));
		store.addPassword("repositoryPassword", "pw");
		// a successful load backs the files up
		assertEquals("pw", store.getPassword("repositoryPassword"));
		// The backup file must exist before the keystore is broken, otherwise the next step would
		// test the no-backup path instead.
		assertTrue(store.getKeyStoreBackupLocation().isFile());

		// Six ASCII bytes replace the keystore, so it can no longer be parsed; the next read must
		// still give "pw", which only the backup can supply.
		Files.write(store.getKeyStoreLocation().toPath(), "broken".getBytes(StandardCharsets.UTF_8));
		assertEquals("pw", store.getPassword("repositoryPassword"));
	}

	@Test
	void brokenKeyStoreFileWithoutBackupIsSetAsideAndReplaced() throws Exception {
		ServerKeyStore.destroyInstance();
		String path = confRoot("nobackup");
		ServerKeyStore store = ServerKeyStore.createInstance(path);
		store.addPassword("repositoryPassword", "pw");
		Files.write(store.getKeyStoreLocation().toPath(), "broken".getBytes(StandardCharsets.UTF_8));
		// Deleting the backup leaves the broken file as the only copy, which forces the set-aside
		// path.
		Files.deleteIfExists(store.getKeyStoreBackupLocation().toPath());

		assertEquals("", store.getPassword("repositoryPassword"));
		// The broken file is expected under conf/keystore_reinit with its own name plus ".reinit",
		// and with its bytes unchanged.
		File setAside = new File(new File(path, "conf"), "keystore_reinit/" + store.getKeyStoreLocation().getName() + ".reinit");
		assertEquals("broken", new String(Files.readAllBytes(setAside.toPath()), StandardCharsets.UTF_8));
		// After being set aside, the store accepts new entries, so it has made a fresh keystore
		// file.
		store.addPassword("repositoryPassword", "new");
		assertEquals("new", store.getPassword("repositoryPassword"));
	}

	@Test
	void aShorterChainReplacesTheWholeStoredChain() throws Exception {
		ServerKeyStore.destroyInstance();
		ServerKeyStore store = ServerKeyStore.createInstance(confRoot("chain"));
		// The same certificate is added twice, as a two-element chain, and then again as a
		// one-element chain under the same alias.
		store.addCertificateChain(new X509Certificate[] { certificate, certificate }, "peer");
		store.addCertificateChain(new X509Certificate[] { certificate }, "peer");
		// The store reports the one-element chain as already imported, which shows the second call
		// replaced the two-element chain rather than keeping it.
		assertTrue(store.certificateChainIsAlreadyImported(new X509Certificate[] { certificate }, "peer"));
	}

	/**
	 * Stores the access into files named after the test and loads them anew.
	 */
	private static KeystoreAccess storedAndLoaded(KeystoreAccess access, String name) throws Exception {
		// Both calls in a test pass the same name, so the second store overwrites the first files;
		// the key "master" must match the one given to newInstance.
		File keystoreFile = root.resolve(name + ".bks").toFile();
		File saltFile = root.resolve(name + ".salt").toFile();
		access.store(keystoreFile, saltFile);
		return KeystoreAccess.load(keystoreFile, saltFile, "master");
	}

	@Test
	void aKeyWithItsOwnPasswordIsKeptWhenAnotherEntryIsDeleted() throws Exception {
		KeystoreAccess access = KeystoreAccess.newInstance("master");
		access.setKeyEntry("own", new SecretKeySpec("s3cret".getBytes(StandardCharsets.UTF_8), "PLAIN"), "individual");
		access = storedAndLoaded(access, "deleted");
		// "other" was never set, so the call deletes nothing, yet storing afterwards must still
		// keep "own" readable with its password "individual".
		access.deleteEntry("other");
		access = storedAndLoaded(access, "deleted");
		assertEquals("s3cret", new String(access.getKey("own", "individual").getEncoded(), StandardCharsets.UTF_8));
	}

	@Test
	void aKeyWithItsOwnPasswordIsKeptWhenAKeyWithoutOneIsSet() throws Exception {
		KeystoreAccess access = KeystoreAccess.newInstance("master");
		access.setKeyEntry("own", new SecretKeySpec("s3cret".getBytes(StandardCharsets.UTF_8), "PLAIN"), "individual");
		access = storedAndLoaded(access, "set");
		// A key set with a null password sits in the same file beside one with its own password,
		// and each must read back with its own kind of password.
		access.setKeyEntry("plain", new SecretKeySpec("pw".getBytes(StandardCharsets.UTF_8), "PLAIN"), null);
		access = storedAndLoaded(access, "set");
		assertEquals("s3cret", new String(access.getKey("own", "individual").getEncoded(), StandardCharsets.UTF_8));
		assertEquals("pw", new String(access.getKey("plain", null).getEncoded(), StandardCharsets.UTF_8));
	}
}
